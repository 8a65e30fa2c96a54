/*
 * Verifies a one-time code for a changed mobile number and then applies the change. The caller
 * must supply a GUpdateEmailMobileRequest through the setter before the user taps anything,
 * because all three requests read its mobile number. Send posts the number and the typed code to
 * "users/checkOtp"; a success code chains into updateMobile. updateMobile posts the whole request
 * to "profile/UpdateMobile_Email", stores the new number, raises the app-wide profile flags and
 * pops the back stack. Resend asks "users/getOtp" for a new code and only toasts the reply.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GUpdateEmailMobileRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GOTPEnterFragment extends GBaseFragment implements View.OnClickListener {
    /**
     * Holds the number being changed; checkOTP, updateMobile and resendOTP all read it, and
     * updateMobile sends it whole.
     */
    private GUpdateEmailMobileRequest gUpdateEmailMobileRequest;

    public void setgUpdateEmailMobileRequest(GUpdateEmailMobileRequest gUpdateEmailMobileRequest) {
        this.gUpdateEmailMobileRequest = gUpdateEmailMobileRequest;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.activity_otp_view, container, false);
        // Only the send container is themed, and the layout's own header is hidden in this
        // fragment.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.otp_send_container));
        fragmentView.findViewById(R.id.header_layout_container).setVisibility(View.GONE);
        setOnClickListener();
        return fragmentView;
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.otp_send).setOnClickListener(this);
        fragmentView.findViewById(R.id.resend_otp).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view id fall through without action.
        switch (view.getId()) {
            case R.id.otp_send:
                checkOTP();
                break;
            case R.id.resend_otp:
                resendOTP();
                break;
        }
    }

    /**
     * Posts the mobile number, the code typed into otp_text and the language. A success code goes
     * on to updateMobile; a session-expiry code shows its status and logs out. Any other code gets
     * no toast.
     */
    private void checkOTP() {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", gUpdateEmailMobileRequest.getMobileno());
            jsonObject.put("otp", GUtils.getValueFromView(fragmentView.findViewById(R.id.otp_text)));
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "users/checkOtp", entity, new GNetworkManager
                    .NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    // The inner try makes a parse or cast failure inside the callback print its
                    // stack trace instead of escaping the callback.
                    try {

                        if (baseResponse.isSuccess()) {
                            Gson gson = new Gson();
                            GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                            if (gBaseResponseBean != null) {
                                if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                    updateMobile();
                                } else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                    showToast(gBaseResponseBean.getStatus());
                                    ((GHomeActivity) activityContext).logout();
                                }
                            }
                        } else {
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

    /**
     * Sends the stored request as JSON once the code has been accepted.
     */
    private void updateMobile() {
        try {
            requestDidStart();
            Gson gson = new Gson();
            String emailUpdateRequest = gson.toJson(gUpdateEmailMobileRequest);
            // The UTF-8 charset is given explicitly here, unlike the single-argument constructor
            // used in checkOTP, so non-ASCII values are encoded as UTF-8.
            StringEntity entity = new StringEntity(emailUpdateRequest, "UTF-8");
            GNetworkManager.post(activityContext, "profile/UpdateMobile_Email", entity, new GNetworkManager
                    .NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (gBaseResponseBean != null) {
                            if (gBaseResponseBean.getStatus() != null)
                                showToast(gBaseResponseBean.getStatus());
                            // Session expiry logs out; success saves the number locally and sets
                            // the flags; any other code only shows its status.
                            if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE)
                                ((GHomeActivity) activityContext).logout();
                            else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                GUtils.setPhoneNumber(activityContext, gUpdateEmailMobileRequest.getMobileno());
                                // These are static fields on GConstants, so the update stays
                                // visible process-wide after this fragment is gone.
                                GConstants.IS_PROFILE_UPDATED = true;
                                GConstants.IS_PROFILE_EMAIL_PHONE_UPDATED = true;
                            }
                            // Every parsed response, success or not, leaves this screen.
                            // popBackStackImmediate removes the top entry at once, and the
                            // transaction begun above is committed with no operations.
                            FragmentManager fm = activityContext.getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            fm.popBackStackImmediate();
                            ft.commit();
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new code for the same number, adding the current email, user name and country of
     * residence.
     */
    private void resendOTP() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", gUpdateEmailMobileRequest.getMobileno());
            jsonObject.put("email", GUtils.getCurrentEmail(activityContext));
            jsonObject.put("name", GUtils.getUserName(activityContext));
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            // The indicator is started only after the body is built, so an error while building it
            // never starts a request.
            requestDidStart();
            GNetworkManager.postData(activityContext, "users/getOtp", entity,
                    new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper response) {
                            requestDidFinish();
                            // This callback parses the response without checking isSuccess, and it
                            // toasts only a non-empty status.
                            Gson gson = new Gson();
                            GBaseResponseBean gBaseResponseBean =
                                    gson.fromJson(response.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                            if (gBaseResponseBean != null && gBaseResponseBean.getStatus() != null
                                    && gBaseResponseBean.getStatus().length() > 0)
                                showToast(gBaseResponseBean.getStatus());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
