package com.melrotec.loyaltyapp.app;

import android.app.Application;

import com.melrotec.loyaltyapp.utils.GLog;

/**
 * The application class of the manifest. There is no analytics service here: screen views and
 * events go to the app's log.
 */
public class GApplication extends Application {

    private static GApplication instance;

    public static GApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void trackScreenView(String screenName) {
        GLog.log("Screen>>>" + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        GLog.log("Event>>>" + category + " / " + action + " / " + label);
    }
}
