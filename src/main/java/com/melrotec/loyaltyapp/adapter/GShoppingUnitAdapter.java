/*
 * Supplies a spinner with unit strings from a fixed array and reports the chosen entry back to the
 * shopping list detail fragment. The closed spinner shows a plain black TextView for the current
 * position. Each drop-down row is inflated from a shared layout and carries a click listener that
 * passes that row's index to the fragment's setUnitData. Count, item and id all come straight from
 * the array, so a row's id is its position.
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
import com.melrotec.loyaltyapp.fragments.GShoppingLisDetailFragment;

public class GShoppingUnitAdapter extends ArrayAdapter<String> {
    /**
     * getCount and getItem read this array directly, so its length fixes the number of rows.
     */
    private String[] unit;
    private Context context;
    private GShoppingLisDetailFragment gShoppingLisDetailFragment;

    public GShoppingUnitAdapter(Context context, int textViewResourceId, String[] values,
                                GShoppingLisDetailFragment gShoppingLisDetailFragment) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.unit = values;
        this.gShoppingLisDetailFragment = gShoppingLisDetailFragment;
    }

    public int getCount() {
        return unit.length;
    }

    public String getItem(int position) {
        return unit[position];
    }

    public long getItemId(int position) {
        return position;
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call, so convertView is never reused here.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(unit[position]);

        return label;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_list_item, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text_spinner);
        textView.setTextColor(Color.BLACK);
        textView.setText(unit[position]);
        // The listener captures the final position, so a click reports that index; the fragment
        // gets the index, not the unit string.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gShoppingLisDetailFragment.setUnitData(position);
            }
        });
        return view;
    }
}
