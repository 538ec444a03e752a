/*
 * Holds one place found by the city search: id, name and coordinates as strings, set once and read
 * through getters.
 */
package com.sollera.icitizen;

/**
 * A place found by the city search field.
 */
public class SearchCityBody {
    private String id;
    private String name;
    private String longitude;
    private String latitude;

    /**
     * Longitude comes before latitude in the argument order.
     */
    public SearchCityBody(String id, String name, String longitude, String latitude) {
        this.id = id;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
