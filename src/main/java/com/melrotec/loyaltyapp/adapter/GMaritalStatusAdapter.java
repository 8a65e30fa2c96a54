/*
 * Backs the marital status spinner on the edit-profile screen from a string array. The collapsed
 * view always shows the fixed marital status label. Each drop-down row shows one entry and reports
 * a tap to GEditProfileFragment.setMaritalStatus.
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

public class GMaritalStatusAdapter extends ArrayAdapter<String> {

    /**
     * Supplies both the row count and each drop-down row's text.
     */
    private String [] maritalStatusArray;
    private Context context;
    private GEditProfileFragment gEditProfileFragment;

    public GMaritalStatusAdapter(Context context, int resource, String[] maritalStatusArray, GEditProfileFragment gEditProfileFragment) {
        super(context, resource, maritalStatusArray);
        this.maritalStatusArray = maritalStatusArray;
        this.context = context;
        this.gEditProfileFragment = gEditProfileFragment;
    }

    @Override
    public int getCount() {
        return maritalStatusArray.length;
    }

    @Override
    public String getItem(int position) {
        return maritalStatusArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Position and the recycled view are ignored: each call returns a new TextView with the
        // same resource string.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(context.getResources().getString(R.string.edit_profile_marital_status));
        return label;
    }

    @Override
    public View getDropDownView( final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A fresh row on each call ties each click listener to exactly one position.
        View itemView = inflater.inflate(R.layout.simple_spinner_list_item, parent, false);

        // get the TextView and then set the text (item name)
        TextView label = (TextView) itemView.findViewById(R.id.text_spinner);
        label.setTextColor(Color.BLACK);
        label.setText(maritalStatusArray[position]);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the index is sent, not the text; it indexes maritalStatusArray, so 0 stands
                // for maritalStatusArray[0].
                gEditProfileFragment.setMaritalStatus(position);

            }
        });
        return itemView;
    }
}
