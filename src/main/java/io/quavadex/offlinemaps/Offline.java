/*
 * Holds the data for one offline map download: who it is (id, name, bounds, style code) and how
 * far it has got (state code and resource counters). The copy constructor and update copy the
 * identity, state and counter fields from another instance. getPercentage turns the counters into
 * a whole-number progress value.
 */
package io.quavadex.offlinemaps;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Data object for downloads
 */
public class Offline {
    /**
     * State codes for the state field; a new object starts as UNKNOWN until its state is first
     * set.
     */
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADING_UNKNOWN_COUNT = 1;
    public static final int DOWNLOADING = 2;
    public static final int INCOMPLETE = 3;
    public static final int COMPLETE = 4;
    public static final int QUEUED = 5;

    protected long id;      // the offline id of this map
    protected String name;
    protected LatLngBounds bounds;
    protected int style;
    protected int state = UNKNOWN;
    protected boolean paused = false;
    protected long tileCount;
    protected long completedResourceCount;
    protected long completedResourceSize;
    protected long requestedResourceCount;  // only useful when completedResourceCount is known (state == OfflineItem.DOWNLOADING)

    public Offline() {
    }

    /**
     * Copies by field assignment, so bounds ends up as the same LatLngBounds object in both
     * instances, not a separate copy.
     */
    public Offline(Offline offline) {
        id = offline.id;
        name = offline.name;
        bounds = offline.bounds;
        style = offline.style;
        state = offline.state;
        tileCount = offline.tileCount;
        completedResourceCount = offline.completedResourceCount;
        completedResourceSize = offline.completedResourceSize;
        requestedResourceCount = offline.requestedResourceCount;
    }

    /**
     * The boxed id is unboxed on assignment, so a null id throws NullPointerException.
     */
    public Offline(Long id, String name, LatLngBounds bounds, int style) {
        this.id = id;
        this.name = name;
        this.bounds = bounds;
        this.style = style;
    }

    public int getState() {
        return state;
    }

    public long getRequestedResourceCount() {
        return requestedResourceCount;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getCompletedResourceSize() {
        return completedResourceSize;
    }

    public long getTileCount() {
        return tileCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStyle() {
        return style;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Overwrites this object in place from another instance, so any code holding this reference
     * sees the new values.
     */
    public void update(Offline offline) {
        id = offline.id;
        name = offline.name;
        bounds = offline.bounds;
        style = offline.style;

        state = offline.state;
        tileCount = offline.tileCount;
        completedResourceCount = offline.completedResourceCount;
        completedResourceSize = offline.completedResourceSize;
        requestedResourceCount = offline.requestedResourceCount;
    }

    /**
     * Truncates rather than rounds: 250 of 1000 gives 25, and 999 of 1000 gives 99. It stays 0
     * while requestedResourceCount is still 0, which is the case until a precise count has been
     * set.
     */
    public int getPercentage() {
        if (requestedResourceCount > 0) {
            return (int) (100.0 * completedResourceCount / requestedResourceCount);
        }
        return 0;   // 0%
    }
}
