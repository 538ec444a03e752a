/*
 * Starts the VK SDK with the application once, as the process starts, before any screen uses it.
 */
package com.sollera.icitizen;

import android.app.Application;

import com.vk.sdk.VKSdk;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }
}
