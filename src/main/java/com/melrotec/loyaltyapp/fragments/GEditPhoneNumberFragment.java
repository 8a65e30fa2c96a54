/*
 * Lets the user replace the registered mobile number after proving they know the current number
 * and the account password, then hands off to an OTP-entry screen. A tap on the change button
 * validates the inputs and opens a password dialog. A correct password triggers an OTP request to
 * "users/getOtp". On success, the update request is packed and passed to a new GOTPEnterFragment
 * stacked on top. The fields phoneSTDCurrent and phoneSTDNew are shared between the click handlers
 * and the network callback, and phoneSTDNew is rewritten in place when its "+" is stripped.
 */
package com.melrotec.loyaltyapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GUpdateEmailMobileRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GEditPhoneNumberFragment extends GBaseFragment implements View.OnClickListener{
    private View fragmentView;
    /**
     * Both start as the stored country code. phoneSTDNew loses any "+" the first time validation
     * runs, so every later read, including the mobile sent to the server, sees the digits-only
     * form.
     */
    private String phoneSTDCurrent,phoneSTDNew;
    /**
     * Holds exactly one entry, the stored code, and backs both spinners. That is why the selection
     * listeners read index 0 instead of using the selected position.
     */
    private String[] countryCode;
    private Spinner currentCodeSpinner, newCodeSpinner;
    private Dialog passwordDialog;

    int maxsize = GConstants.OTHERS_PHONE_NUMBER_SIZE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_edit_phone_number, container, false);
        // Must run after inflation, because every view lookup in initViews goes through
        // fragmentView.
        initViews();
        return fragmentView;
    }

    private void initViews() {
        phoneSTDCurrent = PreferenceUtils.getCountryCode(activityContext);
        phoneSTDNew = phoneSTDCurrent;
        countryCode = new String[]{phoneSTDCurrent};

        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));

        fragmentView.findViewById(R.id.phone_change).setOnClickListener(this);
        // The visible code labels forward their taps to the spinners through performClick in
        // onClick, so a tap on the label opens the spinner's dropdown.
        fragmentView.findViewById(R.id.spinner_phone_code_new_number_text).setOnClickListener(this);
        fragmentView.findViewById(R.id.spinner_phone_code_current_number_text).setOnClickListener(this);


        currentCodeSpinner = (Spinner) fragmentView.findViewById(R.id.spinner_phone_code_current_number);
        newCodeSpinner = (Spinner) fragmentView.findViewById(R.id.spinner_phone_code_new_number);

        // Both adapters wrap the same single-element array, so each spinner can only ever offer
        // the stored code.
        ArrayAdapter<String> adapterCurrentCode = new ArrayAdapter<String>(activityContext, R.layout.simple_spinner_list_item, countryCode);
        adapterCurrentCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentCodeSpinner.setAdapter(adapterCurrentCode);

        ArrayAdapter<String> adapterNewCode = new ArrayAdapter<String>(activityContext, R.layout.simple_spinner_list_item, countryCode);
        adapterNewCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newCodeSpinner.setAdapter(adapterNewCode);


        currentCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                phoneSTDCurrent = countryCode[0];
                GUtils.setValueToView(fragmentView.findViewById(R.id.spinner_phone_code_current_number_text), phoneSTDCurrent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        newCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                phoneSTDNew = countryCode[0];
                GUtils.setValueToView(fragmentView.findViewById(R.id.spinner_phone_code_new_number_text), phoneSTDCurrent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }

    @Override
    public void onClick(View view) {
        // Checks run in a fixed order, and the first failure shows its toast and stops. The
        // current number must be present and must match the stored phone number. The new number
        // must be present and must not start with "0". Only then is the password asked for.
        if (view.getId() == R.id.phone_change) {
            if (GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_number)) == null) {
                showToast(getResources().getString(R.string.error_current_number));
            } else {
                // The stored phone number is compared without a leading "+". For example, code
                // "+44" and entered "7700900123" become "447700900123", which must equal
                // GUtils.getPhoneNumber ignoring case.
                if(phoneSTDNew.contains("+")){
                    phoneSTDNew = phoneSTDNew.replace("+","");
                }
                if (!GUtils.getPhoneNumber(activityContext).equalsIgnoreCase(phoneSTDNew+GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_number)))) {
                    showToast(getResources().getString(R.string.error_phone_mismatch_current));
                } else {
                    String newNumber = GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_number));
                    // A null from getValueFromView is treated as an empty field.
                    if (newNumber == null) {
                        showToast(getResources().getString(R.string.error_new_number));
                    } else if (newNumber.startsWith("0")) {
                        showToast(getResources().getString(R.string.edit_profile_phone_error));
                    } else {
                        showPasswordDialog();
                    }
                }
            }
        }
        else if(view.getId() == R.id.spinner_phone_code_current_number_text){
            currentCodeSpinner.performClick();
        }
        else if(view.getId() == R.id.spinner_phone_code_new_number_text){
            newCodeSpinner.performClick();
        }
    }

    /**
     * Builds a title-less dialog at least 90% as wide as the activity's visible frame. For a
     * 1080-pixel-wide frame, the minimum width is (int)(1080 × 0.9) = 972.
     */
    private void showPasswordDialog() {

        passwordDialog = new Dialog(activityContext);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.password_enter_dialog, null);
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        passwordDialog.setContentView(layout);
        passwordDialog.show();
        // The background is made transparent after show(), once the dialog's window is in use, so
        // only the inflated layout's own background is drawn.
        passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        passwordDialog.findViewById(R.id.password_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered password must equal the one stored locally. Only on a match is the
                // dialog dismissed and the password carried forward, where it is later put into
                // the update request.
                if (GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)) == null) {
                    showToast(getResources().getString(R.string.enter_password_login));
                } else if (!GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)).equals(GUtils.getPassword(activityContext))) {
                    showToast(getResources().getString(R.string.password_not_match));
                } else {
                    passwordDialog.dismiss();
                    getOTPMessage(GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)));
                }
            }
        });

    }

    private void getOTPMessage(final String password) {
        try {
            // Starts the loading state. The matching requestDidFinish call is in the response
            // callback.
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            if(phoneSTDNew.contains("+")){
                phoneSTDNew = phoneSTDNew.replace("+","");
            }
            // The mobile sent for the OTP is the digits-only code followed by the new number.
            // Email, name and residence country come from stored user data.
            jsonObject.put("mobile", phoneSTDNew+GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_number)));
            jsonObject.put("email", GUtils.getCurrentEmail(activityContext));
            jsonObject.put("name", GUtils.getUserName(activityContext));
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            GNetworkManager.postData(activityContext, "users/getOtp", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    Gson gson = new Gson();
                    // Any non-empty status text from the body is shown as a toast, whether or not
                    // the call succeeded. On failure, the wrapper's message follows as a second
                    // toast.
                    GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                    if (gBaseResponseBean != null) {
                        if (gBaseResponseBean.getStatus() != null && gBaseResponseBean.getStatus().length() > 0) {
                            showToast(gBaseResponseBean.getStatus());
                        }
                    }
                    if (baseResponse.isSuccess()) {
                        // Assembles everything the OTP screen needs to finish the change: session
                        // id, card number, the password confirmed in the dialog, language, and the
                        // same new mobile sent for the OTP.
                        GUpdateEmailMobileRequest gUpdateEmailMobileRequest = new GUpdateEmailMobileRequest();
                        gUpdateEmailMobileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
                        gUpdateEmailMobileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
                        gUpdateEmailMobileRequest.setBrand("happyME");
                        gUpdateEmailMobileRequest.setPassword(password);
                        gUpdateEmailMobileRequest.setSource("Mobile Device");
                        gUpdateEmailMobileRequest.setLanguage(GUtils.getLanguageString(activityContext));
                        gUpdateEmailMobileRequest.setMobileno(phoneSTDNew+GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_number)));

                        showOPTView(gUpdateEmailMobileRequest);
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
     * Adds the OTP screen over this one inside fragment_container instead of replacing it. Because
     * the transaction is put on the back stack, pressing Back removes the OTP screen and shows
     * this form again with its inputs still filled in.
     */
    private void showOPTView(GUpdateEmailMobileRequest gUpdateEmailMobileRequest) {
        GOTPEnterFragment gotpEnterFragment = new GOTPEnterFragment();
        gotpEnterFragment.setgUpdateEmailMobileRequest(gUpdateEmailMobileRequest);
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gotpEnterFragment, "otpEnterFragment").addToBackStack("otpEnterFragment").commit();
    }


}
