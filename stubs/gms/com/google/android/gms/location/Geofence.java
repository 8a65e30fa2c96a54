package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' Geofence, for running the app under Robolectric: a circular
 * region with a request id, kept by GeofencingApi. Nothing expires and no transition is watched
 * here, so expiration and transition types are not kept.
 */
public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private String mRequestId;
    private double mLatitude;
    private double mLongitude;
    private float mRadius;

    public String getRequestId() {
        return mRequestId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public static class Builder {

        private final Geofence mGeofence = new Geofence();

        public Builder setRequestId(String requestId) {
            mGeofence.mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mGeofence.mLatitude = latitude;
            mGeofence.mLongitude = longitude;
            mGeofence.mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            return mGeofence;
        }
    }
}
