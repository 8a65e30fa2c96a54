/*
 * Lists group members with a checkbox each and lets exactly one be chosen, as a radio group would.
 * Single choice comes from remembering the selected position. Each bind checks a box only when its
 * row equals that position. A tap stores the new position, records that member's card number in
 * checkedId, and refreshes the list so the old box clears. Callers read checkedId to learn which
 * card was picked.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.response.GUserGroupDataResponse;

import java.util.List;

public class GVoucherMemberListAdapter extends BaseAdapter {

    private Context context;
    private List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas;
    /**
     * -1 means nothing is picked, so no box starts checked.
     */
    int selectedPosition = -1;
    /**
     * Card number of the picked member, read by callers; it stays "0" until a box is tapped.
     */
    public String checkedId = "0";

    public GVoucherMemberListAdapter(List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas, Context context) {
        this.gUserGroupDatas = gUserGroupDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return gUserGroupDatas.size();
    }

    @Override
    public GUserGroupDataResponse.GUserGroupData getItem(int i) {
        return gUserGroupDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View base = view;
        MyViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            base = inflater.inflate(R.layout.shopping_list_member_item, null);
            holder = new MyViewHolder(base);
            base.setTag(holder);
        } else {
            holder = (MyViewHolder) base.getTag();
        }
        GUserGroupDataResponse.GUserGroupData gUserGroupData = gUserGroupDatas.get(position);
        holder.txtTitle.setText(gUserGroupData.getName());
        // The row position is stored on the box, so the listener knows which row was tapped even
        // after the view is recycled.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(position == selectedPosition);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the box that is already selected leaves it selected: the click toggles
                // it off, but the refresh rebinds it as checked.
                selectedPosition = (Integer) view.getTag();
                checkedId = gUserGroupDatas.get(selectedPosition).getCardnumber();
                // These calls make the list redraw its rows, so every box is rebound against the
                // new selectedPosition.
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            }
        });
        return base;
    }

    public class MyViewHolder {
        public View mView;
        public TextView txtTitle;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            mView = view;
            txtTitle = (TextView) view.findViewById(R.id.member_share_name);
            checkBox = (CheckBox) view.findViewById(R.id.share_selected);
        }
    }
}
