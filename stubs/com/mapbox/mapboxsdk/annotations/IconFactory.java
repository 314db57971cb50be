/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class IconFactory {
    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static IconFactory getInstance(Context context) {
        return new IconFactory(context.getApplicationContext());
    }

    public Icon fromResource(int resourceId) {
        return new Icon(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
