/*
 * Stand-in for Yandex MapKit's Map, which is a native renderer not served here: it draws no
 * tiles but keeps the camera, the placed objects and the listeners. A move ends at once, or on
 * the main looper after an animation's duration, and then tells the camera listeners with
 * finished = true. The visible region is north-up around the target, half as many degrees
 * wide for each zoom level: 180 / 2^zoom either side, latitude kept within +-90.
 */
package com.yandex.mapkit.map;

import android.os.Handler;
import android.os.Looper;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class Map {
    /** Told whether an animated move reached its position (false when a later move replaced it). */
    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapObjectCollection mapObjects = new MapObjectCollection(null);
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final List<InputListener> inputListeners = new ArrayList<>();
    private CameraPosition position = new CameraPosition(new Point(0, 0), 0, 0, 0);
    private int moves;
    private boolean scrollGestures = true, zoomGestures = true, rotateGestures = true;

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public CameraPosition getCameraPosition() {
        return position;
    }

    public VisibleRegion getVisibleRegion() {
        double half = 180 / Math.pow(2, position.getZoom());
        Point t = position.getTarget();
        return new VisibleRegion(
                new Point(Math.min(90, t.getLatitude() + half), t.getLongitude() + half),
                new Point(Math.max(-90, t.getLatitude() - half), t.getLongitude() - half));
    }

    public void move(CameraPosition cameraPosition) {
        moves++;
        finish(cameraPosition, CameraUpdateSource.APPLICATION);
    }

    public void move(final CameraPosition cameraPosition, Animation animation, final CameraCallback callback) {
        final int move = ++moves;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean completed = move == moves;
                if (completed) finish(cameraPosition, CameraUpdateSource.APPLICATION);
                if (callback != null) callback.onMoveFinished(completed);
            }
        }, (long) (animation.getDuration() * 1000));
    }

    /**
     * The user's finished drag, pinch or turn, as the host's input path: the parts whose
     * gestures are switched off stay as they were, and with all of them off nothing moves.
     */
    public void gesture(CameraPosition to) {
        if (!scrollGestures && !zoomGestures && !rotateGestures) return;
        moves++;
        finish(new CameraPosition(scrollGestures ? to.getTarget() : position.getTarget(),
                zoomGestures ? to.getZoom() : position.getZoom(),
                rotateGestures ? to.azimuth : position.azimuth, to.tilt), CameraUpdateSource.GESTURES);
    }

    /** The user's tap on the map outside any placemark, as the host's input path. */
    public void tap(Point point) {
        for (InputListener l : new ArrayList<>(inputListeners)) l.onMapTap(this, point);
    }

    private void finish(CameraPosition cameraPosition, CameraUpdateSource source) {
        position = cameraPosition;
        for (CameraListener l : new ArrayList<>(cameraListeners)) {
            l.onCameraPositionChanged(this, cameraPosition, source, true);
        }
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    public void addInputListener(InputListener listener) {
        inputListeners.add(listener);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
