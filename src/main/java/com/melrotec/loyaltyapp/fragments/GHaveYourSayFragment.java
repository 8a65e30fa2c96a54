/*
 * Shows a static screen in the user's theme colour, sending a tracking event when the view is
 * built and a screen view on each resume.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GHaveYourSayFragment extends GBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_have_your_say, container, false);
        initViews();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is counted again, while the event in
        // initViews fires only when the view is created.
        GApplication.getInstance().trackScreenView("have_your_say");
    }

    /**
     * To initilize the view
     */
    private void initViews() {
        /** track event */
        GApplication.getInstance().trackEvent("Have your say","Have your say","");
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
    }
}
