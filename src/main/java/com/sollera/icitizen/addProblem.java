/*
 * Builds and sends a new problem report. The report holds a map location with a reverse-geocoded
 * address, a title, a description, a category, optional official-status contact details, photos
 * and links. onCreate binds the views and listeners and starts the category AsyncTask. That task
 * fills the parent spinner and stores every category title with its id in the "mysettings"
 * preferences, and a parent selection re-parses the cached JSON to list its children. Sending
 * packs the form values into a positional argument array for addPr, which logs in and then posts a
 * multipart request; decodeResultAddProblem closes the screen on success. The screen is a set of
 * panels (main form, category chooser, status form, expanded map) switched by visibility, and
 * onBackPressed unwinds them in a fixed order.
 */
package com.sollera.icitizen;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollera.icitizen.utils.FileUtils;
import com.sollera.icitizen.view.shadowview.ShadowView;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.mapview.MapView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map camera listener, check-box listener, spinner listener and
 * popular-category click listener, so all four callbacks read and write the same fields below.
 */
public class addProblem extends AppCompatActivity implements CameraListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, popularAdapter.ItemClickListenerPopular {

    /**
     * Passed to MapKitFactory in onCreate before initialize and before the layout holding the
     * MapView is inflated.
     */
    private final String MAPKIT_API_KEY = "YOUR_MAPKIT_API_KEY";

    TextView adress;
    /**
     * Short geocoded label (street and house, or admin areas) that is written into the address
     * search field while the map is expanded.
     */
    String newAdress;
    /**
     * Longer geocoded label that replaces the address text when the map is confirmed or collapsed
     * by back; it stays unchanged while the lookup yields nothing.
     */
    String newAdressFull;

    ImageButton closeCategory;
    ImageButton closeStatus;
    ImageButton toolbarBack;

    TextView addPhoto;
    TextView linkLine;

    String urlCat = "https://service.example/api/categories/list";
    /**
     * Target of the multipart post; addPr receives it as params[0].
     */
    String urlAddProblem = "https://service.example/api/problems/add";
    /**
     * Posted with stored credentials by addPr before every problem submission.
     */
    String urlLogin = "https://service.example/api/user/login";

    /**
     * Shared by both tasks: category stores the category reply here, and addPr overwrites it with
     * the login reply.
     */
    String response;
    String sendResponse;
    /**
     * Copy of the last category reply, re-parsed by onItemSelected to build the child list without
     * another request.
     */
    String categoriesResponse;

    String parentName;

    String adr;
    /**
     * Read from preferences as strings and parsed into pointProblem in onCreate.
     */
    String lat;
    String lon;
    /**
     * The location that is sent; set from the stored coordinates at start and replaced by center
     * on confirm or on back from the expanded map.
     */
    Point pointProblem;

    /**
     * Camera target, refreshed on every camera callback, including those in the middle of a
     * gesture.
     */
    Point center;
    private MapView mapView;

    FrameLayout toolBarMap;
    LinearLayout map;
    LinearLayout infoList;
    LinearLayout mapsButton;

    /**
     * Titles of top-level categories (parent_id "0"), the backing list of the parent spinner;
     * cleared and refilled on each category reply.
     */
    ArrayList<String> parent;
    ArrayList<String> parent_ID;

    ShadowView shadowChild;
    /**
     * Titles of the children of the selected parent, rebuilt as a new list on each parent
     * selection.
     */
    ArrayList<String> childTitles;

    /**
     * Name, surname and postal address joined by newlines, shown in resultStatus after the status
     * form is saved.
     */
    String of_status;

    EditText address_auto_complete_view;
    EditText full_name_edit;
    EditText official_status_edit;
    EditText official_status_address_text;
    EditText titleProblem;
    EditText previewProblem;

    TextView resultStatus;
    TextView skip_button;
    String finalProblem;
    /**
     * Category id sent as category_id; set from preferences by chooseButton or directly from a
     * popular item.
     */
    String finalProblemId = "";

    ImageView backTo;
    TextView catChoose;

    Context context;

    /**
     * One preference file holds the login credentials, the geo keys and every category title
     * mapped to its id, so category titles share one key space with those entries.
     */
    SharedPreferences mSettings;
    FrameLayout frameLayout;
    CameraListener cameraListener;

    /**
     * Gate for onCheckedChanged: at 0 the next check change opens the status panel and sets it to
     * 1; leaving the status form with a blank field resets it to 0.
     */
    Integer click;
    public static final String APP_PREFERENCES = "mysettings";

    /**
     * Form field names; addPr writes the same names as literals rather than through these
     * constants.
     */
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String CATEGORY_ID = "category_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ADDRESS = "address";
    public static final String OFFICIAL_STATE = "official_state";
    public static final String OFFICIAL_NAME = "official_name";
    public static final String OFFICIAL_SURNAME = "official_surname";
    public static final String OFFICIAL_ADDRESS = "official_address";
    /**
     * Comma-joined Uri strings built on send and passed as params[7]; addPr reads the photos from
     * imageListUri instead.
     */
    String images;

    GridLayoutManager popularGrid;

    ScrollView scrollView;

    /**
     * Decoded bitmaps for the thumbnail list, kept index-aligned with imageListUri, which holds
     * the Uris that are uploaded.
     */
    ArrayList<ImageProblem> imageList;
    ArrayList<Uri> imageListUri;
    ArrayList<addLink> linkList;
    ArrayList<PopularProblem> populList;

    Uri imagePathUri;

    static final int GALLERY_REQUEST = 1;
    /**
     * Both request codes are 1; onActivityResult tests against PICK_FROM_GALLERY, and the same
     * value is used for the permission request.
     */
    private static final int PICK_FROM_GALLERY = 1;

    FrameLayout choose_category;
    Button chooseButton;
    FrameLayout status;

    RecyclerView image_list;
    RecyclerView link_list;
    RecyclerView popular_categories_list;

    FrameLayout infoProblemMap;
    Button save;
    ShadowView adressLine;
    Spinner childCategoriesList;
    Spinner parentCategoriesList;
    ShadowView confirm;
    Button confirmButton;
    Button sendProblem;
    CheckBox checkStatus;
    GridLayoutManager glm;
    LinearLayoutManager llm;
    AlertDialog.Builder builder;

    AlertDialog progressDialog;

    ImageAdapter imageAdapter;
    linkAdapter linkAdapter;
    popularAdapter popularAdapter;

    /**
     * The map container's height as declared in the layout, captured once in onCreate and restored
     * whenever the expanded map is collapsed.
     */
    int hight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MapKit needs its key and initialization before setContentView creates the MapView.
        MapKitFactory.setApiKey(MAPKIT_API_KEY);
        MapKitFactory.initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_problem);

        adress = findViewById(R.id.adr);
        resultStatus = findViewById(R.id.resultStatus);
        context = this;
        parentCategoriesList = findViewById(R.id.parentCategoriesList);
        parentCategoriesList.setOnItemSelectedListener(this);
        full_name_edit = findViewById(R.id.full_name_edit);
        official_status_edit = findViewById(R.id.official_status_edit);
        official_status_address_text = findViewById(R.id.official_status_address_text);
        titleProblem = findViewById(R.id.titleProblem);
        previewProblem = findViewById(R.id.previewProblem);
        backTo = findViewById(R.id.backTo);
        save = findViewById(R.id.save);
        // Built once here; it is shown when sending starts and dismissed on every outcome path of
        // addPr.
        progressDialog = getDialogProgressBar().create();

        childCategoriesList = findViewById(R.id.childCategoriesList);
        shadowChild = findViewById(R.id.shadowChild);
        toolbarBack = findViewById(R.id.imageButton);
        closeStatus = findViewById(R.id.imageButton1);
        checkStatus = findViewById(R.id.checkStatus);
        checkStatus.setOnCheckedChangeListener(this);
        closeCategory = findViewById(R.id.imageButton2);

        infoProblemMap = findViewById(R.id.infoProblemMap);
        status = findViewById(R.id.status);

        scrollView = findViewById(R.id.scroll);

        chooseButton = findViewById(R.id.chooseButton);
        sendProblem = findViewById(R.id.sendProblem);

        catChoose = findViewById(R.id.catChoose);
        choose_category = findViewById(R.id.choose_category);

        imageList = new ArrayList<>();
        // Starts at 0 so the first tap on the check box opens the status form.
        click = 0;
        toolBarMap = findViewById(R.id.toolBarMap);

        skip_button = findViewById(R.id.skip_button);

        linkList = new ArrayList<>();
        populList = new ArrayList<>();

        imageListUri = new ArrayList<>();
        link_list = findViewById(R.id.link_list);
        image_list = findViewById(R.id.image_list);
        popular_categories_list = findViewById(R.id.popular_categories_list);

        linkAdapter = new linkAdapter(context, linkList);
        imageAdapter = new ImageAdapter(context, imageList);

        link_list.setLayoutManager(new LinearLayoutManager(context));
        // image_list gets a layout manager only in onActivityResult, once the first photo has been
        // picked.
        image_list.setAdapter(imageAdapter);
        link_list.setAdapter(linkAdapter);

        parent = new ArrayList<>();
        parent_ID = new ArrayList<>();
        // First category fetch; the parent spinner has no adapter until this task's onPostExecute
        // runs.
        new category().execute(urlCat);

        // Popular categories are laid out in two columns.
        popularGrid = new GridLayoutManager(this, 2);
        popular_categories_list.setLayoutManager(popularGrid);

        // Fixed shortcut categories with hard-coded ids; picking one skips the preference lookup.
        populList.add(new PopularProblem("Антисанитария", "50266"));
        populList.add(new PopularProblem("Бездомные собаки", "346"));
        populList.add(new PopularProblem("Бесхозный объект", "343"));
        populList.add(new PopularProblem("Благоустройство остановки", "327"));
        populList.add(new PopularProblem("Благоустройство территории", "32179"));

        popularAdapter = new popularAdapter(context, populList);
        popularAdapter.setClickListener(this);
        popular_categories_list.setAdapter(popularAdapter);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with back, leaving with any field blank unchecks the box. Unchecking must come
                // before resetting click: with click still 1 the listener ignores this change.
                if (full_name_edit.getText().toString().equals("") || official_status_edit.getText().toString().equals("") || official_status_address_text.getText().toString().equals("")) {
                    checkStatus.setChecked(false);
                    click = 0;
                }
                // An open status panel is closed back to the main form here; in any other state
                // the press is treated as back.
                if (status.getVisibility() == View.VISIBLE) {
                    infoProblemMap.setVisibility(View.VISIBLE);
                    status.setVisibility(View.GONE);
                } else {
                    onBackPressed();
                }
            }
        });

        closeCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping both adapters and fetching again makes the chooser start from a freshly
                // loaded list the next time it opens.
                parentCategoriesList.setAdapter(null);
                childCategoriesList.setAdapter(null);
                new category().execute(urlCat);
                infoProblemMap.setVisibility(View.VISIBLE);
                choose_category.setVisibility(View.GONE);
            }
        });

        sendProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with a toast. The category
                // check compares the visible label with its placeholder text, so a category counts
                // as chosen once that label has changed.
                if (titleProblem.getText().toString().equals("")) {
                    Toast.makeText(addProblem.this, "Введите название проблемы!", Toast.LENGTH_SHORT).show();
                } else if (previewProblem.getText().toString().equals("")) {
                    Toast.makeText(addProblem.this, "Добавьте описание проблемы!", Toast.LENGTH_SHORT).show();
                } else if (catChoose.getText().toString().equals("Выберите категорию…")) {
                    Toast.makeText(addProblem.this, "Выберите категорию!", Toast.LENGTH_SHORT).show();
                }
                else {
                    // With no photos images is the empty string; with one photo it is that Uri's
                    // string.
                    if (imageListUri.size() == 0){
                        images = "";
                    }
                    else {
                        for (int i = 0; i < imageListUri.size(); i++) {
                            if (imageListUri.size() == 1) {
                                images = String.valueOf(imageListUri.get(i));
                            } else
                                if (i == 0) {
                                images = String.valueOf(imageListUri.get(i)) + ",";
                            } else {
                                images = images + "," + String.valueOf(imageListUri.get(i));
                            }
                        }
                    }
                    HashMap<String, RequestBody> map = new HashMap<>();
                    map.put(ADDRESS, RequestBody.create(MultipartBody.FORM, adress.getText().toString()));
                    map.put(LATITUDE, RequestBody.create(MultipartBody.FORM, String.valueOf(pointProblem.getLatitude())));
                    map.put(LONGITUDE, RequestBody.create(MultipartBody.FORM, String.valueOf(pointProblem.getLongitude())));
                    map.put(TITLE, RequestBody.create(MultipartBody.FORM, titleProblem.getText().toString()));
                    map.put(DESCRIPTION, RequestBody.create(MultipartBody.FORM, previewProblem.getText().toString()));
                    map.put(CATEGORY_ID, RequestBody.create(MultipartBody.FORM, finalProblemId));
                    String of_status_s;
                    // Sent as text, and addPr branches on the exact string "false".
                    if (checkStatus.isChecked()) {
                        of_status_s = "true";
                    }
                    else{
                        of_status_s = "false";
                    }
                    of_status = full_name_edit.getText().toString() + "\n"
                            + official_status_edit.getText().toString() + "\n"
                            + official_status_address_text.getText().toString();
                    // Shown before the task starts; addPr's onPostExecute or
                    // decodeResultAddProblem dismisses it.
                    progressDialog.show();
                    // The order of these arguments is the index contract read by addPr: 0
                    // endpoint, 1 latitude, 2 longitude, 3 address, 4 category id, 5 title, 6
                    // description, 7 images, 8 official flag, 9 name, 10 surname, 11 postal
                    // address. Reordering here means changing every params[n] there.
                    new addPr().execute(urlAddProblem, String.valueOf(pointProblem.getLatitude()),
                            String.valueOf(pointProblem.getLongitude()),
                            adress.getText().toString(),
                            finalProblemId,
                            titleProblem.getText().toString(),
                            previewProblem.getText().toString(),
                            images,
                            of_status_s,
                            full_name_edit.getText().toString(),
                            official_status_edit.getText().toString(),
                            official_status_address_text.getText().toString()
                    );
                }
            }
        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice comes from the child spinner when one is shown, otherwise from the
                // parent. If the title has no stored id, finalProblemId keeps whatever it held
                // before. With no category list loaded there is nothing to choose.
                if (parentCategoriesList.getSelectedItem() == null) {
                    return;
                }
                // The child spinner's container is visible only when the selected parent has
                // children, so its visibility decides which spinner holds the choice.
                if (shadowChild.getVisibility() == View.GONE) {
                    finalProblem = parentCategoriesList.getSelectedItem().toString();
                    catChoose.setText(finalProblem);
                    if (mSettings.contains(finalProblem)) {
                        finalProblemId = mSettings.getString(finalProblem, "");
                    }
                } else {
                    finalProblem = childCategoriesList.getSelectedItem().toString();
                    catChoose.setText(finalProblem);
                    if (mSettings.contains(finalProblem)) {
                        finalProblemId = mSettings.getString(finalProblem, "");
                    }
                }
                // Same reset as the close button: back to the main form with the chooser reloaded.
                infoProblemMap.setVisibility(View.VISIBLE);
                choose_category.setVisibility(View.GONE);
                parentCategoriesList.setAdapter(null);
                childCategoriesList.setAdapter(null);
                new category().execute(urlCat);
            }
        });

        // Routed through onBackPressed, which on the open status panel unchecks the box when any
        // field is blank.
        closeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Skipping also leaves through onBackPressed, with the same unchecking rule.
        skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addPhoto = findViewById(R.id.addPhoto);

        linkLine = findViewById(R.id.linkLine);
        confirmButton = findViewById(R.id.confirmButton);
        //Настройки
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        mapView = findViewById(R.id.mapView);

        frameLayout = findViewById(R.id.mapZoom);

        // The map starts as a fixed preview; gestures are enabled only while it is expanded by
        // tapping the address.
        mapView.getMap().setScrollGesturesEnabled(false);
        mapView.getMap().setRotateGesturesEnabled(false);
        mapView.getMap().setZoomGesturesEnabled(false);

        map = findViewById(R.id.map);
        // Read before layout, so this is the height given in the layout file, not a measured size.
        hight = map.getLayoutParams().height;

        infoList = findViewById(R.id.infoList);
        mapsButton = findViewById(R.id.mapsButton);
        address_auto_complete_view = findViewById(R.id.address_auto_complete_view);
        adressLine = findViewById(R.id.adress_line);
        confirm = findViewById(R.id.confirm);

        // The starting location and its label come from the stored keys geoLatitude, geoLongitude
        // and adress.
        if (mSettings.contains("geoLatitude")) {
            lat = mSettings.getString("geoLatitude", "");
            lon = mSettings.getString("geoLongitude", "");
            adr = mSettings.getString("adress", "");
        }

        // The camera is placed at zoom 17 with azimuth 0 and tilt 0; later camera moves go through
        // onCameraPositionChanged, which updates center and the geocoded labels.
        pointProblem = new Point(Double.parseDouble(lat), Double.parseDouble(lon));
        mapView.getMap().move(
                new CameraPosition(pointProblem, 17.0f, 0.0f, 0.0f));

        mapView.getMap().addCameraListener(this);

        adress.setText(adr);

        // Expanding sets the map to the full display width and the display height less 50 pixels,
        // hides the form and toolbar, enables gestures and shows the search line and confirm
        // button; nested scrolling stays off until confirm or back.
        adress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getWindowManager().getDefaultDisplay();

                int width = display.getWidth();
                int height = display.getHeight() - 50;

                LinearLayout.LayoutParams expandedParams = new LinearLayout.LayoutParams(
                                        width,
                                        height);
                map.setLayoutParams(expandedParams);

                infoList.setVisibility(View.GONE);
                toolBarMap.setVisibility(View.GONE);

                mapView.getMap().setScrollGesturesEnabled(true);
                mapView.getMap().setRotateGesturesEnabled(true);
                mapView.getMap().setZoomGesturesEnabled(true);

                adressLine.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.VISIBLE);

                scrollView.setNestedScrollingEnabled(false);
            }
        });

        // Each tap appends one empty link row and refreshes the adapter.
        linkLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                link_list.setVisibility(View.VISIBLE);
                linkList.add(new addLink(""));
                linkAdapter.updateList(context, linkList);
                linkAdapter.notifyDataSetChanged();
            }
        });

        backTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        catChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_category.setVisibility(View.VISIBLE);
                infoProblemMap.setVisibility(View.GONE);
            }
        });

        // When the storage permission is missing only the request is made; the picker opens on a
        // later tap once the permission is granted.
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_list.setVisibility(View.VISIBLE);
                try {
                    if (ActivityCompat.checkSelfPermission(addProblem.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(addProblem.this, new String[]
                                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_FROM_GALLERY);
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");

                        startActivityForResult(intent, PICK_FROM_GALLERY);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Confirm accepts the current camera target as the problem location and shows the full
        // geocoded label. It restores the form at once, but the map shrinks back to hight only
        // after a one-second delay.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.setNestedScrollingEnabled(true);
                Display display = getWindowManager().getDefaultDisplay();

                int width = display.getWidth();

                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        width,
                        hight);

                infoList.setVisibility(View.VISIBLE);
                // center is set by the camera listener; pointProblem is what the send button
                // reads.
                pointProblem = center;
                mapView.getMap().setScrollGesturesEnabled(false);
                mapView.getMap().setRotateGesturesEnabled(false);
                mapView.getMap().setZoomGesturesEnabled(false);

                adress.setText(newAdressFull);
                // The layout change and the hiding of the map controls run 1000 ms later on the
                // main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        map.setLayoutParams(parms);
                        mapsButton.setVisibility(View.GONE);
                        adressLine.setVisibility(View.GONE);
                        confirm.setVisibility(View.GONE);
                    }
                }, 1000);
                toolBarMap.setVisibility(View.VISIBLE);
            }
        });

        // Validates name, surname and postal address in that order. On success it fills
        // resultStatus, checks the box and leaves the panel through onBackPressed; because no
        // field is blank there, the box stays checked.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (full_name_edit.getText().toString().equals("")){
                    Toast.makeText(addProblem.this, "Не заполнено имя!", Toast.LENGTH_SHORT).show();
                }
                else if (official_status_edit.getText().toString().equals("")){
                    Toast.makeText(addProblem.this, "Не заполнена фамилия!", Toast.LENGTH_SHORT).show();
                }
                else if(official_status_address_text.getText().toString().equals("")){
                    Toast.makeText(addProblem.this, "Не заполнен почтовый адрес!", Toast.LENGTH_SHORT).show();
                }
                else{
                    of_status = full_name_edit.getText().toString() + "\n"
                            + official_status_edit.getText().toString() + "\n"
                            + official_status_address_text.getText().toString();
                    resultStatus.setText(of_status);
                    // If click is still 0 this check re-opens the status panel through the
                    // listener, but the onBackPressed call right after hides it again.
                    checkStatus.setChecked(true);
                    onBackPressed();
                }
            }
        });

        // Tapping the saved summary re-opens the status form for editing without touching the
        // check box.
        resultStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status.setVisibility(View.VISIBLE);
                infoProblemMap.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops the view before the MapKit factory, the reverse of the start order in onStart.
     */
    @Override
    protected void onStop() {
        mapView.onStop();
        MapKitFactory.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MapKitFactory.getInstance().onStart();
        mapView.onStart();
    }

    /**
     * center follows every camera change, but reverse geocoding runs only when a movement has
     * finished, and it runs synchronously on the main thread with at most one result.
     */
    @Override
    public void onCameraPositionChanged(@NonNull Map map, @NonNull CameraPosition cameraPosition, @NonNull CameraUpdateSource cameraUpdateSource, boolean finished) {
        center = map.getCameraPosition().getTarget();
        if (finished) {
            Geocoder geocoder;
            List<Address> addresses = null;
            try {
                geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    addresses = geocoder.getFromLocation(center.getLatitude(), center.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the lookup throws, addresses stays null and the resulting exception lands in
                // the outer catch, leaving newAdress and newAdressFull unchanged.
                if (addresses.isEmpty()) {
                    // Only the short label gets the placeholder; newAdressFull keeps its previous
                    // value.
                    newAdress = "Waiting for Location";
                } else {
                    if (addresses.size() > 0) {
                        // For unnamed roads and spots without a street only a short admin-area
                        // label is built, and confirm shows that label.
                        if (addresses.get(0).getThoroughfare() == null || addresses.get(0).getThoroughfare().equals("Unnamed Road")) {
                            newAdress = addresses.get(0).getAdminArea()+ ", " + addresses.get(0).getSubAdminArea();
                            newAdressFull = newAdress;
                        }
                        else {
                            // For example thoroughfare "Main St" and feature "5" give the short
                            // label "Main St, 5"; the full label appends locality, admin area and
                            // country, each after a comma.
                            newAdress = addresses.get(0).getThoroughfare()+", "+ addresses.get(0).getFeatureName();
                            newAdressFull = addresses.get(0).getThoroughfare()+", "
                                    + addresses.get(0).getFeatureName() + ", "
                                    + addresses.get(0).getLocality() + ", "
                                    + addresses.get(0).getAdminArea() + ", "
                                    + addresses.get(0).getCountryName();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A one-second delayed write is queued on every camera callback, so a drag queues many of
        // them; each shows whatever newAdress holds when it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                address_auto_complete_view.setText(newAdress);
            }
        }, 1000);
    }
    /**
     * A picked image is decoded to a bitmap for the thumbnail and its Uri is kept for upload,
     * adding to both lists at the same index. If opening or closing the stream throws, nothing is
     * added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK) {
            try {
                Uri selectedImage = data.getData();
                selectedImage.getPath();
                InputStream in = getContentResolver().openInputStream(selectedImage);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                imageList.add(new ImageProblem(bitmap));
                imageListUri.add(selectedImage);
                // The span count equals the number of images, so all thumbnails sit in a single
                // row; for example three photos give three columns.
                glm = new GridLayoutManager(this, imageList.size());
                image_list.setLayoutManager(glm);
                imageAdapter.updateList(context, imageList);
                imageAdapter.notifyDataSetChanged();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires for both checking and unchecking. Only the first change after click was reset opens
     * the status form; later changes do nothing until back resets click with a blank field.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (click == 0) {
            click++;
            status.setVisibility(View.VISIBLE);
            infoProblemMap.setVisibility(View.GONE);
        }
    }

    /**
     * Runs whenever the parent spinner selects an item, including the first item it selects after
     * an adapter is set, and rebuilds the child list from the cached reply.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        parentName = parentCategoriesList.getSelectedItem().toString();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(categoriesResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        decodeResultIntoJsonChild(jsonObject, parentName);
    }

    @Override
    public void onItemClickPopular(View view, int position) {
        PopularProblem p = popularAdapter.getItem(position);
        finalProblem = p.getName();
        catChoose.setText(finalProblem);
        finalProblemId = p.getId();
        infoProblemMap.setVisibility(View.VISIBLE);
        choose_category.setVisibility(View.GONE);
        parentCategoriesList.setAdapter(null);
        childCategoriesList.setAdapter(null);
        new category().execute(urlCat);
    }

    /**
     * Fetches the category list with a GET off the main thread; parsing and filling the spinner
     * happen in onPostExecute on the main thread.
     */
    class category extends AsyncTask<String, String, String> {
        protected String doInBackground(String... url) {
            HttpClient httpClient = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(url[0]);

            // A failed request leaves response null, not the reply of an earlier request.
            response = null;
            try {
                response = httpClient.execute(httpGet, new BasicResponseHandler());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The raw category JSON is kept in categoriesResponse because onItemSelected re-parses
            // it to build the child list. The parent spinner only gets an adapter in onPostExecute,
            // after this assignment, so a selection always finds categoriesResponse set.
            categoriesResponse = response;
            return response;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // On a network failure an error dialog is shown and the parent spinner keeps the null
            // adapter set before the fetch.
            if (response == null) {
                new Error_Dialog_Class().showDialog(addProblem.this, "", getString(R.string.default_network_error));
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultIntoJson(jsonObject);
        }
    }

    /**
     * Submits the problem. It reads the positional params described at the call, the stored
     * credentials and the photo Uris, and returns the problem reply, or null on an I/O failure.
     */
    class addPr extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost loginPost = new HttpPost(urlLogin);
            HttpPost problemPost = new HttpPost(params[0]);
            // Without a stored login both credentials are sent as empty strings.
            String e_mail = "";
            String password = "";
            if (mSettings.contains("login")) {
                e_mail = mSettings.getString("login", "");
                password = mSettings.getString("password", "");
            }

            List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("login", e_mail));
            nvps.add(new BasicNameValuePair("password", password));

            // Every photo part is labelled image/jpeg with UTF-8, whatever the picked file's real
            // type is.
            ContentType contentType = ContentType.create("image/jpeg", Consts.UTF_8);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // All text fields go out as UTF-8 form parts, so non-Latin titles and descriptions
            // keep their characters.
            builder.addPart("title", new StringBody(params[5], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            builder.addPart("description", new StringBody(params[6], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            builder.addPart("address", new StringBody(params[3], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            builder.addPart("latitude", new StringBody(params[1], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            builder.addPart("longitude", new StringBody(params[2], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            builder.addPart("category_id", new StringBody(params[4], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));


            // official_state is always sent; the name, surname and address parts are added only
            // when the flag is not exactly "false".
            if (params[8].equals("false")) {
                builder.addPart("official_state", new StringBody(params[8], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            }
            else {
                builder.addPart("official_state", new StringBody(params[8], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
                builder.addPart("official_name", new StringBody(params[9], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
                builder.addPart("official_surname", new StringBody(params[10], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
                builder.addPart("official_address", new StringBody(params[11], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            }
            // Photos are attached as files resolved from their Uris by FileUtils, under the part
            // names image0, image1 and so on, in the order they were picked.
            if (imageListUri.size() != 0) {
                ContentResolver cR = context.getContentResolver();
                for (int i = 0; i < imageListUri.size(); i++) {
                    Uri uri = imageListUri.get(i);
                    File file = FileUtils.getFile(context, uri);
                    MediaType mediaType = MediaType.parse(cR.getType(uri));
                    builder.addBinaryBody(String.format("image%d", i),  file, contentType, file.getName());

                    MultipartBody.Part.createFormData(String.format("image%d", i), file.getName(), RequestBody.create(mediaType, file));
                    MediaType.parse(cR.getType(uri));
                }
            }
            // The login request runs first on the same client instance, so any cookies it sets go
            // out with the problem request that follows. If either call throws, the error is only
            // printed and sendResponse stays null.
            sendResponse = null;
            try {
                loginPost.setEntity(new UrlEncodedFormEntity(nvps));
                response = httpClient.execute(loginPost, new BasicResponseHandler());
                problemPost.setEntity(builder.build());
                sendResponse = (new BasicResponseHandler()).handleResponse(httpClient.execute(problemPost));

            } catch (IOException e) {
                e.printStackTrace();
            }
            return sendResponse;
        }

        /**
         * On failure the progress dialog is dismissed before the error dialog appears; on success
         * decodeResultAddProblem dismisses it.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response == null) {
                progressDialog.dismiss();
                new Error_Dialog_Class().showDialog(addProblem.this, "", getString(R.string.default_network_error));
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultAddProblem(jsonObject);
        }
    }

    /**
     * Lists the children of parentName. The parent's id is looked up by title in preferences, and
     * each entry whose parent_id equals it is collected, with its title stored mapped to its id.
     * For example, if parent "Roads" is stored with id "12", only entries with parent_id "12" are
     * listed. A parent title with no stored id gives "", matching only entries whose parent_id is
     * empty.
     */
    private void decodeResultIntoJsonChild(JSONObject jsonObject, String parentName) {
        childTitles = new ArrayList<>();
        childTitles.clear();
        SharedPreferences.Editor editor = mSettings.edit();
        String parentId = "";
        if (mSettings.contains(parentName)) {
            parentId = mSettings.getString(parentName, "");
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject p = jsonArray.getJSONObject(i);
                if (p.getString("parent_id").equals(parentId)) {
                    String child = p.getString("title");
                    childTitles.add(child);
                    editor.putString(child, p.getString("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Writes are applied asynchronously, but the in-memory preference values are visible to
        // chooseButton at once.
        editor.apply();
        // The container's visibility set here is what chooseButton uses to decide between the
        // parent and child spinners.
        if (childTitles.size() != 0) {
            shadowChild.setVisibility(View.VISIBLE);
            ArrayAdapter<String> CategoriesAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_text, childTitles);
            CategoriesAdapter.setDropDownViewResource(R.layout.spinner_item_text);
            childCategoriesList.setPrompt("Выберите тип");
            childCategoriesList.setAdapter(CategoriesAdapter);
        } else {
            shadowChild.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the parent spinner from the category reply. Only entries with parent_id "0" are
     * listed, but every title, parent or child, is stored mapped to its id so chooseButton can
     * resolve either level. Duplicate titles keep the id of the last entry read.
     */
    private void decodeResultIntoJson(JSONObject jsonObject) {
        SharedPreferences.Editor editor = mSettings.edit();
        parent.clear();
        String status = null;
        try {
            JSONObject result = jsonObject.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // result.status is compared as the string "true".
        if (status.equals("true")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("categories");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject categoryJson = jsonArray.getJSONObject(i);
                    if (categoryJson.getString("parent_id").equals("0")) {
                        String cat = categoryJson.getString("title");
                        parent.add(cat);
                        editor.putString(cat, categoryJson.getString("id"));
                    }
                    else {
                        editor.putString(categoryJson.getString("title"), categoryJson.getString("id"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            try {
                JSONObject replyJson = new JSONObject(response);
                String description = replyJson.getString("description ");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        editor.apply();
        // parent was cleared above, so when the status is not "true" the spinner receives an empty
        // list.
        ArrayAdapter<String> CategoriesAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_text, parent);
        CategoriesAdapter.setDropDownViewResource(R.layout.spinner_item_text);
        parentCategoriesList.setPrompt("Выберите категорию");
        parentCategoriesList.setAdapter(CategoriesAdapter);
    }

    private void decodeResultAddProblem(JSONObject jsonObject) {
        SharedPreferences.Editor editor = mSettings.edit();
        String status = null;
        try {
            JSONObject result = jsonObject.getJSONObject("result");
            status = result.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // status is compared as the string "true". Then the screen closes; otherwise an error
        // dialog is shown. The progress dialog is dismissed either way.
        if (status.equals("true")) {
            progressDialog.dismiss();
            finish();
        } else {
            progressDialog.dismiss();
            new Error_Dialog_Class().showDialog(this, "Внимание", "Ошибка отправки проблемы!");
        }
    }

    /**
     * Back unwinds one layer at a time: an open status panel first (unchecking the box and
     * resetting click if any field is blank), then the category chooser, then the expanded map,
     * which collapses at once without the confirm button's delay. Only from the collapsed main
     * form does it finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (status.getVisibility() != View.GONE) {
            if (full_name_edit.getText().toString().equals("") || official_status_edit.getText().toString().equals("") || official_status_address_text.getText().toString().equals("")) {
                checkStatus.setChecked(false);
                click = 0;
            }
            infoProblemMap.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
        } else if (choose_category.getVisibility() != View.GONE) {
            infoProblemMap.setVisibility(View.VISIBLE);
            choose_category.setVisibility(View.GONE);
        } else if (infoProblemMap.getVisibility() == View.VISIBLE) {
            // The hidden toolbar marks the expanded-map state, because only the address tap hides
            // it.
            if (toolBarMap.getVisibility() == View.GONE) {
                scrollView.setNestedScrollingEnabled(true);
                Display display = getWindowManager().getDefaultDisplay();

                int width = display.getWidth();

                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        width,
                        hight);

                infoList.setVisibility(View.VISIBLE);
                // As with confirm, leaving the expanded map adopts the current camera target as
                // the problem location.
                pointProblem = center;
                mapView.getMap().setScrollGesturesEnabled(false);
                mapView.getMap().setRotateGesturesEnabled(false);
                mapView.getMap().setZoomGesturesEnabled(false);

                adress.setText(newAdressFull);
                map.setLayoutParams(parms);
                mapsButton.setVisibility(View.GONE);
                adressLine.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                toolBarMap.setVisibility(View.VISIBLE);
            }
            else {
                finish();
            }
        }
    }

    /**
     * Stores the bitmap in the media store under the title "Title" and returns the Uri of the
     * inserted entry, parsed from the returned string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Uri.parse(MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}



    /**
     * Created once and cached in builder: the title plus an indeterminate ProgressBar as its view.
     * onCreate builds the single dialog that is reused for sending from this builder.
     */
    public AlertDialog.Builder getDialogProgressBar(){
        if(builder == null){
            builder = new AlertDialog.Builder(this);
            builder.setTitle("Отправка...");
            final ProgressBar progressBar = new ProgressBar(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            progressBar.setLayoutParams(lp);
            builder.setView(progressBar);
        }
        return builder;
    }
}
