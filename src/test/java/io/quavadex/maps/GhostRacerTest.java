/*
 * Checks that MapActivity draws the newest track from the TrackProvider content provider and then
 * follows that track as it grows. The test registers the provider and fakes the installed package,
 * the GPS feature and both permissions. It inserts two tracks with two points each, starts the
 * activity and taps the my-location button into its track mode. A further point is inserted and
 * the main looper idled, and the marker, camera, stored location and redraw on restart are
 * checked.
 */
package io.quavadex.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;

import com.bravetheskies.ghostracer.TrackProvider;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import io.quavadex.shared.content.GhostRacerContentResolver;
import io.quavadex.shared.utils.Settings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GhostRacerTest {

    /**
     * Inserts one point row for the given track id; the key column is what ties the point to its
     * track, and the id is returned unchanged.
     */
    private static long point(ContentResolver resolver, long track, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put("key", track);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        resolver.insert(GhostRacerContentResolver.CONTENT_URI_POINTS, values);
        return track;
    }

    @Test
    public void newestTrackIsDrawnAndItsLastPointIsTheLocation() {
        Robolectric.setupContentProvider(TrackProvider.class, TrackProvider.AUTHORITY);
        PackageInfo ghostRacer = new PackageInfo();
        ghostRacer.packageName = "com.bravetheskies.ghostracer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ghostRacer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, "com.bravetheskies.ghostracer.READ_TRACK_DATA");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues older = new ContentValues();
        older.put("name", "older");
        // The provider returns the new row's URI, whose last path segment is the track id. The
        // older track lets the test check that polyline 0 holds the newest track's points
        // (longitude 7.1).
        long old = Long.parseLong(resolver.insert(GhostRacerContentResolver.CONTENT_URI_TRACKS, older).getLastPathSegment());
        point(resolver, old, 10, 10);
        point(resolver, old, 11, 11);
        ContentValues newest = new ContentValues();
        newest.put("name", "newest");
        long track = Long.parseLong(resolver.insert(GhostRacerContentResolver.CONTENT_URI_TRACKS, newest).getLastPathSegment());
        point(resolver, track, 46.0, 7.0);
        point(resolver, track, 46.0, 7.1);

        ActivityController<MapActivity> controller = AppHost.start();
        MapActivity activity = controller.get();
        MapboxMap map = AppHost.map(activity);
        // The first tap starts searching. With the track package present, the second tap switches
        // the button to its track icon instead of turning location off.
        AppHost.click(activity, R.id.my_location);
        AppHost.click(activity, R.id.my_location);
        assertEquals(R.drawable.ic_ghostracer, AppHost.imageRes(activity, R.id.my_location));
        Polyline line = map.getPolylines().get(0);
        assertEquals(activity.getColor(R.color.red), line.getColor());
        assertEquals(7.1, line.getPoints().get(1).getLongitude(), 1e-9);

        // A new point eastwards: the marker and the camera move there, bearing east from the one before.
        // A list handed out before the reload keeps its points.
        List<LatLng> before = new GhostRacerContentResolver(activity, null).getTrackPoints();
        // A point 0.1 degrees east of 7.1 at the same latitude: the bearing from the previous
        // point is 90 degrees, which the stored location must report within 1 degree.
        point(resolver, track, 46.0, 7.2);
        AppHost.idle();
        assertEquals(2, before.size());
        // The Polyline fetched before the insert now has three points, so the existing line is
        // updated in place rather than replaced.
        assertEquals(3, line.getPoints().size());
        assertEquals(7.2, map.getMarkers().get(0).getPosition().getLongitude(), 1e-9);
        assertEquals(7.2, map.getCameraPosition().target.getLongitude(), 1e-9);
        // The location is read back after pause and stop, through Settings from the default shared
        // preferences.
        controller.pause().stop();
        Location saved = Settings.getLocation(PreferenceManager.getDefaultSharedPreferences(activity));
        assertEquals(7.2, saved.getLongitude(), 1e-9);
        assertEquals(90, saved.getBearing(), 1);

        // Started again in GHOSTRACER mode, the track is drawn once.
        controller.start();
        assertEquals(1, map.getPolylines().size());
    }
}
