/*
 * Stand-in for Yandex MapKit's CameraUpdateSource: whether a camera move came from the user or the
 * code.
 */
package com.yandex.mapkit.map;

public enum CameraUpdateSource { GESTURES, APPLICATION }
