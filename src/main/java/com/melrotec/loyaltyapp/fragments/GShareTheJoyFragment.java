/*
 * Shows the user's referral code and lets them share an invitation by SMS, email or the system
 * share sheet. All three routes send the same text, built by getMessage.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.utils.GUtils;

/**
*  share the joy fragment.
*/

public class GShareTheJoyFragment extends GBaseFragment implements View.OnClickListener{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_share_the_joy, container, false);

        // The theme colour is applied to the whole inflated view rather than to an inner
        // container.
        GUtils.setThemeColor(getActivity(), fragmentView);


        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {

        // An analytics event is logged every time the view is created, not only the first time.
        GApplication.getInstance().trackEvent("Share the smiles","Share the smiles","");

        GUtils.setValueToView(fragmentView.findViewById(R.id.my_code), GUtils.getReferralCode(activityContext));
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.send_sms).setOnClickListener(this);
        fragmentView.findViewById(R.id.send_mail).setOnClickListener(this);
        fragmentView.findViewById(R.id.share_data).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_sms:
                // The empty last argument leaves the SMS recipient blank for the user to fill in.
                GUtils.sendSMSMessage(activityContext, getMessage(), "");
                break;
            case R.id.send_mail:
                GUtils.sendEmail(activityContext, "", getMessage(), "");
                break;
            case R.id.share_data:
                GUtils.shareData(activityContext, getMessage());
                break;
        }
    }

    /**
     * Replaces the "####" placeholder with the referral code, then appends a newline and the
     * landing page URL. For example, code AB12 gives the message text with AB12 in place, followed
     * by the URL on its own line.
     */
    private String getMessage() {
        return getString(R.string.share_message_referral).replace("####", GUtils.getReferralCode(activityContext)) + "\n" + GConstants.LANDING_PAGE_URL;
    }
}
