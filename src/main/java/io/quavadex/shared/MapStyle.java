/*
 * Describes a map style as a style URL, ambient layer ids and a display color, and maps between
 * the two built-in styles' int codes, URLs, names and colors. The static lookups switch either on
 * OUTDOORS and DARK or on the exact URL strings held in the nested Outdoors and Dark classes, and
 * createMapStyle builds a new instance from those constants.
 */
package io.quavadex.shared;

import android.graphics.Color;

public class MapStyle {

    public static final int OUTDOORS = 0;
    public static final int DARK = 1;

    private String styleUrl;
    private String[] ambientLayers;
    /**
     * This black default is always overwritten by the only constructor.
     */
    private int color = Color.BLACK;


    public MapStyle(String styleUrl, String[] ambientLayers, int color) {
        this.styleUrl = styleUrl;
        // The array is stored as given, so instances from createMapStyle share the nested class's
        // array, and a change to it shows in every such instance.
        this.ambientLayers = ambientLayers;
        this.color = color;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public String[] getAmbientLayers() {
        return ambientLayers;
    }

    public void setAmbientLayers(String[] ambientLayers) {
        this.ambientLayers = ambientLayers;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns null for any code other than OUTDOORS (0) or DARK (1), so callers must check.
     */
    public static MapStyle createMapStyle(int style) {

        switch(style){
            case OUTDOORS:
                return new MapStyle(Outdoors.STYLE_URL, Outdoors.AMBIENT_LAYERS, Outdoors.color);
            case DARK:
                return new MapStyle(Dark.STYLE_URL, Dark.AMBIENT_LAYERS, Dark.color);
            default:
                return null;

        }
    }

    /**
     * Matches the URL exactly, case included; an unknown URL gives null, and a null URL throws
     * NullPointerException from the string switch.
     */
    public static MapStyle getMapStyle(String styleUrl){
        switch(styleUrl){
            case Outdoors.STYLE_URL:
                return createMapStyle(OUTDOORS);
            case Dark.STYLE_URL:
                return createMapStyle(DARK);
             default:
                 return null;
        }

    }

    /**
     * Unknown codes give the text "unknown" rather than null.
     */
    public static String getStyleName(int style) {
        switch(style){
            case OUTDOORS:
                return Outdoors.NAME;
            case DARK:
                return Dark.NAME;
             default:
                 return "unknown";
        }
    }
    /**
     * Inverse of the URL lookup: -1 for any URL that is not exactly one of the two.
     */
    public static int getMapStyleInt(String url) {
        switch(url){
            case Outdoors.STYLE_URL:
                return OUTDOORS;
            case Dark.STYLE_URL:
                return DARK;
            default:
                return -1;
        }

    }


    /**
     * Both color overloads fall back to gray for unknown input.
     */
    public static int getMapStyleColor(String styleUrl){
        switch(styleUrl){
            case Outdoors.STYLE_URL:
                return Outdoors.color;
            case Dark.STYLE_URL:
                return Dark.color;
            default:
                return Color.GRAY;
        }

    }
    public static int getMapStyleColor(int style){
        switch(style){
            case OUTDOORS:
                return Outdoors.color;
            case DARK:
                return Dark.color;
            default:
                return Color.GRAY;
        }

    }
    public static class Outdoors {
        public static final String STYLE_URL = "mapbox://styles/exampleuser/cixsv9uzs001k2slgf2tyvjyk";
        public static final String NAME = "Outdoors";
        public static final String[] AMBIENT_LAYERS = {"background","sand", "industrial", "cemetery", "pitch", "glacier", "agriculture",
                "park", "school", "other-green-areas", "hospital", "wood", "scrub", "grass", "crop", "snow", "landcover_wood", "landcover_scrub", "landcover_grass", "landcover_crop", "landcover_snow", "national_park", "barrier_line-land-polygon", "road-polygon", "road-pedestrian-polygon-pattern", "road-pedestrian-polygon-fill", "hillshade_shadow_extreme", "hillshade_shadow_dark", "hillshade_shadow_med", "hillshade_shadow_faint", "hillshade_highlight_med", "hillshade_highlight_bright", "water", "water-shadow", "wetlands"};
        /**
         * Not final, so assigning it changes the color that later lookups and createMapStyle
         * return.
         */
        public static int color = Color.YELLOW;
    }

    /**
     * Private, yet its constants are reachable by the switches here; outside code reaches them
     * only through the static lookups.
     */
    private static class Dark {
        public static final String STYLE_URL = "mapbox://styles/exampleuser/cixqk5tno006r2ro93yiqp99a";
        public static final String NAME = "Dark";
        public static final String[] AMBIENT_LAYERS = {"water", "building"};

        public static int color = Color.CYAN;
    }
}
