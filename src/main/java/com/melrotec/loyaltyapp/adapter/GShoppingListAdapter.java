/*
 * Binds shopping lists into a RecyclerView, one row per list with its title, a formatted creation
 * date, and edit and share icons. Every tap is forwarded to the owning shopping list fragment
 * together with the item bound at that position. Edit opens the edit dialog, share starts fetching
 * group members, and a tap on the row, title or date opens the detail page. The adapter keeps the
 * list by reference and never changes it.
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
import com.melrotec.loyaltyapp.fragments.GShoppingListFragment;
import com.melrotec.loyaltyapp.response.GShoppingListResponse;
import com.melrotec.loyaltyapp.utils.GUtils;

import java.util.List;

public class GShoppingListAdapter extends RecyclerView.Adapter<GShoppingListAdapter.MyViewHolder> {

    private List<GShoppingListResponse.GShoppingListItem> gShoppingListItems;

    private Context context;

    private GShoppingListFragment gShoppingListFragment;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView edit;
        public ImageView share;
        public View mView;
        public TextView createdAt;

        public MyViewHolder(View view) {
            super(view);
            mView = view;
            txtTitle = (TextView) view.findViewById(R.id.shopping_list_item);
            edit = (ImageView) view.findViewById(R.id.shopping_list_item_edit);
            share = (ImageView) view.findViewById(R.id.shopping_list_item_share);
            createdAt = (TextView) view.findViewById(R.id.created_at);
        }
    }

    public GShoppingListAdapter(List<GShoppingListResponse.GShoppingListItem> gShoppingListItems, Context context, GShoppingListFragment gShoppingListFragment) {
        this.gShoppingListItems = gShoppingListItems;
        this.gShoppingListFragment = gShoppingListFragment;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView itself attaches it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopping_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured as final so each listener below acts on the item bound here; rebinding a
        // recycled holder replaces all five listeners.
        final GShoppingListResponse.GShoppingListItem gShoppingListItem = gShoppingListItems.get(position);
        holder.txtTitle.setText(gShoppingListItem.getTitle());
        // The date is formatted by GUtils using the pattern yyyy-MM-dd hh:mm:ss.
        holder.createdAt.setText(GUtils.getFormattedDate(gShoppingListItem.getCreatedAt(), "yyyy-MM-dd hh:mm:ss"));
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gShoppingListFragment.showShoppingListEditDialog(gShoppingListItem);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gShoppingListFragment.fetchMyGroupMembers(gShoppingListItem);
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gShoppingListFragment.goToDetailPage(gShoppingListItem);
            }
        });

        // The title and date get the same handler as the row, so a tap that lands on either still
        // opens the detail page.
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gShoppingListFragment.goToDetailPage(gShoppingListItem);
            }
        });

        holder.createdAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gShoppingListFragment.goToDetailPage(gShoppingListItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gShoppingListItems.size();
    }
}
