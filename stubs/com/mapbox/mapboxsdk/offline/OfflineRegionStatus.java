/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {
    private final int downloadState;
    private final long completedResourceCount;
    private final long completedResourceSize;
    private final long completedTileCount;
    private final long requiredResourceCount;
    private final boolean requiredResourceCountIsPrecise;

    OfflineRegionStatus(int downloadState, long completedResourceCount, long completedResourceSize,
                        long completedTileCount, long requiredResourceCount,
                        boolean requiredResourceCountIsPrecise) {
        this.downloadState = downloadState;
        this.completedResourceCount = completedResourceCount;
        this.completedResourceSize = completedResourceSize;
        this.completedTileCount = completedTileCount;
        this.requiredResourceCount = requiredResourceCount;
        this.requiredResourceCountIsPrecise = requiredResourceCountIsPrecise;
    }

    /**
     * Unlike the real SDK, which compares only the two counts, this stub also needs the required
     * count to be precise, so a region whose tiles are not yet counted is never complete.
     */
    public boolean isComplete() {
        return requiredResourceCountIsPrecise && completedResourceCount >= requiredResourceCount;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getCompletedResourceSize() {
        return completedResourceSize;
    }

    public long getCompletedTileCount() {
        return completedTileCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public boolean isRequiredResourceCountPrecise() {
        return requiredResourceCountIsPrecise;
    }
}
