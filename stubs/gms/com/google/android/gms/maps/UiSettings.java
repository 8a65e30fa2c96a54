package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' UiSettings, for running the app under Robolectric: the
 * stand-in map shows no controls, so the settings are not kept.
 */
public class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
