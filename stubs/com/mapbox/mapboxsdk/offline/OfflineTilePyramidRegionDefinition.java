/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;

public class OfflineTilePyramidRegionDefinition implements OfflineRegionDefinition {
    private final String styleURL;
    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;
    private final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds,
                                              double minZoom, double maxZoom, float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    public String getStyleURL() {
        return styleURL;
    }

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The Web Mercator tiles that cover the bounds at each whole zoom from minZoom to maxZoom. */
    long countTiles() {
        long count = 0;
        for (int zoom = (int) Math.ceil(minZoom); zoom <= maxZoom; zoom++) {
            long columns = tileX(bounds.getLonEast(), zoom) - tileX(bounds.getLonWest(), zoom) + 1;
            long rows = tileY(bounds.getLatSouth(), zoom) - tileY(bounds.getLatNorth(), zoom) + 1;
            count += columns * rows;
        }
        return count;
    }

    private static long tileX(double longitude, int zoom) {
        long n = 1L << zoom;
        return Math.min(n - 1, Math.max(0, (long) Math.floor((longitude + 180) / 360 * n)));
    }

    private static long tileY(double latitude, int zoom) {
        long n = 1L << zoom;
        return Math.min(n - 1, Math.max(0, (long) Math.floor(Projection.mercatorY(latitude) * n)));
    }
}
