/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Anchor and flatness only place a drawn marker, so the stand-in ignores them. */
public final class MarkerViewOptions {
    private final Marker marker = new Marker();

    public MarkerViewOptions position(LatLng position) {
        marker.setPosition(position);
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        marker.setIcon(icon);
        return this;
    }

    public MarkerViewOptions anchor(float u, float v) {
        return this;
    }

    public MarkerViewOptions flat(boolean flat) {
        return this;
    }

    public Marker getMarker() {
        return marker;
    }
}
