package com.yandex.mapkit.user_location;

/** Stand-in for Yandex MapKit's UserLocationLayer: the app declares a field of this type and calls nothing on it. */
public class UserLocationLayer {
}
