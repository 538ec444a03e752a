/*
 * Stand-in for Yandex MapKit's MapObjectCollection: placemarks and sub-collections with tap
 * listeners.
 */
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection extends MapObject {
    private final List<MapObject> children = new ArrayList<>();
    final List<MapObjectTapListener> tapListeners = new ArrayList<>();

    MapObjectCollection(MapObjectCollection parent) {
        super(parent);
    }

    public MapObjectCollection addCollection() {
        MapObjectCollection c = new MapObjectCollection(this);
        children.add(c);
        return c;
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image) {
        PlacemarkMapObject p = new PlacemarkMapObject(this, point, image);
        children.add(p);
        return p;
    }

    /**
     * Listeners are held strongly here, unlike MapKit, which holds them weakly so callers must
     * keep their own reference.
     */
    public void addTapListener(MapObjectTapListener listener) {
        tapListeners.add(listener);
    }

    public void clear() {
        for (MapObject o : children) o.parent = null;
        children.clear();
    }

    /** The placemarks placed directly in this collection, for tests to count and tap. */
    public List<PlacemarkMapObject> getPlacemarks() {
        List<PlacemarkMapObject> list = new ArrayList<>();
        for (MapObject o : children) if (o instanceof PlacemarkMapObject) list.add((PlacemarkMapObject) o);
        return list;
    }
}
