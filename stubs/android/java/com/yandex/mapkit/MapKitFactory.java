/*
 * Stand-in for Yandex MapKit's MapKitFactory, which is a native SDK not served here: it needs
 * neither the key nor the context it is given and hands out one instance whose onStart/onStop
 * have no renderer or location service to start.
 */
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static final MapKitFactory instance = new MapKitFactory();

    public static void setApiKey(String key) {
    }

    public static void initialize(Context ctx) {
    }

    public static MapKitFactory getInstance() {
        return instance;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
