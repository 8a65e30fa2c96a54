/*
 * Lists group members, each with a name and a checkbox, and keeps three things in step: each
 * member's selected flag, the checked map of selected card numbers, and an outside select-all
 * checkbox. The adapter is the change listener for both the row checkboxes and the select-all box,
 * so every toggle goes through onCheckedChanged, which updates the flags and the map and then
 * redraws the list. getView reads each row's tick back from the member's selected flag, so the
 * flags, not the views, decide what is shown.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.fragments.GSShareFragment;
import com.melrotec.loyaltyapp.response.GUserGroupDataResponse;
import com.melrotec.loyaltyapp.utils.GLog;

import java.util.HashMap;
import java.util.List;

public class GMemberListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas;
    private Context context;
    private GSShareFragment GSShareFragment;
    private CheckBox checkAll;
    /**
     * Keys and values are both the member's card number as a string, so a member appears at most
     * once and selecting it again leaves the size unchanged.
     */
    public HashMap<String, String> checked = new HashMap<>();
    private SparseBooleanArray mChecked;
    boolean[] checkBoxState;
    private boolean isCheckedAll = false;

    public GMemberListAdapter(List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas, Context context, GSShareFragment GSShareFragment, CheckBox checkAll) {
        this.gUserGroupDatas = gUserGroupDatas;
        this.context = context;
        this.GSShareFragment = GSShareFragment;
        this.checkAll = checkAll;
    }

    public void setChecked(SparseBooleanArray mChecked){
        this.mChecked = mChecked;
    }

    @Override
    public int getCount() {
        return gUserGroupDatas.size();
    }

    @Override
    public GUserGroupDataResponse.GUserGroupData getItem(int position) {
        return gUserGroupDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MyViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.shopping_list_member_item, null);
            viewHolder = new MyViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) view.getTag();
        }

        GUserGroupDataResponse.GUserGroupData gUserGroupData = gUserGroupDatas.get(position);

        viewHolder.txtTitle.setText(gUserGroupData.getName());

        // The position goes on the tag before setChecked because setChecked on a recycled box can
        // fire onCheckedChanged, which reads this tag to find its member; with the old tag it
        // would update the previous row's member.
        viewHolder.checkBox.setTag(position);
        // The select-all box only gets this adapter as its listener here, so it does nothing until
        // at least one row has been bound.
        checkAll.setOnCheckedChangeListener(this);
        viewHolder.checkBox.setChecked(gUserGroupData.isSelected());
        viewHolder.checkBox.setOnCheckedChangeListener(this);

        return view;
    }

    /**
     * Returns the field itself, not a copy, so later toggles show up in the map the caller holds.
     */
    public HashMap<String, String> getCheckedItems() {
        GLog.log("" + checked.size());
        return checked;
    }

    public class MyViewHolder {
        public TextView txtTitle;
        public CheckBox checkBox;
        public View mView;

        public MyViewHolder(View item) {
            mView = item;
            txtTitle = (TextView) item.findViewById(R.id.member_share_name);
            checkBox = (CheckBox) item.findViewById(R.id.share_selected);
        }
    }

    /**
     * Returns false at the first unselected member, and true for an empty list.
     */
    protected boolean isAllValuesChecked() {
        for (int i = 0; i < getCount(); i++) {
            if (!gUserGroupDatas.get(i).isSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Select-all toggled: every member takes the new state, and each card number is added to
        // or removed from the map to match.
        if (buttonView == checkAll) {
            checkAll.setChecked(isChecked);
            for (int i = 0; i < gUserGroupDatas.size(); i++) {
                gUserGroupDatas.get(i).setSelected(isChecked);
                if (isChecked) {
                    checked.put(String.valueOf(gUserGroupDatas.get(i).getCardnumber()),
                            String.valueOf(gUserGroupDatas.get(i).getCardnumber()));
                } else {
                    checked.remove(String.valueOf(gUserGroupDatas.get(i).getCardnumber()));
                }
            }
            notifyDataSetChanged();
        } else {
            // Row toggle: the tag set in getView gives the position of the member.
            int position = (Integer) buttonView.getTag();
            if (isChecked) {
                gUserGroupDatas.get(position).setSelected(true);
                checked.put(String.valueOf(gUserGroupDatas.get(position).getCardnumber()), String.valueOf(gUserGroupDatas.get(position).getCardnumber()));
            } else {
                gUserGroupDatas.get(position).setSelected(false);

                checked.remove(String.valueOf(gUserGroupDatas.get(position).getCardnumber()));

                // Unticking the select-all box here fires this method again through the checkAll
                // branch, which deselects every member and empties the map. The loop after it
                // marks every member selected again and leaves out only the tapped one. With three
                // members all selected, unticking the second ends with the first and third
                // selected and in the map.
                if (checkAll.isChecked()) {
                    checkAll.setChecked(false);

                    for (int i = 0; i < gUserGroupDatas.size(); i++) {
                        gUserGroupDatas.get(i).setSelected(true);
                        gUserGroupDatas.get(position).setSelected(false);
                        checked.put(String.valueOf(gUserGroupDatas.get(i).getCardnumber()),
                                String.valueOf(gUserGroupDatas.get(i).getCardnumber()));

                        if (checked.containsKey(String.valueOf(gUserGroupDatas.get(position).getCardnumber()))) {
                            checked.remove(String.valueOf(gUserGroupDatas.get(position).getCardnumber()));
                        }
                    }
                }
            }

            // The select-all box is made to match the flags after every row change. When its state
            // changes, it re-enters this method through the checkAll branch.
            if (isAllValuesChecked()) {
                checkAll.setChecked(true);
            } else {
                checkAll.setChecked(false);
            }
            notifyDataSetChanged();
        }
    }
}
