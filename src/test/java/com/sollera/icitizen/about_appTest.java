/*
 * Clicks each of about_app's buttons and reads the intent each one starts. It also checks the rate
 * button's fallback to the web store page when the market link cannot be resolved, and that
 * Offerta loads its offer page into its web view and closes from its back button.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** about_app's buttons, and the offer page that its terms link opens. */
@RunWith(AppTestRunner.class)
public class about_appTest {

    /**
     * Clicks the view and pops the next started intent. The result is null if the click started
     * nothing, and the callers' next call would then throw a NullPointerException.
     */
    private static Intent clicked(about_app a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachButtonStartsItsIntent() {
        AppHost.start(false);
        about_app a = Robolectric.setupActivity(about_app.class);
        assertEquals("market://details?id=com.sollera.icitizen", clicked(a, R.id.rate).getDataString());
        // The email button starts a wrapping intent, and the ACTION_SENDTO intent with the
        // recipient is read from its EXTRA_INTENT extra.
        Intent mail = clicked(a, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://service.example/", clicked(a, R.id.web_site).getDataString());
        assertEquals("https://service.example/includes/map_rules.php", clicked(a, R.id.map_terms_service_text).getDataString());
        assertEquals(Offerta.class.getName(), clicked(a, R.id.terms_service_text).getComponent().getClassName());
        // The image button starts nothing; it only finishes the screen.
        a.findViewById(R.id.imageButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateFallsBackToTheStoreWebPageWithoutAMarketApp() {
        AppHost.start(false);
        // With activity checking on, Robolectric refuses to start intents that no activity
        // resolves. The market intent therefore fails, and only the web intent registered below
        // can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sollera.icitizen"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The placeholder browser is registered for exactly this store URL, so it is the only link
        // on the rate path that resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        about_app a = Robolectric.setupActivity(about_app.class);
        assertEquals(web.getDataString(), clicked(a, R.id.rate).getDataString());
    }

    @Test
    public void offertaLoadsTheOfferPage() {
        AppHost.start(false);
        Offerta o = Robolectric.setupActivity(Offerta.class);
        // The offer page is loaded during setup, before any click.
        assertEquals("https://service.example/includes/ofert.php", shadowOf(o.mWebview).getLastLoadedUrl());
        // mWebview is the very view inflated under of_spisoc, not a separate instance.
        assertSame(o.mWebview, o.findViewById(R.id.of_spisoc));
        o.backShowProblem.performClick();
        assertTrue(o.isFinishing());
    }
}
