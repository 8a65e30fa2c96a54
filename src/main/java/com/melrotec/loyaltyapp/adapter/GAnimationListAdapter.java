/*
 * A list adapter that reports zero rows, so a list bound to it shows nothing and never asks it for
 * a row view; the context argument is not stored.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter the home screens create for their animation list. It holds no rows.
 */
public class GAnimationListAdapter extends BaseAdapter {

    public GAnimationListAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the recycled view as given, which may be null.
        return convertView;
    }
}
