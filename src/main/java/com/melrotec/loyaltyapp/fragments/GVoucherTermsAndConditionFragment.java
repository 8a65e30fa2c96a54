/*
 * Shows the voucher terms and conditions in a transparent WebView with accept and deny buttons.
 * initViews loads the terms page for the voucher section, building its address from the stored
 * language and country of residency. Each page start and finish calls requestDidStart and
 * requestDidFinish. Accepting pops this screen, stores the response given through
 * setVoucherResponse and opens a vouchers list that carries that response. Denying pops the screen
 * and stores null instead.
 */
package com.melrotec.loyaltyapp.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

/**
 * @description Display TERMS AND CONDITIONS data from webview
 */
public class GVoucherTermsAndConditionFragment extends GBaseFragment implements View.OnClickListener {

    private WebView termsWebView;
    /**
     * Must be set before the user accepts; the same string is saved to preferences and passed to
     * GMyVouchersFragment.
     */
    String voucherResponse;

    public String getVoucherResponse() {
        return voucherResponse;
    }

    public void setVoucherResponse(String voucherResponse) {
        this.voucherResponse = voucherResponse;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_terms_condition, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    /**
     * initialize views
     * webview to load webcontent
     */
    private void initViews() {
        GUtils.setThemeColor(getActivity(), fragmentView);
        termsWebView = (WebView) fragmentView.findViewById(R.id.termsWebView);
        termsWebView.setBackgroundColor(Color.TRANSPARENT);
        // The word voucher becomes the last path segment of the terms address.
        setTermsData("voucher");
        fragmentView.findViewById(R.id.tac_accepted).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.tac_deny).setVisibility(View.VISIBLE);
    }

    /**
     * set onclick listeners of each added views
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.tac_accepted).setOnClickListener(this);
        fragmentView.findViewById(R.id.tac_deny).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tac_accepted:
                finishView();
                // The order is pop, then save, then add: the stored response is in place before
                // the vouchers list is created.
                PreferenceUtils.saveVoucherResponse(activityContext, getVoucherResponse());
                showVoucherFragment();
                break;
            case R.id.tac_deny:
                finishView();
                // Storing null on deny replaces any voucher response saved earlier.
                PreferenceUtils.saveVoucherResponse(activityContext, null);
                break;
        }
    }

    /**
     * popBackStackImmediate finishes removing the top back stack entry before it returns, so the
     * accept path adds the new fragment only after the pop is complete.
     */
    private void finishView() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStackImmediate();
        ft.commit();
    }

    /**
     * load webview url to load webcontent
     */
    private void setTermsData(String urlEnd) {
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Every link followed inside the page is loaded in this same WebView instead of being
        // handed to another app.
        termsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }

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
        String languageToLoad;
        // Only a stored language of arabic, in any letter case, selects ar; every other value
        // selects en.
        if (PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic")) {
            languageToLoad = "ar";
        } else {
            languageToLoad = "en";
        }

        // String.replace turns each occurrence of api in the base address into the language code.
        // The terms path, the section name and a countryId query parameter holding the stored
        // country of residency are then appended.
        String url = "https://m.loyalty.example/public/api/".replace("api", languageToLoad) + "webviews/terms/" + urlEnd + "?countryId=" + PreferenceUtils.getCountryOfResidency(activityContext);
        termsWebView.loadUrl(url);

    }

    /**
     * show the vouchers list
     */
    private void showVoucherFragment() {
        GMyVouchersFragment gMyVouchersFragment = new GMyVouchersFragment();
        gMyVouchersFragment.setVoucherResponse(getVoucherResponse());
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The list is added on top of fragment_container, not swapped in. It is tagged and stacked
        // as myVoucherFragment, with the slide-up animations used for enter, exit, pop enter and
        // pop exit.
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, gMyVouchersFragment, "myVoucherFragment").addToBackStack("myVoucherFragment").commit();
    }
}
