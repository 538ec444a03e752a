package com.yandex.mapkit;

import android.content.Context;

/**
 * Stand-in for Yandex MapKit's MapKitFactory, which is a native SDK not served here: it keeps the
 * key and the context it is given and hands out one instance whose onStart/onStop have no
 * renderer or location service to start.
 */
public class MapKitFactory {
    private static final MapKitFactory instance = new MapKitFactory();
    private static String apiKey;
    private static Context context;

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static MapKitFactory getInstance() {
        return instance;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
