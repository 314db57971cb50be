/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition update) {
        return map -> {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(update.target != null ? update.target : now.target,
                    Double.isNaN(update.zoom) ? now.zoom : update.zoom,
                    Double.isNaN(update.tilt) ? now.tilt : update.tilt,
                    Double.isNaN(update.bearing) ? now.bearing : update.bearing);
        };
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return newCameraPosition(new CameraPosition.Builder().target(latLng).build());
    }

    public static CameraUpdate zoomTo(double zoom) {
        return newCameraPosition(new CameraPosition.Builder().zoom(zoom).build());
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final double amount) {
        return map -> newCameraPosition(new CameraPosition.Builder()
                .zoom(map.getCameraPosition().zoom + amount).build()).getCameraPosition(map);
    }
}
