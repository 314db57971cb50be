/*
 * Converts Location and LatLng to and from slash-separated text. locationToString writes
 * latitude/longitude/bearing, and stringToLocation reads it back with the bearing optional. The
 * LatLng pair carries only latitude and longitude.
 */
package io.quavadex.shared.utils;

import android.location.Location;
import android.location.LocationManager;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Conversions {

    public static String locationToString(Location location) {
        StringBuilder sb = new StringBuilder();
        sb.append(location.getLatitude())
                .append("/")
                .append(location.getLongitude())
                .append("/")
                .append(location.getBearing());
        return sb.toString();
    }

    public static Location stringToLocation(String string) {
        // Text without a slash yields null. Text such as "1.5/" splits into one field, so reading
        // pair[1] throws ArrayIndexOutOfBoundsException, and non-numeric fields throw
        // NumberFormatException.
        if (string.contains("/")) {
            String pair[] = string.split("/");
            String latitude = pair[0];
            String longitude = pair[1];
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            if (pair.length > 2)
                location.setBearing(Float.parseFloat(pair[2]));
            return location;
        } else {
            return null;
        }
    }

    public static String latLngToString(LatLng latLng) {
        StringBuilder sb = new StringBuilder();
        // Casting to float keeps about seven significant digits, so the text is shorter but a
        // round trip through stringToLatLng loses precision.
        sb.append((float)latLng.getLatitude())
                .append("/")
                .append((float)latLng.getLongitude());
        return sb.toString();
    }

    public static LatLng stringToLatLng(String string) {
        if (string.contains("/")) {
            String pair[] = string.split("/");
            String latitude = pair[0];
            String longitude = pair[1];
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } else {
            return null;
        }
    }
}
