/*
 * Wraps the map SDK's OfflineManager: it loads the stored offline regions asynchronously on
 * construction and after each deletion, keeps them in offlineRegions, and sums their completed
 * tile counts into totalTileCount as each region's status arrives. Registered Listeners hear of
 * each new region list and of each change to the running total. Until the first list callback
 * offlineRegions is null, so id lookups and deletion need a loaded list.
 */
package io.quavadex.shared;

import android.content.Context;
import android.util.Log;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfflineHelper {

    public static final String JSON_CHARSET = "UTF-8";
    public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";
    public static final int MAX_TILE_COUNT = 6000;
    private static final String TAG = "OfflineHelper";
    private OfflineManager offlineManager;
    /**
     * Null until the first list arrives; replaced as a whole on each reload.
     */
    private OfflineRegion[] offlineRegions = null;

    /**
     * Running sum of completed tiles over all regions; reset to 0 at each reload and increased
     * once per status callback.
     */
    private int totalTileCount = 0;
    private static  OfflineHelper mInstance;

    private List<Listener> listeners = new ArrayList<>();

    public OfflineHelper(Context context) {
        offlineManager = OfflineManager.getInstance(context);
        downloadedRegionList();
    }

    /**
     * Lazily made shared instance; the first caller's context is the one used, and later contexts
     * are ignored.
     */
    public static OfflineHelper getInstance(Context context){
        if(mInstance == null) mInstance= new OfflineHelper(context);
        return mInstance;
    }

    private OfflineRegion.OfflineRegionStatusCallback offlineRegionStatusCallback = new OfflineRegion.OfflineRegionStatusCallback() {

        @Override
        public void onStatus(OfflineRegionStatus status) {
            // Each region's status adds its completed tiles. Example: regions at 120 and 300 tiles
            // notify listeners with 120 then 420, in whatever order the statuses arrive.
            totalTileCount += (int) status.getCompletedTileCount();
            Log.d(TAG, "tile count = " + totalTileCount);
            for (Listener l : listeners) {
                l.onOfflineStatusChanged(totalTileCount);
            }
        }

        @Override
        public void onError(String s) {

        }
    };

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        // Null is ignored; removing a listener that was never added leaves the list unchanged.
        if (l != null) {
            listeners.remove(l);
        }
    }

    /**
     * Results arrive on a callback, so fields and listeners update later, not when this method
     * returns.
     */
    private void downloadedRegionList() {
        // Query the DB asynchronously
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                Log.d(TAG, "offline list updated");
                OfflineHelper.this.offlineRegions = offlineRegions;
                // Reset before statuses are requested so a reload does not add onto the previous
                // total.
                totalTileCount = 0;
                for (OfflineRegion o : offlineRegions) {
                    o.getStatus(offlineRegionStatusCallback);
                }
                // Listeners get the list as soon as statuses are requested; the tile total reaches
                // them through separate onOfflineStatusChanged calls.
                for (Listener l : listeners) {
                    l.onOfflineListChanged(offlineRegions);
                }

            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
            }
        });
    }

    /**
     * Falls back to "Region " plus the id when the metadata is missing, is not valid JSON or lacks
     * the name field, since any exception leads there.
     */
    private String getRegionName(OfflineRegion offlineRegion) {
        String regionName;

        // Get the region name from the offline region metadata
        try {
            byte[] metadata = offlineRegion.getMetadata();
            String json = new String(metadata, JSON_CHARSET);
            JSONObject jsonObject = new JSONObject(json);
            regionName = jsonObject.getString(JSON_FIELD_REGION_NAME);
        } catch (Exception e) {
            Log.e(TAG, "Failed to decode metadata: " + e.getMessage());
            regionName = "Region " + offlineRegion.getID();
        }
        return regionName;
    }

    public OfflineRegion[] getOfflineRegions() {
        return offlineRegions;
    }

    /**
     * Linear search by id; null when no region matches.
     */
    public OfflineRegion getOfflineRegion(long id){
        for (int i = 0; i < offlineRegions.length; i++) {
            if (offlineRegions[i].getID() == id) {
                return offlineRegions[i];
            }
        }
        return null;
    }


    /**
     * Deletes the first region with this id; an unknown id does nothing.
     */
    public void deleteRegion(long offlineRegionId) {
        for (OfflineRegion r : offlineRegions) {
            if (offlineRegionId == r.getID()) {
                deleteOfflineRegion(r);
                return;
            }
        }
    }


    private void deleteOfflineRegion(OfflineRegion offlineRegion) {

        offlineRegion.delete(new OfflineRegion.OfflineRegionDeleteCallback() {

            @Override
            public void onDelete() {
                // Reloads after a successful delete so the array, the tile total and the listeners
                // reflect the removal.
                downloadedRegionList();
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Error: " + error);
            }
        });
    }

    public void updateList(){
        downloadedRegionList();
    }



    /**
     * Passes straight to the manager; the new region joins offlineRegions only at the next reload,
     * such as updateList.
     */
    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata, OfflineManager.CreateOfflineRegionCallback callback) {
        offlineManager.createOfflineRegion(definition, metadata, callback);
    }


    public int getTotalTileCount() {
        return totalTileCount;
    }


    /**
     * Both callbacks are called from the SDK's list and status callbacks inside this class.
     */
    public interface Listener {
        void onOfflineListChanged(OfflineRegion[] offlineRegions);
        void onOfflineStatusChanged(int totalTileCount);
    }
}
