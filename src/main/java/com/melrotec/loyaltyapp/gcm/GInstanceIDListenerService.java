package com.melrotec.loyaltyapp.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Reruns registration when the token rotates, so the server profile and the topic subscriptions
 * follow the new token.
 */
public class GInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated. Starts the registration service,
     * which fetches the token and sends it to the server.
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GRegistrationIntentService.class);
        startService(intent);
    }
}
