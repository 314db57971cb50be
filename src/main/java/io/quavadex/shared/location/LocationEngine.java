/*
 * Base for location sources: it holds the interval in milliseconds and the minimum distance in
 * meters that subclasses build requests from, and the one listener that requestUpdates sets and
 * removeUpdates clears.
 */
package io.quavadex.shared.location;

import android.location.Location;

public abstract class LocationEngine {

    protected int minTime = 2000;
    protected int minDistance = 8;

    public interface LocationUpdateListener {
        public void onNewLocation(Location location);
    }

    protected LocationUpdateListener listener = null;

    public void requestUpdates(LocationUpdateListener listener) {
        this.listener = listener;
    }

    public void removeUpdates() {
        this.listener = null;
    }
}
