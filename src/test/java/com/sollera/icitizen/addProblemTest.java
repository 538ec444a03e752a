/*
 * Drives the addProblem screen against the replacement server started through AppHost. Before
 * setup, shared preferences are seeded with the location fix, the address and, optionally, login
 * keys. Most tests then wait for the categories request before clicking. The tests cover the
 * category spinners and popular shortcuts, the input checks, a photo picked through a test content
 * provider, the official-status panel, and picking a point on the map with addresses from
 * HostGeocoder. Sends are checked through user_profile's total and MainActivity's placemarks.
 * Problems sent in one test stay on the server for later ones, so counts are compared as before
 * and after values rather than fixed numbers.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Locale;

import stubserver.ReplacementServer;

@RunWith(AppTestRunner.class)
public class addProblemTest {
    /**
     * The fix stored by launch. The photo test reuses it for MainActivity so that the sent problem
     * falls among the placemarks near that fix.
     */
    private static final double LAT = 55.7512, LON = 37.6184;

    /** The photo picker's host side: the type of content://photos Uris (their bytes are registered with the resolver). */
    public static class Photos extends ContentProvider {
        /**
         * Only getType has an effect in these tests. The photo bytes come from the stream
         * registered with the resolver, and the other operations return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The screen as MainActivity's new-problem button opens it: the fix and address saved, and LoginActivity's keys when logged in. */
    private static addProblem open(boolean loggedIn) {
        addProblem a = launch(loggedIn);
        // A filled parent spinner means the categories request has answered. The clicks on
        // catChoose and chooseButton in the tests rely on that.
        AppHost.waitFor(() -> a.parentCategoriesList.getCount() > 0);
        return a;
    }

    /**
     * Sets up the screen without waiting for categories.
     * failedCategoryAndSendRequestsShowTheNetworkErrorDialog calls it directly because that
     * request is expected to fail.
     */
    private static addProblem launch(boolean loggedIn) {
        AppHost.start(true);
        // Values are stored as strings under the "mysettings" file with mode 0, which is
        // MODE_PRIVATE.
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0).edit()
                .putString("geoLatitude", String.valueOf(LAT)).putString("geoLongitude", String.valueOf(LON))
                .putString("adress", "Красная площадь, 1, Москва");
        // The status "true" together with a login and password marks the user as logged in.
        // Without these keys, aRefusedSendShowsTheErrorDialog expects the server to refuse the
        // send.
        if (loggedIn) e.putString("status", "true").putString("login", "ivan@example.com").putString("password", "secret1");
        // commit writes synchronously, so the values are in place before setupActivity lets the
        // screen read them.
        e.commit();
        return Robolectric.setupActivity(addProblem.class);
    }

    private static void idle() {
        // 100 ms of main-looper time runs work that is posted rather than done inline, such as a
        // spinner's selection callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void select(Spinner s, int position) {
        // setSelection delivers onItemSelected through a posted message, so the idle that follows
        // is what lets the child spinner update.
        s.setSelection(position);
        idle();
    }

    private static String fill(addProblem a) {
        // nanoTime makes each title unique, so the photo test can find its own placemark among
        // problems sent earlier.
        String title = "Яма " + System.nanoTime();
        a.titleProblem.setText(title);
        a.previewProblem.setText("Глубокая яма у перехода");
        a.catChoose.performClick();
        idle();
        // The second popular shortcut sets a category, as
        // chooseButtonAndPopularShortcutsSetTheCategory shows, so the category check in send
        // passes.
        a.popular_categories_list.getChildAt(1).performClick();
        return title;
    }

    private static String send(addProblem a) {
        String title = fill(a);
        a.sendProblem.performClick();
        // Waiting for isFinishing is what tells the test that the server accepted the problem and
        // the screen closed itself.
        AppHost.waitFor(a::isFinishing);
        return title;
    }

    private static int profileTotal() {
        user_profile p = Robolectric.setupActivity(user_profile.class);
        AppHost.waitFor(() -> p.allProblem.length() > 0);
        // The total is parsed only after the wait sees non-empty text. Non-numeric text would
        // throw a NumberFormatException here.
        return Integer.parseInt(p.allProblem.getText().toString());
    }

    @Test
    public void categoriesFillTheParentSpinnerAndAParentItsChildren() {
        addProblem a = open(true);
        a.catChoose.performClick();
        idle();
        assertEquals(4, a.parentCategoriesList.getCount());
        assertEquals("Дороги", a.parentCategoriesList.getItemAtPosition(0));
        assertEquals("Дорожная разметка", a.childCategoriesList.getItemAtPosition(1));
        // The child spinner follows the parent: parent 0 puts one category at child position 1,
        // and parent 1 puts another there.
        select(a.parentCategoriesList, 1);
        assertEquals("Водоснабжение", a.childCategoriesList.getItemAtPosition(1));
        select(a.parentCategoriesList, 3);
        // Selecting the fourth parent hides the frame around the child spinner.
        assertEquals(View.GONE, a.shadowChild.getVisibility());
    }

    @Test
    public void chooseButtonAndPopularShortcutsSetTheCategory() {
        addProblem a = open(true);
        a.catChoose.performClick();
        idle();
        select(a.parentCategoriesList, 1);
        select(a.childCategoriesList, 1);
        a.chooseButton.performClick();
        assertEquals("Водоснабжение", a.catChoose.getText().toString());
        // finalProblemId holds the chosen child's id as a string. The shortcut click below
        // overwrites it with "346".
        assertEquals("22", a.finalProblemId);
        assertEquals(View.GONE, a.choose_category.getVisibility());
        a.catChoose.performClick();
        idle();
        a.popular_categories_list.getChildAt(1).performClick();
        assertEquals("Бездомные собаки", a.catChoose.getText().toString());
        assertEquals("346", a.finalProblemId);
        assertEquals(View.VISIBLE, a.infoProblemMap.getVisibility());
    }

    @Test
    public void sendRefusesAMissingTitleDescriptionOrCategory() {
        addProblem a = open(true);
        // The checks run in a fixed order: title, then description, then category. Each empty
        // field stops the send with its own toast, so the progress dialog never opens.
        a.sendProblem.performClick();
        assertEquals("Введите название проблемы!", ShadowToast.getTextOfLatestToast());
        a.titleProblem.setText("Яма");
        a.sendProblem.performClick();
        assertEquals("Добавьте описание проблемы!", ShadowToast.getTextOfLatestToast());
        a.previewProblem.setText("Глубокая");
        a.sendProblem.performClick();
        assertEquals("Выберите категорию!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void aPickedPhotoShowsAThumbnailAndIsUploaded() throws Exception {
        addProblem a = open(true);
        Robolectric.setupContentProvider(Photos.class, "photos");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A real PNG from the app's resources is used so that decoding it yields a drawable for
        // the thumbnail.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/placeholder_image.png"));
        Uri photo = Uri.parse("content://photos/1");
        // The flag is set by the overridden close, so the assertion below proves the activity
        // closed the stream it read.
        boolean[] closed = {false};
        // The supplier creates a fresh stream over the same bytes each time the Uri is opened.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png) {
            @Override public void close() { closed[0] = true; }
        });
        a.addPhoto.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // The result is matched to the captured pick intent and carries the photo Uri as its data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        assertNotNull(((ImageView) a.image_list.getChildAt(0)).getDrawable());
        assertTrue(closed[0]);
        String title = send(a);

        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        AppHost.fix(m, LAT, LON);
        JSONObject[] shown = new JSONObject[1];
        AppHost.waitFor(() -> {
            for (PlacemarkMapObject p : m.collectionOpen.getPlacemarks()) {
                // Each placemark's user data is the problem's JSON object. The one whose title
                // matches is kept so that its images can be counted.
                if (title.equals(((JSONObject) p.getUserData()).getString("title"))) shown[0] = (JSONObject) p.getUserData();
            }
            return shown[0] != null;
        });
        // Exactly one image on the stored problem shows that the picked photo was uploaded with
        // the send.
        assertEquals(1, shown[0].getJSONArray("images").length());
    }

    @Test
    public void officialStatusPanelChecksItsThreeFields() {
        addProblem a = open(true);
        a.checkStatus.performClick();
        assertEquals(View.VISIBLE, a.status.getVisibility());
        // The save button checks the first name, the surname and the postal address in that order,
        // showing a toast for the first empty one.
        a.save.performClick();
        assertEquals("Не заполнено имя!", ShadowToast.getTextOfLatestToast());
        a.full_name_edit.setText("Иван");
        a.save.performClick();
        assertEquals("Не заполнена фамилия!", ShadowToast.getTextOfLatestToast());
        a.official_status_edit.setText("Петров");
        a.save.performClick();
        assertEquals("Не заполнен почтовый адрес!", ShadowToast.getTextOfLatestToast());
        a.official_status_address_text.setText("Москва, Тверская ул., 1");
        a.save.performClick();
        assertEquals(View.GONE, a.status.getVisibility());
        assertTrue(a.checkStatus.isChecked());
        // Saving hides the panel, keeps the checkbox ticked and shows the three fields joined by
        // newlines.
        assertEquals("Иван\nПетров\nМосква, Тверская ул., 1", a.resultStatus.getText().toString());
        // Reopening the panel from the summary and leaving through the toolbar back button hides
        // the panel again without unticking the checkbox.
        a.resultStatus.performClick();
        a.toolbarBack.performClick();
        assertEquals(View.GONE, a.status.getVisibility());
        assertTrue(a.checkStatus.isChecked());
    }

    @Test
    public void mapPickAdoptsTheCameraPointAndGeocodesIt() {
        addProblem a = open(true);
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Тверская улица");
        address.setFeatureName("7");
        address.setLocality("Москва");
        address.setAdminArea("Москва");
        address.setCountryName("Россия");
        // HostGeocoder.addresses is a static list, so the address added here is still there for
        // the second half of the test.
        HostGeocoder.addresses.add(address);
        a.adress.performClick();
        assertEquals(View.VISIBLE, a.confirm.getVisibility());
        ((MapView) a.findViewById(R.id.mapView)).getMap().gesture(new CameraPosition(new Point(55.7601, 37.6187), 17, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While picking, only the street and house number are shown. Confirming adopts the camera
        // point and appends the locality, region and country.
        assertEquals("Тверская улица, 7", a.address_auto_complete_view.getText().toString());
        a.confirmButton.performClick();
        assertEquals(55.7601, a.pointProblem.getLatitude(), 1e-9);
        assertEquals(37.6187, a.pointProblem.getLongitude(), 1e-9);
        assertEquals("Тверская улица, 7, Москва, Москва, Россия", a.adress.getText().toString());
        assertEquals(View.VISIBLE, a.infoList.getVisibility());

        Address noStreet = new Address(Locale.getDefault());
        noStreet.setAdminArea("Москва");
        noStreet.setSubAdminArea("Тверской район");
        // set replaces index 0 rather than adding, so the lookup now returns the address without a
        // street.
        HostGeocoder.addresses.set(0, noStreet);
        a.adress.performClick();
        ((MapView) a.findViewById(R.id.mapView)).getMap().gesture(new CameraPosition(new Point(55.7650, 37.6050), 17, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no street, the region and district are shown instead, and confirming keeps that
        // text unchanged.
        assertEquals("Москва, Тверской район", a.address_auto_complete_view.getText().toString());
        a.confirmButton.performClick();
        assertEquals("Москва, Тверской район", a.adress.getText().toString());
    }

    @Test
    public void aLoggedInSendStoresTheProblemAndClosesTheScreen() {
        addProblem a = open(true);
        // The total is read before and after the send because earlier tests may already have added
        // problems to the shared server.
        int before = profileTotal();
        send(a);
        assertEquals(before + 1, profileTotal());
    }

    @Test
    public void aRefusedSendShowsTheErrorDialog() {
        addProblem a = open(false);
        fill(a);
        a.sendProblem.performClick();
        // The wait ends only when the latest dialog has a body text view, which the error dialog
        // has.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_text) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Ошибка отправки проблемы!", ((TextView) d.findViewById(R.id.dialog_body_text)).getText().toString());
        assertFalse(a.isFinishing());
        // The screen stays open and usable after the refusal. Choosing with untouched spinners
        // sets the first child of the first parent.
        a.catChoose.performClick();
        idle();
        a.chooseButton.performClick();
        assertEquals("Ямы на дороге", a.catChoose.getText().toString());
    }

    @Test
    public void failedCategoryAndSendRequestsShowTheNetworkErrorDialog() {
        ReplacementServer server = AppHost.start(true);
        // Failing is switched on before launch so that the categories request fails as well as the
        // send. The finally block switches it off again because the server is shared with later
        // tests.
        server.setFailing(true);
        try {
            addProblem a = launch(true);
            AppHost.waitFor(addProblemTest::networkErrorShown);
            a.catChoose.performClick();
            a.chooseButton.performClick();
            // With no categories loaded, the choose button leaves the placeholder text in place.
            assertEquals("Выберите категорию…", a.catChoose.getText().toString());
            // fill still works because the popular shortcuts do not depend on the failed request.
            // The send then reaches the failing server.
            fill(a);
            a.sendProblem.performClick();
            // The network error is checked only after the progress dialog has closed, that is,
            // once the send has finished.
            AppHost.waitFor(() -> !a.progressDialog.isShowing());
            assertTrue(networkErrorShown());
            assertFalse(a.isFinishing());
        } finally {
            server.setFailing(false);
        }
    }

    private static boolean networkErrorShown() {
        // Returns false, rather than throwing, when there is no dialog or the latest dialog has no
        // body text view.
        TextView body = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_text);
        return body != null && body.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.default_network_error));
    }
}
