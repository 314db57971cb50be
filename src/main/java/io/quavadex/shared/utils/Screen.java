package io.quavadex.shared.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Screen {


    // Distance from the edge of a round screen to its circle, taken at the wider of the
    // top and the bottom of a band of the given height.
    public static float getRoundScreenEdge(float screenWidth, float top, float height) {
        float r = screenWidth * 0.5f;
        float aDif = Math.abs(r - top);
        float rr = r*r;
        // The inset is r minus half the chord at distance aDif from the centre. For example, width
        // 400 and top 100 give r 200, aDif 100, sqrt(30000) ≈ 173.2, and an inset of 26.8.
        float a = r - (float)Math.sqrt(rr - aDif * aDif);
        float bDif = Math.abs(r - (top + height));
        float b = r - (float)Math.sqrt(rr - bDif * bDif);
        // Truncated to whole pixels despite the float return type, so 26.8 becomes 26.
        return (int)Math.max(a,b);
    }

    /**
     * Inset at a single line, not truncated. A top outside 0 to screenWidth makes the root
     * negative and yields NaN.
     */
    public static float getRoundScreenEdge(float screenWidth, float top) {
        float r = screenWidth * 0.5f;
        float aDif = Math.abs(r - top);
        return r - (float)Math.sqrt(r * r - aDif * aDif);
    }

    public static float dpToPx(Context context, float dp) {
        // Get the Resources object
        Resources res = context.getResources();
        // Convert density independent pixels into pixels
        final float scale = res.getDisplayMetrics().density;
        return (scale * dp);
    }

    public static float dpToPixelBucket(float dp, Context context) {
        // Scales by densityDpi / 160. For example, 320 dpi doubles the value.
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getDensityDefault(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Changes the shared display metrics in place, then applies them to this context's resources.
     */
    public static void changeDensity(Context context, int densityDpi) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        displayMetrics.densityDpi = densityDpi;
        configuration.densityDpi = densityDpi;
        context.getResources().updateConfiguration(configuration, displayMetrics);
    }
}
