/*
 * Shows one problem report read from shared preferences under "responceProblem", a JSON text
 * holding data.problem, and then loads its first page of comments from the network. onCreate binds
 * views and listeners, then passes the stored text to decodeResultIntoJsonShowProblem, which fills
 * title, address, preview, category, comment count, a fixed map view and images, and starts the
 * comentList task. That task posts problem_id, page and page_size in the background and passes the
 * parsed reply to decodeResultJsonComentList on the main thread, which builds ComentBody items and
 * a fresh adapter. Tapping the main image opens a full-screen pager over the image URLs, and back
 * closes it before leaving. MapKit gets its key and is initialised before the layout inflates the
 * MapView, and it is started and stopped along with the activity.
 */
package com.sollera.icitizen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sollera.icitizen.view.shadowview.ShadowView;
import com.squareup.picasso.Picasso;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowProblem extends AppCompatActivity {
    public static final String APP_PREFERENCES = "mysettings";
    private final String MAPKIT_API_KEY = "YOUR_MAPKIT_API_KEY";

    ArrayList<ComentBody> comentBodies;
    RecyclerView comentList;
    ComentBodyAdapter comentBodyAdapter;
    TextView description_text, adr, text, description_textPro, count, readAll, tag, countComent;
    CardView image;
    String page, pageSize;
    /**
     * Endpoint that comentList posts to, with form fields problem_id, page and page_size.
     */
    String urlComent = "https://api.example/api/comments/list";
    /**
     * Line count of the full preview, measured on a hidden copy after layout; readAll expands the
     * short preview to it.
     */
    int lineCount = 0;
    LinearLayoutManager llm;
    ImageButton backShowProblem;
    ShadowView offSt;
    Button sendSocial;
    ImageView main_src;

    FrameLayout viewImageShow;
    private MapView mapView;
    LinearLayout problemImage;


    private ViewPager2 mPager;
    private static int currentPage;
    private static int NUM_PAGES;
    ArrayList<String> imageProblemsList;
    CircleIndicator3 indicator;
    SlidingImage_Adapter slidingImageAdapter;
    ImageView close_image_slider;
    /**
     * Problem location parsed from lat and lon, used to place the map camera.
     */
    Point pointProblem;

    String response;
    Context context;
    SharedPreferences mSettings;

    /**
     * Problem link shared as plain text by sendSocial; it stays unset until decoding reaches the
     * url field.
     */
    String urlProblem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The key is set before initialize, and both run before setContentView creates the MapView
        // that relies on them.
        MapKitFactory.setApiKey(MAPKIT_API_KEY);
        MapKitFactory.initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_problem);

        backShowProblem = findViewById(R.id.backShowProblem);
        context = this;
        viewImageShow = findViewById(R.id.viewImageShow);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        comentList = findViewById(R.id.comentList);

        mapView = findViewById(R.id.mapView);
        // The map is a still preview: scrolling, rotating and zooming are all switched off.
        mapView.getMap().setScrollGesturesEnabled(false);
        mapView.getMap().setRotateGesturesEnabled(false);
        mapView.getMap().setZoomGesturesEnabled(false);

        sendSocial = findViewById(R.id.sendSocial);

        main_src = findViewById(R.id.main_src);


        llm = new LinearLayoutManager(context);
        comentList.setLayoutManager(llm);

        description_textPro = findViewById(R.id.description_textPro);
        readAll = findViewById(R.id.readAll);

        countComent = findViewById(R.id.countComent);


        description_text = findViewById(R.id.description_text);

        adr = findViewById(R.id.adr);
        tag = findViewById(R.id.tag);
        text = findViewById(R.id.text);
        count = findViewById(R.id.count);
        image = findViewById(R.id.image);
        problemImage = findViewById(R.id.problemImage);
        offSt = findViewById(R.id.offSt);


        comentBodies = new ArrayList<>();

        imageProblemsList = new ArrayList<>();
        mPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.page_indicator);
        close_image_slider = findViewById(R.id.close_image_slider);

        backShowProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        readAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lifts the two-line limit to the measured count, e.g. a preview wrapping to 5
                // lines gets maxLines 5, and the link then hides itself.
                description_text.setMaxLines(lineCount);
                readAll.setVisibility(View.GONE);
            }
        });
        close_image_slider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares onBackPressed, so while the image overlay is open this closes it rather
                // than the screen.
                onBackPressed();
            }
        });

        main_src.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Each tap builds a new pager adapter over the collected URLs and hooks the
                // indicator's observer to it, so the dots follow that adapter's data.
                viewImageShow.setVisibility(View.VISIBLE);

                slidingImageAdapter = new SlidingImage_Adapter(context,imageProblemsList);

                mPager.setAdapter(slidingImageAdapter);

                indicator.setViewPager(mPager);

                slidingImageAdapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());


            }
        });


        sendSocial.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Sends urlProblem as plain text through a chooser;
                                              // when no app can take it, the
                                              // ActivityNotFoundException is caught and a toast
                                              // shown.
                                              Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                              shareIntent.setType("text/plain");
                                              shareIntent.putExtra(Intent.EXTRA_TEXT, urlProblem);
                                              try {
                                                  startActivity(Intent.createChooser(shareIntent,
                                                          "Поделиться"));
                                              } catch (ActivityNotFoundException e) {
                                                  Toast.makeText(getApplicationContext(), "Some error",
                                                          Toast.LENGTH_SHORT).show();
                                              }
                                          }
                                      }
        );


        // When the key is absent, response keeps its unset value and decoding is still attempted
        // on it.
        if (mSettings.contains("responceProblem")){
            response = mSettings.getString("responceProblem", "");
        }

        // Page numbers are kept as strings because they travel as form values.
        page = String.valueOf(1);
        pageSize = String.valueOf(20);

        decodeResultIntoJsonShowProblem(response);

    }

    @Override
    protected void onStop() {
        // MapKit must receive stop and start in step with the activity; stop runs before
        // super.onStop and start after super.onStart, mirroring each other.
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

    private void decodeResultIntoJsonShowProblem(String response) {

        try {

            // Expects {"data":{"problem":{...}}}; any missing key throws a JSONException, caught
            // at the end, and every step after that point is skipped.
            JSONObject json = new JSONObject(response)
                    .getJSONObject("data")
                    .getJSONObject("problem");

            pointProblem = new Point(Double.parseDouble(json.getString("lat")),Double.parseDouble(json.getString("lon")));




            String idProblem = json.getString("id");

            urlProblem = json.getString("url");

            // The comment request starts as soon as the id is known and runs beside the rest of
            // this method; its result arrives later on the main thread.
            new comentList().execute(urlComent, idProblem, page, pageSize);

            // Centres the camera on the problem at MainActivity's zoom level with azimuth and tilt
            // both 0.
            mapView.getMap().move(
                    new CameraPosition(pointProblem, MainActivity.COMFORTABLE_ZOOM_LEVEL, 0.0f, 0.0f)
            );
            mapView.getMap().setScrollGesturesEnabled(false);

            // official_state is compared as text; when "true", two spaces are appended after the
            // title carrying an ImageSpan, so the official icon draws in their place.
            if (json.getString("official_state").equals("true")) {
                offSt.setVisibility(View.GONE);

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(json.getString("title"));
                stringBuilder.append("  ", new ImageSpan(this, R.drawable.icon_official_enable), 0);

                text.setText(stringBuilder);
            } else {

                offSt.setVisibility(View.GONE);
                text.setText(json.getString("title"));
            }
            adr.setText(json.getString("address"));
            description_text.setText(json.getString("preview"));
            description_textPro.setText(json.getString("preview"));

            description_textPro.getLineCount();
            // the hidden copy is measured after layout to decide whether "read all" is needed
            description_textPro.post(new Runnable() {
                @Override
                public void run() {
                    // A preview of at most two lines needs no expand link; the measuring copy is
                    // hidden either way once counted.
                    lineCount = description_textPro.getLineCount();
                    if (lineCount <= 2) {
                        readAll.setVisibility(View.GONE);
                    }
                    description_textPro.setVisibility(View.GONE);
                }
            });

            // A null comments_count shows as 0; e.g. 12 gives "Комментарии (12)".
            countComent.setText("Комментарии" +
                    " ("
                    + (json.isNull("comments_count") ? "0" : json.getString("comments_count"))
                    + ")");

            // Read as text so an empty array can be spotted by its "[]" form before parsing it as
            // an array.
            String images = json.getString("images");


            // With a null category a fixed "not assigned" label is shown instead of reading its
            // title.
            if (json.isNull("category")) {
                tag.setText("Категория не назначена");
            } else {
                tag.setText(json.getJSONObject("category").getString("title"));
            }

            if (images.equals("[]")) {

                this.image.setVisibility(View.GONE);

            } else {

                // Collects every image's src in order into imageProblemsList, which is not cleared
                // here, so the first URL is the one shown in main_src.
                JSONArray jsonArray = json.getJSONArray("images");
                Integer itemImageCount = 0;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject imageJson = jsonArray.getJSONObject(i);

                    String src = imageJson.getString("src");

                    itemImageCount = itemImageCount + 1;

                    imageProblemsList.add(src);
                }
                // The count badge appears only for more than one image, e.g. three images show
                // problemImage with "3".
                if (itemImageCount == 1) {
                    problemImage.setVisibility(View.GONE);
                } else {
                    problemImage.setVisibility(View.VISIBLE);
                    count.setText(String.valueOf(itemImageCount));
                }

                this.image.setVisibility(View.VISIBLE);



                // Loads the first URL into the main image, showing the placeholder both while
                // loading and on failure.
                Picasso.get()
                        .load(imageProblemsList.get(0))
                        .placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image)
                        .into(main_src);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a comment-list reply into ComentBody items and a new adapter; null, from a failed
     * request or unparsable reply, is ignored.
     */
    private void decodeResultJsonComentList(JSONObject jsonObject) {

        if (jsonObject == null) {
            return;
        }
        String status = null;
        try {
            // status stays null when result.status is missing, which sends control to the else
            // branch below.
            status = jsonObject.getJSONObject("result").getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("true".equals(status)) {
            try {
                JSONObject json = jsonObject
                        .getJSONObject("data");

                JSONArray jsonArray = json.getJSONArray("comments");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    String description = itemJson
                            .getString("title");
                    JSONObject jsonUser = itemJson
                            .getJSONObject("user");
                    String name = jsonUser.getString("name");
                    // An empty name falls back to last_name.
                    if (name.equals("")) {
                        name = jsonUser.getString("last_name");
                    }
                    String date = itemJson
                            .getString("date");
                    // images and video are kept as raw text and handed unparsed to ComentBody.
                    String images = itemJson
                            .getString("images");
                    String videos = itemJson
                            .getString("video");

                    // Items are appended to comentBodies, which this method never clears, and the
                    // adapter below is built over that whole list.
                    comentBodies.add(new ComentBody(
                            description, name, date, images, videos
                    ));
                }
                comentList.setLayoutManager(llm);
                comentBodyAdapter = new ComentBodyAdapter(context, comentBodies);
                comentList.setAdapter(comentBodyAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A status other than "true" shows the reply's description as a toast; if that key
                // is missing the error is only logged.
                Toast.makeText(this, jsonObject.getString("description "), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background request for comments; execute takes the URL, problem id, page and page size in
     * that order.
     */
    class comentList extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(strings[0]);


            List<NameValuePair> nameValuePairList = new ArrayList<>();
            nameValuePairList.add(new BasicNameValuePair("problem_id", strings[1]));
            nameValuePairList.add(new BasicNameValuePair("page", strings[2]));
            nameValuePairList.add(new BasicNameValuePair("page_size", strings[3]));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
                // BasicResponseHandler returns the body for a 2xx reply and throws an IOException
                // subclass otherwise, so any failure leaves result null.
                result = client.execute(httpPost, new BasicResponseHandler());

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            JSONObject jsonObject = null;
            // A null result skips parsing and bad JSON leaves jsonObject null; either way the
            // decoder gets null and returns at once.
            if (s != null) {
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            decodeResultJsonComentList(jsonObject);
        }
    }

    @Override
    public void onBackPressed() {
        // With the image overlay open, back only hides it; a second back finishes the activity.
        if (viewImageShow.getVisibility()==View.VISIBLE){
            viewImageShow.setVisibility(View.GONE);
        }else {
            finish();
        }
    }
}
