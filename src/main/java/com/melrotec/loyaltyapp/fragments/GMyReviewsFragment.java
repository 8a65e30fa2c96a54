/*
 * Shows the my-reviews screen. onCreateView inflates fragment_my_reviews into fragmentView and
 * then runs initViews, which logs a "My reviews" analytics event and applies the theme color to
 * main_container. onResume logs the screen view each time the fragment comes back to the
 * foreground.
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

/*
 * This fragment will show my reviews list
 *
 */

public class GMyReviewsFragment extends GBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView has to be assigned here first, because initViews looks up main_container
        // inside it.
        fragmentView = inflater.inflate(R.layout.fragment_my_reviews, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        GApplication.getInstance().trackEvent("My reviews", "My reviews", "");
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
    }

    @Override
    public void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("my_review_screen");
    }

}
