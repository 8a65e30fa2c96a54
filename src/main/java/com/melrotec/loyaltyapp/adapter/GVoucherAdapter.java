/*
 * Renders the member's vouchers in a list view, one cell per voucher, showing amount, validity
 * date and image, plus a share button. Cells are recycled through a ViewHolder kept in the cell's
 * tag. The amount comes either from a country rate that matches the stored country of residency or
 * from the voucher's own available amount. The image is loaded from its URL with Glide, or a
 * bundled picture is used when there is no URL. The share icon reports the voucher id to the
 * listener given at construction, and imageContainerSize, in dp, sets the image area's height on
 * every cell.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.fragments.GMyVouchersFragment;
import com.melrotec.loyaltyapp.model.GVoucher;
import com.melrotec.loyaltyapp.model.GVoucherRate;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import java.util.ArrayList;

public class GVoucherAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GVoucher> gVouchers;
    /**
     * May be null; share taps are then ignored.
     */
    private GMyVouchersFragment.VoucherShareListener voucherShareListener;
    /**
     * Height in dp of the image container, converted to pixels for each cell by GUtils.dpToPx.
     */
    private int imageContainerSize;

    public GVoucherAdapter(Context context, ArrayList<GVoucher> gVouchers,
                           GMyVouchersFragment.VoucherShareListener voucherShareListener, int imageContainerSize) {
        this.context = context;
        this.gVouchers = gVouchers;
        this.voucherShareListener = voucherShareListener;
        this.imageContainerSize = imageContainerSize;
    }

    @Override
    public int getCount() {
        return gVouchers.size();
    }

    @Override
    public GVoucher getItem(int i) {
        return gVouchers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        View base = v;
        ViewHolder holder = null;
        // A null convertView means a new cell is inflated and its holder stored as the tag.
        // Otherwise the stored holder is reused, so any view passed back must be a cell made by
        // this adapter.
        if (base == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the cell root's own layout params from XML are
            // not applied.
            base = inflater.inflate(R.layout.voucher_cell, null);
            holder = new ViewHolder(base);
            base.setTag(holder);
        } else {
            holder = (ViewHolder) base.getTag();
        }

        // The voucher id lives on the share icon's tag and is read back at click time, so a
        // recycled cell shares the voucher it currently shows.
        holder.voucherShareImage.setTag(gVouchers.get(position).getVoucherid());
        holder.voucherShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String voucherId = (String) view.getTag();
                // A missing id or a missing listener makes the click do nothing.
                if (voucherId != null) {
                    if (voucherShareListener != null) {
                        voucherShareListener.onVoucherSelected(voucherId);
                    }
                }
            }
        });

        // If the voucher has country rates, only a rate whose country id equals the stored country
        // of residency sets the amount. When several match, the last one wins, and when none
        // does, the amount stays empty. The voucher's available amount is used only when the rate
        // list is null or empty.
        ArrayList<GVoucherRate> gVoucherRate = gVouchers.get(position).getApplicablecountry();
        if (gVoucherRate != null && gVoucherRate.size() > 0) {
            // Clearing first stops a recycled cell from keeping the previous voucher's amount when
            // no rate matches.
            GUtils.setValueToView(holder.voucherAmount, "");
            for (GVoucherRate voucherRate : gVoucherRate) {
                if (voucherRate != null && PreferenceUtils.getCountryOfResidency(context) != null) {
                    if (PreferenceUtils.getCountryOfResidency(context).equals(voucherRate.getCountryId())) {
                        GUtils.setValueToView(holder.voucherAmount, voucherRate.getAmount());
                    }
                }
            }
        } else {
            GUtils.setValueToView(holder.voucherAmount, gVouchers.get(position).getAvailableamount());
        }

        String validTill = gVouchers.get(position).getValidto();
        // Every slash becomes a dash, so a value like "a/b/c" shows as "a-b-c". The result is
        // appended directly after the valid_till text.
        if (validTill.contains("/")) {
            validTill = validTill.replace("/", "-");
        }
        GUtils.setValueToView(holder.voucherValidDate, context.getResources().getString(R.string.valid_till) + validTill);

        // The progress bar is hidden before any load starts and is not shown again in this method.
        holder.voucherProgress.setVisibility(View.GONE);
        if ((gVouchers.get(position).getImageurl() != null && gVouchers.get(position).getImageurl().length() > 0)) {
            // Both listener callbacks return false, which leaves Glide's default handling in
            // place, so the loaded image or its error drawable still goes into the target.
            Glide.with(context).load(gVouchers.get(position).getImageurl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.voucherImage);
        } else {
            // A null or empty URL shows the bundled voucher_img, which also overwrites any image
            // left from a recycled cell.
            holder.voucherImage.setImageResource(R.drawable.voucher_img);
        }

        // New params are set on every bind: full width, with a height of
        // GUtils.dpToPx(imageContainerSize) pixels. For example, a size of 120 gives dpToPx(120).
        holder.imageContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                GUtils.dpToPx(imageContainerSize)));

        return base;
    }


    class ViewHolder {
        public TextView voucherAmount;
        public TextView voucherValidDate;
        public ImageView voucherShareImage;
        public ImageView voucherImage;
        public ProgressBar voucherProgress;
        public RelativeLayout imageContainer;


        public ViewHolder(View base){
            voucherAmount = (TextView)base.findViewById(R.id.voucher_amount);
            voucherValidDate = (TextView) base.findViewById(R.id.voucher_valid_date);
            voucherShareImage = (ImageView)base.findViewById(R.id.share_voucher_image);
            voucherImage = (ImageView) base.findViewById(R.id.voucher_image);
            voucherProgress = (ProgressBar) base.findViewById(R.id.voucher_progress);
            imageContainer = (RelativeLayout) base.findViewById(R.id.imageContainer);
        }
    }

}
