/*
 * Maps a geofencing status code to a localized message from string resources. Three codes have
 * dedicated strings; every other value, success included, yields the unknown-error string. The
 * private constructor leaves only the static method.
 */
package com.melrotec.loyaltyapp.geofence;

import android.content.Context;
import android.content.res.Resources;

import com.melrotec.loyaltyapp.R;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Geofence Error messages
 */
public class GeofenceErrorMessages {
    private GeofenceErrorMessages() {
    }

    /**
     * Returns the error string for a geofencing error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        // Strings resolve through the given context, so the text follows its current locale.
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }

}
