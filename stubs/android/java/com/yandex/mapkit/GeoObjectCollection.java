/*
 * Stand-in for Yandex MapKit's GeoObjectCollection: the app only creates one and reads nothing from
 * it.
 */
package com.yandex.mapkit;

public class GeoObjectCollection {
}
