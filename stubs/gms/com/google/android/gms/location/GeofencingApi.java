package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' GeofencingApi, for running the app under Robolectric: it
 * keeps the added geofences (a new one replaces the one with the same request id) and their
 * PendingIntent, and answers success. Nothing watches the device's position: a run or test reads
 * getGeofences() and sends a transition itself, with the extras that GeofencingEvent reads,
 * e.g. through getPendingIntent().send(context, 0, extrasIntent).
 */
public class GeofencingApi {

    private static final Map<String, Geofence> sGeofences = new LinkedHashMap<String, Geofence>();
    private static PendingIntent sPendingIntent;

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        synchronized (sGeofences) {
            for (Geofence geofence : request.getGeofences()) {
                sGeofences.put(geofence.getRequestId(), geofence);
            }
            sPendingIntent = pendingIntent;
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        synchronized (sGeofences) {
            sGeofences.clear();
            sPendingIntent = null;
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /** The geofences added so far, in the order they were first added. */
    public static List<Geofence> getGeofences() {
        synchronized (sGeofences) {
            return new ArrayList<Geofence>(sGeofences.values());
        }
    }

    /** The PendingIntent the geofences were added with, or null. */
    public static PendingIntent getPendingIntent() {
        return sPendingIntent;
    }
}
