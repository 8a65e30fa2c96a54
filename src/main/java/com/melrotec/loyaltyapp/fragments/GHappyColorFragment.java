/*
 * Lets the user pick one of six theme colours. Each button first stores theme id 0 and pops the
 * top back-stack entry at once. It then saves the chosen colour as a "#"-prefixed hex string, has
 * GHomeActivity recolour itself and updates the status bar. Colours are read with the theme-aware
 * getColor on Android 6.0 and later and with the single-argument call below that.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GHappyColorFragment extends GBaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the colour-picker layout; initViews hides its header.
        fragmentView = inflater.inflate(R.layout.activity_pick_color, container, false);

        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        /** track event */
        GApplication.getInstance().trackEvent("Happy color","happy color","");
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.pick_color_container));
        fragmentView.findViewById(R.id.header_layout_container).setVisibility(View.GONE);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.color_ocean).setOnClickListener(this);
        fragmentView.findViewById(R.id.color_pretty).setOnClickListener(this);
        fragmentView.findViewById(R.id.color_purity).setOnClickListener(this);
        fragmentView.findViewById(R.id.color_spring).setOnClickListener(this);
        fragmentView.findViewById(R.id.color_sun_set).setOnClickListener(this);
        fragmentView.findViewById(R.id.color_sun_shine).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Every case runs the same order: save id 0 and pop, then save and apply the colour.
            case R.id.color_sun_shine:
                setThemeColor(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Integer.toHexString of an opaque ARGB colour gives eight digits with alpha
                    // first; for example 0xFF2196F3 becomes "ff2196f3" and is saved as
                    // "#ff2196f3".
                    setThemeColor(Integer.toHexString(getResources().getColor(R
                            .color.color_sun_shine, activityContext.getTheme())));
                } else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_sun_shine)));
                }
                break;

            case R.id.color_sun_set:
                setThemeColor(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R
                            .color.color_sun_set, activityContext.getTheme())));
                } else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_sun_set)));
                }
                break;

            case R.id.color_ocean:
                setThemeColor(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R
                            .color.color_ocean, activityContext.getTheme())));
                } else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_ocean)));
                }
                break;

            case R.id.color_spring:
                setThemeColor(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R
                            .color.color_spring, activityContext.getTheme())));
                } else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_spring)));
                }
                break;

            case R.id.color_pretty:
                setThemeColor(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R
                            .color.color_pretty, activityContext.getTheme())));
                } else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_pretty)));
                }
                break;

            case R.id.color_purity:
                setThemeColor(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R
                            .color.color_purity, activityContext.getTheme())));
                } else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_purity)));
                }
                break;

        }

    }

    /**
     * Stores the theme id and pops the back stack synchronously, before the caller saves and
     * applies the colour.
     */
    private void setThemeColor(int themeId) {
        GUtils.saveSelectedThemeId(activityContext, themeId);
        activityContext.getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * The host activity must be a GHomeActivity, or the cast throws ClassCastException. The status
     * bar is updated after the activity recolours, from the colour just saved.
     */
    private void setThemeColor(String color) {
        GUtils.saveSelectedTheme(activityContext, "#" + color);
        ((GHomeActivity) activityContext).changeColor();
        GUtils.setStatusBarColor(activityContext);
    }

}
