/*
 * Lets a user request a password reset by email or by mobile number, in two network steps. The two
 * input fields clear each other as the user types, so normally only one identifier is filled in
 * when submit is pressed. forgotPassword validates the input and posts a lookup to
 * "profile/ForgotPassword". If the reply says the user exists, callForgotPasswordApi posts the
 * returned card number, email and name to "password/sendMail". Each step brackets its call with
 * requestDidStart and requestDidFinish, and the screen closes after the final reply or after a
 * non-success reply.
 */
package com.melrotec.loyaltyapp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GForgotPasswordRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.response.GForgotPasswordResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GForgotPasswordActivity extends GBaseActivity implements View.OnClickListener {
    private Spinner phoneCode;
    /**
     * Read from stored preferences in initViews. Its "+" is stripped and it is prefixed to the
     * typed mobile number when the request is built.
     */
    private String phoneSTDCode; // STD - Subscriber trunk dialling

    private EditText phoneNumber;
    private EditText email;
    /**
     * Single-element array backing the spinner, so the spinner only ever offers the stored country
     * code.
     */
    private String[] countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_forgot_password);
        GUtils.setThemeColor(this, findViewById(R.id.forgot_password_container));
        initViews();
        setOnClickListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("forgot_password_screen");
    }

    private void initViews() {
        phoneSTDCode = PreferenceUtils.getCountryCode(this);

        countryCode = new String[] {phoneSTDCode};
        phoneCode = (Spinner) findViewById(R.id.spinner_phone_code);
        ArrayAdapter<String> adapterPhone = new ArrayAdapter<String>(GForgotPasswordActivity.this, R.layout.simple_spinner_list_item, countryCode);
        adapterPhone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phoneCode.setAdapter(adapterPhone);
        phoneCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // With only one entry, any selection maps to element 0, so phoneSTDCode always
                // stays the stored code.
                phoneSTDCode = countryCode[0];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        email = (EditText) findViewById(R.id.forgot_email);
        phoneNumber = (EditText) findViewById(R.id.forgot_mobile);

        email.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only non-blank text clears the mobile field. The clear fires the other watcher
                // with empty text, which fails its own length check, so the two watchers do not
                // keep clearing each other.
                if (charSequence.toString().trim().length() > 0) {
                    phoneNumber.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        phoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Mirror of the email watcher: a non-blank mobile number wipes the email, so the
                // request normally carries just one identifier.
                if (charSequence.toString().trim().length() > 0) {
                    email.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setOnClickListener() {
        findViewById(R.id.forgot_password_submit).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_password_submit:
                forgotPassword();
                break;

            case R.id.title_back:
                finish();
                break;
        }
    }

    private void forgotPassword() {
        // Checks run in order: neither field has a value, then a malformed email, then a mobile
        // number starting with 0. Only input that passes all three reaches the network call.
        if (GUtils.getValueFromView(phoneNumber) == null && GUtils.getValueFromView(email) == null) {
            showToast(getResources().getString(R.string.email_mobile_valid));

        } else if(GUtils.getValueFromView(email) != null && !GUtils.isEmailValid(GUtils.getValueFromView(email))) {
            showToast(getResources().getString(R.string.error_email_validate));

        } else if( phoneNumber.getText().toString().startsWith("0")){
            showToast(getResources().getString(R.string.edit_profile_phone_error));
        }
        else {
            try {
                requestDidStart();
                GForgotPasswordRequest gForgotPasswordRequest = new GForgotPasswordRequest();
                gForgotPasswordRequest.setBrand("happyME");
                gForgotPasswordRequest.setSource("Mobile Device");
                if (GUtils.getValueFromView(phoneNumber) != null) {
                    // Worked example: stored code "+12" and typed "3456" become mobileno "123456".
                    // When the mobile field yields no value, mobileno is left unset.
                    gForgotPasswordRequest.setMobileno(phoneSTDCode.replace("+","") + GUtils.getValueFromView(phoneNumber));
                }
                gForgotPasswordRequest.setLanguage(GUtils.getLanguageString(this));
                gForgotPasswordRequest.setEmailid(GUtils.getValueFromView(email));
                // serializeNulls keeps unset fields such as emailid or mobileno in the JSON as
                // explicit nulls instead of dropping the keys.
                Gson gson = new GsonBuilder().serializeNulls().create();
                String jsonStr = gson.toJson(gForgotPasswordRequest);
                StringEntity entity = new StringEntity(jsonStr, "UTF-8");

                GNetworkManager.post(this, "profile/ForgotPassword", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        // The dialog is dismissed before the reply is examined, so it does not
                        // stay up if parsing throws below.
                        requestDidFinish();
                        if (baseResponse.isSuccess()) {
                            try {
                                Gson gson = new Gson();
                                GForgotPasswordResponse gForgotPasswordResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GForgotPasswordResponse.class);
                                if (gForgotPasswordResponse != null) {
                                    // A known user moves on to the mail step. Otherwise the
                                    // server's status text is shown and the screen closes without
                                    // a second request.
                                    if (gForgotPasswordResponse.getIsUserExist()) {
                                        callForgotPasswordApi(gForgotPasswordResponse);
                                    } else {
                                        showToast(gForgotPasswordResponse.getStatus());
                                        finish();
                                    }
                                }

                            } catch (Exception e) {
                                // A parse failure is only logged. The screen stays open and the
                                // user can submit again.
                                e.printStackTrace();
                            }
                        } else {
                            showToast(baseResponse.getMessage());
                            finish();
                        }
                    }
                });

            } catch (Exception e) {
                // Covers failures while building the request before the post is queued, and
                // dismisses the dialog started above.
                requestDidFinish();
                e.printStackTrace();
            }
        }
    }

    /**
     * Second step, reached only for an existing user. It sends the card number, email and name
     * from the lookup reply, plus the current language, to the mail endpoint, then closes the
     * screen whatever the outcome.
     */
    private void callForgotPasswordApi(GForgotPasswordResponse gForgotPasswordResponse) {
        try {
            // A new dialog is needed because the lookup callback has already dismissed the first
            // one.
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cardnumber", gForgotPasswordResponse.getCardnumber());
            jsonObject.put("email", gForgotPasswordResponse.getEmailid());
            jsonObject.put("language", GUtils.getLanguageString(this));
            jsonObject.put("name", gForgotPasswordResponse.getName());
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            GNetworkManager.postData(this, "password/sendMail", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (gBaseResponseBean != null) {
                            showToast(gBaseResponseBean.getStatus());
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                    // Runs on both branches, so the screen always closes once the mail request
                    // answers.
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
