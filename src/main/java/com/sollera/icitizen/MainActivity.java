package com.sollera.icitizen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.sollera.icitizen.view.shadowview.ShadowView;
import com.squareup.picasso.Picasso;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.GeoObjectCollection;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.runtime.image.ImageProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator3;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the camera listener, as the placemark tap listener of all four collections, and as the
 * click target of both the problem list and the nearby-place list. Those callbacks therefore all
 * land in this one object and read the same mode fields (countType, prioritet, types, filterTypes,
 * idChooseCity), so a change to how one handler sets them affects the others.
 */
public class MainActivity extends Activity implements CameraListener, MapObjectTapListener, ProblemListAdapter.ItemClickListener, ChooseCityAdapter.ItemClickListenerCity{

    /**
     * Request code for every fine-location prompt: onCreate, cityLoc, get_location and
     * requestMultiplePermissions all use it. Only its branch in onRequestPermissionsResult starts
     * location updates after a grant.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * CALL_PHONE's own request code, so its grant does not go through the location branch of
     * onRequestPermissionsResult. ServiceListAdapter asks with the same value.
     */
    private static final int CALL_PERMISSION_REQUEST_CODE = 1;
    /**
     * Zoom used when the camera centres on the user, on the first fix and on the get_location
     * button; picking a place uses 13 instead, and the default point without permission also uses
     * 13.
     */
    public static final int COMFORTABLE_ZOOM_LEVEL = 18;

    /**
     * Passed to MapKitFactory.setApiKey at the top of onCreate. MapKit reads it in initialize, so
     * both calls must run before the layout holding the MapView is inflated.
     */
    private final String MAPKIT_API_KEY = "YOUR_MAPKIT_API_KEY";
    private final Point TARGET_LOCATION = new Point(59.945933, 30.320045);

    /**
     * Name of the private preferences file. Keys this screen writes are idCity, the filter key,
     * geoLatitude, geoLongitude, adress and responceProblem; it also reads status, which it does
     * not write itself.
     */
    public static final String APP_PREFERENCES = "mysettings";
    SharedPreferences mSettings;
    Context context;
    FrameLayout viewImageShow;
    ViewPager2 mPager;
    FrameLayout allListProblem;
    String profileLoginStatus;
    String newProblemLoginStatus;
    AutoCompleteTextView auto_complete_view;
    /**
     * Suggestion labels for the search field; searchCityBodies holds the matching place at the
     * same index, and onItemClick relies on that pairing to turn a picked label back into a place.
     */
    ArrayList<String> fullnameCity;
    ArrayList<SearchCityBody> searchCityBodies;
    /**
     * The one marker request that cancelTask can stop. Handlers whose request should give way to a
     * later view store their task here; requests started without storing them run to the end. Null
     * until the first stored request.
     */
    markers markersTask;
    String sluzhba ="";
    Button choose_city,newProblem;
    ArrayAdapter<String> adapter;
    ShadowView viewRemove;
    CircleIndicator3 circleIndicator3;
    /**
     * Latest place search. Each text change that starts a new one first cancels this one with
     * cancel(false), so only the newest reply fills the suggestions.
     */
    searchCity searchCityTask;
    Error_Dialog_Class error_dialog_class;
    HorizontalScrollView scrollBarHead;
    private MapView mapView;
    private FusedLocationProviderClient fusedLocationClient;
    ProgressBar progress;
    FrameLayout filterBox,info,ServiceInfo;
    ImageButton filter,doFilter;
    SlidingImage_Adapter slidingImageAdapter;
    ImageView main_src,listProblemTable;
    FrameLayout chooseCity;
    LocationManager manager;
    UserLocationLayer userLocationLayer;
    TextView cityLocFilter;
    TextView cityLoc;
    PlacemarkMapObject myLocationPlacemark ;
    PlacemarkMapObject servicePlacemark ;
    LinearLayout cityNameBar;
    LinearLayout toolBarMap;
    ShadowView get_location, zoom_in, zoom_out;
    ImageButton about;
    ImageButton profil;
    ImageButton backChooseCity;
    /**
     * Value sent as the type parameter. Starts as all; the builders set it to all when countType
     * is 3, otherwise append the states whose cards are visible. zoom_in, zoom_out, get_location
     * and onCameraPositionChanged clear it before rebuilding, and the state-on cards send a single
     * state instead.
     */
    String types = "all";
    /**
     * Place id for lists, counts and service markers. Empty until the first nearest-place reply;
     * after that it is set by each nearest-place reply and by picking a place from either list in
     * the chooser.
     */
    String idChooseCity = "";
    /**
     * Number of problem state cards switched on, from 3 (all) down to 1, or 0 in service mode. The
     * off handlers only act above 1, so at least one state stays on. Example: at 3, hiding
     * finished gives 2, and the builders then use the open and in_progress cards. Turning a state
     * on from service mode goes from 0 to 1.
     */
    Integer countType = 3;
    /**
     * Zero until decodeResultIntoJsonCity has run once. The startup nearest-place reply only
     * raises it to 1; every later reply, which comes from opening the chooser, also fills the
     * nearby list and shows it.
     */
    Integer countChooseCity = 0;
    /**
     * Paging latch for the problem list. The scroll listener sets it to 1 when it asks for the
     * next page and asks again only after a decoded item sets it back to 0. A page with no items
     * leaves it at 1, so scrolling asks for no further pages after the end.
     */
    Integer endElement = 0;
    /**
     * Category ids from the applied filter, or all. Marker requests pass it as category_ids,
     * except the first-fix request, which sends all; the list requests send all.
     */
    String filterTypes = "all";
    /**
     * Becomes true when a suggestion is picked. Typing or deleting one character, or clearing the
     * field, resets it to empty; while it is true, text changes start no search.
     */
    String selectCity = "";
    /**
     * Counts taps on problem list rows. Only the first tap starts a show request, and show sets it
     * back to 0 when it finishes, so a quick double tap opens one detail screen.
     */
    Integer countClick = 0;
    /**
     * Mode switch: empty for problems, service after the services card. In service mode camera
     * moves, zoom buttons and get_location fetch no problem markers, and placemark taps fill the
     * service card instead of the problem card. listProblemTable treats any non-empty value as
     * service mode.
     */
    String prioritet = "";
    /**
     * Tells decodeResultIntoJson which collection to clear before drawing. A state-on card sets
     * its own state, because that request asks for that state alone; camera moves set all, and any
     * value other than the three states clears all three collections.
     */
    String typeAddMark = "";
    /**
     * Which frame the filter button hid, mapMain or allListProblem, so applying the filter or
     * leaving it shows that frame again.
     */
    String visibleFrame = "";
    /**
     * Preferences key holding the chosen category ids. onCreate stores an empty value there, and
     * doFilter reads it, an empty value meaning no filter.
     */
    String nameElementFilterBar = "FilterBar";
    ImageButton backFilter;
    ShadowView open_problems_list;
    TextView open1,open, work1,work, end,end1,  services,services1, count;
    ShadowView viewProblem,cardOpen,cardWork,cardEnd,cardServices;
    ShadowView cardOpen1,cardWork1,cardEnd1,cardServices1;
    /**
     * One collection per problem state plus one for services, all created in onCreate and all
     * reporting taps to onMapObjectTap.
     */
    MapObjectCollection collectionOpen, collectionIn_progress, collectionFinished, collectionServices;
    RecyclerView barFilter;
    FilterBarAdapter filterBarAdapter;
    RecyclerView checkFilter;
    ParentFilterAdapter parentFilterAdapter;
    ParentFilter parentFilter;
    ChildFilter childFilter;
    InputListener inputListener;
    MapObject mapObject;
    /**
     * 1 means the next location fix does the startup work; the listener raises it to 2 on that
     * fix. onCreate and a location grant set it back to 1.
     */
    Integer firstFix =1;
    String urlCat = "https://api.service.example/api/categories/list";
    String urlComent = "https://api.service.example/api/comments/list";
    /**
     * Image sources of the problem card shown now; onMapObjectTap refills it on each problem tap
     * and the image viewer reads it when opened.
     */
    ArrayList<String> srcList = new ArrayList<>();
    /**
     * Current list page, starting at 1. State cards and the services card reset it, and the scroll
     * listener increments it before asking for the next page.
     */
    Integer page = 1;
    /**
     * Rows per list page, sent as page_size.
     */
    Integer pageCount = 20;
    /**
     * Point built from the newest fix of either provider; loc is set to the same point.
     */
    Point geo;
    /**
     * Latest fix, null until the first one arrives. moveCamera ignores it while null, and
     * newProblem then saves no coordinates and opens no problem screen for a logged-in user.
     */
    Point loc;
    /**
     * Text forms of loc; cityLoc sends them to the nearest-place request when fine location is
     * granted.
     */
    String lat,lon;
    RelativeLayout imagebox,infoProblemMap,progressBarCity;
    TextView tag;
    TextView text,nearby_cities_label;
    LinearLayout viewCountImage;
    String adress;
    RecyclerView listAll,nearby_city_list,listAllService;
    LinearLayoutManager llm;
    LinearLayoutManager problemListLayoutManager, serviceListLayoutManager, filterListLayoutManager;
    FrameLayout mapMain;
    ProblemListAdapter problemListAdapter;
    /**
     * Rows of the problem list; decodeResultIntoJsonProblemList appends to it, and the cards,
     * listProblemTable and onBackPressed empty it.
     */
    ArrayList<ProblemList> problemLists;
    ServiceListAdapter serviceListAdapter;
    ArrayList<ServiceList> serviceLists;
    ArrayList<ParentFilter> parentFilters;
    /**
     * Nearby places for the chooser, at most five; decodeResultIntoJsonCity refills it and
     * onBackPressed empties it when the chooser closes.
     */
    ArrayList<ChooseCity> chooseCities;
    ArrayList<FilterBar> filterBars;
    GridLayoutManager glm;
    ChooseCityAdapter chooseCityAdapter;
    /**
     * Above 0 while the list view is open; then the about button acts as back. listProblemTable
     * increments it and onBackPressed sets it to 0.
     */
    Integer perehod = 0;
    String urlProblemList = "https://api.service.example/api/problems/list";
    String urlGetProblem = "https://api.service.example/api/problems/get";
    ArrayList<String> imageProblemsList = new ArrayList<>();
    /**
     * Holder shared with the filter adapters. It carries the filter bar list, the head bar
     * recycler, the remove button, the count label and the parent recycler; onBackPressed swaps in
     * a new filter bar list.
     */
    Data data;
    GeoObjectCollection geoObjectCollection;
    /**
     * Id of the nearest place from the last nearest-place reply; it is saved as idCity and used
     * for the services list and service markers when no place was chosen.
     */
    String idTown;
    String idCity;
    /**
     * Id of the problem whose card is open, taken from its placemark's user data; infoProblemMap
     * sends it to show.
     */
    String idProblemOnMap;
    String typesCard = "";
    /**
     * Body slot shared by all tasks but category. Besides being returned, it is read back by the
     * error branches of the decode methods to find the description text.
     */
    String response = null;
    /**
     * Body of the categories request; responseChild is set to the same text right after.
     */
    String responseParent;
    String responseChild;
    /**
     * The place picked from the search suggestions; the choose button reads it, and that button is
     * enabled only after a pick has set it.
     */
    SearchCityBody chosenSearchCity;
    String urlCity = "https://api.service.example/api/places/nearest";
    String urlMarker = "https://api.service.example/api/problems/map";
    String urlServices = "https://api.service.example/api/services/list";
    /**
     * Point used when fine location is not granted: the camera goes there at zoom 13 and the
     * nearest place is looked up for it.
     */
    double DEFAULT_LNG = 37.6176;
    double DEFAULT_LAT = 55.7558;
    ImageView close_image_slider;
    LinearLayout scheduleView, phonesView;
    TextView schedule, phones, textService, addressService;
    String response1 = null;
    /**
     * Second body of MarkersCity, from the services request; null when that request did not
     * complete.
     */
    String responseServices;

    public MainActivity() {

    }

    /**
     * Asks for fine location under PERMISSION_REQUEST_CODE, so a grant is handled like the other
     * location prompts and starts updates.
     */
    public void requestMultiplePermissions(){
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST_CODE);
    }

/**
 * Finds the views, creates the adapters and map collections, then starts loading. With network and
 * fine location it only registers for fixes and lets the first fix do the rest; without the
 * permission it loads data for the default point and then asks. The listeners set here drive
 * everything afterwards.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    // MapKit needs its key and initialize before super.onCreate and setContentView inflate the
    // MapView.
    MapKitFactory.setApiKey(MAPKIT_API_KEY);
    MapKitFactory.initialize(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    context=this;
    auto_complete_view = findViewById(R.id.auto_complete_view);
    fullnameCity = new ArrayList<>();
    searchCityBodies = new ArrayList<>();
    choose_city = findViewById(R.id.choose_city);
    doFilter = findViewById(R.id.doFilter);
    close_image_slider = findViewById(R.id.close_image_slider);
    viewImageShow = findViewById(R.id.viewImageShow);
    mPager = findViewById(R.id.view_pager);
    circleIndicator3 = findViewById(R.id.page_indicator);
    cityLocFilter = findViewById(R.id.cityLocFilter);
    viewCountImage = findViewById(R.id.viewCountImage);
    backFilter = findViewById(R.id.backFilter);
    barFilter = findViewById(R.id.barFilter);
    checkFilter = findViewById(R.id.checkFilter);
    scheduleView = findViewById(R.id.scheduleView);
    phonesView = findViewById(R.id.phonesView);
    progress = findViewById(R.id.progress);
    addressService = findViewById(R.id.addressService);
    schedule = findViewById(R.id.schedule);
    phones = findViewById(R.id.phones);
    textService = findViewById(R.id.textService);
    ServiceInfo = findViewById(R.id.ServiceInfo);
    cityNameBar = findViewById(R.id.cityNameBar);
    listProblemTable = findViewById(R.id.listProblemTable);
    geoObjectCollection = new GeoObjectCollection();
    mapView = findViewById(R.id.mapview);
    viewRemove = findViewById(R.id.viewRemove);
    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    filterBox = findViewById(R.id.filterBox);
    filter = findViewById(R.id.filter);
    chooseCity = findViewById(R.id.chooseCity);
    info = findViewById(R.id.info);
    imagebox = findViewById(R.id.image);
    tag = findViewById(R.id.tag);
    cityLoc = findViewById(R.id.cityLoc);
    toolBarMap = findViewById(R.id.toolBarMap);
    open_problems_list = findViewById(R.id.open_problems_list);
    viewProblem = findViewById(R.id.viewProblem);
    progressBarCity = findViewById(R.id.progressBarCity);
    infoProblemMap = findViewById(R.id.infoProblemMap);
    backChooseCity = findViewById(R.id.backChooseCity);
    nearby_cities_label = findViewById(R.id.nearby_cities_label);
    llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    mapMain = findViewById(R.id.mapMain);
    allListProblem = findViewById(R.id.allListProblem);
    listAll = findViewById(R.id.listAll);
    nearby_city_list = findViewById(R.id.nearby_city_list);
    listAllService = findViewById(R.id.listAllService);
    problemLists = new ArrayList<>();
    serviceLists = new ArrayList<>();
    parentFilters = new ArrayList<>();
    chooseCities = new ArrayList<>();
    filterBars = new ArrayList<>();
    text = findViewById(R.id.text);
    open = findViewById(R.id.open);
    open1 = findViewById(R.id.open1);
    work = findViewById(R.id.work);
    work1 = findViewById(R.id.work1);
    end = findViewById(R.id.end);
    end1 = findViewById(R.id.end1);
    services = findViewById(R.id.services);
    services1 = findViewById(R.id.services1);
    // Also read later by the handlers for idCity, status and the filter key.
    mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
    newProblem = findViewById(R.id.newProblem);
    main_src = findViewById(R.id.main_src);
    count = findViewById(R.id.count);
    // One collection per problem state plus one for services, so a card can clear or hide one set
    // without touching the others or the my-location placemark, which goes straight into the map
    // objects.
    collectionOpen = mapView.getMap().getMapObjects().addCollection();
    collectionIn_progress = mapView.getMap().getMapObjects().addCollection();
    collectionFinished = mapView.getMap().getMapObjects().addCollection();
    collectionServices = mapView.getMap().getMapObjects().addCollection();
    // Every collection reports taps to onMapObjectTap, which tells problem placemarks from service
    // placemarks by prioritet.
    collectionOpen.addTapListener(this);
    collectionIn_progress.addTapListener(this);
    collectionFinished.addTapListener(this);
    collectionServices.addTapListener(this);
    // Hidden until their first data arrives; the decode methods make them visible after adding
    // placemarks.
    collectionOpen.setVisible(false);
    collectionIn_progress.setVisible(false);
    collectionFinished.setVisible(false);
    collectionServices.setVisible(false);
    scrollBarHead = findViewById(R.id.scrollBarHead);
    // The filter adapters get this holder instead of the views directly; onBackPressed replaces
    // its filter bar list when the filter is left with nothing applied.
    data = new Data();
    data.setFilterBars(filterBars);
    data.setHeadBar(barFilter);
    data.setViewRemove(viewRemove);
    data.setCountFilter(cityLocFilter);
    data.setParentRecycler(checkFilter);
    data.setParentFilters(parentFilters);
    // Each launch starts with an empty saved category choice, so doFilter applies all until the
    // user picks something.
    SharedPreferences.Editor editor = mSettings.edit();
    editor.putString(nameElementFilterBar,"");
    editor.apply();
    Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
    Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
    progress.setVisibility(View.VISIBLE);
    about = findViewById(R.id.about);
    get_location = findViewById(R.id.get_location);
    zoom_in = findViewById(R.id.zoom_in);
    zoom_out = findViewById(R.id.zoom_out);
    cardOpen = findViewById(R.id.CardOpen);
    cardWork = findViewById(R.id.CardWork);
    cardEnd = findViewById(R.id.CardEnd);
    cardServices = findViewById(R.id.CardServices);
    cardOpen1 = findViewById(R.id.CardOpen1);
    cardWork1 = findViewById(R.id.CardWork1);
    cardEnd1 = findViewById(R.id.CardEnd1);
    cardServices1 = findViewById(R.id.CardServices1);
    // Each recycler gets its own layout manager; the scroll listener reads
    // problemListLayoutManager to decide when to load the next page.
    problemListLayoutManager = new LinearLayoutManager(context);
    serviceListLayoutManager = new LinearLayoutManager(context);
    filterListLayoutManager = new LinearLayoutManager(context);
    listAll.setLayoutManager(problemListLayoutManager); //добавляем верстку программно
    checkFilter.setLayoutManager(filterListLayoutManager); //добавляем верстку программно
    // Starts with an empty parentFilters list; the category reply on the first fix fills it and
    // refreshes this adapter.
    parentFilterAdapter = new ParentFilterAdapter(context,parentFilters,data);
    checkFilter.setAdapter(parentFilterAdapter);
    problemListAdapter = new ProblemListAdapter(context,problemLists);
    problemListAdapter.setClickListener(this);
    listAll.setAdapter(problemListAdapter);
    listAllService.setLayoutManager(serviceListLayoutManager); //добавляем верстку программно
    serviceListAdapter = new ServiceListAdapter(context, serviceLists,this);
    listAllService.setAdapter(serviceListAdapter);
    nearby_city_list.setLayoutManager(new LinearLayoutManager(context));
    // Camera changes reach onCameraPositionChanged. Rotation gestures are off and every move in
    // this class sets azimuth 0, so the map stays north-up and the visible region's topRight and
    // bottomLeft are sent as the ne_ and sw_ corners.
    mapView.getMap().addCameraListener(MainActivity.this);
    mapView.getMap().setRotateGesturesEnabled(false);
    manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    // Without network nothing loads and the dialog is shown. onStart runs right after and shows it
    // too; a later onStart with network registers for fixes, and since firstFix is still 1 the
    // first fix then does the startup work.
    if(NetworkManager.isNetworkAvailable(context)){
        if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            firstFix = 1;
            // minTime 0 and minDistance 10 metres; both providers feed the same listener, so the
            // first fix from either does the startup work.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, listener);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, listener);
        }else{
            // Without permission the map still gets data: the camera goes to the default point at
            // zoom 13 and the nearest place is asked for it. This is the startup nearest-place
            // reply, so it fills no chooser list. A grant then restarts the chain with firstFix 1.
            moveCamera(new Point(DEFAULT_LAT,DEFAULT_LNG),13);
            new casecity().execute(urlCity,String.valueOf(DEFAULT_LAT),String.valueOf(DEFAULT_LNG));
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
    }else{
        String no_network = getResources().getString(R.string.default_network_error);
        error_dialog_class = new Error_Dialog_Class();
        error_dialog_class.showDialog(MainActivity.this, "", no_network);
    }

    // Searches places as the user types in the chooser's search field.
    auto_complete_view.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Suggestion labels contain a comma between the place and its region, so a comma means
            // the field holds a picked label; then nothing is reset and no search starts.
            boolean hasComma = false;
            for (int i = 0; i < auto_complete_view.getText().length(); i++) {
                if (auto_complete_view.getText().toString().charAt(i) == ',') {
                    hasComma = true;
                    break;
                }
            }
            if (hasComma == false) {
                // A one-character edit is typing or deleting, which drops a previous pick.
                // Replacing the whole text keeps it. Example: after a pick, setText replaces a
                // 20-character label with a 6-character name, so before is 20 and count is 6;
                // neither difference is 1, selectCity stays true and no search starts.
                if (count - before == 1 || before - count == 1) {
                    selectCity = "";
                }
                if (searchCityTask != null) {
                    searchCityTask.cancel(false);
                }

                // An empty field clears the pick and sends no query.
                if (auto_complete_view.getText().toString().equals("")) {
                    selectCity = "";
                } else {
                    if (selectCity.equals("")) {
                        // The choose button stays off until a suggestion is picked, because its
                        // click reads chosenSearchCity.
                        choose_city.setEnabled(false);
                        searchCityTask = new searchCity();
                        searchCityTask.execute(auto_complete_view.getText().toString());
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

    // Applies the picked search result the same way onItemClickCity applies a nearby place: it
    // closes the chooser, switches idChooseCity and the label, jumps to the place at zoom 13, then
    // reloads counts and placemarks for the new view.
    choose_city.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chooser is the open panel here, so the back chain hides it and shows the map and
            // toolbar again.
            MainActivity.this.onBackPressed();
            idChooseCity = chosenSearchCity.getId();
            // The move has no animation, so the visible region read next already belongs to the
            // new place. The finished move still reaches onCameraPositionChanged, which cancels
            // only markersTask; the two requests below are not stored there, so both reach
            // onPostExecute.
            mapView.getMap().move(new CameraPosition(new Point(Double.parseDouble(chosenSearchCity.getLatitude()), Double.parseDouble(chosenSearchCity.getLongitude())), 13, 0, 0));
            cityLoc.setText(chosenSearchCity.getName());
            Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
            Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
            sluzhba = "true";
            new MarkersCity().execute(urlMarker, chosenSearchCity.getId(), String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()), urlServices);

            new markers().execute(urlMarker,types,filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));

        }
    });
    // Picking a suggestion turns its label back into a place and enables the choose button.
    auto_complete_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the pick so the setText below starts no search.
            selectCity = "true";
            choose_city.setEnabled(true);
            // Suggestions only exist after a searchCity has run, so searchCityTask is set here.
            searchCityTask.cancel(false);
            // position counts the suggestions the adapter's filter left, so the picked label is
            // looked up in the full list that searchCityBodies follows.
            chosenSearchCity = searchCityBodies.get(fullnameCity.indexOf(adapter.getItem(position)));
            auto_complete_view.setText(chosenSearchCity.getName());

        }
    });

    backChooseCity.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.onBackPressed();
        }
    });

    close_image_slider.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.onBackPressed();
        }
    });

    // Opens the full-screen image viewer on the sources of the problem card shown now; a new
    // adapter is built on each open, so it always reflects the latest srcList.
    main_src.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewImageShow.setVisibility(View.VISIBLE);
            slidingImageAdapter = new SlidingImage_Adapter(context,srcList);
            mPager.setAdapter(slidingImageAdapter);
            circleIndicator3.setViewPager(mPager);
            slidingImageAdapter.registerAdapterDataObserver(circleIndicator3.getAdapterDataObserver());

        }
    });

    // Opens the filter panel: closes any open card, hides the toolbar and the frame in view, and
    // records that frame in visibleFrame for doFilter and onBackPressed.
    filter.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (info.getVisibility() == View.VISIBLE) {
                open_problems_list.setVisibility(View.VISIBLE);
                newProblem.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
            }
            if (ServiceInfo.getVisibility() == View.VISIBLE) {
                open_problems_list.setVisibility(View.VISIBLE);
                newProblem.setVisibility(View.VISIBLE);
                ServiceInfo.setVisibility(View.GONE);
            }
            // The list view is checked first: when it is open the map frame is already hidden, so
            // only the list needs hiding.
            if (allListProblem.getVisibility() == View.VISIBLE) {
                toolBarMap.setVisibility(View.GONE);
                allListProblem.setVisibility(View.GONE);
                visibleFrame = "allListProblem";
            } else {
                toolBarMap.setVisibility(View.GONE);
                mapMain.setVisibility(View.GONE);
                visibleFrame = "mapMain";
            }
            filterBox.setVisibility(View.VISIBLE);
        }
    });

    backFilter.setOnClickListener (new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            MainActivity.this.onBackPressed();
        }
    });

    listAll.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        // Loads the next page when the last row is on screen. Example: 20 rows, 5 visible starting
        // at position 15, so 5 + 15 >= 20 and page becomes 2, asking for page 2 of size 20 with
        // the current types and place. endElement keeps further scroll events from asking again
        // meanwhile.
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = problemListLayoutManager.getChildCount();
            int totalItemCount = problemListLayoutManager.getItemCount();
            int firstVisibleItemPosition = problemListLayoutManager.findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition is -1 for an empty list, which keeps an empty list from
            // asking for pages.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && endElement == 0) {
                endElement = 1;
                page++;
                progress.setVisibility(View.VISIBLE);
                new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
            }
        }
    });

    // Switches from the map to the list view. In service mode it loads the services list for the
    // saved idCity; otherwise the problem list for idChooseCity with the current types. The row
    // list starts empty each time and is filled by the reply.
    listProblemTable.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkManager.isNetworkAvailable(context)){
                perehod ++;
                problemLists.clear();
                cityNameBar.setVisibility(View.GONE);
                mapMain.setVisibility(View.GONE);
                allListProblem.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                about.setImageResource(R.drawable.btn_return_arrow_grey);
                // idCity is the nearest place saved by decodeResultIntoJsonCity; without the key
                // the field keeps its previous value.
                if (mSettings.contains("idCity")) {
                    idCity = mSettings.getString("idCity", "");
                }
                progress.setVisibility(View.VISIBLE);
                // prioritet is not empty only in service mode, so the services recycler replaces
                // the problem recycler for this view.
                if(!prioritet.equals("")){
                    listAll.setVisibility(View.GONE);
                    listAllService.setVisibility(View.VISIBLE);
                    new AsyncServicesList().execute(urlServices, idCity, String.valueOf(page), String.valueOf(pageCount));
                }else{
                    new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount), types,"all");
                }

            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Opens the city chooser and asks for places near the user, or near the default point and
    // prompts when fine location is missing. Startup has already set countChooseCity, so this
    // reply fills the nearby list and hides the panel's spinner.
    cityLoc.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.isNetworkAvailable(context)) {
                if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    new casecity().execute(urlCity, lat, lon);
                }else{
                    new casecity().execute(urlCity, String.valueOf(DEFAULT_LAT), String.valueOf(DEFAULT_LNG));
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE);
                }
                chooseCity.setVisibility(View.VISIBLE);
                toolBarMap.setVisibility(View.GONE);
                mapMain.setVisibility(View.GONE);
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Dials the phone shown on the service card, asking for CALL_PHONE first when it is missing.
    phones.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int hasCallPermissions = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE);
            if (hasCallPermissions == PackageManager.PERMISSION_GRANTED) {
                // Only a text of exactly 11 characters is dialled, with a + in front; a card with
                // two numbers on separate lines is longer and the click does nothing.
                if (phones.getText().toString().length() == 11 ) {
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + "+"+phones.getText().toString()));
                    context.startActivity(intent);
                }
            } else {
                // Its own code keeps this result out of the location branch of
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PERMISSION_REQUEST_CODE);
            }

        }
    });

    // A tap on empty map closes the problem and service cards and brings the list buttons back.
    // MapKit keeps only a weak reference to input listeners, so the field keeps this one alive.
    inputListener = new InputListener() {
        @Override
        public void onMapTap(Map map, Point point) {
            info.setVisibility(View.GONE);
            open_problems_list.setVisibility(View.VISIBLE);
            viewProblem.setVisibility(View.VISIBLE);
            ServiceInfo.setVisibility(View.GONE);
        }

        @Override
        public void onMapLongTap(Map map, Point point) { }
    };
    mapView.getMap().addInputListener(inputListener);

    // Turns the open state off. The stored marker request is cancelled and the open placemarks
    // removed; on the map no new request is made, and the next camera move asks only for the
    // remaining states. With the list open, the list restarts at page 1 for the states still
    // visible.
    cardOpen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.isNetworkAvailable(context)) {
                if(countType > 1){
                    cancelTask();
                    countType = countType - 1;
                    info.setVisibility(View.GONE);
                    ServiceInfo.setVisibility(View.GONE);
                    open_problems_list.setVisibility(View.VISIBLE);
                    viewProblem.setVisibility(View.VISIBLE);
                    prioritet = "";
                    collectionOpen.setVisible(false);
                    collectionOpen.clear();
                    cardOpen1.setVisibility(View.VISIBLE);
                    // The card swaps for its off variant; the types builders read which cards are
                    // visible, so this swap has to come before them.
                    v.setVisibility(View.GONE);
                    if(allListProblem.getVisibility() == View.VISIBLE){
                        listAll.removeAllViewsInLayout();
                        listAll.removeAllViews();
                        problemLists.clear();
                        page=1;
                        problemListAdapter.updateRemoveItems(context, problemLists);
                        // With one or two states on, types lists the visible cards; at three it is
                        // all. Example: hiding open from 3 leaves countType 2, and types gets
                        // in_progress and finished from the two cards still visible.
                        if((countType<3) & (countType != 0)){
                            types = "";
                            if (cardOpen.getVisibility() == View.VISIBLE) {
                                types = types + "open,";
                            }
                            if (cardWork.getVisibility() == View.VISIBLE) {
                                types = types + "in_progress,";
                            }
                            if (cardEnd.getVisibility() == View.VISIBLE) {
                                types = types + "finished,";
                            }
                            removeLastChar(types);
                            progress.setVisibility(View.VISIBLE);
                            new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                        }else{
                            types = "all";
                            progress.setVisibility(View.VISIBLE);
                            new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                        }
                    }
                }
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Same as the open card for the in_progress state and its collection, including the countType
    // guard that keeps one state on.
    cardWork.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.isNetworkAvailable(context)) {
                if(countType > 1){
                    cancelTask();
                    countType = countType - 1;
                    prioritet = "";
                    info.setVisibility(View.GONE);
                    ServiceInfo.setVisibility(View.GONE);
                    open_problems_list.setVisibility(View.VISIBLE);
                    viewProblem.setVisibility(View.VISIBLE);
                    collectionIn_progress.setVisible(false);
                    collectionIn_progress.clear();
                    cardWork1.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    if(allListProblem.getVisibility() == View.VISIBLE){
                        listAll.removeAllViewsInLayout();
                        listAll.removeAllViews();
                        page=1;
                        problemLists.clear();
                        problemListAdapter.updateRemoveItems(context, problemLists);
                        if((countType<3) & (countType != 0)){
                            types = "";
                            if (cardOpen.getVisibility() == View.VISIBLE) {
                                types = types + "open,";
                            }
                            if (cardWork.getVisibility() == View.VISIBLE) {
                                types = types + "in_progress,";
                            }
                            if (cardEnd.getVisibility() == View.VISIBLE) {
                                types = types + "finished,";
                            }
                            removeLastChar(types);
                            progress.setVisibility(View.VISIBLE);
                            new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                        }else{
                            types = "all";
                            progress.setVisibility(View.VISIBLE);
                            new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                        }
                    }

                }
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Same as the open card for the finished state; page is reset before the list check here, so
    // it is 1 in both views.
    cardEnd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.isNetworkAvailable(context)) {
                if(countType > 1){
                    cancelTask();
                    countType = countType - 1;
                    prioritet="";
                    // Resetting page even with the map in view means the next list opening starts
                    // from the first page.
                    page = 1;
                    info.setVisibility(View.GONE);
                    ServiceInfo.setVisibility(View.GONE);
                    open_problems_list.setVisibility(View.VISIBLE);
                    viewProblem.setVisibility(View.VISIBLE);
                    collectionFinished.setVisible(false);
                    collectionFinished.clear();
                    cardEnd1.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    if(allListProblem.getVisibility() == View.VISIBLE){
                        listAll.removeAllViewsInLayout();
                        listAll.removeAllViews();
                        problemLists.clear();
                        problemListAdapter.updateRemoveItems(context, problemLists);
                        if((countType<3) & (countType != 0)){
                            types = "";
                            if (cardOpen.getVisibility() == View.VISIBLE) {
                                types = types + "open,";
                            }
                            if (cardWork.getVisibility() == View.VISIBLE) {
                                types = types + "in_progress,";
                            }
                            if (cardEnd.getVisibility() == View.VISIBLE) {
                                types = types + "finished,";
                            }
                            removeLastChar(types);
                            progress.setVisibility(View.VISIBLE);
                            new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                        }else{
                            types = "all";
                            progress.setVisibility(View.VISIBLE);
                            new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                        }
                    }
                }
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Enters service mode: countType 0 and prioritet service stop problem marker requests, every
    // state card shows its off variant and the three problem collections are emptied. Service
    // placemarks are loaded for idChooseCity, or for the saved nearest place when none is set yet.
    // With the list open it switches to the services list from page 1.
    cardServices.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkManager.isNetworkAvailable(context)){
                countType = 0;
                cancelTask();
                prioritet = "service";
                page = 1;
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                cardServices1.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                cardOpen.setVisibility(View.GONE);
                cardWork.setVisibility(View.GONE);
                cardEnd.setVisibility(View.GONE);
                cardOpen1.setVisibility(View.VISIBLE);
                cardWork1.setVisibility(View.VISIBLE);
                cardEnd1.setVisibility(View.VISIBLE);
                collectionOpen.setVisible(false);
                collectionOpen.clear();
                collectionIn_progress.setVisible(false);
                collectionIn_progress.clear();
                collectionFinished.setVisible(false);
                collectionFinished.clear();
                if (mSettings.contains("idCity")) {
                    idCity = mSettings.getString("idCity", "");
                }
                // idChooseCity is empty only before the first nearest-place reply, so the saved
                // idCity stands in until then.
                if (idChooseCity.equals("")) {
                    progress.setVisibility(View.VISIBLE);
                    new AsyncMarkServices().execute(urlServices, idCity);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    new AsyncMarkServices().execute(urlServices, idChooseCity);
                }
                // The services list is loaded only when the list view is open; otherwise
                // listProblemTable loads it when the list is opened later.
                if (allListProblem.getVisibility() == View.VISIBLE) {
                    listAllService.removeAllViewsInLayout();
                    listAllService.removeAllViews();
                    serviceLists.clear();
                    page = 1;
                    serviceListAdapter.updateRemoveItems(context, serviceLists);
                    listAll.setVisibility(View.GONE);
                    listAllService.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    new AsyncServicesList().execute(urlServices, idChooseCity, String.valueOf(page), String.valueOf(pageCount));
                }
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Turns open back on and leaves service mode: the service placemarks are cleared and the
    // services card reset. typeAddMark open makes decodeResultIntoJson clear and redraw only the
    // open collection, because this request asks for open alone; the other states keep their
    // placemarks. Example from service mode: countType goes from 0 to 1 and an open list asks for
    // open only.
    cardOpen1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkManager.isNetworkAvailable(context)){
                countType = countType + 1;
                prioritet = "";
                typeAddMark = "open";
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                collectionServices.setVisible(false);
                collectionServices.clear();
                cardOpen.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                cardServices1.setVisibility(View.GONE);
                cardServices.setVisibility(View.VISIBLE);
                Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
                Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
                // In list view the problem recycler replaces the services one and restarts at page
                // 1 with the states now visible.
                if (allListProblem.getVisibility() == View.VISIBLE) {
                    listAll.removeAllViewsInLayout();
                    listAll.removeAllViews();
                    listAll.setVisibility(View.VISIBLE);
                    listAllService.setVisibility(View.GONE);
                    problemLists.clear();
                    page = 1;
                    problemListAdapter.updateRemoveItems(context,problemLists);
                    if((countType<3) & (countType != 0)){
                        types = "";
                        if (cardOpen.getVisibility() == View.VISIBLE) {
                            types = types + "open,";
                        }
                        if (cardWork.getVisibility() == View.VISIBLE) {
                            types = types + "in_progress,";
                        }
                        if (cardEnd.getVisibility() == View.VISIBLE) {
                            types = types + "finished,";
                        }
                        removeLastChar(types);
                        progress.setVisibility(View.VISIBLE);
                        new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                    }else{
                        types = "all";
                        progress.setVisibility(View.VISIBLE);
                        new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                    }
                }
                // The marker request runs in both views so the map is current when the list
                // closes; it is stored, so the next camera move can cancel it.
                progress.setVisibility(View.VISIBLE);
                markersTask = new markers();
                markersTask.execute(urlMarker,"open",filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Same as the open-on card for in_progress; only that collection is cleared before its
    // placemarks are drawn.
    cardWork1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkManager.isNetworkAvailable(context)){
                countType = countType + 1;
                prioritet = "";
                typeAddMark = "in_progress";
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                collectionServices.setVisible(false);
                collectionServices.clear();
                cardWork.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                cardServices1.setVisibility(View.GONE);
                cardServices.setVisibility(View.VISIBLE);
                Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
                Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
                if (allListProblem.getVisibility() == View.VISIBLE) {
                    listAll.removeAllViewsInLayout();
                    listAll.removeAllViews();
                    listAll.setVisibility(View.VISIBLE);
                    listAllService.setVisibility(View.GONE);
                    problemLists.clear();
                    page = 1;
                    problemListAdapter.updateRemoveItems(context,problemLists);
                    if((countType<3) & (countType != 0)){
                        types = "";
                        if (cardOpen.getVisibility() == View.VISIBLE) {
                            types = types + "open,";
                        }
                        if (cardWork.getVisibility() == View.VISIBLE) {
                            types = types + "in_progress,";
                        }
                        if (cardEnd.getVisibility() == View.VISIBLE) {
                            types = types + "finished,";
                        }
                        removeLastChar(types);
                        progress.setVisibility(View.VISIBLE);
                        new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                    }else{
                        types = "all";
                        progress.setVisibility(View.VISIBLE);
                        new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                    }
                }
                progress.setVisibility(View.VISIBLE);
                markersTask = new markers();
                markersTask.execute(urlMarker,"in_progress",filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Same as the open-on card for finished; only that collection is cleared before its placemarks
    // are drawn.
    cardEnd1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkManager.isNetworkAvailable(context)){
                countType = countType + 1;
                prioritet = "";
                typeAddMark = "finished";
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                collectionServices.setVisible(false);
                collectionServices.clear();
                cardEnd.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                cardServices1.setVisibility(View.GONE);
                cardServices.setVisibility(View.VISIBLE);
                Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
                Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
                if (allListProblem.getVisibility() == View.VISIBLE) {
                    listAll.removeAllViewsInLayout();
                    listAll.removeAllViews();
                    listAll.setVisibility(View.VISIBLE);
                    listAllService.setVisibility(View.GONE);
                    problemLists.clear();
                    page = 1;
                    problemListAdapter.updateRemoveItems(context,problemLists);
                    if((countType<3) & (countType != 0)){
                        types = "";
                        if (cardOpen.getVisibility() == View.VISIBLE) {
                            types = types + "open,";
                        }
                        if (cardWork.getVisibility() == View.VISIBLE) {
                            types = types + "in_progress,";
                        }
                        if (cardEnd.getVisibility() == View.VISIBLE) {
                            types = types + "finished,";
                        }
                        removeLastChar(types);
                        progress.setVisibility(View.VISIBLE);
                        new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                    }else{
                        types = "all";
                        progress.setVisibility(View.VISIBLE);
                        new AsyncListProblem().execute(urlProblemList, idChooseCity, String.valueOf(page), String.valueOf(pageCount),types,"all");
                    }
                }
                progress.setVisibility(View.VISIBLE);
                markersTask = new markers();
                markersTask.execute(urlMarker,"finished",filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Stops the stored marker request and closes the cards, but stays in service mode; leaving it
    // takes one of the state cards.
    cardServices1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkManager.isNetworkAvailable(context)){
                markersTask.cancel(false);
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Opens the full problem: show fetches it by idProblemOnMap and hands the body to the detail
    // screen through preferences.
    infoProblemMap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkManager.isNetworkAvailable(context)){
                info.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                new show().execute(urlGetProblem, idProblemOnMap);
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Centres on the user at zoom 18. In problem mode it first asks for the placemarks of the
    // current view; when the animated move finishes, onCameraPositionChanged cancels that request
    // if it is still running and asks for the new view. Without fine location it only prompts.
    get_location.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkManager.isNetworkAvailable(context)){
                if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    cancelTask();
                    types = "";
                    info.setVisibility(View.GONE);
                    ServiceInfo.setVisibility(View.GONE);
                    open_problems_list.setVisibility(View.VISIBLE);
                    viewProblem.setVisibility(View.VISIBLE);
                    Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
                    Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    // In service mode the service placemarks stay as loaded and only the camera
                    // moves.
                    if(!prioritet.equals("service")){
                        if((countType<3) & (countType != 0)){
                            types = "";
                            if (cardOpen.getVisibility() == View.VISIBLE) {
                                types = types + "open,";
                            }
                            if (cardWork.getVisibility() == View.VISIBLE) {
                                types = types + "in_progress,";
                            }
                            if (cardEnd.getVisibility() == View.VISIBLE) {
                                types = types + "finished,";
                            }
                            removeLastChar(types);
                            progress.setVisibility(View.VISIBLE);
                            markersTask = new markers();
                            markersTask.execute(urlMarker, types, filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                        }else{
                            types = "all";
                            progress.setVisibility(View.VISIBLE);
                            markersTask = new markers();
                            markersTask.execute(urlMarker, types, filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                        }
                    }
                    // moveCamera does nothing while loc is null, so before the first fix only the
                    // marker request runs.
                    moveCamera(loc, COMFORTABLE_ZOOM_LEVEL);
                }else{
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE);
                }
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    zoom_in.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelTask();
            types = "";
            info.setVisibility(View.GONE);
            ServiceInfo.setVisibility(View.GONE);
            open_problems_list.setVisibility(View.VISIBLE);
            viewProblem.setVisibility(View.VISIBLE);
            // The region is read before the zoom starts, so this request covers the old view. When
            // the animation ends, onCameraPositionChanged cancels it through markersTask if it is
            // still running and asks for the new view.
            Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
            Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
            // Zoom plus one at the current target, tilt and azimuth reset to 0, animated over one
            // second.
            mapView.getMap().move(new CameraPosition(mapView.getMap().getCameraPosition().getTarget(), mapView.getMap().getCameraPosition().getZoom() + 1.0f, 0.0f, 0.0f), new Animation(Animation.Type.SMOOTH, 1), null);
            if (NetworkManager.isNetworkAvailable(context)) {
                if(!prioritet.equals("service")){
                    if((countType<3) & (countType != 0)){
                        types = "";
                        if (cardOpen.getVisibility() == View.VISIBLE) {
                            types = types + "open,";
                        }
                        if (cardWork.getVisibility() == View.VISIBLE) {
                            types = types + "in_progress,";
                        }
                        if (cardEnd.getVisibility() == View.VISIBLE) {
                            types = types + "finished,";
                        }
                        removeLastChar(types);
                        progress.setVisibility(View.VISIBLE);
                        markersTask = new markers();
                        markersTask.execute(urlMarker, types, filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                    }else{
                        types = "all";
                        progress.setVisibility(View.VISIBLE);
                        markersTask = new markers();
                        markersTask.execute(urlMarker, types, filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                    }
                }
            }
        }
    });

    // Same as zoom_in with the zoom lowered by one; its region is also read before the move, so
    // onCameraPositionChanged asks again for the new view when the animation ends.
    zoom_out.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelTask();
            types = "";
            info.setVisibility(View.GONE);
            ServiceInfo.setVisibility(View.GONE);
            open_problems_list.setVisibility(View.VISIBLE);
            viewProblem.setVisibility(View.VISIBLE);
            Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
            Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
            // Zoom minus one at the current target, tilt and azimuth reset to 0, animated over one
            // second.
            mapView.getMap().move(new CameraPosition(mapView.getMap().getCameraPosition().getTarget(), mapView.getMap().getCameraPosition().getZoom() - 1.0f, 0.0f, 0.0f), new Animation(Animation.Type.SMOOTH, 1), null);
            if (NetworkManager.isNetworkAvailable(context)) {
                if(!prioritet.equals("service")){
                    if((countType<3) & (countType != 0)){
                        if (cardOpen.getVisibility() == View.VISIBLE) {
                            types = types + "open,";
                        }
                        if (cardWork.getVisibility() == View.VISIBLE) {
                            types = types + "in_progress,";
                        }
                        if (cardEnd.getVisibility() == View.VISIBLE) {
                            types = types + "finished,";
                        }
                        removeLastChar(types);
                        progress.setVisibility(View.VISIBLE);
                        markersTask = new markers();
                        markersTask.execute(urlMarker, types, filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                    }else{
                        types = "all";
                        progress.setVisibility(View.VISIBLE);
                        markersTask = new markers();
                        markersTask.execute(urlMarker, types, filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                    }
                }
            }
        }
    });

    // Same preferences file as in onCreate.
    mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    profil = findViewById(R.id.profil);
    // Opens the profile when the saved status is exactly true, and the login screen otherwise,
    // including when the key is missing.
    profil.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.isNetworkAvailable(context)) {
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                if (mSettings.contains("status")) {
                    profileLoginStatus = mSettings.getString("status", "");
                    if (profileLoginStatus.equals("true")) {
                        Intent intent = new Intent(MainActivity.this, user_profile.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });
    // Opens the about screen from the map; while the list view is open (perehod above 0) it acts
    // as back instead, and the list view shows an arrow icon on it meanwhile.
    about.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.isNetworkAvailable(context)) {
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                if (perehod == 0) {
                    Intent intent = new Intent(MainActivity.this, about_app.class);
                    startActivity(intent);
                } else {
                    MainActivity.this.onBackPressed();
                }
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }
        }
    });

    // Prepares the new-problem screen: reverse-geocodes the last fix into an address, saves the
    // coordinates and the address to preferences for that screen, and opens it, or the login
    // screen when status is missing or false. A logged-in user without a fix gets nothing opened.
    newProblem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkManager.isNetworkAvailable(context)) {
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                if (mSettings.contains("status")) {
                    newProblemLoginStatus = mSettings.getString("status", "");
                } else {
                    // A missing status counts as logged out; any saved value other than false
                    // counts as logged in.
                    newProblemLoginStatus = "false";
                }

                try {
                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(context, Locale.getDefault());
                    // Asks the platform geocoder for at most one address. An IOException from it
                    // is logged and treated as no list; any other exception in this block,
                    // including one from a missing fix, ends in the outer catch and leaves adress
                    // as it was.
                    try {
                        addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        addresses = null;
                    }

                    if (addresses.isEmpty()) {
                        adress = "Waiting for Location";
                    } else {
                        if (addresses.size() > 0) {
                            // Joins street, house, locality, region and country of the first
                            // match, separated by commas.
                            adress = addresses.get(0).getThoroughfare() + ", " + addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                SharedPreferences.Editor editor = mSettings.edit();
                // no location fix yet: skip the coordinates, the problem screen is not opened then
                if (loc != null) {
                    editor.putString("geoLatitude", String.valueOf(loc.getLatitude()));
                    editor.putString("geoLongitude", String.valueOf(loc.getLongitude()));
                }
                // adress is written even when the lookup failed, so it can hold the waiting text
                // or the address from an earlier click.
                editor.putString("adress", adress);
                editor.apply();

                // Only the exact text false sends the user to login, so the check uses the value
                // chosen above.
                if (newProblemLoginStatus.equals("false")) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (loc != null) {
                        Intent intent = new Intent(MainActivity.this, addProblem.class);
                        startActivity(intent);
                    }
                }
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
            }

        }
    });

    doFilter.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An empty saved selection means no filter: 'all' and the empty filter icon; any other
            // selection shows the full icon. Applying only changes filterTypes; markers use it from
            // the next request, such as a camera move or card toggle.
            if (mSettings.contains(nameElementFilterBar)) {
                filterTypes = mSettings.getString(nameElementFilterBar, "");
                if (filterTypes.equals("")) {
                    filterTypes = "all";
                    filter.setImageResource(R.drawable.btn_filter_empty);
                } else {
                    filter.setImageResource(R.drawable.btn_filter_full);
                }
            } else {
                filterTypes = "all";
                filter.setImageResource(R.drawable.btn_filter_empty);
            }

            // Shows again the frame the filter button hid.
            if (visibleFrame.equals("mapMain")) {
                mapMain.setVisibility(View.VISIBLE);
            } else {
                allListProblem.setVisibility(View.VISIBLE);
            }
            toolBarMap.setVisibility(View.VISIBLE);
            filterBox.setVisibility(View.GONE);
        }
    });
}
    /**
     * Receives fixes from both the network and GPS providers. The first fix after firstFix was set
     * to 1 does the startup work: it loads categories and the nearest city, adds the my-location
     * placemark, centres the map at zoom 18 and loads markers. Every later fix only moves that
     * placemark. onStart does not reset firstFix, so coming back to this screen leaves the camera
     * where the user left it.
     */
    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    geo = new Point(location.getLatitude(), location.getLongitude());
                } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    geo = new Point(location.getLatitude(), location.getLongitude());
                }
                // Both providers fill geo the same way, so loc, lat and lon follow the newest fix
                // from whichever provider sent it.
                loc = geo;
                lat = String.valueOf(loc.getLatitude());
                lon = String.valueOf(loc.getLongitude());
                // Startup work runs once per firstFix reset: categories for the filter, the
                // nearest place (whose reply in turn loads the state counts), the my-location
                // placemark, the camera and the markers.
                if (firstFix == 1) {
                    firstFix++;
                    new category().execute(urlCat);
                    progress.setVisibility(View.VISIBLE);
                    new casecity().execute(urlCity, lat, lon);
                    Bitmap mark = getBitmapFromVectorDrawable(MainActivity.this, R.drawable.icon_my_location);
                    if (mapView != null) {
                        // The placemark is added to the map objects directly, not to a collection,
                        // so clearing collections leaves it in place and taps on it reach no tap
                        // listener.
                        myLocationPlacemark = mapView.getMap().getMapObjects().addPlacemark(geo, ImageProvider.fromBitmap(mark));
                    }
                    moveCamera(geo, COMFORTABLE_ZOOM_LEVEL);

                    // moveCamera animates, so this region is still the view before the move. This
                    // request is not stored in markersTask, and the finished move asks again for
                    // the new view.
                    Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
                    Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
                    new markers().execute(urlMarker,"all","all", String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                } else {
                    // Later fixes only move the dot to the new position.
                    myLocationPlacemark.setGeometry(geo);
                }
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override
        public void onProviderEnabled(String provider) { }
        @Override
        public void onProviderDisabled(String provider) { }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Each request asks for one permission, so only the first result is read.
                // grantResults is empty when the request was interrupted, and that case is
                // ignored. CALL_PHONE has its own code and does not reach this branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Resetting firstFix makes the next fix do the startup work even when data for
                    // the default point is already loaded.
                    firstFix = 1;
                    if(NetworkManager.isNetworkAvailable(context)){
                        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, listener);
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, listener);
                    }else{
                        String no_network = getResources().getString(R.string.default_network_error);
                        error_dialog_class = new Error_Dialog_Class();
                        error_dialog_class.showDialog(MainActivity.this, "", no_network);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pairs with onStart: MapKit and the MapView are stopped with the activity, and location
     * updates end while the screen is hidden, so no fixes arrive in the background.
     */
    @Override
    protected void onStop() {
        mapView.onStop();
        MapKitFactory.getInstance().onStop();
        manager.removeUpdates(listener);
        super.onStop();
    }

    /**
     * Hides any spinner left by a request that ended while the screen was hidden, restarts MapKit
     * and the MapView, then registers for fixes again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        progress.setVisibility(View.GONE);
        MapKitFactory.getInstance().onStart();
        mapView.onStart();
        if(NetworkManager.isNetworkAvailable(context)){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // On launch this follows onCreate, which may already have registered the same
            // listener; LocationManager replaces an existing registration of the same listener
            // instead of adding a second one.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, listener);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, listener);

        }else{
            String no_network = getResources().getString(R.string.default_network_error);
            error_dialog_class = new Error_Dialog_Class();
            error_dialog_class.showDialog(MainActivity.this, "", no_network);
        }
    }

    /**
     * Animated move with tilt and azimuth 0 over one second; a null point, meaning no fix yet, is
     * ignored.
     */
    private void moveCamera(Point point, float zoom) {
        if (point != null){
            mapView.getMap().move(
                    new CameraPosition(point, zoom, 0.0f, 0.0f),
                    new Animation(Animation.Type.SMOOTH, 1),
                    null);
        }
    }

    public void permissionStatusCheck(Integer perm) {
    }

    /**
     * Applies a place from the nearby list: closes the chooser through the back chain, switches
     * idChooseCity and the label, jumps without animation to the place at zoom 13, and asks for
     * the counts and placemarks of the new view. The current types and filterTypes still apply to
     * the marker request.
     */
    @Override
    public void onItemClickCity(View view, int position) {
        if (NetworkManager.isNetworkAvailable(context)) {
            // The item is read before onBackPressed clears chooseCities, so this line has to stay
            // ahead of the back call.
            ChooseCity chooseCity = chooseCityAdapter.getItem(position);
            MainActivity.this.onBackPressed();
            idChooseCity = chooseCity.getId();
            mapView.getMap().move(new CameraPosition(new Point(Double.parseDouble(chooseCity.getLat()), Double.parseDouble(chooseCity.getLon())), 13, 0, 0));
            cityLoc.setText(chooseCity.getName());
            Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
            Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
            sluzhba = "true";
            new MarkersCity().execute(urlMarker, idChooseCity, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()), urlServices);

            new markers().execute(urlMarker,types,filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
        } else {
            String no_network = getResources().getString(R.string.default_network_error);
            new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
        }
    }

    /**
     * Renders a drawable resource, such as a pin, into an ARGB_8888 bitmap of its intrinsic size,
     * which ImageProvider.fromBitmap then turns into a placemark icon. The drawable needs a
     * positive intrinsic width and height, or createBitmap throws.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Below API 21 the drawable is wrapped and mutated first, which gives this copy its own
        // state.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // Drawable bounds start empty, so without setting them to the canvas size nothing would be
        // drawn into the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    /**
     * Fetches problem placemarks for the region in view each time the camera stops. The stored
     * request is cancelled first, so a reply for an older view is not drawn over this one.
     * typeAddMark all makes the reply clear and redraw all three collections. In service mode
     * nothing is fetched and the service placemarks stay as loaded.
     */
    @Override
    public void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateSource cameraUpdateSource, boolean finished) {
        if (NetworkManager.isNetworkAvailable(context)) {
            // finished is true only once the camera has stopped. Markers are therefore requested
            // once per gesture or animated move, not on every frame. Moves started in code, such as
            // moveCamera and the zoom buttons, count as well.
            if (finished == true) {
                types = "";
                cancelTask();
                if (!prioritet.equals("service")) {
                    typeAddMark = "all";
                    Point topRight = map.getVisibleRegion().getTopRight();
                    Point bottomLeft = map.getVisibleRegion().getBottomLeft();
                    // Example: countType 2 with the finished card off gives types built from open
                    // and in_progress; at countType 3 the request sends all.
                    if ((countType < 3) & (countType != 0)) {
                        if (cardOpen.getVisibility() == View.VISIBLE) {
                            types = types + "open,";
                        }
                        if (cardWork.getVisibility() == View.VISIBLE) {
                            types = types + "in_progress,";
                        }
                        if (cardEnd.getVisibility() == View.VISIBLE) {
                            types = types + "finished,";
                        }
                        removeLastChar(types);
                        progress.setVisibility(View.VISIBLE);
                        markersTask = new markers();
                        markersTask.execute(urlMarker, types, filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                    } else {
                        types = "all";
                        progress.setVisibility(View.VISIBLE);
                        markersTask = new markers();
                        markersTask.execute(urlMarker, types, filterTypes, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()));
                    }
                }
            }
        }
    }

    /**
     * Fills the card for a tapped placemark from the JSON stored as its user data. prioritet picks
     * the card, and only one kind of placemark is on the map in each mode, because entering
     * service mode clears the problem collections and leaving it clears the service one. Returns
     * true so the tap counts as handled.
     */
    @Override
    public boolean onMapObjectTap(MapObject mapObject, Point point) {
        if (NetworkManager.isNetworkAvailable(context)) {
            if (prioritet.equals("")) {
                // problem marker: fill the problem card
                JSONObject userData = (JSONObject) mapObject.getUserData();
                // countImage counts image entries; the first src becomes the thumbnail and every
                // src goes to srcList for the image viewer.
                Integer countImage = 0;
                String firstSrc = "";
                info.setVisibility(View.VISIBLE);
                open_problems_list.setVisibility(View.GONE);
                viewProblem.setVisibility(View.GONE);
                srcList.clear();
                try {
                    String nameTip;
                    // A null category shows a fixed label instead of a category title.
                    if (userData.isNull("category")) {
                        nameTip = "Категория не назначена";
                    } else {
                        nameTip = userData.getJSONObject("category").getString("title");
                    }
                    idProblemOnMap = userData.getString("id");
                    String title = userData.getString("title");
                    // official_state true puts an icon after the title: the ImageSpan covers the
                    // two appended spaces and draws the icon in their place.
                    if (userData.getString("official_state").equals("true")) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(title).append("  ", new ImageSpan(this, R.drawable.icon_official_enable), 0);
                        text.setText(builder);
                    } else {
                        text.setText(title);
                    }
                    tag.setText(nameTip);
                    // images is compared as JSON text, so an empty array hides the image box and
                    // leaves srcList empty.
                    if (userData.getString("images").equals("[]")) {
                        imagebox.setVisibility(View.GONE);
                    } else {
                        JSONArray images = userData.getJSONArray("images");
                        for (int i = 0; i < images.length(); i++) {
                            String src = images.getJSONObject(i).getString("src");
                            countImage = countImage + 1;
                            if (i == 0) {
                                firstSrc = src;
                            }
                            srcList.add(src);
                        }
                        if (countImage == 0) {
                            viewCountImage.setVisibility(View.GONE);
                        } else {
                            viewCountImage.setVisibility(View.VISIBLE);
                            count.setText(String.valueOf(countImage));
                        }
                        count.setText(String.valueOf(countImage));
                        Picasso.get().load(firstSrc).placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image).into(main_src);
                        imagebox.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // service marker: fill the service card
                JSONObject userData = (JSONObject) mapObject.getUserData();
                try {
                    String title = userData.getString("title");
                    String address = userData.getString("address");
                    String scheduleText = userData.getString("schedule");
                    String phone = userData.getString("phone");
                    // getString turns a JSON null into the text null, which is what these checks
                    // look for; a missing key throws instead, and the card is not shown.
                    if (scheduleText.equals("null")) {
                        scheduleView.setVisibility(View.GONE);
                    } else {
                        scheduleView.setVisibility(View.VISIBLE);
                        schedule.setText(scheduleText);
                    }
                    // Example: ["111","222"] becomes 111,222 after stripping and is shown as '111'
                    // and '222' on two lines. A JSON null hides the row, as for the schedule.
                    if (phone.equals("null")) {
                        phonesView.setVisibility(View.GONE);
                    } else {
                        phonesView.setVisibility(View.VISIBLE);
                        // strip the JSON array brackets and quotes, one number per line
                        String cleanPhone = "";
                        for (int i = 0; i < phone.length(); i++) {
                            if (phone.charAt(i) != '[' && phone.charAt(i) != '"' && phone.charAt(i) != ']') {
                                cleanPhone = cleanPhone + phone.charAt(i);
                            }
                        }
                        String phoneText = "";
                        for (int i = 0; i < cleanPhone.length(); i++) {
                            phoneText = cleanPhone.charAt(i) == ',' ? phoneText + "\n" : phoneText + cleanPhone.charAt(i);
                        }
                        phones.setText(phoneText);
                    }
                    addressService.setText(address);
                    textService.setText(title);
                    ServiceInfo.setVisibility(View.VISIBLE);
                    open_problems_list.setVisibility(View.GONE);
                    viewProblem.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String no_network = getResources().getString(R.string.default_network_error);
            new Error_Dialog_Class().showDialog(MainActivity.this, "", no_network);
        }
        return true;
    }


    /**
     * Arguments: url, place id, page, page size, types, category ids. Like every task here, it
     * stores the body in the shared response field and returns it. The field is cleared first, so
     * a failed request returns null, and onPostExecute then shows the network-error dialog.
     */
    class AsyncListProblem extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            response = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // page and page_size pick the slice of results; type carries types, and every caller
            // passes all as category_ids.
            HttpGet httpGet = new HttpGet(strings[0] + "?place_id=" + strings[1] + "&page=" + strings[2] + "&page_size=" + strings[3] + "&type=" + strings[4] + "&category_ids=" + strings[5]);
            try {
                if(NetworkManager.isNetworkAvailable(context)){
                    response = httpClient.execute(httpGet, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Network is checked again on the UI thread; a body that does not parse leaves json
            // null for the decode method.
            if(s != null && NetworkManager.isNetworkAvailable(context)) {
            JSONObject json = null;
            try {
                json = new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultIntoJsonProblemList(json);
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", no_network);
            }
        }
    }

    /**
     * Loads one page of a place's services for the list view. Arguments: url, place id, page, page
     * size. Reply handling matches AsyncListProblem, with rows added by
     * decodeResultIntoJsonServicesList.
     */
    class AsyncServicesList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            response = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(strings[0] + "?place_id=" + strings[1] + "&page=" + strings[2] + "&page_size=" + strings[3]);
            try {
                if(NetworkManager.isNetworkAvailable(context)) {
                    response = httpClient.execute(httpGet, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && NetworkManager.isNetworkAvailable(context)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                decodeResultIntoJsonServicesList(json);
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", no_network);
            }
        }
    }
    /**
     * Sends two requests in a row on one client: problem counts for the view, then the place's
     * services for the services count. responseServices holds the second body.
     */
    class MarkersCity extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            response = null;
            responseServices = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Arguments: marker url, place id, north-east latitude and longitude, south-west
            // latitude and longitude, services url. type is all because the counts cover every
            // state.
            HttpGet httpGet = new HttpGet(strings[0] + "?place_id=" + strings[1] + "&type=all&ne_lat=" + strings[2] + "&ne_lng=" + strings[3] + "&sw_lat=" + strings[4] + "&sw_lng=" + strings[5]);
            HttpGet httpGetServices = new HttpGet(strings[6] + "?place_id=" + strings[1]);
            try {
                if(NetworkManager.isNetworkAvailable(context)) {
                    response = httpClient.execute(httpGet, new BasicResponseHandler());
                    // Runs only after the first request succeeded; if the first throws,
                    // responseServices stays null.
                    responseServices = httpClient.execute(httpGetServices, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Both bodies are needed; if either is missing the network dialog is shown and no
            // count is updated.
            if (s == null || responseServices == null) {
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", getString(R.string.default_network_error));
                return;
            }
            JSONObject json = null;
            JSONObject servicesJson = null;
            try {
                json = new JSONObject(s);
                servicesJson = new JSONObject(responseServices);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultIntoJsonCityMarcers(json,servicesJson);
        }
    }

    /**
     * Loads problem placemarks for a map region. Arguments: url, types, category ids, north-east
     * latitude and longitude, south-west latitude and longitude. An instance cancelled through
     * cancelTask skips onPostExecute, so its reply is never drawn.
     */
    class markers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            response = null;
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            // The corners come from the caller's visible region, topRight as ne_ and bottomLeft as
            // sw_, so the reply covers the view at the moment the request was built.
            HttpGet httpGet = new HttpGet(strings[0] + "?type=" + strings[1] + "&category_ids=" + strings[2] + "&ne_lat=" + strings[3] + "&ne_lng=" + strings[4] + "&sw_lat=" + strings[5] + "&sw_lng=" + strings[6]);
            ArrayList<Address> addressList = new ArrayList<>();
            try {
                if(NetworkManager.isNetworkAvailable(context)) {
                    response = defaultHttpClient.execute(httpGet, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && NetworkManager.isNetworkAvailable(context)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                decodeResultIntoJson(json);
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", no_network);
            }
        }
    }

    /**
     * Looks up places near a point. Arguments: url, latitude, longitude. Its reply drives
     * decodeResultIntoJsonCity, which sets the current place and, after startup, fills the chooser
     * list.
     */
    class casecity extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            response = null;
            DefaultHttpClient client = new DefaultHttpClient();
            // The coordinates are sent as given; cityLoc passes the text forms of the last fix,
            // other callers the default point or a fresh fix.
            HttpGet get = new HttpGet(strings[0] + "?latitude=" + strings[1] + "&longitude=" + strings[2]);
            try {
                if(NetworkManager.isNetworkAvailable(context)){
                    response = client.execute(get, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && NetworkManager.isNetworkAvailable(context)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                decodeResultIntoJsonCity(json);
            }else{
                String no_network = getResources().getString(R.string.default_network_error);
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", no_network);
            }
        }
    }

    /**
     * Takes the first place in data.places as the nearest: its id becomes idTown, idChooseCity and
     * the saved idCity, its name the city label, and then the state counts for the view are
     * requested. A status other than true shows the error body's description as a toast.
     */
    private void decodeResultIntoJsonCity(JSONObject json) {
        String status = null;
        try {
            JSONObject result = json.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            try {
                JSONObject mainJsobj = json.getJSONObject("data");
                JSONArray jsonArray = mainJsobj.getJSONArray("places");
                String name = null;
                JSONObject jsonObject = null;
                // An empty places array throws here, and the catch skips the rest of this branch,
                // so the label and the counts keep their old values.
                JSONObject nearestPlace = jsonArray.getJSONObject(0);
                idTown = nearestPlace.getString("id");
                idChooseCity = nearestPlace.getString("id");
                name = nearestPlace.getString("name");
                if (countChooseCity != 0) {
                    // At most five places. The list is refilled, as a response that came after
                    // the panel was closed has already filled it.
                    chooseCities.clear();
                    for (int i = 0; i < 5 && i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String type_name = jsonObject.getString("type_name");
                        String ChooseCityName = jsonObject.getString("name");
                        String ChooseCityLon = jsonObject.getString("longitude");
                        String ChooseCityLat = jsonObject.getString("latitude");
                        chooseCities.add(new ChooseCity(id, type_name, ChooseCityName, ChooseCityLon, ChooseCityLat));
                    }
                }
                // Saving idCity lets listProblemTable and the services card fall back to this
                // place when no place was chosen.
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("idCity", idTown);
                editor.apply();
                cityLoc.setText(name);
                cityLoc.setVisibility(View.VISIBLE);
                Point topRight = mapView.getMap().getVisibleRegion().getTopRight();
                Point bottomLeft = mapView.getMap().getVisibleRegion().getBottomLeft();
                new MarkersCity().execute(urlMarker, idChooseCity, String.valueOf(topRight.getLatitude()), String.valueOf(topRight.getLongitude()), String.valueOf(bottomLeft.getLatitude()), String.valueOf(bottomLeft.getLongitude()), urlServices);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // this.response is the shared body field, read again to find the description text.
            try {
                JSONObject errorBody = null;
                errorBody = new JSONObject(this.response);
                String descrip = errorBody.getString("description ");
                Toast.makeText(this, descrip, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is rebuilt each time from chooseCities, its clicks come back to
        // onItemClickCity, and the label and spinner switch over to show the list.
        if (countChooseCity != 0) {
            nearby_city_list.setLayoutManager(new LinearLayoutManager(context));
            chooseCityAdapter = new ChooseCityAdapter(context, chooseCities);
            chooseCityAdapter.setClickListener(this);
            nearby_city_list.setAdapter(chooseCityAdapter);
            nearby_cities_label.setVisibility(View.VISIBLE);
            progressBarCity.setVisibility(View.GONE);
        } else {
            countChooseCity = 1;
        }
    }

    /**
     * Replaces problem placemarks with those in data.problems. Which collections are cleared first
     * depends on typeAddMark. All three are hidden while placemarks are added and shown again at
     * the end, when the spinner is also hidden. Each placemark keeps its JSON object as user data
     * for onMapObjectTap.
     */
    private void decodeResultIntoJson(JSONObject json) {
        String status = null;
        try {
            JSONObject result = json.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            try {
                JSONObject mainJsobj = json.getJSONObject("data");
                JSONArray jsonArray = mainJsobj.getJSONArray("problems");
                // Icons are rendered once per reply and shared by all placemarks of the same
                // state.
                Bitmap pinOpen = getBitmapFromVectorDrawable(this, R.drawable.pin_open);
                Bitmap pinFinished = getBitmapFromVectorDrawable(this, R.drawable.pin_finished);
                Bitmap pinInProgress = getBitmapFromVectorDrawable(this, R.drawable.pin_in_progress);
                info.setVisibility(View.GONE);
                ServiceInfo.setVisibility(View.GONE);
                open_problems_list.setVisibility(View.VISIBLE);
                viewProblem.setVisibility(View.VISIBLE);
                // A state-on card asked for one state only, so clearing just that collection keeps
                // the placemarks of the other states on the map.
                if(typeAddMark.equals("open")){
                    collectionOpen.clear();
                }else if(typeAddMark.equals("finished")){
                    collectionFinished.clear();
                }else if(typeAddMark.equals("in_progress")){
                    collectionIn_progress.clear();
                }else{
                    collectionOpen.clear();
                    collectionFinished.clear();
                    collectionIn_progress.clear();
                }
                collectionOpen.setVisible(false);
                collectionIn_progress.setVisible(false);
                collectionFinished.setVisible(false);

                // Any state other than open or finished is drawn as in_progress. A malformed item
                // throws, and the catch ends the loop with the items added so far.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.getString("id");
                    String Lon = jsonObject.getString("lon");
                    String Lat = jsonObject.getString("lat");
                    String state = jsonObject.getString("state");
                    if (mapView != null) {
                        if (state.equals("open")) {
                            collectionOpen.addPlacemark(new Point(Double.parseDouble(Lat), Double.parseDouble(Lon)), ImageProvider.fromBitmap(pinOpen)).setUserData(jsonObject);
                        } else if (state.equals("finished")) {
                            collectionFinished.addPlacemark(new Point(Double.parseDouble(Lat), Double.parseDouble(Lon)), ImageProvider.fromBitmap(pinFinished)).setUserData(jsonObject);
                        } else {
                            collectionIn_progress.addPlacemark(new Point(Double.parseDouble(Lat), Double.parseDouble(Lon)), ImageProvider.fromBitmap(pinInProgress)).setUserData(jsonObject);
                        }
                    }
                }
                collectionOpen.setVisible(true);
                progress.setVisibility(View.GONE);
                collectionIn_progress.setVisible(true);
                collectionFinished.setVisible(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            try {
                JSONObject errorBody = null;
                errorBody = new JSONObject(this.response);
                String descrip = errorBody.getString("description ");
                Toast.makeText(this, descrip, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the per-state counts to both variants of each card and the services count to both
     * services cards. The locals named cardOpen, cardWork, cardEnd and services hide the fields of
     * the same names, which is why the services field is reached through MainActivity.this.
     */
    private void decodeResultIntoJsonCityMarcers(JSONObject json ,JSONObject servicesJson) {
        String status = null;
        try {
            JSONObject result = json.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            try {
                JSONObject mainJsobj = json.getJSONObject("data");

                JSONObject statistic  = mainJsobj.getJSONObject("statistic");
                String cardOpen = statistic.getString("open");
                String cardWork = statistic.getString("in_progress");
                String cardEnd = statistic.getString("finished");
                open.setText(cardOpen);
                open1.setText(cardOpen);
                work.setText(cardWork);
                work1.setText(cardWork);
                end.setText(cardEnd);
                end1.setText(cardEnd);

                // The services body is parsed only when the problem reply reports success.
                JSONObject serv  = servicesJson.getJSONObject("data");
                String services;
                // total_services is used when present; otherwise the services field is shown as
                // text, and an empty array there shows 0. Example: total_services null and
                // services [] puts 0 on both cards.
                if(serv.isNull("total_services") == true) {
                    services = serv.getString("services");
                }else{
                    services = serv.getString("total_services");
                }
                if(services.equals("[]")){
                    MainActivity.this.services.setText("0");
                    services1.setText("0");
                }else{
                    MainActivity.this.services.setText(services);
                    services1.setText(services);
                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject errorBody = null;
                errorBody = new JSONObject(this.response);
                String descrip = errorBody.getString("description ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each problem in data.problems to problemLists and refreshes the adapter after each
     * one; earlier pages stay, so the list grows as the user scrolls. Each row gets its image
     * count as text and the page values in use.
     */
    private void decodeResultIntoJsonProblemList(JSONObject json) {
        String status = null;
        try {
            JSONObject result = json.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            try {
                JSONObject mainJsobj = json.getJSONObject("data");
                JSONArray jsonArray = mainJsobj.getJSONArray("problems");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String title = jsonObject.getString("title");
                    String official_state = jsonObject.getString("official_state");
                    String nameTip;
                    if(jsonObject.isNull("category") == true) {
                        nameTip = "Категория не назначена";
                    }else{
                        nameTip = jsonObject.getJSONObject("category").getString("title");
                    }
                    // imageProblemsList is a field used as scratch space: it gathers this
                    // problem's sources and is cleared after the row is added. jsonObject is
                    // reused for each image, so every problem field is read before this loop.
                    Integer count = 0;
                    String imagesProblemList = jsonObject.getString("images");
                    if(imagesProblemList.equals("[]")){
                        count = 0;
                    }else{
                        JSONArray images = jsonObject.getJSONArray("images");
                        for (int k = 0; k < images.length(); k++) {
                            jsonObject = images.getJSONObject(k);
                            String src = jsonObject.getString("src");
                            count = count + 1;
                            imageProblemsList.add(src);
                        }
                    }
                    String countI = String.valueOf(count);
                    // Each decoded row reopens paging for the scroll listener.
                    endElement = 0;
                    problemLists.add(new ProblemList(id, title, nameTip,countI, official_state, imageProblemsList, page, pageCount));
                    problemListAdapter.updateList(context, problemLists);
                    problemListAdapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                    imageProblemsList.clear();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject errorBody = null;
                errorBody = new JSONObject(this.response);
                String descrip = errorBody.getString("description ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the suggestions: fullnameCity gets a label and searchCityBodies the place, at the
     * same index, which onItemClick relies on. The adapter is replaced on each reply, and a reply
     * without success leaves the old suggestions.
     */
    private void decodeResultSearchCity(JSONObject json) {
        String status = null;
        try {
            JSONObject result = json.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            try {
                fullnameCity.clear();
                searchCityBodies.clear();
                JSONObject mainJsobj = json.getJSONObject("data");
                JSONArray jsonArray = mainJsobj.getJSONArray("places");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Label order depends on the region type: for one fixed type name the region
                    // name comes before the type, otherwise the type comes first. Both forms
                    // contain a comma, which the text watcher uses to recognise a picked label.
                    if (jsonObject.getString("region_type_name").equals("обл.")) {
                        fullnameCity.add(jsonObject.getString("type_name").toString() + " " + jsonObject.getString("name").toString() + ", " + jsonObject.getString("region_name").toString() + " " + jsonObject.getString("region_type_name").toString());
                    } else {
                        fullnameCity.add(jsonObject.getString("type_name").toString() + " " + jsonObject.getString("name").toString() + ", " + jsonObject.getString("region_type_name").toString() + " " + jsonObject.getString("region_name").toString());
                    }
                    searchCityBodies.add(new SearchCityBody(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("longitude"), jsonObject.getString("latitude")));
                }
                adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.item_auto, fullnameCity);
                auto_complete_view.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches places by text. The single argument is the typed text.
     */
    class searchCity extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            response = null;
            DefaultHttpClient client = new DefaultHttpClient();
            // Uri.encode keeps spaces and non-Latin letters valid inside the query string.
            HttpGet get = new HttpGet("https://api.service.example/api/places/search?query=" + Uri.encode(strings[0]));
            try {
                if(NetworkManager.isNetworkAvailable(context)){
                    response = client.execute(get, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && NetworkManager.isNetworkAvailable(context)){
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                decodeResultSearchCity(json);
            } else {
                String no_network = getResources().getString(R.string.default_network_error);
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", no_network);
            }
        }

    }

    /**
     * Fetches one problem by id. Arguments: url, problem id. On success the body is saved under
     * responceProblem and the detail screen opened; in both outcomes countClick returns to 0 so
     * another row can be opened.
     */
    class show extends AsyncTask<String, String, String> {
        String page = "";
        String pageCount = "";

        @Override
        protected String doInBackground(String... strings) {
            response = null;
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(strings[0] + "?id=" + strings[1]);
            try {
                if(NetworkManager.isNetworkAvailable(context)){
                    response = client.execute(get, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && NetworkManager.isNetworkAvailable(context)) {
                // The detail screen reads the problem from preferences, so the body is saved
                // before it is started.
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("responceProblem", s);
                editor.apply();
                Intent intent = new Intent(MainActivity.this, ShowProblem.class);
                startActivity(intent);
                // Reset only after the reply, so taps made while the request runs are ignored by
                // onItemClick.
                countClick = 0;
            }else {
                countClick = 0;
                String no_network = getResources().getString(R.string.default_network_error);
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", no_network);
            }
        }
    }

    /**
     * Closes only the top layer, checked in this order: image viewer, list view, city chooser,
     * filter panel, problem card, service card; with none open the activity finishes. The order
     * matters because several can be visible at once, such as the image viewer above a problem
     * card.
     */
    @Override
    public void onBackPressed() {
        if (viewImageShow .getVisibility() == View.VISIBLE) {
            viewImageShow .setVisibility(View.GONE);
        }else if(allListProblem.getVisibility()!= View.GONE ){
            // Leaving the list empties both list adapters, brings back the map and the original
            // icon on the about button, and perehod 0 makes that button open the about screen
            // again.
            mapMain.setVisibility(View.VISIBLE);
            allListProblem.setVisibility(View.GONE);
            cityNameBar.setVisibility(View.VISIBLE);
            perehod = 0;
            problemLists.clear();
            about.setImageResource(R.drawable.ic_notification);
            listAll.removeAllViewsInLayout();
            listAll.removeAllViews();
            problemLists.clear();
            problemListAdapter.updateRemoveItems(context, problemLists);
            listAllService.removeAllViewsInLayout();
            listAllService.removeAllViews();
            serviceLists.clear();
            serviceListAdapter.updateRemoveItems(context, serviceLists);
            listAll.setVisibility(View.VISIBLE);
            listAllService.setVisibility(View.GONE);
        } else if (chooseCity.getVisibility()!= View.GONE) {
            // Emptying the nearby list and showing its spinner again prepares the panel for its
            // next opening; the adapter exists only after a chooser reply.
            nearby_city_list.removeAllViewsInLayout();
            nearby_city_list.removeAllViews();
            chooseCities.clear();
            // null while the panel's first nearest-place response is still on its way
            if (chooseCityAdapter != null) chooseCityAdapter.updateList(context, chooseCities);
            chooseCity.setVisibility(View.GONE);
            progressBarCity.setVisibility(View.VISIBLE);
            nearby_cities_label.setVisibility(View.GONE);
            toolBarMap.setVisibility(View.VISIBLE);
            mapMain.setVisibility(View.VISIBLE);
        }else if(filterBox.getVisibility()== View.VISIBLE){
            open_problems_list.setVisibility(View.VISIBLE);
            newProblem.setVisibility(View.VISIBLE);
            info.setVisibility(View.GONE);
            ServiceInfo.setVisibility(View.GONE);
            // With no filter applied, leaving the panel drops the unapplied choices: a new empty
            // filter bar list goes into data, both filter adapters are rebuilt and the count label
            // shows zero. With a filter applied the current choices stay.
            if(filterTypes.equals("all")){
                cityLocFilter.setText("Выбрано " + 0 + " фильтров");
                filterBars = new ArrayList<>();
                data.setFilterBars(filterBars);
                parentFilterAdapter = new ParentFilterAdapter(context,parentFilters,data);
                checkFilter.setAdapter(parentFilterAdapter);
                filterBarAdapter = new FilterBarAdapter(context, filterBars,data);
                glm = new GridLayoutManager(this,1);
                barFilter.setLayoutManager(glm);
                barFilter.setAdapter(filterBarAdapter);
            }
            // Shows the frame the filter button hid, as doFilter does.
            if(visibleFrame.equals("mapMain")){
                mapMain.setVisibility(View.VISIBLE);
            }else {
                allListProblem.setVisibility(View.VISIBLE);
            }
            toolBarMap.setVisibility(View.VISIBLE);
            filterBox .setVisibility(View.GONE);
        }else if(info.getVisibility() == View.VISIBLE){
            open_problems_list.setVisibility(View.VISIBLE);
            newProblem.setVisibility(View.VISIBLE);
            info.setVisibility(View.GONE);
        }else if(ServiceInfo.getVisibility() == View.VISIBLE){
            open_problems_list.setVisibility(View.VISIBLE);
            newProblem.setVisibility(View.VISIBLE);
            ServiceInfo.setVisibility(View.GONE);
        }else {
            finish();
        }
    }

    /**
     * Opens the detail screen for a list row.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (NetworkManager.isNetworkAvailable(context)) {
            countClick = countClick + 1;
            // Only the first tap before show finishes starts a request.
            if (countClick == 1) {
                new show().execute(urlGetProblem, problemListAdapter.getItem(position).getId());
            }
        }else{
            String no_network = getResources().getString(R.string.default_network_error);
            error_dialog_class = new Error_Dialog_Class();
            error_dialog_class.showDialog(MainActivity.this, "", no_network);
        }
    }

    /**
     * Loads all categories for the filter panel. The single argument is the url. The body goes
     * into responseParent and responseChild instead of the shared response field.
     */
    class category extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            responseParent = null;
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(strings[0]);
            try {
                if(NetworkManager.isNetworkAvailable(context)){
                    responseParent = client.execute(get, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // responseChild is set even when the request failed, so both fields hold the same
            // value.
            responseChild = responseParent;
            return responseParent;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && NetworkManager.isNetworkAvailable(context)){
                decodeResultIntoJsonChildFilter(s);
            } else {
                String no_network = getResources().getString(R.string.default_network_error);
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", no_network);
            }
        }
    }

    /**
     * Adds each category whose parent_id is 0 as a ParentFilter, with its title, its id and the
     * whole body, and refreshes the filter adapter after each one. Categories with another
     * parent_id are not added here.
     */
    private void decodeResultIntoJsonChildFilter(String response) {
        String status = null;
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            JSONObject result = json.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            try {
                JSONObject mainJsobj = json.getJSONObject("data");
                JSONArray jsonArray = mainJsobj.getJSONArray("categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String parent_id = jsonObject.getString("parent_id");
                    // parent_id is read as text, so the match is against the text 0.
                    if (parent_id.equals("0")){
                        String title = jsonObject.getString("title");
                        String id = jsonObject.getString("id");
                         parentFilters.add(new ParentFilter(title,id,response, false));
                        parentFilterAdapter.updateList(context, parentFilters);
                        parentFilterAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject errorBody = null;
                errorBody = new JSONObject(this.response);
                String descrip = errorBody.getString("description ");
                Toast.makeText(this, descrip, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text without its last character, or null for null or empty input. Example:
     * open,in_progress, gives open,in_progress.
     */
    public static String removeLastChar(String types) {
        return (types != null && types.length() != 0) ? types.substring(0, types.length() - 1) : null;
    }

    /**
     * Only the task held in markersTask can be cancelled. Marker requests started without being
     * kept (first fix, city choice) always reach onPostExecute. cancel(false) lets the HTTP call
     * finish but skips onPostExecute, so nothing is drawn from a cancelled request.
     */
    private void cancelTask() {
        if(markersTask == null){
            return;
        }else{
            markersTask.cancel(false);
            // A cancelled request skips onPostExecute and so never hides the spinner, which is
            // therefore hidden here.
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Appends each service in data.services to serviceLists with title, address, schedule and
     * phone, refreshing the adapter after each one, then hides the spinner.
     */
    private void decodeResultIntoJsonServicesList(JSONObject json) {
        String status = null;
        try {
            JSONObject result = json.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            try {
                JSONObject mainJsobj = json.getJSONObject("data");
                JSONArray jsonArray = mainJsobj.getJSONArray("services");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = jsonObject.getString("title");
                    String address = jsonObject.getString("address");
                    String schedule = jsonObject.getString("schedule");
                    String phone = jsonObject.getString("phone");
                    // Each decoded service reopens paging in the same way as a problem row.
                    endElement = 0;
                    serviceLists.add(new ServiceList(title,address, schedule, phone));
                    serviceListAdapter.updateList(context, serviceLists);
                    serviceListAdapter.notifyDataSetChanged();

                }
                progress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject errorBody = null;
                errorBody = new JSONObject(this.response);
                String descrip = errorBody.getString("description ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local page shadows the field of the same name, so the list page is untouched. Placemarks
     * are added without clearing collectionServices; the state cards clear it when leaving services
     * mode.
     */
    private void decodeResultIntoJsonServices(JSONObject json) {
        Integer i = 0;
        Integer page = 0;
        String status = null;
        try {
            JSONObject result = json.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("true")) {
            try {
                Bitmap mark = getBitmapFromVectorDrawable(this, R.drawable.pin_service);
                JSONObject mainJsobj = json.getJSONObject("data");
                JSONArray jsonArray = mainJsobj.getJSONArray("services");
                for (i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String Lat = jsonObject.getString("lat");
                    String Lon = jsonObject.getString("lon");
                    if (mapView != null) {
                        // Each placemark keeps its JSON object as user data for the service card;
                        // servicePlacemark ends up holding the last one added.
                        servicePlacemark = collectionServices.addPlacemark(new Point(Double.parseDouble(Lat), Double.parseDouble(Lon)), ImageProvider.fromBitmap(mark));
                        servicePlacemark.setUserData(jsonObject);
                    }
                }
                progress.setVisibility(View.GONE);
                collectionServices.setVisible(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONObject errorBody = null;
                errorBody = new JSONObject(this.response);
                String descrip = errorBody.getString("description ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a place's service points for the map. Arguments: url, place id. The reply is drawn by
     * decodeResultIntoJsonServices.
     */
    class AsyncMarkServices extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            response = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(strings[0] + "?place_id=" + strings[1]);            try {
                if(NetworkManager.isNetworkAvailable(context)) {
                    response = httpClient.execute(httpGet, new BasicResponseHandler());
                }else{
                    String no_network = getResources().getString(R.string.default_network_error);
                    error_dialog_class = new Error_Dialog_Class();
                    error_dialog_class.showDialog(MainActivity.this, "", no_network);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && NetworkManager.isNetworkAvailable(context)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                decodeResultIntoJsonServices(json);
            }else {
                String no_network = getResources().getString(R.string.default_network_error);
                error_dialog_class = new Error_Dialog_Class();
                error_dialog_class.showDialog(MainActivity.this, "", no_network);
            }
        }
    }

    /**
     * Null until onBackPressed builds the filter bar adapter.
     */
    private FilterBarAdapter getFilterBarAdapter() {
        return filterBarAdapter;
    }
}
