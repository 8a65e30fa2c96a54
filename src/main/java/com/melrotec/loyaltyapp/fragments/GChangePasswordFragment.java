/*
 * Changes the user's password. The current, new and confirmation fields are validated in a fixed
 * order, and the first failure shows a toast and stops. After that, a reset request with the card
 * number, session id and new password is posted as UTF-8 JSON to profile/ResetPassword. The
 * locally stored password is replaced only when the server returns SUCCESS_CODE. onClick handles
 * only the save button, so taps on the two password fields that also register this listener fall
 * through the switch.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GResetPasswordRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

public class GChangePasswordFragment extends GBaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_change_password, container, false);

        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        setOnClickListener();
        return fragmentView;
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.password_change_save).setOnClickListener(this);
        fragmentView.findViewById(R.id.reset_current_password).setOnClickListener(this);
        fragmentView.findViewById(R.id.reset_new_password).setOnClickListener(this);
    }

    private void resetPassword() {

        // The password stored on the device is the reference for the current-password check.
        String currentPassPref = GUtils.getPassword(activityContext);
        String currentPass = GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_password));
        String newPassword = GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_password));
        String confirmNewPassword = GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_confirm_password));

        try {
            // Checks run in order: current password present, current password matches the stored
            // one ignoring case, new password present, long enough, and equal to the confirmation.
            if (currentPass == null) {
                showToast(getResources().getString(R.string.error_current_password_check));
            } else if (!currentPass.equalsIgnoreCase(currentPassPref)) {
                showToast(getResources().getString(R.string.error_password_mismatch_current));
            } else if (newPassword == null) {
                showToast(getResources().getString(R.string.error_new_password));
            } else if (newPassword.length() < GConstants.PASSWORD_LENGTH) {
                showToast(getResources().getString(R.string.error_password_length));
            } else if (!newPassword.equals(confirmNewPassword)) {
                showToast(getResources().getString(R.string.error_password_mismatch));
            } else {

                GResetPasswordRequest gResetPasswordRequest = new GResetPasswordRequest();
                gResetPasswordRequest.setBrand("happyME");
                gResetPasswordRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
                gResetPasswordRequest.setSource("Mobile Device");
                gResetPasswordRequest.setCardnumber(GUtils.getCardNumber(activityContext));
                gResetPasswordRequest.setPassword(newPassword);

                Gson gson = new Gson();
                String jsonRequest = gson.toJson(gResetPasswordRequest);

                // The charset is given explicitly, so non-ASCII characters in the password are
                // sent as UTF-8.
                final StringEntity stringEntity = new StringEntity(jsonRequest, "UTF-8");
                // The dialog starts only after validation passes, so a rejected form never shows
                // it.
                requestDidStart();
                GNetworkManager.post(activityContext, "profile/ResetPassword", stringEntity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        requestDidFinish();
                        if (baseResponse.isSuccess()) {

                            try {
                                Gson gson = new Gson();
                                GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                                if (gBaseResponseBean != null) {
                                    if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                        // At this point confirmNewPassword equals newPassword, and
                                        // it is stored only when the server reports success. The
                                        // status toast below is shown whatever the code.
                                        GUtils.setPassword(activityContext, confirmNewPassword);
                                    }
                                    showToast(gBaseResponseBean.getStatus());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Reached when the wrapper reports a failure; its message is shown.
                            showToast(baseResponse.getMessage());
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.password_change_save: {
                // Only the save button triggers the change; the other registered views have no
                // case here.
                resetPassword();
                break;
            }
        }

    }


}
