/*
 * Started with a serialized offers request in the "requestString" extra, it posts that JSON to
 * profile/FetchMyOffers. On a successful reply carrying the success status code, the first
 * geo-flagged offer becomes a notification naming the store. It is shown only when its numeric id
 * exceeds the last id stored through PreferenceUtils, or none is stored. That stored id is the
 * only state kept between starts, and the service stops itself once the reply is handled.
 */
package com.melrotec.loyaltyapp.geofence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GFetchMyOffersRequest;
import com.melrotec.loyaltyapp.response.GFetchOffersResponse;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONException;

public class GeofencePushService extends Service {

    public GeofencePushService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent !=null) {
            final String requestString = intent.getStringExtra("requestString");
            if(requestString!=null) {
                try {
                    Gson gson = new Gson();
                    // Parsed only so the callback can read the store id and name; the raw string
                    // is what gets posted, encoded as UTF-8.
                    final GFetchMyOffersRequest fetchMyOffersRequest = gson.fromJson(requestString, GFetchMyOffersRequest.class);
                    StringEntity entity = new StringEntity(requestString, "UTF-8");

                    GNetworkManager.post(this,"profile/FetchMyOffers", entity, new GNetworkManager.NetworkInterface() {

                        @Override
                        public void onResponse(GApiResponseWrapper response) {
                            if(response.isSuccess()) {
                                try {
                                    Gson gson = new Gson();
                                    // Any failure while parsing or handling the reply lands in the
                                    // catch below, which logs the reply's "Status" field.
                                    GFetchOffersResponse gFetchOffersResponse = gson.fromJson(response.getJsonObjectResponse().toString(), GFetchOffersResponse.class);
                                    if(gFetchOffersResponse!=null) {
                                        // Other status codes end the fetch without a notification.
                                        if (gFetchOffersResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {

                                            setupGeoPush(gFetchOffersResponse.getData(),fetchMyOffersRequest.getStore(),fetchMyOffersRequest.getStoreName());
                                        }
                                    }

                                }catch(Exception e) {
                                    try {
                                        GLog.log("" + response.getJsonObjectResponse().getString("Status"));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                            }
                            // Whatever the answer, the fetch is over.
                            stopSelf();
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Strips the "OFRMSG" prefix, so "OFRMSG42" becomes 42. With stored id 0 the notification is
     * shown and 42 stored; with 30 stored, 30 < 42 so it is shown and 42 replaces it; with 42 or
     * more stored nothing is shown.
     */
    private void sendNotification(String msg, String storeId, String storeName, String messageId) {
        if(messageId!=null && messageId.length()>0){
            messageId = messageId.replace("OFRMSG","");
        }
        if(PreferenceUtils.getGeoFenceOfferId(this)==0){
            sendNotification(msg, storeId, storeName);
            PreferenceUtils.setGeoFenceOfferId(this, Integer.parseInt(messageId));
        } else if(PreferenceUtils.getGeoFenceOfferId(this)<Integer.parseInt(messageId)){
            sendNotification(msg, storeId, storeName);
            PreferenceUtils.setGeoFenceOfferId(this, Integer.parseInt(messageId));
        }
        stopSelf();
    }

    /**
     * Builds a home-activity intent marked as an offers message with the store id, store name and
     * text, then hands it to GUtils.sendNotification.
     */
    private void sendNotification(String msg, String storeId, String storeName) {
        Intent intent = new Intent(getApplicationContext(), GHomeActivity.class);
        intent.putExtra(GConstants.MESSAGE_TYPE, GConstants.TYPE_OFFERS);
        intent.putExtra(GConstants.STORE_ID, storeId);
        intent.putExtra(GConstants.STORE_NAME, storeName);
        intent.putExtra(GConstants.MESSAGE, msg);
        GUtils.sendNotification(this, msg,intent);
    }

    /**
     * The break means at most one notification per reply: the first offer with the geo flag, whose
     * text is geo_message_1, store name, geo_message_2 and the offer message joined by spaces.
     */
    private void setupGeoPush(List<GFetchOffersResponse.GOffers> data,String storeId, String storeName) {
        if(data!=null && data.size()>0){
            for(GFetchOffersResponse.GOffers offers :data){
                if(offers!=null &&offers.isGeoflag()){
                    String msg = getString(R.string.geo_message_1)+" "+storeName+" "+getString(R.string.geo_message_2)+" "+offers.getMessage();
                    sendNotification(msg, storeId, storeName, offers.getMessageid());
                    break;
                }
            }
        }
    }
}
