/*
 * Robolectric tests that drive MainActivity through its problem list, services list, city panel,
 * category filter, buttons, back key and error dialogs, reading the activity's fields directly.
 * Most tests begin with launch, which opens the map with or without a GPS fix. It returns once the
 * city label is filled and progress is hidden. Background requests are awaited either by polling a
 * condition with AppHost.waitFor or by settle, which drains AsyncTask's serial executor. The main
 * looper is advanced with idle so posted view work runs. Two tests bind adapters to rows of their
 * own to check recycling and the plural label.
 */
package com.sollera.icitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ReplacementServer;

/** MainActivity's list, city panel, filter, buttons, back and offline jobs (7 to 12) and their rules. */
@RunWith(AppTestRunner.class)
public class MainActivityPanelsTest {

    /** Opens the map; with a fix, the first GPS fix at Moscow's centre is given and its camera move ends. */
    private static MainActivity launch(boolean fix) {
        // Resets the replacement server, Picasso's provider and the geocoder answers on every
        // launch. Location permission is granted only when a fix will be given.
        AppHost.start(fix);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The fix comes after setup, so it reaches what the activity registered while it was
        // created.
        if (fix) AppHost.fix(main, 55.7558, 37.6176);
        idle(1000);
        // The same condition is awaited with and without a fix.
        AppHost.waitFor(() -> main.cityLoc.getText().length() > 0 && main.progress.getVisibility() == View.GONE);
        return main;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every message due within that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the app's queued requests have run and their results have reached the screen. */
    private static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks one at a time in order. This marker runs only after every
        // request queued before it, so once the flag is set those requests are done. idle then
        // lets their posted results run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        AppHost.waitFor(done::get);
        idle(100);
    }

    /** The row view at a position of a list, scrolled to and laid out first. */
    private static View row(RecyclerView list, int position) {
        // A position that isn't laid out has no holder, and the lookup would return null;
        // scrolling and idling first makes it exist.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String started(MainActivity main) {
        // Consumes the next started activity and returns its short class name, e.g. .ShowProblem;
        // null when nothing was started.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** Ids of the problem placemarks on the map. */
    private static List<String> markers(MainActivity main) throws Exception {
        List<String> ids = new ArrayList<>();
        // Placemarks from the three collections are joined; each one's user data is a JSONObject,
        // and its id field is taken.
        for (MapObjectCollection c : new MapObjectCollection[] {main.collectionOpen, main.collectionIn_progress, main.collectionFinished}) {
            for (PlacemarkMapObject p : c.getPlacemarks()) ids.add(((JSONObject) p.getUserData()).getString("id"));
        }
        return ids;
    }

    private static List<String> listIds(MainActivity main) {
        List<String> ids = new ArrayList<>();
        for (ProblemList p : main.problemLists) ids.add(p.getId());
        return ids;
    }

    @Test
    public void listModePagesProblemsShowsServicesAndOpensTappedProblem() {
        MainActivity main = launch(true);
        // pageCount is changed before the list opens and set back to 20 before the services list.
        main.pageCount = 2;
        main.listProblemTable.performClick();
        assertEquals(View.VISIBLE, main.allListProblem.getVisibility());
        AppHost.waitFor(() -> {
            // Each pass scrolls far down and idles, so every scroll-triggered load can land, until
            // problem 1 is in the list.
            main.listAll.scrollBy(0, 5000);
            idle(50);
            return listIds(main).contains("1");
        });
        List<String> ids = listIds(main);
        // The last six rows must run 6 down to 1. The adapter must hold exactly the rows in
        // problemLists, so no page was appended twice.
        assertEquals(List.of("6", "5", "4", "3", "2", "1"), ids.subList(ids.size() - 6, ids.size()));
        assertEquals(ids.size(), main.listAll.getAdapter().getItemCount());
        // Tapping the last row, problem 1, must store its JSON under responceProblem and start
        // ShowProblem.
        row(main.listAll, ids.size() - 1).performClick();
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(".ShowProblem", started(main));
        assertTrue(main.mSettings.getString("responceProblem", "").contains("\"id\":\"1\""));

        main.pageCount = 20;
        main.cardServices.performClick();
        assertEquals(View.VISIBLE, main.listAllService.getVisibility());
        // Three services come back from the replacement server, and the problems list is hidden
        // while services show.
        AppHost.waitFor(() -> main.listAllService.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, main.listAll.getVisibility());
    }

    @Test
    public void listPagingStopsOnAnEmptyPage() {
        MainActivity main = launch(false);
        main.listProblemTable.performClick();
        AppHost.waitFor(() -> main.problemLists.size() >= 6);
        int rows = main.problemLists.size();
        // Scrolling to the end loads page 2, which adds no rows. Scrolling up and down again must
        // then not move to page 3, so page and row count stay as they were.
        main.listAll.scrollBy(0, 5000);
        settle();
        assertEquals(2, (int) main.page);
        main.listAll.scrollBy(0, -100);
        main.listAll.scrollBy(0, 5000);
        settle();
        assertEquals(2, (int) main.page);
        assertEquals(rows, main.problemLists.size());
    }

    @Test
    public void cityPanelMovesTheMapToAPickedNearbyOrFoundPlace() throws Exception {
        MainActivity main = launch(false);
        main.cityLoc.performClick();
        AppHost.waitFor(() -> main.nearby_cities_label.getVisibility() == View.VISIBLE);
        // Five nearby places come back. Rows are searched by button text, as their order isn't
        // asserted.
        assertEquals(5, main.nearby_city_list.getAdapter().getItemCount());
        TextView himki = null;
        for (int i = 0; i < 5; i++) {
            TextView b = row(main.nearby_city_list, i).findViewById(R.id.first_city);
            if (b.getText().toString().equals("г. Химки")) himki = b;
        }
        // Picking a place closes the panel at once and shows the name without its type prefix,
        // e.g. г. Химки becomes Химки.
        himki.performClick();
        assertEquals(View.GONE, main.chooseCity.getVisibility());
        assertEquals("Химки", main.cityLoc.getText().toString());
        // The move to Химки refetches: one service, problem 7 on the map, and problem 1 gone.
        AppHost.waitFor(() -> main.services.getText().toString().equals("1") && markers(main).contains("7"));
        assertFalse(markers(main).contains("1"));

        main.cityLoc.performClick();
        // Typed text starts the city search; the first suggestion carries name and region.
        main.auto_complete_view.setText("Мыт");
        AppHost.waitFor(() -> main.auto_complete_view.getAdapter() != null);
        assertEquals("г. Мытищи, Московская обл.", main.auto_complete_view.getAdapter().getItem(0));
        // Choose stays disabled until a suggestion is picked. The item click with null views and
        // position 0 stands in for a tap on that row.
        assertFalse(main.choose_city.isEnabled());
        main.auto_complete_view.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(main.choose_city.isEnabled());
        main.choose_city.performClick();
        assertEquals(View.GONE, main.chooseCity.getVisibility());
        assertEquals("Мытищи", main.cityLoc.getText().toString());
        AppHost.waitFor(() -> main.work.getText().toString().equals("1") && markers(main).contains("8"));
        assertFalse(markers(main).contains("7"));
        // The list for Мытищи holds only problem 8, so the list query follows the chosen place
        // too.
        main.listProblemTable.performClick();
        AppHost.waitFor(() -> !main.problemLists.isEmpty());
        assertEquals(List.of("8"), listIds(main));
    }

    @Test
    public void aSuggestionPickedFromTheFilteredListIsTheOneChosen() {
        MainActivity main = launch(false);
        main.cityLoc.performClick();
        main.auto_complete_view.setText("т");
        AppHost.waitFor(() -> main.adapter != null && main.adapter.getCount() == 2);
        // Narrowing the filter to тв leaves one of the two suggestions for т. Position 0 must then
        // mean that remaining item, Тверь, not the first of the unfiltered list.
        main.adapter.getFilter().filter("тв");
        AppHost.waitFor(() -> main.adapter.getCount() == 1);
        main.auto_complete_view.getOnItemClickListener().onItemClick(null, null, 0, 0);
        main.choose_city.performClick();
        assertEquals("Тверь", main.cityLoc.getText().toString());
    }

    @Test
    public void backBeforeTheNearbyPlacesArriveClosesThePanelAndTheListIsNotDoubled() {
        MainActivity main = launch(false);
        main.cityLoc.performClick();
        // Back right after opening, before the nearby request has answered.
        main.onBackPressed();
        assertEquals(View.GONE, main.chooseCity.getVisibility());
        // The late reply is let through before the panel is opened again. Reopening fetches again,
        // and the list must hold 5 places, not 10 from both replies.
        settle();
        main.cityLoc.performClick();
        settle();
        assertEquals(5, main.nearby_city_list.getAdapter().getItemCount());
    }

    @Test
    public void filterScreenChoosesClearsAndAppliesCategories() throws Exception {
        MainActivity main = launch(true);
        // All four parent categories must have loaded before the filter screen opens.
        AppHost.waitFor(() -> main.parentFilters.size() == 4);
        main.filter.performClick();
        assertEquals(View.VISIBLE, main.filterBox.getVisibility());
        View roads = row(main.checkFilter, 0);
        // A parent row shows its child count, e.g. Дороги with two children.
        assertEquals("Дороги (2)", ((TextView) roads.findViewById(R.id.countChildFilter)).getText().toString());
        roads.findViewById(R.id.viewParentFilter).performClick();
        RecyclerView children = roads.findViewById(R.id.childListFilter);
        assertEquals(View.VISIBLE, children.getVisibility());
        View holes = row(children, 0);
        assertEquals("Ямы на дороге", ((TextView) holes.findViewById(R.id.countChildFilter)).getText().toString());
        // Checking one child adds one bar entry, and the label takes the singular form.
        holes.findViewById(R.id.viewChildFilter).performClick();
        assertTrue(((CheckBox) holes.findViewById(R.id.textChild)).isChecked());
        idle(100);
        assertEquals("Выбран 1 фильтр", main.cityLocFilter.getText().toString());
        // Checking the second parent as a whole adds a second entry, giving the 2–4 form.
        row(main.checkFilter, 1).findViewById(R.id.text).performClick();
        idle(100);
        assertEquals("Выбрано 2 фильтра", main.cityLocFilter.getText().toString());

        // One tap on barShadow1 in the first bar row takes the count from 2 to 0 and saves
        // FilterBar as an empty string.
        row(main.barFilter, 0).findViewById(R.id.barShadow1).performClick();
        idle(100);
        assertEquals("Выбрано 0 фильтров", main.cityLocFilter.getText().toString());
        assertEquals("", main.mSettings.getString("FilterBar", null));

        // Checking Дороги and applying hides the screen and sets filterTypes to its id, 1.
        row(main.checkFilter, 0).findViewById(R.id.text).performClick();
        idle(100);
        main.doFilter.performClick();
        assertEquals(View.GONE, main.filterBox.getVisibility());
        assertEquals("1", main.filterTypes);
        ((MapView) main.findViewById(R.id.mapview)).getMap().gesture(new CameraPosition(new Point(55.7558, 37.6176), 11, 0, 0));
        AppHost.waitFor(() -> markers(main).contains("1"));
        for (PlacemarkMapObject p : main.collectionOpen.getPlacemarks()) {
            assertTrue(((JSONObject) p.getUserData()).getJSONObject("category").getString("title").startsWith("Ям"));
        }
        assertFalse(markers(main).contains("3"));
    }

    @Test
    public void uncheckingTheOnlyChosenParentOrChildEmptiesTheBarAndTheAppliedFilter() {
        MainActivity main = launch(true);
        AppHost.waitFor(() -> main.parentFilters.size() == 4);
        main.filter.performClick();
        View roads = row(main.checkFilter, 0).findViewById(R.id.text);
        // Checking then unchecking the parent leaves the bar empty, and applying an empty bar
        // gives filterTypes all.
        roads.performClick();
        idle(100);
        assertEquals(1, main.barFilter.getAdapter().getItemCount());
        roads.performClick();
        idle(100);
        assertEquals(0, main.barFilter.getAdapter().getItemCount());
        main.doFilter.performClick();
        assertEquals("all", main.filterTypes);

        main.filter.performClick();
        row(main.checkFilter, 0).findViewById(R.id.viewParentFilter).performClick();
        // The child row is found inside the expanded parent's own list. Checking and unchecking it
        // must also return to zero and all.
        View holes = row(row(main.checkFilter, 0).findViewById(R.id.childListFilter), 0).findViewById(R.id.viewChildFilter);
        holes.performClick();
        idle(100);
        holes.performClick();
        idle(100);
        assertEquals("Выбрано 0 фильтров", main.cityLocFilter.getText().toString());
        main.doFilter.performClick();
        assertEquals("all", main.filterTypes);
    }

    @Test
    public void recycledRowsTakeTheStateOfTheirNewItem() {
        Context context = RuntimeEnvironment.getApplication();
        // The first service has null schedule and phones, the second has both. One holder bound to
        // each in turn must show both views again after the second bind.
        ServiceListAdapter services = new ServiceListAdapter(context, new ArrayList<>(List.of(
                new ServiceList("Управа района", "ул. Якиманка, 15", "null", "null"),
                new ServiceList("Диспетчерская", "Тверская ул., 20", "Круглосуточно", "[\"74950001122\"]"))), null);
        ServiceListAdapter.ServiceListViewHolder row = services.onCreateViewHolder(new FrameLayout(context), 0);
        services.onBindViewHolder(row, 0);
        services.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.scheduleView.getVisibility());
        assertEquals(View.VISIBLE, row.phonesView.getVisibility());

        Data data = new Data();
        data.setFilterBars(new ArrayList<>());
        String categories = "{\"data\":{\"categories\":[{\"id\":\"11\",\"title\":\"Ямы\",\"parent_id\":\"1\"}]}}";
        ParentFilterAdapter parents = new ParentFilterAdapter(context, new ArrayList<>(List.of(
                new ParentFilter("Транспорт", "4", categories, false), new ParentFilter("Дороги", "1", categories, false))), data);
        ParentFilterAdapter.ParentFilterViewHolder parent = parents.onCreateViewHolder(new FrameLayout(context), 0);
        parents.onBindViewHolder(parent, 0);
        // The holder is expanded and checked while bound to Транспорт, then rebound to Дороги. It
        // must then show as collapsed and unchecked, with expand visible.
        parent.viewParentFilter.performClick();
        parent.text.setChecked(true);
        parents.onBindViewHolder(parent, 1);
        assertEquals(View.VISIBLE, parent.expand.getVisibility());
        assertEquals(View.GONE, parent.childListFilter.getVisibility());
        assertFalse(parent.text.isChecked());
    }

    @Test
    public void filterCountLabelTakesTheRussianPluralOfItsLastDigit() {
        Context context = RuntimeEnvironment.getApplication();
        Data data = new Data();
        data.setCountFilter(new TextView(context));
        // One size per plural form: 1 gives фильтр, 3 фильтра, 5 фильтров.
        String[] labels = {"Выбран 1 фильтр", "Выбрано 3 фильтра", "Выбрано 5 фильтров"};
        int[] sizes = {1, 3, 5};
        for (int k = 0; k < sizes.length; k++) {
            ArrayList<FilterBar> bars = new ArrayList<>(Collections.nCopies(sizes[k], new FilterBar("Мусор", "31")));
            FilterBarAdapter adapter = new FilterBarAdapter(context, bars, data);
            // Binding a single row must write the count label for the whole list's size.
            adapter.onBindViewHolder(adapter.onCreateViewHolder(new FrameLayout(context), 0), 0);
            assertEquals(labels[k], data.getCountFilter().getText().toString());
        }
    }

    @Test
    public void profileAboutAndNewProblemButtonsOpenTheirScreens() {
        MainActivity main = launch(true);
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Тверская улица");
        address.setFeatureName("7");
        address.setLocality("Москва");
        // The geocoder answer is in place before new problem is clicked, which saves the current
        // place's address.
        HostGeocoder.addresses.add(address);
        main.profil.performClick();
        // Logged out, both buttons lead to login. New problem still saves the geocoded address and
        // latitude, with unset address parts written as null.
        assertEquals(".LoginActivity", started(main));
        main.newProblem.performClick();
        assertEquals(".LoginActivity", started(main));
        assertEquals("Тверская улица, 7, Москва, null, null", main.mSettings.getString("adress", ""));
        assertEquals("55.7558", main.mSettings.getString("geoLatitude", ""));
        // commit writes status synchronously, so the next clicks see a logged-in user.
        main.mSettings.edit().putString("status", "true").commit();
        main.profil.performClick();
        assertEquals(".user_profile", started(main));
        main.newProblem.performClick();
        assertEquals(".addProblem", started(main));

        main.about.performClick();
        assertEquals(".about_app", started(main));
        // With the list open, about only closes the list and shows the map again, starting no
        // screen.
        main.listProblemTable.performClick();
        main.about.performClick();
        assertNull(started(main));
        assertEquals(View.GONE, main.allListProblem.getVisibility());
        assertEquals(View.VISIBLE, main.mapMain.getVisibility());
    }

    @Test
    public void backClosesTheSliderThenTheCardThenFinishes() {
        MainActivity main = launch(true);
        ((MapView) main.findViewById(R.id.mapview)).getMap().gesture(new CameraPosition(new Point(55.7558, 37.6176), 11, 0, 0));
        AppHost.waitFor(() -> !main.collectionOpen.getPlacemarks().isEmpty());
        main.collectionOpen.getPlacemarks().get(0).tap();
        main.main_src.performClick();
        assertEquals(View.VISIBLE, main.viewImageShow.getVisibility());
        // Each back closes one layer: the slider, then the card, and only then does the activity
        // finish.
        main.onBackPressed();
        assertEquals(View.GONE, main.viewImageShow.getVisibility());
        assertEquals(View.VISIBLE, main.info.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.info.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesFilterBeforeListAndTheCityPanelAlone() {
        MainActivity main = launch(false);
        main.listProblemTable.performClick();
        main.filter.performClick();
        // The filter closes first and the list stays; the next back returns to the map. The city
        // panel then closes on its own, and only a back with nothing open finishes.
        main.onBackPressed();
        assertEquals(View.GONE, main.filterBox.getVisibility());
        assertEquals(View.VISIBLE, main.allListProblem.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.allListProblem.getVisibility());
        assertEquals(View.VISIBLE, main.mapMain.getVisibility());
        main.cityLoc.performClick();
        AppHost.waitFor(() -> main.nearby_cities_label.getVisibility() == View.VISIBLE);
        main.onBackPressed();
        assertEquals(View.GONE, main.chooseCity.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failingRequestShowsTheErrorDialog() {
        MainActivity main = launch(true);
        // settle lets launch's requests finish. AppHost.start is called again only to get the
        // server handle, so the failure hits the gesture's request alone.
        settle();
        ReplacementServer server = AppHost.start(true);
        server.setFailing(true);
        try {
            ((MapView) main.findViewById(R.id.mapview)).getMap().gesture(new CameraPosition(new Point(55.7558, 37.6176), 11, 0, 0));
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_text);
            assertEquals(main.getString(R.string.default_network_error), body.getText().toString());
        } finally {
            server.setFailing(false);
        }
    }

    @Test
    public void withoutNetworkTheErrorDialogShows() {
        // With no active network, the error dialog is already up once setup returns, so nothing is
        // awaited; AppHost.start isn't called here.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_text);
        assertEquals(main.getString(R.string.default_network_error), body.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
