/*
 * Holds one nearby place for the city panel: its id, type name, display name and coordinates. All
 * are strings, set once by the constructor and read through getters only.
 */
package com.sollera.icitizen;

/**
 * One of the nearest places offered in the city panel.
 */
public class ChooseCity {
    private String id;
    private String type_name;
    private String name;
    private String lon;
    private String lat;

    /**
     * Longitude comes before latitude in the argument order.
     */
    public ChooseCity(String id, String type_name, String name, String lon, String lat) {
        this.id = id;
        this.type_name = type_name;
        this.name = name;
        this.lon = lon;
        this.lat = lat;
    }

    public String getId() {
        return id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getName() {
        return name;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }
}
