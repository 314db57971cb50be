/*
 * Manages offline map regions on the watch: a list of the regions kept by OfflineService, and a
 * mode for picking a new area on the live map. onStart binds the service and registers for its
 * list broadcasts; the connection fills items and builds the adapter, and later broadcasts replace
 * or merge items only while mBound is true. The add button switches to SELECTING, which hands the
 * map to MapActivity. Accept reverse-geocodes the camera target, and the callback names the region
 * and starts the download before returning to LIST. Row commands from the adapter pause, resume or
 * delete regions through the same bound service.
 */
package io.quavadex.maps.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.percent.PercentFrameLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.wear.widget.WearableLinearLayoutManager;
import android.support.wear.widget.WearableRecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mapbox.geocoder.MapboxGeocoder;
import com.mapbox.geocoder.service.models.GeocoderFeature;
import com.mapbox.geocoder.service.models.GeocoderResponse;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import io.quavadex.maps.MapActivity;
import io.quavadex.maps.R;
import io.quavadex.maps.adapters.OfflineMapsListAdapter;
import io.quavadex.offlinemaps.Constants;
import io.quavadex.offlinemaps.Offline;
import io.quavadex.offlinemaps.OfflineService;
import io.quavadex.offlinemaps.OfflineUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class OfflineMapsFragment extends android.app.Fragment implements WearFragment,
        OfflineMapsListAdapter.ItemListener,
        View.OnClickListener {
    /**
     * Values of state; the ambient callbacks use them to decide which buttons to hide or restore.
     */
    public static final int LIST = 1;
    public static final int SELECTING = 2;
    /**
     * Highest zoom level of a downloaded region; tiles are requested from zoom 0 up to this level.
     */
    private static final int MAX_ZOOM = 14;

    private MapActivity mapActivity;
    private PercentFrameLayout offlineFrameLayout;
    private WearableRecyclerView listView;
    private OfflineMapsListAdapter adapter;

    // list of offline areas
    public LongSparseArray<Offline> items;

    private ImageButton add;
    private ImageButton accept;
    private ImageButton cancel;

    /**
     * Set by visibilityList and visibilitySelecting, and reset to LIST whenever the view is
     * created.
     */
    private int state = LIST;

    private OfflineService mService;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop. Every use of mService is
     * checked against it, so requests made before the connection arrives are dropped or report
     * false.
     */
    private boolean mBound = false;
    /**
     * Both actions are ignored while unbound. MAP_OFFLINE_LIST_CHANGED replaces the whole list,
     * while MAP_OFFLINE_LIST_UPDATED merges into the current items and redraws one row. A missing
     * position extra counts as 0.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Constants.MAP_OFFLINE_LIST_CHANGED.equals(action)) {
                if (mBound) {
                    items = mService.getOfflineItems();
                    onOfflineListChanged();
                }
            } else if (Constants.MAP_OFFLINE_LIST_UPDATED.equals(action)) {
                int position = intent.getIntExtra("position", 0);
                if (mBound) {
                    items = mService.updateItems(items);
                    onOfflineItemChanged(position);
                }
            }
        }
    };
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to OfflineService, cast the IBinder and get the OfflineService instance
            OfflineService.LocalBinder binder = (OfflineService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // The first list arrives here, so the adapter only comes into being once the service
            // is bound.
            items = mService.getOfflineItems();
            mService.setPendingIntent(MapActivity.class);
            onOfflineListChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag makes the receiver and the command methods ignore requests until a
            // new connection arrives.
            mBound = false;
        }
    };

    public static OfflineMapsFragment newInstance() {
        return new OfflineMapsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_maps, container, false);
        offlineFrameLayout = view.findViewById(R.id.offline_frame_layout);

        listView = view.findViewById(R.id.wearable_list);
        add = view.findViewById(R.id.imageButtonAdd);
        add.setOnClickListener(this);
        accept = view.findViewById(R.id.imageButtonAccept);
        cancel = view.findViewById(R.id.imageButtonCancel);

        accept.setOnClickListener(this);
        cancel.setOnClickListener(this);

        OfflineMapsListAdapter.CircularLayoutCallback layoutCallback =
                new OfflineMapsListAdapter.CircularLayoutCallback(getActivity());
        listView.setLayoutManager(new WearableLinearLayoutManager(inflater.getContext(), layoutCallback));
        // The adapter starts as null so that the first onOfflineListChanged builds it with the
        // service's items.
        adapter = null;
        listView.setAdapter(adapter);
        // A zero change duration makes the rebind from notifyItemChanged redraw a row at once,
        // without an animated change.
        listView.getItemAnimator().setChangeDuration(0);

        boolean isRound = inflater.getContext().getResources().getConfiguration().isScreenRound();
        if (isRound) {
            // On round screens the bottom padding is 14% of the display width, truncated: a 320 px
            // wide screen gets 44 px.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            listView.setPadding(0, 0, 0, (int) (width * 0.14));
        }
        state = LIST;
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MapActivity; any other host makes this cast throw ClassCastException.
        mapActivity = (MapActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mapActivity = (MapActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = new Intent(getActivity(), OfflineService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback comes later, so
        // items may not match the service yet when onStart returns.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // One receiver is registered under two filters, one per action; the single
        // unregisterReceiver in onStop removes both registrations.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter(Constants.MAP_OFFLINE_LIST_CHANGED));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter(Constants.MAP_OFFLINE_LIST_UPDATED));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        // The binding from onStart is released even when its connection has not arrived yet.
        // mBound is cleared here so that onDestroy does not unbind a second time.
        getActivity().unbindService(mConnection);
        mBound = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only while still bound; after onStop has cleared mBound, this is skipped.
        if (mBound && getActivity() != null) {
            getActivity().unbindService(mConnection);
        }
    }

    /**
     * The first call builds the adapter and attaches it to the list. Later calls push the current
     * download percentage and then replace the adapter's data with items.
     */
    private void onOfflineListChanged() {
        if (adapter == null) {
            adapter = new OfflineMapsListAdapter(getActivity(), this, items);
            listView.setAdapter(adapter);
        } else {
            adapter.setProgress(getTilePercent());
            adapter.setData(items);
        }
    }

    /**
     * Redraws one row, at the broadcast position plus one, so position 0 refreshes row 1. Nothing
     * happens before the adapter exists.
     */
    public void onOfflineItemChanged(int position) {
        if (adapter != null) {
            adapter.setProgress(getTilePercent());
            adapter.notifyItemChanged(position + 1);
        }
    }

    /**
     * Download progress as reported by the service, or 0 while unbound.
     */
    public int getTilePercent() {
        if (mBound) {
            return mService.getTilePercent();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonAdd:
                visibilitySelecting(View.VISIBLE);
                break;
            case R.id.imageButtonAccept:
                // Takes the centre of the map camera and looks up its place name asynchronously;
                // the download only starts once placeNameCallback answers.
                getAreaName(mapActivity.getMapBoxMap().getCameraPosition().target);
                break;
            case R.id.imageButtonCancel:
                visibilityList(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onUpdateAmbient() {

    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        // INVISIBLE hides the buttons of the current state without changing the layout, and
        // onExitAmbient shows the same set again.
        switch (state) {
            case LIST:
                add.setVisibility(View.INVISIBLE);
                break;
            case SELECTING:
                accept.setVisibility(View.INVISIBLE);
                cancel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onExitAmbient() {
        switch (state) {
            case LIST:
                add.setVisibility(View.VISIBLE);
                break;
            case SELECTING:
                accept.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Showing the list first closes the selecting controls, which also puts the map back in
     * NORMAL_MODE; hiding only removes the list and the add button. The two methods call each
     * other only with GONE, and that branch makes no further call, so they never loop.
     */
    private void visibilityList(int visibility) {
        if (visibility != View.VISIBLE) {
            listView.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        } else {
            // LIST
            visibilitySelecting(View.GONE);
            listView.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);

            state = LIST;
        }
    }

    /**
     * Entering SELECTING clears the frame background, makes the parent non-clickable and asks
     * MapActivity for OFFLINE_AREA_SELECT_MODE with the current items. Leaving restores the black
     * background and parent clickability and requests NORMAL_MODE.
     */
    private void visibilitySelecting(int visibility) {
        if (visibility == View.VISIBLE) {
            // SELECTING
            visibilityList(View.GONE);

            offlineFrameLayout.setBackgroundColor(Color.TRANSPARENT);
            // The parent is cast to FrameLayout here. Turning its clickable flag off lets touches
            // pass through it while the frame is transparent.
            if (offlineFrameLayout.getParent() != null)
                ((FrameLayout) offlineFrameLayout.getParent()).setClickable(false);

            if (mapActivity != null) {
                mapActivity.showMap(MapActivity.OFFLINE_AREA_SELECT_MODE, items);
            }

            accept.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);

            state = SELECTING;
        } else {
            offlineFrameLayout.setBackgroundColor(Color.BLACK);
            if (offlineFrameLayout.getParent() != null)
                ((FrameLayout) offlineFrameLayout.getParent()).setClickable(true);

            if (mapActivity != null) {
                mapActivity.showMap(MapActivity.NORMAL_MODE, null);
            }

            accept.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }
    }

    /**
     * The name of the new region comes from this response: the text of the first feature when the
     * lookup succeeds.
     */
    Callback<GeocoderResponse> placeNameCallback = new Callback<GeocoderResponse>() {
        @Override
        public void onResponse(Response<GeocoderResponse> response, Retrofit retrofit) {
            // No success or no features falls back to the default name. getString and the toasts
            // need an attached fragment, so nothing happens once it is detached.
            if (!response.isSuccess() || response.body().getFeatures().isEmpty()) {
                // no place found
                if (isAdded()) downloadRegion(getString(R.string.offline_unknown_area)); // save default area name
                return;
            }

            GeocoderFeature result = response.body().getFeatures().get(0);
            String placeName = result.getText();
            if (isAdded()) downloadRegion(placeName);
        }

        @Override
        public void onFailure(Throwable t) {
            if (isAdded()) downloadRegion(getString(R.string.offline_unknown_area)); // save default area name
        }
    };

    private void getAreaName(LatLng latlng) {
        // Coordinates go in longitude first. The query is limited to the place type and runs
        // asynchronously, ending in placeNameCallback.
        MapboxGeocoder client = new MapboxGeocoder.Builder()
                .setAccessToken(getString(R.string.access_token))
                .setCoordinates(latlng.getLongitude(), latlng.getLatitude())
                .setType("place")
                .build();

        client.enqueue(placeNameCallback);
    }

    private void downloadRegion(String placeName) {
        // Needs both the host activity and the bound service; otherwise only a toast is shown and
        // the screen stays in its current mode.
        if (mapActivity != null && mBound) {
            // The map is hidden before the null check, so it is hidden even when the "map not
            // ready" toast follows.
            mapActivity.hideMap();
            MapboxMap mapboxMap = mapActivity.getMapBoxMap();
            if (mapboxMap == null) {
                Toast.makeText(getContext(), "map not ready", Toast.LENGTH_SHORT).show();
                return;
            }

            String styleUrl = mapboxMap.getStyleUrl();
            // The region covers exactly what the map shows now, at zoom 0 to MAX_ZOOM, with tiles
            // for this screen's pixel density.
            LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
            float screenDensity = getResources().getDisplayMetrics().density;
            OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                    styleUrl,
                    bounds,
                    0,
                    MAX_ZOOM, // max zoom
                    screenDensity
            );
            // The place name is passed through OfflineUtils.convertRegionName before the service
            // starts the download.
            mService.startDownload(definition, OfflineUtils.convertRegionName(placeName));
            visibilityList(View.VISIBLE);
            // Back in the list, the view scrolls to its last row.
            listView.smoothScrollToPosition(adapter.getItemCount() - 1);
        } else {
            Toast.makeText(getContext(), "map or service not found", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onItemCommand(long id, int command) {
        // DOWNLOAD resumes and CANCEL pauses; CLICKED and any other value are ignored.
        switch (command) {
            case OfflineMapsListAdapter.CANCEL: // pause
                pauseDownload(id);
                break;
            case OfflineMapsListAdapter.DOWNLOAD: // resume
                resumeDownload(id);
                break;
            case OfflineMapsListAdapter.DELETE: // delete
                deleteRegion(id);
                break;
        }
    }

    /**
     * Each command method returns true once the request has been handed to the service. While
     * unbound it does nothing and returns false.
     */
    public boolean pauseDownload(long id) {
        if (mBound) {
            mService.pauseDownload(id);
            return true;
        } else {
            return false;
        }
    }

    public boolean resumeDownload(long id) {
        if (mBound) {
            mService.resumeDownload(id);
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteRegion(long id) {
        if (mBound) {
            mService.deleteRegion(id);
            return true;
        } else {
            return false;
        }
    }
}
