/*
 * Robolectric tests of the login screen against the replacement server. Each test opens
 * LoginActivity with a given login and password and then clicks login, forgot-password or the
 * register link. It then checks the saved preferences, the toast, the dialog text or the next
 * activity. Replies arrive in the background, so assertions wait through AppHost.waitFor first.
 * Tests that break the server reset it in finally, so later tests in the same sandbox get working
 * replies.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {
    /**
     * Set by open, so setFailing reaches the server the current activity talks to.
     */
    private ReplacementServer server;

    private LoginActivity open(String login, String password) {
        // Started without location permission.
        server = AppHost.start(false);
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) a.findViewById(R.id.login_f)).setText(login);
        ((EditText) a.findViewById(R.id.password_f)).setText(password);
        return a;
    }

    /**
     * Body text of the newest dialog, or null while none has been shown; the waits poll it until a
     * dialog appears.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.dialog_body_text)).getText().toString();
    }

    @Test
    public void loginStoresUserAndCloses() {
        LoginActivity a = open("ivan@example.com", "secret1");
        a.findViewById(R.id.login).performClick();
        // Finishing is the sign the reply was handled; the preferences are read only after it.
        AppHost.waitFor(a::isFinishing);
        SharedPreferences p = a.getSharedPreferences(LoginActivity.APP_PREFERENCES, 0);
        assertEquals("true", p.getString("status", ""));
        assertEquals("Петров Иван", p.getString("fullname", ""));
        assertEquals("1", p.getString("id", ""));
        assertEquals("ivan@example.com", p.getString("login", ""));
        assertEquals("secret1", p.getString("password", ""));
    }

    @Test
    public void refusedLoginShowsServerText() {
        LoginActivity a = open("ivan@example.com", "wrong");
        a.findViewById(R.id.login).performClick();
        // A refused login shows the server's message as a toast, and the screen stays open.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void forgotPasswordShowsNotice() {
        LoginActivity a = open("ivan@example.com", "");
        a.findViewById(R.id.forget_password).performClick();
        AppHost.waitFor(() -> dialogText() != null);
        assertEquals(a.getString(R.string.forgot_password_message), dialogText());
    }

    @Test
    public void failedLoginShowsNetworkErrorNotTheEarlierReply() {
        LoginActivity a = open("ivan@example.com", "wrong");
        a.findViewById(R.id.login).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Clears the first toast, so the later null check proves the failing attempt added none.
        ShadowToast.reset();
        server.setFailing(true);
        try {
            // This second attempt meets a network failure. The network-error dialog must appear,
            // not a repeat of the earlier refusal text.
            a.findViewById(R.id.login).performClick();
            AppHost.waitFor(() -> dialogText() != null);
            assertEquals(a.getString(R.string.default_network_error), dialogText());
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        } finally {
            server.setFailing(false);
        }
    }

    @Test
    public void failedForgotPasswordShowsNetworkError() {
        // The password is left empty; the forgot-password request fails as the server is set to
        // fail.
        LoginActivity a = open("ivan@example.com", "");
        server.setFailing(true);
        try {
            a.findViewById(R.id.forget_password).performClick();
            AppHost.waitFor(() -> dialogText() != null);
            assertEquals(a.getString(R.string.default_network_error), dialogText());
        } finally {
            server.setFailing(false);
        }
    }

    @Test
    public void badFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity a = open("", "secret1");
        a.findViewById(R.id.login).performClick();
        // No wait here: an empty login is refused at once, before any request is sent.
        assertEquals("Проверьте корректность введенных данных", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.login_f)).setText("ivan@example");
        a.findViewById(R.id.login).performClick();
        assertEquals("Проверьте корректность введенных данных", ShadowToast.getTextOfLatestToast());
        // Forgot-password with the same bad address shows the incorrect-email dialog instead of
        // sending a request.
        a.findViewById(R.id.forget_password).performClick();
        assertEquals(a.getString(R.string.incorrect_email_message), dialogText());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerLinkOpensRegisterActivity() {
        LoginActivity a = open("", "");
        TextView link = a.findViewById(R.id.registration_l);
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.sollera.icitizen.app", next.getData().getScheme());
        assertEquals(RegisterActivity.class.getName(),
                a.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
