/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.Mapbox;

/** A blank view that owns its MapboxMap; the map is handed out once ready, on the main looper. */
public class MapView extends FrameLayout {
    private final MapboxMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Mapbox.getAccessToken() == null) {
            throw new IllegalStateException(
                    "Call Mapbox.getInstance(context, accessToken) before a MapView is created");
        }
        map = new MapboxMap(this);
        setBackgroundColor(0xFFE8E4D8);
    }

    public void setStyleUrl(String url) {
        map.setStyleUrl(url, null);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
