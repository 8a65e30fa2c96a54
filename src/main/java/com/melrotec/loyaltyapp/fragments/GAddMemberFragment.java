/*
 * Lets the holder of a group card add a member by card number, which can be typed or scanned with
 * the ZXing intent integrator. Tapping Add first checks that a card number is present, then checks
 * the stored terms-accepted flag. If the terms are not yet accepted, a terms fragment is pushed on
 * top and given a reference to this fragment. Otherwise addGroupMemberStatus posts the admin and
 * member card numbers to the server. Every server response clears the terms flag. On success the
 * fragment sets the global IS_MEMBER_ADDED flag and pops the back stack. setGroupMembers must be
 * called before the view is created, because initViews reads the value only once.
 */
package com.melrotec.loyaltyapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GUpdateMemberStatusRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import cz.msebera.android.httpclient.entity.StringEntity;

public class GAddMemberFragment extends GBaseFragment implements View.OnClickListener {
    /**
     * Text written into the add_member_group_member view. It is read only in initViews, so setting
     * it after onCreateView has no visible effect.
     */
    private String groupMembers;

    public void setGroupMembers(String groupMembers) {
        this.groupMembers = groupMembers;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigns the inherited fragmentView field, so the other methods must not run before this
        // line. initViews, the click handlers and addGroupMemberStatus all look up their views
        // through it.
        fragmentView = inflater.inflate(R.layout.fragment_add_member, container,
                false);

        initViews();
        setOnClickListener();

        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        GUtils.setValueToView(fragmentView.findViewById(R.id.add_member_group_member), groupMembers);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.add_member_add).setOnClickListener(this);
        fragmentView.findViewById(R.id.add_member_scan).setOnClickListener(this);
        fragmentView.findViewById(R.id.add_member_terms_conditions).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.add_member_scan:

                scanBarcode();

                break;

            case R.id.add_member_add:

                // A null from GUtils.getValueFromView is taken to mean that no card number was
                // entered, so the user gets a prompt instead of a request.
                if (GUtils.getValueFromView(fragmentView.findViewById(R.id.add_member_edit_text)) == null) {
                    showToast(getResources().getString(R.string.add_member_card_member));

                } else {

                    checkTermsAccepted();

                }
                break;

            case R.id.add_member_terms_conditions:

                // The terms link opens the terms screen with the group flag set. The Add path uses
                // showTermsCondition, which sets the add-member flag instead.
                showTermsView(true);

                break;


        }

    }

    /**
     * Scan barcode to get the member card number
     */
    public void scanBarcode() {

        // Wrapping this fragment makes the scanner start through Fragment.startActivityForResult,
        // so its result comes back to this fragment's onActivityResult.
        final FragmentIntentIntegrator fragmentIntentIntegrator = new FragmentIntentIntegrator(this);
        fragmentIntentIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the scanner's, and those
        // results go to the superclass instead.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() != null) {
                // Only non-null contents are copied, so a cancelled scan leaves the typed card
                // number as it was. When contents are present, they replace whatever the field
                // held.
                setScannedData("" + scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set Scanned data to card number editext
     */
    public void setScannedData(String scannedData) {

        GUtils.setValueToView(fragmentView.findViewById(R.id.add_member_edit_text), scannedData);
    }

    /**
     * An ad-hoc class that sends the result to a fragment.
     */
    public final class FragmentIntentIntegrator extends IntentIntegrator {
        private final Fragment fragment;

        public FragmentIntentIntegrator(Fragment fragment) {
            // The integrator is built on the host activity, so the fragment must be attached when
            // this runs; otherwise getActivity returns null.
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        @Override
        protected void startActivityForResult(Intent intent, int code) {
            // Routes the scan launch through the fragment rather than the activity, so that the
            // request code and result are delivered to the fragment.
            fragment.startActivityForResult(intent, code);
        }
    }

    /**
     * Check if term condition is accepted or not
     */
    private void checkTermsAccepted() {

        // The flag is cleared after every server response, so each add needs the terms to be
        // accepted again.
        if (GUtils.isTACAccepted(activityContext)) {
            addGroupMemberStatus();
        } else {
            showTermsCondition(true);
        }

    }

    /**
     * Pushes the terms fragment in group mode on top of this one, reached from the terms link.
     */
    private void showTermsView(boolean fromGroup) {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        GTermsAndConditionFragment gTermsAndConditionFragment = new GTermsAndConditionFragment();
        gTermsAndConditionFragment.setFromGroup(fromGroup);
        gTermsAndConditionFragment.setAddMemberFragment(this);
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up,
                R.anim.slide_out_up);
        // The terms fragment is added rather than replacing this one, so this screen stays
        // underneath. The back-stack entry lets Back remove only the terms fragment.
        ft.add(R.id.fragment_container, gTermsAndConditionFragment,
                "termsConditionFragment").addToBackStack("termsConditionFragment").commit();

    }

    /**
     * Same push as showTermsView but with the add-member flag, used when Add is pressed before the
     * terms are accepted.
     */
    private void showTermsCondition(boolean fromAddMember) {

        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        GTermsAndConditionFragment gTermsAndConditionFragment = new GTermsAndConditionFragment();
        gTermsAndConditionFragment.setFromAddMember(fromAddMember);
        gTermsAndConditionFragment.setAddMemberFragment(this);
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up,
                R.anim.slide_out_up);
        ft.add(R.id.fragment_container, gTermsAndConditionFragment,
                "termsConditionFragment").addToBackStack("termsConditionFragment").commit();
    }


    /**
     * Add Group Member to Group Card
     */
    public void addGroupMemberStatus() {

        try {
            // The progress dialog is shown before the request is built, and it is dismissed only
            // inside the response callback.
            requestDidStart();
            GUpdateMemberStatusRequest gUpdateMemberStatusRequest = new GUpdateMemberStatusRequest();
            gUpdateMemberStatusRequest.setBrand("happyME");
            gUpdateMemberStatusRequest.setSource("Mobile Device");
            gUpdateMemberStatusRequest.setLanguage(GUtils.getLanguageString(activityContext));
            // The admin card number comes from the stored session. The member card number comes
            // from the edit text.
            gUpdateMemberStatusRequest.setAdmincardnumber(GUtils.getCardNumber(activityContext));
            gUpdateMemberStatusRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gUpdateMemberStatusRequest.setMembercardnumber(GUtils.getValueFromView(fragmentView.findViewById(R.id.add_member_edit_text)));

            Gson gson = new Gson();
            String jsonRequest = gson.toJson(gUpdateMemberStatusRequest);

            StringEntity stringEntity = new StringEntity(jsonRequest);
            GNetworkManager.post(activityContext, "profile/ValidateMemberAdd", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // Dismisses the dialog and clears the terms flag before the outcome is looked
                    // at, so both happen on success and on failure alike.
                    requestDidFinish();
                    // Reset Term accepted
                    GUtils.setTACAccepted(activityContext, false);

                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        // Re-parses the wrapper's JSON into GBaseResponseBean to get the status
                        // text and status code.
                        GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (gBaseResponseBean != null) {
                            // The server's status text is shown before the code is checked, so the
                            // user sees it on session expiry and on rejection too.
                            showToast(gBaseResponseBean.getStatus());

                            // A session-expiry code logs out through GHomeActivity, so the
                            // fragment must be hosted by that activity or the cast fails.
                            if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                ((GHomeActivity) activityContext).logout();
                            } else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // Static flag that other screens can read to learn that a member
                                // was added.
                                GConstants.IS_MEMBER_ADDED = true;
                                // Leaves the screen by immediately popping the most recent
                                // back-stack entry.
                                finishView();

                            }
                        }

                    } else {
                        // Reached when the wrapper reports a failure; the wrapper's own message is
                        // shown.
                        showToast(baseResponse.getMessage());
                    }

                }
            });

        } catch (Exception e) {
            // Exceptions from building or sending the request are only logged.
            e.printStackTrace();
        }
    }

    /**
     * Close the View
     */
    private void finishView() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStackImmediate();
        ft.commit();
    }
}
