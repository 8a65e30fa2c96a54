package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent, for running the app under Robolectric: it
 * reads a transition from the intent's extras, which a run puts there as the phone would:
 * EXTRA_TRANSITION (int, a Geofence.GEOFENCE_TRANSITION_* value) and EXTRA_REQUEST_IDS (String[],
 * the request ids of the triggering geofences).
 */
public class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";

    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences = new ArrayList<Geofence>();

    private GeofencingEvent(Intent intent) {
        mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                mTriggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return false;
    }

    /** -1: the stand-in's events carry no error. */
    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }
}
