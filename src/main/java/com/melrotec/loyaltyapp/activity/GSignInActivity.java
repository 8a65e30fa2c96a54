/*
 * Runs the sign-in screen, with two login paths. The phone path checks the mobile number and
 * password, then posts a JSON login request. The Facebook path fetches the user's Graph profile,
 * then posts the Facebook id and email to a separate endpoint. Both paths feed the same success
 * handling: the user fields from the response are stored through GUtils setters, then
 * handleDeviceId syncs the push token if needed and replaces the task with the home screen. The
 * dialling prefix in phoneSTDCode is shared state: initViews sets it and login prepends it. The
 * Facebook callbackManager is created in onCreate and must be fed from onActivityResult so that
 * Facebook results reach the registered callback.
 */
package com.melrotec.loyaltyapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.GFaceBookUserData;
import com.melrotec.loyaltyapp.request.GLoginRequest;
import com.melrotec.loyaltyapp.request.GRegisterRequest;
import com.melrotec.loyaltyapp.request.GUpdateProfileRequest;
import com.melrotec.loyaltyapp.response.GUserDataResponse;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for all five buttons wired in setOnClickListener and dispatches them
 * by view id in onClick.
 */
public class GSignInActivity extends GBaseActivity implements View.OnClickListener {
    /**
     * Created in initFaceBook; onActivityResult hands results to it so the LoginManager callback
     * registered there fires.
     */
    private CallbackManager callbackManager;
    /**
     * Pre-filled with the stored country of residence and handed to the register screen as the
     * REGISTER_REQUEST extra.
     */
    private GRegisterRequest gRegisterRequest;
    private Spinner phoneCode;
    /**
     * Single-element backing array for the spinner, so the spinner only ever offers the one stored
     * or default code.
     */
    private String[] countryCode;
    /**
     * Dialling prefix prepended to the mobile number; login strips any plus sign and writes the
     * result back into this field.
     */
    private String phoneSTDCode;
    private EditText mobileNumberEditText;
    /**
     * Length limit used when the stored country matches none of the three specific ids;
     * setPhoneNumberLength overwrites it for those.
     */
    int maxsize = GConstants.OTHERS_PHONE_NUMBER_SIZE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getRegisterData and initFaceBook do not touch views, so they can run before the layout
        // is set.
        super.onCreate(savedInstanceState);
        GUtils.setStatusBarColor(GSignInActivity.this);
        getRegisterData();
        initFaceBook();
        // Every later step calls findViewById, so the layout must be set first or those lookups
        // return null.
        setContentView(R.layout.activity_sign_in);
        GUtils.setThemeColor(this, findViewById(R.id.sign_in_container));
        initViews();
        setOnClickListener();
        setPhoneNumberLength();

    }

    /**
     * Blocks a leading zero while the user types and caps the number's length by the stored
     * country.
     */
    private void setPhoneNumberLength() {
        mobileNumberEditText = (EditText) findViewById(R.id.login_mobile_number);
        mobileNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = s.toString();
                // Fires only when the whole field is a single "0", i.e. the first typed character.
                // Pasting "0501" (length 4) is not caught here, so login checks the leading zero
                // again.
                if (phoneNumber.length() == 1 && phoneNumber.startsWith("0")) {
                    mobileNumberEditText.setText("");
                    mobileNumberEditText.setError(getResources().getString(R.string.edit_profile_phone_error));
                }
            }
        });

        // Without a stored country code no length cap is applied at all, even though maxsize has a
        // default.
        String countryCode = PreferenceUtils.getCountryCode(this);
        if (countryCode != null) {
            if (GConstants.ID_UAE.equals(countryCode)) {
                maxsize = GConstants.UAE_PHONE_NUMBER_SIZE;
            } else if (GConstants.ID_BAHRAIN.equals(countryCode)) {
                maxsize = GConstants.BAHRAIN_PHONE_NUMBER_SIZE;
            } else if (GConstants.ID_KUWAIT.equals(countryCode)) {
                maxsize = GConstants.KUWAIT_PHONE_NUMBER_SIZE;
            }
            // For example, a stored UAE id applies UAE_PHONE_NUMBER_SIZE; any other non-null id
            // keeps OTHERS_PHONE_NUMBER_SIZE.
            GUtils.setEditTextMaxLength(maxsize, mobileNumberEditText);
        }
    }

    /**
     * Builds the phone code spinner from the stored country code, falling back to the UAE id when
     * none is stored.
     */
    private void initViews() {
        phoneSTDCode = PreferenceUtils.getCountryCode(GSignInActivity.this);
        if (phoneSTDCode == null) {
            phoneSTDCode = GConstants.ID_UAE;
        }

        phoneCode = (Spinner) findViewById(R.id.spinner_phone_code);
        countryCode = new String[1];
        countryCode[ 0 ] = phoneSTDCode;
        ArrayAdapter<String> adapterPhone = new ArrayAdapter<>(this, R.layout.simple_spinner_list_item,
                countryCode);
        adapterPhone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phoneCode.setAdapter(adapterPhone);
        phoneCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is ignored; with one entry, index 0 is the only possible selection.
                phoneSTDCode = countryCode[ 0 ];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Prepares the register request ahead of time so startRegisterActivity can pass it along
     * without extra lookups.
     */
    private void getRegisterData() {
        gRegisterRequest = new GRegisterRequest();
        gRegisterRequest.setCountryofresidenceid(PreferenceUtils.getCountryOfResidency(this));
    }

    private void setOnClickListener() {
        findViewById(R.id.face_book_login_btn).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.continue_as_guest).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch are ignored.
        switch (v.getId()) {
            case R.id.login_register:
                startRegisterActivity();
                break;
            case R.id.login:
                login();
                break;
            case R.id.forgot_password:
                startActivityForClass(GForgotPasswordActivity.class, false);
                break;
            case R.id.face_book_login_btn:
                loginWithFaceBook();
                break;
            case R.id.continue_as_guest:
                callGuestUser();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen from another activity records another
        // view.
        GApplication.getInstance().trackScreenView("login_screen");

    }

    /**
     * Validates the form in order and shows a toast for the first failed check, sending nothing.
     * Only when all checks pass is the login request built and posted.
     */
    private void login() {
        try {


            // A null from GUtils.getValueFromView is taken as no input for that field.
            if (GUtils.getValueFromView(findViewById(R.id.login_mobile_number)) == null) {
                showToast(getResources().getString(R.string.enter_mobile_login));
            } else if (GUtils.getValueFromView(findViewById(R.id.login_mobile_number)).startsWith("0")) {
                showToast(getResources().getString(R.string.edit_profile_phone_error));
            } else if (GUtils.getValueFromView(findViewById(R.id.login_password)) == null) {
                showToast(getResources().getString(R.string.enter_password_login));
            } else if (GUtils.getValueFromView(findViewById(R.id.login_password)).length() < GConstants.PASSWORD_LENGTH) {
                showToast(getResources().getString(R.string.error_password_length));
            } else {
                // Paired with requestDidFinish at the start of the response callback.
                requestDidStart();
                GLoginRequest gLoginRequest = new GLoginRequest();

                gLoginRequest.setPassword(GUtils.getValueFromView(findViewById(R.id.login_password)));
                // Removes the plus so the number is plain digits, e.g. prefix "+12" and entry
                // "3456" give mobileno "123456".
                if (phoneSTDCode.contains("+")) {
                    phoneSTDCode = phoneSTDCode.replace("+", "");
                }
                gLoginRequest.setMobileno(phoneSTDCode + GUtils.getValueFromView(findViewById(R.id.login_mobile_number)));
                gLoginRequest.setBrand("happyME");
                gLoginRequest.setLanguage(GUtils.getLanguageString(this));
                gLoginRequest.setSource("Mobile Device");
                gLoginRequest.setDeviceid(PreferenceUtils.getDeviceToken(this));
                gLoginRequest.setOsversion(GUtils.getOsVersion());
                gLoginRequest.setCarrier(GUtils.getCarrierName(this));
                gLoginRequest.setModel(GUtils.getDeviceModel());
                // Plain Gson omits null fields from the JSON, unlike the update request in
                // handleDeviceId.
                Gson gson = new Gson();
                String jsonObject = gson.toJson(gLoginRequest);
                StringEntity entity = new StringEntity(jsonObject, "UTF-8");

                GNetworkManager.post(this, "profile/CustomerLoginStd", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        // Ends the progress state first so it ends for both success and failure
                        // responses.
                        requestDidFinish();
                        // isSuccess reflects the wrapper's outcome; the parsed statusCode is a
                        // second, application-level check below.
                        if (baseResponse.isSuccess()) {
                            Gson gson = new Gson();
                            GUserDataResponse gUserDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GUserDataResponse.class);
                            if (gUserDataResponse != null) {
                                // The status text is shown whenever the body parses, even when the
                                // status code is not a success.
                                showToast(gUserDataResponse.getStatus());
                                if (gUserDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                    // These values must be stored before handleDeviceId, because
                                    // it reads the card number and session id back through GUtils.
                                    GUtils.setUserName(GSignInActivity.this, gUserDataResponse.getData().getFname());
                                    GUtils.setCardNumber(GSignInActivity.this, gUserDataResponse.getData().getCardnumber());
                                    GUtils.setUniqueSessionId(GSignInActivity.this, gUserDataResponse.getData().getUniquesessionid());
                                    GUtils.setCurrentEmail(GSignInActivity.this, gUserDataResponse.getData().getEmail());
                                    GUtils.setProfilePic(GSignInActivity.this, gUserDataResponse.getData().getProfilerurl());
                                    GUtils.setPassword(GSignInActivity.this, gUserDataResponse.getData().getPassword());
                                    GUtils.setTotalPoints(GSignInActivity.this, gUserDataResponse.getData().getPointstotal());
                                    GUtils.setPhoneNumber(GSignInActivity.this, gUserDataResponse.getData().getMobileno());
                                    GUtils.setReferralCode(GSignInActivity.this, gUserDataResponse.getData().getReferralcode());
                                    GApplication.getInstance().trackEvent("Registration", "Sign in Normal", "");

                                    // Navigation to the home screen happens inside handleDeviceId,
                                    // not here.
                                    handleDeviceId(gUserDataResponse);
                                }
                            }
                        } else {
                            showToast(baseResponse.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Failures are only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Compares the locally stored push token with the one in the server's user data. If both exist
     * and differ, posts a profile update carrying the local token, then navigates. If they match
     * or no local token exists, navigates at once. Missing data shows a generic error instead.
     */
    private void handleDeviceId(GUserDataResponse gUserDataResponse) {
        if (gUserDataResponse != null && gUserDataResponse.getData() != null) {
            // A null local token skips the update, since there is nothing to send.
            if (PreferenceUtils.getDeviceToken(GSignInActivity.this) != null &&
                    !PreferenceUtils.getDeviceToken(GSignInActivity.this).equals(gUserDataResponse.getData().getDeviceid())) {
                GUpdateProfileRequest gUpdateProfileRequest = new GUpdateProfileRequest();
                // Card number and session id come from the values just stored by the caller, not
                // from the response object.
                gUpdateProfileRequest.setCardnumber(GUtils.getCardNumber(GSignInActivity.this));
                gUpdateProfileRequest.setBrand("happyME");
                gUpdateProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(GSignInActivity.this));
                gUpdateProfileRequest.setSource("Mobile Device");
                gUpdateProfileRequest.setLanguage(GUtils.getLanguageString(GSignInActivity.this));
                gUpdateProfileRequest.setOsversion(GUtils.getOsVersion());
                gUpdateProfileRequest.setCarrier(GUtils.getCarrierName(this));
                gUpdateProfileRequest.setModel(GUtils.getDeviceModel());
                gUpdateProfileRequest.setDeviceid(PreferenceUtils.getDeviceToken(GSignInActivity.this));
                gUpdateProfileRequest.setDeviceType("Android");
                gUpdateProfileRequest.setMobileno(gUserDataResponse.getData().getMobileno());
                // serializeNulls sends unset fields as explicit JSON nulls rather than omitting
                // them.
                Gson gson = new GsonBuilder().serializeNulls().create();
                String updateRequest = gson.toJson(gUpdateProfileRequest);
                // the request body carries the session id, so it is not logged
                GUtils.log("", "Request>>>profile/UpdateProfile");
                StringEntity entity = new StringEntity(updateRequest, "UTF-8");
                requestDidStart();
                GNetworkManager.post(GSignInActivity.this, "profile/UpdateProfile", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        requestDidFinish();
                        // finishAffinity closes this activity and those below it in the task, so
                        // back does not return to sign-in; navigation happens whatever the update
                        // response says.
                        ActivityCompat.finishAffinity(GSignInActivity.this);
                        startActivityForClass(GHomeActivity.class, true);

                    }
                });
            } else {
                // Same navigation as after the update, used when no token sync is needed.
                ActivityCompat.finishAffinity(GSignInActivity.this);
                startActivityForClass(GHomeActivity.class, true);
            }
        } else {
            GUtils.displayToast(GSignInActivity.this, getString(R.string.error_message));
        }
    }

    /**
     * Records the event, then opens registration with the pre-filled request; putExtra accepts it
     * only as a Serializable or Parcelable value.
     */
    private void startRegisterActivity() {
        GApplication.getInstance().trackEvent("Registration", "Register Normal", "");
        Intent registerIntent = new Intent(this, GRegisterActivity.class);
        registerIntent.putExtra("REGISTER_REQUEST", gRegisterRequest);
        startActivity(registerIntent);
    }

    /**
     * Hands the stored device token to the inherited sendPush; the guest flow continues there.
     */
    private void callGuestUser() {
        sendPush(PreferenceUtils.getDeviceToken(this));
    }

    /**
     * Starts the Facebook login only when GUtils reports a connection, otherwise shows a
     * no-network toast.
     */
    private void loginWithFaceBook() {
        if (GUtils.isInternetOn(GSignInActivity.this)) {
            // Logging out first clears any previous Facebook session, so each tap starts a fresh
            // login.
            LoginManager.getInstance().logOut();
            List<String> permissionNeeds = Arrays.asList("basic_info", "user_location", "public_profile", "email", "user_birthday", "user_about_me");
            // The result returns through onActivityResult and callbackManager to the callback
            // registered in initFaceBook.
            LoginManager.getInstance().logInWithReadPermissions(GSignInActivity.this, permissionNeeds);
        } else {
            showToast(getResources().getString(R.string.no_network));
        }
    }


    /**
     * Registers the Facebook login callback. On success it asks the Graph API for the current
     * user's profile, converts the JSON with Gson, and passes it on to checkFaceBookEmail. Cancel
     * and error are only logged.
     */
    private void initFaceBook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            Gson gson = new Gson();
                                            GFaceBookUserData gFaceBookUserData = gson.fromJson(object.toString(),
                                                    GFaceBookUserData.class);
                                            checkFaceBookEmail(gFaceBookUserData);

                                        } catch (Exception e) {
                                            // A failed Graph call can leave the JSON object null;
                                            // the exception is printed and no login request is
                                            // sent.
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        // Here we set the fields.
                        Bundle parameters = new Bundle();
                        // Limits the Graph response to these fields, which Gson then maps onto
                        // GFaceBookUserData.
                        parameters.putString("fields", "id,name,link,email,picture,first_name,last_name,gender,birthday,location");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        GLog.log("Cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        GLog.log("" + exception.getStackTrace());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook callbacks in initFaceBook never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Forwards the profile to faceBookLogin as it is; the email field is sent whatever its value.
     */
    private void checkFaceBookEmail(GFaceBookUserData gFaceBookUserData) {
        faceBookLogin(gFaceBookUserData);
    }

    /**
     * Shows a title-less dialog, reusing the shopping-list add layout, that asks for an email
     * before retrying the Facebook login. Its minimum width is 90% of the visible window frame,
     * e.g. a 1080 px wide frame gives 972 px.
     */
    public void showEmailDialog(final GFaceBookUserData gFaceBookUserData) {
        final Dialog dialog = new Dialog(GSignInActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.shopping_list_add, null);
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(-2);
        dialog.setContentView(layout);
        dialog.show();
        // Relabels the reused layout's text views and button with the email prompt and login
        // strings.
        GUtils.setValueToView(dialog.findViewById(R.id.shopping_list_name), getResources().getString(R.string.enter_email_id));
        GUtils.setValueToView(dialog.findViewById(R.id.edit_profile_email), getResources().getString(R.string.edit_profile_email));
        GUtils.setValueToView(dialog.findViewById(R.id.shopping_list_add), getResources().getString(R.string.login));
        dialog.findViewById(R.id.shopping_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-null entry closes the dialog and retries the login with that email;
                // otherwise the dialog stays open.
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)) != null) {
                    dialog.dismiss();
                    gFaceBookUserData.setEmail(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)));
                    faceBookLogin(gFaceBookUserData);
                }
            }

        });
    }

    /**
     * Sends only the Facebook id, email, language and fixed brand and source strings, with no
     * password or device fields. The response is handled the same way as the phone login and ends
     * in handleDeviceId.
     */
    private void faceBookLogin(GFaceBookUserData gFaceBookUserData) {
        try {
            requestDidStart();
            GLoginRequest gLoginRequest = new GLoginRequest();
            gLoginRequest.setBrand("happyME");
            gLoginRequest.setSource("Mobile Device");
            gLoginRequest.setLanguage(GUtils.getLanguageString(this));
            gLoginRequest.setFbid(gFaceBookUserData.getId());
            gLoginRequest.setEmailid(gFaceBookUserData.getEmail());
            Gson gson = new Gson();
            String jsonObject = gson.toJson(gLoginRequest);
            // The entity is built without an explicit charset, unlike the phone login's UTF-8
            // entity.
            StringEntity entity = new StringEntity(jsonObject);
            GNetworkManager.post(this, "profile/CustomerLoginFB", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // As in login, the progress state ends before the response is inspected.
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GUserDataResponse gUserDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GUserDataResponse.class);
                        if (gUserDataResponse != null) {
                            showToast(gUserDataResponse.getStatus());
                            // Only the success status code stores the user fields and moves on;
                            // any other code leaves the user here after the status toast.
                            if (gUserDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                GUtils.setUserName(GSignInActivity.this, gUserDataResponse.getData().getFname());
                                GUtils.setCardNumber(GSignInActivity.this, gUserDataResponse.getData().getCardnumber());
                                GUtils.setUniqueSessionId(GSignInActivity.this, gUserDataResponse.getData().getUniquesessionid());
                                GUtils.setCurrentEmail(GSignInActivity.this, gUserDataResponse.getData().getEmail());
                                GUtils.setProfilePic(GSignInActivity.this, gUserDataResponse.getData().getProfilerurl());
                                GUtils.setTotalPoints(GSignInActivity.this, gUserDataResponse.getData().getPointstotal());
                                GUtils.setPassword(GSignInActivity.this, gUserDataResponse.getData().getPassword());
                                GUtils.setPhoneNumber(GSignInActivity.this, gUserDataResponse.getData().getMobileno());
                                GUtils.setReferralCode(GSignInActivity.this, gUserDataResponse.getData().getReferralcode());
                                // Tagged separately from the phone login so the two sign-in paths
                                // can be told apart in analytics.
                                GApplication.getInstance().trackEvent("Registration", "Sign in Facebook", "");

                                handleDeviceId(gUserDataResponse);
                            }
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // As in login, failures are printed but not shown to the user.
            e.printStackTrace();
        }

    }


}
