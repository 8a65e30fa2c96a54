/*
 * Collects a new member's title, name, email, mobile number, birth date and referral code,
 * optionally prefilled from a Facebook profile, and hands a filled registration request to the OTP
 * screen. On create it reads a partly built GRegisterRequest from the launching intent, sets up
 * the views and the Facebook login callback, and prefills fields if the intent also carries
 * Facebook data. The next button runs local checks and posts the email and number to
 * "profile/ValidateProfile". When the server reports that the user does not exist, the request is
 * completed from the form, "users/getOtp" is called, and GOTPSendActivity is started with the
 * request. The dial code, the required number length and the chosen title live in fields that
 * these steps share.
 */
package com.melrotec.loyaltyapp.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.GTitleAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.GFaceBookUserData;
import com.melrotec.loyaltyapp.request.GRegisterRequest;
import com.melrotec.loyaltyapp.request.GValidateProfileRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.response.GValidateProfileResponse;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons; onClick dispatches on the view id.
 */
public class GRegisterActivity extends GBaseActivity implements View.OnClickListener {

    /**
     * Receives Facebook login results; onActivityResult forwards to it, so initFaceBook must
     * create it before any login result can arrive.
     */
    private CallbackManager callbackManager;
    /**
     * Indexed by spinner position in setTitleName, so positions must stay in 0 to 2 and this list
     * must stay aligned with R.array.title_array, which is the list the spinner actually shows.
     */
    static final String[] titleArray = {"MR.", "MS.", "Mrs."};
    /**
     * Comes from the "REGISTER_REQUEST" intent extra. registerFaceBook and statOTPActivity write
     * to it without a null check, so the extra must be present.
     */
    private GRegisterRequest gRegisterRequest;
    private Calendar calendar;
    /**
     * Today's date, captured in initViews and used as the date picker's starting date; month is
     * zero-based as returned by Calendar.
     */
    private int year, month, day;
    private Spinner titleSpinner, phoneCode;
    /**
     * Single-element array holding the stored dial code, so the phone code spinner offers exactly
     * one choice.
     */
    String[] countryCode;
    /**
     * The dial code starts empty and initViews replaces it with the stored code or ID_UAE; its "+"
     * is stripped before it prefixes a mobile number.
     */
    private String phoneSTDCode = "", title;
    private EditText mobileNumberEditText;
    /**
     * Defaults to the generic length and is replaced for three countries in setPhoneNumberLength;
     * validateProfile requires the number to have exactly this many characters.
     */
    int maxsize = GConstants.OTHERS_PHONE_NUMBER_SIZE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout and prefill, so registerFaceBook below can already write the
        // Facebook id into the request.
        getRegisterData();
        setContentView(R.layout.activity_register);
        GUtils.setThemeColor(this, findViewById(R.id.register_container));
        initFaceBook();
        initViews();
        setOnClickListener();
        // Prefills the form only when the launching intent carries Facebook profile data;
        // getUserData re-reads the extra on each call.
        if (getUserData() != null) {
            registerFaceBook(getUserData());
        }
    }

    private void initViews() {

        mobileNumberEditText = (EditText) findViewById(R.id.mobile_number);
        mobileNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable txt) {

                String phoneNumber = txt.toString();

                // A leading zero is not allowed in the mobile number
                if ((phoneNumber.length() == 1) && (phoneNumber.startsWith("0"))) {

                    // Clearing the text fires afterTextChanged again with an empty string, which
                    // fails the length-1 check, so the watcher does not loop.
                    mobileNumberEditText.setText("");
                    mobileNumberEditText.setError(getResources().getString(R.string.edit_profile_phone_error));

                }
            }
        });

        // Must run before the number can be typed, so the length cap matches the stored country.
        setPhoneNumberLength();
        phoneSTDCode = PreferenceUtils.getCountryCode(this);
        // With no stored country, the dial code falls back to ID_UAE.
        if (phoneSTDCode == null) {
            phoneSTDCode = GConstants.ID_UAE;
        }

        countryCode = new String[1];
        countryCode[0] = phoneSTDCode;
        titleSpinner = (Spinner) findViewById(R.id.name_title);
        phoneCode = (Spinner) findViewById(R.id.spinner_phone_code);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);

        // Selected titles are stored through setTitleName, which maps a position back into
        // titleArray.
        GTitleAdapter gTitleAdapter = new GTitleAdapter(this, R.layout.simple_spinner_list_item, getResources().getStringArray(R.array.title_array));
        titleSpinner.setAdapter(gTitleAdapter);

        ArrayAdapter<String> adapterPhone = new ArrayAdapter<String>(this, R.layout.simple_spinner_list_item, countryCode);
        adapterPhone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phoneCode.setAdapter(adapterPhone);
        setSelectedListener();
        // Default title before any selection is made, matching the spinner's first position.
        title = titleArray[0];
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

    }

    private void setPhoneNumberLength() {

        EditText mobileNumberEditText = (EditText) findViewById(R.id.mobile_number);

        String countryCode_value = PreferenceUtils.getCountryCode(this);

        // The constants are compared against the stored value, so a null stored code matches none
        // of the three branches and the generic length is kept.
        if (GConstants.ID_UAE.equals(countryCode_value)) {

            maxsize = GConstants.UAE_PHONE_NUMBER_SIZE;
        } else if (GConstants.ID_BAHRAIN.equals(countryCode_value)) {
            maxsize = GConstants.BAHRAIN_PHONE_NUMBER_SIZE;

        } else if (GConstants.ID_KUWAIT.equals(countryCode_value)) {
            maxsize = GConstants.KUWAIT_PHONE_NUMBER_SIZE;
        }


        // Caps typing at maxsize; validateProfile still checks for an exact match, so a shorter
        // number is rejected there.
        GUtils.setEditTextMaxLength(maxsize, mobileNumberEditText);
    }

    private void setSelectedListener() {
        phoneCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Always takes countryCode[0] regardless of the selected position, since the
                // adapter holds a single entry.
                phoneSTDCode = countryCode[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getRegisterData() {
        // Yields null if the launcher did not pass the extra.
        gRegisterRequest = (GRegisterRequest) getIntent().getSerializableExtra("REGISTER_REQUEST");
    }

    private void setOnClickListener() {
        findViewById(R.id.register_next).setOnClickListener(this);
        findViewById(R.id.face_book_register_btn).setOnClickListener(this);
        findViewById(R.id.date_of_birth).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.date_of_birth_image).setOnClickListener(this);
        findViewById(R.id.name_title_spinner_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both date views open the same picker, and the title text view opens the title spinner's
        // dropdown through performClick.
        switch (view.getId()) {
            case R.id.face_book_register_btn:
                loginWithFaceBook();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.name_title_spinner_text:
                titleSpinner.performClick();
                break;
            case R.id.date_of_birth:
                showDatePicker();
                break;
            case R.id.date_of_birth_image:
                showDatePicker();
                break;

            case R.id.register_next:
                validateProfile();
                break;
        }
    }

    private void showDatePicker() {
        // 999 is the id that onCreateDialog matches. The managed dialog is created once and then
        // reused, so its initial date is the one captured in initViews.
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialogs = null;
        if (id == 999) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, myDateListener, year, month, day);
            dialogs = datePickerDialog;
            // Blocks future dates inside the picker itself; onDateSet checks again.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        }
        return dialogs;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int selectedYear, int selectedMonth, int selectedDay) {

                    // The calendar keeps the current time of day and set changes only the date.
                    // Picking today therefore gives a moment slightly before the new Date() below,
                    // so today is accepted.
                    Calendar c = Calendar.getInstance();
                    c.set(selectedYear, selectedMonth, selectedDay);
                    long selectedmilli = c.getTimeInMillis();

                    Date selectedDate = new Date(selectedmilli);
                    Date dateObj = new Date();

                    // Dates in the future are ignored
                    if (!selectedDate.after(dateObj)) {

                        // Converts Calendar's zero-based month for display; March arrives as 2 and
                        // is shown as 03.
                        showDate(selectedYear, selectedMonth + 1, selectedDay);
                    }

                }
            };

    /**
     * Formats the date as dd/MM/yyyy with zero padding; for example, (1990, 3, 7) gives
     * "07/03/1990", the string later sent as the birth date.
     */
    private void showDate(int year, int month, int day) {
        String monthIn = String.valueOf(month);
        String dayIn = String.valueOf(day);
        if (month < 10) {
            monthIn = "0" + month;
        }
        if (day < 10) {
            dayIn = "0" + day;
        }
        GUtils.setValueToView(findViewById(R.id.date_of_birth), dayIn + "/" + monthIn + "/" + year);
    }

    private void validateProfile() {
        String phoneNumber = GUtils.getValueFromView(findViewById(R.id.mobile_number));
        // A null value from any of the six fields shows the all-fields-mandatory toast instead of
        // running the checks.
        if (phoneNumber != null && GUtils.getValueFromView(findViewById(R.id.email_id)) != null && GUtils.getValueFromView(findViewById(R.id.first_name)) != null && GUtils.getValueFromView(findViewById(R.id.date_of_birth)) != null && GUtils.getValueFromView(findViewById(R.id.name_title_spinner_text)) != null && GUtils.getValueFromView(findViewById(R.id.last_name)) != null) {
            // The checks run in order (email format, exact length, age, leading zero), and only
            // the first failure is shown.
            if (!GUtils.isEmailValid(GUtils.getValueFromView(findViewById(R.id.email_id)))) {
                showToast(getResources().getString(R.string.error_email_validate));
            } else if (!(phoneNumber.length() == maxsize)) {
                showToast(getResources().getString(R.string.edit_profile_phone_number_valid));
            } else if (GUtils.calculateAgeDifference(GUtils.getValueFromView(findViewById(R.id.date_of_birth))) < 4745L) {
                showToast(getResources().getString(R.string.edit_profile_date_birth_error));
            } else if (phoneNumber.startsWith("0")) {

                showToast(getResources().getString(R.string.edit_profile_phone_error));
            } else {
                try {
                    // Starts the progress state, which each branch of the callback ends with
                    // requestDidFinish.
                    requestDidStart();
                    GValidateProfileRequest gValidateProfileRequest = new GValidateProfileRequest();
                    gValidateProfileRequest.setBrand("happyME");
                    gValidateProfileRequest.setSource("Mobile Device");
                    // The server expects the dial code without "+" followed by the local number;
                    // for example, "+971" and "501234567" become "971501234567".
                    gValidateProfileRequest.setMobileno(phoneSTDCode.replace("+", "") + GUtils.getValueFromView(findViewById(R.id.mobile_number)));
                    gValidateProfileRequest.setEmailid(GUtils.getValueFromView(findViewById(R.id.email_id)));
                    Gson gson = new Gson();
                    String json = gson.toJson(gValidateProfileRequest);
                    StringEntity entity = new StringEntity(json, "UTF-8");

                    // A successful response whose user already exists only shows the server's
                    // status text; otherwise the OTP step begins.
                    GNetworkManager.post(this, "profile/ValidateProfile", entity, new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper baseResponse) {
                            requestDidFinish();
                            if (baseResponse.isSuccess()) {
                                try {
                                    Gson gson = new Gson();
                                    GValidateProfileResponse gValidateProfileResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GValidateProfileResponse.class);
                                    if (gValidateProfileResponse != null) {
                                        if(gValidateProfileResponse.getIsUserExist()){
                                            showToast(gValidateProfileResponse.getStatus());
                                        }else{
                                            statOTPActivity();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                requestDidFinish();
                                showToast(baseResponse.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Ends the progress state when building the request fails, for example if
                    // StringEntity rejects the encoding.
                    requestDidFinish();
                    e.printStackTrace();
                }
            }
        } else {
            showToast(getResources().getString(R.string.all_field_mandatory));
        }
    }

    private void statOTPActivity() {
        // Fills the request passed in by the launcher with this form's values and device details,
        // keeping any Facebook id already set by registerFaceBook.
        gRegisterRequest.setBrand("happyME");
        gRegisterRequest.setSource("Mobile Device");

        if (phoneSTDCode.contains("+")) {
            // Rewrites the shared dial code, so later uses of phoneSTDCode already lack the "+".
            phoneSTDCode = phoneSTDCode.replace("+", "");
        }

        gRegisterRequest.setMobileno(phoneSTDCode + GUtils.getValueFromView(findViewById(R.id.mobile_number)));
        gRegisterRequest.setCountryofresidenceid(PreferenceUtils.getCountryOfResidency(this));
        gRegisterRequest.setEmailid(GUtils.getValueFromView(findViewById(R.id.email_id)));
        gRegisterRequest.setFname(GUtils.getValueFromView(findViewById(R.id.first_name)));
        gRegisterRequest.setLname(GUtils.getValueFromView(findViewById(R.id.last_name)));
        gRegisterRequest.setLanguage(GUtils.getLanguageString(this));
        gRegisterRequest.setSystemid("");
        gRegisterRequest.setBirthdate(GUtils.getValueFromView(findViewById(R.id.date_of_birth)));
        gRegisterRequest.setCarrier(GUtils.getCarrierName(this));
        gRegisterRequest.setOsversion(GUtils.getOsVersion());
        gRegisterRequest.setDevicetype("Android");
        gRegisterRequest.setDeviceid(PreferenceUtils.getDeviceToken(this));
        gRegisterRequest.setModel(GUtils.getDeviceModel());
        gRegisterRequest.setReferrecode(GUtils.getValueFromView(findViewById(R.id.referal_code)));
        // Uses the titleArray entry, either the default "MR." or the one set by setTitleName,
        // rather than the displayed text.
        gRegisterRequest.setTitle(title);
        getOTPMessage(gRegisterRequest);
    }

    private void getOTPMessage(final GRegisterRequest gRegisterRequest) {
        try {
            requestDidStart();
            JSONObject otpMobileData = new JSONObject();
            // Builds the same dial-code-plus-number string that was sent to ValidateProfile.
            otpMobileData.put("mobile", phoneSTDCode.replace("+", "") + GUtils.getValueFromView(findViewById(R.id.mobile_number)));
            otpMobileData.put("email", gRegisterRequest.getEmailid());
            otpMobileData.put("name", gRegisterRequest.getFname());
            otpMobileData.put("countryId", PreferenceUtils.getCountryOfResidency(this));
            StringEntity entity = new StringEntity(otpMobileData.toString(), "UTF-8");

            GNetworkManager.postData(this, "users/getOtp", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (gBaseResponseBean != null) {
                            // The server status is shown only when it is non-empty.
                            if (gBaseResponseBean.getStatus() != null && gBaseResponseBean.getStatus().length() > 0) {
                                showToast(gBaseResponseBean.getStatus());
                            }
                        }
                        // The OTP screen opens on any successful response, even if the body could
                        // not be parsed into a bean.
                        Intent otpSendIntent = new Intent(GRegisterActivity.this, GOTPSendActivity.class);
                        // Uses the same "REGISTER_REQUEST" key this activity reads, so the request
                        // must stay Serializable.
                        otpSendIntent.putExtra("REGISTER_REQUEST", gRegisterRequest);
                        startActivity(otpSendIntent);
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to analytics on every resume, not just on the first creation.
        GApplication.getInstance().trackScreenView("registration_screen");

    }

    private void loginWithFaceBook() {
        if (GUtils.isInternetOn(this)) {
            // Logging out first discards any cached Facebook session, so the login flow starts
            // over with the permission list below.
            LoginManager.getInstance().logOut();
            List<String> permissionNeeds = Arrays.asList("basic_info",
                    "user_location",
                    "public_profile", "email",
                    "user_birthday", "user_about_me");
            // The result returns through onActivityResult, then callbackManager, then the callback
            // registered in initFaceBook.
            LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        } else {
            showToast(getResources().getString(R.string.no_network));
        }
    }

    private void initFaceBook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().
                registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // After a successful login, the access token is used to fetch the
                                // profile fields listed below; the callback parses the JSON into
                                // GFaceBookUserData and prefills the form.
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                try {
                                                    // Starts the progress state, which registerFaceBook
                                                    // ends with requestDidFinish.
                                                    requestDidStart();
                                                    Gson gson = new Gson();
                                                    GFaceBookUserData gFaceBookUserData = gson.fromJson(object.toString(), GFaceBookUserData.class);
                                                    registerFaceBook(gFaceBookUserData);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                Bundle parameters = new Bundle();
                                // These field names must match what GFaceBookUserData reads
                                // through Gson.
                                parameters.putString("fields", "id,name,link,email,picture,first_name,last_name,gender,birthday,location");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                GLog.log("Cancelled");
                            }

                            @Override
                            public void onError(FacebookException e) {
                                GLog.log(e.getStackTrace() + "");
                            }
                        }

                );
    }

    /**
     * The Facebook name goes into the first-name field. A non-null email is written and then
     * locked and greyed out, so the user cannot change it. The Facebook id and a picture URL built
     * from it are stored on the shared request.
     */
    private void registerFaceBook(GFaceBookUserData gFaceBookUserData) {
        GUtils.setValueToView(findViewById(R.id.first_name),gFaceBookUserData.getName());
        if(gFaceBookUserData.getEmail()!=null){
            GUtils.setValueToView(findViewById(R.id.email_id),gFaceBookUserData.getEmail());
            findViewById(R.id.email_id).setEnabled(false);
            ((EditText)findViewById(R.id.email_id)).setTextColor(Color.GRAY);
        }
        if(gFaceBookUserData.getLastName()!=null) {
            GUtils.setValueToView(findViewById(R.id.last_name),gFaceBookUserData.getLastName());
        }
        if(gFaceBookUserData.getName()!=null){
            GUtils.setValueToView(findViewById(R.id.first_name),gFaceBookUserData.getName());
        }
        gRegisterRequest.setFbid(gFaceBookUserData.getId());
        gRegisterRequest.setFbcustomerpicurl("https://graph.facebook.com/"+gFaceBookUserData.getId()+"/picture?type=large");
        GApplication.getInstance().trackEvent("Registration",
                "Facebook register","");
        requestDidFinish();

    }

    private GFaceBookUserData getUserData() {
        return (GFaceBookUserData) getIntent().getSerializableExtra("FACE_BOOK_VALUES");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login callback registered in initFaceBook never
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the dropdown, stores the titleArray entry for the position, and shows the given text;
     * position must be 0 to 2.
     */
    public void setTitleName(String order, int position) {
        GUtils.hideSpinnerDropDown(titleSpinner);
        title = titleArray[position];
        GUtils.setValueToView(findViewById(R.id.name_title_spinner_text), order);
    }

}
