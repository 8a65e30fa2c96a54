/*
 * Shows the items of one shopping list in a RecyclerView, each with a title, a quantity and unit
 * line, edit and delete icons, and a completed check box. The list is sorted in place when the
 * adapter is built and again on every check box change: open items come before completed ones, and
 * the newest come first within each group. The adapter is its own check box listener.
 * onBindViewHolder stores the item id in the box's tag, and onCheckedChanged uses that id to
 * update the item, re-sort, report the list to the detail fragment and animate the row's move.
 * Edit and delete taps are passed to the fragment with the bound item.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.fragments.GShoppingLisDetailFragment;
import com.melrotec.loyaltyapp.response.GShoppingListItemResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GShoppingListDetailAdapter extends RecyclerView.Adapter<GShoppingListDetailAdapter.MyViewHolder> implements CompoundButton.OnCheckedChangeListener {
    private List<GShoppingListItemResponse.GShoppingListItem> gShoppingListDataList;

    private Context context;

    private GShoppingLisDetailFragment gShoppingLisDetailFragment;

    public GShoppingListDetailAdapter(List<GShoppingListItemResponse.GShoppingListItem> gShoppingListDataList, Context context, GShoppingLisDetailFragment gShoppingLisDetailFragment) {
        this.gShoppingListDataList = gShoppingListDataList;
        this.context = context;
        this.gShoppingLisDetailFragment = gShoppingLisDetailFragment;
        // Collections.sort reorders the list passed in, in place, rather than a copy.
        sortShoppingList();
    }

    /**
     * Replaces the list without sorting or notifying; the new order is kept as given until the
     * next check box change.
     */
    public void setShoppingList(List<GShoppingListItemResponse.GShoppingListItem> shoppingList) {
        this.gShoppingListDataList = shoppingList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView shoppingUnitQuantity;
        public ImageView edit;
        public CheckBox completeCheckBox;
        public ImageView delete;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.shopping_item_text);
            shoppingUnitQuantity = (TextView) view.findViewById(R.id.shopping_unit_quqntity);
            edit = (ImageView) view.findViewById(R.id.shopping_item_edit);
            delete = (ImageView) view.findViewById(R.id.shopping_list_item_delete);
            completeCheckBox = (CheckBox) view.findViewById(R.id.complete_check_box);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopping_list_detail_item, parent, false);

        return new MyViewHolder(itemView);
    }

    private String unitArray[] = {"BOTTLE", "UNIT"};

    /**
     * Set anew on every bind before it is read, so no value carries over from one row to the next.
     */
    private String unitString = "";

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final GShoppingListItemResponse.GShoppingListItem gShoppingListData = gShoppingListDataList.get(position);
        holder.txtTitle.setText(gShoppingListData.getTitle());
        String unitQuantity = gShoppingListData.getQuantity();
        if (!TextUtils.isEmpty(gShoppingListData.getUnit())) {
            // The unit is an index into the unit_array resource, and a non-numeric value throws
            // NumberFormatException. For example, "1" picks the second entry, while "-2", or an
            // index at or past the array length, leaves the unit empty.
            int unit = Integer.parseInt(gShoppingListData.getUnit());
            if(unit < 0) {
                unitString = "";
            } else {
                if(unit < context.getResources().getStringArray(R.array.unit_array).length) {
                    unitString = context.getResources().getStringArray(R.array.unit_array)[Integer.parseInt(gShoppingListData.getUnit())];
                } else {
                    unitString = "";
                }
            }

        } else {
            unitString = "";
        }

        // A quantity of "-1" or an empty one counts as absent. For example, "2" with unit "kg"
        // shows "2 kg", "-1" with "kg" shows "kg", "-1" with no unit shows nothing, and "2" with
        // no unit shows "2 " with a trailing space.
        if (unitQuantity != null && unitQuantity.length() > 0 && !unitQuantity.equalsIgnoreCase("-1")) {
            unitQuantity = unitQuantity + " " + unitString;
        } else {
            unitQuantity = unitString;
        }
        holder.shoppingUnitQuantity.setText(unitQuantity);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gShoppingLisDetailFragment.showShoppingListDetailEdit(gShoppingListData);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gShoppingLisDetailFragment.showDeleteDialog(gShoppingListData);
            }
        });

        // The listener is removed before setChecked so that restoring a recycled box's state does
        // not fire onCheckedChanged and re-sort the list; it is attached again at the end of the
        // bind.
        holder.completeCheckBox.setOnCheckedChangeListener(null);
        // The item id in the tag is how onCheckedChanged finds the item, since the shared listener
        // receives only the button.
        holder.completeCheckBox.setTag(gShoppingListData.getId());
        // A completed value of 0 means an open item; any other value draws the row as completed,
        // with gray text instead of black.
        if (gShoppingListData.getCompleted() == 0) {
            holder.completeCheckBox.setChecked(false);
            setTextStyle(holder.txtTitle, false);
            setTextStyle(holder.shoppingUnitQuantity, false);
        } else {
            holder.completeCheckBox.setChecked(true);
            setTextStyle(holder.txtTitle, true);
            setTextStyle(holder.shoppingUnitQuantity, true);
        }

        holder.completeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public int getItemCount() {
        return gShoppingListDataList.size();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both positions default to 0, so if no item matches the tag, the move reported is from 0
        // to 0.
        int currentPosition = 0, newPosition = 0;
        String iteamId = (String) buttonView.getTag();
        if (iteamId != null) {
            if (gShoppingListDataList != null && gShoppingListDataList.size() > 0) {
                for (int i = 0; i < gShoppingListDataList.size(); i++) {
                    if (gShoppingListDataList.get(i) != null && gShoppingListDataList.get(i).getId() != null && gShoppingListDataList.get(i).getId().equalsIgnoreCase(iteamId)) {
                        gShoppingListDataList.get(i).setCompleted(isChecked ? 1 : 0);
                        // Ids match case-insensitively; if several items share the id, all of them
                        // are updated and the last index wins.
                        currentPosition = i;
                    }
                }
            }

            sortShoppingList();
            // The fragment receives the list after the re-sort, so it sees the new order.
            gShoppingLisDetailFragment.updateShoppingList(gShoppingListDataList);
            for (int i = 0; i < gShoppingListDataList.size(); i++) {
                if (gShoppingListDataList.get(i) != null && gShoppingListDataList.get(i).getId() != null && gShoppingListDataList.get(i).getId().equalsIgnoreCase(iteamId)) {
                    newPosition = i;
                }
            }
            // Only a move is reported, not a change, so the row's text colors are set directly
            // below rather than by a rebind. For example, checking the first of three open items
            // moves it from 0 to 2.
            notifyItemMoved(currentPosition, newPosition);
            // Assumes the check box's direct parent is a RelativeLayout that holds both text
            // views; otherwise the cast throws ClassCastException.
            RelativeLayout parentRelativeLayout = (RelativeLayout) buttonView.getParent();
            TextView titleTextView = (TextView) parentRelativeLayout.findViewById(R.id.shopping_item_text);
            TextView unitQuantityTextView = (TextView) parentRelativeLayout.findViewById(R.id.shopping_unit_quqntity);
            setTextStyle(titleTextView, isChecked);
            setTextStyle(unitQuantityTextView, isChecked);

        }
    }

    private void setTextStyle(TextView textView, boolean isChecked) {
        if (isChecked) {
            textView.setTextColor(Color.GRAY);
        } else {
            textView.setTextColor(Color.BLACK);
        }
    }

    private void sortShoppingList() {
        Collections.sort(gShoppingListDataList, new Comparator<GShoppingListItemResponse.GShoppingListItem>() {
            @Override
            public int compare(GShoppingListItemResponse.GShoppingListItem lhs, GShoppingListItemResponse.GShoppingListItem rhs) {
                // Completed values are subtracted, so 0 before 1 puts open items first; equal
                // values fall through to the date comparison.
                int result = lhs.getCompleted() - rhs.getCompleted();
                if (result == 0) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date1;
                    Date date2;
                    try {
                        // Dates are parsed with yyyy-MM-dd HH:mm:ss in the device locale, rhs
                        // first, so a newer rhs yields 1 and sorts earlier. For example, lhs at
                        // 10:00 and rhs at 11:00 gives 1, placing rhs first. Equal times compare
                        // titles ignoring case, so "apple" comes before "Bread".
                        date1 = formatter.parse(rhs.getCreatedAt());
                        date2 = formatter.parse(lhs.getCreatedAt());
                        if (date1.getTime() == date2.getTime()) {
                            result = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                        } else if (date1.after(date2)) {
                            result = 1;
                        } else {
                            result = -1;
                        }
                    } catch (ParseException e) {
                        // On a parse failure the result stays 0, and Collections.sort, being
                        // stable, keeps the two items in their current order.
                        e.printStackTrace();
                    }
                }
                return result;
            }
        });
    }
}
