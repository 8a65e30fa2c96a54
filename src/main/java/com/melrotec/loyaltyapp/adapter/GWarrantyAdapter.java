/*
 * Lists warranty items by name and opens a detail screen when a row is tapped. Rows reuse a holder
 * stored in the view tag. A tap passes the row's data to showWarrantyDetails. That method builds a
 * GAboutWarrantyFragment, resets the shared GConstants.IS_WARRANTY_UPDATED flag to false, and adds
 * the fragment over fragment_container with slide animations and a back-stack entry.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GAboutWarrantyFragment;
import com.melrotec.loyaltyapp.response.GMyWarrantyResponse;

import java.util.List;

public class GWarrantyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read on every call; its size is the row count.
     */
    List<GMyWarrantyResponse.GMyWarrantyData> gMyWarrantyDataList;

    public GWarrantyAdapter(Context context, List<GMyWarrantyResponse.GMyWarrantyData> gMyWarrantyDataList) {
        this.context = context;
        this.gMyWarrantyDataList = gMyWarrantyDataList;
    }

    @Override
    public int getCount() {
        return gMyWarrantyDataList.size();
    }

    @Override
    public GMyWarrantyResponse.GMyWarrantyData getItem(int i) {
        return gMyWarrantyDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        View base = v;
        WarrantyViewHolder holder = null;
        if (base == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            base = inflater.inflate(R.layout.warranty_list_item, null);
            holder = new WarrantyViewHolder(base);
            base.setTag(holder);
        } else {
            holder = (WarrantyViewHolder) base.getTag();
        }
        holder.warrantyItem.setText(gMyWarrantyDataList.get(position).getItemname());
        // The listener is set on every bind and captures this row's position. getItem resolves
        // that position at click time, so the list's contents at that moment decide which data
        // opens.
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWarrantyDetails(getItem(position));
            }
        });
        return base;
    }

    class WarrantyViewHolder {
        public TextView warrantyItem;

        public WarrantyViewHolder(View base) {
            warrantyItem = (TextView) base.findViewById(R.id.warranty_item);
        }
    }


    private void showWarrantyDetails(GMyWarrantyResponse.GMyWarrantyData gMyWarrantyData) {
        // The context must be a FragmentActivity to reach its fragment manager; any other context
        // throws ClassCastException on the first tap.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        GAboutWarrantyFragment gAboutWarrantyFragment = new GAboutWarrantyFragment();
        // The shared static flag is reset each time a detail opens, so a value set during an
        // earlier detail view does not carry over.
        GConstants.IS_WARRANTY_UPDATED = false;
        gAboutWarrantyFragment.setgMyWarrantyData(gMyWarrantyData);
        FragmentTransaction ft = fm.beginTransaction();
        // The same slide animations are used for enter, exit, pop enter and pop exit. Using add
        // rather than replace keeps the list beneath the detail. The "aboutWarrantyFragment" tag
        // and back-stack name let a back press remove the detail and let other code find it by
        // tag.
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gAboutWarrantyFragment, "aboutWarrantyFragment")
                .addToBackStack("aboutWarrantyFragment")
                .commit();
    }
}
