/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Collections;

public final class PolylineOptions {
    private final Polyline polyline = new Polyline();

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(polyline.getPoints(), points);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            polyline.getPoints().add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.setColor(color);
        return this;
    }

    public PolylineOptions width(float width) {
        polyline.setWidth(width);
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
