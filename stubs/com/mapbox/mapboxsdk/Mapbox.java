/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Starts the SDK with the access token; a MapView needs this first. */
    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null || !instance.accessToken.equals(accessToken)) {
            instance = new Mapbox(accessToken);
        }
        return instance;
    }

    public static synchronized String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }
}
