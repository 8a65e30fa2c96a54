/*
 * Sends debug, info and error messages to Android's Log under fixed tags. Each method first checks
 * isLogEnabled, which starts false, so nothing is logged unless that flag changes.
 */
package com.melrotec.loyaltyapp.utils;

import android.util.Log;

/**
 * This class used for logging.
 */

public class GLog {

    private static boolean isLogEnabled = false;

    public static void log(String msg) {
        if (isLogEnabled) {
            Log.d("Geant Log", msg);
        }
    }

    public static void logInfo(String msg) {
        if (isLogEnabled) {
            Log.i("Geant Log info", msg);
        }
    }

    public static void logError(String msg) {
        if (isLogEnabled) {
            Log.e("Geant Log info", msg);
        }
    }
}
