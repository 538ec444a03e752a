/*
 * Stand-in for Yandex MapKit's UserLocationLayer: the app declares a field of this type and calls
 * nothing on it.
 */
package com.yandex.mapkit.user_location;

public class UserLocationLayer {
}
