/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
    private final String message;

    public OfflineRegionError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
