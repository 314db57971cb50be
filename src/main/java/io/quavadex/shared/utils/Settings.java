/*
 * Names preference keys and reads them from SharedPreferences, with fixed defaults for unset keys:
 * map style 7, zoom -1, map rotation off, track mode 0, compass mode 1 and density index 0. The
 * saved location is stored as text and parsed by Conversions.stringToLocation. The density index
 * selects an entry of the R.array.density string array, with index 0 meaning the caller's default.
 */
package io.quavadex.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import io.quavadex.shared.R;

public class Settings {

    public static final String APP_DENSITY = "app_density";

    public static final String MAPSTYLE = "map_style";

    public static final String SAVED_LOCATION = "savedLocation";
    public static final String SAVED_BEARING = "savedMapBearing";
    public static final String SAVED_ROTATION_ENABLED = "savedMapRotationEnabled";
    public static final String SAVED_ZOOM = "savedZoom";
    public static final String SAVED_TRACK_MODE = "savedTrackMode";
    public static final String ROTATE = "compass_mode";

    public static int getMapStyle(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(MAPSTYLE, 7);
    }

    public static int getMapStyle(SharedPreferences prefs) {
        return prefs.getInt(MAPSTYLE, 7);
    }

    public static float getZoom(SharedPreferences prefs) {
        return prefs.getFloat(SAVED_ZOOM, -1f);
    }

    public static Location getLocation(SharedPreferences prefs) {
        String savedLocation = prefs.getString(SAVED_LOCATION, null);
        if (savedLocation != null) {
            // Null when the key is unset or the text has no slash; malformed text that contains a
            // slash can throw instead.
            return Conversions.stringToLocation(savedLocation);
        } else return null;
    }

    public static boolean getMapRotationEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(SAVED_ROTATION_ENABLED, false);
    }

    public static int getTrackMode(SharedPreferences prefs) {
        return prefs.getInt(SAVED_TRACK_MODE, 0);
    }

    public static int getCompassMode(SharedPreferences prefs) {
        return prefs.getInt(ROTATE, 1);
    }

    /**
     * Returns the stored position in the density array, not a dpi value.
     */
    public static int getDensity(SharedPreferences prefs) {
        return prefs.getInt(APP_DENSITY, 0);
    }

    public static int getDensityValue(Context context, int defaultDensity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String densityValues[] = context.getResources().getStringArray(R.array.density);
        int index = getDensity(prefs);
        // Index 0 returns defaultDensity without reading the array. For example, index 2 parses
        // densityValues[2], while an index past the array end or a non-numeric entry throws.
        if (index == 0) {
            return defaultDensity;
        } else {
            return Integer.parseInt(densityValues[index]);
        }
    }

    /**
     * Same lookup as above, but it reads the given preferences instead of the default ones.
     */
    public static int getDensityValue(Context context, SharedPreferences prefs, int defaultDensity) {
        String densityValues[] = context.getResources().getStringArray(R.array.density);
        int index = getDensity(prefs);
        if (index == 0) {
            return defaultDensity;
        } else {
            return Integer.parseInt(densityValues[index]);
        }
    }
}
