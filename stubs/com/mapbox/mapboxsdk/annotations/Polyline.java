/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Annotation {
    private List<LatLng> points = new ArrayList<>();
    private int color = 0xFF000000;
    private float width = 10;

    /** The polyline's own list of points. */
    public List<LatLng> getPoints() {
        return points;
    }

    /** Copies the points. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    void setWidth(float width) {
        this.width = width;
    }
}
