package com.melrotec.loyaltyapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melrotec.loyaltyapp.fragments.GOnBoardingPagerFragment;

import java.util.List;

/**
 * Pages of the onboarding pager, one fragment per image, in the given order.
 */
public class GOnBoardingAdapter extends FragmentStatePagerAdapter {

    private List<GOnBoardingPagerFragment> fragments;

    public GOnBoardingAdapter(FragmentManager fragmentManager, List<GOnBoardingPagerFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
