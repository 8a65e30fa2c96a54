/*
 * Shows a settings screen with on/off toggles for location and notifications, plus a button that
 * opens the color picker activity. Tapping a toggle never flips it directly: location taps open
 * the system location settings, and notification taps open the app's notification settings on
 * Lollipop and later, or store the choice directly on older versions. Whenever the screen resumes,
 * both toggles are redrawn from current state, GPS from the location manager and notifications
 * from the stored preference. After the user returns from notification settings, onActivityResult
 * copies the system state into that preference before redrawing.
 */
package com.melrotec.loyaltyapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GLocationManager;
import com.melrotec.loyaltyapp.utils.GNotificationsUtils;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

public class GSettingsActivity extends GBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and setOnClickListener, since both look views up
        // by id.
        setContentView(R.layout.activity_settings);
        initViews();
        setOnClickListener();
    }

    private void setOnClickListener() {
        findViewById(R.id.location_enable_on).setOnClickListener(this);
        findViewById(R.id.location_enable_off).setOnClickListener(this);
        findViewById(R.id.notification_enable_on).setOnClickListener(this);
        findViewById(R.id.notification_enable_off).setOnClickListener(this);
        findViewById(R.id.settings_started).setOnClickListener(this);
    }

    private void initViews() {
        GUtils.setThemeColor(this, findViewById(R.id.main_container));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both location labels open the same system screen, because the app does not switch
            // GPS itself; the toggle's look changes only when onResume rereads the state.
            case R.id.location_enable_on:
                manageGPS();
                break;
            case R.id.location_enable_off:
                manageGPS();
                break;
            case R.id.notification_enable_on:
                enableNotificationSettings(true);
                break;
            case R.id.notification_enable_off:
                enableNotificationSettings(false);
                break;
            case R.id.settings_started:
                Intent intent = new Intent(GSettingsActivity.this, GPickColorActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the "on" side by swapping the shared background drawable and making the selected label
     * white and the other black; disableLocation is the mirror image.
     */
    private void enableLocation() {
        findViewById(R.id.on_off_layout).setBackgroundResource(R.drawable.on_bg);
        ((TextView) findViewById(R.id.location_enable_on)).setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.location_enable_off)).setTextColor(Color.BLACK);
    }

    private void disableLocation() {
        findViewById(R.id.on_off_layout).setBackgroundResource(R.drawable.off_bg);
        ((TextView) findViewById(R.id.location_enable_on)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.location_enable_off)).setTextColor(Color.WHITE);
    }


    private void enableNotification() {
        findViewById(R.id.notification_enable_layout).setBackgroundResource(R.drawable.on_bg);
        ((TextView) findViewById(R.id.notification_enable_on)).setTextColor(Color.WHITE);
        ((TextView) findViewById(R.id.notification_enable_off)).setTextColor(Color.BLACK);
    }

    private void disableNotification() {
        findViewById(R.id.notification_enable_layout).setBackgroundResource(R.drawable.off_bg);
        ((TextView) findViewById(R.id.notification_enable_on)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.notification_enable_off)).setTextColor(Color.WHITE);
    }

    /**
     * Checking if is gps enabled or not.
     */
    private void checkGPSEnabled() {
        if (GLocationManager.isGpsEnabled(GSettingsActivity.this)) {
            enableLocation();
        } else {
            disableLocation();
        }
    }

    public void manageGPS() {
        // No result is requested here, so the new location state is picked up only by onResume
        // after the user comes back.
        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(callGPSSettingIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading state on every resume rather than once in onCreate lets the toggles reflect
        // changes made in the system screens this activity opens.
        checkGPSEnabled();
        checkNotificationEnabled();
    }

    private void checkNotificationEnabled() {
        // This reads the stored preference, not the system, so on Lollipop and later it is only
        // accurate because onActivityResult syncs it.
        if (PreferenceUtils.isNotificationEnabled(GSettingsActivity.this)) {
            enableNotification();
        } else {
            disableNotification();
        }
    }

    /**
     * Opens the system notification settings on Lollipop and later,
     * otherwise stores the choice directly.
     *
     * @param isEnabled whether notifications should be enabled on older versions
     */
    private void enableNotificationSettings(boolean isEnabled) {
        // On Lollipop and later isEnabled is ignored and the user decides in the system screen; on
        // older versions the tapped side is saved as is and the toggle is redrawn at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToNotificationSettings();
        } else {
            PreferenceUtils.setNotificationEnabled(GSettingsActivity.this, isEnabled);
            checkNotificationEnabled();
        }
    }

    /**
     * Opens the app's notification settings screen.
     */
    private void goToNotificationSettings() {
        Intent intent = new Intent();
        // Targets the system settings app's per-app notification screen by explicit component
        // name; the package name and uid extras tell that screen which app to show.
        intent.setClassName("com.android.settings",
                "com.android.settings.Settings$AppNotificationSettingsActivity");
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        // The request code lets onActivityResult recognise the return from this screen.
        startActivityForResult(intent, GConstants.NOTIFICATION_INTENT_CALLED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GConstants.NOTIFICATION_INTENT_CALLED) {
            // The outcome comes from querying the system rather than from resultCode or data, so
            // it holds however the user left the screen.
            boolean areNotificationsEnabled = GNotificationsUtils.isNotificationEnabled(GSettingsActivity.this);
            if (areNotificationsEnabled) {
                PreferenceUtils.setNotificationEnabled(GSettingsActivity.this, true);
            } else {
                PreferenceUtils.setNotificationEnabled(GSettingsActivity.this, false);
            }
            checkNotificationEnabled();
        } else {
            // Any other request code is left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
