/*
 * Tests OfflineService with two downloads on the main looper's fake clock. The service asks for an
 * unmetered network and broadcasts list changes locally. Its foreground notification shows a
 * percentage while one download runs and indeterminate progress while two do. Once everything
 * finishes it leaves the foreground, stops itself and drops its network callback. area() builds
 * region definitions that the other offline tests reuse.
 */
package io.quavadex.offlinemaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 14: downloads in the foreground, the network request, and the broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class OfflineServiceTest {

    /**
     * Covers 0.2 by 0.2 degrees: longitude from west to west + 0.2, latitude 45.9 to 46.1, zoom 0
     * to 14 at pixel ratio 1. area(7.0) and area(8.0) give two regions that do not overlap.
     */
    public static OfflineTilePyramidRegionDefinition area(double west) {
        return new OfflineTilePyramidRegionDefinition(MapStyle.STYLE_URL[MapStyle.OUTDOORS_B],
                LatLngBounds.from(46.1, west + 0.2, 45.9, west), 0, 14, 1);
    }

    private static void idleFor(long millis) {
        // Advances the fake clock by millis, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void runsInTheForegroundWhileDownloadingAndStopsWhenDone() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> broadcasts = new ArrayList<>();
        // One receiver, registered under both actions, records each action it receives.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(Constants.MAP_OFFLINE_LIST_CHANGED));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(Constants.MAP_OFFLINE_LIST_UPDATED));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only create() runs; downloads start through direct calls rather than through an intent.
        ServiceController<OfflineService> controller = Robolectric.buildService(OfflineService.class).create();
        OfflineService service = controller.get();

        service.startDownload(area(7.0), OfflineUtils.convertRegionName("one"));
        idleFor(150);
        // The current network is slow, so an unmetered one is asked for.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        assertEquals(Constants.NOTIFICATION_DOWNLOAD_ID, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(Constants.NOTIFICATION_DOWNLOAD_ID);
        // With one download the progress is determinate and matches the first item's percentage.
        assertFalse(notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals(service.updateItems(service.getOfflineItems()).valueAt(0).getPercentage(),
                notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue(broadcasts.contains(Constants.MAP_OFFLINE_LIST_CHANGED));
        assertTrue(broadcasts.contains(Constants.MAP_OFFLINE_LIST_UPDATED));

        service.startDownload(area(8.0), OfflineUtils.convertRegionName("two"));
        idleFor(150);
        Notification both = shadowOf(notifications).getNotification(Constants.NOTIFICATION_DOWNLOAD_ID);
        // A second download switches the notification to indeterminate progress.
        assertTrue(both.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        // Five seconds is long enough for both regions to finish here.
        idleFor(5000);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
