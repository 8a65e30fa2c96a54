package com.melrotec.loyaltyapp.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.request.GFetchMyOffersRequest;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Starts an offers fetch
 * for the store of the triggering geofence, at most once a day per store.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    protected static final String TAG = "GeofenceTransitionsIS";
    public static int NOTIFICATION_ID = 1;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public GeofenceTransitionsIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handles incoming intents.
     * @param intent sent by Location Services.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // Only the first triggering geofence is used, even when one event triggers several.
            // Both ENTER and EXIT reach this point.
            if(triggeringGeofences!=null && triggeringGeofences.size()>0){
                Geofence geofence = triggeringGeofences.get(0);
                // Request id holds the store id and store name separated by "StoreName"
                String requestId = geofence.getRequestId();
                if(requestId!=null) {
                    // The request id has the form "<storeId>StoreName<storeName>". For example,
                    // "42StoreNameCentral" splits into "42" and "Central". An id without the
                    // separator yields one element and is ignored.
                    String storesString[]= requestId.split("StoreName", -1);
                    if(storesString.length>1) {
                        checkNotificationStatus(storesString[0],storesString[1]);
                    }
                }
            }
        } else {
            GLog.log("GeofenceTransitionsIS " + getString(R.string.geofence_transition_invalid_type,
                    geofenceTransition));
        }
    }

    /**
     * Limits fetches to one per store per calendar day. It uses the stored store-list JSON, where
     * each store carries lastNotificationTime in epoch milliseconds.
     */
    private void checkNotificationStatus(String storeId,String storeName) {
        String storesGeo = PreferenceUtils.getGeoFenceNotificationStatusString(this);
        GLog.log("geofence>>>> Check>>"+storesGeo);
        // With no stored store list, every transition fetches and nothing is throttled.
        if(storesGeo!=null) {
            GLog.log("geofence>>>> Check>>!= null");
            Gson gson = new Gson();
            GFetchStoreResponse fetchStoreResponse= gson.fromJson(storesGeo, GFetchStoreResponse.class);
            List<GFetchStoreResponse.GFetchStore> gFetchStores = fetchStoreResponse.getData();
            // Store ids are matched ignoring case. A store that is absent from the stored list
            // never triggers a fetch.
            for(GFetchStoreResponse.GFetchStore gFetchStore : gFetchStores){
                if(gFetchStore!=null && gFetchStore.getId()!=null && gFetchStore.getId().equalsIgnoreCase(storeId)){
                    // A time of 0 means this store has never been notified.
                    if(gFetchStore.getLastNotificationTime()==0){
                        GLog.log("geofence>>>> Check>>tIME ==0");
                        // The time is recorded and saved when the fetch is started, whether or not
                        // any offer is shown later.
                        gFetchStore.setLastNotificationTime(System.currentTimeMillis());
                        fetchMyOffers(storeId,storeName);
                        String recordStoreAsNotified = gson.toJson(fetchStoreResponse);
                        GLog.log("geofence>>>> Check>>tIME ==0 & SET VALUE ="+recordStoreAsNotified);
                        PreferenceUtils.setGeoFenceNotificationStatusString(this,recordStoreAsNotified);
                    } else {
                        Calendar currentCal = Calendar.getInstance();
                        Calendar targetCal = Calendar.getInstance();
                        targetCal.setTimeInMillis(gFetchStore.getLastNotificationTime());
                        // Compares year and day-of-year in the device's default time zone. A
                        // transition at 23:50 and another at 00:10 the next day count as different
                        // days, so both fetch.
                        boolean isSameDay = (currentCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR) &&
                                currentCal.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR));
                        GLog.log("geofence>>>> Check>>tIME !=0 & IS SAME DAY="+isSameDay);
                        if(!isSameDay){
                            gFetchStore.setLastNotificationTime(System.currentTimeMillis());
                            fetchMyOffers(storeId,storeName);
                            String recordStoreAsNotified = gson.toJson(fetchStoreResponse);
                            PreferenceUtils.setGeoFenceNotificationStatusString(this,recordStoreAsNotified);
                        }
                    }
                }
            }
        } else {
            fetchMyOffers(storeId,storeName);
        }
    }

    private void fetchMyOffers(String storeId,String storeName){
        GFetchMyOffersRequest myOffersRequest = new GFetchMyOffersRequest();
        myOffersRequest.setBrand("happyME");
        myOffersRequest.setSource("Mobile Device");
        myOffersRequest.setLanguage(GUtils.getLanguageString(this));
        myOffersRequest.setCardNumber(GUtils.getCardNumber(this));
        myOffersRequest.setStoreName(storeName);
        // A store id of "0" is sent as a null store in the request.
        if("0".equalsIgnoreCase(storeId)){
            myOffersRequest.setStore(null);
        } else {
            myOffersRequest.setStore(storeId);
        }

        Gson gson = new Gson();
        String requestString = gson.toJson(myOffersRequest);
        // The fetch is handed over as a JSON string. GeofencePushService parses it back to get the
        // store id and name.
        Intent fetchMyOffers = new Intent(this, GeofencePushService.class);
        fetchMyOffers.putExtra("requestString",requestString);
        startService(fetchMyOffers);
    }
}
