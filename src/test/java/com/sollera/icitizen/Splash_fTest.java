/*
 * Checks when the launcher screen Splash_f starts MainActivity. With fine location already granted
 * it asks for nothing. Without the permission it requests it, and a grant leads to the same timed
 * launch. After either grant, nothing starts in the first 4000 ms of main-looper time, and
 * MainActivity starts within the next 1000 ms. A denial starts MainActivity at once and finishes
 * the splash.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class Splash_fTest {
    /**
     * The one-element permission array that the tests pass back into onRequestPermissionsResult as
     * the answer to the activity's request.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void launcherOpensMainActivityAfterTheDelayWithLocationPermission() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Splash_f splash = Robolectric.setupActivity(Splash_f.class);
        // A null last request proves that no permission prompt was raised, because the permission
        // was granted before setup.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertOpensMainAfterTheDelay(splash);
    }

    @Test
    public void withoutPermissionItAsksAndGrantedOpensMainActivityAfterTheDelay() {
        Splash_f splash = Robolectric.setupActivity(Splash_f.class);
        assertEquals(FINE[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Removing this intent from the started-activity queue lets assertOpensMainAfterTheDelay
        // see only the MainActivity intent that follows the grant.
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        splash.onRequestPermissionsResult(0, FINE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertOpensMainAfterTheDelay(splash);
    }

    @Test
    public void deniedOpensMainActivityAtOnce() {
        Splash_f splash = Robolectric.setupActivity(Splash_f.class);
        splash.onRequestPermissionsResult(0, FINE, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial needs no looper time: the MainActivity intent is already queued right after the
        // callback.
        assertMain(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    private static void assertOpensMainAfterTheDelay(Splash_f splash) {
        // The two idle steps bound the delay: after 4000 ms nothing may have started, and after a
        // further 1000 ms, 5000 ms in total, MainActivity must have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertMain(shadowOf(splash).getNextStartedActivity());
    }

    private static void assertMain(Intent next) {
        // Only the component's class name is compared, so extras and flags on the intent do not
        // matter.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
