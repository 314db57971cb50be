/*
 * Runs the offline screen end to end against a local HTTP server that answers geocoding requests.
 * setUp starts the server on a free port, points MapboxGeocoder at it through a system property,
 * and registers OfflineService for binding. It then starts the activity, moves the camera to
 * 46.02, 7.75 at zoom 10 and opens the offline screen. The handler runs on the server's thread and
 * reads the status, answer and latch the test sets, so those fields are volatile. acceptArea
 * drives the add and accept buttons and waits for the service to hold one more area; the tests
 * then check the geocoded name, download states and list rows.
 */
package io.quavadex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mapbox.geocoder.MapboxGeocoder;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.sun.net.httpserver.HttpServer;

import io.quavadex.offlinemaps.MapStyle;
import io.quavadex.offlinemaps.Offline;
import io.quavadex.offlinemaps.OfflineService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Jobs 12 and 13: the offline screen, with a local geocoding server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private HttpServer geocoder;
    /**
     * The last request URI the server saw, written on the server thread and read by the test.
     */
    private volatile String request;
    private volatile int status = 200;
    /**
     * With a count of zero, answers go out at once; a test swaps in a count of 1 to hold the
     * answer back until it counts down.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    /**
     * Two features; the test expects the first one's text, Zermatt, as the area name.
     */
    private volatile String answer = "{\"features\":[{\"text\":\"Zermatt\"},{\"text\":\"Valais\"}]}";
    private ServiceController<OfflineService> service;
    private MapActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // base URL; a backlog of 0 means the default.
        geocoder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        geocoder.createContext("/", exchange -> {
            request = exchange.getRequestURI().toString();
            try {
                // The wait blocks only the server thread, so the app's geocoding call stays
                // pending while the test thread goes on.
                hold.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, and the body is written even for a non-200 status.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        geocoder.start();
        // Set before the activity starts and any area is accepted; the request path checked later
        // begins right after this trailing slash.
        System.setProperty(MapboxGeocoder.BASE_URL_PROPERTY,
                "http://127.0.0.1:" + geocoder.getAddress().getPort() + "/");
        // The service is registered before start so that the activity's bind reaches it.
        service = AppHost.offlineService();
        activity = AppHost.start().get();
        AppHost.map(activity).moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(46.02, 7.75)).zoom(10).build()));
        AppHost.selectInDrawer(activity, 1);
    }

    @After
    public void tearDown() {
        geocoder.stop(0);
        // Cleared so that the local base URL does not carry over into other tests in the same JVM.
        System.clearProperty(MapboxGeocoder.BASE_URL_PROPERTY);
    }

    /**
     * Counts the areas, accepts, and polls through AppHost.await, because the name comes back on
     * the server thread and one idle is not enough. It returns the entry with the largest id,
     * since LongSparseArray keeps its keys sorted.
     */
    private Offline acceptArea() throws Exception {
        AppHost.click(activity, R.id.imageButtonAdd);
        int before = service.get().getOfflineItems().size();
        AppHost.click(activity, R.id.imageButtonAccept);
        AppHost.await(() -> service.get().getOfflineItems().size() > before);
        LongSparseArray<Offline> items = service.get().getOfflineItems();
        return items.valueAt(items.size() - 1);
    }

    /**
     * Measures and lays out the list at exactly 320 by 470 so the RecyclerView creates view
     * holders; without a layout, findViewHolderForAdapterPosition returns null.
     */
    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.wearable_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addShowsTheMapAndAcceptDownloadsTheVisibleAreaUnderTheGeocodedName() throws Exception {
        AppHost.click(activity, R.id.imageButtonAdd);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonAccept).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wearable_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_container).getVisibility());
        AppHost.click(activity, R.id.imageButtonCancel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wearable_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageButtonAccept).getVisibility());

        Offline area = acceptArea();
        // The query gives longitude before latitude, 7.75,46.02, which is the camera target set in
        // setUp.
        assertTrue(request, request.startsWith("/geocoding/v5/mapbox.places/7.75,46.02.json?"));
        assertTrue(request, request.contains("types=place") && request.contains("access_token="));
        assertEquals("Zermatt", area.getName());
        assertEquals(MapStyle.OUTDOORS_B, area.getStyle());
        LatLngBounds bounds = area.getBounds();
        // The camera target must lie strictly inside the stored bounds, so the area covers the
        // region around it.
        assertTrue(bounds.getLatSouth() < 46.02 && 46.02 < bounds.getLatNorth());
        assertTrue(bounds.getLonWest() < 7.75 && 7.75 < bounds.getLonEast());

        // Five seconds of looper time let the download finish. Row 0 is the header, showing the
        // service's overall tile percent, and row 1 is the area.
        AppHost.idleFor(5000);
        area = service.get().getOfflineItems().valueAt(0);
        assertEquals(Offline.COMPLETE, area.getState());
        assertEquals(service.get().getTilePercent(),
                ((ProgressBar) row(0).findViewById(R.id.progressBar)).getProgress());
        assertEquals("Zermatt", ((TextView) row(1).findViewById(R.id.text_title)).getText().toString());
        // The size is shown in mebibytes to one decimal; for example, 3145728 bytes / 1048576
        // gives "3.0mb".
        String size = String.format("%.1fmb", area.getCompletedResourceSize() / 1048576.0);
        assertEquals("Outdoors B " + size, ((TextView) row(1).findViewById(R.id.text_style)).getText().toString());

        // Add again: the stored area is outlined in its style's colour.
        AppHost.click(activity, R.id.imageButtonAdd);
        assertEquals(MapStyle.getStyleColor(MapStyle.OUTDOORS_B),
                AppHost.map(activity).getPolylines().get(0).getColor());
    }

    @Test
    public void theAreaIsUnknownWhenTheGeocoderFailsOrFindsNothing() throws Exception {
        // Three failures each give the fallback name: a 500 status, an empty features list, and a
        // stopped server that refuses the connection.
        status = 500;
        assertEquals("Unknown area", acceptArea().getName());
        status = 200;
        answer = "{\"features\":[]}";
        assertEquals("Unknown area", acceptArea().getName());
        geocoder.stop(0);
        assertEquals("Unknown area", acceptArea().getName());
    }

    @Test
    public void aNameThatArrivesAfterTheOfflineScreenIsLeftDownloadsNothing() throws Exception {
        // The latch holds the geocoder's answer until the drawer has moved on to settings
        // (position 2).
        hold = new CountDownLatch(1);
        AppHost.click(activity, R.id.imageButtonAdd);
        AppHost.click(activity, R.id.imageButtonAccept);
        AppHost.selectInDrawer(activity, 2);
        hold.countDown();
        // Waits until something is posted to the main looper (it stops being idle) or 10 seconds
        // pass, then runs it; a name that arrives after leaving the screen must create no area.
        for (long end = System.currentTimeMillis() + 10000;
                shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        AppHost.idle();
        assertEquals(0, service.get().getOfflineItems().size());
    }

    @Test
    public void rowsShowProgressAndPauseResumeAndDelete() throws Exception {
        long id = acceptArea().getId();
        // 150 ms of looper time leaves the download part way through, so the progress is strictly
        // between 0 and 100.
        AppHost.idleFor(150);
        View row = row(1);
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.progress_bar);
        assertFalse(progress.isIndeterminate());
        // The expected percentage comes from the service's refreshed items, to be compared with
        // the bar.
        Offline area = service.get().updateItems(service.get().getOfflineItems()).get(id);
        assertEquals(area.getPercentage(), progress.getProgress());
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);

        // Cancel pauses the download: after one second the area is INCOMPLETE and the row shows
        // the download button again.
        row.findViewById(R.id.imageCancel).performClick();
        AppHost.idleFor(1000);
        row = row(1);
        assertEquals(Offline.INCOMPLETE, service.get().getOfflineItems().get(id).getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageDownload).getVisibility());

        // Download resumes it, and the row switches back to showing cancel.
        row.findViewById(R.id.imageDownload).performClick();
        AppHost.idleFor(150);
        assertEquals(Offline.DOWNLOADING, service.get().getOfflineItems().get(id).getState());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.imageCancel).getVisibility());

        // The download is paused before delete. Afterwards the service holds no areas and the
        // adapter keeps only the header row.
        row(1).findViewById(R.id.imageCancel).performClick();
        AppHost.idle();
        row(1).findViewById(R.id.imageDelete).performClick();
        AppHost.idle();
        assertEquals(0, service.get().getOfflineItems().size());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.wearable_list)).getAdapter().getItemCount());
    }
}
