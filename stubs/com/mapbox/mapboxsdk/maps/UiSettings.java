/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.maps;

/** Keeps the flags; the stand-in draws no compass, logo or attribution and takes no gestures. */
public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean attributionEnabled = true;
    private boolean logoEnabled = true;
    private final int[] logoMargins = new int[4];
    private int logoGravity;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
        rotateGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
        logoMargins[0] = left;
        logoMargins[1] = top;
        logoMargins[2] = right;
        logoMargins[3] = bottom;
    }

    public void setLogoGravity(int gravity) {
        logoGravity = gravity;
    }
}
