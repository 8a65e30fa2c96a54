/*
 * Drives a two-level expandable list of outlets grouped by country. Group rows come from the
 * country name list, and each name is the key that picks that country's outlets from the map, so
 * every group and child lookup goes through countryName first. Child rows show the outlet name
 * and, when the constructor's flag is set, its distance in whole kilometres.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    ArrayList<String> countryName;
    /**
     * Every name in countryName must be a key here; a missing key yields a null list, and the size
     * and get calls below then throw.
     */
    private HashMap<String, ArrayList<GFetchStoreResponse.GFetchStore> > storeList;

    /**
     * Fixed at construction; decides whether child rows show a distance or an empty string.
     */
    private boolean isLocationAvailable;

    // param="selectedCountryList" Unique list which contains only country
    // param="storeList" Outlets of each country, keyed by country name
    public ExpandableListAdapter(Context _context, ArrayList<String> selectedCountryList,
                                 HashMap<String, ArrayList<GFetchStoreResponse.GFetchStore> > storeList,boolean isLocationAvailable)
    {
        this._context=_context;
        this.countryName=selectedCountryList;
        this.storeList=storeList;
        this.isLocationAvailable = isLocationAvailable;
    }

    @Override
    public int getGroupCount() {
        return countryName.size();
    }

    // This function returns the total outlets for a particular country
    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of the outlet list mapped to this group's name, so a group whose
        // country has three outlets reports 3.
        return storeList.get(countryName.get(groupPosition) ).size();

    }

    // This function returns the country name
    @Override
    public Object getGroup(int groupPosition) {
        return countryName.get(groupPosition);
    }

    // This function returns the single outlet which contains name, latitude and longitude
    @Override
    public GFetchStoreResponse.GFetchStore getChild(int groupPosition, int childPosititon) {
        return  storeList.get(countryName.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift when the lists change, which matches hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    // This function initializes and inflate the country
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the parent's layout parameters are not applied here;
            // recycled group rows skip the inflate and only receive new text.
            convertView = infalInflater.inflate(R.layout.fetch_store_list_item_header, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.list_view_header);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    // This function initializes and inflate the outlet
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final GFetchStoreResponse.GFetchStore child = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.fetch_store_list_item_expand, null);
        }
        TextView location = (TextView) convertView.findViewById(R.id.list_view_location);
        TextView distance = (TextView) convertView.findViewById(R.id.list_view_distance);

        location.setText( child.getStorename());
        // Distance is divided by 1000 and truncated to an int before the kilometre string is
        // appended: 2750 shows as 2, and anything under 1000 shows as 0.
        if (isLocationAvailable)
            distance.setText(String.valueOf( (int) (child.getDistance()/1000) + _context.getResources().getString(R.string.km) ));
        else
            distance.setText("");


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on outlet rows reach the list's child click listener.
        return true;
    }

}
