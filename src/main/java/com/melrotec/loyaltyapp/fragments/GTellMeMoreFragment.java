/*
 * Shows the program's "tell me more" screen, where two header buttons switch between two WebViews:
 * one for an about page and one for a charter page. Each page is loaded once, from a URL built
 * from the saved language and country of residency. On creation the screen also posts a getAbout
 * request; its parsed response fills a text view with HTML content and supplies the website and
 * social links that the link buttons open. Every button click goes through one onClick switch, and
 * terms and conditions open as a GTermsAndConditionFragment added on top with a back-stack entry.
 * Progress is reported through requestDidStart/requestDidFinish, both for the API call and for
 * every WebView page load.
 */
package com.melrotec.loyaltyapp.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.response.GTellMeMoreResponse;
import com.melrotec.loyaltyapp.utils.GTagHandler;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GTellMeMoreFragment extends GBaseFragment implements View.OnClickListener {

    private Button tellMeMoreHeader, charterHeader;
    private TextView tellMeMoreText;
    private WebView charterWebView, tellMeMoreWebView;
    /**
     * Holds the last parsed getAbout response. It stays null until the callback runs, so every
     * link button checks it before reading its data.
     */
    private GTellMeMoreResponse gTellMeMoreResponse;
    /**
     * These flags make each WebView load its URL only on its first selection. Later toggles only
     * switch visibility, so the page that is already loaded is kept.
     */
    private boolean isFirstTimeTellMeMore=true;
    private boolean isFirstTimeCharter=true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView is the inherited field that every later findViewById goes through, so it
        // must be set before initViews runs.
        fragmentView = inflater.inflate(R.layout.fragment_tell_me_more, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("tell_me_more_screen");
    }

    /**
     * The views are looked up before getTellMeMoreData and selectTellMeMore use them.
     * selectTellMeMore makes the about tab the starting one and begins loading its page at once.
     */
    private void initViews(){
        GApplication.getInstance().trackEvent("Tell me more", "Tell me more", "");
        GUtils.setThemeColor(getActivity(), fragmentView);
        tellMeMoreText = (TextView) fragmentView.findViewById(R.id.about_text);
        tellMeMoreHeader = (Button) fragmentView.findViewById(R.id.tell_me_more_select);
        charterHeader = (Button) fragmentView.findViewById(R.id.charter_select);
        charterWebView = (WebView) fragmentView.findViewById(R.id.charter_webview);
        tellMeMoreWebView = (WebView) fragmentView.findViewById(R.id.tell_me_more_webview);
        // Transparent backgrounds let the themed layout show through behind the web pages.
        charterWebView.setBackgroundColor(Color.TRANSPARENT);
        tellMeMoreWebView.setBackgroundColor(Color.TRANSPARENT);
        getTellMeMoreData();
        selectTellMeMore();
    }

    private void setOnClickListener(){
        fragmentView.findViewById(R.id.go_to_website).setOnClickListener(this);
        fragmentView.findViewById(R.id.go_to_facebook).setOnClickListener(this);
        fragmentView.findViewById(R.id.go_to_twitter).setOnClickListener(this);
        fragmentView.findViewById(R.id.go_to_instagram).setOnClickListener(this);
        fragmentView.findViewById(R.id.tell_me_more_terms_conditions).setOnClickListener(this);
        fragmentView.findViewById(R.id.tell_me_more_select).setOnClickListener(this);
        fragmentView.findViewById(R.id.charter_select).setOnClickListener(this);
    }

    /**
     * Posts {"language": ..., "countryId": ...} as a JSON body to getAbout. The callback runs
     * later, and only then is gTellMeMoreResponse set.
     */
    private void getTellMeMoreData(){

        try {
            requestDidStart();
            JSONObject tellMeMoreJsonObject = new JSONObject();
            tellMeMoreJsonObject.put("language", GUtils.getLanguageString(activityContext));
            tellMeMoreJsonObject.put("countryId",  PreferenceUtils.getCountryOfResidency(activityContext));
            StringEntity stringEntity = new StringEntity(tellMeMoreJsonObject.toString());
            GNetworkManager.postData(activityContext, "getAbout", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // The progress indicator is closed before any parsing, so it ends on both
                    // success and failure.
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        gTellMeMoreResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GTellMeMoreResponse.class);
                        // The field is assigned even when the status code is not SUCCESS_CODE, so
                        // the link buttons can still use that data while the text stays unchanged.
                        if(gTellMeMoreResponse!=null && gTellMeMoreResponse.getStatusCode()== GNetworkConstants.SUCCESS_CODE){

                            if(gTellMeMoreResponse.getData()!=null && gTellMeMoreResponse.getData().getContent()!=null){
                                // Html.fromHtml gets no image getter, and GTagHandler is passed as
                                // the tag handler that Html calls for tags it does not handle
                                // itself.
                                tellMeMoreText.setText(Html.fromHtml(gTellMeMoreResponse.getData().getContent(),null,new GTagHandler()));
                            }

                        }
                    } else {
                        // Only a failed request shows a toast. A null parse result or a
                        // non-success status code passes silently.
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        }
        catch (Exception e){
            // Errors while building the body, from JSON put or entity encoding, are only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // All seven listeners registered in setOnClickListener arrive here, and an id without a
        // case does nothing.
        switch (view.getId()){

            case R.id.tell_me_more_select:
                selectTellMeMore();
                break;

            case R.id.charter_select:
                selectCharter();
                break;

            case R.id.tell_me_more_terms_conditions:
                // Passing false with no other setter means the terms screen hides the accept and
                // deny buttons and loads the general terms.
                showTermsCondition(false);
                break;

            case R.id.go_to_website:
                // The link buttons do nothing until a response with its data has been parsed into
                // gTellMeMoreResponse.
                if(gTellMeMoreResponse!=null && gTellMeMoreResponse.getData()!=null){
                    GUtils.showWebBrowser(activityContext, gTellMeMoreResponse.getData().getWebsiteUrl());
                }
                break;

            case R.id.go_to_facebook:
                if(gTellMeMoreResponse!=null && gTellMeMoreResponse.getData()!=null){
                    GUtils.showWebBrowser(activityContext, gTellMeMoreResponse.getData().getFacebookUrl());
                }
                break;

            case R.id.go_to_twitter:
                if(gTellMeMoreResponse!=null && gTellMeMoreResponse.getData()!=null){
                    GUtils.showWebBrowser(activityContext, gTellMeMoreResponse.getData().getTwitterUrl());
                }
                break;

            case R.id.go_to_instagram:
                if(gTellMeMoreResponse!=null && gTellMeMoreResponse.getData()!=null){
                    GUtils.showWebBrowser(activityContext, gTellMeMoreResponse.getData().getInstagramUrl());
                }
                break;
        }

    }

    /**
     * Marks the charter tab as selected by swapping visibility and swapping the two headers'
     * backgrounds and text colours. The WebView setup below runs on every selection, but only the
     * load is guarded by isFirstTimeCharter.
     */
    private void selectCharter(){
        fragmentView.findViewById(R.id.tell_me_more_webview).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.charter_webview).setVisibility(View.VISIBLE);
        tellMeMoreHeader.setBackgroundResource(R.drawable.edit_small_bg);
        tellMeMoreHeader.setTextColor(Color.BLACK);
        charterHeader.setBackgroundResource(R.drawable.long_btn_bg);
        charterHeader.setTextColor(Color.WHITE);
        charterWebView.getSettings().setJavaScriptEnabled(true);

        charterWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        charterWebView.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps followed links inside this WebView instead of
            // handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page load, including links followed inside the page, shows and then hides
                // the progress indicator through these two callbacks.
                requestDidStart();
            }

            public void onPageFinished(WebView view, String url) {
                requestDidFinish();
            }
        });
        String languageToLoad  = "en";
        // Any saved language other than "arabic", ignoring case, falls back to "en".
        if (PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic"))
            languageToLoad = "ar";
        String url="https://m.rewards-club.example/public/api/"+"webviews/charter?countryId=";
        // the "api" path segment is swapped for the language code
        url=url.replace("api",languageToLoad);
        url=url+PreferenceUtils.getCountryOfResidency(activityContext);
        // The flag is cleared before loading, so switching tabs back and forth never reloads the
        // charter page.
        if(isFirstTimeCharter) {
            isFirstTimeCharter=false;
            charterWebView.loadUrl(url);
        }
    }

    /**
     * Mirrors selectCharter with the roles reversed. Because initViews calls it, the about page
     * starts loading as soon as the view is created.
     */
    private void selectTellMeMore(){
        fragmentView.findViewById(R.id.charter_webview).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.tell_me_more_webview).setVisibility(View.VISIBLE);
        tellMeMoreHeader.setBackgroundResource(R.drawable.long_btn_bg);
        tellMeMoreHeader.setTextColor(Color.WHITE);
        charterHeader.setBackgroundResource(R.drawable.edit_small_bg);
        charterHeader.setTextColor(Color.BLACK);
        tellMeMoreWebView.getSettings().setJavaScriptEnabled(true);

        tellMeMoreWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        tellMeMoreWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                requestDidStart();
            }

            public void onPageFinished(WebView view, String url) {
               requestDidFinish();
            }
        });
        String languageToLoad  = "en";
        if (PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic"))
            languageToLoad = "ar";
        String url="https://m.rewards-club.example/public/api/"+"webviews/tellmemore?countryId=";
        // the "api" path segment is swapped for the language code
        url=url.replace("api",languageToLoad);
        // Yields the same URL shape as the charter tab, ending in webviews/tellmemore?countryId=
        // followed by the country id.
        url=url+PreferenceUtils.getCountryOfResidency(activityContext);;
        if(isFirstTimeTellMeMore) {
            isFirstTimeTellMeMore=false;
            tellMeMoreWebView.loadUrl(url);
        }
    }

    /**
     * The terms fragment is added over fragment_container rather than replacing it, so this screen
     * stays underneath and back returns to it.
     */
    private void showTermsCondition(boolean fromAddMember){

        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        GTermsAndConditionFragment gTermsAndConditionFragment  = new GTermsAndConditionFragment();
        gTermsAndConditionFragment.setFromAddMember(fromAddMember);
        // The same slide pair is used for enter, exit, pop-enter and pop-exit, and the entry is
        // tagged "termsConditionFragment".
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gTermsAndConditionFragment, "termsConditionFragment").addToBackStack("termsConditionFragment").commit();


    }
}
