/*
 * Drives an offline region's download state on the main looper and checks how an OfflineItem
 * wrapped around it reports its state and percentage. The second test checks the percentage
 * arithmetic on a bare Offline.
 */
package io.quavadex.offlinemaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 19: a download's state and percentage from its region's status. */
@RunWith(RobolectricTestRunner.class)
public class OfflineItemTest {

    @Test
    public void stateFollowsTheRegionStatus() {
        // A one-slot array lets the anonymous callback hand the region out; it stays null until
        // the looper is idled.
        OfflineRegion[] region = new OfflineRegion[1];
        OfflineManager.getInstance(RuntimeEnvironment.getApplication()).createOfflineRegion(
                OfflineServiceTest.area(7), OfflineUtils.convertRegionName("Zermatt"),
                new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(OfflineRegion offlineRegion) {
                        region[0] = offlineRegion;
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        OfflineItem item = new OfflineItem(region[0], null);
        shadowOf(Looper.getMainLooper()).idle();
        // The name comes back decoded from what convertRegionName stored, and the style follows
        // the definition's OUTDOORS_B URL.
        assertEquals("Zermatt", item.getName());
        assertEquals(MapStyle.OUTDOORS_B, item.getStyle());
        assertEquals(Offline.INCOMPLETE, item.getState());

        region[0].setDownloadState(OfflineRegion.STATE_ACTIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Offline.DOWNLOADING, item.getState());
        // After 150 ms the download is partway through; the expected value uses the same integer
        // division, so it truncates.
        assertEquals(100 * item.getCompletedResourceCount() / item.getRequestedResourceCount(), item.getPercentage());

        item.cancelDownload();
        // Cancelling sets INCOMPLETE at once, without the looper running. Resuming and running 5 s
        // brings the item to COMPLETE and 100.
        assertEquals(Offline.INCOMPLETE, item.getState());
        region[0].setDownloadState(OfflineRegion.STATE_ACTIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Offline.COMPLETE, item.getState());
        assertEquals(100, item.getPercentage());
    }

    @Test
    public void percentageTruncatesAndIsZeroWithoutACount() {
        Offline offline = new Offline();
        offline.completedResourceCount = 599;
        offline.requestedResourceCount = 600;
        // 100 × 599 = 59900, and 59900 / 600 is 99.8, which truncates to 99 instead of rounding to
        // 100.
        assertEquals(99, offline.getPercentage());
        offline.requestedResourceCount = 0;
        // With no requested resources the percentage is 0 rather than a division by zero.
        assertEquals(0, offline.getPercentage());
    }
}
