/*
 * Runs a VK login asking for the wall and friends scopes as soon as the activity is created. The
 * login result comes back through onActivityResult; when VKSdk recognises it, success opens
 * MainActivity and an error goes back. Results VKSdk does not handle are passed on to the
 * superclass.
 */
package com.sollera.icitizen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class VKAuth extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v_k_auth);

        VKSdk.login(this, "wall", "friends");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns true when the result belongs to its login and calls the
        // callback; only otherwise does super receive it.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                Intent intent = new Intent(VKAuth.this, MainActivity.class);
                startActivity(intent);
            }
            @Override
            public void onError(VKError error) {
               // On a login error back runs, which finishes this activity by default.
               onBackPressed();

            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
