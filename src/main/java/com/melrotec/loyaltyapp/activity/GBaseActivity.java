package com.melrotec.loyaltyapp.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.geofence.GeofenceConstants;
import com.melrotec.loyaltyapp.geofence.GeofenceTransitionsIntentService;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.GGuestUserData;
import com.melrotec.loyaltyapp.request.GStoreRequest;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for the app's screens. It connects a GoogleApiClient with the LocationServices API
 * on every start. While the stored geofence status is false, it also fetches stores and registers
 * one geofence per store, so every subclass that calls super.onCreate gets this behaviour.
 */
public class GBaseActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Request code given to the Play services error dialog, so the dialog's result comes back
     * under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected static final String TAG = "MainActivity";
    /**
     * The list of geofences to monitor.
     */
    protected ArrayList<Geofence> mGeofenceList;

    /**
     * Used when requesting to add or remove geofences.
     */
    private PendingIntent mGeofencePendingIntent;

    /**
     * Progress dialog shared by requestDidStart and requestDidFinish; null means this activity
     * holds no dialog.
     */
    public Dialog _progressDialogue;

    /**
     * Once this holds the GPS-disabled alert, fetchStoreAndaddGeoFence fetches stores even with
     * location off. The alert is therefore shown at most once per activity instance.
     */
    private Dialog gpsDialog;
    /**
     * initGeofence and buildGoogleApiClient must run here, before onStart calls connect() on the
     * client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialise geofence values
        initGeofence();
        // Kick off the process of building a GoogleApiClient and requesting the LocationServices
        // API.
        buildGoogleApiClient();


    }

    /**
     * With a device token, this creates a guest profile and opens home once any response arrives,
     * success or not. With a null token it opens home without a request. The body sends the token
     * stored in preferences, not the argument.
     */
    protected void sendPush(String deviceToken) {
        if (deviceToken != null) {
            try {
                requestDidStart();
                GGuestUserData gGuestUserData = new GGuestUserData();
                gGuestUserData.setBrand("happyME");
                gGuestUserData.setSource("Mobile Device");
                gGuestUserData.setDeviceID(PreferenceUtils.getDeviceToken(this));
                gGuestUserData.setDeviceType("Android");

                String languageToLoad = GUtils.getLanguageString(this);
                gGuestUserData.setLanguage(languageToLoad);
                Gson gson = new Gson();
                String jsonObject = gson.toJson(gGuestUserData);
                StringEntity entity = new StringEntity(jsonObject);
                GNetworkManager.post(this, "profile/CreateGuestProfile", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        requestDidFinish();
                        goToHomePage();

                        Log.d("", "" + baseResponse);
                    }
                });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            goToHomePage();
        }
    }
    /**
     * finishAffinity closes this activity and those below it in the task, so home becomes the only
     * screen left.
     */
    private void goToHomePage() {
        ActivityCompat.finishAffinity(this);
        GApplication.getInstance().trackEvent("Registration", "Continue as guest", "");

        startActivityForClass(GHomeActivity.class, true);
    }
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    protected boolean checkPlayServices() {
        // Returns false when Play services are unusable. A user-resolvable error shows the Play
        // dialog; any other error finishes this activity.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void initGeofence() {
        // Empty list for storing geofences.
        mGeofenceList = new ArrayList<Geofence>();
        // Initially set the PendingIntent used in addGeofences() and removeGeofences() to null.
        mGeofencePendingIntent = null;
    }

    /**
     * With isFinish true, finish() only marks the activity as finishing, so the following
     * startActivity still launches from this context.
     */
    protected void startActivityForClass(Class<?> activity, boolean isFinish) {
        if (isFinish) {
            // finish current activity
            finish();
        }
        startActivity(new Intent(GBaseActivity.this, activity));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on each start leads to onConnected, which attempts the geofence setup again.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Released on each stop; the next start connects again.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * this is used to connect to google api client
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * onResume also calls fetchStoreAndaddGeoFence, so one resume can send two FetchStores
     * requests while the status flag is still false.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        try {
            fetchStoreAndaddGeoFence();

        } catch (SecurityException  e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * mGeofenceList must hold at least one geofence, because GeofencingRequest.Builder.build()
     * rejects an empty request with IllegalArgumentException.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);
        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * adds geo fence
     */
    protected void addGeofence() {
        // Registration is skipped once the stored flag is true. The flag is set only on a
        // successful result, so failed attempts are retried on the next connect or resume.
        if (!PreferenceUtils.getGeofenceStatus(this)) {
            if (!mGoogleApiClient.isConnected()) {
                // Without a connection, nothing is registered and the flag stays false.
                Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                LocationServices.GeofencingApi.addGeofences(
                        mGoogleApiClient,
                        // The GeofenceRequest object.
                        getGeofencingRequest(),
                        // A pending intent that that is reused when calling removeGeofences(). This
                        // pending intent is used to generate an intent when a matched geofence
                        // transition is observed.
                        getGeofencePendingIntent()
                ).setResultCallback(new ResultCallback<Status>() { // Result processed in onResult().
                    @Override
                    public void onResult(@NonNull Status status) {
                        // Status code 0 is the Play services success code.
                        if (status.getStatusCode() == 0) {
                            PreferenceUtils.setGeofenceStatus(GBaseActivity.this, true);
                        }
                        GLog.log("Statuscode geofence>>" + status.getStatusCode() + "Status=" + status);
                    }
                });
            } catch (SecurityException securityException) {
                // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
                logSecurityException(securityException);
            }
        }
    }

    /**
     * removes geo fence
     */
    protected void removeGeofence() {
        // Removing geofences does not reset the stored geofence status, so later addGeofence calls
        // still skip registration.
        if (!mGoogleApiClient.isConnected()) {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The result of the removal is not awaited or checked.
            LocationServices.GeofencingApi.removeGeofences(
                    mGoogleApiClient,
                    // This is the same pending intent that was used in addGeofences().
                    getGeofencePendingIntent()
            );

        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            logSecurityException(securityException);
        }
    }

    private void logSecurityException(SecurityException securityException) {
        GLog.logError("Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences");

    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        // The same target Intent and request code 0 make every instance build a matching
        // PendingIntent. This lets removeGeofences find what addGeofences registered.
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        mGeofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // activateApp here pairs with deactivateApp in onPause.
        AppEventsLogger.activateApp(this);

        fetchStoreAndaddGeoFence();

    }

    /**
     * Fetches the stores for the saved country of residence and registers their geofences, only
     * while the geofence status is false. If location is off and no GPS alert has been shown yet,
     * it shows the alert instead and fetches nothing.
     */
    public void fetchStoreAndaddGeoFence() {
        if (!PreferenceUtils.getGeofenceStatus(this)) {
            if (GUtils.isLocationEnabled(this) || gpsDialog != null) {
                GLog.log("geofence>>>> First Time");

                try {
                    GStoreRequest gBaseRequestBean = new GStoreRequest();
                    gBaseRequestBean.setBrand("happyME");
                    gBaseRequestBean.setLanguage(GUtils.getLanguageString(this));
                    gBaseRequestBean.setSource("Mobile Device");
                    gBaseRequestBean.setCountryid(PreferenceUtils.getCountryOfResidency(this));
                    Gson gson = new Gson();
                    String jsonObject = gson.toJson(gBaseRequestBean);
                    StringEntity entity = new StringEntity(jsonObject);
                    GNetworkManager.post(GBaseActivity.this, "profile/FetchStores", entity, new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper baseResponse) {
                            if (baseResponse.isSuccess()) {
                                try {
                                    Gson gson = new Gson();
                                    GFetchStoreResponse gFetchStoreResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GFetchStoreResponse.class);
                                    // The raw store response is saved only when nothing is stored
                                    // yet; later responses never overwrite it.
                                    if (PreferenceUtils.getGeoFenceNotificationStatusString(GBaseActivity.this) == null) {
                                        PreferenceUtils.setGeoFenceNotificationStatusString(GBaseActivity.this, baseResponse.getJsonObjectResponse().toString());

                                    }
                                    // Any parse or geofence error, including one from the geofence
                                    // request builder, ends in the catch below and leaves the flag
                                    // false.
                                    populateGeofenceList(gFetchStoreResponse.getData());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                showToast(baseResponse.getMessage());

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                gpsDialog = GUtils.showGPSDisabledAlertToUser(this);
            }
        }
    }

    /**
     * Fills mGeofenceList with a geofence for each store, then registers the whole list. The list
     * is cleared first, so repeated fetches before the flag is set hold each store once.
     */
    public void populateGeofenceList(List<GFetchStoreResponse.GFetchStore> gFetchStoreList) {
        if (!PreferenceUtils.getGeofenceStatus(this)) {
            mGeofenceList.clear();
            for (GFetchStoreResponse.GFetchStore gFetchStore : gFetchStoreList) {

                float geofenceRadius;
                if (TextUtils.isEmpty(gFetchStore.getGeofenceradius()) || "0".equalsIgnoreCase(gFetchStore.getGeofenceradius())) {
                    // default radius in meters
                    geofenceRadius = GeofenceConstants.GEOFENCE_RADIUS_IN_METERS;
                } else {
                    // A non-numeric radius, latitude or longitude throws NumberFormatException.
                    // That aborts the whole batch before addGeofence runs.
                    geofenceRadius = Float.parseFloat(gFetchStore.getGeofenceradius());
                }
                // stores with a zero radius are skipped, stores without a radius use the default
                if (TextUtils.isEmpty(gFetchStore.getGeofenceradius())
                        || Float.parseFloat(gFetchStore.getGeofenceradius()) != 0.0f) {
                    // Request id is id + "StoreName" + store name, for example
                    // "12StoreNameCentral"; the logging loop below splits on that marker.
                    mGeofenceList.add(new Geofence.Builder()
                            .setRequestId(gFetchStore.getId() + "StoreName" + gFetchStore.getStorename())
                            .setCircularRegion(
                                    Double.parseDouble(gFetchStore.getLatitude()),
                                    Double.parseDouble(gFetchStore.getLongitude()),
                                    geofenceRadius
                            )
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
                }
            }
            for (Geofence geofence : mGeofenceList) {
                String requestId = geofence.getRequestId();

                if (requestId != null) {
                    String[] geoId = requestId.split("StoreName", -1);
                    GLog.log("" + geoId[1]);
                }
            }

            addGeofence();
        }
    }

    protected void showToast(String message) {
        GUtils.showToastOnTop(this, message);
    }
    /**
     * A dialog is created only when none is held, so repeated calls never stack progress dialogs.
     */
    public void requestDidStart() {
        if (_progressDialogue != null) {
            if (_progressDialogue.isShowing()) {
            }
        } else {
            try {
                _progressDialogue = GUtils.showProgressDialog(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The reference is cleared only after dismissing a showing dialog. A held dialog that is not
     * showing keeps blocking requestDidStart from creating a new one.
     */
    public void requestDidFinish() {
        if (_progressDialogue != null && _progressDialogue.isShowing()) {
            try {
                _progressDialogue.dismiss();
                _progressDialogue = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
