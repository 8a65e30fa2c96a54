package com.melrotec.loyaltyapp.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Beacon scanning service. Nothing in the app starts it yet, so it does no work.
 */
public class BackgroundScanService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
