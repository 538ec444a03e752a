package com.yandex.mapkit;

/** Stand-in for Yandex MapKit's Animation: how a camera move runs and how many seconds it lasts. */
public class Animation {
    public enum Type { SMOOTH, LINEAR }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }
}
