/*
 * Lets the user change the account email in two steps: the current and new emails on the form are
 * checked locally, then a dialog asks for the password and compares it with the one stored on the
 * device before the update is posted. On success the new email is saved locally and two global
 * flags mark the profile as changed. The new email is read from the form again when the request is
 * built and again when the success reply arrives, so the field must still hold it at both times.
 */
package com.melrotec.loyaltyapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GUpdateEmailMobileRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

public class GEditEmailFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Root view of this fragment; the dialog and network callbacks use it to read the two email
     * fields.
     */
    private View fragmentView;
    /**
     * Kept as a field so the confirm button's listener can read the password field and dismiss the
     * dialog.
     */
    private Dialog passwordDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_edit_email, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        fragmentView.findViewById(R.id.email_change_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_change_save:
                // The checks run in a fixed order and stop at the first failure: current email
                // present, new email present, new email well formed, current email well formed,
                // and current email equal, ignoring case, to the one stored on the device. A null
                // from getValueFromView counts as an empty field.
                if (GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_email)) == null) {
                    showToast(getResources().getString(R.string.error_current_email));
                } else if (GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_email)) == null) {
                    showToast(getResources().getString(R.string.error_new_email));
                } else if (!GUtils.isEmailValid(GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_email)))) {
                    showToast(getResources().getString(R.string.error_email_validate));
                } else if (!GUtils.isEmailValid(GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_email)))) {
                    showToast(getResources().getString(R.string.error_email_validate));
                } else if (!GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_email)).equalsIgnoreCase(GUtils.getCurrentEmail(activityContext))) {
                    showToast(getResources().getString(R.string.email_check));
                } else {
                    // All checks passed; the password step comes next, and only that step sends
                    // the update.
                    showPasswordEnterDialog();
                }
                break;
        }
    }

    private void showPasswordEnterDialog() {
        passwordDialog = new Dialog(activityContext);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.password_enter_dialog, null);
        // The dialog content is at least 90% as wide as the visible frame, for example 972 for a
        // 1080-wide frame.
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        passwordDialog.setContentView(layout);
        passwordDialog.show();
        // The window's default background is cleared so only the layout's own background shows.
        passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        passwordDialog.findViewById(R.id.password_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)) == null) {
                    showToast(getResources().getString(R.string.enter_password_login));
                } else if (!GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)).equals(GUtils.getPassword(activityContext))) {
                    showToast(getResources().getString(R.string.password_not_match));
                } else {
                    passwordDialog.dismiss();
                    // The password is read from the dialog after dismiss; dismissing hides the
                    // window, but its views keep their text.
                    updateEmail(GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)));
                }
            }
        });
    }

    private void updateEmail(String password) {
        try {
            requestDidStart();
            GUpdateEmailMobileRequest gUpdateEmailMobileRequest = new GUpdateEmailMobileRequest();
            gUpdateEmailMobileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gUpdateEmailMobileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gUpdateEmailMobileRequest.setBrand("happyME");
            gUpdateEmailMobileRequest.setPassword(password);
            gUpdateEmailMobileRequest.setSource("Mobile Device");
            gUpdateEmailMobileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gUpdateEmailMobileRequest.setEmailid(GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_email)));
            Gson gson = new Gson();
            String jsonRequest = gson.toJson(gUpdateEmailMobileRequest);
            // UTF-8 is set explicitly so that non-ASCII characters in the fields are encoded
            // correctly.
            StringEntity entity = new StringEntity(jsonRequest, "UTF-8");
            GNetworkManager.post(activityContext, "profile/UpdateMobile_Email", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (gBaseResponseBean != null) {
                            // The server's status text is shown for every parsed reply, whatever
                            // its code.
                            showToast(gBaseResponseBean.getStatus());
                            // A session-expired code logs the user out through the host activity,
                            // which must be a GHomeActivity for the cast to work.
                            if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                ((GHomeActivity) activityContext).logout();
                            } else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // Only on success is the stored email replaced with the value in
                                // the new-email field and the two profile flags set.
                                GUtils.setCurrentEmail(activityContext, GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_email)));
                                GConstants.IS_PROFILE_UPDATED = true;
                                GConstants.IS_PROFILE_EMAIL_PHONE_UPDATED = true;
                            }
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
}
