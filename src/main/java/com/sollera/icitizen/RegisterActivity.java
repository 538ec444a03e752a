/*
 * Runs a two-stage sign-up on one screen: a registration form, then an activation panel where the
 * user enters a code the server sends. Form fields are checked locally, and only valid input is
 * posted. Each network call runs in an AsyncTask whose onPostExecute parses the reply into a
 * JSONObject and passes it to a matching decode method on the UI thread. The shared idUser field
 * links the stages: the registration reply sets it, and the confirm and resend requests send it
 * back. A successful confirmation saves the profile and credentials to private preferences and
 * opens MainActivity; a two-minute countdown gates the resend button.
 */
package com.sollera.icitizen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity{

    /**
     * Name of the private preferences file that receives the confirmed account's full name,
     * status, id, login and password.
     */
    public static final String APP_PREFERENCES ="mysettings";
    SharedPreferences mSettings;
    public static String tokenUrl;
    public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
    CallbackManager callbackManager;
    Button register,send,resend_code,vk,fb;
    ImageButton imageButton;
    MaskedEditText phone_input;
    EditText email_f,first_name_f,last_name_f,password_f,repeat_password_f,resend_code_edit;
    /**
     * email and password are kept from the send click so decodeResultIntoJsonTrue can save them
     * after confirmation. idUser stays null until a registration reply supplies it. sposob holds
     * the last social login started and decides how onActivityResult routes results.
     */
    String email,password,rep_password,idUser,sposob;
    /**
     * Phone number with only digits, rebuilt from the masked input on every send click.
     */
    String number = "";
    CheckBox agreement_checkbox;
    TextView adreeOferta;
    Context context;
    Integer countClick = 0;
    VKAccessToken access_token;
    /**
     * Permissions passed to VKSdk.login when the vk button is pressed.
     */
    private String[] scope = new String[]{"wall","messages"};
    ArrayList arrayScope;
    ScrollView scrollReg,scrollActivity;
    String urlReg="https://civic-app.example/api/user/registration";
    String urlAc="https://civic-app.example/api/user/confirm";
    String urlResend="https://civic-app.example/api/user/resend";
    /**
     * Shared by all three AsyncTasks; each request resets it to null before executing.
     */
    String response,maskedPhone;
    /**
     * Minutes and seconds left on the resend countdown, recomputed on every tick in createTimer.
     */
    long sec=0, min=0;
    String VK_AUTH_URL="";
    Integer id_vk;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK and callback manager are set up before any button can be pressed, because
        // onActivityResult forwards non-vk results to callbackManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginResult.getAccessToken().getToken();
                        String token = String.valueOf(loginResult.getAccessToken().getToken());
                        }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        setContentView(R.layout.activity_register);
        resend_code = findViewById(R.id.resend_code);
        getIntent().getData();
        adreeOferta = findViewById(R.id.adreeOferta);
        scrollReg=findViewById(R.id.scrollReg);
        scrollActivity=findViewById(R.id.scrollActivity);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        context =  this;

        resend_code_edit = findViewById(R.id.resend_code_edit);
        register = findViewById(R.id.register);
        imageButton = findViewById(R.id.imageButton);
        phone_input = findViewById(R.id.phone_input);
        email_f = findViewById(R.id.email_f);
        agreement_checkbox = findViewById(R.id.agreement_checkbox);
        first_name_f = findViewById(R.id.first_name_f);
        last_name_f = findViewById(R.id.last_name_f);
        password_f = findViewById(R.id.password_f);
        repeat_password_f = findViewById(R.id.repeat_password_f);
        send = findViewById(R.id.send);
        vk = findViewById(R.id.vk);
        fb = findViewById(R.id.fb);
        id_vk = this.getResources().getInteger(R.integer.com_vk_sdk_AppId);
        // Composed from the app id held as an integer resource and the fixed redirect constant.
        VK_AUTH_URL = "https://oauth.vk.com/authorize?client_id="+id_vk+"&display=page&redirect_uri="+REDIRECT_URL+"&scope=friends&response_type=token&v=5.59";

        // The agreement text holds one link with a custom scheme, and LinkMovementMethod makes it
        // tappable. stripUnderlines must run after setText because it rebuilds the spans from the
        // text currently shown.
        adreeOferta.setText(Html.fromHtml("Я согласен с <a href='com.sollera.icitizen.ofer://parameter'>условиями предоставления услуг</a>"));
        adreeOferta.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(adreeOferta);



        resend_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends idUser, which is set only by a successful registration reply. createTimer
                // disables this button for two minutes after each code is sent.
                new RegisterActivity.AsyncRequestResendCode().execute(urlResend,idUser);
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed, so the arrow either leaves the screen or returns
                // from the activation panel to the form.
                onBackPressed();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirms the code typed into resend_code_edit for the registered idUser. When
                // offline, a dialog is shown instead and no request starts.
                if(NetworkManager.isNetworkAvailable(context)) {
                    new RegisterActivity.AsyncRequestActivession().execute(urlAc, idUser, resend_code_edit.getText().toString());
                }
                else{
                    String error = getResources().getString(R.string.default_network_error);
                    new Error_Dialog_Class().showDialog(RegisterActivity.this,"",error);
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                maskedPhone = phone_input.getText().toString();
                number = "";
                // keep only the digits of the masked phone number
                for(int i=0;i<maskedPhone.length();i++){
                    // Only '+', '(', ')' and '-' are removed, and every other character is kept.
                    // For example, +7(912)345-67-89 becomes 79123456789.
                    if(maskedPhone.charAt(i) != '+' && maskedPhone.charAt(i) != '(' && maskedPhone.charAt(i) != ')' && maskedPhone.charAt(i) != '-' ){
                        number+=maskedPhone.charAt(i);
                    }
                }

                email = email_f.getText().toString();
                password = password_f.getText().toString();
                rep_password = repeat_password_f.getText().toString();

                // The length check uses the masked field, not number. A value shaped like
                // +7(912)345-67-89 is exactly 16 characters. The checks run in order, so only the
                // first failing one shows a toast.
                if(phone_input.length()<16){
                    Toast.makeText(RegisterActivity.this, "Введите номер телефона!", Toast.LENGTH_SHORT).show();
                }
                else if(email_f.getText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this, "Введите вашу почту!", Toast.LENGTH_SHORT).show();
                }
                else if(password_f.getText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this, "Введите пароль!", Toast.LENGTH_SHORT).show();
                }
                else if(repeat_password_f.getText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this, "Повторите пароль!", Toast.LENGTH_SHORT).show();
                }
                else if(password.equals(rep_password)) {
                    if(agreement_checkbox.isChecked()) {
                        if(NetworkManager.isNetworkAvailable(context)) {
                            // Argument order matters: AsyncRequest reads url, email, password,
                            // phone, first name and last name from args[0] to args[5]. It sends
                            // the email as both login and email.
                            new RegisterActivity.AsyncRequest().execute(urlReg, email, password, number, first_name_f.getText().toString(), last_name_f.getText().toString());
                            // Clearing number here does not affect the request, because the task
                            // already holds the string in its varargs array.
                            number = "";
                        }
                        else{
                            String error = getResources().getString(R.string.default_network_error);
                            new Error_Dialog_Class().showDialog(RegisterActivity.this,"",error);
                        }
                    }
                    else{
                        Toast.makeText(RegisterActivity.this, "Вам необходимо согласиться с условиями предоставления услуг!", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(RegisterActivity.this, "Пароли не совпадают!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        vk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                VKSdk.login(RegisterActivity.this, scope);
                // Recorded so that onActivityResult hands the login result to the VK handler.
                sposob="vk";
            }
        });


        fb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LoginManager.getInstance()
                        .logInWithReadPermissions(RegisterActivity.this, Arrays.asList("public_profile", "user_friends"));
                sposob="fb";

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are routed by the last social button pressed. For vk, VKSdk consumes them, and
        // super runs only when VKSdk did not. In every other case, including when no button was
        // pressed, the Facebook callback manager receives them and super runs as well.
        if("vk".equals(sposob)){
            if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                        @Override
                        public void onResult(VKAccessToken res) {
                        }

                        @Override
                        public void onError(VKError error) {
                            // Произошла ошибка авторизации (например, пользователь запретил авторизацию))
                        }
                    }
                    )) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the registration reply. A null object or one without "result" shows the default
     * network error; this covers I/O failure, an error HTTP status or an unparseable body. When
     * status is "true", it hides the form, shows the activation panel, starts the resend countdown
     * and stores data.user_id in idUser. Otherwise it shows result.error.description in a dialog.
     */
    private void decodeResultIntoJson(JSONObject result) {
        if (result == null || !result.has("result")) {
            new Error_Dialog_Class().showDialog(this, "", getString(R.string.default_network_error));
            return;
        }
        String status = null;
        try {
            status = result.getJSONObject("result").getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(status.equals("true")){
            scrollReg.setVisibility(scrollReg.GONE);
            scrollActivity.setVisibility(scrollActivity.VISIBLE);
            createTimer();
            try {
                idUser = result.getJSONObject("data").getString("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            try {
                String description = result.getJSONObject("result").getJSONObject("error").getString("description");
                new Error_Dialog_Class().showDialog(this,"Внимание",description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts as a step back between the two panels. From the activation panel it returns to the form
     * and does not leave; only from the form does it finish the activity.
     */
    @Override
    public void onBackPressed() {
        if(scrollReg.getVisibility() == View.VISIBLE) {
            finish();
        }
        else{
            scrollReg.setVisibility(scrollReg.VISIBLE);
            scrollActivity.setVisibility(scrollActivity.GONE);
        }
    }


    /**
     * Handles the confirmation reply. On success it reads data.user and saves "last_name name" as
     * fullname, along with the status, id, and the email and password kept from the send click. It
     * then opens MainActivity and finishes, so Back does not return here. startActivity sits
     * outside the try block, so navigation happens even if the user fields cannot be read. In that
     * case nothing is saved.
     */
    private void decodeResultIntoJsonTrue(JSONObject result) {
        if (result == null || !result.has("result")) {
            new Error_Dialog_Class().showDialog(this, "", getString(R.string.default_network_error));
            return;
        }
        String status = null;
        try {
            status = result.getJSONObject("result").getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(status.equals("true")){
            try {
                JSONObject data = result.getJSONObject("data");
                JSONObject user = data.getJSONObject("user");
                String name = user.getString("name");
                String last_name = user.getString("last_name");
                idUser = user.getString("id");

                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("fullname", (last_name + " " + name));
                editor.putString("status",status);
                editor.putString("id",idUser);
                editor.putString("login",email);
                editor.putString("password",password);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so MainActivity can read the values immediately.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else{
            try {
                String description = result.getJSONObject("result").getJSONObject("error").getString("description");
                new Error_Dialog_Class().showDialog(this,"Внимание",description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the text into a SpannableString and replaces each URLSpan with a URLSpanNoUnderline.
     * The replacement covers the same start and end and keeps the same URL, then the copy is set
     * back. Links still respond to taps because the replacement is itself a URLSpan.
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

    /**
     * Lets the superclass apply the normal link paint, then turns off only the underline.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Disables resend for 120 seconds and relabels the button every second as m:ss. For example,
     * 75,000 ms left gives sec 75, min 1 and sec 15, shown as 1:15. 65,000 ms takes the
     * zero-padding branch and shows 1:05. Each call starts a separate timer; onFinish restores the
     * label and re-enables the button.
     */
    public void createTimer(){
        resend_code.setEnabled(false);
        new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                sec = millisUntilFinished / 1000;
                min = sec / 60;
                sec = sec - (min * 60);
                if (sec < 10) {
                    resend_code.setText("Отправить новый код через " + min + ":0" + sec);
                } else {
                    resend_code.setText("Отправить новый код через " + min + ":" + sec);
                }
            }

            public void onFinish() {
                resend_code.setText("Отправить новый код");
                resend_code.setEnabled(true);
            }
        }.start();
    }

    /**
     * Posts the registration fields as browser-compatible multipart with UTF-8 text parts.
     * BasicResponseHandler returns the body only for a successful status. On an error status it
     * throws an IOException subclass, which the catch turns into a null result.
     */
    class AsyncRequest extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args){

            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(args[0]);
            List params = new ArrayList();
            params.add(new BasicNameValuePair("login", args[1]));
            params.add(new BasicNameValuePair("email", args[1]));
            params.add(new BasicNameValuePair("password", args[2]));
            params.add(new BasicNameValuePair("phone", args[3]));
            params.add(new BasicNameValuePair("first_name",  args[4]));
            params.add(new BasicNameValuePair("last_name",  args[5]));

            final MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            entityBuilder.addPart("login",new StringBody(args[1], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            entityBuilder.addPart("email", new StringBody(args[1], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            entityBuilder.addPart("password", new StringBody(args[2], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            entityBuilder.addPart("phone", new StringBody(args[3], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            entityBuilder.addPart("first_name", new StringBody(args[4], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));
            entityBuilder.addPart("last_name", new StringBody(args[5], ContentType.MULTIPART_FORM_DATA.withCharset("utf-8")));

            response = null;
            try {
                HttpEntity httpEntity = entityBuilder.build();
                post.setEntity(httpEntity);

                HttpResponse httpResponse = client.execute(post);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                response = responseHandler.handleResponse(httpResponse);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Runs on the UI thread. A null or unparseable body leaves resultJSON null, which
         * decodeResultIntoJson reports as a network error.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject resultJSON = null;
            try {
                if (result != null) resultJSON = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultIntoJson(resultJSON);
        }
    }

    /**
     * Posts user_id and code as URL-encoded form data. As with registration, any I/O failure or
     * error status yields null.
     */
    class AsyncRequestActivession extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args){

            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(args[0]);
            List params = new ArrayList();
            params.add(new BasicNameValuePair("user_id", args[1]));
            params.add(new BasicNameValuePair("code", args[2]));

            response = null;
            try {
                post.setEntity(new UrlEncodedFormEntity(params));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                response = client.execute(post,responseHandler);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Passes the parsed reply, or null, to decodeResultIntoJsonTrue, which decides between
         * opening the main screen and showing an error.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject resultJSON = null;
            try {
                if (result != null) resultJSON = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultIntoJsonTrue(resultJSON);
        }
    }


    /**
     * Asks the server to send a new activation code for user_id, using URL-encoded form data.
     */
    class AsyncRequestResendCode extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args){

            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(args[0]);
            List params = new ArrayList();
            params.add(new BasicNameValuePair("user_id", args[1]));

            response = null;
            try {
                post.setEntity(new UrlEncodedFormEntity(params));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                response = client.execute(post,responseHandler);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Passes the parsed reply, or null when parsing fails, to decodeResultResendCode.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject resultJSON = null;
            try {
                if (result != null) resultJSON = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            decodeResultResendCode(resultJSON);
        }
    }

    /**
     * When status is "true", shows the resend-complete message and restarts the two-minute
     * countdown, which disables the button again. Otherwise it shows the server's error
     * description. A missing reply shows the default network error.
     */
    private void decodeResultResendCode(JSONObject result) {
        if (result == null || !result.has("result")) {
            new Error_Dialog_Class().showDialog(this, "", getString(R.string.default_network_error));
            return;
        }
        String status = null;
        try {
            status = result.getJSONObject("result").getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String message = "";

        if(status.equals("true")){
            message = getResources().getString(R.string.resend_code_complete_message);
            new Error_Dialog_Class().showDialog(this,"",message);
            createTimer();
        }
        else{
            try {
                String description = result.getJSONObject("result").getJSONObject("error").getString("description");
                new Error_Dialog_Class().showDialog(this,"Внимание",description);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
