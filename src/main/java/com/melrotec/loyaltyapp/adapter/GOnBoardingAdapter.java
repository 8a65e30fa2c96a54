package com.melrotec.loyaltyapp.adapter;

import android.support.v4.app.FragmentManager;

import com.melrotec.loyaltyapp.fragments.GOnBoardingPagerFragment;

import java.util.List;

/**
 * Pages of the onboarding pager, one fragment per image, in the given order.
 */
public class GOnBoardingAdapter extends GHomeImageAdapter {

    public GOnBoardingAdapter(FragmentManager fragmentManager, List<GOnBoardingPagerFragment> fragments) {
        super(fragmentManager, fragments);
    }
}
