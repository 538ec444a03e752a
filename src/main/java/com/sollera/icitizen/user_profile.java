/*
 * Profile screen that shows the saved login and full name from the mysettings preferences. It then
 * runs a background task that posts the saved credentials to the login endpoint and afterwards
 * posts to the profile endpoint with the same HTTP client. When the task ends, onPostExecute
 * parses both bodies, and decodeResultIntoJson fills the four problem counters from the profile
 * statistics or shows an error dialog. The response and profileResponse fields carry the replies
 * from the background thread to the UI-thread callbacks. Logging out writes status "false" to the
 * same preferences and opens MainActivity.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class user_profile extends AppCompatActivity {
    SharedPreferences mSettings;
    /**
     * Name of the preferences file. Status, login, password and fullname are read from it here,
     * and status is overwritten on logout.
     */
    public static final String APP_PREFERENCES = "mysettings";
    ImageButton imageButton;
    TextView user_profile_header;
    TextView user_profile_registration_date;
    String status;
    TextView allProblem;
    TextView finishedProblem;
    TextView in_progressProblem;
    TextView openProblem;
    String login;
    String password;
    ImageView logout_button;
    String fullname;
    String urlLogin = "https://service.example/api/user/login";
    String urlProfile = "https://service.example/api/user/profile";
    String response;
    String profileResponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        setContentView(R.layout.activity_user_profile);
        imageButton = findViewById(R.id.imageButton);
        user_profile_header = findViewById(R.id.user_profile_header);
        allProblem = findViewById(R.id.allProblem);
        finishedProblem = findViewById(R.id.finishedProblem);
        in_progressProblem = findViewById(R.id.in_progressProblem);
        openProblem = findViewById(R.id.openProblem);
        user_profile_registration_date = findViewById(R.id.user_profile_registration_date);

        // The credentials are loaded only when a status key exists. Otherwise the four strings
        // stay null and are still shown and sent as they are.
        if (mSettings.contains("status")) {
            status = mSettings.getString("status", "");
            login = mSettings.getString("login", "");
            password = mSettings.getString("password", "");
            fullname = mSettings.getString("fullname", "");
        }

        logout_button = findViewById(R.id.logout_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        user_profile_header.setText(login);
        user_profile_registration_date.setText(fullname);
        // Argument order matters: doInBackground reads params[0] and params[1] as the two URLs,
        // and params[2] and params[3] as login and password.
        new AsyncRequest().execute(urlLogin, urlProfile, login, password);


        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the status key changes, to the string "false". Login, password and fullname
                // stay stored.
                final SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("status", "false");
                editor.apply();
                Intent intent = new Intent(user_profile.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    class AsyncRequest extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppostLogin = new HttpPost(params[0]);
            HttpPost httppostProfile = new HttpPost(params[1]);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            List<NameValuePair> nameValuePairsProfile = new ArrayList<>();
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            nameValuePairs.add(new BasicNameValuePair("login", params[2]));
            nameValuePairs.add(new BasicNameValuePair("password", params[3]));

            try {
                // передача данных
                httppostLogin.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httppostProfile.setEntity(new UrlEncodedFormEntity(nameValuePairsProfile));

                // The login post runs first, so the profile post follows it on the same
                // DefaultHttpClient. BasicResponseHandler returns the body as a string and throws
                // on an error status. The IOException catch absorbs that, leaving the field at its
                // earlier value.
                response = httpClient.execute(httppostLogin, responseHandler);
                profileResponse = httpClient.execute(httppostProfile, responseHandler);


            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the login body. The profile body reaches onPostExecute only through the
            // profileResponse field.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonResponse = null;
            JSONObject jsonProfile = null;
            try {
                // Each body is parsed only when present. A null or unparsable profile body leaves
                // jsonProfile null, which decodeResultIntoJson reports as a network error.
                if (result != null) jsonResponse = new JSONObject(result);
                if (profileResponse != null) jsonProfile = new JSONObject(profileResponse);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Чтение данных из json
            decodeResultIntoJson(jsonResponse, jsonProfile);
        }
    }

    /**
     * Success is judged only by the profile reply, whose result.status must be the string "true".
     * For example,
     * {"result":{"status":"true"},"data":{"statistic":{"total":"5","open":"2","in_progress":"1","finished":"2"}}}
     * sets the counters to 5, 2, 1 and 2.
     */
    private void decodeResultIntoJson(JSONObject jsonResponse, JSONObject jsonProfileResponce) {
        if (jsonProfileResponce == null || !jsonProfileResponce.has("result")) {
            new Error_Dialog_Class().showDialog(this, "", getString(R.string.default_network_error));
            return;
        }
        String result = null;
        // If result.status is missing or not readable, result stays null and the else branch runs.
        try {
            result = jsonProfileResponce.getJSONObject("result").getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("true".equals(result)) {
            try {
                // getString also returns numeric JSON values as text. Any missing statistic key
                // stops the updates at that point, so some counters may keep their old text.
                JSONObject stats = jsonProfileResponce.getJSONObject("data").getJSONObject("statistic");
                String total = stats.getString("total");
                String open = stats.getString("open");
                String in_progress = stats.getString("in_progress");
                String finished = stats.getString("finished");
                allProblem.setText(total);
                finishedProblem.setText(finished);
                in_progressProblem.setText(in_progress);
                openProblem.setText(open);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // On failure, the message comes from the login reply stored in response, not from
                // the profile reply.
                JSONObject jsonObject = new JSONObject(response);
                String description = jsonObject.getString("description ");
                new Error_Dialog_Class().showDialog(this, "Внимание", description);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
