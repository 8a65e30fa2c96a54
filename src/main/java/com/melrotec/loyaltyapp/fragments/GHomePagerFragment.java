/*
 * Shows one home-screen banner as a pager page: it picks the video thumbnail or the mobile image
 * from the banner, loads it with Glide, and turns taps into a link or a screen of the home
 * activity. setBanner and setHomeFragment must be called before the view is created, because
 * initViews reads the banner while the view is inflated and the load callback calls back into the
 * home fragment. When no banner is set, no image is loaded and no click handler is attached. Once
 * the image is ready, the spinner is hidden and the home fragment's switchPager runs.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.response.GBannerListResponse;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GHomePagerFragment extends GBaseFragment {
    private ImageView homePagerImage;
    /**
     * Chosen in initViews: the video thumbnail when the banner has a video, otherwise the mobile
     * image.
     */
    private String imageUrl;
    private GHomeFragment gHomeFragment;
    /**
     * Supplied by the host before view creation; it drives both the picture and the tap action.
     */
    private GBannerListResponse.Banner banner;

    public void setBanner(GBannerListResponse.Banner banner){
        this.banner = banner;
    }

    public void setHomeFragment(GHomeFragment gHomeFragment) {
        this.gHomeFragment = gHomeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        fragmentView = inflater
                .inflate(R.layout.fragment_home_pager, container, false);
        // fragmentView must be assigned first, since initViews looks up its child views on it.
        initViews();

        return fragmentView;
    }

    private void initViews() {

        homePagerImage = (ImageView) fragmentView.findViewById(R.id.home_pager_image);

        if(banner != null) {
            // A banner with a video shows its thumbnail under the play overlay, and a tap opens
            // the video link instead of the type-based action.
            if(banner.getVideo() != null){
                imageUrl = banner.getVideo_image();
                fragmentView.findViewById(R.id.play_video_image).setVisibility(View.VISIBLE);
            }else {
                imageUrl = banner.getMobImg();
                fragmentView.findViewById(R.id.play_video_image).setVisibility(View.GONE);
            }

            // Glide.with(this) ties the load to this fragment's lifecycle.
            Glide.with(this).load(imageUrl).listener(new RequestListener<String,GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // important to return false so the error placeholder can be placed  
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Only the success path hides the spinner; after a failed load the progress
                    // view keeps the visibility it was laid out with.
                    fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
                    // Called each time this page's image finishes loading, so the home fragment
                    // hears about every banner that becomes ready.
                    gHomeFragment.switchPager();

                    return false;
                }
            }).into(homePagerImage);

            homePagerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every action needs a GHomeActivity host; with any other host a tap does
                    // nothing, not even tracking.
                    if(activityContext != null && activityContext instanceof GHomeActivity) {

                        // The analytics event is sent only for a non-empty title and does not
                        // affect which action follows.
                        if(banner.getTitle() != null && banner.getTitle().length() > 0){
                            GApplication.getInstance().trackEvent("Banner","Visit",banner.getTitle());
                        }
                        if(banner.getVideo() != null){
                            GUtils.openLink(banner.getVideo(), activityContext);
                        }else if (banner.getType() != null && banner.getType().length() > 0) {
                            if (GConstants.TYPE_EXTERNAL__BANNER.equalsIgnoreCase(banner.getType())) {
                                GUtils.openLink(banner.getUrl(), activityContext);
                            } else if (GConstants.TYPE_LEAFLET_BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).showLeafletsFragment(false);
                            } else if (GConstants.TYPE_OFFERS_BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).showMyDeals(null,null,false);
                            } else if (GConstants.TYPE_SURVEY_BANNER.equalsIgnoreCase(banner.getType())) {
                                // survey banners have no action
                            } else if (GConstants.TYPE_PROFILE_BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).showMyProfile(false);
                            } else if (GConstants.TYPE_VOUCHER_BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).fetchVoucherApi(false);
                            } else if (GConstants.TYPE_SHOPPING__BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).showShoppingList(false);
                            } else if (GConstants.TYPE_COUPON_BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).showMyCoupon(false);
                            } else if (GConstants.TYPE_TRANSCATION_BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).showMyTransaction(false);
                            } else if (GConstants.TYPE_STORE_BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).showFindStore(false);
                            } else if (GConstants.TYPE_ABOUT__BANNER.equalsIgnoreCase(banner.getType())) {
                                ((GHomeActivity) activityContext).showTellMeMore(false);
                            }
                        }

                    }
                }
            });
        }
    }
}
