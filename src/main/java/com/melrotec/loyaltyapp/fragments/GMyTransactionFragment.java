/*
 * Shows the user's transactions, a monthly points bar chart or warranty items on one screen,
 * switched by three tab buttons. Each tab click first restyles the buttons, then posts the same
 * JSON request body (brand, source, language, card number, session id) to a different profile
 * endpoint through GNetworkManager. The asynchronous callback parses the reply with Gson.
 * Depending on the status code it fills one content container, logs out when the session has
 * expired, or shows the server's status text in the no-data container. Every fill method and
 * noData make exactly one of four containers visible and hide the other three, and the transaction
 * list loads as soon as the view is created.
 */
package com.melrotec.loyaltyapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GMyTransactionAdapter;
import com.melrotec.loyaltyapp.adapter.GWarrantyAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GMyTransactionRequest;
import com.melrotec.loyaltyapp.response.GMyPointsDetailResponse;
import com.melrotec.loyaltyapp.response.GMyWarrantyResponse;
import com.melrotec.loyaltyapp.response.GTransactionResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

public class GMyTransactionFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Bound in initViews; it gets a fresh GMyTransactionAdapter on each successful transaction
     * fetch that has data.
     */
    private ListView transactionList;
    private ListView warrantyList;
    /**
     * Reused across points fetches; initChart replaces its data and labels each time.
     */
    private BarChart myPointChart;
    /**
     * X-axis labels for the chart, rebuilt on every initChart call and kept index-aligned with the
     * bar entries, including blank labels for padding bars.
     */
    private ArrayList<String> chartMonth;
    /**
     * Not used by this class itself; it is handed to the transaction adapter together with
     * shoppingListFragment.
     */
    private String shoppingListId;
    private GShoppingLisDetailFragment shoppingListFragment;

    public String getShoppingListId() {
        return shoppingListId;
    }

    /**
     * Read only when initTransactionData builds the adapter, so a value set after a transaction
     * response has been shown reaches the list only on the next history fetch.
     */
    public void setShoppingListId(String shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    public GShoppingLisDetailFragment getShoppingListFragment() {
        return shoppingListFragment;
    }

    /**
     * Like shoppingListId, this is captured by the adapter when it is created, not looked up
     * later.
     */
    public void setShoppingListFragment(GShoppingLisDetailFragment shoppingListFragment) {
        this.shoppingListFragment = shoppingListFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_transaction, container, false);
        initViews();
        setOnClickListener();
        fetchMyTransaction();

        return fragmentView;
    }

    private void initViews() {

        // Applies the theme colour to the whole screen; initChart applies it again to the chart
        // background on each points load.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));

        transactionList = (ListView) fragmentView.findViewById(R.id.transaction_list);
        warrantyList = (ListView) fragmentView.findViewById(R.id.my_warranty_list);

        myPointChart = (BarChart) fragmentView.findViewById(R.id.my_points_chart);
    }


    //------------------------------------------------------
    // My Transaction
    //------------------------------------------------------

    private void fetchMyTransaction() {

        // Fetching user transactions from server
        try {
            // Paired with the requestDidFinish call that opens the response callback, which runs
            // before any branch on the result.
            requestDidStart();

            GMyTransactionRequest gMyTransactionRequest = new GMyTransactionRequest();
            // Brand and source are fixed strings. Language, card number and session id are read
            // through GUtils for the current context, so every fetch sends the current values.
            gMyTransactionRequest.setBrand("happyME");
            gMyTransactionRequest.setSource("Mobile Device");
            gMyTransactionRequest
                    .setLanguage(GUtils.getLanguageString(activityContext));
            gMyTransactionRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gMyTransactionRequest.setUniquesessionid(GUtils
                    .getUniqueSessionId(activityContext));

            Gson gson = new Gson();
            String transactionReq = gson.toJson(gMyTransactionRequest);
            // The JSON string becomes the POST body. This constructor can throw, and that
            // exception, like anything else thrown before the post is queued, is caught and
            // printed below.
            StringEntity entity = new StringEntity(transactionReq);
            GNetworkManager.post(activityContext, "profile/FetchMyTransactions", entity,
                        new GNetworkManager.NetworkInterface() {
                            @Override
                            public void onResponse(
                                    GApiResponseWrapper baseResponse) {
                                // Called first so the request state ends on every path, including
                                // the transport-failure toast.
                                requestDidFinish();
                                if (baseResponse.isSuccess()) {
                                    Gson gson = new Gson();
                                    GTransactionResponse gTransactionResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(),
                                            GTransactionResponse.class);
                                    if (gTransactionResponse != null) {
                                        // A success code fills the list. Session expiry shows the
                                        // status text and logs out through the host, which must be
                                        // a GHomeActivity for the cast to hold. A failure code
                                        // shows the status text on the no-data screen. Any other
                                        // code leaves the screen as it was.
                                        if (gTransactionResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                            initTransactionData(gTransactionResponse);
                                        } else if (gTransactionResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                            showToast(gTransactionResponse
                                                    .getStatus());
                                            ((GHomeActivity) activityContext).logout();
                                        } else if (gTransactionResponse.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                                            noData();
                                            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), gTransactionResponse
                                                    .getStatus());
                                        }
                                    }

                                } else {
                                    // Transport-level failure: only a toast is shown, and the
                                    // visible container does not change.
                                    showToast(baseResponse.getMessage());
                                }
                            }
                        });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTransactionData(GTransactionResponse gTransactionResponse) {

        // A null or empty data list falls to the no-data branch with the server's status text. For
        // example, a success reply carrying an empty list shows that reply's status message.
        if (gTransactionResponse.getData() != null && gTransactionResponse.getData().size() > 0) {

            // Analytics are recorded only when there is something to show.
            GApplication.getInstance().trackEvent("Transactions", "My transactions", "");
            GApplication.getInstance().trackScreenView("transaction_history");

            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_warranty_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_points_chart_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_transaction_container).setVisibility(View.VISIBLE);

            // Shopping list id and fragment are passed as they are at this moment; see the setters
            // above.
            GMyTransactionAdapter gMyTransactionAdapter = new GMyTransactionAdapter(activityContext, gTransactionResponse.getData(), getShoppingListId(), shoppingListFragment);
            transactionList.setAdapter(gMyTransactionAdapter);

        } else {
            noData();
            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), gTransactionResponse
                    .getStatus());

        }

    }

    // Display no data found screen
    private void noData() {

        // Hides all three content containers. Callers that have a message set the text afterwards.
        // The empty-list paths of initChart and initWarrantyData do not, so the no-data view keeps
        // whatever text it last held.
        fragmentView.findViewById(R.id.my_points_chart_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.my_transaction_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.my_warranty_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.no_item_found).setVisibility(View.VISIBLE);

    }


    //------------------------------------------------------
    // My Points
    //------------------------------------------------------

    private void fetchMyPointsDetail() {

        // Fetching user points details from server
        try {
            requestDidStart();

            GMyTransactionRequest gMyTransactionRequest = new GMyTransactionRequest();
            gMyTransactionRequest.setBrand("happyME");
            gMyTransactionRequest.setSource("Mobile Device");
            gMyTransactionRequest
                    .setLanguage(GUtils.getLanguageString(activityContext));
            gMyTransactionRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gMyTransactionRequest.setUniquesessionid(GUtils
                    .getUniqueSessionId(activityContext));

            Gson gson = new Gson();
            String transactionReq = gson.toJson(gMyTransactionRequest);
            StringEntity entity = new StringEntity(transactionReq);
            // Same request body as the transaction fetch; only the endpoint path differs.
            GNetworkManager.post(activityContext, "profile/FetchMyPointsDetail", entity,
                        new GNetworkManager.NetworkInterface() {
                            @Override
                            public void onResponse(
                                    GApiResponseWrapper baseResponse) {
                                requestDidFinish();
                                if (baseResponse.isSuccess()) {
                                    Gson gson = new Gson();
                                    GMyPointsDetailResponse myPointsDetailResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(),
                                            GMyPointsDetailResponse.class);
                                    if (myPointsDetailResponse != null) {
                                        if (myPointsDetailResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                            // On success only the data list is used, and the chart
                                            // decides between drawing and the no-data screen.
                                            initChart(myPointsDetailResponse.getData());
                                        } else if (myPointsDetailResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                            showToast(myPointsDetailResponse.getStatus());
                                            ((GHomeActivity) activityContext).logout();
                                        } else if (myPointsDetailResponse.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                                            noData();
                                            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), myPointsDetailResponse
                                                    .getStatus());
                                        }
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

    // Fills the chart with fixed sample data
    private void setDummyData() {
        GMyPointsDetailResponse pointsDetailResponse = new GMyPointsDetailResponse();
        GMyPointsDetailResponse.GPointsData janPointsData = pointsDetailResponse.new GPointsData();
        GMyPointsDetailResponse.GPointsData febPointsData = pointsDetailResponse.new GPointsData();
        janPointsData.setMonth("Jan");
        janPointsData.setMonthPointsTotal(155.21F);

        febPointsData.setMonth("Feb");
        febPointsData.setMonthPointsTotal(355.21F);

        List<GMyPointsDetailResponse.GPointsData> gPointsDataList = new ArrayList<>();
        gPointsDataList.add(janPointsData);

        // The list has one item, so initChart pads it to three bars.
        initChart(gPointsDataList);
    }

    // Set the bar chart data
    private void initChart(List<GMyPointsDetailResponse.GPointsData> gPointsDataList) {

        // An empty list shows the no-data container without changing its message text.
        if (gPointsDataList.size() > 0) {
            // A new list on each call, so months from an earlier points load do not carry over
            // into the labels.
            chartMonth = new ArrayList<String>();
            GApplication.getInstance().trackScreenView("points_screen");
            GApplication.getInstance().trackEvent("Transactions", "Points", "");

            // Clears any child views the chart holds before the new data is set.
            if(myPointChart!=null && myPointChart.getChildCount()>0) {
                myPointChart.removeAllViews();
            }

            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_points_chart_container).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.my_transaction_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_warranty_container).setVisibility(View.GONE);

            LinearLayout monthLayout = (LinearLayout) fragmentView.findViewById(R.id.barchart_month_container);

            GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.chart_bg));

            // Removes the month rows from the previous load; without this, repeated taps on the
            // points tab would stack duplicate rows.
            if(monthLayout.getChildCount()>0){
                monthLayout.removeAllViews();
            }

            ArrayList<BarEntry> entries = new ArrayList<>();

            for (int i = 0; i < gPointsDataList.size(); i++) {

                chartMonth.add(gPointsDataList.get(i).getMonth());
                // BarEntry takes the value and an x index. The index is the list position i, which
                // matches chartMonth.get(i), so each bar lines up with its label.
                entries.add(new BarEntry(gPointsDataList.get(i).getMonthPointsTotal().floatValue(), i));

                // Inflated without a parent and then added to monthLayout, so there is one row per
                // month below the chart, in list order.
                View v = activityContext.getLayoutInflater().inflate(R.layout.bar_chart_month_layout, null);
                GUtils.setValueToView(v.findViewById(R.id.barchart_month), gPointsDataList.get(i).getMonth());
                // The total is shown as String.valueOf of the number, for example 155.21 shows as
                // "155.21".
                GUtils.setValueToView(v.findViewById(R.id.barchart_month_points_earned), String.valueOf(gPointsDataList.get(i).getMonthPointsTotal()));

                monthLayout.addView(v);
            }

            // Pad the chart to at least three bars
            if(entries.size()==1) {
                // Example: a single month "Jan" at 155.21 gives entries at indices 0, 1 and 2 with
                // values 155.21, 0 and 0, and labels "Jan", "" and "". Only the chart is padded;
                // monthLayout still has one row. Three or more months are left unchanged.
                entries.add(1, new BarEntry(0, 1));
                entries.add(2, new BarEntry(0, 2));
                chartMonth.add(1, "");
                chartMonth.add(2, "");
            }else if(entries.size()==2) {
                // Two months get one zero bar at index 2 with a blank label, again keeping labels
                // and entries the same length.
                entries.add(2, new BarEntry(0, 2));
                chartMonth.add(2, "");
            }

            BarDataSet dataSet = new BarDataSet(entries, "");
            // Numbers above the bars are turned off; each month's total appears in its row in
            // monthLayout instead.
            dataSet.setDrawValues(false);
            dataSet.setColor(Color.BLACK);

            // Labels and the data set are paired by index, so chartMonth must stay the same length
            // as entries, which the padding above keeps true.
            BarData data = new BarData(chartMonth, dataSet);
            myPointChart.setData(data); // set the data and list of labels into chart

            // Puts the month labels under the bars. animateY grows the bars over 1000 milliseconds
            // each time the chart is loaded.
            myPointChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            myPointChart.animateY(1000);

            // An empty description removes the chart's default description text.
            myPointChart.setDescription("");
        }else {
            noData();
        }
    }


    //------------------------------------------------------
    // My Warranty
    //------------------------------------------------------

    public void fetchMyWarrantyDetail() {

        // Fetching user warranty details from server
        try {
            // Public, so it can be called from outside this class. It does not restyle the tab
            // buttons itself; only onClick calls setWarrantyView first.
            requestDidStart();

            GMyTransactionRequest gMyTransactionRequest = new GMyTransactionRequest();
            gMyTransactionRequest.setBrand("happyME");
            gMyTransactionRequest.setSource("Mobile Device");
            gMyTransactionRequest
                    .setLanguage(GUtils.getLanguageString(activityContext));
            // Same fields as the other two requests, set in a different order, which does not
            // change the serialized content.
            gMyTransactionRequest.setUniquesessionid(GUtils
                    .getUniqueSessionId(activityContext));
            gMyTransactionRequest.setCardnumber(GUtils.getCardNumber(activityContext));

            Gson gson = new Gson();
            String transactionReq = gson.toJson(gMyTransactionRequest);
            StringEntity entity = new StringEntity(transactionReq);
            GNetworkManager.post(activityContext, "profile/FetchWarrantyDetail", entity,
                        new GNetworkManager.NetworkInterface() {
                            @Override
                            public void onResponse(
                                    GApiResponseWrapper baseResponse) {
                                requestDidFinish();
                                if (baseResponse.isSuccess()) {
                                    Gson gson = new Gson();
                                    GMyWarrantyResponse gMyWarrantyResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(),
                                            GMyWarrantyResponse.class);
                                    if (gMyWarrantyResponse != null) {
                                        if (gMyWarrantyResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                            // Passes only the data list. On the success path,
                                            // initWarrantyData decides between the list and the
                                            // no-data screen.
                                            initWarrantyData(gMyWarrantyResponse.getData());
                                        } else if (gMyWarrantyResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                            showToast(gMyWarrantyResponse
                                                    .getStatus());
                                            ((GHomeActivity) activityContext).logout();
                                        } else if (gMyWarrantyResponse.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                                            noData();
                                            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), gMyWarrantyResponse
                                                    .getStatus());
                                        }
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

    // Set warranty list data
    private void initWarrantyData(List<GMyWarrantyResponse.GMyWarrantyData> gMyWarrantyDataList) {

        // An empty list shows the no-data screen without updating its text.
        if(gMyWarrantyDataList.size()>0) {
            GApplication.getInstance().trackScreenView("warranty_screen");
            GApplication.getInstance().trackEvent("Transactions", "Warranty", "");

            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_points_chart_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_transaction_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_warranty_container).setVisibility(View.VISIBLE);

            // A new adapter on each successful fetch replaces the previous warranty list.
            GWarrantyAdapter gWarrantyAdapter = new GWarrantyAdapter(activityContext, gMyWarrantyDataList);
            warrantyList.setAdapter(gWarrantyAdapter);
        } else {
            noData();
        }
    }


    //------------------------------------------------------
    // Handle Click events
    //------------------------------------------------------

    private void setOnClickListener() {

        // All three tab buttons route to onClick, which tells them apart by view id.
        fragmentView.findViewById(R.id.my_transaction_history).setOnClickListener(this);
        fragmentView.findViewById(R.id.my_transaction_points).setOnClickListener(this);
        fragmentView.findViewById(R.id.my_transaction_warranty).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Each case restyles the tabs first and then fetches. The old content stays visible until
        // the response arrives and switches containers, or stays visible if the reply matches no
        // handled status code.
        switch (view.getId()) {
            case R.id.my_transaction_history:
                setTransactionView();
                fetchMyTransaction();
                break;

            case R.id.my_transaction_points:
                setChartView();
                fetchMyPointsDetail();
                break;

            case R.id.my_transaction_warranty:
                setWarrantyView();
                fetchMyWarrantyDetail();
                break;
        }
    }

    // Set Transaction selected view
    private void setTransactionView() {
        // The selected tab gets next_btn_bg with white text, and the other two get edit_small_bg
        // with black text. The casts below require these three ids to be TextViews in the layout.
        fragmentView.findViewById(R.id.my_transaction_history).setBackgroundResource(R.drawable.next_btn_bg);
        fragmentView.findViewById(R.id.my_transaction_points).setBackgroundResource(R.drawable.edit_small_bg);
        fragmentView.findViewById(R.id.my_transaction_warranty).setBackgroundResource(R.drawable.edit_small_bg);

        ((TextView) fragmentView.findViewById(R.id.my_transaction_history)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_points)).setTextColor(Color.BLACK);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_warranty)).setTextColor(Color.BLACK);
    }

    // Set bar chart view
    private void setChartView() {
        // Same scheme as setTransactionView, with the points tab selected.
        fragmentView.findViewById(R.id.my_transaction_history).setBackgroundResource(R.drawable.edit_small_bg);
        fragmentView.findViewById(R.id.my_transaction_points).setBackgroundResource(R.drawable.next_btn_bg);
        fragmentView.findViewById(R.id.my_transaction_warranty).setBackgroundResource(R.drawable.edit_small_bg);

        ((TextView) fragmentView.findViewById(R.id.my_transaction_history)).setTextColor(Color.BLACK);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_points)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_warranty)).setTextColor(Color.BLACK);
    }

    // Set warranty view
    private void setWarrantyView() {
        // Same scheme, with the warranty tab selected.
        fragmentView.findViewById(R.id.my_transaction_history).setBackgroundResource(R.drawable.edit_small_bg);
        fragmentView.findViewById(R.id.my_transaction_points).setBackgroundResource(R.drawable.edit_small_bg);
        fragmentView.findViewById(R.id.my_transaction_warranty).setBackgroundResource(R.drawable.next_btn_bg);

        ((TextView) fragmentView.findViewById(R.id.my_transaction_history)).setTextColor(Color.BLACK);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_points)).setTextColor(Color.BLACK);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_warranty)).setTextColor(Color.WHITE);


    }

}
