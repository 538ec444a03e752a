/*
 * Signs a user in, or asks for a password reset, from a login form. Button handlers check the
 * email against the platform address pattern and check the network. They then start one of two
 * AsyncTasks that POST form fields and pass the parsed reply to a decode method on the main
 * thread. Both tasks write the raw reply text into the shared response field, and the decode
 * methods read it back for error descriptions. A successful login stores the user's name, id,
 * login and password in the mysettings preferences and closes the activity; a successful reset
 * shows a notice dialog.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginActivity extends AppCompatActivity {

    // имя файла настроек
    public static final String APP_PREFERENCES = "mysettings";

    EditText ELogin;
    EditText passwordText;
    Button loginBtn, forget_password;
    TextView regestr,textView;

    Context context;
    /**
     * response holds the raw body of the latest reply; each background task sets it to null before
     * its request, and the decode methods parse it again when status is not true.
     */
    String Login, response, response1, name, lastname, id, password, urlLogin = "https://service.example/api/user/login",urlForgotPassword="https://service.example/api/user/forgot_password";
    String msg,titleError,  errorEmail;
    Error_Dialog_Class error_dialog_class;
    ImageButton imageButton;

    /**
     * Opened in onCreate in private mode; the login decode method writes the session values here.
     */
    SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        error_dialog_class = new Error_Dialog_Class();
        // Body text of the invalid-email dialog in the forgot-password handler; that dialog's
        // title comes from titleError.
        errorEmail=getApplication().getString(R.string.incorrect_email_message);
        imageButton=findViewById(R.id.imageButton);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        // компоненты
        textView = findViewById(R.id.welcome_t);
        ELogin = findViewById(R.id.login_f);
        passwordText = findViewById(R.id.password_f);
        loginBtn = findViewById(R.id.login);//кнопка войти
        forget_password=findViewById(R.id.forget_password);
        regestr = findViewById(R.id.registration_l);//кнопка зарегестрироваться
        // The markup becomes a link span. The movement method below makes it respond to taps, and
        // stripUnderlines must run after this setText because it rewrites the spans of the text
        // already set.
        regestr.setText(Html.fromHtml("Войдите или <a href='com.sollera.icitizen.app://parameter'>зарегистрируйтесь</a> чтобы продолжить"));
        // make the links clickable
        regestr.setMovementMethod(LinkMovementMethod.getInstance());
        // strip the underlines
        stripUnderlines(regestr);

       // The top image button only closes the activity; nothing is saved.
       imageButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               finish();
           }
       });


        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenating with an empty string always yields a String; an empty login then
                // fails the email match below, so this handler needs no separate empty check.
                Login = "" + ELogin.getText().toString();
                password = "" + passwordText.getText();
                if (isEmailValid(Login) == false) {
                    titleError = "Указан неверный email";
                    msg = "";

                    error_dialog_class.showDialog(LoginActivity.this, titleError, errorEmail);
                } else {
                    if (NetworkManager.isNetworkAvailable(context)) {
                        // Arguments are positional: the URL first, then the login that
                        // doInBackground posts as the login field.
                        new AsyncRequestPassword().execute(urlForgotPassword,Login);
                    } else {
                        String error = context.getResources().getString(R.string.default_network_error);
                        new Error_Dialog_Class().showDialog(LoginActivity.this, "", error);
                    }
                }
            }
        });


        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //сбор данных из полей формы
                Login = "" + ELogin.getText().toString();
                password = "" + passwordText.getText();
                // Empty fields and a malformed email show the same toast; only input that passes
                // both checks and the network check reaches the request.
                if(Login.length()==0||password.length()==0){
                    Toast.makeText(context,"Проверьте корректность введенных данных",Toast.LENGTH_SHORT).show();
                } else {
                    if (isEmailValid(Login) == false) {
                        Toast.makeText(context,"Проверьте корректность введенных данных",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (NetworkManager.isNetworkAvailable(context)) {
                            // doInBackground reads the URL, login and password from positions 0, 1
                            // and 2, so this order must be kept.
                            new AsyncRequest().execute(urlLogin, Login, password);
                        } else {

                            String error = context.getResources().getString(R.string.default_network_error);
                            new Error_Dialog_Class().showDialog(LoginActivity.this, "", error);
                        }
                    }
                }
            }
        });
    }


    /**
     * Runs on the main thread from AsyncRequest.onPostExecute. A null object, which the caller
     * passes for a failed request or an unparsable body, or an object without result, shows the
     * generic network error instead.
     */
    private void decodeResultIntoJson(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("result")) {
            error_dialog_class.showDialog(LoginActivity.this, "", getString(R.string.default_network_error));
            return;
        }
        String status = null;
        try {
            status = jsonObject.getJSONObject("result").getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Status is compared as the string true; any other value, such as false, goes to the
        // description branch.
        if (status.equals("true")) {
            try {
                JSONObject data=jsonObject.getJSONObject("data");
                JSONObject user=data.getJSONObject("user");
                name=user.getString("name");
                lastname=user.getString("last_name");
                id=user.getString("id");
                // Saved keys are status, fullname, id, login and password; fullname is last name,
                // a space, then first name, so name First and last_name Last give Last First.
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("status", status);
                editor.putString("fullname", lastname + " " + name);
                editor.putString("id", id);
                editor.putString("login", Login);
                editor.putString("password", password);
                // apply queues the write in the background, so finish can close the screen at once
                // while the values are still being stored.
                editor.apply();
                finish();
            } catch (JSONException e) {
                // A missing data, user or field key stops before the editor, so nothing is saved
                // and the screen stays open.
                e.printStackTrace();
            }
        } else {
            try {
                // Parses the raw text kept in the response field, not the object passed in, and
                // toasts its description.
                JSONObject deskr = new JSONObject(response);
                String desc = deskr.getString("description ");
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches the platform EMAIL_ADDRESS pattern against the whole input; an empty string does not
     * match.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Posts only the login as a form field to the reset URL; the reply goes to
     * decodeResultIntoJsonRepPassword.
     */
    class AsyncRequestPassword extends AsyncTask<String, String, String> {
        protected String doInBackground(String... args) {

            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(args[0]);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("login", args[1]));

            // Cleared first, so a failed request returns null and the decode methods see no text
            // left over from an earlier reply.
            response = null;
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responsehandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string when the status is below 300
                // and throws HttpResponseException, an IOException, otherwise; that is caught
                // below and null is returned.
                response = client.execute(httpPost, responsehandler);

            } catch (IOException e) {
                e.printStackTrace();

            }
            return response;
        }

        protected void onPostExecute(String ServerResponse) {
            super.onPostExecute(ServerResponse);
            JSONObject jo = null;
            try {
                // A null reply, or one that is not a JSON object, leaves jo null, and the decode
                // method reports that as a network error.
                if (ServerResponse != null) jo = new JSONObject(ServerResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultIntoJsonRepPassword(jo);

        }
    }


    /**
     * Same request as AsyncRequestPassword with the password field added; its result feeds
     * decodeResultIntoJson.
     */
    class AsyncRequest extends AsyncTask<String, String, String> {
        protected String doInBackground(String... args) {

            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(args[0]);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("login", args[1]));
            nameValuePairs.add(new BasicNameValuePair("password", args[2]));

            response = null;
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responsehandler = new BasicResponseHandler();
                response = client.execute(httpPost, responsehandler);

            } catch (IOException e) {
                e.printStackTrace();

            }
            return response;
        }

        protected void onPostExecute(String ServerResponse) {
            super.onPostExecute(ServerResponse);
            JSONObject jo = null;
            try {
                if (ServerResponse != null) jo = new JSONObject(ServerResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultIntoJson(jo);

        }
    }

    /**
     * Handles the reset reply the same way decodeResultIntoJson handles a login. A status of true
     * shows the reset notice from resources in a dialog titled by titleError; anything else toasts
     * the description from the raw response text.
     */
    private void decodeResultIntoJsonRepPassword(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("result")) {
            error_dialog_class.showDialog(LoginActivity.this, "", getString(R.string.default_network_error));
            return;
        }
        String status = null;
        try {
            status = jsonObject.getJSONObject("result").getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (status.equals("true")) {
            titleError = "Внимание";
            msg = getApplication().getString(R.string.forgot_password_message);

            error_dialog_class.showDialog(LoginActivity.this, titleError, msg);

        } else {
            try {
                JSONObject deskr = new JSONObject(response);
                String desc = deskr.getString("description ");
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the view's text into a new SpannableString and replaces each URLSpan with a
     * URLSpanNoUnderline over the same start and end. Links keep their target and click handling
     * but lose the underline.
     */
    private void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        /**
         * The base call applies the link color and the underline, so the underline is turned off
         * after that call, not before.
         */
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
