package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' fused location provider, for running the app under
 * Robolectric: it serves the newest last known location of android.location.LocationManager over
 * all its providers. A run sets that location through Robolectric's ShadowLocationManager
 * (setLastKnownLocation or simulateLocation).
 */
public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Delivers the last known location, if there is one, to the listener at once; no later
     * updates follow.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        Location location = getLastLocation(client);
        if (location != null) {
            listener.onLocationChanged(location);
        }
    }

    /** Nothing to stop: requestLocationUpdates keeps no listener. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
