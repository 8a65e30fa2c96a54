/*
 * Shows the user's coupons in a list, each row with an image, a message and a valid-until line.
 * getView reuses rows through the holder kept in the view tag, fills in the texts from the coupon,
 * and loads the image from its URL with Glide while a progress bar shows. A tap on the image is
 * passed to the fragment's showCouponCard with that coupon's id.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.fragments.GMyCouponFragment;
import com.melrotec.loyaltyapp.model.GCoupon;

import java.util.ArrayList;

public class GMyCouponAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the caller can change the list and then call notifyDataSetChanged to
     * redraw it.
     */
    private ArrayList<GCoupon> gCoupons;
    private GMyCouponFragment gMyCouponFragment;

    public GMyCouponAdapter(Context context, ArrayList<GCoupon> gCoupons, GMyCouponFragment gMyCouponFragment) {
        this.context = context;
        this.gMyCouponFragment = gMyCouponFragment;
        this.gCoupons = gCoupons;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return gCoupons.size();
    }

    @Override
    public GCoupon getItem(int position) {
        return gCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder mViewHolder;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the layout parameters from the
            // row's XML apply, and the ListView attaches the row itself.
            convertView = inflater.inflate(R.layout.my_coupon_list_item, parent, false);
            // well setup the ViewHolder and store the views with in the tag
            mViewHolder = new CouponViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            // get holder back...much faster than inflate
            mViewHolder = (CouponViewHolder) convertView.getTag();

        }
        // Final so the click listener below keeps this row's coupon.
        final GCoupon gCoupon = getItem(position);
        // A recycled row still holds the previous coupon's text, so the empty case must set blank
        // text rather than leave the view as it is.
        if (gCoupon.getMessage() != null && gCoupon.getMessage().length() > 0) {
            mViewHolder.messageTextView.setText(gCoupon.getMessage());
        } else {
            mViewHolder.messageTextView.setText("");
        }

        if (gCoupon.getValidto() != null && gCoupon.getValidto().length() > 0) {
            // The valid_till string is joined straight onto the date, so any space between them
            // has to come from the resource.
            mViewHolder.couponValidDateTextView.setText(context.getResources().getString(R.string.valid_till) + gCoupon.getValidto());
        } else {
            mViewHolder.couponValidDateTextView.setText("");
        }
        // A final copy of the holder lets the Glide callbacks below reach the progress bar.
        final CouponViewHolder holder = mViewHolder;
        // skipMemoryCache(true) makes every bind fetch the image again instead of reusing the
        // in-memory copy. Both callbacks return false, so Glide still sets the image or handles
        // the error itself. The progress bar shows while the image loads, and either outcome
        // hides it.
        holder.couponProgress.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(gCoupon.getCouponimageurl())
                .skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.couponProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.couponProgress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(mViewHolder.couponImage);

        // A new listener is set on each bind, so a recycled image view opens the coupon it now
        // shows, not the one it showed first.
        mViewHolder.couponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gMyCouponFragment.showCouponCard(gCoupon.getCouponid());
            }
        });

        return convertView;
    }

    /**
     * Holds a row's views so a recycled row skips findViewById. One is built for each inflated row
     * and kept in its tag.
     */
    private class CouponViewHolder {
        ImageView couponImage;
        TextView messageTextView;
        TextView couponValidDateTextView;
        public ProgressBar couponProgress;

        public CouponViewHolder(View item) {
            couponImage = (ImageView) item.findViewById(R.id.coupon_image);
            couponProgress = (ProgressBar) item.findViewById(R.id.coupon_progress);
            messageTextView = (TextView) item.findViewById(R.id.message);
            couponValidDateTextView = (TextView) item.findViewById(R.id.coupon_valid_date);
        }
    }
}
