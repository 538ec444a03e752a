/*
 * Stand-in for Yandex MapKit's VisibleRegion: the north-east and south-west corners the camera
 * shows.
 */
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class VisibleRegion {
    private final Point topRight;
    private final Point bottomLeft;

    public VisibleRegion(Point topRight, Point bottomLeft) {
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
    }

    public Point getTopRight() {
        return topRight;
    }

    public Point getBottomLeft() {
        return bottomLeft;
    }
}
