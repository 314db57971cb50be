/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.style.layers;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }
}
