/*
 * Feeds country names into a list view, one row per FetchCountryData entry, using the country code
 * cell layout. setCountry swaps the backing list and getCountry reads it back, and getCount
 * follows whichever list is current.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.model.FetchCountryData;

import java.util.List;

public class CountryCodeListAdapter extends BaseAdapter{

    /**
     * Backing list: its size is the row count and each entry's name is that row's text, so it must
     * be non-null whenever the list view asks for rows.
     */
    List<FetchCountryData> countryList;

    private Context context;

    public CountryCodeListAdapter(Context context, List<FetchCountryData> countryList) {
        this.context = context;
        this.countryList = countryList;
    }

    /**
     * Only the reference is swapped and nothing here calls notifyDataSetChanged, so the caller
     * triggers the redraw.
     */
    public void setCountry(List<FetchCountryData> countryList) {
        this.countryList = countryList;
    }

    public List<FetchCountryData> getCountry() {
        return countryList;
    }


    @Override
    public int getCount() {
        return countryList.size();
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {

        ListHolder lististHolder;

        // With no recycled row a new one is inflated and its holder stored in the tag; recycled
        // rows reuse that holder and skip findViewById.
        if(convertView == null) {
            lististHolder = new ListHolder();

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_cell_country_code, parent, false);

            lististHolder.countryCodeTextView = (TextView) convertView.findViewById(R.id.countryCodeTextView);

            convertView.setTag(lististHolder);
        } else {
            lististHolder =  (ListHolder)convertView.getTag();

        }

        lististHolder.countryCodeTextView.setText(countryList.get(position).getName());


        return convertView;
    }

    private class ListHolder
    {
        private TextView countryCodeTextView;


    }
}
