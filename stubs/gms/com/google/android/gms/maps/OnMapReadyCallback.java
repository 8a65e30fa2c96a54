package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' OnMapReadyCallback, for running the app under Robolectric.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
