/*
 * Backs the gender spinner on the edit-profile screen from a plain string array. The collapsed
 * spinner always shows the fixed gender label, whatever is selected. Each drop-down row shows one
 * entry and, when tapped, passes that string and its index to GEditProfileFragment.setGender.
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

public class GGenderAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] genderArray;
    private GEditProfileFragment gEditProfileFragment;

    public GGenderAdapter(Context context, int resources, String[] genderArray, GEditProfileFragment gEditProfileFragment) {
        super(context, resources, genderArray);
        this.context = context;
        this.genderArray = genderArray;
        this.gEditProfileFragment = gEditProfileFragment;
    }

    @Override
    public int getCount() {
        return genderArray.length;
    }

    @Override
    public String getItem(int position) {
        return genderArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Position is unused: every collapsed view reads the same edit-profile gender string from
        // resources, in a new TextView on each call.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(context.getResources().getString(R.string.edit_profile_gender));
        return label;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A new row per call, so each click listener is bound to exactly one position.
        View itemView = inflater.inflate(R.layout.simple_spinner_list_item, parent, false);

        // get the TextView and then set the text (item name)
        TextView label = (TextView) itemView.findViewById(R.id.text_spinner);
        label.setTextColor(Color.BLACK);
        label.setText(genderArray[position]);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the text and its index go to the fragment; tapping the second row sends
                // genderArray[1] and 1.
                gEditProfileFragment.setGender(genderArray[position], position);

            }
        });
        return itemView;
    }
}
