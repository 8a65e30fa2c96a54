/*
 * Shared geofence settings: preference keys prefixed with the package name, a public mutable
 * static name-to-LatLng map, and fences with a 1000-metre radius whose -1 expiration matches
 * Geofence.NEVER_EXPIRE.
 */
package com.melrotec.loyaltyapp.geofence;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * Geofence constants
 */
public final class GeofenceConstants {

    public static final String PACKAGE_NAME = "com.melrotec.loyaltyapp";
    public static final String GEOFENCES_ADDED_KEY = PACKAGE_NAME + ".GEOFENCES_ADDED_KEY";
    public static final String SHARED_PREFERENCES_NAME = PACKAGE_NAME + ".SHARED_PREFERENCES_NAME";

    public static HashMap<String, LatLng> BAY_AREA_LANDMARKS = new HashMap<String, LatLng>();

    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = -1;// never expires
    public static final float GEOFENCE_RADIUS_IN_METERS = 1000;

}
