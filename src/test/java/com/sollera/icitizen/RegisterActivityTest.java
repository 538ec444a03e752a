/*
 * Robolectric tests cover RegisterActivity: form submission, the confirmation-code panel and its
 * countdown, code confirmation, resend, network failure, and the VK and Facebook buttons. fill
 * starts the stub server and enters valid fields. register also ticks the agreement, submits, and
 * waits for the server-issued user id. Later steps use the kept server to read the issued code,
 * force failures or inspect stored users. Dialog messages are read back through dialogText.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {
    /**
     * Set by fill and used for lastCode, setFailing and the reflective check of stored users.
     */
    private ReplacementServer server;

    private RegisterActivity fill(String email) {
        server = AppHost.start(false);
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) a.findViewById(R.id.phone_input)).setText("9123456789");
        ((EditText) a.findViewById(R.id.email_f)).setText(email);
        ((EditText) a.findViewById(R.id.first_name_f)).setText("Анна");
        ((EditText) a.findViewById(R.id.last_name_f)).setText("Смирнова");
        ((EditText) a.findViewById(R.id.password_f)).setText("pass1");
        ((EditText) a.findViewById(R.id.repeat_password_f)).setText("pass1");
        return a;
    }

    private RegisterActivity register(String email) {
        RegisterActivity a = fill(email);
        ((CheckBox) a.findViewById(R.id.agreement_checkbox)).setChecked(true);
        a.findViewById(R.id.send).performClick();
        // idUser being set shows the registration reply was handled, so the code panel is ready.
        AppHost.waitFor(() -> a.idUser != null);
        return a;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null until a dialog has been shown, so waitFor on a non-null result waits for
        // the next dialog, and ShadowDialog.reset makes it null again.
        return d == null ? null : ((TextView) d.findViewById(R.id.dialog_body_text)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registrationShowsCodePanelWithCountdown() throws Exception {
        RegisterActivity a = fill("anna.reg@example.com");
        // With the agreement unticked, send shows only a toast and makes no request.
        a.findViewById(R.id.send).performClick();
        assertEquals("Вам необходимо согласиться с условиями предоставления услуг!", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.agreement_checkbox)).setChecked(true);
        a.findViewById(R.id.send).performClick();
        TextView resend = a.findViewById(R.id.resend_code);
        // A successful send swaps the registration scroll for the code panel.
        AppHost.waitFor(() -> a.findViewById(R.id.scrollActivity).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.scrollReg).getVisibility());
        // One second in, the text reads 1:59 with resend disabled. After 120 more seconds the
        // two-minute countdown has ended, so the plain text returns and resend is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Отправить новый код через 1:59", resend.getText().toString());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("Отправить новый код", resend.getText().toString());
        assertTrue(resend.isEnabled());
        // the phone the server stored is the masked field's digits, once
        Field users = ReplacementServer.class.getDeclaredField("users");
        users.setAccessible(true);
        assertEquals("79123456789", ((List<Map<String, Object>>) users.get(server)).stream()
                .filter(u -> u.get("id").equals(a.idUser)).findFirst().get().get("phone"));
    }

    @Test
    public void confirmWithCodeLogsInAndOpensMain() {
        RegisterActivity a = register("anna.confirm@example.com");
        ((EditText) a.findViewById(R.id.resend_code_edit)).setText(server.lastCode(a.idUser));
        a.findViewById(R.id.register).performClick();
        AppHost.waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Success saves status "true", the email as login, and fullname as last name then first
        // name.
        SharedPreferences p = a.getSharedPreferences(RegisterActivity.APP_PREFERENCES, 0);
        assertEquals("true", p.getString("status", ""));
        assertEquals("anna.confirm@example.com", p.getString("login", ""));
        assertEquals("Смирнова Анна", p.getString("fullname", ""));
    }

    @Test
    public void wrongCodeShowsErrorDialog() {
        RegisterActivity a = register("anna.wrong@example.com");
        ((EditText) a.findViewById(R.id.resend_code_edit)).setText("x");
        a.findViewById(R.id.register).performClick();
        AppHost.waitFor(() -> dialogText() != null);
        assertEquals("Неверный код подтверждения", dialogText());
        assertFalse(a.isFinishing());
    }

    @Test
    public void resendShowsNoticeAndRestartsCountdown() {
        RegisterActivity a = register("anna.resend@example.com");
        // 121 seconds passes the two-minute countdown, so resend is enabled when clicked. A
        // successful resend shows the notice and restarts the countdown, which disables the button
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        a.findViewById(R.id.resend_code).performClick();
        AppHost.waitFor(() -> dialogText() != null);
        assertEquals(a.getString(R.string.resend_code_complete_message), dialogText());
        assertFalse(a.findViewById(R.id.resend_code).isEnabled());
    }

    @Test
    public void failedRequestsShowNetworkErrorNotTheEarlierReply() {
        RegisterActivity a = register("anna.fail@example.com");
        String error = a.getString(R.string.default_network_error);
        // While the server fails, each request must show the default network error, not the
        // earlier successful reply. The finally block turns failing off even when an assertion
        // fails.
        server.setFailing(true);
        try {
            a.findViewById(R.id.register).performClick();
            AppHost.waitFor(() -> dialogText() != null);
            assertEquals(error, dialogText());
            assertFalse(a.isFinishing());
            // reset clears the latest dialog so the next wait sees only the new one.
            ShadowDialog.reset();
            a.findViewById(R.id.resend_code).performClick();
            AppHost.waitFor(() -> dialogText() != null);
            assertEquals(error, dialogText());
            ShadowDialog.reset();
            // Back from the code panel returns to the form, where send fails the same way and the
            // form stays visible.
            a.onBackPressed();
            a.findViewById(R.id.send).performClick();
            AppHost.waitFor(() -> dialogText() != null);
            assertEquals(error, dialogText());
            assertEquals(View.VISIBLE, a.findViewById(R.id.scrollReg).getVisibility());
        } finally {
            server.setFailing(false);
        }
    }

    @Test
    public void vkButtonStartsVkLoginAndTakesItsResult() {
        // No host is started here, since the social buttons only launch their SDK activities.
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        a.findViewById(R.id.vk).performClick();
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());
        // A result with null data (OK here, cancelled below) is delivered back, and the activity
        // must stay open.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void facebookButtonStartsFacebookLoginAndTakesItsResult() {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        a.findViewById(R.id.fb).performClick();
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
    }
}
