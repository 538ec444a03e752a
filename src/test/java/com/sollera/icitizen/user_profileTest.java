/*
 * Checks user_profile with login keys seeded in its preferences against the replacement server. It
 * covers the header and name fields, the problem counters, the network error dialog when the
 * server fails, and logout storing "false" and returning to MainActivity.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

@RunWith(AppTestRunner.class)
public class user_profileTest {
    /**
     * Stores the logged-in keys under APP_PREFERENCES before setup, so the screen reads a
     * logged-in user and requests that user's statistics.
     */
    private user_profile open() {
        AppHost.start(false);
        RuntimeEnvironment.getApplication().getSharedPreferences(user_profile.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("status", "true").putString("login", "ivan@example.com")
                .putString("password", "secret1").putString("fullname", "Петров Иван").commit();
        return Robolectric.setupActivity(user_profile.class);
    }

    private static int number(user_profile a, int id) {
        // Reads a counter view as an int. Text that is not a number throws a
        // NumberFormatException.
        return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString());
    }

    @Test
    public void showsUserAndProblemStatistics() {
        user_profile a = open();
        assertEquals("ivan@example.com", ((TextView) a.findViewById(R.id.user_profile_header)).getText().toString());
        assertEquals("Петров Иван", ((TextView) a.findViewById(R.id.user_profile_registration_date)).getText().toString());
        // The counters are compared only after the total shows digits, which means the profile
        // request has answered.
        AppHost.waitFor(() -> ((TextView) a.findViewById(R.id.allProblem)).getText().toString().matches("\\d+"));
        // Ivan's seed problems: 1 open, 3 in progress, 5 finished; problems added by other tests are open
        assertEquals(1, number(a, R.id.in_progressProblem));
        assertEquals(1, number(a, R.id.finishedProblem));
        // The total must equal the open count plus 2, the in-progress and finished counts of 1
        // each. Problems added by other tests raise the open count and the total together, so this
        // check still holds.
        assertEquals(number(a, R.id.openProblem) + 2, number(a, R.id.allProblem));
    }

    @Test
    public void failedProfileRequestShowsNetworkError() {
        ReplacementServer server = AppHost.start(false);
        // Failing is switched on before open so that the profile request made during setup fails.
        server.setFailing(true);
        try {
            user_profile a = open();
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(a.getString(R.string.default_network_error),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_text)).getText().toString());
        } finally {
            // Reset in finally so later tests get a working server even if an assertion above
            // fails.
            server.setFailing(false);
        }
    }

    @Test
    public void logoutStoresFalseAndOpensMain() {
        user_profile a = open();
        a.findViewById(R.id.logout_button).performClick();
        // Logout writes the string "false" to the status key rather than removing it.
        assertEquals("false", a.getSharedPreferences(user_profile.APP_PREFERENCES, 0).getString("status", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
