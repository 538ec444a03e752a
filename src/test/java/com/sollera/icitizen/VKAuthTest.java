/*
 * Checks how VKAuth handles the result of the login activity it starts for a result as soon as it
 * is set up. RESULT_OK leads to MainActivity, while a cancellation carrying a VKError extra makes
 * the screen finish.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class VKAuthTest {

    @Test
    public void tokenOpensMainActivity() {
        VKAuth vk = Robolectric.setupActivity(VKAuth.class);
        // The captured intent is handed back to receiveResult, so the result is matched to the
        // request VKAuth actually made.
        Intent login = shadowOf(vk).getNextStartedActivityForResult().intent;
        assertEquals(VKServiceActivity.class.getName(), login.getComponent().getClassName());
        // VKServiceActivity's answer once it holds a token
        shadowOf(vk).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(vk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorGoesBack() {
        VKAuth vk = Robolectric.setupActivity(VKAuth.class);
        Intent login = shadowOf(vk).getNextStartedActivityForResult().intent;
        // VKServiceActivity's answer to a refused or cancelled login
        Intent error = new Intent().putExtra("vk_extra_error_id", new VKError(VKError.VK_CANCELED).registerObject());
        shadowOf(vk).receiveResult(login, Activity.RESULT_CANCELED, error);
        assertTrue(vk.isFinishing());
    }
}
