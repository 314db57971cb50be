/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/** Web Mercator with 512-pixel tiles, from the camera and the view's size in dp (north up). */
public class Projection {
    private static final double TILE_SIZE = 512;
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        CameraPosition camera = map.getCameraPosition();
        double world = TILE_SIZE * Math.pow(2, camera.zoom);
        double density = map.view.getResources().getDisplayMetrics().density;
        double halfWidth = map.view.getWidth() / density / 2;
        double halfHeight = map.view.getHeight() / density / 2;
        double x = (camera.target.getLongitude() + 180) / 360 * world;
        double y = mercatorY(camera.target.getLatitude()) * world;
        return new VisibleRegion(LatLngBounds.from(
                latitude(Math.max(0, y - halfHeight) / world),
                Math.min(180, (x + halfWidth) / world * 360 - 180),
                latitude(Math.min(world, y + halfHeight) / world),
                Math.max(-180, (x - halfWidth) / world * 360 - 180)));
    }

    /** How far down the world a latitude lies, from 0 at the top to 1 at the bottom. */
    public static double mercatorY(double latitude) {
        double latRad = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2;
    }

    private static double latitude(double fraction) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fraction))));
    }
}
