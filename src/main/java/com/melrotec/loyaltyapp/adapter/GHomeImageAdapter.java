package com.melrotec.loyaltyapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melrotec.loyaltyapp.fragments.GHomePagerFragment;

import java.util.List;

/**
 * Pages of the home banner pager, one fragment per banner, in the given order.
 */
public class GHomeImageAdapter extends FragmentStatePagerAdapter {

    private List<GHomePagerFragment> fragments;

    public GHomeImageAdapter(FragmentManager fragmentManager, List<GHomePagerFragment> fragments) {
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
