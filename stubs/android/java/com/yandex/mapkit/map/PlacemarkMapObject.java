/*
 * Stand-in for Yandex MapKit's PlacemarkMapObject: an icon at a point; nothing is drawn here.
 */
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private Point geometry;
    private final ImageProvider icon;

    PlacemarkMapObject(MapObjectCollection parent, Point geometry, ImageProvider icon) {
        super(parent);
        this.geometry = geometry;
        this.icon = icon;
    }

    public Point getGeometry() {
        return geometry;
    }

    public void setGeometry(Point geometry) {
        this.geometry = geometry;
    }

    /**
     * The user's tap on this placemark, as the host's input path: a hidden or removed placemark
     * takes no taps; otherwise the tap listeners of its collection, then of the collections
     * above, are asked in turn until one returns true. Returns whether one handled it.
     */
    public boolean tap() {
        for (MapObject o = this; o != null; o = o.parent) {
            if (!o.visible) return false;
        }
        for (MapObjectCollection c = parent; c != null; c = c.parent) {
            for (MapObjectTapListener l : c.tapListeners) {
                if (l.onMapObjectTap(this, geometry)) return true;
            }
        }
        return false;
    }
}
