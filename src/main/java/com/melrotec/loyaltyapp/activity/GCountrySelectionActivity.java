/*
 * Lets the user choose a country of residence from a list fetched from the server, then moves on
 * to sign-in or, for a guest, to registration. onCreate clears the first-launch flag, builds the
 * views and posts the fetch, and the response fills the spinner. setCountryData records a chosen
 * country's name, id and code in the label, the field and preferences. The Next button checks the
 * label that setCountryData fills to decide whether a choice was made, and passes the stored id
 * along.
 */
package com.melrotec.loyaltyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.GFetchCountryAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GBaseRequestBean;
import com.melrotec.loyaltyapp.request.GRegisterRequest;
import com.melrotec.loyaltyapp.response.GFetchCountryResidenceResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GCountrySelectionActivity extends GBaseActivity implements View.OnClickListener {
    private Spinner fetchCountrySpinner;
    /**
     * Empty until setCountryData runs; this is the id that is saved and forwarded when Next is
     * pressed.
     */
    private String countryOfResidenceId = "";
    /**
     * Read from the IS_GUEST extra and false when that extra is absent; it selects the
     * registration path in startSignInActivity.
     */
    private boolean isGuest=false;
    private GRegisterRequest gRegisterRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGuest=getIntent().getBooleanExtra("IS_GUEST",false);
        GUtils.setStatusBarColor(this);
        GUtils.setFirstTimeLaunch(this, false);
        setContentView(R.layout.activity_country_selection);
        GUtils.setThemeColor(this,findViewById(R.id.country_selection_container));
        initViews();
        setOnClickListener();

        // The only checked failure is building the request body; it is printed, and the spinner
        // then stays empty.
        try {
            fetchCountry();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("country_selection_screen");

    }

    private void initViews() {
        fetchCountrySpinner = (Spinner) findViewById(R.id.fetch_country_recidency_spinner);
    }

    private void setOnClickListener() {
        findViewById(R.id.country_selection_next).setOnClickListener(this);
        findViewById(R.id.country_text).setOnClickListener(this);
        findViewById(R.id.country_text_drop_down).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_text:
                // The label and the arrow beside it both open the spinner's list by clicking it
                // programmatically.
                fetchCountrySpinner.performClick();

                break;
            case R.id.country_text_drop_down:
                fetchCountrySpinner.performClick();
                break;
            case R.id.country_selection_next:
                startSignInActivity();
                break;
        }
    }

    private void startSignInActivity() {
        // A null label value means no country was chosen, so a prompt is shown instead of
        // navigating.
        if (!(GUtils.getValueFromView(findViewById(R.id.country_text)) == null)) {
            PreferenceUtils.setCountryOfResidency(this, countryOfResidenceId);
            if(isGuest){
                gRegisterRequest = new GRegisterRequest();
                // For guests, the chosen id travels to registration inside the request object
                // placed in the REGISTER_REQUEST extra.
                gRegisterRequest.setCountryofresidenceid(countryOfResidenceId);
                Intent registerIntent =new Intent(this,GRegisterActivity.class);
                registerIntent.putExtra("REGISTER_REQUEST", gRegisterRequest);
                startActivity(registerIntent);
            }else {
                // Passing false keeps this screen on the back stack, so going back returns to the
                // country choice.
                startActivityForClass(GSignInActivity.class, false);
            }
        } else {
            showToast(getResources().getString(R.string.please_select_country));
        }

    }

    private void fetchCountry() throws UnsupportedEncodingException {
        requestDidStart();
        GBaseRequestBean gBaseRequestBean = new GBaseRequestBean();
        gBaseRequestBean.setBrand("happyME");
        gBaseRequestBean.setSource("Mobile Device");
        gBaseRequestBean.setLanguage(GUtils.getLanguageString(this));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(gBaseRequestBean);
        StringEntity entity = new StringEntity(jsonObject);
        GNetworkManager.post(this, "profile/FetchCountryofResidence", entity, new GNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(GApiResponseWrapper baseResponse) {
                // The progress dialog from requestDidStart is dismissed before any branch, so it
                // closes on success and on every failure path.
                requestDidFinish();

                if (baseResponse.isSuccess()) {
                    try {
                        Gson gson = new Gson();
                        GFetchCountryResidenceResponse gFetchCountryResidenceResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GFetchCountryResidenceResponse.class);
                        // A response body that parses to null is ignored and no message is shown.
                        if(gFetchCountryResidenceResponse != null) {
                            // 10000 is the success status code of the service
                            if (gFetchCountryResidenceResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                populateCountrySpinner(gFetchCountryResidenceResponse.getData());
                            } else {
                                showToast(gFetchCountryResidenceResponse.getStatus());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(baseResponse.getMessage());
                }
            }
        });

    }

    private void populateCountrySpinner(List<GFetchCountryResidenceResponse.GCountry> fetchCountryDatas) {
        // The adapter receives this activity both as its context and as a separate argument, along
        // with the fetched country list.
        GFetchCountryAdapter gFetchCountryAdapter = new GFetchCountryAdapter(this, R.layout.simple_spinner_list_item, fetchCountryDatas, this,null);
        fetchCountrySpinner.setAdapter(gFetchCountryAdapter);

    }

    public void setCountryData(String countryName, String countryId,String countryCode) {
        // The dropdown is closed first. The id is then kept both in the field and in preferences,
        // and the name is written to the label that startSignInActivity checks.
        GUtils.hideSpinnerDropDown(fetchCountrySpinner);
        countryOfResidenceId = countryId;
        PreferenceUtils.setCountryOfResidency(this, countryId);
        GUtils.setValueToView(findViewById(R.id.country_text), countryName);
        PreferenceUtils.saveCountryCode(this, countryCode);

    }
}
