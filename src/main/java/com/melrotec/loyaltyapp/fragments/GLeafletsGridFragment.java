/*
 * Lists leaflets from the server in a single-column RecyclerView and opens the chosen one in
 * GLeafletActivity. On view creation it records a screen view, themes the container and posts the
 * language and country of residence to getNewLeaflets. The parsed reply is stored in
 * gLeafLetResponseBean, which initList and the item click callback both read. The adapter and
 * layout manager are set only after a reply with at least one leaflet arrives.
 */
package com.melrotec.loyaltyapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GLeafletActivity;
import com.melrotec.loyaltyapp.adapter.GLeafLetGridAdapter;
import com.melrotec.loyaltyapp.adapter.GMyTransactionDetailAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.GLeaflet;
import com.melrotec.loyaltyapp.response.GLeafLetResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GLeafletsGridFragment extends GBaseFragment {
    private RecyclerView leafletsGridView;
    /**
     * Last parsed reply; click positions index into its leaflet list.
     */
    private GLeafLetResponseBean gLeafLetResponseBean;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_leaflets_grid,container,false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        GApplication.getInstance().trackScreenView("leaflets");
        leafletsGridView = (RecyclerView) fragmentView.findViewById(R.id.leaflets_grid_view);
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        // The request is sent while the view is being created; the list itself is built later, in
        // the callback.
        getLeafletsData();
    }

    private void initList(){
        // The theme is applied again here, once the reply has arrived.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        // A missing or empty leaflet list leaves the RecyclerView without an adapter, so the
        // screen shows no items and no message.
        if (gLeafLetResponseBean != null && gLeafLetResponseBean.getData() != null && gLeafLetResponseBean.getData().getLeaflets() != null && gLeafLetResponseBean.getData().getLeaflets().size() > 0) {
            // The click interface is borrowed from GMyTransactionDetailAdapter. index is the
            // tapped position, so tapping the third cell gives 2 and opens the third leaflet in
            // the list.
            GLeafLetGridAdapter gLeafLetGridAdapter = new GLeafLetGridAdapter(gLeafLetResponseBean.getData().getLeaflets(),activityContext,new GMyTransactionDetailAdapter.ClickListener() {
                @Override
                public void onclickPosition(int index, View v) {
                    if(gLeafLetResponseBean != null && gLeafLetResponseBean.getData() != null && gLeafLetResponseBean.getData().getLeaflets() != null) {
                        GLeaflet gLeaflet = gLeafLetResponseBean.getData().getLeaflets().get(index);
                        GApplication.getInstance().trackEvent("Leaflets","Visit",gLeaflet.getCoverName());
                        showLeafLetImagesView(gLeaflet);
                    }
                }
            });
            leafletsGridView.setAdapter(gLeafLetGridAdapter);
            // A span count of 1 turns the grid into a single column.
            leafletsGridView.setLayoutManager(new GridLayoutManager(activityContext,1));
        }
    }

    private void showLeafLetImagesView(GLeaflet gLeaflet){
        Intent leafLetIntent = new Intent(activityContext,GLeafletActivity.class);
        // The whole leaflet travels as the "LEAFLETS" extra, which requires GLeaflet to be
        // Parcelable or Serializable.
        leafLetIntent.putExtra("LEAFLETS",gLeaflet);
        startActivity(leafLetIntent);
    }

    private void getLeafletsData() {
        try {
            requestDidStart();
            JSONObject leafLetsJsonObject = new JSONObject();
            leafLetsJsonObject.put("language", GUtils.getLanguageString(activityContext));
            // The country of residence comes from stored preferences, not from the device locale.
            leafLetsJsonObject.put("country", PreferenceUtils.getCountryOfResidency(activityContext));
            StringEntity stringEntity = new StringEntity(
                    leafLetsJsonObject.toString(), "UTF-8");
            GNetworkManager.postData(activityContext, "getNewLeaflets", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        // Replaces any earlier reply; a null parse result skips initList, so the
                        // old list stays.
                        gLeafLetResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(),
                                GLeafLetResponseBean.class);
                    if(gLeafLetResponseBean != null){ initList();
                    }
                    }else {
                        // Transport failures surface only as a toast of the wrapper's message.
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
