/*
 * Shows the user's coupons in a list, taken from the coupon API or, when offline, from the last
 * saved reply. Each successful API reply is parsed by setCoupon and its raw JSON saved in
 * preferences, so both paths share the same parsing. A success status fills the list, a
 * session-expired status logs out through GHomeActivity, and any status text is toasted. The
 * adapter calls showCouponCard, which slides a voucher card fragment over the container and adds
 * it to the back stack.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GMyCouponAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.GCoupon;
import com.melrotec.loyaltyapp.request.GVoucherRequestBean;
import com.melrotec.loyaltyapp.response.GCouponResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GMyCouponFragment extends GBaseFragment {
    private ListView couponList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_my_coupon,container,false);
        initViews();
        // The coupon request is made during view creation, after initViews has bound the list.
        fetchVoucherApi();
        return fragmentView;
    }

    private void initViews() {
        GApplication.getInstance().trackEvent("Coupon","My coupon","");
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        couponList = (ListView) fragmentView.findViewById(R.id.my_coupon_list);
    }

    private void fetchVoucherApi() {
        // Online, the API is always called. Offline, the saved JSON is used when present, and the
        // API is still tried when nothing is saved.
        if(GUtils.isInternetOn(activityContext)) {
            callCouponApi();
        }else {
            if(PreferenceUtils.getCouponResponse(activityContext) != null) {
                setCoupon(PreferenceUtils.getCouponResponse(activityContext));
            }else {
                callCouponApi();
            }
        }
    }

    private void callCouponApi() {
        GVoucherRequestBean gVoucherRequestBean = new GVoucherRequestBean();
        gVoucherRequestBean.setCardnumber(GUtils.getCardNumber(activityContext));
        gVoucherRequestBean.setBrand("happyME");
        gVoucherRequestBean.setSource("Mobile Device");
        gVoucherRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        // The request is built from the card number, a fixed brand and source, the language and
        // the session id, and Gson serializes it to JSON.
        gVoucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(gVoucherRequestBean);
        StringEntity entity = null;
        try {
            // If the entity cannot be built, the exception skips requestDidStart and the request
            // entirely, and the error is only logged.
            entity = new StringEntity(jsonObject);
        requestDidStart();
        GNetworkManager.post(activityContext, "profile/FetchMyCoupon", entity, new GNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(GApiResponseWrapper baseResponse) {
                requestDidFinish();
                // A success without a JSON body is handled like a failure and toasts the message.
                if (baseResponse.isSuccess() && baseResponse.getJsonObjectResponse() != null) {
                    setCoupon(baseResponse.getJsonObjectResponse().toString());
                    // The reply is parsed for display first and then saved, and the saved copy is
                    // read back only when offline.
                    PreferenceUtils.saveCouponResponse(activityContext, baseResponse.getJsonObjectResponse().toString());
                } else {
                    showToast(baseResponse.getMessage());
                }
            }
        });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setCoupon(String baseResponse){
        try{
            Gson responseGson = new Gson();
            GCouponResponseBean gCouponResponseBean = responseGson.fromJson(baseResponse,
                    GCouponResponseBean.class);
            if (gCouponResponseBean != null) {
                // SUCCESS_CODE fills the list and SESSION_EXPIRE_CODE logs out; any other code
                // leaves the list as it was.
                if (gCouponResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                    initCouponList(gCouponResponseBean.getData());
                }else if(gCouponResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE){
                    ((GHomeActivity)activityContext).logout();
                }
            }
            // Non-empty status text is toasted whatever the status code, including after a
            // success.
            if (gCouponResponseBean.getStatus() != null && gCouponResponseBean.getStatus().length() > 0) {
                showToast(gCouponResponseBean.getStatus());
            }
        }catch (Exception e){
            // Parse errors are only logged and leave the list unchanged.
            e.printStackTrace();
        }
    }

    private void initCouponList(ArrayList<GCoupon> gCoupons) {
        // A null or empty list keeps whatever adapter was already set.
        if (gCoupons != null && gCoupons.size() > 0) {
            // The adapter is handed this fragment so that a row tap can call showCouponCard.
            couponList.setAdapter(new GMyCouponAdapter(activityContext, gCoupons,this));
        }
    }

    /**
     * Called from GMyCouponAdapter with the tapped coupon's number, which is tracked and then
     * shown on a voucher card.
     */
    public void showCouponCard(String couponNumber) {
        GApplication.getInstance().trackEvent("Coupon","Visit",couponNumber);
        GVoucherCardFragment gVoucherCardFragment = new GVoucherCardFragment();
        gVoucherCardFragment.setTitle(activityContext.getResources().getString(R.string.my_coupon));
        // The type "coupon" and the barcode number tell the card fragment what to render.
        gVoucherCardFragment.setType("coupon");
        gVoucherCardFragment.setBarcodeVoucherNumber(couponNumber);
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The same slide-up animations are used for entering and for popping, and the back-stack
        // entry lets Back close the card and reveal the list again.
        ft
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                        R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gVoucherCardFragment, "voucherCardFragment")
                .addToBackStack("voucherCardFragment").commit();
    }
}
