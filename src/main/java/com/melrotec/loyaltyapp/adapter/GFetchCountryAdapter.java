/*
 * Lists countries for a spinner shared by two screens, the country selection activity and the
 * vouchers fragment. The collapsed view reuses rows through a ViewHolder kept in the view tag. The
 * drop-down inflates a fresh row per item, and a tap on it reports the chosen country to whichever
 * caller was supplied. Callers pass one of the two and null for the other; if both are set, the
 * activity gets the click.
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
import com.melrotec.loyaltyapp.activity.GCountrySelectionActivity;
import com.melrotec.loyaltyapp.fragments.GMyVouchersFragment;
import com.melrotec.loyaltyapp.response.GFetchCountryResidenceResponse;

import java.util.List;

public class GFetchCountryAdapter extends ArrayAdapter<GFetchCountryResidenceResponse.GCountry> {

    private Context context;
    private List<GFetchCountryResidenceResponse.GCountry> fetchCountryDatas;
    /**
     * Click target for the selection screen; null when the adapter serves the vouchers fragment.
     */
    private GCountrySelectionActivity selectionActivity;
    /**
     * Click target used only when selectionActivity is null.
     */
    private GMyVouchersFragment gMyVouchersFragment;

    public GFetchCountryAdapter(Context context, int resource, List<GFetchCountryResidenceResponse.GCountry> fetchCountryDatas, GCountrySelectionActivity selectionActivity, GMyVouchersFragment gMyVouchersFragment) {
        super(context, resource, fetchCountryDatas);
        this.context = context;
        this.fetchCountryDatas = fetchCountryDatas;
        this.selectionActivity = selectionActivity;
        this.gMyVouchersFragment = gMyVouchersFragment;
    }

    @Override
    public int getCount() {
        return fetchCountryDatas.size();
    }

    @Override
    public GFetchCountryResidenceResponse.GCountry getItem(int position) {
        return fetchCountryDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Recycled views carry their holder in the tag, so only a newly inflated view needs
        // findViewById.
        View v = view;
        ViewHolder viewHolder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.simple_spinner_list_item, null);

            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) v.getTag();
        }
        viewHolder.country.setText(fetchCountryDatas.get(position).getCountryname());

        return v;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.simple_spinner_list_item, parent, false);

        // get the TextView and then set the text (item name)
        TextView label = (TextView) itemView.findViewById(R.id.text_spinner);
        label.setTextColor(Color.BLACK);
        label.setText(fetchCountryDatas.get(position).getCountryname());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is checked first and gets the name, id and country code; the
                // fragment branch gets only the name and id. If both are null, a tap does nothing.
                if (selectionActivity != null)
                    selectionActivity.setCountryData(fetchCountryDatas.get(position).getCountryname(), fetchCountryDatas.get(position).getCountryid(), fetchCountryDatas.get(position).getCountryCode());
                else if (gMyVouchersFragment != null) {
                    gMyVouchersFragment.setCountryData(fetchCountryDatas.get(position).getCountryname(), fetchCountryDatas.get(position).getCountryid());


                }
            }
        });
        return itemView;
    }

    /**
     * Caches the row's single spinner TextView so recycled rows avoid a lookup.
     */
    class ViewHolder {
        public TextView country;

        public ViewHolder(View base) {

            country = (TextView) base.findViewById(R.id.text_spinner);

        }
    }
}
