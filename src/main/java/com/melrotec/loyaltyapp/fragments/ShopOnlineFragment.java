/*
 * Displays the shop online page in the app's theme colours, and its single button opens the online
 * store address through GUtils.openLink.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.utils.GUtils;

/**
 * @description shop online page give a option to open url to browse the online shop
 */
public class ShopOnlineFragment extends GBaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_shop_online, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void setOnClickListener() {

        fragmentView.findViewById(R.id.shop_online).setOnClickListener(this);
    }

    /**
     * initialize here all the required views
     */
    private void initViews() {
        // The theme colour is applied only to the main_container view, not to the whole fragment
        // view.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shop_online:
                // The store address is fixed here and does not change with language or country,
                // unlike the terms page address.
                GUtils.openLink("http://www.store.example/", activityContext);
                break;
        }
    }
}
