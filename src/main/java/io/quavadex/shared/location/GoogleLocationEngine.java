/*
 * Supplies locations from the fused location provider to the base class's listener. The
 * constructor builds a callback and a high-accuracy request from the inherited minTime and
 * minDistance. requestUpdates stores the listener through the base class before starting updates,
 * and removeUpdates clears it and stops them.
 */
package io.quavadex.shared.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GoogleLocationEngine extends LocationEngine {
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    public GoogleLocationEngine(Context context) {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Only the newest location of each result is forwarded, and the listener is read
                // at delivery time, so results arriving after removeUpdates are dropped.
                if (location != null) {
                    if (listener != null) listener.onNewLocation(location);
                }
            }
        };

        mLocationRequest = new LocationRequest();
        // Base-class field initializers run before this body, so the request gets 2000 ms and 8 m;
        // changing those fields later does not alter it.
        mLocationRequest.setInterval(minTime);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setSmallestDisplacement(minDistance);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void requestUpdates(LocationUpdateListener listener) {
        super.requestUpdates(listener);
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    }

    @Override
    public void removeUpdates() {
        super.removeUpdates();
        if (mLocationCallback != null) mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }
}
