/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public abstract class Annotation {
    private MapboxMap mapboxMap;

    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void remove() {
        if (mapboxMap != null) {
            mapboxMap.removeAnnotation(this);
        }
    }
}
