package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for Facebook's AppEventsLogger, for running the app under Robolectric: app events go
 * nowhere, so it does nothing.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
