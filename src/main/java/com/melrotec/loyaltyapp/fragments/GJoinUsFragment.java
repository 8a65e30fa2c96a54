/*
 * Shows server-supplied join-us text as formatted HTML and offers a register button. onCreateView
 * inflates and themes the layout, wires the button, then posts the user's language to the getJoin
 * endpoint, and the callback fills the scrollable text view. A register tap is handled by
 * logout(true).
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.response.GJoinUsDataResponse;
import com.melrotec.loyaltyapp.utils.GTagHandler;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GJoinUsFragment extends GBaseFragment implements View.OnClickListener {
    /**
     * Filled only after a reply that succeeds and carries the success status code; otherwise it
     * keeps its laid-out text.
     */
    private TextView joinUsText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_join_us,container,false);
        initViews();
        setOnClickListener();
        // The request starts before the view is returned; initViews has already bound joinUsText,
        // so the callback can use it.
        getJoinUsData();
        return fragmentView;
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.join_us_register).setOnClickListener(this);
    }

    private void initViews(){
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        joinUsText = (TextView) fragmentView.findViewById(R.id.join_us_text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.join_us_register:
                joinUs();
                break;
        }
    }

    private void getJoinUsData() {
        try {
            // Matched by requestDidFinish at the top of the callback, on success and on failure
            // alike.
            requestDidStart();
            JSONObject joinUsJsonObject = new JSONObject();
            joinUsJsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity stringEntity = new StringEntity(
                    joinUsJsonObject.toString(), "UTF-8");
            // The body is a JSON object holding only the language, sent as UTF-8.
            GNetworkManager.postData(activityContext, "getJoin", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GJoinUsDataResponse gJoinUsDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(),
                                GJoinUsDataResponse.class);
                        // A transport success can still carry another status code; then the text
                        // is left as it was and no toast is shown.
                        if(gJoinUsDataResponse != null && gJoinUsDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE){
                            // The content is parsed as HTML with no image getter, and GTagHandler
                            // receives the tags that Html.fromHtml does not handle itself.
                            joinUsText.setText(Html.fromHtml(gJoinUsDataResponse.getData().getContent(),null,new GTagHandler()));
                            // Lets the TextView scroll its own content instead of relying on an
                            // outer scroll view.
                            joinUsText.setMovementMethod(new ScrollingMovementMethod());
                        }


                    }else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the request are only logged.
            e.printStackTrace();
        }
    }

    private void joinUs(){
        logout(true);
    }
}
