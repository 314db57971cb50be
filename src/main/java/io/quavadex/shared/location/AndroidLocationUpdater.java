/*
 * Passes fixes from the platform GPS provider to the listener kept by the LocationEngine base
 * class. The constructor builds one LocationListener. requestUpdates registers it with the
 * interval and distance fields of the base class, and removeUpdates unregisters that same
 * instance.
 */
package io.quavadex.shared.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Location engine backed by the platform's GPS provider.
 */
public class AndroidLocationUpdater extends LocationEngine {
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    public AndroidLocationUpdater(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The null check drops a fix while the base class holds no listener.
                if (listener != null) listener.onNewLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    @Override
    public void requestUpdates(LocationUpdateListener listener) {
        // The base call runs before registration, so whatever it stores from the listener is in
        // place before the first fix can arrive.
        super.requestUpdates(listener);
        // The caller holds the location permission. Fixes arrive on the calling thread's looper.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
                mLocationListener);
    }

    @Override
    public void removeUpdates() {
        super.removeUpdates();
        // The manager can only drop the listener because this is the same instance that was
        // registered.
        mLocationManager.removeUpdates(mLocationListener);
    }
}
