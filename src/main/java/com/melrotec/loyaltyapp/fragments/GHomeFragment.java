/*
 * Drives the loyalty home screen: it shows either a signed-in view with name and points or a guest
 * view, plus a banner carousel whose slides rotate on a timer. onCreateView inflates the layout,
 * picks the view by whether a card number is stored, and requests the banners; onResume asks the
 * server for the points summary every time. A successful banner reply builds one dot and one
 * GHomePagerFragment per banner. The page-change listener and setUpHandler then share page,
 * indicators, gBannerList, handler and runnable to advance the slides one delay at a time. Taps on
 * the tiles stack other screens over this one.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GAnimationListAdapter;
import com.melrotec.loyaltyapp.adapter.GHomeImageAdapter;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GFetchProfileRequest;
import com.melrotec.loyaltyapp.response.GBannerListResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONObject;

/**
 * activityContext and fragmentView come from GBaseFragment; fragmentView must be inflated before
 * initView, setOnClickListener or any response callback looks up children in it.
 */
public class GHomeFragment extends GBaseFragment implements View.OnClickListener {

    private ViewPager homeViewPager;

    private LinearLayout indicatorLayout;

    /**
     * One dot per banner, in banner order, built by initPagerList. Dot i matches pager page i, and
     * the array length is also the point where the rotation wraps.
     */
    private ImageView[] indicators;

    private Timer timer;

    BaseAdapter baseAdapter;

    private GHomeImageAdapter gHomeImageAdapter;

    /**
     * handler and runnable hold the single pending slide advance. setUpHandler and onDestroyView
     * cancel it through this pair, so replacing either without cancelling would leave an earlier
     * post queued.
     */
    private Handler handler;

    private Runnable runnable;

    private ListView animationList;

    /**
     * Banner data kept from the last reply that had at least one banner; onPageSelected and
     * switchPager read durations from it by page index.
     */
    private GBannerListResponse.GBannerData gBannerList;

    private RelativeLayout bannerContainer;

    /**
     * Index of the banner shown now. onPageSelected sets it on every change, and the timer
     * runnable moves it forward before asking the pager to follow.
     */
    int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, signed in or not. The reply arrives asynchronously and updates the
        // total only when it lands.
        fetchMyPoints();
        super.onResume();
    }

    public void fetchMyPoints() {
        try {
            // The request carries the stored card number and session id, the current language, and
            // fixed brand and source values; Gson turns it into the JSON body.
            GFetchProfileRequest gFetchProfileRequest = new GFetchProfileRequest();
            gFetchProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gFetchProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gFetchProfileRequest.setBrand("happyME");
            gFetchProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gFetchProfileRequest.setSource("Mobile Device");

            Gson gson = new Gson();
            String profileRequest = gson.toJson(gFetchProfileRequest);
            StringEntity entity = new StringEntity(profileRequest);

            // The method returns before the reply arrives, which is handled in the callback. An
            // exception while building the request is only printed, and no call is made.
            GNetworkManager.post(activityContext, "profile/FetchMypointsSummary", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // The request state ends first, whatever the outcome.
                    requestDidFinish();
                    if (baseResponse != null && baseResponse.isSuccess() && baseResponse.getJsonObjectResponse() != null) {
                        try {
                            // A session-expired status code signs the user out through the host
                            // activity, which must be a GHomeActivity, and shows the server's
                            // Status text. A missing StatusCode or TotalPoints key throws
                            // JSONException, which the catch below only prints, leaving the shown
                            // total unchanged.
                            if (GNetworkConstants.SESSION_EXPIRE_CODE == baseResponse.getJsonObjectResponse().getInt("StatusCode")) {
                                ((GHomeActivity) activityContext).logout();
                                GUtils.showToastOnTop(activityContext, baseResponse.getJsonObjectResponse().getString("Status"));
                            } else {
                                String totalPoints = baseResponse.getJsonObjectResponse().getString("TotalPoints");
                                GUtils.log("", ">>>>TotalPoimts=" + totalPoints);
                                // The server can send the text null. That value or an empty one
                                // leaves the view and the stored total untouched. Otherwise
                                // getPrecisionPointValue formats the value once for the view and
                                // again for storage, so both hold the same text.
                                if (totalPoints != null && totalPoints.length() > 0 && !"null".equalsIgnoreCase(totalPoints)) {
                                    GUtils.setValueToView(fragmentView.findViewById(R.id.total_points), GUtils.getPrecisionPointValue(totalPoints, activityContext));
                                    GUtils.setTotalPoints(activityContext, GUtils.getPrecisionPointValue(totalPoints, activityContext));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (baseResponse != null && "Some error occurred".equals(baseResponse.getMessage())) {
                        // For this one failure message, the stored total is written back as read,
                        // so the view keeps whatever setPoint showed.
                        GUtils.setTotalPoints(activityContext, GUtils.getTotalPoints(activityContext));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        bannerContainer = (RelativeLayout) fragmentView.findViewById(R.id.banner_container);

        // Banner height follows width at a ratio of 1.367. Example: a width of 360 gives 328 after
        // subtracting 32, 328 / 1.367 is about 239.9, the cast keeps 239, and dpToPx turns that
        // into the container height in pixels.
        float imagewidthInDp = GUtils.getDeviceWidth(activityContext) - 32.0F;
        bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GUtils.dpToPx( (int)(imagewidthInDp / 1.367))));

        baseAdapter = new GAnimationListAdapter(getActivity());
        animationList = (ListView) fragmentView.findViewById(R.id.animation_list);

        homeViewPager = (ViewPager) fragmentView.findViewById(R.id.home_pager);
        indicatorLayout = (LinearLayout) fragmentView.findViewById(R.id.viewPagerCountDots);

        // A stored card number means a signed-in user: the banner call keeps the page visible with
        // only the pager spinner, and the stored name and points show at once until onResume
        // fetches a fresh total. Without one, the guest tiles show and the banner call hides the
        // whole page until it answers.
        if (GUtils.getCardNumber(activityContext) != null) {
            getBannerList(false);
            GUtils.setValueToView(fragmentView.findViewById(R.id.user_name), GUtils.getUserName(activityContext));
            ((TextView) fragmentView.findViewById(R.id.user_name)).setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            fragmentView.findViewById(R.id.home_login).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.home_guest).setVisibility(View.GONE);
            setPoint();
        } else {
            getBannerList(true);
            fragmentView.findViewById(R.id.home_login).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.home_guest).setVisibility(View.VISIBLE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.user_name), getResources().getString(R.string.slider_guest));
        }
    }

    public void getBannerList(final boolean isGuest) {
        try {
            // Guests see no page until the reply, only the base class's request indicator;
            // signed-in users keep the page and see just the pager spinner. The callback clears
            // whichever state was set.
            if (isGuest) {
                fragmentView.findViewById(R.id.main_layout).setVisibility(View.GONE);
                requestDidStart();
            } else {
                fragmentView.findViewById(R.id.pager_progress).setVisibility(View.VISIBLE);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            // With no stored card number this value is null, and org.json's put with a null value
            // leaves the key out, so the body has no userId.
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("brand", "happyME");
            jsonObject.put("source", "Mobile Device");
            jsonObject.put("country", PreferenceUtils.getCountryOfResidency(activityContext));

            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            GNetworkManager.postData(activityContext, "getBanners", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // The progress states are cleared before the reply is checked, so the page
                    // reappears even when the call fails.
                    requestDidFinish();
                    fragmentView.findViewById(R.id.pager_progress).setVisibility(View.GONE);
                    fragmentView.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                    try {
                        // A null reply throws here and is only printed. IS_SUCCESS is a shared
                        // flag: it is set true on a success, false on a failed call or an
                        // unparsable body, and a success with no data leaves it true.
                        if (baseResponse.isSuccess()) {
                            GConstants.IS_SUCCESS = true;
                            Gson gson = new Gson();
                            GBannerListResponse gBannerListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBannerListResponse.class);
                            if (gBannerListResponse != null) {
                                if (gBannerListResponse.getData() != null) {
                                    // Only a non-empty banner list replaces gBannerList and builds
                                    // the pager, because initPagerList marks dot 0. The guest text
                                    // is set whenever data is present, with or without banners.
                                    if (gBannerListResponse.getData().getBanners() != null && gBannerListResponse.getData().getBanners().size() > 0) {
                                        gBannerList = gBannerListResponse.getData();
                                        initPagerList(gBannerListResponse.getData());
                                    }
                                    setGuestMessage(gBannerListResponse.getData());
                                }
                            } else {
                                GConstants.IS_SUCCESS = false;
                            }
                        } else {
                            GConstants.IS_SUCCESS = false;
                            showToast(baseResponse.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPagerList(GBannerListResponse.GBannerData gBannerDatas) {
        // Builds the dots first, all unselected with a 10-pixel right margin, then one pager page
        // per banner in the same order, so dot i and page i match.
        indicators = new ImageView[gBannerDatas.getBanners().size()];

        for (int i = 0; i < gBannerDatas.getBanners().size(); i++) {
            ImageView dots = new ImageView(activityContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 10, 0);
            dots.setLayoutParams(lp);
            dots.setBackgroundResource(R.drawable.page_unselected);
            indicators[i] = dots;

            indicatorLayout.addView(dots);
        }
        // A single banner needs no position marker, so the dot row is hidden.
        if (gBannerDatas.getBanners().size() == 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
        List<GHomePagerFragment> fragments = new Vector<>();
        for (int i = 0; i < gBannerDatas.getBanners().size(); i++) {
            GHomePagerFragment gHomePagerFragment = new GHomePagerFragment();
            gHomePagerFragment.setBanner(gBannerDatas.getBanners().get(i));
            // Each page gets its banner plus a reference back to this fragment.
            gHomePagerFragment.setHomeFragment(this);
            fragments.add(gHomePagerFragment);
        }
        // The listener is added only after the adapter is set, so it never marks the opening page
        // 0; that is done here.
        indicators[0].setBackgroundResource(R.drawable.page_selected);
        // The adapter uses the activity's fragment manager, not this fragment's child manager.
        gHomeImageAdapter = new GHomeImageAdapter(activityContext.getSupportFragmentManager(), fragments);
        homeViewPager.setAdapter(gHomeImageAdapter);

        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // User swipes land here too. Because the timer is re-armed below, a manual change
                // restarts the countdown for the new slide.
                indicators[position].setBackgroundResource(R.drawable.page_selected);
                page = position;
                for (int i = 0; i < indicators.length; i++) {
                    if (i != position) {
                        indicators[i].setBackgroundResource(R.drawable.page_unselected);
                    }
                }
                // Re-arms the timer with the newly selected banner's own duration. A duration
                // that is not a whole number of seconds re-arms nothing, as in switchPager.
                String duration = gBannerList.getBanners().get(page).getDuration();
                if (duration != null && duration.matches("[0-9]+")) {
                    setUpHandler(Integer.parseInt(duration));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setGuestMessage(GBannerListResponse.GBannerData gBannerDatas) {
        // For guests only, the title and HTML message from the banner reply fill the greeting, and
        // Html.fromHtml reduces the markup to plain text.
        if (GUtils.getCardNumber(activityContext) == null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.hello_text), gBannerDatas.getTitle());
            GUtils.setValueToView(fragmentView.findViewById(R.id.guest_message), Html.fromHtml(gBannerDatas.getMessage()).toString());
        }
    }

    private void setUpHandler(int seconds) {
        // Cancelling the pending advance first keeps at most one queued, so only the newest delay
        // counts.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // The advance is posted once, not repeated. It changes the page, onPageSelected fires and
        // arms the next delay, and that keeps the rotation going. From the last page it jumps to 0
        // without animation; otherwise it scrolls one page. Example: with 3 banners the pages go
        // 0, 1, 2, then 0. With one banner the jump targets the page already shown.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (page == indicators.length - 1) {
                    page = 0;
                    homeViewPager.setCurrentItem(page, false);
                } else {
                    page = page + 1;
                    homeViewPager.setCurrentItem(page, true);
                }
            }
        };
        handler = new Handler();
        // The delay is in milliseconds, so 5 seconds gives 5000. A duration of 0 advances as soon
        // as the loop runs it. The multiplication is int arithmetic, so durations above 2147483
        // seconds wrap around.
        handler.postDelayed(runnable, seconds * 1000);
    }


    /**
     * Starts the rotation with the first banner's duration. It reads gBannerList, so it needs a
     * banner response with at least one banner first. An empty or non-numeric duration leaves the
     * pager static.
     */
    public void switchPager() {
        String duration = gBannerList.getBanners().get(0).getDuration();
        if (duration != null && duration.matches("[0-9]+")) {
            setUpHandler(Integer.parseInt(duration));
        }
    }

    public void changeThemeColor() {
    }

    @Override
    public void onDestroyView() {
        // The banner rotation ends with the view; a new view loads the banners and starts it again.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }

    private void setOnClickListener() {
        // Both the signed-in and the guest tiles are wired, since both sets are in the inflated
        // layout and initView only hides one of them.
        fragmentView.findViewById(R.id.home_happy_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_my_profile).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_my_transaction).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_happy_deals).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_guest_happy_deals).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_guest_find_store).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_guest_join_us_today).setOnClickListener(this);
        fragmentView.findViewById(R.id.total_points).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_voucher).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_my_shopping_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The signed-in and guest deals tiles open the same deals screen.
        switch (view.getId()) {
            case R.id.total_points:
                // Tapping the points total opens the profile screen on its group accounts, where
                // the group's total points are shown.
                showMyProfile(true);
                break;
            case R.id.home_my_profile:
                showMyProfile(false);
                break;
            case R.id.home_my_shopping_list:
                showMyShoppingList();
                break;
            case R.id.home_voucher:
                showMyVoucher();
                break;
            case R.id.home_happy_card:
                showHappyCard();
                break;
            case R.id.home_happy_deals:
                showHappyDeals();
                break;
            case R.id.home_my_transaction:
                showMyTransaction();
                break;
            case R.id.home_guest_join_us_today:
                showJoinFragment();
                break;
            case R.id.home_guest_happy_deals:
                showHappyDeals();
                break;
            case R.id.home_guest_find_store:
                showFindStore();
                break;
        }
    }

    /**
     * Voucher loading is left to the host activity, which must be a GHomeActivity.
     */
    private void showMyVoucher() {
        ((GHomeActivity) activityContext).fetchVoucherApi(false);
    }

    /**
     * Refreshes the shown name from storage for a signed-in user; for a guest the slider greeting
     * stays.
     */
    public void setUserName() {
        if (GUtils.getCardNumber(activityContext) != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.user_name), GUtils.getUserName(activityContext));
        }
    }

    /**
     * Shows the last stored total without a network call, or 0 when none is stored. fetchMyPoints
     * later replaces it with a fresh value.
     */
    public void setPoint() {
        if (GUtils.getTotalPoints(activityContext) != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.total_points), GUtils.getTotalPoints(activityContext));
        } else {
            GUtils.setValueToView(fragmentView.findViewById(R.id.total_points), "0");
        }
    }

    /**
     * Each screen is added on top of the home screen in fragment_container rather than replacing
     * it. It goes on the back stack under its tag name, so Back removes it and returns here, and
     * the same slide-up animations serve entering, leaving and popping.
     */
    private void showJoinFragment() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        GJoinUsFragment gJoinUsFragment = new GJoinUsFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, gJoinUsFragment, "joinUsFragment").addToBackStack("joinUsFragment").commit();
    }

    /**
     * Stacks the store finder the same way as showJoinFragment.
     */
    private void showFindStore() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
        ft.add(R.id.fragment_container, new GFindStoreFragment(), "GFindStoreFragment").addToBackStack("GFindStoreFragment").commit();
    }

    /**
     * Stacks the shopping list the same way.
     */
    private void showMyShoppingList() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
        ft.add(R.id.fragment_container, new GShoppingListFragment(), "GShoppingListFragment").addToBackStack("GShoppingListFragment").commit();
    }

    /**
     * isFromTotal tells the profile screen whether the points total or the profile tile opened it.
     */
    private void showMyProfile(boolean isFromTotal) {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        GMyProfileFragment gMyProfileFragment = new GMyProfileFragment();
        gMyProfileFragment.setFromTotalPoints(isFromTotal);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, gMyProfileFragment, "myProfileFragment").addToBackStack("myProfileFragment").commit();
    }

    /**
     * Stacks the transaction list the same way as the other tiles.
     */
    private void showMyTransaction() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, new GMyTransactionFragment(), "transactionFragment").addToBackStack("transactionFragment").commit();
    }

    /**
     * Stacks the card screen the same way.
     */
    private void showHappyCard() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, new GMyGCardFragment(), "myGCardFragment").addToBackStack("myGCardFragment").commit();
    }

    /**
     * Used by both the signed-in and the guest deals tiles, so either opens this one screen.
     */
    private void showHappyDeals() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, new GDealsForYouFragment(), "dealsFragment").addToBackStack("dealsFragment").commit();
    }

}
