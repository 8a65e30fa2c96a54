/*
 * Supplies city choices to a spinner on the edit-profile screen. The collapsed spinner shows the
 * city at the given position in a plain black TextView. Each drop-down row is inflated from the
 * spinner item layout and, when tapped, hands the city name and its index straight to
 * GEditProfileFragment.setCity.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.fragments.GEditProfileFragment;
import com.melrotec.loyaltyapp.response.GFetchCountryResidenceResponse;

import java.util.List;

public class GCityAdapter extends ArrayAdapter<GFetchCountryResidenceResponse.City> {

    private Context context;
    private List<GFetchCountryResidenceResponse.City> cityList;
    private GEditProfileFragment gEditProfileFragment;

    public GCityAdapter(Context context, int resources, List<GFetchCountryResidenceResponse.City> cityList, GEditProfileFragment gEditProfileFragment) {
        super(context, resources, cityList);
        this.context = context;
        // The same list given to the ArrayAdapter superclass; count and items are read from this
        // reference.
        this.cityList = cityList;
        this.gEditProfileFragment = gEditProfileFragment;
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public GFetchCountryResidenceResponse.City getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A new TextView is built on every call and the recycled view is ignored, so each refresh
        // allocates one label.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(getItem(position).getCityname());
        return label;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A fresh row on each call means the listener set below belongs to this position only.
        View itemView = inflater.inflate(R.layout.simple_spinner_list_item, parent, false);

        // get the TextView and then set the text (item name)
        TextView label = (TextView) itemView.findViewById(R.id.text_spinner);
        label.setTextColor(Color.BLACK);
        label.setText(getItem(position).getCityname());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position indexes cityList, so the name and index the fragment receives match
                // getItem for the tapped row.
                gEditProfileFragment.setCity(getItem(position).getCityname(), position);

            }
        });
        return itemView;
    }
}
