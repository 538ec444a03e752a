/*
 * Shows a web page in a WebView with JavaScript enabled, under a back button that closes the
 * screen.
 */
package com.sollera.icitizen;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class Offerta extends AppCompatActivity {
    WebView mWebview;
    ImageButton backShowProblem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerta);
        mWebview = findViewById(R.id.of_spisoc);
        backShowProblem=findViewById(R.id.backShowProblem);
        backShowProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // JavaScript is switched on before loadUrl, so scripts on the first loaded page run.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.loadUrl("https://service.example/includes/ofert.php");
    }
}
