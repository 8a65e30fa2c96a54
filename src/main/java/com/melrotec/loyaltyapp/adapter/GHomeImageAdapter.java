package com.melrotec.loyaltyapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the home banner pager, one fragment per banner, in the given order. The onboarding and
 * leaflet pagers page their fragments the same way.
 */
public class GHomeImageAdapter extends FragmentStatePagerAdapter {

    private List<? extends Fragment> fragments;

    public GHomeImageAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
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
