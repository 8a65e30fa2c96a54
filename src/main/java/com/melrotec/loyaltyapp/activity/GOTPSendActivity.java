/*
 * Verifies a one-time code for a registration whose GRegisterRequest arrives in the intent extra
 * REGISTER_REQUEST. Sending posts the mobile number, the typed code, the language and the country
 * of residency to users/checkOtp. A response carrying GNetworkConstants.SUCCESS_CODE opens
 * GPasswordSetActivity with the same request object. Resending posts the mobile, email, first name
 * and country to users/getOtp and shows the returned status text. Each network call is bracketed
 * by requestDidStart and requestDidFinish from the base class.
 */
package com.melrotec.loyaltyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GRegisterRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GOTPSendActivity extends GBaseActivity implements View.OnClickListener {

    /**
     * Registration data read once in onCreate. It is null when the intent has no REGISTER_REQUEST
     * extra.
     */
    private GRegisterRequest gRegisterRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set. Only the click handlers and the forward to the password
        // screen use it.
        getRegisterData();
        setContentView(R.layout.activity_otp_view);
        GUtils.setThemeColor(this, findViewById(R.id.otp_send_container));
        initViews();
        setOnClickListener();
    }

    private void getRegisterData() {
        gRegisterRequest = (GRegisterRequest) getIntent().getSerializableExtra("REGISTER_REQUEST");
    }

    private void setOnClickListener() {
        findViewById(R.id.otp_send).setOnClickListener(this);
        findViewById(R.id.resend_otp).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otp_send:
                checkOTP();
                break;
            case R.id.resend_otp:
                resendOTP();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void resendOTP() {
        // Progress starts before the body is built. requestDidFinish runs in the response callback
        // whatever the status is.
        requestDidStart();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", gRegisterRequest.getMobileno());
            jsonObject.put("email", gRegisterRequest.getEmailid());
            jsonObject.put("name", gRegisterRequest.getFname());
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(this));
            // The JSON goes out as a UTF-8 string entity, so names and emails in non-Latin scripts
            // keep their characters.
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            GNetworkManager.postData(GOTPSendActivity.this, "users/getOtp", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    GBaseResponseBean gBaseResponseBean;
                    Gson gson = new Gson();
                    // The raw JSON is read again as a GBaseResponseBean. A non-empty status string
                    // is shown as a toast, whether or not it reports success.
                    gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                    if (gBaseResponseBean != null) {
                        if (gBaseResponseBean.getStatus() != null && gBaseResponseBean.getStatus().length() > 0) {
                            showToast(gBaseResponseBean.getStatus());
                        }
                    }
                    requestDidFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkOTP() {
        // An empty or null value shows otp_empty_message and sends nothing.
        String otp = GUtils.getValueFromView(findViewById(R.id.otp_text));
        if (otp != null && otp.length() > 0) {

            try {
                requestDidStart();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mobile", gRegisterRequest.getMobileno());
                jsonObject.put("otp", GUtils.getValueFromView(findViewById(R.id.otp_text)));
                jsonObject.put("language", GUtils.getLanguageString(GOTPSendActivity.this));
                jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(this));

                StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                GNetworkManager.postData(GOTPSendActivity.this, "users/checkOtp", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        // Progress ends first, so the indicator is cleared on every branch,
                        // including when the parsing below throws.
                        requestDidFinish();
                        try {
                            // A failed wrapper shows its own message. A successful one still needs
                            // statusCode equal to SUCCESS_CODE before moving on; otherwise the
                            // server's status text is shown.
                            if (baseResponse.isSuccess()) {
                                GBaseResponseBean gBaseResponseBean;
                                Gson gson = new Gson();
                                gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                                if (gBaseResponseBean != null) {
                                    if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                        startPasswordSetActivity();
                                    } else if (gBaseResponseBean.getStatus() != null && gBaseResponseBean.getStatus().length() > 0) {
                                        showToast(gBaseResponseBean.getStatus());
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
        } else {
            showToast(getString(R.string.otp_empty_message));
        }
    }

    /**
     * Passes the same GRegisterRequest forward. This screen is not finished, so Back returns to
     * it.
     */
    private void startPasswordSetActivity() {

        final Intent passwordSetIntent = new Intent(this, GPasswordSetActivity.class);
        passwordSetIntent.putExtra("REGISTER_REQUEST", gRegisterRequest);
        startActivity(passwordSetIntent);
    }


    private void initViews() {

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);

        final TextView textView = (TextView) findViewById(R.id.resend_otp);
        SpannableString content = new SpannableString(getResources().getString(R.string.resend_otp));
        // Underlines the whole resend label by spanning from index 0 to its full length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);


    }
}
