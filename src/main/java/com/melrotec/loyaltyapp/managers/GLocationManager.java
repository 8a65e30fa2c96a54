/*
 * Wraps a Google Play services API client to stream fused location updates to one listener, shared
 * as a single instance. getSharedLocationManager creates that instance, and with it the client and
 * a balanced-power location request. connect() starts the connection, and only onConnected
 * registers for updates, using the request as it stands at that moment. Each fix arrives in
 * onLocationChanged and is passed to the listener set through setListener. A connection failure
 * either launches the Play services resolution from the stored context, which must then be an
 * Activity, or reports onLocationUpdateFailed; disconnect() unregisters and closes only when the
 * client is connected.
 */
package com.melrotec.loyaltyapp.managers;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * <h1>Manages the location</h1>
 *
 * <p>
 *     Implemented singleton manager for location
 * </p>
 */
public class GLocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code handed to startResolutionForResult; the Activity receives the outcome of the
     * resolution in onActivityResult under this code.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private static final String TAG = "GLocationManager";

    /**
     * The single shared instance, created lazily and replaced only when it is null or its stored
     * context is null.
     */
    private static GLocationManager sSharedLocationManager;

    /**
     * Intervals in milliseconds: a fix is wanted about every 10 s, but fixes requested by other
     * clients may be delivered as often as every 1 s.
     */
    private static final int LOCATION_UPDATE_INTERVAL = 10000;
    private static final int LOCATION_UPDATE_FASTEST_INTERVAL = 1000;
    private static final float MIN_DISTANCE = 10;
    /**
     * Displacement in metres used by updateSignificantLocation, so a fix closer than 100 m to the
     * previous one is not delivered.
     */
    private static final float SIGNIFICANT_DISTANCE = 100;

    private Context mContext;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    private GLocationListener mListener;

    /**
     * Get shared location manager.
     *
     * @param context Used for getting services. Change the context if location manager is referenced with an activity/fragment.
     */
    public static synchronized GLocationManager getSharedLocationManager(Context context) {
        // A later call with a different context still returns the first instance, so its client
        // and the Activity cast in onConnectionFailed keep using the first context. synchronized
        // stops two threads from each building an instance on first use.
        if (sSharedLocationManager == null || sSharedLocationManager.getContext() == null) {
            sSharedLocationManager = new GLocationManager(context);
        }
        return sSharedLocationManager;
    }

    private GLocationManager(Context context) {
        this.mContext = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Starts with no displacement filter until one of the update methods sets it.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL)
                .setInterval(LOCATION_UPDATE_INTERVAL);
    }

    /**
     * Connect to Google Api Client for location services
     */
    public void connect() {
        mGoogleApiClient.connect();
    }

    /**
     * Disconnect to Google Api Client. Should be connected initially.
     */
    public void disconnect() {
        // Updates can only be removed through a connected client, so removal and disconnect happen
        // together, and calling this before connect() does nothing.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Get current location
     *
     * @return recent location if available.
     */
    public Location getCurrentLocation() {
        // Returns null before the connection completes; getLastLocation itself can also return
        // null when no fix is known yet, so callers need a null check either way.
        if (!mGoogleApiClient.isConnected()) {
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * Check whether GPS services are enabled.
     *
     * @return false if GPS services disabled or the check fails
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;

        try {
            // Only the GPS provider decides the result, and any exception from this check leaves
            // it false.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignore) {
        }
        try {
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignore) {
        }

        return gps_enabled;
    }

    public Context getContext() {
        return mContext;
    }

    public void updateEveryLocation() {
        // Clears the displacement filter so every fix at the 10 s interval is delivered. Like
        // updateSignificantLocation, this changes only the stored request, which is handed over
        // only in onConnected, so it should be called before connect().
        mLocationRequest = mLocationRequest.setSmallestDisplacement(0);
        mLocationRequest = mLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
    }

    public void updateSignificantLocation() {
        mLocationRequest = mLocationRequest.setSmallestDisplacement(SIGNIFICANT_DISTANCE);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Registers with whichever request was configured last, and runs again on every successful
        // connection.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // The cast requires mContext to be an Activity; if the resolution cannot be
                // launched, the listener is told, just as for an unresolvable error.
                connectionResult.startResolutionForResult((Activity) mContext, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onLocationUpdateFailed();
                }
            }
        } else {
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
            if (mListener != null) {
                mListener.onLocationUpdateFailed();
            }
        }
    }

    private void handleNewLocation(Location location) {
        // With no listener set, fixes are dropped rather than queued.
        if (mListener != null) {
            mListener.onLocationUpdateReceived(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        handleNewLocation(location);
    }

    public GLocationListener getListener() {
        return mListener;
    }

    public void setListener(GLocationListener listener) {
        mListener = listener;
    }

    public static Location getDefaultLocation() {
        // Fixed fallback coordinates tagged with the gps provider name; each call builds a new
        // object, so callers may change it freely.
        Location location = new Location("gps");
        location.setLatitude(25.096327);
        location.setLongitude(55.1588);
        return location;
    }

    /**
     * Interface for receiving location updates
     */
    public interface GLocationListener {
        /**
         * Callback receiving new Location
         *
         * @param location New location
         */
        void onLocationUpdateReceived(Location location);

        /**
         * Callback Called when Google Api Client is unsuccessful in returning for location
         */
        void onLocationUpdateFailed();
    }
}
