/*
 * Creates two regions through OfflineHelper and lets both downloads finish. The helper's listener
 * must then receive the region list and a tile total equal to the sum of each region's completed
 * tiles. The test also checks that stored names decode, and that deleting one region by id updates
 * both list and total.
 */
package io.quavadex.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;

import io.quavadex.offlinemaps.OfflineServiceTest;
import io.quavadex.offlinemaps.OfflineUtils;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17. */
@RunWith(RobolectricTestRunner.class)
public class OfflineHelperTest {
    /**
     * Regions in creation order, filled by the create callbacks.
     */
    private final List<OfflineRegion> created = new ArrayList<>();
    /**
     * listed and total hold whatever the helper's listener delivered last.
     */
    private OfflineRegion[] listed;
    private int total;

    /**
     * Reads a region's completed tile count synchronously: the callback writes into a one-slot
     * array and the looper is idled so it runs; an error leaves 0.
     */
    private long tiles(OfflineRegion region) {
        long[] count = {0};
        region.getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
            @Override
            public void onStatus(OfflineRegionStatus status) {
                count[0] = status.getCompletedTileCount();
            }

            @Override
            public void onError(String error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return count[0];
    }

    @Test
    public void listsRegionsTotalsTheirTilesAndDeletesById() throws Exception {
        OfflineHelper helper = new OfflineHelper(RuntimeEnvironment.getApplication());
        helper.addListener(new OfflineHelper.Listener() {
            @Override
            public void onOfflineListChanged(OfflineRegion[] offlineRegions) {
                listed = offlineRegions;
            }

            @Override
            public void onOfflineStatusChanged(int totalTileCount) {
                total = totalTileCount;
            }
        });
        for (double west : new double[]{7.0, 8.0}) {
            helper.createOfflineRegion(OfflineServiceTest.area(west), OfflineUtils.convertRegionName("r"),
                    new OfflineManager.CreateOfflineRegionCallback() {
                        @Override
                        public void onCreate(OfflineRegion region) {
                            created.add(region);
                            // Setting the region active inside onCreate starts its download as
                            // soon as it exists.
                            region.setDownloadState(OfflineRegion.STATE_ACTIVE);
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The list arrives only after updateList and an idle; the earlier 5 s run lets both
        // downloads complete, so the counts are final.
        helper.updateList();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listed.length);
        assertEquals(tiles(created.get(0)) + tiles(created.get(1)), total);
        assertEquals(total, helper.getTotalTileCount());

        // The name stored by OfflineUtils decodes here too.
        Method name = OfflineHelper.class.getDeclaredMethod("getRegionName", OfflineRegion.class);
        // getRegionName is private, so reflection has to open it.
        name.setAccessible(true);
        assertEquals("r", name.invoke(helper, listed[0]));

        // No updateList follows the delete; the listener's list and total change after the idle
        // alone.
        helper.deleteRegion(created.get(0).getID());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listed.length);
        assertEquals(created.get(1).getID(), listed[0].getID());
        assertEquals(tiles(created.get(1)), total);
    }
}
