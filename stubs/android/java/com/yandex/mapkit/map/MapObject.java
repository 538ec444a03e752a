/*
 * Stand-in for Yandex MapKit's MapObject, part of a native renderer not served here: something
 * placed on the map, with the user data the app attaches and a visibility switch.
 */
package com.yandex.mapkit.map;

public class MapObject {
    MapObjectCollection parent;
    boolean visible = true;
    private Object userData;

    MapObject(MapObjectCollection parent) {
        this.parent = parent;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
