/*
 * Drives MapActivity under Robolectric through its controls: the zoom buttons, the compass button
 * (with a rotation sensor or a saved GPS bearing), the my-location button's permission and fix
 * states, state kept across a destroy and restart, ambient mode, the edge swipe to home, and the
 * navigation drawer. Each test starts the activity through AppHost, clicks views by id, and reads
 * the camera, markers, layers, visibilities and button icon resources. Fake GPS fixes go through
 * the shadow LocationManager, and the main looper is idled before checking what they caused.
 */
package io.quavadex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.support.wearable.view.SwipeDismissFrameLayout;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;

import io.quavadex.maps.fragments.AboutFragment;
import io.quavadex.maps.fragments.OfflineMapsFragment;
import io.quavadex.maps.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * The Robolectric application context, used for system services and preferences; JUnit builds
     * a fresh test instance for each test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sets both timestamps so the fix is complete and current; Location.isComplete requires the
     * time and the elapsed realtime to be set.
     */
    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Always declares GPS hardware, but grants the location permission only when asked, so the
     * refusal test reaches the permission request.
     */
    private void withGps(boolean permission) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Test
    public void zoomButtonsChangeTheZoomByOne() {
        MapActivity activity = AppHost.start().get();
        MapboxMap map = AppHost.map(activity);
        // From zoom 5, one zoom-in gives 6 and two zoom-outs give 4; the zero tolerance demands
        // whole steps.
        map.moveCamera(CameraUpdateFactory.zoomTo(5));
        AppHost.click(activity, R.id.zoom_in);
        assertEquals(6, map.getCameraPosition().zoom, 0);
        AppHost.click(activity, R.id.zoom_out);
        AppHost.click(activity, R.id.zoom_out);
        assertEquals(4, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void compassButtonTurnsTheMapWithTheSensorAndBackToNorth() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The rotation-vector sensor is added to the shadow SensorManager before the activity
        // starts, so it is available when the compass is switched on.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        MapActivity activity = AppHost.start().get();
        MapboxMap map = AppHost.map(activity);

        AppHost.click(activity, R.id.btn_compass);
        assertEquals(R.drawable.ic_map_compass_black_24dp, AppHost.imageRes(activity, R.id.btn_compass));
        // A rotation of 90 degrees about the vertical axis: the device faces west, heading -90.
        float half = (float) Math.sin(Math.PI / 4);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0, 0, half, half}).build());
        // The half-degree tolerance allows for float rounding in the conversion from sensor values
        // to a bearing.
        assertEquals(-90, map.getCameraPosition().bearing, 0.5);

        // The second tap returns the map to north-up: north icon, bearing exactly 0, and no sensor
        // listener left registered.
        AppHost.click(activity, R.id.btn_compass);
        assertEquals(R.drawable.ic_map_north_16dp, AppHost.imageRes(activity, R.id.btn_compass));
        assertEquals(0, map.getCameraPosition().bearing, 0);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void withCompassModeZeroRotationTakesTheGpsBearing() {
        // Compass mode 0 with a saved location whose third field, 135, must become the camera
        // bearing instead of a sensor reading; commit writes the values before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("compass_mode", 0)
                .putString("savedLocation", "46.0/7.7/135.0").commit();
        MapActivity activity = AppHost.start().get();
        AppHost.click(activity, R.id.btn_compass);
        assertEquals(135, AppHost.map(activity).getCameraPosition().bearing, 0);
    }

    @Test
    public void myLocationSearchesThenTracksTheFirstFix() {
        withGps(true);
        MapActivity activity = AppHost.start().get();
        MapboxMap map = AppHost.map(activity);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // With the permission granted, the first tap shows the searching icon before any fix
        // exists.
        AppHost.click(activity, R.id.my_location);
        assertEquals(R.drawable.ic_gps_not_fixed_black_24dp, AppHost.imageRes(activity, R.id.my_location));
        // The simulated fix goes to the registered listeners, and idling runs what that posts to
        // the main looper before the asserts.
        shadowOf(locations).simulateLocation(fix(46.02, 7.75));
        AppHost.idle();

        assertEquals(R.drawable.ic_gps_fixed_black_24dp, AppHost.imageRes(activity, R.id.my_location));
        assertEquals(46.02, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(7.75, map.getCameraPosition().target.getLongitude(), 1e-9);

        // Without GhostRacer the next tap stops tracking and the updates.
        AppHost.click(activity, R.id.my_location);
        assertEquals(R.drawable.ic_gps_off_black_24dp, AppHost.imageRes(activity, R.id.my_location));
        // No listener remains registered with the LocationManager.
        assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void myLocationAsksForPermissionAndFallsBackWhenRefused() {
        withGps(false);
        MapActivity activity = AppHost.start().get();
        // Without the permission, the tap asks for it instead of starting updates. The test then
        // sends the denial itself, as the platform would after a refusal, and the button ends in
        // its off state.
        AppHost.click(activity, R.id.my_location);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(R.drawable.ic_gps_off_black_24dp, AppHost.imageRes(activity, R.id.my_location));
    }

    @Test
    public void stateIsSavedOnStopAndRestoredOnStart() {
        withGps(true);
        ActivityController<MapActivity> controller = AppHost.start();
        MapActivity activity = controller.get();
        // Zoom 12, compass on and tracking at 46.5 are all set before a full destroy, so the new
        // instance can only get them from what was stored on stop.
        AppHost.map(activity).moveCamera(CameraUpdateFactory.zoomTo(12));
        AppHost.click(activity, R.id.btn_compass);
        AppHost.click(activity, R.id.my_location);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(46.5, 7.5));
        AppHost.idle();
        controller.pause().stop().destroy();

        MapActivity restarted = AppHost.start().get();
        MapboxMap map = AppHost.map(restarted);
        assertEquals(12, map.getCameraPosition().zoom, 0);
        assertEquals(46.5, map.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals(R.drawable.ic_map_compass_black_24dp, AppHost.imageRes(restarted, R.id.btn_compass));
        // TRACKING restarts as SEARCHING.
        assertEquals(R.drawable.ic_gps_not_fixed_black_24dp, AppHost.imageRes(restarted, R.id.my_location));
    }

    @Test
    public void ambientModeHidesButtonsAndAreaLayersAndLeavingRestoresThem() {
        // The offline screen binds OfflineService, so its binder must be registered before the
        // activity starts.
        AppHost.offlineService();
        MapActivity activity = AppHost.start().get();
        AppHost.selectInDrawer(activity, 1);
        // Ambient mode is entered directly on the AmbientMode fragment, with a null details
        // bundle.
        AppHost.ambient(activity).enterAmbient(null);
        // The add button goes INVISIBLE, keeping its space, while the zoom and location buttons go
        // GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageButtonAdd).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.zoom_in).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_location).getVisibility());
        for (Layer layer : AppHost.map(activity).getLayers()) {
            // In ambient mode only line layers stay visible and every other layer is set to none;
            // after exit, every layer is visible again.
            assertEquals(layer instanceof LineLayer ? "visible" : "none", layer.getVisibility().value);
        }
        AppHost.ambient(activity).exitAmbient();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_compass).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonAdd).getVisibility());
        for (Layer layer : AppHost.map(activity).getLayers()) {
            assertEquals("visible", layer.getVisibility().value);
        }
    }

    /**
     * Sends a down, then a move every 20 px from fromX while x stays at or below toX, then an up
     * at toX, all at y=100. From 10 to 300 that gives 15 moves (10, 30, ..., 290); x=300 is
     * reached only by the up.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (float x = fromX; x <= toX; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void swipeFromTheLeftEdgeGoesHomeButNotFromTheMiddleOrWithTheDrawerOpen() {
        MapActivity activity = AppHost.start().get();
        SwipeDismissFrameLayout layout = (SwipeDismissFrameLayout) activity.findViewById(R.id.swipe_dismiss_layout);
        // A swipe starting at x=150 is away from the left edge and must start no activity.
        swipe(layout, 150, 300);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Starting at x=10 makes it an edge swipe, which launches the home screen.
        swipe(layout, 10, 300);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // reset puts the dismiss layout back after the last swipe. Clicking the drawer's first
        // child (its handle) opens the drawer, which must then block the edge swipe.
        layout.reset();
        ((ViewGroup) activity.findViewById(R.id.top_navigation_drawer)).getChildAt(0).performClick();
        swipe(layout, 10, 300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerSwitchesBetweenMapOfflineSettingsAndAbout() {
        AppHost.offlineService();
        MapActivity activity = AppHost.start().get();
        View container = activity.findViewById(R.id.fragment_container);

        // Drawer positions: 1 offline maps, 2 settings (the map view is disabled under it), 3
        // about, 0 back to the map, with the fragment removed and the container GONE.
        AppHost.selectInDrawer(activity, 1);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof OfflineMapsFragment);
        AppHost.selectInDrawer(activity, 2);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        assertFalse(activity.findViewById(R.id.mapView).isEnabled());
        AppHost.selectInDrawer(activity, 3);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof AboutFragment);
        assertEquals(View.VISIBLE, container.getVisibility());
        AppHost.selectInDrawer(activity, 0);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(activity.findViewById(R.id.mapView).isEnabled());
    }

    @Test
    public void aboutShowsTheVersionAndTheMapLibraryVersion() {
        MapActivity activity = AppHost.start().get();
        AppHost.selectInDrawer(activity, 3);
        String about = ((android.widget.TextView) activity.findViewById(R.id.textView)).getText().toString();
        // The about text must contain both the app version and the map library version; the text
        // itself is the failure message.
        assertTrue(about, about.contains("0.5.0") && about.contains("Mapbox/5.2.0"));
    }
}
