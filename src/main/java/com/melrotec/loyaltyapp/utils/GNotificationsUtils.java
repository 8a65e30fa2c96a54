package com.melrotec.loyaltyapp.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Reads the system's notification setting for this app.
 */
public class GNotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
