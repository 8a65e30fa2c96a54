/*
 * Shows the OTP screen with the theme colour applied. A tap on phone_change only checks whether
 * the OTP field is empty and shows a prompt toast if it is; the entered value is not used any
 * further.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GChangeNumberOTPFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * This field hides the one inherited from GBaseFragment. The inherited fragmentView therefore
     * stays null for this fragment, and all lookups here go through this field.
     */
    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_otp, container,
                false);

        initViews();

        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        fragmentView.findViewById(R.id.phone_change).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.phone_change:

                // A null from GUtils.getValueFromView means that no OTP was entered.
                if (GUtils.getValueFromView(fragmentView.findViewById(R.id.opt)) == null) {
                    showToast(getResources().getString(R.string.change_number_message));
                }

                break;


        }
    }
}
