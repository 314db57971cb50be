/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    private LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }
}
