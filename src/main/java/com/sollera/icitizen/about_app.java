/*
 * Screen whose views each lead somewhere else: the back image button closes the activity, the rate
 * button opens this app's store page, the email button opens a mail composer, the two web links
 * open URLs read from string resources in a browser, and the terms text starts the Offerta
 * activity. All wiring happens once in onCreate. The web and mapRulesPage fields only hold the
 * last URL read by their click handlers.
 */
package com.sollera.icitizen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class about_app extends AppCompatActivity {
    ImageButton imageButton;
    Button email;
    Button web_site;
    Button rate;
    String web;
    String mapRulesPage;
    TextView map_terms_service_text;
    TextView terms_service_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        email = findViewById(R.id.email);
        web_site = findViewById(R.id.web_site);
        rate = findViewById(R.id.rate);
        imageButton = findViewById(R.id.imageButton);
        map_terms_service_text=findViewById(R.id.map_terms_service_text);
        terms_service_text=findViewById(R.id.terms_service_text);
        // finish() removes this activity so the user returns to whatever started it.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();

                // The market: scheme needs an installed store app. When nothing can handle it,
                // startActivity throws ActivityNotFoundException and the same package id is opened
                // as a web store URL instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" +
                                    appPackageName)));
                }
            }
        });



        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SENDTO with a bare mailto: URI offers only mail clients. The recipient
                // goes in EXTRA_EMAIL, and the subject and body start empty.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                String[] to = {"support@service.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
               // A chooser is shown on each click, so the user picks the mail app every time.
               startActivity(Intent.createChooser(emailIntent, "Выберите приложение"));
            }
        });

        web_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from the home_web_page resource on each click and parsed into a
                // view intent for a browser.
                web = getApplication().getString(R.string.home_web_page);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,(Uri.parse(web)));
                startActivity(browserIntent);
            }
        });

        map_terms_service_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the web-site link, using the map_rules_page resource.
                mapRulesPage = getApplication().getString(R.string.map_rules_page);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,(Uri.parse(mapRulesPage)));
                startActivity(browserIntent);
            }

        });
        terms_service_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other links, the terms of service open inside the app, in the Offerta
                // activity.
                Intent intent = new Intent(about_app.this,Offerta.class);
                startActivity(intent);
            }
        });

    }

}
