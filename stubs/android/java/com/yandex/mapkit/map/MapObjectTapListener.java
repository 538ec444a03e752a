/*
 * Stand-in for Yandex MapKit's MapObjectTapListener: returns true when it has handled the tap.
 */
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface MapObjectTapListener {
    boolean onMapObjectTap(MapObject mapObject, Point point);
}
