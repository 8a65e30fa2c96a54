/*
 * Hosts the main member or guest screen: a sliding side menu and one fragment container whose back
 * stack drives all navigation. A menu click goes through onClick to a show method. That method
 * closes the menu, pops the current screen back to the home root and adds the new screen, using
 * one string as both fragment tag and back-stack name so getActiveFragment can find the top
 * screen. A back-stack listener swaps the menu and back buttons, hides the header on card screens
 * and refreshes screens from static flags in GConstants. Push extras open an offers dialog or a
 * group-member confirmation, and a pause of one minute finishes the activity.
 */
package com.melrotec.loyaltyapp.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.GAnimationListAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.beacon.BackgroundScanService;
import com.melrotec.loyaltyapp.cache.GLruCache;
import com.melrotec.loyaltyapp.fragments.GAddMemberFragment;
import com.melrotec.loyaltyapp.fragments.GBaseFragment;
import com.melrotec.loyaltyapp.fragments.GDealsForYouFragment;
import com.melrotec.loyaltyapp.fragments.GEditProfileFragment;
import com.melrotec.loyaltyapp.fragments.GFaqFragment;
import com.melrotec.loyaltyapp.fragments.GFavoritesFragment;
import com.melrotec.loyaltyapp.fragments.GFindStoreFragment;
import com.melrotec.loyaltyapp.fragments.GHappyColorFragment;
import com.melrotec.loyaltyapp.fragments.GHomeFragment;
import com.melrotec.loyaltyapp.fragments.GJoinUsFragment;
import com.melrotec.loyaltyapp.fragments.GLeafletsGridFragment;
import com.melrotec.loyaltyapp.fragments.GMyCouponFragment;
import com.melrotec.loyaltyapp.fragments.GMyGCardFragment;
import com.melrotec.loyaltyapp.fragments.GMyProfileFragment;
import com.melrotec.loyaltyapp.fragments.GMyReviewsFragment;
import com.melrotec.loyaltyapp.fragments.GMyTransactionFragment;
import com.melrotec.loyaltyapp.fragments.GMyVouchersFragment;
import com.melrotec.loyaltyapp.fragments.GNotificationsFragment;
import com.melrotec.loyaltyapp.fragments.GOnBoardingFragment;
import com.melrotec.loyaltyapp.fragments.GShareTheJoyFragment;
import com.melrotec.loyaltyapp.fragments.GShoppingLisDetailFragment;
import com.melrotec.loyaltyapp.fragments.GShoppingListFragment;
import com.melrotec.loyaltyapp.fragments.GTellMeMoreFragment;
import com.melrotec.loyaltyapp.fragments.GTermsAndConditionFragment;
import com.melrotec.loyaltyapp.fragments.GVoucherCardFragment;
import com.melrotec.loyaltyapp.fragments.GVoucherTermsAndConditionFragment;
import com.melrotec.loyaltyapp.fragments.ShopOnlineFragment;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.managers.GNetworkManager.NetworkInterface;
import com.melrotec.loyaltyapp.request.GUpdateMemberStatusRequest;
import com.melrotec.loyaltyapp.request.GVoucherRequestBean;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse.GFetchStore;
import com.melrotec.loyaltyapp.response.GVoucherResponseBean;
import com.melrotec.loyaltyapp.utils.GBarcodeUtils;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GHomeActivity extends SlidingFragmentActivity implements OnClickListener {
    /**
     * Sliding menu supplied by the base class and stored in initSlidingMenu. The back-stack
     * listener switches its touch mode so the menu can only be swiped open on shallow screens.
     */
    private SlidingMenu sm;
    /**
     * Built on the first offers push and kept for the activity's lifetime. Later pushes reuse it
     * and only replace its texts and listeners.
     */
    private Dialog dealsDialog;
    /**
     * Replaced by a new dialog on every member push. It is kept in a field so the button listeners
     * can dismiss whichever dialog is current.
     */
    private Dialog memberAcceptDialog;
    private BaseAdapter baseAdapter;
    private boolean animClear = false;
    /**
     * Null means no progress dialog is held. requestDidStart creates one only when this is null,
     * and requestDidFinish sets it back to null after dismissing.
     */
    public Dialog _progressDialogue;
    private ImageView userImage;
    /**
     * Scroll view of the member menu. toogleMenu resets it to the top before each open or close.
     */
    private ScrollView sliderLogin;
    /**
     * Loaded in initViews. setAnimationListener chains the two so each one starts the other when
     * it ends.
     */
    Animation animZoomIn, animZoomOut;
    View dealImageView;
    /**
     * Set only between onPause and onResume, while a delayed finish is pending. onResume cancels
     * it and clears both fields.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Delay before a paused activity finishes itself: 1000 * 60 = 60000 ms, one minute.
     */
    public static final int INTERVAL = 1000 * 60;
    /**
     * Becomes true at the end of onCreate and is read in onResume.
     */
    private boolean isAlive = false;

    /**
     * The order matters here. The layout must be set before the theme colours are applied to its
     * views. initSlidingMenu must run before initViews, because the menu views are only found by
     * findViewById after setBehindContentView has attached the menu layout. setAnimationListener
     * needs the animations that initViews loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_home);
        GUtils.setThemeColor(this, findViewById(R.id.home_container));
        GUtils.setHeaderThemeColor(this, findViewById(R.id.header_layout_container));
        initSlidingMenu();
        initViews();
        fragmentBackStackListener();
        // The home fragment becomes the root back-stack entry. popFragment never removes it, and
        // onBackPressed finishes the activity when it is the only entry. A recreated activity gets
        // its back stack, home included, restored.
        if (savedInstanceState == null) {
            showHomeFragment(false);
        }
        setOnClickListener();
        // Handles push extras on the launching intent. Later intents come in through onNewIntent.
        setUpPushAction(getIntent());
        setAnimationListener();
        isAlive = true;
    }

    /**
     * Builds a ping-pong loop: the end of the zoom-in starts the zoom-out, and the end of the
     * zoom-out starts the zoom-in, so the deals image pulses until clearAnimation removes both
     * listeners. startAnimation calls this again to re-attach them, because clearAnimation sets
     * them to null.
     */
    private void setAnimationListener() {
        animZoomIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Starting the opposite animation here is what keeps the loop going. It stops only
                // when the listener is removed.
                dealImageView.startAnimation(animZoomOut);

            }
        });

        animZoomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                dealImageView.startAnimation(animZoomIn);

            }
        });
    }

    /**
     * Called when a new intent is delivered to the already running activity, so a push tapped
     * while this screen exists is handled without recreating it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setUpPushAction(intent);
        super.onNewIntent(intent);
    }

    /**
     * Reads the push extras and picks one of two dialogs. A member-type push with both card
     * numbers opens the confirmation only when its member card equals the logged-in card number.
     * An offers push opens the deals dialog. Any other type, or a null intent, shows nothing.
     */
    private void setUpPushAction(Intent intent) {
        if (intent != null) {
            String message = intent.getStringExtra(GConstants.MESSAGE);
            String member_card_number = intent.getStringExtra(GConstants.MEMBER_CARD_NUMBER);
            String messageType = intent.getStringExtra(GConstants.MESSAGE_TYPE);
            String messageId = intent.getStringExtra(GConstants.MESSAGE_ID);
            String admin_card_number = intent.getStringExtra(GConstants.ADMIN_CARD_NUMBER);
            // The equals checks are written so that a missing extra fails the test instead of
            // throwing. A push addressed to a different card, or arriving while logged out (card
            // number null), is ignored.
            if (messageType != null && messageType.equals(GConstants.TYPE_NOTIFICATION_MEMBER)
                    && admin_card_number != null && member_card_number != null
                    && member_card_number.equals(GUtils.getCardNumber(this))) {
                showMemberAcceptDialog(member_card_number, admin_card_number, messageId, message);
            } else if (GConstants.TYPE_OFFERS.equals(messageType)) {
                // Store id and name go to showMyDeals when Yes is pressed. Both may be null if the
                // push lacks them, which showMyDeals treats as the general deals list.
                String storeId = intent.getStringExtra(GConstants.STORE_ID);
                String storeName = intent.getStringExtra(GConstants.STORE_NAME);
                showDealsDialog(storeId, storeName, message);
            }
        }
    }

    /**
     * The dialog is built and sized on first use only. Later calls reuse the same dialog, replace
     * its texts and button listeners and show it again, so Yes opens the deals for the latest store.
     */
    private void showDealsDialog(final String storeId, final String storeName, String message) {

        // outSize is only filled when the dialog is first built. Reused dialogs keep the size
        // computed then.
        Point outSize = null;
        if (dealsDialog == null) {
            dealsDialog = new Dialog(this);
            dealsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dealsDialog.setContentView(R.layout.common_dialog);
            dealsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            outSize = new Point();
            display.getSize(outSize);
            // Leaves a margin around the dialog. For example, on a 1080 x 1920 pixel display the
            // dialog is 1060 x 1840 pixels.
            int dialogWidth = outSize.x - 20;
            int dialogHeight = outSize.y - 80;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the current window attributes first, so only width and height change and the
            // other window settings remain.
            lp.copyFrom(dealsDialog.getWindow().getAttributes());
            lp.width = dialogWidth;
            lp.height = dialogHeight;
            dealsDialog.getWindow().setAttributes(lp);
        }
        dealsDialog.show();
        // Reuses the shared dialog layout and relabels its two buttons for the offer, then puts
        // the push message in the title view.
        GUtils.setValueToView(dealsDialog.findViewById(R.id.sign_out_dialog_yes),
                getResources().getString(R.string.offer_view));
        GUtils.setValueToView(dealsDialog.findViewById(R.id.sign_out_dialog_no),
                getResources().getString(R.string.cancel));
        GUtils.setValueToView(dealsDialog.findViewById(R.id.dialog_title), message);

        dealsDialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dealsDialog.dismiss();
                // A non-empty store id or name makes showMyDeals add the deals screen on top of
                // the current one without popping or toggling the menu.
                showMyDeals(storeId, storeName, true);
            }
        });

        dealsDialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dealsDialog.dismiss();
            }
        });

    }

    /**
     * Loads the zoom animations and menu views, then fills the menu for a member or a guest
     * depending on whether a card number is stored.
     */
    private void initViews() {
        animZoomIn = AnimationUtils.loadAnimation(this, R.anim.deals_zoom_in);
        animZoomOut = AnimationUtils.loadAnimation(this, R.anim.deals_zoom_out);
        dealImageView = findViewById(R.id.happy_deals_image);
        sliderLogin = (ScrollView) findViewById(R.id.slider_login);
        userImage = (ImageView) findViewById(R.id.user_image);
        setProfilePic();
        // Adapter kept in a field. This method only creates it.
        baseAdapter = new GAnimationListAdapter(this);
        // A stored card number marks a logged-in member. Without one the guest menu, guest
        // greeting and a login label on the logout entry are used.
        if (GUtils.getCardNumber(this) != null) {

            findViewById(R.id.slider_login).setVisibility(View.VISIBLE);
            findViewById(R.id.slider_guest).setVisibility(View.GONE);
            findViewById(R.id.btn_register).setVisibility(View.GONE);
            findViewById(R.id.slider_btn_card).setVisibility(View.VISIBLE);
            GUtils.setValueToView(findViewById(R.id.slider_name), GUtils.getUserName(this));
            GUtils.setValueToView(findViewById(R.id.slider_card_number), GUtils.getCardNumber(this));
            GUtils.setValueToView(findViewById(R.id.slider_logout), getResources().getString(R.string.slider_logout));
            // Reports a separate screen-view name for members and guests to the application's
            // tracking.
            GApplication.getInstance().trackScreenView("registered_user_home_screen");

            // Members get their barcode rendered ahead of time.
            setUpCard();

        } else {
            GApplication.getInstance().trackScreenView("guest_home_screen");
            findViewById(R.id.slider_login).setVisibility(View.GONE);
            findViewById(R.id.slider_guest).setVisibility(View.VISIBLE);
            findViewById(R.id.slider_btn_card).setVisibility(View.GONE);
            GUtils.setValueToView(findViewById(R.id.slider_name),
                    getResources().getString(R.string.slider_guest_hello));
            GUtils.setValueToView(findViewById(R.id.slider_card_number),
                    getResources().getString(R.string.slider_guest));
            GUtils.setValueToView(findViewById(R.id.slider_logout), getResources().getString(R.string.login));
        }
        if (GConstants.ID_UAE.equalsIgnoreCase(PreferenceUtils.getCountryCode(this))) {
            findViewById(R.id.shop_online_login).setVisibility(View.INVISIBLE);
        } else {

            findViewById(R.id.shop_online_login).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Renders the member card number as a CODE_128 barcode and stores it in the in-memory bitmap
     * cache, keyed by the card number string. An already cached bitmap skips the encoding.
     */
    private void setUpCard() {

        // The width from GUtils is converted with dpToPx. The barcode then takes 70% of that width
        // with a height of 80% of the barcode width. For example, 1000 px gives a barcode of 700 x
        // 560 px.
        int deviceWidth = GUtils.dpToPx((int) GUtils.getDeviceWidth(this));
        int barcodeWidth = (int) (deviceWidth * 0.7);
        int barcodeHight = (int) (barcodeWidth * 0.8);

        Bitmap bitmap = GLruCache.getBitmapFromMemCache(GUtils.getCardNumber(this));
        if (bitmap == null) {
            GUtils.log("", ">>>>Card image  null");

            try {
                GLruCache.addBitmapToMemoryCache(GUtils.getCardNumber(this),
                        GBarcodeUtils.encode(GUtils.getCardNumber(this), BarcodeFormat.CODE_128, barcodeWidth,
                                barcodeHight));
            } catch (WriterException e) {
                // On an encoding failure nothing is cached, so the next call tries to encode
                // again.
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads the stored profile picture into the menu avatar with Glide. Without a stored picture
     * the view keeps its layout default.
     */
    public void setProfilePic() {
        if (GUtils.getProfilePic(this) != null) {
            Glide.with(this).load(GUtils.getProfilePic(this)).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            // A failed load falls back to the default menu user image as the
                            // background.
                            userImage.setBackgroundResource(R.drawable.menu_user_image);
                            // Returning false lets Glide continue its normal error handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            // Returning false lets Glide put the loaded drawable into the image
                            // view as usual.
                            return false;
                        }
                    })
                    .into(userImage);

        }
    }

    /**
     * Public so other screens can refresh the menu greeting after a profile change. A null name
     * leaves the current text.
     */
    public void setName() {
        if (GUtils.getUserName(this) != null) {
            GUtils.setValueToView(findViewById(R.id.slider_name), GUtils.getUserName(this));
        }
    }

    private void fragmentBackStackListener() {
        // Runs after every back-stack change, whether from adds, pops or restoration, and
        // reconciles the header and menu with the new top screen.
        getSupportFragmentManager().addOnBackStackChangedListener(new OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // The home root plus one screen gives a count of 2, which keeps the menu button
                // and margin swipe. A third entry, for example deals opened from a push over
                // another screen, disables the swipe and shows the back button.
                if (getActiveFragmentCount() > 2) {
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    findViewById(R.id.slider_menu_btn).setVisibility(View.GONE);
                    findViewById(R.id.slider_back_btn).setVisibility(View.VISIBLE);

                } else {

                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    findViewById(R.id.slider_menu_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.slider_back_btn).setVisibility(View.GONE);
                }
                // The top screen is looked up by the last back-stack name, so it is null when the
                // stack is empty.
                GBaseFragment gBaseFragment = getActiveFragment();
                // Only for members: the card and voucher-card screens go full screen with no
                // header and no menu swipe. Every other screen restores the header, hides
                // transContainer and re-enables margin swipe, overriding the count-based mode set
                // above.
                if (GUtils.getCardNumber(GHomeActivity.this) != null) {
                    if ((gBaseFragment instanceof GMyGCardFragment)
                            || gBaseFragment instanceof GVoucherCardFragment) {
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        findViewById(R.id.header_layout_container).setVisibility(View.GONE);

                    } else {
                        findViewById(R.id.header_layout_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.transContainer).setVisibility(View.GONE);
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    }
                }
                // The profile screen reloads from flags that other screens set in GConstants. A
                // profile update refetches the profile, otherwise an added member refreshes the
                // group accounts. Each flag is reset when it is used, so the refresh happens once
                // per change.
                if (gBaseFragment instanceof GMyProfileFragment) {
                    GMyProfileFragment gMyProfileFragment = (GMyProfileFragment) gBaseFragment;
                    if (GConstants.IS_PROFILE_UPDATED) {
                        GConstants.IS_PROFILE_UPDATED = false;
                        gMyProfileFragment.setFromTotalPoints(false);
                        gMyProfileFragment.fetchProfile();
                    } else if (GConstants.IS_MEMBER_ADDED) {
                        GConstants.IS_MEMBER_ADDED = false;
                        gMyProfileFragment.setFromTotalPoints(true);
                        gMyProfileFragment.setGroupAccounts();
                    }
                }

                if (gBaseFragment instanceof GAddMemberFragment) {
                    GAddMemberFragment gAddMemberFragment = (GAddMemberFragment) gBaseFragment;
                    // When the terms have been accepted by the time the add-member screen is on
                    // top again, the member status request is sent from that screen.
                    if (GUtils.isTACAccepted(GHomeActivity.this)) {
                        gAddMemberFragment.addGroupMemberStatus();
                    }

                }

                if (gBaseFragment instanceof GHomeFragment) {

                    GHomeFragment gHomeFragment = (GHomeFragment) gBaseFragment;
                    // Re-applies the theme on the home screen when it returns to the top, since
                    // the colour may have changed on another screen.
                    gHomeFragment.changeThemeColor();

                }
                if (gBaseFragment instanceof GMyTransactionFragment) {
                    GMyTransactionFragment gMyTransactionFragment = (GMyTransactionFragment) gBaseFragment;
                    // Transactions reload warranty details while the flag is set. The flag is not
                    // reset here.
                    if (GConstants.IS_WARRANTY_UPDATED) {
                        gMyTransactionFragment.fetchMyWarrantyDetail();

                    }
                }

            }
        });
    }

    /**
     * With fromSilder false, which only onCreate passes, the home screen is added as the root
     * back-stack entry under the name GHomeFragment. With fromSilder true, from the menu home
     * items, the menu closes and whatever screen is on top is popped back to home.
     */
    private void showHomeFragment(boolean fromSilder) {
        FragmentManager fm = getSupportFragmentManager();
        // Read before any pop, so the banner reload below only runs when home was already on top
        // when the menu item was pressed.
        GBaseFragment gBaseFragment = getActiveFragment();
        if (fromSilder) {
            toogleMenu();
            if (!(gBaseFragment instanceof GHomeFragment)) {
                popFragment();
            }
            if (gBaseFragment instanceof GHomeFragment) {
                GHomeFragment gHomeFragment = (GHomeFragment) gBaseFragment;

                // While GConstants.IS_SUCCESS is false, home reloads its banner list when it is
                // re-selected.
                if (!GConstants.IS_SUCCESS) {
                    gHomeFragment.getBannerList(false);
                }

            }

        } else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, new GHomeFragment(), "GHomeFragment")
                    .addToBackStack("GHomeFragment").commit();
        }
    }

    /**
     * Every menu and header control reports to this activity's onClick. A control registered here
     * does nothing unless its id appears in the switch.
     */
    private void setOnClickListener() {
        findViewById(R.id.slider_menu_btn).setOnClickListener(this);
        findViewById(R.id.slider_back_btn).setOnClickListener(this);
        findViewById(R.id.slider_my_profile).setOnClickListener(this);
        findViewById(R.id.slider_my_transaction).setOnClickListener(this);
        findViewById(R.id.slider_share_the_joy).setOnClickListener(this);
        findViewById(R.id.slider_happy_deals).setOnClickListener(this);
        findViewById(R.id.slider_happy_deals_logout).setOnClickListener(this);
        findViewById(R.id.slider_find_a_store).setOnClickListener(this);
        findViewById(R.id.slider_my_happy_card).setOnClickListener(this);
        findViewById(R.id.slider_my_shopping_list).setOnClickListener(this);
        findViewById(R.id.slider_tell_me_more).setOnClickListener(this);
        findViewById(R.id.slider_tell_me_more_login).setOnClickListener(this);
        findViewById(R.id.slider_have_you_say).setOnClickListener(this);
        findViewById(R.id.slider_have_you_say_login).setOnClickListener(this);
        findViewById(R.id.slider_find_a_store_logout).setOnClickListener(this);
        findViewById(R.id.slider_join_us).setOnClickListener(this);
        findViewById(R.id.slider_home).setOnClickListener(this);
        findViewById(R.id.slider_logout).setOnClickListener(this);
        findViewById(R.id.slider_btn_card).setOnClickListener(this);
        findViewById(R.id.slider_faq).setOnClickListener(this);
        findViewById(R.id.slider_happy_color).setOnClickListener(this);
        findViewById(R.id.slider_home_login).setOnClickListener(this);
        findViewById(R.id.slider_my_notification).setOnClickListener(this);
        findViewById(R.id.slider_change_language).setOnClickListener(this);
        findViewById(R.id.slider_change_language_logout).setOnClickListener(this);
        findViewById(R.id.slider_happy_color_logout).setOnClickListener(this);
        findViewById(R.id.user_image).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.slider_on_boarding).setOnClickListener(this);
        findViewById(R.id.slider_on_boarding_logout).setOnClickListener(this);
        findViewById(R.id.slider_leaflets).setOnClickListener(this);
        findViewById(R.id.slider_leaflets_logout).setOnClickListener(this);
        findViewById(R.id.shop_online).setOnClickListener(this);
        findViewById(R.id.shop_online_login).setOnClickListener(this);
        findViewById(R.id.slider_my_vouchers).setOnClickListener(this);
        findViewById(R.id.slider_my_coupons).setOnClickListener(this);

    }

    /**
     * Keeps one last-notification timestamp per store in a JSON string in preferences. The stored
     * store list is parsed, the entry whose id matches (ignoring case) is found, and it is stamped
     * with the current time when it has no timestamp or its timestamp falls on a different
     * calendar day. The updated list is then written back.
     */
    private void checkNotificationStatus(String id, String title) {
        String geoFenceNotificationStatusString = PreferenceUtils.getGeoFenceNotificationStatusString(this);
        GLog.log("geofence>>>> Check>>" + geoFenceNotificationStatusString);
        // Nothing is stored yet, so there is nothing to update.
        if (geoFenceNotificationStatusString != null) {
            GLog.log("geofence>>>> Check>>!= null");
            Gson gson = new Gson();
            GFetchStoreResponse fetchStoreResponse = gson.fromJson(geoFenceNotificationStatusString,
                    GFetchStoreResponse.class);
            List<GFetchStore> fetchStoreList = fetchStoreResponse.getData();
            // Entries with a null id are skipped. Every matching entry is updated, not just the
            // first.
            for (GFetchStore fetchStore : fetchStoreList) {
                if (fetchStore != null && fetchStore.getId() != null && fetchStore.getId().equalsIgnoreCase(id)) {
                    long time = fetchStore.getLastNotificationTime();
                    // Zero means the store never had a notification, so it is stamped now.
                    if (time == 0) {
                        GLog.log("geofence>>>> Check>>tIME ==0");
                        fetchStore.setLastNotificationTime(System.currentTimeMillis());
                        String jsonString = gson.toJson(fetchStoreResponse);
                        GLog.log("geofence>>>> Check>>tIME ==0 & SET VALUE =" + jsonString);
                        PreferenceUtils.setGeoFenceNotificationStatusString(this, jsonString);
                    } else {

                        // create the calendar and set in the time for comparison

                        Calendar cal1 = Calendar.getInstance();
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(fetchStore.getLastNotificationTime());

                        // compare the year and day of year values
                        boolean isSameDate = (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                                && (cal1.get(Calendar.DAY_OF_YEAR) == cal2
                                .get(Calendar.DAY_OF_YEAR));
                        GLog.log("geofence>>>> Check>>tIME !=0 & IS SAME DAY=" + isSameDate);

                        // The day test compares year and day-of-year in the device calendar. For
                        // example, a stamp at 23:50 on day 100 checked at 00:10 on day 101 counts
                        // as a new day and is replaced. A stamp from earlier the same day is kept.
                        if (!isSameDate) {
                            fetchStore.setLastNotificationTime(System.currentTimeMillis());
                            String jsonString = gson.toJson(fetchStoreResponse);
                            PreferenceUtils.setGeoFenceNotificationStatusString(this, jsonString);
                        }
                    }
                }
            }
        }

    }

    /**
     * Dispatches menu and header clicks. Member and guest menus have separate ids for the same
     * action, for example slider_home and slider_home_login, so both ids appear in the switch and
     * lead to the same call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                joinUs();
                break;
            case R.id.slider_menu_btn:
                toogleMenu();
                break;
            case R.id.slider_back_btn:
                popFragment();
                break;
            // The header card button passes true and adds the card on top. The menu card item
            // below passes false, which closes the menu and pops first.
            case R.id.slider_btn_card:
                showMyGCard(true);
                break;
            // Tapping the avatar opens the profile only for members. Guests have no profile.
            case R.id.user_image:
                if (GUtils.getCardNumber(this) != null) {
                    showMyProfile(true);
                }
                break;
            // The same entry is labelled login for guests in initViews, so it opens the login flow
            // for them and the sign-out confirmation for members.
            case R.id.slider_logout:
                if (GUtils.getCardNumber(this) == null) {
                    loginUs();
                } else {

                    showSignOutDialog();
                }
                break;
            case R.id.slider_home_login:
                showHomeFragment(true);
                break;
            // Vouchers are fetched from the network first, and the screen is chosen from the
            // response.
            case R.id.slider_my_vouchers:
                fetchVoucherApi(true);
                break;
            case R.id.slider_happy_deals:
                showMyDeals(null, null, true);
                break;
            case R.id.slider_my_shopping_list:
                showShoppingList(true);
                break;
            case R.id.slider_my_notification:
                showNotificationFragment();
                break;
            case R.id.slider_find_a_store:
                showFindStore(true);
                break;
            case R.id.slider_have_you_say_login:
                showHaveYouSay();
                break;
            case R.id.slider_on_boarding:
                showOnBoardingFragment();
                break;
            case R.id.slider_share_the_joy:
                showShareTheJoy();
                break;
            case R.id.slider_my_profile:
                showMyProfile(true);
                break;
            case R.id.slider_my_happy_card:
                showMyGCard(false);
                break;
            case R.id.slider_my_coupons:
                showMyCoupon(true);
                break;

            case R.id.slider_leaflets:
                showLeafletsFragment(true);
                break;
            case R.id.slider_my_transaction:
                showMyTransaction(true);
                break;
            case R.id.slider_tell_me_more_login:
                showTellMeMore(true);
                break;
            case R.id.slider_faq:
                showFaqFragment();
                break;
            case R.id.slider_happy_color:
                showHappyColor();
                break;
            case R.id.shop_online_login:
                showOnlineShopFragment();
                break;
            case R.id.slider_change_language:
                setLanguage();
                break;
            case R.id.slider_home:
                showHomeFragment(true);
                break;
            case R.id.slider_find_a_store_logout:
                showFindStore(true);
                break;
            case R.id.slider_tell_me_more:
                showTellMeMore(true);
                break;
            case R.id.slider_happy_deals_logout:
                showMyDeals(null, null, true);
                break;
            case R.id.slider_join_us:
                joinUs();
                break;
            case R.id.slider_have_you_say:
                showHaveYouSay();
                break;
            case R.id.slider_happy_color_logout:
                showHappyColor();
                break;
            case R.id.slider_leaflets_logout:
                showLeafletsFragment(true);
                break;
            case R.id.slider_on_boarding_logout:
                showOnBoardingFragment();
                break;
            case R.id.slider_change_language_logout:
                setLanguage();
                break;
            default:
                break;
        }

    }

    /**
     * Any stored language other than arabic (ignoring case) is switched to arabic. Arabic is
     * switched to english.
     */
    private void setLanguage() {

        if (PreferenceUtils.getLanguage(this).equalsIgnoreCase("arabic")) {
            setLanguageAndChangeMenu(true);

        } else {

            setLanguageAndChangeMenu(false);
        }

    }

    /**
     * Stores the opposite language, applies the locale, then restarts this activity with no
     * transition so every layout and the menu side are rebuilt for the new language. The restart
     * is needed because initSlidingMenu fixes the side only once, left for english and right
     * otherwise.
     */
    private void setLanguageAndChangeMenu(boolean isArabic) {
        if (isArabic) {
            PreferenceUtils.setLanguage(this, "english");
        } else {
            PreferenceUtils.setLanguage(this, "arabic");
        }
        GUtils.setLanguageLocate(this);
        finish();
        Intent intent = new Intent(GHomeActivity.this, GHomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the sign-in screen on top of this activity without finishing it.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, GSignInActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a new confirmation dialog each time, sized to the display minus the same margins as
     * the other dialogs. Yes dismisses it and logs out, No only dismisses.
     */
    private void showSignOutDialog() {
        Point outSize = null;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        outSize = new Point();
        display.getSize(outSize);
        int dialogWidth = outSize.x - 20;
        int dialogHeight = outSize.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        dialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout();

            }
        });

        dialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the shared progress dialog when none is held. Callers pair it with requestDidFinish in
     * their response callbacks.
     */
    public void requestDidStart() {
        if (_progressDialogue != null) {
            if (_progressDialogue.isShowing()) {

            }
        } else {
            try {
                _progressDialogue = GUtils.showProgressDialog(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Dismisses and releases the dialog only if it is showing, so the next requestDidStart creates
     * a new one.
     */
    public void requestDidFinish() {
        if (_progressDialogue != null && _progressDialogue.isShowing()) {
            try {
                _progressDialogue.dismiss();
                _progressDialogue = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts the member's accept or decline of a group invitation. The request holds both card
     * numbers, the status, the session id and the language. The progress dialog stays up until the
     * response arrives.
     */
    public void updateGroupMemberStatus(String member_card_number, String admin_card_number, final String messageId,
                                        String status) {
        try {
            requestDidStart();
            GUpdateMemberStatusRequest gUpdateMemberStatusRequest = new GUpdateMemberStatusRequest();
            gUpdateMemberStatusRequest.setBrand("happyME");
            gUpdateMemberStatusRequest.setUniquesessionid(GUtils.getUniqueSessionId(this));
            gUpdateMemberStatusRequest.setSource("Mobile Device");
            gUpdateMemberStatusRequest.setLanguage(GUtils.getLanguageString(this));
            gUpdateMemberStatusRequest.setAdmincardnumber(admin_card_number);
            gUpdateMemberStatusRequest.setMembercardnumber(member_card_number);
            gUpdateMemberStatusRequest.setStatus(status);
            Gson gson = new Gson();
            String json = gson.toJson(gUpdateMemberStatusRequest);
            StringEntity stringEntity = new StringEntity(json);
            GNetworkManager.post(this, "profile/UpdateGroupMemberStatus", stringEntity, new NetworkInterface() {

                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // The progress dialog is closed before the response is examined, whether it
                    // succeeded or not.
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean baseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse()
                                .toString(), GBaseResponseBean.class);
                        if (baseResponseBean != null) {
                            // Only a success code removes the push message from the server inbox.
                            // The status text is shown as a toast for every parsed response.
                            if (baseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                deleteNotification(messageId);

                            }

                            GUtils.showToastOnTop(GHomeActivity.this, baseResponseBean.getStatus());
                        }
                    } else {
                        // A transport-level failure shows the wrapper's message instead.
                        GUtils.showToastOnTop(GHomeActivity.this, baseResponse.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            // An exception while building or posting the request is only printed, and the progress
            // dialog is left as it is.
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to delete one inbox message, identified by its message id and the logged-in
     * card number. The body is sent as UTF-8 JSON.
     */
    public void deleteNotification(String messageId) {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mid", messageId);
            jsonObject.put("cardNumber", GUtils.getCardNumber(this));
            jsonObject.put("language", GUtils.getLanguageString(this));
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            GNetworkManager.postData(this, "deleteMessage", stringEntity, new NetworkInterface() {

                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // A successful call shows nothing. Only a failed call shows a toast.
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean baseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse()
                                .toString(), GBaseResponseBean.class);
                        if (baseResponseBean != null) {
                            if (baseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {

                            }
                        }
                    } else {
                        GUtils.showToastOnTop(GHomeActivity.this, baseResponse.getMessage());
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the group invitation near the bottom of the screen without dimming what is behind it.
     * Decline sends the delete status at once. Confirm opens the terms screen, carrying the card
     * numbers, message id and approved status.
     */
    private void showMemberAcceptDialog(final String member_card_number, final String admin_card_number,
                                        final String messageId, String message) {
        Point outSize = null;
        memberAcceptDialog = new Dialog(this);
        memberAcceptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memberAcceptDialog.setContentView(R.layout.notification_dialog);
        memberAcceptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        outSize = new Point();
        display.getSize(outSize);
        int dialogWidth = outSize.x - 20;
        int dialogHeight = outSize.y - 80;
        Window window = memberAcceptDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Gravity and the dim flag are set on the window attributes first. The copy below reads
        // these attributes back, so both settings survive when the size is applied.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(memberAcceptDialog.getWindow().getAttributes());
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        memberAcceptDialog.getWindow().setAttributes(lp);
        memberAcceptDialog.show();

        GUtils.setValueToView(memberAcceptDialog.findViewById(R.id.notification_member_add_text), message);

        memberAcceptDialog.findViewById(R.id.decline_notification).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                memberAcceptDialog.dismiss();
                // Decline goes straight to the server without showing the terms.
                updateGroupMemberStatus(member_card_number, admin_card_number, messageId, GConstants.GROUP_DELETE);

            }
        });

        memberAcceptDialog.findViewById(R.id.confirm_notification).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The approved status is handed to the terms fragment, and this method sends no
                // status request itself.
                showTermsAndCondition(member_card_number, admin_card_number, messageId, GConstants.GROUP_APPROVED);

                memberAcceptDialog.dismiss();

            }
        });

    }

    /**
     * Slides the terms screen in above the current screen without popping it. setFromAddMember
     * marks it as part of the invitation flow and passes it the values it needs.
     */
    private void showTermsAndCondition(String member_card_number, String admin_card_number, String messageId,
                                       String status) {
        FragmentManager fm = getSupportFragmentManager();
        GTermsAndConditionFragment termsAndConditionFragment = new GTermsAndConditionFragment();
        termsAndConditionFragment.setFromAddMember(true);
        termsAndConditionFragment.setAdminCardNumber(admin_card_number);
        termsAndConditionFragment.setMemberCardNumber(member_card_number);
        termsAndConditionFragment.setMessageId(messageId);
        termsAndConditionFragment.setGroupStatus(status);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, termsAndConditionFragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment")
                .commit();
    }

    /**
     * Calls GUtils.logout, then opens country selection and finishes this activity, so back does
     * not return to the member menu.
     */
    public void logout() {
        GUtils.logout(this);
        startActivity(new Intent(this, GCountrySelectionActivity.class));
        finish();
    }

    /**
     * Opens country selection on top of this activity. The IS_GUEST extra carries the flag, and
     * loginUs passes false.
     */
    public void joinUsToday(boolean isGuest) {
        Intent intent = new Intent(this, GCountrySelectionActivity.class);
        intent.putExtra("IS_GUEST", isGuest);
        startActivity(intent);
    }

    /**
     * Removes the top screen unless it is home, then refreshes whichever screen is newly on top.
     * The locale is re-applied first, so the screen shown next uses the stored language.
     */
    public void popFragment() {
        GUtils.setLanguageLocate(this);
        GBaseFragment gBaseFragment = getActiveFragment();
        // The card screen is told not to pop itself and to close any open dialog before it is
        // removed.
        if (gBaseFragment instanceof GMyGCardFragment) {
            GMyGCardFragment gMyGCardFragment = (GMyGCardFragment) gBaseFragment;
            gMyGCardFragment.setPopNeeded(false);
            gMyGCardFragment.closeDialogOnBack();
        }
        if (!(gBaseFragment instanceof GHomeFragment)) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The immediate pop happens synchronously, so the getActiveFragment call below already
            // sees the new top screen.
            fm.popBackStackImmediate();
            ft.commit();
        }

        gBaseFragment = getActiveFragment();
        // Same flag handling as the back-stack listener. Whichever of the two runs first resets
        // the flag, so the refresh is done once.
        if (gBaseFragment instanceof GMyProfileFragment) {
            GMyProfileFragment gMyProfileFragment = (GMyProfileFragment) gBaseFragment;
            if (GConstants.IS_PROFILE_UPDATED) {
                gMyProfileFragment.fetchProfile();
                GConstants.IS_PROFILE_UPDATED = false;
            } else if (GConstants.IS_MEMBER_ADDED) {
                GConstants.IS_MEMBER_ADDED = false;
                gMyProfileFragment.setFromTotalPoints(true);
                gMyProfileFragment.setGroupAccounts();
            }
        }
        // The edit screen refetches the profile when e-mail or phone changed elsewhere, and resets
        // that flag.
        if (gBaseFragment instanceof GEditProfileFragment) {
            if (GConstants.IS_PROFILE_EMAIL_PHONE_UPDATED) {
                GEditProfileFragment gEditProfileFragment = (GEditProfileFragment) gBaseFragment;
                gEditProfileFragment.fetchProfile();
                GConstants.IS_PROFILE_EMAIL_PHONE_UPDATED = false;
            }
        }
        // Returning home refreshes the greeting name and the points shown.
        if (gBaseFragment instanceof GHomeFragment) {
            GHomeFragment gHomeFragment = (GHomeFragment) gBaseFragment;
            gHomeFragment.setUserName();
            gHomeFragment.setPoint();
        }

    }

    /**
     * Menu screens keep the back stack at home plus one screen: the menu is closed, the current
     * screen is popped (popFragment leaves home in place), and the new screen is added with its
     * tag reused as the back-stack name. Pass toggle as false when calling from outside the open
     * menu, because toggle() would open the menu instead of closing it.
     */
    public void showTellMeMore(boolean toggle) {
        if (toggle) {
            toogleMenu();
        }
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        GTellMeMoreFragment tellMeMoreFragment = new GTellMeMoreFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, tellMeMoreFragment, "tellMeMoreFragment")
                .addToBackStack("tellMeMoreFragment")
                .commit();
    }

    /**
     * Same close, pop and add pattern as showTellMeMore. The FAQ screen is always opened from the
     * open menu.
     */
    private void showFaqFragment() {
        toogleMenu();
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        GFaqFragment faqFragment = new GFaqFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, faqFragment, "faqFragment").addToBackStack("faqFragment")
                .commit();
    }

    /**
     * Opens the inbox screen from the menu, using the same pattern.
     */
    private void showNotificationFragment() {
        toogleMenu();
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        GNotificationsFragment notificationsFragment = new GNotificationsFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, notificationsFragment, "notificationFragment")
                .addToBackStack("notificationFragment").commit();
    }

    /**
     * Opens the onboarding screens from the menu, using the same pattern.
     */
    private void showOnBoardingFragment() {
        toogleMenu();
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        GOnBoardingFragment onBoardingFragment = new GOnBoardingFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, onBoardingFragment, "onBoardingFragment")
                .addToBackStack("onBoardingFragment").commit();
    }

    /**
     * Public for use outside the menu. Pass toggle as false there, so the closed menu is not
     * opened.
     */
    public void showLeafletsFragment(boolean toggle) {
        if (toggle) {
            toogleMenu();
        }
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        GLeafletsGridFragment leafletsFragment = new GLeafletsGridFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, leafletsFragment, "leafletsGridFragment")
                .addToBackStack("leafletsGridFragment").commit();
    }

    /**
     * Forwards an add action to whichever shopping list screen is on top: the list screen or the
     * detail screen. Any other screen ignores it.
     */
    public void addShoppingList() {
        GBaseFragment gBaseFragment = getActiveFragment();
        if (gBaseFragment instanceof GShoppingListFragment) {
            GShoppingListFragment gShoppingListFragment = (GShoppingListFragment) gBaseFragment;
            gShoppingListFragment.showShoppingListAdd();
        } else if (gBaseFragment instanceof GShoppingLisDetailFragment) {
            GShoppingLisDetailFragment gShoppingLisDetailFragment = (GShoppingLisDetailFragment) gBaseFragment;
            gShoppingLisDetailFragment.showShoppingListDetailAdd();
        }
    }

    /**
     * Sends feedback by e-mail. The address is fetched once per language and country request and
     * cached in preferences. Later calls use the cached address directly.
     */
    private void showHaveYouSay() {
        if (PreferenceUtils.getFeedbackEmail(this) == null) {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("language", GUtils.getLanguageString(this));
                jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(this));
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                // The body carries language and countryId. The response is read as Data.email.
                GNetworkManager.postData(this, "getFeedbackEmail", stringEntity, new NetworkInterface() {

                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        requestDidFinish();
                        if (baseResponse != null) {
                            if (baseResponse.getJsonObjectResponse() != null) {
                                JSONObject jsonObject = baseResponse.getJsonObjectResponse();
                                try {
                                    // A response without Data or email throws JSONException. That
                                    // is caught, so no e-mail is sent and the address is not
                                    // cached.
                                    String email = (String) jsonObject.getJSONObject("Data").get("email");
                                    PreferenceUtils.setFeedbackEmail(GHomeActivity.this, email);
                                    // After a fetch, the mail is composed, then the menu is
                                    // toggled and the current screen popped back to home.
                                    feedback(email);
                                    toogleMenu();
                                    popFragment();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            feedback(PreferenceUtils.getFeedbackEmail(this));

        }

    }

    /**
     * Opens an e-mail to the given address with an empty body. For members the subject adds the
     * card number after a dash, so the sender's card is known. Guests get the plain subject.
     */
    private void feedback(String email) {
        String subject = null;
        if (GUtils.getCardNumber(this) != null) {
            subject = "happyME Feedback - " + GUtils.getCardNumber(this);
        } else {
            subject = "happyME Feedback";
        }
        GUtils.sendEmail(this, email, "", subject);

    }

    /**
     * Opens the favourites screen from the menu, using the same pattern.
     */
    private void showMyFavorites() {
        toogleMenu();
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        GFavoritesFragment favoritesFragment = new GFavoritesFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, favoritesFragment, "myFavoritesFragment")
                .addToBackStack("myFavoritesFragment").commit();
    }

    /**
     * Closes the menu, returns to home, then starts country selection as a non-guest for sign-in.
     */
    private void loginUs() {
        toogleMenu();
        popFragment();
        joinUsToday(false);
    }

    /**
     * Closes the menu and returns to home before adding the join screen, because showJoinFragment
     * neither toggles nor pops.
     */
    private void joinUs() {
        toogleMenu();
        popFragment();
        showJoinFragment();
    }

    /**
     * With a Bluetooth adapter present, a disabled adapter is switched on with a toast. The
     * background scan service starts only when the adapter is already enabled on that call.
     * Devices without an adapter do nothing.
     */
    private void beaconHandling() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {

            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
                GUtils.displayToast(this, "Blutooth is not enabled..Enabling bluetooth");
            } else {
                // start BeaconRanging
                startService(new Intent(this, BackgroundScanService.class));
            }

        }

    }

    /**
     * Adds the join screen above the current one. Callers decide whether to close the menu or pop
     * first.
     */
    private void showJoinFragment() {
        FragmentManager fm = getSupportFragmentManager();
        GJoinUsFragment gJoinUsFragment = new GJoinUsFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gJoinUsFragment, "joinUsFragment")
                .addToBackStack("joinUsFragment").commit();
    }

    /**
     * Closes the menu and adds the online shop screen above the current one.
     */
    private void showOnlineShopFragment() {

        toogleMenu();
        FragmentManager fm = getSupportFragmentManager();
        ShopOnlineFragment shopOnlineFragment = new ShopOnlineFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, shopOnlineFragment, "shopOnline").addToBackStack("shopOnline")
                .commit();

    }

    /**
     * Online: requests the member's vouchers and lets compareVoucher choose the screen. Offline:
     * shows the last cached voucher response when one exists, or a no-network toast otherwise.
     * toggle is passed through to the screen methods.
     */
    public void fetchVoucherApi(final boolean toggle) {

        if (GUtils.isInternetOn(this)) {
            GVoucherRequestBean gVoucherRequestBean = new GVoucherRequestBean();
            gVoucherRequestBean.setCardnumber(GUtils.getCardNumber(this));
            gVoucherRequestBean.setBrand("happyME");
            gVoucherRequestBean.setSource("Mobile Device");
            gVoucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(this));
            gVoucherRequestBean.setLanguage(GUtils.getLanguageString(this));
            Gson gson = new Gson();
            String jsonObject = gson.toJson(gVoucherRequestBean);
            // The progress dialog starts only after the body is built, and the response callback
            // closes it.
            requestDidStart();
            try {
                StringEntity stringEntity = new StringEntity(jsonObject);
                GNetworkManager.post(this, "profile/fetchmyvoucher", stringEntity, new NetworkInterface() {

                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {

                        requestDidFinish();
                        if (baseResponse.isSuccess()) {
                            if (baseResponse.getJsonObjectResponse() != null) {
                                compareVoucher(baseResponse.getJsonObjectResponse(), toggle);
                            }
                        } else {
                            GUtils.showToastOnTop(GHomeActivity.this, baseResponse.getMessage());
                        }

                    }
                });
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        } else if (PreferenceUtils.getVoucherResponse(this) != null) {
            showVoucherFragment(PreferenceUtils.getVoucherResponse(this), toggle);
        } else {
            GUtils.displayToast(this, getString(R.string.no_network));
        }

    }

    /**
     * Chooses between the voucher terms screen and the voucher list by comparing the new response
     * with the one cached in preferences. A session-expiry code logs out.
     */
    private void compareVoucher(JSONObject jsonObjectResponse, boolean toggle) {
        Gson responseGson = new Gson();
        GVoucherResponseBean gVoucherNewResponseBean = responseGson.fromJson(jsonObjectResponse.toString(),
                GVoucherResponseBean.class);

        GVoucherResponseBean gVoucherOldResponseBean = responseGson.fromJson(
                PreferenceUtils.getVoucherResponse(this), GVoucherResponseBean.class);

        if (gVoucherNewResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
            logout();
        }
        else if (gVoucherNewResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
            // With no cached response, or a cached one without data, the terms screen is shown
            // first.
            if (PreferenceUtils.getVoucherResponse(this) == null || gVoucherOldResponseBean.getData() == null) {
                showMyVoucherTermsFragment(jsonObjectResponse.toString(), toggle);
            } else {
                if (gVoucherNewResponseBean != null && gVoucherNewResponseBean.getData() != null
                        && gVoucherOldResponseBean != null && gVoucherOldResponseBean.getData() != null) {
                    // Only the first voucher ids are compared. For example, a cached first id V1
                    // and a new first id V1 open the list, while a new first id V2 opens the terms
                    // screen again.
                    if (gVoucherNewResponseBean.getData().get(0).getVoucherid()
                            .equals(gVoucherOldResponseBean.getData().get(0).getVoucherid())) {
                        showVoucherFragment(jsonObjectResponse.toString(), toggle);
                    } else {
                        showMyVoucherTermsFragment(jsonObjectResponse.toString(), toggle);
                    }
                }
            }

        } else if (gVoucherNewResponseBean.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
            // A failure code still opens the voucher list with the response, so that screen can
            // show the result.
            showVoucherFragment(jsonObjectResponse.toString(), toggle);
        }
        // The status toast is shown for every code, including after a session-expiry logout.
        GUtils.displayToast(this, gVoucherNewResponseBean.getStatus());
    }

    /**
     * The raw response string is handed to the fragment before it is added. The fragment parses it
     * itself.
     */
    private void showVoucherFragment(String jsonObjectResponse, boolean toggle) {
        if (toggle) {
            toogleMenu();
        }
        popFragment();
        GMyVouchersFragment myVouchersFragment = new GMyVouchersFragment();
        myVouchersFragment.setVoucherResponse(jsonObjectResponse);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, myVouchersFragment, "myVoucherFragment")
                .addToBackStack("myVoucherFragment").commit();
    }

    /**
     * Same as showVoucherFragment, but it opens the voucher terms screen with the response.
     */
    private void showMyVoucherTermsFragment(String jsonObjectResponse, boolean toggle) {
        if (toggle) {
            toogleMenu();
        }
        popFragment();
        GVoucherTermsAndConditionFragment voucherTermsAndConditionFragment = new GVoucherTermsAndConditionFragment();
        voucherTermsAndConditionFragment.setVoucherResponse(jsonObjectResponse);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, voucherTermsAndConditionFragment, "voucherTermsAndConditionFragment")
                .addToBackStack("voucherTermsAndConditionFragment").commit();
    }

    /**
     * Opens the coupon screen. Pass toggle as false when calling from outside the open menu.
     */
    public void showMyCoupon(boolean toggle) {
        if (toggle) {
            toogleMenu();
        }
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyCouponFragment(), "myCouponFragment")
                .addToBackStack("myCouponFragment").commit();
    }

    /**
     * Opens the transaction screen. Pass toggle as false when calling from outside the open menu.
     */
    public void showMyTransaction(boolean toggle) {
        if (toggle) {
            toogleMenu();
        }
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyTransactionFragment(), "transactionFragment")
                .addToBackStack("transactionFragment").commit();
    }

    /**
     * Opens the shopping list. Pass toggle as false when calling from outside the open menu.
     */
    public void showShoppingList(boolean toggle) {
        if (toggle) {
            toogleMenu();
        }
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GShoppingListFragment(), "shoppingListFragment")
                .addToBackStack("shoppingListFragment").commit();
    }

    /**
     * Opens the reviews screen from the menu, using the same pattern.
     */
    private void showMyReviews() {
        toogleMenu();
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyReviewsFragment(), "reviewsFragment")
                .addToBackStack("reviewsFragment").commit();
    }

    /**
     * With no store (both values null or empty) this is the menu deals entry: it closes the menu
     * when toggle is set and pops to home. With a store id or name from an offers push it adds the
     * store's deals above whatever screen is current.
     */
    public void showMyDeals(String storeId, String storeName, boolean toggle) {
        if (TextUtils.isEmpty(storeId) && TextUtils.isEmpty(storeName)) {
            if (toggle) {
                toogleMenu();
            }
            popFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        GDealsForYouFragment forYouFragment = new GDealsForYouFragment();
        // The store id and name are set on the fragment before it is added. They are null for the
        // general deals list.
        forYouFragment.loadStoreOffer(storeId);
        forYouFragment.setStoreName(storeName);
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, forYouFragment, "dealsFragment").addToBackStack("dealsFragment")
                .commit();
    }

    /**
     * If the card is already on top, the menu is only closed. isFromTop true (header button) adds
     * the card above the current screen as it is. false (menu item) closes the menu and returns to
     * home first.
     */
    private void showMyGCard(boolean isFromTop) {
        GBaseFragment gBaseFragment = getActiveFragment();
        if (gBaseFragment instanceof GMyGCardFragment) {
            toogleMenu();
        } else {
            if (!isFromTop) {
                toogleMenu();
                popFragment();
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                    .add(R.id.fragment_container, new GMyGCardFragment(), "myGCardFragment")
                    .addToBackStack("myGCardFragment").commit();
        }
    }

    /**
     * Opens the profile. Pass toggle as false when calling from outside the open menu, as the
     * avatar tap does.
     */
    public void showMyProfile(boolean toggle) {
        if (toggle) {

            toogleMenu();
        }
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyProfileFragment(), "myProfileFragment")
                .addToBackStack("myProfileFragment").commit();
    }

    /**
     * Opens the share screen from the menu, using the same pattern.
     */
    private void showShareTheJoy() {
        toogleMenu();
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GShareTheJoyFragment(), "shareTheJoyeFragment")
                .addToBackStack("shareTheJoyeFragment").commit();
    }

    /**
     * Opens store search. Pass toggle as false when calling from outside the open menu.
     */
    public void showFindStore(boolean toggle) {
        if (toggle) {
            toogleMenu();
        }
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GFindStoreFragment(), "findStoreFragment")
                .addToBackStack("findStoreFragment").commit();
    }

    /**
     * Opens the colour choice screen from the menu, using the same pattern.
     */
    private void showHappyColor() {
        toogleMenu();
        popFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GHappyColorFragment(), "happyColorFragment")
                .addToBackStack("happyColorFragment").commit();
    }

    /**
     * Scrolls the member menu to its top and then toggles the sliding menu, which opens it if
     * closed and closes it if open. Callers must know the menu state, or this opens it by mistake.
     */
    public void toogleMenu() {
        sliderLogin.scrollTo(0, 0);
        toggle();
    }

    /**
     * Attaches the menu layout behind the content. Until this runs, the menu views cannot be found
     * by findViewById.
     */
    private void initSlidingMenu() {
        setBehindContentView(R.layout.slider_menu_frame);
        sm = getSlidingMenu();
        // The fade value sets how far the content dims as the menu opens. The behind offset of 150
        // is how much of the content stays visible beside the open menu.
        sm.setFadeDegree(0.80f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setBehindOffset(150);
        // English puts the menu on the left and any other language on the right. This side is
        // fixed here, so a language change restarts the activity.
        if (GUtils.getLanguageString(this).equalsIgnoreCase("english")) {
            sm.setMode(SlidingMenu.LEFT);
        } else {
            sm.setMode(SlidingMenu.RIGHT);
        }
        // The deals image pulses only while the menu is open: it starts on open and stops on
        // close.
        sm.setOnOpenedListener(new OnOpenedListener() {

            @Override
            public void onOpened() {
                startAnimation();

            }
        });

        sm.setOnClosedListener(new OnClosedListener() {

            @Override
            public void onClosed() {
                clearAnimation();

            }
        });

    }

    /**
     * Stops the current animation and removes both listeners, so the zoom loop cannot restart
     * itself.
     */
    public void clearAnimation() {
        dealImageView.clearAnimation();
        animZoomIn.setAnimationListener(null);
        animZoomOut.setAnimationListener(null);
        animClear = true;
    }

    /**
     * Re-attaches the listeners removed by clearAnimation, then starts the loop with the zoom-out.
     */
    public void startAnimation() {
        setAnimationListener();
        dealImageView.startAnimation(animZoomOut);
        animClear = false;
    }

    /**
     * With only the home root left, back finishes the activity. Otherwise the top screen is
     * popped, so the home screen itself is never removed.
     */
    @Override
    public void onBackPressed() {
        if (getActiveFragmentCount() == 1) {
            finish();
        } else {
            popFragment();
        }
    }

    /**
     * Finds the top screen through the name of the last back-stack entry used as a fragment tag.
     * It relies on every add using the same string for tag and back-stack name. The cast requires
     * that fragment to be a GBaseFragment. It returns null when the stack is empty.
     */
    public GBaseFragment getActiveFragment() {
        GBaseFragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag;
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() != 0) {
            tag = getSupportFragmentManager()
                    .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            fragment = (GBaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }

        return fragment;
    }

    /**
     * Back-stack depth, or 0 when the stack is empty. The home root alone counts as 1.
     */
    public int getActiveFragmentCount() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (fragmentManager != null &&
                fragmentManager.getBackStackEntryCount() != 0) ?
                fragmentManager.getBackStackEntryCount() : 0;
    }

    /**
     * Public so screens that change the theme can recolour the activity's container and header at
     * once.
     */
    public void changeColor() {
        GUtils.setThemeColor(this, findViewById(R.id.home_container));
        GUtils.setHeaderThemeColor(this, findViewById(R.id.header_layout_container));
    }

    /**
     * Re-applies the theme colours each time the activity comes back. It then cancels the delayed
     * finish posted by onPause, so a return within a minute keeps the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        changeColor();
        // isAlive is set at the end of onCreate. When it is false here, the splash screen is
        // started and this activity finishes.
        if (!isAlive) {
            startActivity(new Intent(this, GSplashScreenActivity.class));
            finish();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = null;
        handler = null;
    }

    /**
     * Posts a finish to run after INTERVAL (60000 ms). If the activity stays in the background for
     * a full minute it closes, and the next launch starts afresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A new handler and runnable are created on every pause. Both are kept in fields so
        // onResume can remove exactly this pending finish.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        handler.postDelayed(runnable, INTERVAL);
    }

}
