/*
 * Feeds a ListView with offer rows, each showing the offer message, an image that Glide loads from
 * the offer's URL, and a share area. The image container height is converted from dp to pixels
 * once, in the constructor, and applied to every row. A tap on the share area builds a text from a
 * string resource, the user's name and the offer message, and passes it to GUtils.shareData.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.response.GFetchOffersResponse;
import com.melrotec.loyaltyapp.utils.GUtils;

import java.util.List;

public class GOffersDealsAdapter extends BaseAdapter {

    private Context context;

    private List<GFetchOffersResponse.GOffers> gOfferses;

    /**
     * Pixel height returned by GUtils.dp2px for the dp size given to the constructor, computed
     * once and reused for every row.
     */
    private int imageContainerSize;

    public GOffersDealsAdapter(Context context, List<GFetchOffersResponse.GOffers> offersArrayList, int imageContainerSize) {
        this.context = context;
        this.gOfferses = offersArrayList;
        this.imageContainerSize = GUtils.dp2px(context.getResources(), imageContainerSize);
    }

    /**
     * Swaps the list reference only and does not call notifyDataSetChanged, so the caller must do
     * that for the ListView to redraw.
     */
    public void setOffers(List<GFetchOffersResponse.GOffers> gOfferses) {
        this.gOfferses = gOfferses;
    }

    @Override
    public int getCount() {
        return gOfferses.size();
    }


    @Override
    public GFetchOffersResponse.GOffers getItem(int position) {
        return gOfferses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.my_offers_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // The position is stored in the share area's tag, so the click handler reads the row's
        // current position at tap time, even after the view is recycled for another row.
        holder.offerLayout.setTag(position);
        holder.offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gOfferses != null && gOfferses.size() > 0) {
                    String message = context.getString(R.string.deal_share_message);
                    // Every occurrence of XXX in the template is replaced with the user name, and
                    // then a newline and the offer message are appended.
                    GUtils.shareData(context, message.replace("XXX", GUtils.getUserName(context)) + "\n" + gOfferses.get((Integer) v.getTag()).getMessage());
                }
            }
        });

        GUtils.setValueToView(holder.name, gOfferses.get(position).getMessage());
        // Glide loads the offer's image URL into the row's image view, skipping the memory cache
        // and keeping only the transformed result on disk; the listener's only job is to hide the
        // spinner once an image is ready.
        Glide.with(context).load(gOfferses.get(position).getMessageURL()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false in both callbacks leaves Glide's default handling in place, so
                // Glide still sets the loaded or error image on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.offerProgress.setVisibility(View.GONE);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(true).into(holder.offerImage);

        // The share area is shown only when a card number is stored for the user;
        // GUtils.getCardNumber is called twice, once for the null check and once for the length.
        if (GUtils.getCardNumber(context) != null && GUtils.getCardNumber(context).length() > 0) {
            holder.offerLayout.setVisibility(View.VISIBLE);
        }

        // Applies full width and the fixed pixel height from the constructor. LinearLayout params
        // are used, so the container's parent in the row layout must be a LinearLayout.
        holder.imageContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageContainerSize));
        return view;
    }


    class ViewHolder {
        public TextView name;
        public ImageView offerImage;
        public ProgressBar offerProgress;
        public RelativeLayout imageContainer;
        public RelativeLayout offerLayout;

        public ViewHolder(View base) {
            this.name = (TextView) base.findViewById(R.id.offers_message);
            this.offerImage = (ImageView) base.findViewById(R.id.offers_image);
            this.offerProgress = (ProgressBar) base.findViewById(R.id.offers_progress);
            this.offerLayout = (RelativeLayout) base.findViewById(R.id.offers_share_layout);
            this.imageContainer = (RelativeLayout) base.findViewById(R.id.imageContainer);
        }
    }
}
