package com.yandex.mapkit;

/** Stand-in for Yandex MapKit's GeoObjectCollection: the app only creates one and reads nothing from it. */
public class GeoObjectCollection {
}
