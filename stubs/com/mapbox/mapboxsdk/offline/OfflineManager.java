/*
 * Stand-in for the Mapbox Android SDK 5.2.0, whose renderer and offline store run in a native
 * library built for devices only. Only the members that this app calls; nothing is drawn.
 */
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Keeps the regions in memory for the application; callbacks arrive on the main looper. */
public class OfflineManager {
    private static OfflineManager instance;

    private final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OfflineRegion> regions = new ArrayList<>();
    private long nextId = 1;

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    private OfflineManager(Context context) {
        this.context = context;
    }

    public static synchronized OfflineManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new OfflineManager(application);
        }
        return instance;
    }

    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        final OfflineRegion[] list = regions.toArray(new OfflineRegion[0]);
        handler.post(() -> callback.onList(list));
    }

    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        final OfflineRegion region = new OfflineRegion(this, nextId++, definition, metadata);
        regions.add(region);
        handler.post(() -> callback.onCreate(region));
    }

    void remove(OfflineRegion region) {
        regions.remove(region);
    }
}
