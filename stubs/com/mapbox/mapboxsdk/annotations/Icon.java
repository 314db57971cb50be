/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public final class Icon {
    private final Bitmap bitmap;

    Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
