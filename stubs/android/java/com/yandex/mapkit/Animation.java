/*
 * Stand-in for Yandex MapKit's Animation: how a camera move runs and how many seconds it lasts.
 */
package com.yandex.mapkit;

public class Animation {
    public enum Type { SMOOTH }

    private final float duration;

    public Animation(Type type, float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }
}
