package com.yandex.mapkit.map;

/** Stand-in for Yandex MapKit's CameraUpdateSource: whether a camera move came from the user or the code. */
public enum CameraUpdateSource { GESTURES, APPLICATION }
