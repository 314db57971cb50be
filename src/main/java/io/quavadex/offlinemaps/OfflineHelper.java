/*
 * Keeps one map of offline map regions, keyed by region id, and tells registered listeners when it
 * changes. The map is filled from OfflineManager when the helper is built or updateList is called,
 * gains an entry when startDownload succeeds and loses one when a delete succeeds. Each
 * OfflineItem reports its progress back through offlineItemChanged, which passes the item and its
 * position on to listeners. Totals such as tile usage and active download counts are computed from
 * the map each time they are asked for.
 */
package io.quavadex.offlinemaps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;

import java.util.ArrayList;
import java.util.List;

public class OfflineHelper implements OfflineItem.Listener {
    private static final String TAG = "OfflineHelper";

    /**
     * The limit that getTilePercent divides by.
     */
    public static final int MAX_TILE_COUNT = 6000;
    private static final int MAX_ZOOM = 14;

    private static OfflineHelper mInstance;
    private OfflineManager offlineManager;

    private LongSparseArray<OfflineItem> offlineItems;
    private int totalTileCount = 0;
    private List<Listener> listeners = new ArrayList<>();


    public interface Listener {
        /**
         * An item changed.
         *
         * @param position The position of the item in the list
         * @param offlineItem The offline item
         */
        void onOfflineItemChanged(int position, OfflineItem offlineItem);

        /**
         * The offline list changed.
         *
         * @param offlineItems The list
         */
        void onOfflineListChanged(LongSparseArray<OfflineItem> offlineItems);

        /**
         * An error occurred downloading a map.
         *
         * @param id The item id
         * @param name The item name
         * @param message The error message
         */
        void onOfflineItemError(long id, String name, String message);
    }

    /**
     * Only the first call builds the instance from its context. Later calls ignore the argument
     * and return the same helper.
     */
    public static OfflineHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OfflineHelper(context);
        }
        return mInstance;
    }

    public OfflineHelper(Context context) {
        offlineManager = OfflineManager.getInstance(context);
        offlineItems = new LongSparseArray<>();
        // The region list loads asynchronously, so offlineItems can still be empty right after
        // construction; listeners hear about it in onOfflineListChanged.
        getRegionList();
    }

    @Override
    public void offlineItemChanged(OfflineItem offlineItem) {
        if (listeners != null) {
            for (Listener l : listeners) {
                // The position comes from indexOfKey, which returns a negative value if the item's
                // id is not in the map.
                l.onOfflineItemChanged(offlineItems.indexOfKey(offlineItem.getId()), offlineItem);
            }
        }
    }

    /**
     * This drops only the listeners; the item map and the shared instance stay as they are.
     */
    public void onDestroy() {
        listeners.clear();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void getRegionList() {
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                Log.d(TAG, "offline list updated");
                for (OfflineRegion offlineRegion : offlineRegions) {
                    // Entries are keyed by region id, so refreshing the list replaces the item for
                    // an id that is already there instead of adding a second one.
                    offlineItems.put(offlineRegion.getID(), new OfflineItem(offlineRegion, OfflineHelper.this));
                }
                for (Listener l : listeners) {
                    l.onOfflineListChanged(offlineItems);
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
            }
        });
    }

    public LongSparseArray<OfflineItem> getOfflineItems() {
        return offlineItems;
    }

    public OfflineItem getOfflineItem(long id) {
        return offlineItems.get(id);
    }

    /**
     * An unknown id is ignored. The entry is removed from the map only after the delete succeeds.
     */
    public void deleteRegion(long id) {
        OfflineItem offlineItem = offlineItems.get(id);
        if (offlineItem != null) {
            deleteOfflineRegion(offlineItem.getOfflineRegion());
        }
    }

    public void pauseDownload(long id) {
        OfflineItem offlineItem = offlineItems.get(id);
        if (offlineItem != null) {
            // cancelDownload changes the state without telling anyone, so the explicit call below
            // is what tells listeners at once.
            offlineItem.cancelDownload();
            offlineItemChanged(offlineItem);
        }
    }

    public void resumeDownload(long id) {
        OfflineItem offlineItem = offlineItems.get(id);
        if (offlineItem != null) {
            // Only the region is switched back to active here; the item's state changes when the
            // next status update reaches OfflineItem.
            offlineItem.getOfflineRegion().setDownloadState(OfflineRegion.STATE_ACTIVE);
            offlineItemChanged(offlineItem);
        }
    }

    private void deleteOfflineRegion(OfflineRegion offlineRegion) {
        final long id = offlineRegion.getID();
        offlineRegion.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
            @Override
            public void onDelete() {
                offlineItems.remove(id);
                for (Listener l : listeners) {
                    l.onOfflineListChanged(offlineItems);
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
                for (Listener l : listeners) {
                    l.onOfflineItemError(id, offlineItems.get(id).getName(), error);
                }
            }
        });
    }

    public void updateList() {
        getRegionList();
    }


    /**
     * The region is set active and added to the map only once creation succeeds. Creation errors
     * are only logged, and listeners are not told.
     */
    public void startDownload(@NonNull OfflineRegionDefinition definition, @NonNull byte[] metadata) {
        offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
            @Override
            public void onCreate(OfflineRegion offlineRegion) {
                Log.d(TAG, "Offline region created");
                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);

                // add the region to list
                offlineItems.put(offlineRegion.getID(), new OfflineItem(offlineRegion, OfflineHelper.this));
                // notify the ui
                for (Listener l : listeners) {
                    l.onOfflineListChanged(offlineItems);
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
            }
        });
    }

    /**
     * The sum is recomputed on every call and kept in totalTileCount.
     */
    public int getTotalTileCount() {
        totalTileCount = 0;
        for (int i = 0, count = offlineItems.size(); i < count; i++) {
            totalTileCount += offlineItems.valueAt(i).getTileCount();
        }
        return totalTileCount;
    }

    /**
     * Both downloading states count as active, whether or not the total resource count is known
     * yet.
     */
    public boolean hasActiveDownloads() {
        for (int i = 0, count = offlineItems.size(); i < count; i++) {
            if (offlineItems.valueAt(i).getState() == Offline.DOWNLOADING ||
                offlineItems.valueAt(i).getState() == Offline.DOWNLOADING_UNKNOWN_COUNT) {
                return true;
            }
        }
        return false;
    }

    public int getActiveDownloads() {
        int count = 0;
        for (int i = 0, offlineItemCount = offlineItems.size(); i < offlineItemCount; i++) {
            if (offlineItems.valueAt(i).getState() == Offline.DOWNLOADING ||
                offlineItems.valueAt(i).getState() == Offline.DOWNLOADING_UNKNOWN_COUNT) {
                count++;
            }
        }
        return count;
    }

    /**
     * Example: 1500 tiles gives round(100 × 1500 / 6000) = 25. The result goes above 100 once the
     * total passes MAX_TILE_COUNT.
     */
    public int getTilePercent() {
        return (int) Math.round(100. * getTotalTileCount()/MAX_TILE_COUNT);
    }

    private void listUpdated() {
    }

}
