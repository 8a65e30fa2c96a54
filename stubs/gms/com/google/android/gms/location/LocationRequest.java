package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest, for running the app under Robolectric: the
 * stand-in provider serves the last known location whatever the request asks, so the settings
 * are not kept.
 */
public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        return this;
    }
}
