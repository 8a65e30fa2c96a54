package com.melrotec.loyaltyapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melrotec.loyaltyapp.fragments.GLeafletsPagerFragment;

import java.util.List;

/**
 * Pages of the leaflet viewer, one fragment per leaflet image, in the given order.
 */
public class GLeafletsAdapter extends FragmentStatePagerAdapter {

    private List<GLeafletsPagerFragment> fragments;

    public GLeafletsAdapter(FragmentManager fragmentManager, List<GLeafletsPagerFragment> fragments) {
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
