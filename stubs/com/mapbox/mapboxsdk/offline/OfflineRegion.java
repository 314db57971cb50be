/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.offline;

/**
 * An offline region. Set active, it counts the tiles of its definition (the required count) and
 * completes them a step at a time on the main looper, telling its observer after each step.
 */
public class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    private static final int STEPS = 10;
    private static final long STEP_DELAY_MS = 100;
    /** What one tile is taken to weigh. */
    private static final long TILE_BYTES = 40 * 1024;

    private final OfflineManager manager;
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private OfflineRegionObserver observer;
    private int downloadState = STATE_INACTIVE;
    private long requiredCount;
    private boolean counted;
    private long completedCount;
    private final Runnable step = this::step;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionStatusCallback {
        void onStatus(OfflineRegionStatus status);

        void onError(String error);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    OfflineRegion(OfflineManager manager, long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public long getID() {
        return id;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void getStatus(final OfflineRegionStatusCallback callback) {
        final OfflineRegionStatus status = status();
        manager.handler.post(() -> callback.onStatus(status));
    }

    public void setDownloadState(int state) {
        downloadState = state;
        manager.handler.removeCallbacks(step);
        if (state == STATE_ACTIVE) {
            if (!counted) {
                requiredCount = ((OfflineTilePyramidRegionDefinition) definition).countTiles();
                counted = true;
            }
            if (completedCount < requiredCount) {
                manager.handler.postDelayed(step, STEP_DELAY_MS);
            }
        }
    }

    public void delete(final OfflineRegionDeleteCallback callback) {
        setDownloadState(STATE_INACTIVE);
        manager.remove(this);
        manager.handler.post(callback::onDelete);
    }

    private void step() {
        completedCount = Math.min(requiredCount, completedCount + (requiredCount + STEPS - 1) / STEPS);
        if (completedCount < requiredCount) {
            manager.handler.postDelayed(step, STEP_DELAY_MS);
        }
        if (observer != null) {
            observer.onStatusChanged(status());
        }
    }

    private OfflineRegionStatus status() {
        return new OfflineRegionStatus(downloadState, completedCount, completedCount * TILE_BYTES,
                completedCount, requiredCount, counted);
    }
}
