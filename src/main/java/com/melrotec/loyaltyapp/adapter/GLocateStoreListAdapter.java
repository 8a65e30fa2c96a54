/*
 * Shows a store list in which each entry is either a section header or a store row, depending on
 * whether its header name is null. Store rows show the store name and, if location is available,
 * the distance in whole kilometres. Tapping a store opens directions from the current location to
 * the store in Google Maps, falling back to GUtils.openLink with the same URL. Rows are recycled
 * through a holder kept in the view tag, so each bind sets the visibility of both parts.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse;
import com.melrotec.loyaltyapp.utils.GUtils;

import java.text.DecimalFormat;
import java.util.List;

public class GLocateStoreListAdapter extends BaseAdapter {
    private Context context;
    private List<GFetchStoreResponse.GFetchStore> gFetchStores;
    private Location currentLocation;
    /**
     * Read once in the constructor from a single entry and applied to every row.
     */
    private boolean isLocationAvailable;

    public GLocateStoreListAdapter(Context context, List<GFetchStoreResponse.GFetchStore> gFetchStores, Location currentLocation) {
        this.context = context;
        this.gFetchStores = gFetchStores;
        this.currentLocation = currentLocation;
        // The flag comes from the entry at index 1, so the list must hold at least two entries
        // when the adapter is built.
        this.isLocationAvailable = gFetchStores.get(1).isLocationAvailable();
    }

    @Override
    public int getCount() {
        return gFetchStores.size();
    }

    @Override
    public GFetchStoreResponse.GFetchStore getItem(int position) {
        return gFetchStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View v = view;
        StoreLocateListViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.fetch_store_list_item, null);

            viewHolder = new StoreLocateListViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (StoreLocateListViewHolder) v.getTag();
        }

        // A non-null header name marks a section header; every other entry is a store.
        if (getItem(position).getHeaderName() == null) {
            // Distance is divided by 1000 and truncated: 1499 shows as 1 followed by the kilometre
            // string, and 999 as 0.
            if (isLocationAvailable)
                viewHolder.distance.setText(String.valueOf((int) (getItem(position).getDistance() / 1000) + context.getResources().getString(R.string.km)));
            else
                viewHolder.distance.setText("");
            viewHolder.locationName.setText(getItem(position).getStorename());
            // The listener is set again on each bind, so after recycling a tap uses this row's
            // current position.
            viewHolder.storeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToMap(getItem(position));
                }
            });
            // Both visibilities are set in each branch because a recycled view may last have shown
            // the other kind of entry.
            viewHolder.storeContainer.setVisibility(View.VISIBLE);
            viewHolder.header.setVisibility(View.GONE);
        } else {
            viewHolder.header.setText(getItem(position).getHeaderName());
            viewHolder.storeContainer.setVisibility(View.GONE);
            viewHolder.header.setVisibility(View.VISIBLE);
        }


        return v;
    }

    private void navigateToMap(GFetchStoreResponse.GFetchStore gFetchStore) {
        // With no current location this string is just ",", whose length is 1, so the check below
        // leaves saddr empty. A real pair such as "48.1,2.3" passes the check.
        String current_location = (currentLocation != null ? currentLocation.getLatitude() + "" : "") + "," + (currentLocation != null ? currentLocation.getLongitude() + "" : "");
        // The destination is the store's latitude and longitude; saddr stays empty when the
        // current location is missing.
        Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr=" + (current_location.length() > 2 ? current_location : "") + "&daddr=" + gFetchStore.getLatitude() + "," + gFetchStore.getLongitude()));

        // Pins the intent to the Google Maps activity; where that app is not installed, the link
        // opens in any app that views it, such as a browser.
        i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // If the Google Maps activity cannot be found, the intent's URL string goes to
        // GUtils.openLink.
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            GUtils.openLink(i.getDataString(), context);
        }
    }

    private double RoundTo2Decimals(double val) {
        DecimalFormat df2 = new DecimalFormat("###.##");
        return Double.valueOf(df2.format(val));
    }

    /**
     * Holds the four views of the store item layout; header rows and store rows share this one
     * layout.
     */
    class StoreLocateListViewHolder {
        public TextView locationName;
        public TextView distance;
        public TextView header;
        public LinearLayout storeContainer;

        public StoreLocateListViewHolder(View base) {
            locationName = (TextView) base.findViewById(R.id.list_view_location);
            distance = (TextView) base.findViewById(R.id.list_view_distance);
            header = (TextView) base.findViewById(R.id.list_view_header);
            storeContainer = (LinearLayout) base.findViewById(R.id.store_container);

        }
    }
}
