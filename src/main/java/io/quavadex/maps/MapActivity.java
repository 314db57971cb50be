/*
 * Shows a map on a watch screen and keeps it centred on the wearer's position, a track supplied
 * through GhostRacerContentResolver, or neither, depending on the track mode. Position comes from
 * a LocationEngine: device GPS when present, otherwise the Google Play Services engine. Heading
 * comes from either a Compass sensor or the fix's own bearing. onCreate sets the screen density,
 * starts the Mapbox SDK and inflates the views, and the map itself arrives later through
 * getMapAsync, so `map` stays null until then and nearly every method checks it. onStart restores
 * zoom, location, rotation and track mode from shared preferences, and onStop writes them back. A
 * navigation drawer swaps settings, offline-area and about fragments over the map, and ambient
 * mode hides the controls and the filled map layers.
 */
package io.quavadex.maps;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.wear.ambient.AmbientMode;
import android.support.wear.widget.drawer.WearableNavigationDrawerView;
import android.support.wearable.view.SwipeDismissFrameLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.layers.BackgroundLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;

import io.quavadex.maps.fragments.AboutFragment;
import io.quavadex.maps.fragments.OfflineMapsFragment;
import io.quavadex.maps.fragments.SettingsFragment;
import io.quavadex.maps.fragments.WearFragment;
import io.quavadex.offlinemaps.MapStyle;
import io.quavadex.offlinemaps.Offline;
import io.quavadex.shared.content.GhostRacerContentResolver;
import io.quavadex.shared.location.AndroidLocationUpdater;
import io.quavadex.shared.location.GoogleLocationEngine;
import io.quavadex.shared.location.LocationEngine;
import io.quavadex.shared.utils.Compass;
import io.quavadex.shared.utils.Conversions;
import io.quavadex.shared.utils.Screen;
import io.quavadex.shared.utils.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the listener for clicks, preference changes, location fixes,
 * track updates and compass readings, so each of these callbacks reads and writes the same fields.
 * Track updates are the only ones re-posted to the UI thread here.
 */
public class MapActivity extends Activity implements
        AmbientMode.AmbientCallbackProvider,
        View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        LocationEngine.LocationUpdateListener,
        GhostRacerContentResolver.Listener,
        Compass.CompassListener {
    private static final String TAG = "MapActivity";
    /**
     * The my-location button steps through these track modes. SEARCHING waits for the first fix,
     * and onNewLocation then moves it to TRACKING. The value is persisted as an int under
     * SAVED_TRACK_MODE, so the numbers must stay stable.
     */
    private static final int NOT_TRACKING = 0;
    private static final int SEARCHING = 1;
    private static final int TRACKING = 2;
    private static final int GHOSTRACER = 3;

    /**
     * Values for the `mode` field, which showMap sets from its caller's argument and hideMap
     * resets to NORMAL_MODE.
     */
    public static final int NORMAL_MODE = 0;
    public static final int OFFLINE_AREA_SELECT_MODE = 1;

    /**
     * Request codes passed to the permission requests and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_LOCATION = 0;
    private static final int PERMISSIONS_GHOSTRACER = 1;
    /**
     * Stays null until the track read permission is granted, either already in onCreate or later
     * in onRequestPermissionsResult. Every use checks for null first.
     */
    private GhostRacerContentResolver ghostRacerContentResolver;

    /**
     * Static so it outlives activity recreation within the process. Zero means it has not been
     * captured yet.
     */
    public static int defaultDensity;
    private MapView mapView;
    private MapboxMap map;
    /**
     * Index into MapStyle.STYLE_URL, so it must be a valid index when a style URL is looked up.
     */
    private int mapType;
    private int mode = NORMAL_MODE;
    private int track_mode = NOT_TRACKING;
    /**
     * The constructor sets -1, and the map-ready callback applies the zoom only when it is zero or
     * above. After the map exists, saveVariables and onDestroy read the value back from the
     * camera.
     */
    private float zoom;
    /**
     * Latest compass heading in degrees. It starts at 180 until the first compassUpdate, and
     * changeCompass applies it when rotation is switched on with the sensor in use.
     */
    private float compassBearing = 180;
    /**
     * Last known position, either a real fix from onNewLocation or a synthetic one built from the
     * newest track point in onTrackUpdated.
     */
    private Location location;
    /**
     * When true, the camera follows a heading. compassSensor chooses where that heading comes
     * from: the compass when true, the fix's bearing when false.
     */
    private boolean rotate;
    private boolean compassSensor;
    /**
     * Set to true also when the Play Services engine is chosen, because changeTrackMode(SEARCHING)
     * only requests updates when this flag is set.
     */
    private boolean hasGps;
    private FrameLayout fragmentContainer;
    private ImageButton zoomIn;
    private ImageButton zoomOut;
    private ImageButton myLocation;
    private ImageButton compassBtn;
    private Marker locationMarker;
    /**
     * Cached style layers for updateAmbientMap. They are refreshed after every style load, because
     * a new style replaces the layer objects.
     */
    private List<Layer> layers;
    /**
     * Outline polylines currently drawn for offline areas, kept so that removeOfflineAreas can
     * take exactly these off the map.
     */
    private ArrayList<Polyline> offlinePolylines;

    private Compass compass;

    private boolean ghostracerAvailable;
    private AmbientMode.AmbientController mAmbientController;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;
    private WearableNavigationDrawerView mWearableNavigationDrawer;
    private FrameLayout mapContainer;

    /**
     * Defaults that apply before onCreate. getSavedVariables later overwrites zoom, location and
     * the rotation flags from preferences.
     */
    public MapActivity() {
        map = null;
        zoom = -1;
        location = null;
        rotate = false;
        compassSensor = true;
        locationMarker = null;
        ghostracerAvailable = false;
    }

    /**
     * Swipe-to-dismiss does not finish the activity. It starts the home screen, so this activity
     * only goes to the background.
     */
    SwipeDismissFrameLayout.Callback callback = new SwipeDismissFrameLayout.Callback() {
        @Override
        public boolean onPreSwipeStart(float fromX, float fromY) {
            // Only swipes that start in the left tenth of the screen width can dismiss. On a 390
            // px wide screen, a swipe must start at x ≤ 39, and anything further right goes to the
            // map instead.
            if(fromX > Resources.getSystem().getDisplayMetrics().widthPixels * 0.1){
                return false;
            }
            // While the drawer is open, the swipe is left to the drawer rather than dismissing the
            // screen.
            if (mWearableNavigationDrawer.isOpened()) {
                return false;
            }
            return super.onPreSwipeStart(fromX, fromY);
        }

        @Override
        public void onDismissed(SwipeDismissFrameLayout layout) {
            super.onDismissed(layout);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    /**
     * Null when the device has neither GPS nor usable Play Services. Every use checks for null.
     */
    LocationEngine locationUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // defaultDensity is captured once, before any change: a recreated activity can find the
        // display metrics already changed. The change runs before setContentView so the views are
        // inflated afterwards.
        if (defaultDensity == 0)
            defaultDensity = Screen.getDensityDefault(this);
        // The stored density setting falls back to the captured default, so repeated onCreate
        // calls apply it on top of the original value and not on an already changed one.
        Screen.changeDensity(this, Settings.getDensityValue(this, defaultDensity));

        // The map SDK is started with the access token before the MapView is inflated.
        Mapbox.getInstance(this, getString(R.string.access_token));
        // Inflated only after the density change and SDK start above, so the views pick up both.
        setContentView(R.layout.activity_map_percent);

        // The returned controller is queried by updateDisplay, updateControls, updateCamera and
        // onSharedPreferenceChanged to tell whether the screen is ambient.
        mAmbientController = AmbientMode.attachAmbientSupport(this);

        hasGps = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        Log.d(TAG, "onCreate");
        // By operator precedence, the first package counts only on devices with GPS hardware,
        // while the debug package counts on its own.
        if (hasGps && isPackageInstalled("com.bravetheskies.ghostracer", getPackageManager())
                || isPackageInstalled("com.bravetheskies.ghostracer.debug", getPackageManager())) {
            ghostracerAvailable = true;
        }
        if (ghostracerAvailable) {
            // The request is asynchronous. When permission is missing, the resolver is created
            // later in onRequestPermissionsResult, and until then GHOSTRACER mode draws no track.
            if (checkSelfPermission("com.bravetheskies.ghostracer.READ_TRACK_DATA") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"com.bravetheskies.ghostracer.READ_TRACK_DATA"}, PERMISSIONS_GHOSTRACER);
                Log.i(TAG, "ghostracer permission not granted");
            } else {
                ghostRacerContentResolver = new GhostRacerContentResolver(this, this);
                Log.i(TAG, "ghostracer permission granted");
            }
        }
        // Creating the Compass does not start the sensor. Listening starts only through
        // compass.onResume when both rotate and compassSensor are true.
        compass = new Compass(this, this);

        offlinePolylines = new ArrayList<>();

        // Hardware GPS is preferred. Without it, the Play Services engine is used when available.
        // With neither, locationUpdater stays null, so the my-location button can only reach
        // GHOSTRACER or nothing.
        if (hasGps) {
            locationUpdater = new AndroidLocationUpdater(this);
        } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            locationUpdater = new GoogleLocationEngine(this);
            hasGps = true;
        } else {
            Toast.makeText(this, "No Gps found and Google Play Services needs updating", Toast.LENGTH_LONG).show();
        }

        mWearableNavigationDrawer = findViewById(R.id.top_navigation_drawer);
        // Pass the wearable navigation drawer a drawer adapter
        mWearableNavigationDrawer.setAdapter(new NavigationAdapter(MapActivity.this));
        // Drawer positions follow the order of NavigationAdapter's strings array, so reordering
        // that array changes which case runs.
        mWearableNavigationDrawer.addOnItemSelectedListener(new WearableNavigationDrawerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                switch (pos) {
                    case 0: // Show map
                        ft.remove(getFragmentManager().findFragmentById(R.id.fragment_container));
                        fragmentContainer.setVisibility(View.GONE);
                        mapContainer.setEnabled(true);
                        mapView.setEnabled(true);
                        break;
                    // Unlike settings and about, the offline page leaves the map and its container
                    // enabled while the fragment is shown over it.
                    case 1: // Show offline map settings
                        mapContainer.setEnabled(true);
                        mapView.setEnabled(true);
                        fragmentContainer.setVisibility(View.VISIBLE);
                        ft.replace(R.id.fragment_container, OfflineMapsFragment.newInstance());
                        break;
                    case 2: // Show settings
                        fragmentContainer.setVisibility(View.VISIBLE);
                        mapContainer.setEnabled(false);
                        mapView.setEnabled(false);
                        ft.replace(R.id.fragment_container, SettingsFragment.newInstance());
                        break;
                    case 3: // Show About
                        fragmentContainer.setVisibility(View.VISIBLE);
                        mapContainer.setEnabled(false);
                        ft.replace(R.id.fragment_container, new AboutFragment());
                        mapView.setEnabled(false);
                        break;
                }
                Log.d(TAG, "onItemSelected");
                // One transaction per selection, committed after the switch. A position outside
                // 0–3 commits an empty transaction.
                ft.commit();
            }
        });

        swipeDismissFrameLayout = findViewById(R.id.swipe_dismiss_layout);
        swipeDismissFrameLayout.addCallback(callback);

        myLocation = findViewById(R.id.my_location);
        myLocation.setOnClickListener(this);

        zoomIn = findViewById(R.id.zoom_in);
        zoomIn.setOnClickListener(this);
        zoomOut = findViewById(R.id.zoom_out);
        zoomOut.setOnClickListener(this);
        compassBtn = findViewById(R.id.btn_compass);
        compassBtn.setOnClickListener(this);

        mapContainer = findViewById(R.id.map_container);
        fragmentContainer = findViewById(R.id.fragment_container);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // compassBtn must already be found here, because getSavedVariables calls changeCompass,
        // which sets its icon. The map is still null at this point, so the camera part of
        // changeCompass is skipped.
        getSavedVariables(prefs);

        zoomIn = findViewById(R.id.zoom_in);
        zoomIn.setOnClickListener(this);
        zoomOut = findViewById(R.id.zoom_out);
        zoomOut.setOnClickListener(this);

        mapView = findViewById(R.id.mapView);

        // Runs whenever the stored version is older than the build. Only a first run (stored 0)
        // remaps the saved style: a stored 0 becomes MapStyle.OUTDOORS_B, a stored 1 becomes
        // MapStyle.AMBIENT, and any other value is kept.
        int lastVersion = prefs.getInt("version_code", 0);
        int currentVersion = BuildConfig.VERSION_CODE;
        if (lastVersion < currentVersion) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("version_code", currentVersion);
            if (lastVersion == 0) {
                int mapStyle = Settings.getMapStyle(prefs);
                if(mapStyle == 0) {
                    editor.putInt(Settings.MAPSTYLE, MapStyle.OUTDOORS_B);
                } else if(mapStyle == 1){
                    editor.putInt(Settings.MAPSTYLE, MapStyle.AMBIENT);
                }

            }

            // Committed before the getMapStyle call below, so the style index read next is the
            // migrated one.
            editor.commit();
        }

        mapType = Settings.getMapStyle(this);

        // The style URL is given to the view before mapView.onCreate, so the map loads with the
        // saved style from the start.
        mapView.setStyleUrl(MapStyle.STYLE_URL[mapType]);
        mapView.onCreate(savedInstanceState);
        // The callback runs later. Until it does, onStart's changeTrackMode and early location
        // fixes find `map` null and skip the drawing, so the callback draws the restored marker
        // and track itself.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map = mapboxMap;
                layers = map.getLayers();
                if (zoom >= 0) {
                    map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                }

                if (location != null) {
                    LatLng latLng = new LatLng(location);
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    createLocationMarker(latLng);
                }

                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                // All gestures are turned off and then scrolling alone is turned back on, so the
                // user can pan but zooming only happens through the zoom buttons.
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setScrollGesturesEnabled(true);
                map.getUiSettings().setAttributionEnabled(false);
                map.getUiSettings().setLogoMargins(0, 0, 0, (int) Screen.dpToPx(MapActivity.this, 4));
                map.getUiSettings().setLogoGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                // Takes any outlines still held in offlinePolylines off the newly ready map before
                // drawing.
                map.removeAnnotations(offlinePolylines);
                // Draws the track when the restored mode is GHOSTRACER. The call to
                // changeTrackMode(GHOSTRACER) from onStart may have run before the map existed and
                // drawn nothing.
                if (ghostRacerContentResolver != null && track_mode == GHOSTRACER) {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.color(getColor(R.color.red));
                    polylineOptions.width(3f);
                    polylineOptions.addAll(ghostRacerContentResolver.getTrackPoints());
                    ghostracerTrack = map.addPolyline(polylineOptions);
                }
            }
        });
        if (!NetworkUtils.hasInternetAccess(this)) {
            Toast.makeText(this, R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The single track polyline. It is drawn in the map-ready callback or in
     * changeTrackMode(GHOSTRACER), removed when tracking is turned off, and updated in place by
     * onTrackUpdated.
     */
    private Polyline ghostracerTrack;

    /**
     * Keeps three things in step with `rotate`: the button icon, the compass sensor (only when
     * compassSensor is set) and the camera bearing. Turning rotation off resets the map to north.
     */
    private void changeCompass(boolean rotate) {
        this.rotate = rotate;
        if (compass != null) {
            if (rotate) {
                compassBtn.setImageResource(R.drawable.ic_map_compass_black_24dp);
                if (compassSensor)
                    compass.onResume();
            } else {
                compassBtn.setImageResource(R.drawable.ic_map_north_16dp);
                if (compassSensor)
                    compass.onPause();
            }
        }
        // If compass sensor is active then it will be used to calibrate camera bearing.
        if (map != null) {
            if (rotate) {
                if (compassSensor) {
                    // Uses the last compass reading, which is 180 if no reading has arrived yet.
                    setBearing(compassBearing);
                } else if (location != null && location.hasBearing()) {
                    setBearing(location.getBearing());
                }
            } else {
                map.resetNorth();
            }
        }
    }

    /**
     * Builds a camera position with only a bearing and eases to it instead of jumping.
     */
    private void setBearing(float bearing) {
        if (map != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder().bearing(bearing);
            map.easeCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }

    /**
     * Public so fragments can reach the map. It returns null until the map-ready callback has run.
     */
    public MapboxMap getMapBoxMap() {
        return map;
    }

    /**
     * A package counts as installed exactly when the package manager can return its info.
     * NameNotFoundException becomes false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The anchor at (0.5, 0.5) puts the centre of the circle icon on the position. `map` must be
     * non-null, which each caller checks before calling.
     */
    private void createLocationMarker(LatLng latLng) {
        IconFactory iconFactory = IconFactory.getInstance(this);
        Icon icon = iconFactory.fromResource(R.drawable.ic_circle_location);
        locationMarker = map.addMarker(new MarkerViewOptions()
                .position(latLng)
                .icon(icon)
                .anchor(0.5f, 0.5f)
                .flat(true));
    }

    /**
     * compassSensor is read before changeCompass because changeCompass decides from it whether to
     * start or stop the sensor. track_mode is only loaded here, and onStart applies it through
     * changeTrackMode.
     */
    private void getSavedVariables(final SharedPreferences prefs) {
        zoom = Settings.getZoom(prefs);
        location = Settings.getLocation(prefs);
        compassSensor = Settings.getCompassMode(prefs) != 0;
        rotate = Settings.getMapRotationEnabled(prefs);
        changeCompass(rotate);
        track_mode = Settings.getTrackMode(prefs);
    }

    /**
     * Zoom is taken from the live camera when the map exists. Otherwise it keeps the value loaded
     * from preferences, or -1. Location is written only when known, so an older saved location is
     * kept.
     */
    private void saveVariables() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        if (location != null)
            editor.putString(Settings.SAVED_LOCATION, Conversions.locationToString(location));
        if (map != null)
            zoom = (float) map.getCameraPosition().zoom;
        editor.putFloat(Settings.SAVED_ZOOM, zoom);
        editor.putBoolean(Settings.SAVED_ROTATION_ENABLED, rotate);
        editor.putInt(Settings.SAVED_TRACK_MODE, track_mode);
        editor.commit();
    }

    /**
     * Preferences are read again on every start because the settings fragment may have changed
     * them. A saved TRACKING or SEARCHING restarts as SEARCHING, since onStop removed the updates
     * and a fresh fix is needed. Without location permission, those modes fall back to
     * NOT_TRACKING instead of prompting at startup.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Listen for preference changes
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        mapView.onStart();
        swipeDismissFrameLayout.reset();
        getSavedVariables(prefs);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (track_mode == TRACKING || track_mode == SEARCHING) {
                changeTrackMode(SEARCHING);
            } else {
                changeTrackMode(track_mode);
            }
        } else {
            if (track_mode == TRACKING || track_mode == SEARCHING) {
                changeTrackMode(NOT_TRACKING);
            } else {
                changeTrackMode(track_mode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        mapView.onResume();
        // The sensor only runs while rotation is on and the compass is the selected heading
        // source, matching the condition in changeCompass.
        if (compassSensor && rotate) {
            compass.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        mapView.onPause();
        // Stops the sensor whatever the flags are. onResume restarts it only under the condition
        // above.
        compass.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Stop listen for preference changes
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // The listener is removed first, so the writes here do not reach
        // onSharedPreferenceChanged.
        saveVariables();
        mapView.onStop();


        // Location updates stop whenever the activity is not visible. onStart requests them again
        // through SEARCHING.
        if (locationUpdater != null) {
            locationUpdater.removeUpdates();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "onLowMemory");
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Reads the camera zoom before mapView.onDestroy releases the map.
        if (map != null)
            zoom = (float) map.getCameraPosition().zoom;
        mapView.onDestroy();
        if(ghostRacerContentResolver != null) {
            ghostRacerContentResolver.onDestroy();
        }
        // Undoes the addCallback from onCreate.
        swipeDismissFrameLayout.removeCallback(callback);
        compass.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * A new callback object is created on each call.
     */
    @Override
    public AmbientMode.AmbientCallback getAmbientCallback() {
        return new MyAmbientCallback();
    }

    /**
     * Forwards each ambient event to the fragment in the container, cast to WearFragment, and then
     * refreshes the map and controls.
     */
    private class MyAmbientCallback extends AmbientMode.AmbientCallback {
        @Override
        public void onEnterAmbient(Bundle ambientDetails) {
            Log.d(TAG, "onEnterAmbient");
            // The compass stops in ambient mode. updateCamera then uses the fix's bearing instead
            // when rotation is on.
            compass.onPause();
            WearFragment fragment = (WearFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.onEnterAmbient(ambientDetails);
            }
            updateDisplay();
        }

        @Override
        public void onExitAmbient() {
            Log.d(TAG, "onExitAmbient");
            WearFragment fragment = (WearFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.onExitAmbient();
            }
            if (compassSensor && rotate) {
                compass.onResume();
            }
            // The map is redrawn only while its container is visible. hideMap makes it invisible.
            if (mapContainer.getVisibility() == View.VISIBLE) {
                updateDisplay();
            }
        }

        @Override
        public void onUpdateAmbient() {
            WearFragment fragment = (WearFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.onUpdateAmbient();
            }
            // Update the content
            if (mapContainer.getVisibility() == View.VISIBLE) {
                updateDisplay();
            }
        }
    }

    /**
     * The controls are updated even when the map is not ready yet, and only the layer changes need
     * the map.
     */
    private void updateDisplay() {
        Log.d(TAG, "update display");
        updateControls();
        if (map == null) {
            return;
        }
        boolean isAmbient = mAmbientController.isAmbient();
        updateAmbientMap(isAmbient);
    }

    /**
     * In ambient mode, background, fill and raster layers are hidden and the logo is removed,
     * leaving the other layer types drawn. Leaving ambient shows the same layer types again. The
     * method relies on `layers` matching the current style.
     */
    private void updateAmbientMap(boolean isAmbient) {
        Log.d(TAG, "update display");
        if (map == null) {
            return;
        }
        if (isAmbient) {
            map.getUiSettings().setLogoEnabled(false);
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i) instanceof BackgroundLayer || layers.get(i) instanceof FillLayer || layers.get(i) instanceof RasterLayer)
                    layers.get(i).setProperties(PropertyFactory.visibility("none"));
            }

        } else {
            map.getUiSettings().setLogoEnabled(true);
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i) instanceof BackgroundLayer || layers.get(i) instanceof FillLayer || layers.get(i) instanceof RasterLayer)
                    layers.get(i).setProperties(PropertyFactory.visibility("visible"));
            }
        }
    }

    /**
     * With the map ready, the new style loads asynchronously, and only once it has loaded are the
     * cached layers refreshed and a SettingsFragment in the container told the new index. Without
     * a map, the URL is stored on the view so the map picks it up when it is created.
     */
    public void setMapBoxStyle(int style) {
        mapType = style;
        if (map != null) {
            map.setStyleUrl(MapStyle.STYLE_URL[mapType], new MapboxMap.OnStyleLoadedListener() {
                @Override
                public void onStyleLoaded(String style) {
                    layers = map.getLayers();
                    Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
                    if (fragment instanceof SettingsFragment) {
                        ((SettingsFragment) fragment).onStyleLoaded(mapType);
                    }
                }
            });
        } else if (mapView != null) {
            mapView.setStyleUrl(MapStyle.STYLE_URL[mapType]);
        }
    }

    /**
     * Makes the map visible, redraws it for the current ambient state, stores the mode and draws
     * the outlines. A null array removes the outlines instead.
     */
    public void showMap(int mode, LongSparseArray<Offline> offlineAreas) {
        mapContainer.setVisibility(View.VISIBLE);
        updateDisplay();
        this.mode = mode;
        showOfflineAreas(offlineAreas);
    }

    /**
     * Hides the map without removing it, returns to NORMAL_MODE and removes the offline outlines.
     */
    public void hideMap() {
        mapContainer.setVisibility(View.INVISIBLE);
        mode = NORMAL_MODE;
        removeOfflineAreas();
    }

    /**
     * All four map buttons are hidden in ambient mode and shown otherwise.
     */
    private void updateControls() {
        if (mAmbientController.isAmbient()) {
            zoomIn.setVisibility(View.GONE);
            zoomOut.setVisibility(View.GONE);
            myLocation.setVisibility(View.GONE);
            compassBtn.setVisibility(View.GONE);
        } else {
            zoomIn.setVisibility(View.VISIBLE);
            zoomOut.setVisibility(View.VISIBLE);
            myLocation.setVisibility(View.VISIBLE);
            compassBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_compass:
                changeCompass(!rotate);
                break;
            case R.id.my_location:
                // Tapping cycles the modes. NOT_TRACKING goes to SEARCHING when there is a
                // location engine, else to GHOSTRACER when available, else nothing happens.
                // SEARCHING and TRACKING go to GHOSTRACER when available, else to NOT_TRACKING.
                // GHOSTRACER always goes back to NOT_TRACKING.
                switch (track_mode) {
                    case NOT_TRACKING:
                        if (locationUpdater != null) {
                            changeTrackMode(SEARCHING);
                        } else if (ghostracerAvailable) {
                            changeTrackMode(GHOSTRACER);
                        }
                        break;
                    case SEARCHING:
                        if (ghostracerAvailable) {
                            changeTrackMode(GHOSTRACER);
                        } else {
                            changeTrackMode(NOT_TRACKING);
                        }
                        break;
                    case TRACKING:
                        if (ghostracerAvailable) {
                            changeTrackMode(GHOSTRACER);
                        } else {
                            changeTrackMode(NOT_TRACKING);
                        }
                        break;
                    case GHOSTRACER:
                        changeTrackMode(NOT_TRACKING);
                        break;
                }
                break;
            case R.id.zoom_in:
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.zoomIn());
                }
                break;
            case R.id.zoom_out:
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.zoomOut());
                }
                break;
        }
    }

    /**
     * The mode is stored first, so nested calls and the location callbacks see the new value. The
     * switch then sets the icon and starts or stops location updates and the track.
     */
    private void changeTrackMode(int mode) {
        this.track_mode = mode;
        switch (track_mode) {
            case NOT_TRACKING:
                myLocation.setImageResource(R.drawable.ic_gps_off_black_24dp);
                if (locationUpdater != null)
                    locationUpdater.removeUpdates();
                if(ghostracerTrack != null) {
                    ghostracerTrack.remove();
                }
                break;
            case SEARCHING:
                // When permission is missing, the request is asynchronous and
                // onRequestPermissionsResult calls back here with SEARCHING or NOT_TRACKING.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_LOCATION);
                } else if (hasGps && locationUpdater != null) {
                    locationUpdater.requestUpdates(this);
                } else {
                    changeTrackMode(NOT_TRACKING);
                }
                myLocation.setImageResource(R.drawable.ic_gps_not_fixed_black_24dp);
                break;
            case TRACKING:
                myLocation.setImageResource(R.drawable.ic_gps_fixed_black_24dp);
                break;
            case GHOSTRACER:
                myLocation.setImageResource(R.drawable.ic_ghostracer);
                // Location updates stop in this mode because positions come from track points
                // instead.
                if (this.locationUpdater != null)
                    locationUpdater.removeUpdates();
                if (ghostRacerContentResolver != null && map != null) {
                    // The track drawn before a stop and restart is replaced, not drawn twice.
                    if (ghostracerTrack != null)
                        ghostracerTrack.remove();
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.color(getColor(R.color.red));
                    polylineOptions.width(3f);
                    polylineOptions.addAll(ghostRacerContentResolver.getTrackPoints());
                    ghostracerTrack = map.addPolyline(polylineOptions);
                }
                break;
        }

    }

    /**
     * A MAPSTYLE change reloads the style. A ROTATE change only switches the heading source: the
     * sensor runs when the compass is selected, the screen is not ambient and rotation is on, and
     * stops otherwise. The `rotate` flag itself is not changed here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(Settings.MAPSTYLE)) {
            setMapBoxStyle(Settings.getMapStyle(prefs));
        } else if (key.equals(Settings.ROTATE)) {
            compassSensor = Settings.getCompassMode(prefs) != 0;
            if (compassSensor && !mAmbientController.isAmbient() && rotate) {
                compass.onResume();
            } else {
                compass.onPause();
            }
        }
    }

    /**
     * Each fix moves or creates the marker when the map exists. The first fix in SEARCHING
     * switches to TRACKING, and the camera follows only in TRACKING.
     */
    @Override
    public void onNewLocation(Location location) {
        this.location = location;
        LatLng latLng = new LatLng(location);
        if (map != null) {
            setLocationMarker(latLng);
        }
        if (track_mode == SEARCHING) {
            changeTrackMode(TRACKING);
        }
        if (track_mode == TRACKING && map != null) {
            updateCamera(location);
        }
    }

    private void setLocationMarker(LatLng latLng) {
        if (locationMarker == null) {
            createLocationMarker(latLng);
        } else {
            locationMarker.setPosition(latLng);
        }
    }

    /**
     * The camera is always re-centred on the fix. The fix's bearing is used only when rotation is
     * on and either the compass is not the source or the screen is ambient, where the compass is
     * paused. Otherwise the bearing is left out so the compass keeps control. Ambient moves
     * instantly, and interactive mode eases.
     */
    private void updateCamera(Location location) {
        LatLng latLng = new LatLng(location);
        CameraPosition.Builder builder = new CameraPosition.Builder().target(latLng);
        if (location.hasBearing() && rotate && !compassSensor) {
            builder.bearing(location.getBearing());
        } else if (location.hasBearing() && rotate && mAmbientController.isAmbient()) {
            builder.bearing(location.getBearing());
        }
        if (mAmbientController.isAmbient()) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        } else {
            map.easeCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }

    /**
     * The location result drives the track mode directly. The track result only creates the
     * resolver, so an already chosen GHOSTRACER mode draws its track on a later changeTrackMode
     * call or on the next map-ready callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changeTrackMode(SEARCHING);
                } else {
                    changeTrackMode(NOT_TRACKING);
                }
                break;
            }
            case PERMISSIONS_GHOSTRACER: {
                if (grantResults.length > 0) {
                    Log.i(TAG, "Ghostracer permission = " + grantResults[0]);
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ghostRacerContentResolver = new GhostRacerContentResolver(this, this);
                }
            }
        }
    }

    /**
     * The two arrays run in parallel: index i gives both the label and the icon of drawer item i,
     * and getCount uses the length of the label array.
     */
    private final class NavigationAdapter extends WearableNavigationDrawerView.WearableNavigationDrawerAdapter {

        private final int[] strings = new int[]{
                R.string.menu_map, R.string.menu_offline, R.string.menu_settings, R.string.menu_about
        };

        private final Integer[] resIds = new Integer[]{
                R.drawable.ic_map_24dp, R.drawable.ic_archive_24dp, R.drawable.ic_settings_24dp,
                R.drawable.ic_info_24dp
        };

        private final Context mContext;

        public NavigationAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public String getItemText(int pos) {
            return mContext.getString(strings[pos]);
        }

        @Override
        public Drawable getItemDrawable(int pos) {
            return mContext.getDrawable(resIds[pos]);
        }
    }

    /**
     * Outlines are removed and the list is cleared only when the map exists. Otherwise the list
     * keeps its entries.
     */
    private void removeOfflineAreas() {
        if (map != null){
            map.removeAnnotations(offlinePolylines);
            offlinePolylines.clear();
        }
    }

    /**
     * Each area is drawn as a closed outline of five points: NW, NE, SE, SW and then NW again, so
     * the last segment returns to the start. The outline colour comes from the area's style.
     */
    private void showOfflineAreas(LongSparseArray<Offline> offlineAreas) {
        if (offlineAreas == null) {
            removeOfflineAreas();
        } else {
            for (int i = 0; i < offlineAreas.size(); i++) {

                LatLngBounds bounds = offlineAreas.valueAt(i).getBounds();
                LatLng[] latLngs = new LatLng[]{
                        new LatLng(bounds.getLatNorth(), bounds.getLonWest()),
                        new LatLng(bounds.getLatNorth(), bounds.getLonEast()),
                        new LatLng(bounds.getLatSouth(), bounds.getLonEast()),
                        new LatLng(bounds.getLatSouth(), bounds.getLonWest()),
                        new LatLng(bounds.getLatNorth(), bounds.getLonWest())
                };
                offlinePolylines.add(map.addPolyline(new PolylineOptions().add(latLngs).color(MapStyle.getStyleColor(offlineAreas.valueAt(i).getStyle()))));
            }
        }
    }

    /**
     * Track updates are posted to the UI thread before touching map objects. The track polyline
     * always gets the new points. Only in GHOSTRACER mode does the last point become the current
     * location, with a bearing taken from the second-to-last point to the last.
     */
    @Override
    public void onTrackUpdated(final List<LatLng> trackPoints) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    if (ghostracerTrack != null) {
                        ghostracerTrack.getPoints().clear();
                        ghostracerTrack.setPoints(trackPoints);
                    }
                    if (track_mode == GHOSTRACER) {
                        LatLng latLng = trackPoints.get(trackPoints.size() - 1);
                        location = new Location("ghostracer");
                        location.setLatitude(latLng.getLatitude());
                        location.setLongitude(latLng.getLongitude());
                        setLocationMarker(latLng);
                        if (trackPoints.size() > 1){
                            // The bearing is set only when there are at least two points. The int
                            // result is truncated, so 45.7° becomes 45°.
                            float bearing = getBearing(trackPoints.get(trackPoints.size()-2),latLng);
                            location.setBearing(bearing);
                        }
                        updateCamera(location);
                    }
                }
            }
        });
    }

    /**
     * Location.bearingTo gives the initial bearing in degrees east of true north, in the range
     * -180 to 180. The cast drops the fraction.
     */
    public static int getBearing(LatLng first, LatLng second) {
        Location loc = new Location("start");
        loc.setLatitude(first.getLatitude());
        loc.setLongitude(first.getLongitude());
        Location loc2 = new Location("second");
        loc2.setLatitude(second.getLatitude());
        loc2.setLongitude(second.getLongitude());

        return (int) loc.bearingTo(loc2);
    }

    /**
     * The reading is always stored, even when the camera is not rotating, so changeCompass can
     * apply the latest heading as soon as rotation is switched on.
     */
    @Override
    public void compassUpdate(float bearing) {
        if (rotate && compassSensor) {
            if (map != null) {
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.bearing(bearing);
                map.easeCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            }
        }
        compassBearing = bearing;
    }
}
