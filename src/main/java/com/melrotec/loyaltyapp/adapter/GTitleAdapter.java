/*
 * Feeds a spinner with title strings and reports a picked title to the hosting GRegisterActivity.
 * The closed spinner shows a bare black TextView. Each drop-down row, inflated from a shared
 * layout, calls back into the activity with both the text and the index of that row.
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
import com.melrotec.loyaltyapp.activity.GRegisterActivity;

public class GTitleAdapter extends ArrayAdapter<String> {
    private String[] titleArray;
    private Context context;
    private GRegisterActivity registerActivity;

    public GTitleAdapter(Context context, int textViewResourceId, String[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.titleArray = values;
        // The context is cast to the activity, so building this adapter from any other context
        // throws ClassCastException at construction.
        this.registerActivity = (GRegisterActivity) context;
    }

    public int getCount() {
        return titleArray.length;
    }

    public String getItem(int position) {
        return titleArray[position];
    }

    public long getItemId(int position) {
        return position;
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh TextView is created on each call, ignoring convertView.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(titleArray[position]);

        return label;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_list_item, parent, false);

        TextView textView = (TextView) view.findViewById(R.id.text_spinner);
        textView.setTextColor(Color.BLACK);
        textView.setText(titleArray[position]);
        // The callback gets both the string and its index; for example, tapping position 2 sends
        // titleArray[2] and 2.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerActivity.setTitleName(titleArray[position], position);
            }
        });
        return view;
    }
}
