/*
 * Reports whether the device has a network that is connected now, by asking the platform
 * ConnectivityManager for its active network.
 */
package io.quavadex.maps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Whether the device has a connected network.
     */
    public static boolean hasInternetAccess(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, and a network that is still
        // connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
