/*
 * Robolectric tests drive MainActivity's map screen against the stub server returned by
 * AppHost.start, and check the activity's fields rather than what is drawn on screen. Each test
 * starts the host and builds the activity. It feeds positions through AppHost, then polls with
 * AppHost.waitFor, because marker, count and city data arrive asynchronously. idle() advances the
 * main looper so posted camera moves can settle. Markers are identified by the "id" in each
 * placemark's JSON user data, which lets the tests compare the open, in-progress and finished
 * collections as id lists. Most tests begin from mapAtFix, where the screen is already zoomed to
 * the test position.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    /** The fix used by the tests: problem 1's spot in Москва (open, category 11). */
    private static final double LAT = 55.764, LON = 37.606;

    @Test
    public void startWithoutPermissionShowsDefaultPointCityAndCounts() {
        // start(false) launches without the location grant, so the activity must ask for
        // ACCESS_FINE_LOCATION and use its default point instead of a position.
        AppHost.start(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The counters are filled asynchronously, so the test polls until services reads 3 before
        // checking the other texts.
        AppHost.waitFor(() -> main.services.getText().toString().equals("3"));
        assertEquals("Москва", main.cityLoc.getText().toString());
        assertEquals("2", main.work.getText().toString());
        assertEquals("2", main.end1.getText().toString());
        assertTrue(Integer.parseInt(main.open.getText().toString()) >= 2);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The camera is read only after one second of idling, so the move to the default point has
        // run.
        idle();
        CameraPosition camera = map(main).getCameraPosition();
        // The default target is 55.7558, 37.6176 at zoom 13, which differs from LAT/LON and shows
        // that no position was used.
        assertEquals(55.7558, camera.getTarget().getLatitude(), 1e-9);
        assertEquals(37.6176, camera.getTarget().getLongitude(), 1e-9);
        assertEquals(13, camera.getZoom(), 0);
    }

    @Test
    public void firstFixLoadsCategoriesPlacemarkCameraAndMarkersPerState() {
        AppHost.start(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AppHost.fix(main, LAT, LON);
        // the first request covers the region before the camera moves: the whole world
        AppHost.waitFor(() -> main.collectionFinished.getPlacemarks().size() > 0);
        // Open is checked with containsAll because the world-wide region may hold more open
        // problems, while in-progress and finished are compared as exact ordered lists.
        assertTrue(ids(main.collectionOpen).containsAll(List.of("1", "2", "7")));
        assertEquals(List.of("3", "4", "8"), ids(main.collectionIn_progress));
        assertEquals(List.of("5", "6"), ids(main.collectionFinished));
        assertEquals(LAT, main.myLocationPlacemark.getGeometry().getLatitude(), 1e-9);
        // The own-position placemark sits among the map's top-level objects, not in any of the
        // state collections.
        assertTrue(map(main).getMapObjects().getPlacemarks().contains(main.myLocationPlacemark));
        // Idling lets the camera move to the position at zoom 18. The reload for that narrow
        // region then empties the finished collection and drops problem 2, which lies outside it.
        idle();
        AppHost.waitFor(() -> main.collectionFinished.getPlacemarks().isEmpty());
        assertTrue(ids(main.collectionOpen).contains("1") && !ids(main.collectionOpen).contains("2"));
        assertEquals(18, map(main).getCameraPosition().getZoom(), 0);
        assertEquals(LON, map(main).getCameraPosition().getTarget().getLongitude(), 1e-9);
        // The category filters load separately: four parent groups, with "Дороги" first.
        AppHost.waitFor(() -> main.parentFilters.size() == 4);
        assertEquals("Дороги", main.parentFilters.get(0).getTitle());
        assertEquals("Москва", main.cityLoc.getText().toString());
    }

    @Test
    public void cameraMovesAndButtonsReloadMarkersWithStatesAndFilter() {
        MainActivity main = mapAtFix();
        // Finished is switched off before the filter is applied, so finished problems stay hidden
        // whatever their category.
        main.cardEnd.performClick();
        // The category filter is read from the "FilterBar" preference, so writing "31" and
        // clicking doFilter limits the markers to category 31.
        main.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("FilterBar", "31").apply();
        main.doFilter.performClick();
        // Москва at zoom 12: problem 2 (open, 31) passes; 1 (11), 3, 4 and finished 5 (32) don't
        map(main).gesture(new CameraPosition(new Point(55.755, 37.615), 12, 0, 0));
        AppHost.waitFor(() -> ids(main.collectionOpen).contains("2"));
        assertFalse(ids(main.collectionOpen).contains("1"));
        assertTrue(main.collectionIn_progress.getPlacemarks().isEmpty());
        assertTrue(main.collectionFinished.getPlacemarks().isEmpty());
        // zoom_in raises zoom 12 to 13, which narrows the region so problem 2 leaves it. zoom_out
        // restores 12 and problem 2 comes back.
        main.zoom_in.performClick();
        idle();
        assertEquals(13, map(main).getCameraPosition().getZoom(), 0);
        AppHost.waitFor(() -> !ids(main.collectionOpen).contains("2"));
        main.zoom_out.performClick();
        idle();
        AppHost.waitFor(() -> ids(main.collectionOpen).contains("2"));
        // get_location recenters the camera on LAT/LON, and the reload for that region again
        // excludes problem 2.
        main.get_location.performClick();
        idle();
        assertEquals(LAT, map(main).getCameraPosition().getTarget().getLatitude(), 1e-9);
        AppHost.waitFor(() -> !ids(main.collectionOpen).contains("2"));
    }

    @Test
    public void stateCardsToggleAndServicesModeShowsServicePlacemarks() {
        MainActivity main = mapAtFix();
        // Each state has an on/off card pair. Clicking cardOpen empties the open collection at
        // once and shows cardOpen1; clicking cardOpen1 reloads the open markers and shows cardOpen
        // again.
        main.cardOpen.performClick();
        assertTrue(main.collectionOpen.getPlacemarks().isEmpty());
        assertEquals(View.VISIBLE, main.cardOpen1.getVisibility());
        main.cardOpen1.performClick();
        AppHost.waitFor(() -> ids(main.collectionOpen).contains("1"));
        assertEquals(View.VISIBLE, main.cardOpen.getVisibility());
        // Services mode replaces the problem markers with three service placemarks, empties the
        // open collection and hides cardWork.
        main.cardServices.performClick();
        AppHost.waitFor(() -> main.collectionServices.getPlacemarks().size() == 3);
        assertTrue(main.collectionOpen.getPlacemarks().isEmpty());
        assertEquals(View.GONE, main.cardWork.getVisibility());
        assertEquals(View.VISIBLE, main.cardServices1.getVisibility());
    }

    @Test
    public void problemPlacemarkOpensCardSliderAndShowProblem() throws Exception {
        MainActivity main = mapAtFix();
        // Zoom 12 around the centre widens the region so that problem 2 is loaded as well as
        // problem 1.
        map(main).gesture(new CameraPosition(new Point(55.755, 37.615), 12, 0, 0));
        AppHost.waitFor(() -> ids(main.collectionOpen).contains("2"));
        placemark(main.collectionOpen, "2").tap();
        assertEquals(View.VISIBLE, main.info.getVisibility());
        assertTrue(main.text.getText().toString().startsWith("Свалка во дворе"));
        // The title text carries exactly one ImageSpan after it.
        assertEquals(1, ((Spanned) main.text.getText()).getSpans(0, main.text.length(), ImageSpan.class).length);
        assertEquals("Мусор", main.tag.getText().toString());
        // Tapping another placemark overwrites the same card: title, tag, count and srcList all
        // switch to problem 1.
        placemark(main.collectionOpen, "1").tap();
        assertEquals("Яма у перехода", main.text.getText().toString());
        assertEquals("Ямы на дороге", main.tag.getText().toString());
        assertEquals("2", main.count.getText().toString());
        assertTrue(main.srcList.get(0).endsWith("/red.png"));
        // main_src opens the slider, whose pager and indicator each show two entries, one per
        // image in srcList.
        main.main_src.performClick();
        assertEquals(View.VISIBLE, main.viewImageShow.getVisibility());
        assertEquals(2, main.mPager.getAdapter().getItemCount());
        assertEquals(2, main.circleIndicator3.getChildCount());
        main.close_image_slider.performClick();
        assertEquals(View.GONE, main.viewImageShow.getVisibility());
        // Opening the full problem starts ShowProblem and saves the problems/get answer under
        // "responceProblem", the key ShowProblemTest preloads.
        main.infoProblemMap.performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ShowProblem.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String saved = main.mSettings.getString("responceProblem", "");
        assertEquals("1", new JSONObject(saved).getJSONObject("data").getJSONObject("problem").getString("id"));
    }

    @Test
    public void servicePlacemarkOpensCardAndElevenDigitPhoneDials() {
        MainActivity main = mapAtFix();
        main.cardServices.performClick();
        AppHost.waitFor(() -> main.collectionServices.getPlacemarks().size() == 3);
        // Services are picked by position in the collection, so these assertions depend on the
        // order in which the services were added.
        main.collectionServices.getPlacemarks().get(1).tap();
        // Service 1 has no schedule and two phones, shown formatted and joined by a newline.
        assertEquals(View.GONE, main.scheduleView.getVisibility());
        assertEquals("+7 (495) 000-33-44\n+7 (495) 000-55-66", main.phones.getText().toString());
        // Service 0 has one eleven-digit phone, shown as stored without formatting.
        main.collectionServices.getPlacemarks().get(0).tap();
        assertEquals(View.VISIBLE, main.ServiceInfo.getVisibility());
        assertEquals("Диспетчерская служба района", main.textService.getText().toString());
        assertEquals("Москва, Тверская ул., 20", main.addressService.getText().toString());
        assertEquals("Пн–Пт 8:00–20:00", main.schedule.getText().toString());
        assertEquals("74950001122", main.phones.getText().toString());
        // The first click only requests CALL_PHONE. After the grant, a second click starts
        // ACTION_DIAL with "+" prepended, so 74950001122 becomes tel:+74950001122.
        main.phones.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.phones.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74950001122", dial.getData().toString());
        main.collectionServices.getPlacemarks().get(2).tap(); // no phones
        assertEquals(View.GONE, main.phonesView.getVisibility());
    }

    @Test
    public void grantedCallPermissionLeavesTheFirstFixDone() {
        MainActivity main = mapAtFix();
        PlacemarkMapObject mine = main.myLocationPlacemark;
        main.phones.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The CALL_PHONE grant is passed straight to onRequestPermissionsResult, using the code of
        // the last permission request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // After the call grant, a later position must move the existing own-position placemark
        // (same object, new latitude) rather than redo the first-location setup.
        AppHost.fix(main, LAT + 0.001, LON);
        idle();
        assertSame(mine, main.myLocationPlacemark);
        assertEquals(LAT + 0.001, mine.getGeometry().getLatitude(), 1e-9);
    }

    @Test
    public void markersForOneStateClearOnlyItsCollectionOthersClearAll() {
        MainActivity main = mapAtFix();
        map(main).gesture(new CameraPosition(new Point(55.755, 37.615), 12, 0, 0));
        // Waiting until both finished problems are loaded ensures all three collections are filled
        // before any toggling.
        AppHost.waitFor(() -> main.collectionFinished.getPlacemarks().size() == 2);
        View[] off = {main.cardOpen, main.cardWork, main.cardEnd}, on = {main.cardOpen1, main.cardWork1, main.cardEnd1};
        MapObjectCollection[] c = {main.collectionOpen, main.collectionIn_progress, main.collectionFinished};
        List<List<String>> before = List.of(ids(c[0]), ids(c[1]), ids(c[2]));
        // For each state in turn, switching it off empties its own collection. Switching it back
        // on must restore exactly the earlier ids in the same order, with the other two
        // collections unchanged.
        for (int k = 0; k < 3; k++) {
            MapObjectCollection own = c[k];
            off[k].performClick();
            assertTrue(own.getPlacemarks().isEmpty());
            on[k].performClick();
            // own is a new effectively final local in each iteration, so the lambda can capture
            // it.
            AppHost.waitFor(() -> !own.getPlacemarks().isEmpty());
            assertEquals(before, List.of(ids(c[0]), ids(c[1]), ids(c[2])));
        }
        // a camera move (typeAddMark "all") clears all three: no problems around 0,0
        map(main).gesture(new CameraPosition(new Point(0, 0), 12, 0, 0));
        AppHost.waitFor(() -> c[0].getPlacemarks().isEmpty());
        assertTrue(c[1].getPlacemarks().isEmpty() && c[2].getPlacemarks().isEmpty());
    }

    @Test
    public void lastStateCardThatIsOnStaysOn() {
        MainActivity main = mapAtFix();
        main.cardOpen.performClick();
        main.cardWork.performClick();
        // Open and in-progress are already off, so the click on cardEnd is ignored: cardEnd stays
        // shown and cardEnd1 stays hidden.
        main.cardEnd.performClick();
        assertEquals(View.VISIBLE, main.cardEnd.getVisibility());
        assertEquals(View.GONE, main.cardEnd1.getVisibility());
        // The reload after the camera move then brings only the finished markers, and open stays
        // empty.
        map(main).gesture(new CameraPosition(new Point(55.755, 37.615), 12, 0, 0));
        AppHost.waitFor(() -> main.collectionFinished.getPlacemarks().size() == 2);
        assertTrue(main.collectionOpen.getPlacemarks().isEmpty());
    }

    /** The map launched with location granted, after the first fix, the camera move to it and the city. */
    private static MainActivity mapAtFix() {
        AppHost.start(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AppHost.fix(main, LAT, LON);
        // The first wait sees the world-wide first load (finished markers present). The idle then
        // runs the camera move, and the second wait needs the zoomed reload to have removed them
        // and the city name to be filled.
        AppHost.waitFor(() -> main.collectionFinished.getPlacemarks().size() > 0);
        idle();
        AppHost.waitFor(() -> main.collectionFinished.getPlacemarks().isEmpty()
                && main.cityLoc.getText().length() > 0);
        return main;
    }

    private static void idle() {
        // idleFor runs the main-looper tasks due within the next second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Map map(MainActivity main) {
        // The map is reached through the MapView in the layout, not through a field of the
        // activity.
        return ((MapView) main.findViewById(R.id.mapview)).getMap();
    }

    private static List<String> ids(MapObjectCollection c) {
        List<String> ids = new ArrayList<>();
        // optString returns "" when a placemark's data has no id, so such markers appear as empty
        // strings instead of throwing.
        for (PlacemarkMapObject p : c.getPlacemarks()) ids.add(((JSONObject) p.getUserData()).optString("id"));
        return ids;
    }

    private static PlacemarkMapObject placemark(MapObjectCollection c, String id) {
        // indexOf returns -1 for an absent id, so get throws IndexOutOfBoundsException and a
        // missing marker fails the test at once.
        return c.getPlacemarks().get(ids(c).indexOf(id));
    }
}
