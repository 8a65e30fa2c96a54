/*
 * Obtains a GCM token on the IntentService worker thread, then in order posts a guest profile
 * carrying it, subscribes it to each topic, stores it through PreferenceUtils, sets
 * SENT_TOKEN_TO_SERVER to true and sends a local REGISTRATION_COMPLETE broadcast. All steps share
 * one try block, so an exception escaping any step skips the later ones and sets the flag to
 * false. GInstanceIDListenerService starts this service on token refresh.
 */
package com.melrotec.loyaltyapp.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.GGuestUserData;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry becomes a "/topics/<name>" subscription in subscribeTopics.
     */
    private static final String[] TOPICS = {"global"};
    private static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    public GRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network I/O, which is acceptable here because onHandleIntent runs
            // off the main thread.
            String token = instanceID.getToken(PROJECT_NUMBER,
                    "GCM", null);
            Log.i(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // Reached only after the post was issued and every subscription returned without
            // throwing.
            PreferenceUtils.setDeviceToken(this, token);

            // Record that the token has been sent to the server.
            sharedPreferences.edit().putBoolean(GQuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();

            // Notify that registration has completed.
            Intent registrationComplete = new Intent(GQuickstartPreferences.REGISTRATION_COMPLETE);
            // Receivers of the broadcast read the token from the "deviceToken" extra.
            registrationComplete.putExtra("deviceToken", token);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Record that the token has not been sent to the server.
            sharedPreferences.edit().putBoolean(GQuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
    }


    /**
     * Skips everything for a null token; otherwise serializes a guest profile (fixed brand, source
     * and device type, the token as device ID, current app language) with Gson and posts it to
     * profile/CreateGuestProfile, only logging the response. An UnsupportedEncodingException is
     * caught here and does not reach onHandleIntent, so registration still counts as sent.
     */
    private void sendRegistrationToServer(String token) {
        if(token !=null) {
            try {
                GGuestUserData gGuestUserData = new GGuestUserData();
                gGuestUserData.setBrand("happyME");
                gGuestUserData.setSource("Mobile Device");
                gGuestUserData.setDeviceID(token);
                gGuestUserData.setDeviceType("Android");
                String languageToLoad = GUtils.getLanguageString(this);
                gGuestUserData.setLanguage(languageToLoad);

                Gson gson = new Gson();
                String jsonObject = gson.toJson(gGuestUserData);
                StringEntity entity = new StringEntity(jsonObject);
                GNetworkManager.post(this, "profile/CreateGuestProfile", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper response) {
                        Log.d("", "Response>>" + response);
                    }
                });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An IOException from any subscription propagates to onHandleIntent, which then leaves the
     * token unstored and the flag false.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }



}
