/*
 * Shows a settings screen with on/off switches for location and notifications, recolouring each
 * switch when either half is tapped. The handlers only change backgrounds and text colours;
 * nothing is stored or sent anywhere.
 */
package com.melrotec.loyaltyapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.utils.GUtils;

/**
 * Settings fragment
 */

public class GSettingsFragment extends GBaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {

        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
    }

    /**
     * Each of the four labels maps to one method that restyles its own switch pair; the location
     * and notification pairs are independent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_enable_on:
                enableLocation();
                break;
            case R.id.location_enable_off:
                disableLocation();
                break;
            case R.id.notification_enable_on:
                enableNotification();
                break;
            case R.id.notification_enable_off:
                disableNotification();
                break;
        }
    }

    /**
     * The active half gets white text and the other black, over an "on" background on the shared
     * container.
     */
    private void enableLocation() {
        fragmentView.findViewById(R.id.on_off_layout).setBackgroundResource(R.drawable.on_bg);
        ((TextView) fragmentView.findViewById(R.id.location_enable_on)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.location_enable_off)).setTextColor(Color.BLACK);
    }

    /**
     * This mirrors enableLocation with the "off" background and the text colours swapped.
     */
    private void disableLocation() {
        fragmentView.findViewById(R.id.on_off_layout).setBackgroundResource(R.drawable.off_bg);
        ((TextView) fragmentView.findViewById(R.id.location_enable_on)).setTextColor(Color.BLACK);
        ((TextView) fragmentView.findViewById(R.id.location_enable_off)).setTextColor(Color.WHITE);
    }

    /**
     * The notification switch uses its own container, so it never affects the location switch's
     * look.
     */
    private void enableNotification() {
        fragmentView.findViewById(R.id.notification_enable_layout).setBackgroundResource(R.drawable.on_bg);
        ((TextView) fragmentView.findViewById(R.id.notification_enable_on)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.notification_enable_off)).setTextColor(Color.BLACK);
    }

    private void disableNotification() {
        fragmentView.findViewById(R.id.notification_enable_layout).setBackgroundResource(R.drawable.off_bg);
        ((TextView) fragmentView.findViewById(R.id.notification_enable_on)).setTextColor(Color.BLACK);
        ((TextView) fragmentView.findViewById(R.id.notification_enable_off)).setTextColor(Color.WHITE);
    }

    /**
     * Must run after inflation; it registers all four labels, which together cover every case
     * onClick handles.
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.location_enable_on).setOnClickListener(this);
        fragmentView.findViewById(R.id.location_enable_off).setOnClickListener(this);
        fragmentView.findViewById(R.id.notification_enable_on).setOnClickListener(this);
        fragmentView.findViewById(R.id.notification_enable_off).setOnClickListener(this);
    }

}
