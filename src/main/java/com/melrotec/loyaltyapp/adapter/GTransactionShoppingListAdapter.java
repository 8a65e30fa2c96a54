/*
 * Shows a RecyclerView of shopping lists, each row with a title and a formatted creation date, and
 * lets the user add one shared set of items to whichever list is tapped. Each row binds three
 * click listeners, on the row, the title and the date. All three build the same request: the
 * adapter's data list, the device language string, and the tapped list's id parsed as an int. Gson
 * serializes this request with nulls kept and hands it to the detail fragment's addToList. The
 * data list is the same for every row; only the wid differs. The edit and share icons are looked
 * up in the holder but get no listeners here.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.fragments.GMyTransactionDetailFragment;
import com.melrotec.loyaltyapp.response.GShoppingListItemResponse;
import com.melrotec.loyaltyapp.response.GShoppingListResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class GTransactionShoppingListAdapter extends
        RecyclerView.Adapter <GTransactionShoppingListAdapter.MyViewHolder> {

    /**
     * Lists shown as rows; its size is the item count.
     */
    private List<GShoppingListResponse.GShoppingListItem> gShoppingListItems;
    private Context context;
    private GMyTransactionDetailFragment gMyTransactionDetailFragment;
    /**
     * Items sent along with whichever list is tapped. The field holds the caller's list, so
     * changes the caller makes before a tap end up in the JSON.
     */
    private List<GShoppingListItemResponse.GShoppingListItem> data;

    /**
     * Looks up a row's views once per inflation, so binding only sets text and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView txtTitle, createdAt;
        public ImageView edit, share;

        public MyViewHolder(View view) {
            super(view);
            mView = view;
            txtTitle = (TextView) view.findViewById(R.id.shopping_list_item);
            edit = (ImageView) view.findViewById(R.id.shopping_list_item_edit);
            share = (ImageView) view.findViewById(R.id.shopping_list_item_share);
            createdAt = (TextView) view.findViewById(R.id.created_at);
        }
    }


    public GTransactionShoppingListAdapter(List<GShoppingListResponse.GShoppingListItem> gShoppingListItems,
                                           Context context, GMyTransactionDetailFragment gMyTransactionDetailFragment,
                                           List<GShoppingListItemResponse.GShoppingListItem> data) {
        this.gShoppingListItems = gShoppingListItems;
        this.context = context;
        this.gMyTransactionDetailFragment = gMyTransactionDetailFragment;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_shopping_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final GShoppingListResponse.GShoppingListItem gShoppingListItem = gShoppingListItems.get(position);
        holder.txtTitle.setText(gShoppingListItem.getTitle());
        holder.createdAt.setText(GUtils.getFormattedDate(gShoppingListItem.getCreatedAt(), "yyyy-MM-dd hh:mm:ss"));
        // Listeners are attached again on every bind and capture the item for this call, so a
        // recycled holder always acts on the list it now shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
                gShoppingListItemResponse.setData(data);
                gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(context));
                // Integer.parseInt needs a plain decimal id. For example, "12" gives a wid of 12,
                // while "12a" throws NumberFormatException inside the click.
                gShoppingListItemResponse.setWid(Integer.parseInt(gShoppingListItem.getId()));
                // serializeNulls writes null fields as JSON null instead of dropping them, so the
                // payload keeps every key of the request object.
                Gson gson = new GsonBuilder().serializeNulls().create();
                gMyTransactionDetailFragment.addToList(gson.toJson(gShoppingListItemResponse));
            }
        });

        // Setting a listener makes the TextView clickable, so it takes the tap itself rather than
        // passing it to the row. Repeating the same action here keeps taps on the title working.
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
                gShoppingListItemResponse.setData(data);
                gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(context));
                gShoppingListItemResponse.setWid(Integer.parseInt(gShoppingListItem.getId()));
                Gson gson = new GsonBuilder().serializeNulls().create();
                gMyTransactionDetailFragment.addToList(gson.toJson(gShoppingListItemResponse));
            }
        });

        // Same reasoning as for the title: the date view consumes its own taps, so it needs the
        // same action.
        holder.createdAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
                gShoppingListItemResponse.setData(data);
                gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(context));
                gShoppingListItemResponse.setWid(Integer.parseInt(gShoppingListItem.getId()));
                Gson gson = new GsonBuilder().serializeNulls().create();
                gMyTransactionDetailFragment.addToList(gson.toJson(gShoppingListItemResponse));
            }
        });
    }

    @Override
    public int getItemCount() {
        return gShoppingListItems.size();
    }
}
