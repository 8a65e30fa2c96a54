/*
 * Shows one leaflet page image inside a pager, reusing the home pager layout, and opens a zoomed
 * view when tapped. setImageUrl must be called before the view is created, because initViews
 * starts the Glide load with that URL. The spinner is hidden when the load ends either way, and
 * the zoom handler is attached only once the image is ready.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GLeafletsPagerFragment extends GBaseFragment {
    private ImageView leafletImage;
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // Uses the same layout as home banner pages; its play overlay is left as the layout
        // defines it.
        fragmentView = inflater
                .inflate(R.layout.fragment_home_pager, container, false);

        initViews();
        return fragmentView;
    }

    private void initViews() {
        leafletImage = (ImageView) fragmentView.findViewById(R.id.home_pager_image);
        // Glide.with(activityContext) ties the load to the activity's lifecycle rather than this
        // fragment's, and DiskCacheStrategy.ALL keeps both the source data and the resized result
        // on disk.
        Glide.with(activityContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String,GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // A failed load ends the loading spinner too.
                        fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
                        // important to return false so the error placeholder can be placed
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
                        // Attached only after a successful load, so a page that failed to load
                        // cannot be zoomed.
                        leafletImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                GUtils.showZoomedImage(activityContext,imageUrl,false);
                            }
                        });
                        return false;
                    }
                }).into(leafletImage);
    }
}
