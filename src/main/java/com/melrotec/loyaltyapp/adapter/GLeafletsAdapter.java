package com.melrotec.loyaltyapp.adapter;

import android.support.v4.app.FragmentManager;

import com.melrotec.loyaltyapp.fragments.GLeafletsPagerFragment;

import java.util.List;

/**
 * Pages of the leaflet viewer, one fragment per leaflet image, in the given order.
 */
public class GLeafletsAdapter extends GHomeImageAdapter {

    public GLeafletsAdapter(FragmentManager fragmentManager, List<GLeafletsPagerFragment> fragments) {
        super(fragmentManager, fragments);
    }
}
