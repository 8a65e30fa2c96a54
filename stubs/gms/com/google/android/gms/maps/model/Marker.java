package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' Marker, for running the app under Robolectric: a marker kept
 * by the stand-in GoogleMap.
 */
public final class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }
}
