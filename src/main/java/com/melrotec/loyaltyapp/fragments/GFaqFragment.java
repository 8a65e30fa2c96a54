/*
 * Shows FAQ content by loading a language-specific web page into a WebView. The loading indicator
 * is tied to the page's start and finish events. Links stay inside the same WebView. getFaqData
 * instead posts the language to "getFaqContent" and renders the returned HTML into faqTex through
 * GTagHandler.
 */
package com.melrotec.loyaltyapp.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.response.GFAQResponse;
import com.melrotec.loyaltyapp.utils.GTagHandler;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GFaqFragment extends GBaseFragment {

    private TextView faqTex;
    private WebView faqWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_faq, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        faqTex=(TextView) fragmentView.findViewById(R.id.faq_text);
        faqWebView = (WebView) fragmentView.findViewById(R.id.faqWebView);
        faqWebView.setBackgroundColor(Color.TRANSPARENT);
        setFaqData();
    }

    private void setFaqData() {
        faqWebView.getSettings().setJavaScriptEnabled(true);
        faqWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Every link is loaded in this same WebView, and returning true stops the system from
        // handing the URL to another app.
        faqWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


            // Start and finish run once for each page load, including pages reached by links, so
            // the indicator appears again on every navigation.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                requestDidStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                requestDidFinish();
            }

        });
        // The language is English unless the stored preference equals "arabic" ignoring case, in
        // which case it is "ar".
        String languageToLoad ="en";
        if( PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic")){
            languageToLoad="ar";
        }
        // The "api" path segment is swapped for the language code
        String url = "https://m.loyalty.example/public/api/".replace("api",languageToLoad)+"webviews/faq?countryId="+PreferenceUtils.getCountryOfResidency(activityContext);
        faqWebView.loadUrl(url);
    }

    private void getFaqData() {
        try {
            requestDidStart();
            JSONObject faqJsonObject = new JSONObject();
            faqJsonObject.put("language", GUtils.getLanguageString(activityContext));

            StringEntity stringEntity = new StringEntity(faqJsonObject.toString(), "UTF-8");

            GNetworkManager.postData(activityContext, "getFaqContent", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GFAQResponse gfaqResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GFAQResponse.class);
                        // The text is only set when the parsed status code equals SUCCESS_CODE. A
                        // successful call with any other code leaves faqTex unchanged and shows
                        // nothing.
                        if (gfaqResponse != null && gfaqResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            faqTex.setText(Html.fromHtml(gfaqResponse.getData().getContent(), null, new GTagHandler()));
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
