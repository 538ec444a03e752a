/*
 * Shows a splash screen and then opens MainActivity, asking for fine location first if it is not
 * yet granted. With the permission already held, or granted in answer to the request, MainActivity
 * starts after 5000 ms through a delayed post on the shared handler. When it is refused, or the
 * request ends with no result, MainActivity starts at once. The splash finishes itself after
 * starting MainActivity, and onDestroy drops any delayed start still pending, so leaving the
 * splash early never opens MainActivity later.
 */
package com.sollera.icitizen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;

public class Splash_f  extends AppCompatActivity{
    /**
     * Delay in milliseconds, 5000 being five seconds, before MainActivity starts.
     */
    private final int SPLASH_DISPLAY_LENGHT = 5000;
    private FusedLocationProviderClient fusedLocationClient;
    /** Holds the delayed start of MainActivity, which onDestroy drops when the user leaves first. */
    private final Handler handler = new Handler();

    /**
     * Code 0 ties the location request to the case handled in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_fr);

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED){

		
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(Splash_f.this,MainActivity.class);
                    startActivity(mainIntent);
                    // Finishing here keeps the splash out of the back stack, so back in
                    // MainActivity does not return to it.
                    finish();
                }
            },SPLASH_DISPLAY_LENGHT);
        
        }
        else  ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults, as when the request is cancelled, counts as a refusal and
                // opens MainActivity without waiting.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent mainIntent = new Intent(Splash_f.this,MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    },SPLASH_DISPLAY_LENGHT);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed start.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
