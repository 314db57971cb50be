/*
 * Bound Android service that fronts an offline map download helper: clients reach it through
 * LocalBinder and call startDownload, resumeDownload, pauseDownload or deleteRegion, which forward
 * to the helper. The helper reports back through the Listener callbacks, and each callback
 * rebroadcasts the change locally and then calls checkDownloads. checkDownloads makes the service
 * a started foreground service with a progress notification while the helper reports active
 * downloads, and stops it when none remain. On API 23 and up, starting or resuming a download from
 * idle may also request an unmetered internet network and bind the process to it; that request is
 * released when downloads stop or the service is destroyed.
 */
package io.quavadex.offlinemaps;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;

import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;

import timber.log.Timber;

public class OfflineService extends Service implements OfflineHelper.Listener {

    /**
     * Threshold in kilobits per second: a current network reporting less than 10000 (10 Mbps)
     * downstream counts as slow and triggers the network request.
     */
    private static final int MIN_NETWORK_BANDWIDTH_KBPS = 10000;
    private final IBinder mBinder = new LocalBinder();
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * True while the service runs in the foreground with the download notification posted;
     * checkDownloads flips it, and onOfflineItemChanged updates the notification only while it is
     * set.
     */
    private boolean notificationStarted = false;
    /**
     * True from a high bandwidth network request until releaseHighBandwidthNetwork; it stops
     * checkNetwork from requesting twice and tells checkDownloads and onDestroy to release.
     */
    private boolean requestNetwork = false;
    private int networkPermission = -1;
    private ConnectivityManager mConnectivityManager;
    /**
     * Callback of the outstanding network request, or null when none is registered; kept so the
     * request can be unregistered.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private OfflineHelper offlineHelper;


    /**
     * Sends a bare list-changed broadcast that carries no items, so receivers must fetch them
     * again, for example through getOfflineItems.
     */
    @Override
    public void onOfflineListChanged(LongSparseArray<OfflineItem> items) {

        Timber.i("onOfflineListChanged");
        Intent intent = new Intent(Constants.MAP_OFFLINE_LIST_CHANGED);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        checkDownloads();
    }

    @Override
    public void onOfflineItemChanged(int pos, OfflineItem item) {
        Timber.d("onOfflineItemChanged");
        Intent intent = new Intent(Constants.MAP_OFFLINE_LIST_UPDATED);
        intent.putExtra("position", pos);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // With exactly one active download the bar shows that item's percentage; with several it
        // shows an indeterminate bar, because one item's percentage does not cover the others.
        // With zero the notification is left unchanged.
        if (offlineHelper.getActiveDownloads() == 1 && notificationStarted) {
            updateNotification(item.getPercentage());
        } else if (offlineHelper.getActiveDownloads() > 1 && notificationStarted) {
            updateNotification(-1);
        }

        checkDownloads();
    }

    /**
     * Errors are not broadcast; only the foreground state is rechecked, so a failed last download
     * still lets the service stop.
     */
    @Override
    public void onOfflineItemError(long id, String message, String error) {
        checkDownloads();
    }


    /**
     * Returned by onBind so a client in the same process can call the service's public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public OfflineService getService() {
            return OfflineService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.i("onCreate");
        offlineHelper = new OfflineHelper(this);
        offlineHelper.addListener(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The download channel must exist before a notification built with that channel id is
        // posted on API 26+.
        if (Build.VERSION.SDK_INT >= 26) {
            setupNotificationChannel();
        }

        // The default title is used on watches and below API 24; other devices on 24 and up get
        // the _24 variant.
        String title = getString(R.string.notification_map_box_downloading_title);
        if (Build.VERSION.SDK_INT >= 24) {
            if (!isWatch(this)) {
                title = getString(R.string.notification_map_box_downloading_title_24);
            }
        }

        // Starts as an indeterminate 0 to 100 bar; updateNotification and setPendingIntent later
        // change this same builder, so each later build carries all earlier settings.
        notificationBuilder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_DOWNLOAD)
                .setContentText(getString(R.string.notification_map_box_downloading))
                .setContentTitle(title)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setSmallIcon(R.drawable.ic_file_download_white_24dp)
                .setProgress(100, 0, true);
        mConnectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

    }


    @RequiresApi(26)
    private void setupNotificationChannel() {
        // Creating a channel whose id already exists is allowed by the platform, so running this
        // on every onCreate is harmless.
        NotificationChannel nc = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_DOWNLOAD, "Offline", NotificationManager.IMPORTANCE_DEFAULT);
        nc.setLightColor(Color.GREEN);
        nc.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(nc);
    }

    // detects current network and if requesting high bandwidth connection is needed
    @TargetApi(23)
    private boolean isNetworkHighBandwidth() {

        // A network the process is already bound to, such as one granted by
        // requestHighBandwidthNetwork, takes precedence over the default network; with neither,
        // the network counts as slow and a request follows.
        Network network = mConnectivityManager.getBoundNetworkForProcess();
        if (network == null) network = mConnectivityManager.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities nc = mConnectivityManager.getNetworkCapabilities(network);
        // Example: a link reporting 5000 kbps is below 10000 and gives false; one reporting 20000
        // gives true.
        int downSpeed = nc.getLinkDownstreamBandwidthKbps();
        if (downSpeed < MIN_NETWORK_BANDWIDTH_KBPS) {
            return false;
        }
        return true;

    }

    @TargetApi(23)
    private void unregisterNetworkCallback() {
        if (mNetworkCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    // request high bandwidth network
    @TargetApi(23)
    private void requestHighBandwidthNetwork() {
        // Drops any earlier callback first so only one request stays registered at a time.
        unregisterNetworkCallback();
        Timber.i("requestHighBandwidthNetwork()");

        // Asks for an unmetered network with internet access; listing both transports lets either
        // Wi-Fi or cellular satisfy the request.
        NetworkRequest req = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Binding sends the process's new sockets over the granted network instead of the
                // default one.
                mConnectivityManager.bindProcessToNetwork(network);
                Timber.i("network request onAvailable");
            }

            @Override
            public void onLost(Network network) {
                Timber.i("network onLost");
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            }
        };
        mConnectivityManager.requestNetwork(req, mNetworkCallback);
    }

    @TargetApi(23)
    private void releaseHighBandwidthNetwork() {
        Timber.i("releaseHighBandwidthNetwork()");

        // Unbinding returns traffic to the default network before the request that kept the bound
        // network is dropped.
        mConnectivityManager.bindProcessToNetwork(null);
        unregisterNetworkCallback();
        requestNetwork = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is shut down on every destroy; the network binding is undone only if a
        // request was made.
        offlineHelper.onDestroy();
        Timber.i("onDestroy");

        if (requestNetwork) {
            releaseHighBandwidthNetwork();
        }
    }

    private void updateNotification(int percent) {
        // progress bar
        if (percent > 0) {
            notificationBuilder.setProgress(100, percent, false);
        } else {
            notificationBuilder.setProgress(100, 0, true);
        }
        notificationManager.notify(Constants.NOTIFICATION_DOWNLOAD_ID, notificationBuilder.build());
    }

    /**
     * Must run after onCreate has made the builder; only notifications built afterward carry the
     * tap target.
     */
    public void setPendingIntent(Class<?> cls) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, cls), PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(contentIntent);
    }

    /**
     * Builds a new array keyed by the helper's ids, wrapping each helper item in a new Offline
     * object for the caller.
     */
    public LongSparseArray<Offline> getOfflineItems() {
        LongSparseArray<Offline> offlineItems = new LongSparseArray<>();
        int size = offlineHelper.getOfflineItems().size();
        for (int i = 0; i < size; i++) {
            offlineItems.put(offlineHelper.getOfflineItems().keyAt(i), new Offline(offlineHelper.getOfflineItems().valueAt(i)));
        }
        return offlineItems;
    }

    /**
     * Refreshes the caller's wrappers in place from the helper's item with the same key and
     * returns the same array instance, not a copy.
     */
    public LongSparseArray<Offline> updateItems(LongSparseArray<Offline> offlineItems) {
        int size = offlineItems.size();
        for (int i = 0; i < size; i++) {
            offlineItems.valueAt(i).update(offlineHelper.getOfflineItem(offlineItems.keyAt(i)));
        }
        return offlineItems;
    }



    private Notification makeNotification() {
        return notificationBuilder.build();
    }

    /**
     * Requests a faster network only when starting from idle: with downloads already running or a
     * request already made, nothing happens. Below API 23 no request is made.
     */
    private void checkNetwork(){
        if (!offlineHelper.hasActiveDownloads() && !requestNetwork) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!isNetworkHighBandwidth()) {
                    // request a high bandwidth network
                    requestHighBandwidthNetwork();
                    // Set right after the request, not in the callback, so a later release runs
                    // even if no network is ever granted.
                    requestNetwork = true;
                }
            }
        }
    }

    public void startDownload(@NonNull OfflineRegionDefinition offlineRegionDefinition, @NonNull byte[] metadata) {
        // Runs before the helper starts, because once a download is active checkNetwork skips the
        // request.
        checkNetwork();
        offlineHelper.startDownload(offlineRegionDefinition, metadata);
    }

    public void resumeDownload(long id) {
        checkNetwork();
        offlineHelper.resumeDownload(id);
    }

    public void pauseDownload(long id) {
        offlineHelper.pauseDownload(id);
    }
    public void deleteRegion(long offlineRegionId){
        offlineHelper.deleteRegion(offlineRegionId);
    }

    public int getTilePercent(){
        return offlineHelper.getTilePercent();
    }


    // runs the service in the foreground while downloads are active and stops it when they are done
    private void checkDownloads() {
        // Stopping order: notification removed, stop requested, flag cleared, then any network
        // request released. Both branches test notificationStarted, so repeated callbacks in the
        // same state do nothing.
        if (!offlineHelper.hasActiveDownloads() && notificationStarted) {
            stopForeground(true);
            stopSelf();
            notificationStarted = false;
            if (requestNetwork) releaseHighBandwidthNetwork();

        } else if (offlineHelper.hasActiveDownloads() && !notificationStarted) {
            notificationStarted = true;
            // startService makes the service started as well as bound, so it keeps running when
            // clients unbind; startForeground then posts under NOTIFICATION_DOWNLOAD_ID, the id
            // updateNotification reuses.
            Intent intent = new Intent(this, OfflineService.class);
            startService(intent);
            startForeground(Constants.NOTIFICATION_DOWNLOAD_ID, makeNotification());

        }

    }

    /**
     * FEATURE_WATCH exists from API 20, so older devices are reported as not being watches.
     */
    public static boolean isWatch(Context context) {
        if (Build.VERSION.SDK_INT < 20) return false;
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH);
    }
}
