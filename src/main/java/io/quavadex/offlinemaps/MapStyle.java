/*
 * Maps style codes to names, colours and style URLs. Each code from 0 to 7 is an index into the
 * parallel arrays below, and getMapStyleInt does the reverse lookup from a URL back to a code.
 */
package io.quavadex.offlinemaps;

import android.content.Context;
import android.graphics.Color;

public class MapStyle {
    public static final int STREETS = 0;
    public static final int OUTDOORS = 1;
    public static final int LIGHT = 2;
    public static final int DARK = 3;
    public static final int SATELLITE = 4;
    public static final int SATELLITE_STREETS = 5;
    public static final int AMBIENT = 6;
    public static final int OUTDOORS_B = 7;

    public static final int UNKNOWN = -1;

    /**
     * All four arrays are indexed by the same code, so they must keep the same order and length;
     * adding a style means adding one entry to each.
     */
    public static final int[] STYLE_NUMBERS = new int[]{STREETS, OUTDOORS, LIGHT, DARK, SATELLITE,
        SATELLITE_STREETS, AMBIENT, OUTDOORS_B};
    public static final int[] STYLE_NAMES_RES = new int[]{R.string.map_box_style_streets,
        R.string.map_box_style_outdoor, R.string.map_box_style_light, R.string.map_box_style_dark,
        R.string.map_box_style_satellite, R.string.map_box_style_satellite_streets,
        R.string.map_box_style_ambient, R.string.map_box_style_outdoors_b};
    public static final int[] STYLE_COLOURS = new int[]{Color.YELLOW, Color.GREEN, Color.BLUE,
        Color.GRAY, Color.RED, Color.MAGENTA, Color.GRAY, Color.DKGRAY};

    public static final String[] STYLE_URL = new String[]{
        "mapbox://styles/mapbox/streets-v10",
        "mapbox://styles/mapbox/outdoors-v10",
        "mapbox://styles/mapbox/light-v9",
        "mapbox://styles/mapbox/dark-v9",
        "mapbox://styles/mapbox/satellite-v9",
        "mapbox://styles/mapbox/satellite-streets-v10",
        "mapbox://styles/exampleuser/cixqk5tno006r2ro93yiqp99a",
        "mapbox://styles/exampleuser/cixsv9uzs001k2slgf2tyvjyk"
    };

    /**
     * There is no range check, so UNKNOWN (-1), or any code outside 0 to 7, throws
     * ArrayIndexOutOfBoundsException here and in getStyleColor.
     */
    public static String getStyleName(Context context, int styleIndex) {
        return context.getResources().getString(STYLE_NAMES_RES[styleIndex]);
    }

    public static int getStyleColor(int styleIndex) {
        return STYLE_COLOURS[styleIndex];
    }

    public static int getMapStyleInt(String styleUrl) {
        for (int i = 0; i < STYLE_URL.length; i++) {
            if (styleUrl.equals(STYLE_URL[i])) {
                return i;
            }
        }
        return UNKNOWN;
    }
}
