/*
 * Fills a RecyclerView grid with leaflet cover cards from a GLeaflets collection. Binding sets the
 * cover name, loads the cover image with Glide, and warms the cache with the leaflet's first
 * image. Taps go to a GMyTransactionDetailAdapter.ClickListener with the tapped position, which is
 * read back from a string tag on the card container.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.model.GLeaflet;
import com.melrotec.loyaltyapp.model.GLeaflets;

public class GLeafLetGridAdapter extends RecyclerView.Adapter<GLeafLetGridAdapter.ViewHolder>{
    private GLeaflets gLeaflets;
    private Context context;
    /**
     * Shared callback type; this adapter always calls it with a null second argument.
     */
    GMyTransactionDetailAdapter.ClickListener clickListener;
    public GLeafLetGridAdapter(GLeaflets gLeaflets, Context context,
                               GMyTransactionDetailAdapter.ClickListener clickListener) {
        this.gLeaflets = gLeaflets;
        this.context = context;
        this.clickListener = clickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leaflets_grid_cell, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // When the leaflet at this position is null, the name and image are not set and only the
        // click wiring below runs.
        GLeaflet gLeaflet = gLeaflets.get(position);
        if (gLeaflet != null) {
            if ((gLeaflet.getImages() != null) && (gLeaflet.getImages().size() > 0)) {
                // Preload only fetches the first image into Glide's caches, with ALL disk caching
                // and no transformation, so a later load of the same URL can come from cache;
                // nothing is displayed.
                Glide.with(context).load(gLeaflet.getImages().get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).dontTransform().preload();

            }
            holder.coverName.setText(gLeaflet.getCoverName());
            // Both listener callbacks return false, so Glide carries on with its default handling
            // and delivers the result to coverImage.
            Glide.with(context)
                    .load(gLeaflet.getCoverImage()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.coverImage);
        }
        // The position travels as a string tag and is parsed back in onClick: position 4 is stored
        // as "4" and read back as 4.
        holder.viewContainer.setTag(position+"");
        holder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt((String) v.getTag());
                clickListener.onclickPosition(position,null);
            }
        });


    }


    @Override
    public int getItemCount() {
        // A null collection yields an empty grid instead of an exception.
        return gLeaflets != null ? gLeaflets.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView coverName;

        public ImageView coverImage;
        public LinearLayout viewContainer;

        public ViewHolder(View v)
        {
            super(v);
            coverName = (TextView) v.findViewById(R.id.coverName);

            coverImage = (ImageView) v.findViewById(R.id.coverImage);
            viewContainer = (LinearLayout) v.findViewById(R.id.viewContainer);
        }


    }
}
