/*
 * Shows one onboarding page: an animated background taken from imageId, text chosen by which
 * drawable that is, and a next button that asks the host GOnBoardingActivity for location
 * permission. setImageId must be called before the view is created, because initViews reads the id
 * both for the background and for the switch.
 */
package com.melrotec.loyaltyapp.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GOnBoardingActivity;

public class GOnBoardingPagerFragment extends GBaseFragment {
    private TextView            onBoardingTextView;
    private ImageView onBoardingPagerImage;
    /**
     * A drawable resource id; it is both the page background and the key that selects the page
     * text.
     */
    private int imageId;

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_onboarding_pager, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        onBoardingTextView = (TextView) fragmentView.findViewById(R.id.on_boarding_text);
        // The click casts the host to GOnBoardingActivity, so this page only works inside that
        // activity.
        fragmentView.findViewById(R.id.on_boarding_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GOnBoardingActivity) activityContext).locationPermission();
            }
        });
        // Only three drawables set text. For any other id, the text and the swipe and next views
        // keep their layout defaults; the dance page changes only its text.
        switch (imageId) {
            case R.drawable.on_boarding_box:
                setText(getString(R.string.on_boarding_box));
                fragmentView.findViewById(R.id.swipe_text).setVisibility(View.VISIBLE);
                fragmentView.findViewById(R.id.on_boarding_next).setVisibility(View.GONE);
                break;
            case R.drawable.onboarding_guy_dance:
                setText(getString(R.string.onboarding_guy_dance));
                break;
            case R.drawable.onboarding_smiley:
                setText(getString(R.string.onboarding_smiley));
                fragmentView.findViewById(R.id.swipe_text).setVisibility(View.GONE);
                fragmentView.findViewById(R.id.on_boarding_next).setVisibility(View.VISIBLE);
                break;
        }
        onBoardingPagerImage = (ImageView) fragmentView.findViewById(R.id.home_pager_image);
        // The banner progress view from the layout is hidden on every page.
        fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
        // The resource must inflate to an AnimationDrawable for the cast to succeed. start() then
        // runs its frames.
        onBoardingPagerImage.setBackgroundResource(imageId);
        ((AnimationDrawable) onBoardingPagerImage.getBackground()).start();
    }

    private void setText(String onBoardingText) {
        onBoardingTextView.setText(onBoardingText);
    }
}
