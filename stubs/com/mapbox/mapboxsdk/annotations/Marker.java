/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class Marker extends Annotation {
    private LatLng position;
    private Icon icon;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Icon getIcon() {
        return icon;
    }

    void setIcon(Icon icon) {
        this.icon = icon;
    }
}
