/*
 * Shows terms and conditions in a WebView. The page address is built from the stored language and
 * country of residency, and a progress dialog stays up while a page loads. The back control in the
 * title bar closes the screen. getTermsData is a second path: it posts the language to "getTerms"
 * and renders the returned HTML into the text view.
 */
package com.melrotec.loyaltyapp.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.response.GTermsResponse;
import com.melrotec.loyaltyapp.utils.GTagHandler;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GTermsConditionActivity extends GBaseActivity implements View.OnClickListener {

    private TextView termsText;
    private WebView termsWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);

        initViews();
        setOnClickListener();
    }


    /**
     * initialising views widgets of class
     */

    private void initViews() {
        GUtils.setThemeColor(this, findViewById(R.id.main_container));
        this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        termsText = (TextView) findViewById(R.id.terms_text);
        termsWebView = (WebView) findViewById(R.id.terms_web_view);
        // "general" becomes the last path segment of the terms address.
        setTermsData("general");

        // A transparent background lets the theme color set above show behind the page.
        termsWebView.setBackgroundColor(Color.TRANSPARENT);

    }

    private void setTermsData(String urlEnd) {

        termsWebView.getSettings().setJavaScriptEnabled(true); // enable javascript

        termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        termsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps followed links inside this
                // WebView instead of handing them to a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including redirects and followed links, so the
                // progress dialog tracks each load.
                requestDidStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                requestDidFinish();

            }
        });

        String languageToLoad;

        // Any language other than "arabic" loads the English page.
        if (PreferenceUtils.getLanguage(this).equalsIgnoreCase("arabic")) {
            languageToLoad = "ar";
        } else {
            languageToLoad = "en";
        }

        // replace swaps the "api" path segment of the base address for "ar" or "en"; the country
        // of residency is sent as the countryId query parameter.
        String url = "https://m.rewards-portal.example/public/api/".replace("api", languageToLoad) + "webviews/terms/" + urlEnd + "?countryId=" + PreferenceUtils.getCountryOfResidency(this);
        termsWebView.loadUrl(url);
    }

    private void setOnClickListener() {
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title back control is the only view registered with this listener.
            case R.id.title_back: {
                finish();
            }
        }
    }


    /**
     * Fetching terms text data from server
     */

    private void getTermsData() {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            // The request body carries only the language string.
            jsonObject.put("language", GUtils.getLanguageString(this));

            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(this, "getTerms", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // The progress dialog is dismissed before the result is checked, so it closes
                    // on failure too.
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GTermsResponse gTermsResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GTermsResponse.class);
                        // Text is set only for the success status code; Html.fromHtml passes tags
                        // it does not handle itself to GTagHandler.
                        if (gTermsResponse != null && gTermsResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            termsText.setText(Html.fromHtml(gTermsResponse.getData().getGeneral(), null, new GTagHandler()));
                            // ScrollingMovementMethod lets the TextView scroll long terms by
                            // itself.
                            termsText.setMovementMethod(new ScrollingMovementMethod());
                        }
                    } else {
                        // The server message is shown as a toast when the call fails.
                        showToast(baseResponse.getMessage());
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
