/*
 * Wraps one OfflineRegion. The constructor fills the identity fields from the region and asks for
 * its status. The first status reply registers an observer, and every later status goes through
 * onStatusChanged, which updates the counters and state. The listener (OfflineHelper in this code)
 * is called only when the state changes or when enough bytes have arrived since the last call.
 */
package io.quavadex.offlinemaps;

import android.util.Log;

import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import timber.log.Timber;

public class OfflineItem extends Offline implements
    OfflineRegion.OfflineRegionStatusCallback {
    private static final String TAG = "OfflineItem";

    // minimum downloaded bytes between change notifications
    private static final long UPDATE_BYTES = 512 * 1024;     // 512 KB

    /**
     * The completed size at the last listener call; onStatusChanged measures progress against this
     * value.
     */
    private long oldCompletedSize = 0;

    private OfflineRegion offlineRegion = null;
    private Listener listener;

    public interface Listener {
        void offlineItemChanged(OfflineItem offlineItem);
    }

    public OfflineItem(OfflineRegion offlineRegion, Listener listener) {
        this.offlineRegion = offlineRegion;
        this.listener = listener;
        this.id = offlineRegion.getID();
        this.name = OfflineUtils.convertRegionName(offlineRegion.getMetadata());
        this.bounds = offlineRegion.getDefinition().getBounds();
        // Assumes the region definition is a tile pyramid (the cast throws otherwise). A style URL
        // that is not listed in MapStyle gives UNKNOWN.
        this.style = MapStyle.getMapStyleInt(((OfflineTilePyramidRegionDefinition)offlineRegion.getDefinition()).getStyleURL());
        // The status arrives later in onStatus, which then registers the observer.
        this.offlineRegion.getStatus(this);
    }

    @Override
    public String toString() {
        return "OfflineItem{" +
            "name='" + getName() + '\'' +
            '}';
    }

    /**
     * This only updates the region and local state; the caller (pauseDownload) is the one that
     * tells listeners.
     */
    public void cancelDownload() {
        offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
        state = INCOMPLETE;
    }

    public OfflineRegion getOfflineRegion() {
        return offlineRegion;
    }


    @Override
    public void onStatus(OfflineRegionStatus offlineRegionStatus) {    // called when an OfflineRegionStatus is returned.
        onStatusChanged(offlineRegionStatus);

        // Set an observer
        Timber.i("setObserver");
        // The observer is registered after the first status reply, and its status changes go
        // through the same onStatusChanged path.
        offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
            @Override
            public void onStatusChanged(OfflineRegionStatus status) {
                OfflineItem.this.onStatusChanged(status);
            }

            @Override
            public void onError(OfflineRegionError error) {
                Log.d(TAG, "Offline region created error");
                Log.e(TAG, "onError message: " + error.getMessage());
            }

            @Override
            public void mapboxTileCountLimitExceeded(long limit) {
                Log.e(TAG, "Mapbox tile count limit exceeded: " + limit);
            }
        });
    }

    private void onStatusChanged(OfflineRegionStatus offlineRegionStatus) {
        Timber.d("onStatusChanged");
        // update the status
        tileCount = offlineRegionStatus.getCompletedTileCount();
        completedResourceCount = offlineRegionStatus.getCompletedResourceCount();
        completedResourceSize = offlineRegionStatus.getCompletedResourceSize();

        // When the count is not precise, the last precise value is kept, so requestedResourceCount
        // stays 0 until the first precise count arrives.
        if (offlineRegionStatus.isRequiredResourceCountPrecise()) {
            requestedResourceCount = offlineRegionStatus.getRequiredResourceCount();
        }

        int oldState = state;
        // state
        if (offlineRegionStatus.isComplete()) {
            state = COMPLETE;
        } else if (offlineRegionStatus.getDownloadState() == OfflineRegion.STATE_ACTIVE &&
            offlineRegionStatus.isRequiredResourceCountPrecise()) {
            state = DOWNLOADING;
        } else if (offlineRegionStatus.getDownloadState() == OfflineRegion.STATE_ACTIVE) {
            state = DOWNLOADING_UNKNOWN_COUNT;
        } else {
            state = INCOMPLETE;
        }


        // The first status always notifies, because state moves away from UNKNOWN. After that, for
        // example, if the last call was at 1,000,000 bytes, then 1,500,000 bytes (a gap of
        // 500,000, not over 524,288) does not notify, while 1,600,000 bytes does and becomes the
        // new baseline.
        if (oldState != state || completedResourceSize - oldCompletedSize > UPDATE_BYTES) {
            oldCompletedSize = completedResourceSize;
            // notify the ui
            if (listener != null) {
                listener.offlineItemChanged(OfflineItem.this);
            }
        }
    }

    @Override
    public void onError(String error) {
    }

    public void onDestroy() {
    }
}
