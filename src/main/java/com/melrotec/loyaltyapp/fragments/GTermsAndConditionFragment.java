/*
 * Shows terms and conditions in a WebView, loading the group, warranty or general page according
 * to flags the caller sets before the view is created. Callers configure the screen through
 * setters, which decide whether the accept and deny buttons appear and what each one does. Both
 * buttons first pop this screen off the back stack. The choice then goes to a
 * GNotificationsFragment, to GHomeActivity with the stored membership data, or, in the add-member
 * flow, is recorded and passed to the GAddMemberFragment.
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
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.response.GTermsResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GTermsAndConditionFragment extends GBaseFragment implements View.OnClickListener {

    private WebView termsWebView;
    private boolean isFromAddMember=false;
    private GAddMemberFragment gAddMemberFragment;
    /**
     * Together these four strings describe a group-membership request. The GHomeActivity path runs
     * only when all four are non-null.
     */
    private String memberCardNumber,adminCardNumber,messageId,groupStatus;
    private boolean isFromGroup=false;
    private GNotificationsFragment gNotificationsFragment;
    private boolean isFromWarranty=false;

    /**
     * Every setter must be called before onCreateView, because initViews reads the flags only
     * once.
     */
    public void setFromGroup(boolean fromGroup) {
        isFromGroup = fromGroup;
    }

    public void setAddMemberFragment(GAddMemberFragment gAddMemberFragment) {
        this.gAddMemberFragment = gAddMemberFragment;
    }

    public void setFromAddMember(boolean fromAddMember) {
        isFromAddMember = fromAddMember;
    }

    public void setFromWarranty(boolean fromWarranty) {
        isFromWarranty = fromWarranty;
    }

    public void setMemberCardNumber(String memberCardNumber) {
        this.memberCardNumber = memberCardNumber;
    }

    public void setAdminCardNumber(String cardNumber) {
        adminCardNumber = cardNumber;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setGroupStatus(String groupStatus) {
        this.groupStatus = groupStatus;
    }
    public void setgNotificationsFragment(GNotificationsFragment gNotificationsFragment) {
        this.gNotificationsFragment = gNotificationsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_terms_condition, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews(){

        GUtils.setThemeColor(getActivity(), fragmentView);
        termsWebView=(WebView)fragmentView.findViewById(R.id.termsWebView);
        termsWebView.setBackgroundColor(Color.TRANSPARENT);
        // The accept button is shown only in the add-member flow. Otherwise it keeps the
        // visibility the layout gives it.
        if(isFromAddMember){
            fragmentView.findViewById(R.id.tac_accepted).setVisibility(View.VISIBLE);
        }
        // Deny is shown only when the result has somewhere to go: a notifications fragment, or
        // complete membership data for the activity.
        if(gNotificationsFragment!=null || (messageId!=null && adminCardNumber!=null && memberCardNumber!=null && groupStatus!=null)){
            fragmentView.findViewById(R.id.tac_deny).setVisibility(View.VISIBLE);
        }
        // Group terms take priority: if the group or add-member flag is set together with
        // warranty, "group" is loaded.
        if(isFromAddMember || isFromGroup){
            setTermsData("group");
        }
        else if(isFromWarranty){
            setTermsData("warranty");
        }else{
            setTermsData("general");
        }

    }

    private void setOnClickListener(){
        fragmentView.findViewById(R.id.tac_accepted).setOnClickListener(this);
        fragmentView.findViewById(R.id.tac_deny).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.tac_accepted:
                // The screen is popped before the result is handed on. The branches are tried in
                // order, and only the first match runs.
                finishView();
                if(gNotificationsFragment!=null){
                    gNotificationsFragment.updateGroupMemberStatus(memberCardNumber,adminCardNumber,messageId,groupStatus);
                }
                else  if(messageId!=null && adminCardNumber!=null && memberCardNumber!=null && groupStatus!=null){
                    ((GHomeActivity)activityContext).updateGroupMemberStatus(memberCardNumber,adminCardNumber,messageId,groupStatus);
                }
                else if(gAddMemberFragment!=null && isFromAddMember){
                    // Only the add-member path saves acceptance through GUtils.setTACAccepted, and
                    // it then tells the add-member screen to continue.
                    GUtils.setTACAccepted(activityContext,true);
                    gAddMemberFragment.addGroupMemberStatus();
                }
                break;

            case R.id.tac_deny:
                finishView();
                if(gNotificationsFragment!=null){
                    // Denying uses the same update calls, but with GConstants.GROUP_DELETE in
                    // place of the stored groupStatus.
                    gNotificationsFragment.updateGroupMemberStatus(memberCardNumber,adminCardNumber,messageId,GConstants.GROUP_DELETE);
                }
                else  if(messageId!=null && adminCardNumber!=null && memberCardNumber!=null && groupStatus!=null){
                    ((GHomeActivity)activityContext).updateGroupMemberStatus(memberCardNumber,adminCardNumber,messageId,GConstants.GROUP_DELETE);
                }
                break;

        }
    }

    /**
     * popBackStackImmediate removes the top back-stack entry synchronously, so the terms screen is
     * gone before onClick runs its callbacks.
     */
    private void finishView(){
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStackImmediate();
        ft.commit();


    }
    private void setTermsData(String urlEnd){
        termsWebView.getSettings().setJavaScriptEnabled(true);

        termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        termsWebView.setWebViewClient(new WebViewClient() {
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
        String url="https://m.rewards-club.example/public/api/"+"webviews/terms/"+urlEnd+"?countryId=";
        // the "api" path segment is swapped for the language code
        url=url.replace("api",languageToLoad);
        url=url+PreferenceUtils.getCountryOfResidency(activityContext);
        // The page loads with no first-time guard, since initViews calls this once each time the
        // view is created.
        termsWebView.loadUrl(url);
    }

    private void getTermsData(){

        try {
            requestDidStart();
            JSONObject termsJsonObject = new JSONObject();
            termsJsonObject.put("language", GUtils.getLanguageString(activityContext));

            StringEntity stringEntity = new StringEntity(termsJsonObject.toString());
            GNetworkManager.postData(activityContext, "getTerms", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GTermsResponse gTermsResponse= gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GTermsResponse.class);
                        if(gTermsResponse!=null && gTermsResponse.getStatusCode()== GNetworkConstants.SUCCESS_CODE){

                            if(isFromAddMember || isFromGroup){
                                termsWebView.loadData(gTermsResponse.getData().getGroup(),"text/html","UTF-8");
                            }
                            else if(isFromWarranty){
                                termsWebView.loadData(gTermsResponse.getData().getWarranty(),"text/html","UTF-8");
                            }else{
                                termsWebView.loadData(gTermsResponse.getData().getGeneral(),"text/html","UTF-8");
                            }

                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
