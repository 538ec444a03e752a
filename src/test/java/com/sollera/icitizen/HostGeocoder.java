package com.sollera.icitizen;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's geocoder: every Geocoder the app makes answers with the addresses the test gives
 * (Robolectric's own answers only on the one instance it was fed, and the app makes a new one per
 * lookup). Named in robolectric.properties.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
