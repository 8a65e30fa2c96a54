/*
 * Shows the signed-in user's vouchers in two tabs: a list of new vouchers and a bar chart of used
 * ones. onCreateView inflates the layout and binds the views. onViewCreated then parses the JSON
 * string stored through setVoucherResponse with setVoucher, the same parser the
 * "profile/fetchmyvoucher" callback uses. setVoucher keeps the parsed bean in
 * gVoucherResponseBean, which showNewVoucher reads later. The used-voucher tab is filled by a
 * separate request whose result only feeds the chart. Each request is wrapped in
 * requestDidStart/requestDidFinish. Sharing a voucher or opening its card pushes another fragment
 * over this one onto the back stack.
 */
package com.melrotec.loyaltyapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GFetchCountryAdapter;
import com.melrotec.loyaltyapp.adapter.GVoucherAdapter;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.GVoucher;
import com.melrotec.loyaltyapp.request.GBaseRequestBean;
import com.melrotec.loyaltyapp.request.GFetchProfileRequest;
import com.melrotec.loyaltyapp.request.GVoucherRequestBean;
import com.melrotec.loyaltyapp.response.GFetchCountryResidenceResponse;
import com.melrotec.loyaltyapp.response.GUserGroupDataResponse;
import com.melrotec.loyaltyapp.response.GVoucherResponseBean;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GMyVouchersFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Hidden country picker; taps on the country label or its arrow open it through performClick,
     * and setCountryData closes it again.
     */
    private Spinner fetchCountrySpinner;
    private ListView voucherListView;
    private TextView noDataTextView;
    /**
     * Device width from GUtils.getDeviceWidth minus 40, truncated to int, then handed to
     * GVoucherAdapter; a width of 400 gives 360.
     */
    private int imageWidthInDp;
    /**
     * Last new-voucher response parsed by setVoucher, null until the first parse; the used-voucher
     * callback declares its own local of the same name, so it never replaces this one.
     */
    private GVoucherResponseBean gVoucherResponseBean;
    private BarChart myPointChart;
    /**
     * X-axis labels for the used-voucher chart, rebuilt on each populateOldVoucher call and kept
     * index-aligned with the bar entries.
     */
    private ArrayList<String> availableDate;

    /**
     * Raw JSON for the new-voucher list; it must be set before onViewCreated runs, because that is
     * the only place it is read.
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

        // fragmentView is the inherited root view; initViews looks every widget up through it, so
        // it must be assigned first.
        fragmentView = inflater.inflate(R.layout.fragment_vouchers, container, false);
        initViews();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No request is made here; a response supplied beforehand is shown straight away, and a
        // null string makes Gson return null, so setVoucher changes nothing.
        setVoucher(getVoucherResponse());
    }

    /**
     * Passes this fragment to the adapter together with a null argument and the spinner row
     * layout.
     */
    private void populateCountrySpinner(List<GFetchCountryResidenceResponse.GCountry> fetchCountryDatas) {
        GFetchCountryAdapter gFetchCountryAdapter = new GFetchCountryAdapter(activityContext, R.layout.simple_spinner_list_item, fetchCountryDatas, null, this);
        fetchCountrySpinner.setAdapter(gFetchCountryAdapter);
    }

    private void initViews() {
        // Measured once per view creation and reused for every voucher row later.
        imageWidthInDp = (int) (GUtils.getDeviceWidth(activityContext) - 40);
        noDataTextView = (TextView) fragmentView.findViewById(R.id.no_data);
        fetchCountrySpinner = (Spinner) fragmentView.findViewById(R.id.fetch_country_recidency_spinner);
        voucherListView = (ListView) fragmentView.findViewById(R.id.voucher_list);
        myPointChart = (BarChart) fragmentView.findViewById(R.id.my_voucher_chart);
        // The two tab buttons and both country controls all route to onClick below.
        fragmentView.findViewById(R.id.new_voucher).setOnClickListener(this);
        fragmentView.findViewById(R.id.used_voucher).setOnClickListener(this);
        fragmentView.findViewById(R.id.country_text).setOnClickListener(this);
        fragmentView.findViewById(R.id.country_text_drop_down).setOnClickListener(this);

        // Applies the theme colour to the outer container after all views are bound.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
    }

    /**
     * Lets the encoding exception from StringEntity escape to the caller instead of catching it. A
     * successful country fetch with SUCCESS_CODE fills the spinner and only then chains into
     * fetchVoucherApi, so vouchers load after countries on this path.
     */
    private void fetchCountry() throws UnsupportedEncodingException {
        requestDidStart();
        GBaseRequestBean gBaseRequestBean = new GBaseRequestBean();
        gBaseRequestBean.setBrand("happyME");
        gBaseRequestBean.setSource("Mobile Device");
        gBaseRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(gBaseRequestBean);
        StringEntity entity = null;
        entity = new StringEntity(jsonObject);
        GNetworkManager.post(activityContext, "profile/FetchCountryofResidence", entity,
                new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        // Ends the progress state before any branching, so both the success and
                        // error paths clear it.
                        requestDidFinish();
                        if (baseResponse.isSuccess()) {
                            try {
                                Gson gson = new Gson();
                                // The wrapper's JSON object is turned back into a string and
                                // parsed into the typed response; any parse or null error falls to
                                // the catch below and is only printed.
                                GFetchCountryResidenceResponse gFetchCountryResidenceResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GFetchCountryResidenceResponse.class);
                                if (gFetchCountryResidenceResponse != null) {
                                    if (gFetchCountryResidenceResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                        populateCountrySpinner(gFetchCountryResidenceResponse.getData());
                                        fetchVoucherApi();
                                    } else {
                                        // Any status code other than SUCCESS_CODE shows the
                                        // server's status text and skips the voucher fetch.
                                        showToast(gFetchCountryResidenceResponse.getStatus());
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(baseResponse.getMessage());
                        }
                    }
                });

    }

    /**
     * Posts the card number, session id, language, brand and source to "profile/fetchmyvoucher".
     * It hands the raw JSON to setVoucher, so a refreshed list goes through the same parsing and
     * status handling as the response given at creation.
     */
    public void fetchVoucherApi() {

        GVoucherRequestBean gVoucherRequestBean = new GVoucherRequestBean();
        gVoucherRequestBean.setCardnumber(GUtils.getCardNumber(activityContext));
        gVoucherRequestBean.setBrand("happyME");
        gVoucherRequestBean.setSource("Mobile Device");
        gVoucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
        gVoucherRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(gVoucherRequestBean);
        requestDidStart();
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject);
            GNetworkManager.post(activityContext, "profile/fetchmyvoucher", entity,
                    new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper baseResponse) {
                            requestDidFinish();
                            if (baseResponse.isSuccess()) {
                                // A successful call with no JSON object leaves the screen
                                // unchanged and shows no message.
                                if (baseResponse.getJsonObjectResponse() != null) {
                                    setVoucher(baseResponse.getJsonObjectResponse().toString());
                                }
                            } else {
                                showToast(baseResponse.getMessage());
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the status text as the empty message, sets that message's visibility from the data
     * size, and then branches on the status code. The final status toast runs for every non-null
     * bean. For example, SUCCESS_CODE with three vouchers hides the empty message, fills the list
     * and toasts the status.
     */
    private void setVoucher(String baseResponse) {

        try {
            Gson gson = new Gson();
            // Assigns the field before any checks, so even a response with an error code becomes
            // what showNewVoucher later reads.
            gVoucherResponseBean = gson.fromJson(baseResponse, GVoucherResponseBean.class);
            if (gVoucherResponseBean != null) {
                if (gVoucherResponseBean.getStatus() != null) {
                    // The same TextView serves as the empty message, so its text is whatever
                    // status the server last sent.
                    noDataTextView.setText(gVoucherResponseBean.getStatus());
                }
                if (gVoucherResponseBean.getData() == null || gVoucherResponseBean.getData().size() == 0) {
                    noDataTextView.setVisibility(View.VISIBLE);
                } else {
                    noDataTextView.setVisibility(View.GONE);
                }
                // A session-expired code logs the user out through the host activity; the cast
                // assumes the host is a GHomeActivity.
                if (gVoucherResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                    showToast(gVoucherResponseBean.getStatus());
                    ((GHomeActivity) activityContext).logout();
                } else if (gVoucherResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                    if (gVoucherResponseBean != null && gVoucherResponseBean.getData() != null && gVoucherResponseBean.getData().size() > 0) {
                        initVoucherList(gVoucherResponseBean.getData());
                    }
                } else if (gVoucherResponseBean.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                    // With FAILURE_CODE the list view is hidden, while the empty message's
                    // visibility still depends only on the data size set above.
                    voucherListView.setVisibility(View.GONE);
                }
                // Reached after every branch, including after logout on session expiry.
                showToast(gVoucherResponseBean.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data list is captured as final, so item clicks index into the same list the adapter
     * renders.
     */
    private void initVoucherList(final ArrayList<GVoucher> data) {

        // The share callback forwards the voucher id to fetchMyGroupMembers, which decides whether
        // the share screen can open.
        voucherListView.setAdapter(new GVoucherAdapter(activityContext, data, new VoucherShareListener() {
            @Override
            public void onVoucherSelected(String voucherId) {

                fetchMyGroupMembers(voucherId);
            }
        }, imageWidthInDp));
        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used directly as an index into data, which assumes adapter
                // rows follow list order one to one.
                showCouponCard(data.get(i).getVoucherid());
            }
        });
    }

    /**
     * Method To make network call to fetch the current user group members to share
     * on share event selected.
     * after fetching this user will be transitioned to the share user screen.
     */

    public void fetchMyGroupMembers(final String voucherId) {
        // Exceptions thrown while building or posting the request are caught here and printed; the
        // progress state begun just below is only ended from the response callback.
        try {
            requestDidStart();
            GFetchProfileRequest gFetchProfileRequest = new GFetchProfileRequest();
            gFetchProfileRequest.setBrand("happyME");
            gFetchProfileRequest.setSource("Mobile Device");
            gFetchProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gFetchProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gFetchProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            Gson gson = new Gson();
            String profileRequest = gson.toJson(gFetchProfileRequest);
            StringEntity entity = new StringEntity(profileRequest);

            GNetworkManager.post(activityContext, "profile/FetchMyGroupMembers", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        // Parses the response into group data; no null check is made on the result
                        // before reading its status code.
                        GUserGroupDataResponse gUserDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GUserGroupDataResponse.class);
                        // Status codes other than the three tested produce no toast and no
                        // navigation.
                        if (gUserDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE ||
                                gUserDataResponse.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                            // 10000 and 20000 open the share screen, 30000 logs the user out.
                            goToSharePage(gUserDataResponse, voucherId);
                        } else if (gUserDataResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            showToast(gUserDataResponse.getStatus());
                            ((GHomeActivity) activityContext).logout();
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


    /**
     * Needs a non-null member list with more than one entry. One member gives the only-admin
     * message, for example, while three members open the share screen. A null list shows the
     * server status instead, which covers a FAILURE_CODE response that carries no data.
     */
    private void goToSharePage(GUserGroupDataResponse gUserDataResponse, String voucherId) {
        if (gUserDataResponse.getData() != null) { // check if the group member list exists.
            if (gUserDataResponse.getData().size() > 1) { // group member exist go to the share view.
                // The share fragment gets no shopping-list data, only the voucher id, the group
                // response and a back reference to this fragment.
                GSShareFragment gShareFragment = new GSShareFragment();
                gShareFragment.setgShoppingListData(null);
                gShareFragment.setVoucherId(voucherId);
                gShareFragment.setgUserDataResponse(gUserDataResponse);
                gShareFragment.setgMyVouchersFragment(this);
                FragmentManager fm = activityContext.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The same slide animations are used for enter, exit and the matching back-stack
                // pop.
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up,
                        R.anim.slide_out_up);
                // Uses add rather than replace, so this fragment stays underneath, and the back
                // stack entry lets Back remove the share screen.
                ft.add(R.id.fragment_container, gShareFragment,
                        "GShoppingShareFragment").addToBackStack("GShoppingShareFragment").commit();
            } else {
                // group member not exist.
                showToast(activityContext.getResources().getString(R.string.shopping_list_share_error_only_admin));
            }
        } else {
            showToast(gUserDataResponse.getStatus());
        }
    }

    /**
     * set data to the country spinner
     */

    public void setCountryData(String countryName, String countryId) {
        // Closes the drop-down first and then shows only the country name in the label view.
        GUtils.hideSpinnerDropDown(fetchCountrySpinner);
        GUtils.setValueToView(fragmentView.findViewById(R.id.country_text), countryName);
    }

    @Override
    public void onClick(View v) {
        // The new tab switches locally with no request, while the used tab always goes to the
        // network before anything changes on screen.
        switch (v.getId()) {
            case R.id.country_text:
                fetchCountrySpinner.performClick();
                break;
            case R.id.country_text_drop_down:
                fetchCountrySpinner.performClick();
                break;
            case R.id.new_voucher:
                showNewVoucher();
                break;
            case R.id.used_voucher:
                // The view moves to the used tab only if this request returns at least one
                // voucher; on error or empty data the new tab stays visible.
                fetchOldVoucherApi();
                break;
            default:
                break;
        }
    }

    private void showNewVoucher() {
        // Reads the last response parsed by setVoucher, not the used-voucher list, to decide
        // whether the empty message shows on the new tab; with none parsed, it shows.
        if (gVoucherResponseBean == null || gVoucherResponseBean.getData() == null || gVoucherResponseBean.getData().size() == 0) {
            noDataTextView.setVisibility(View.VISIBLE);
        } else {
            noDataTextView.setVisibility(View.GONE);
        }
        // The redemption-date header belongs to the used tab only, so it is hidden here.
        fragmentView.findViewById(R.id.new_voucher_container).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.used_voucher_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.date_redemed).setVisibility(View.GONE);
        ((Button) fragmentView.findViewById(R.id.used_voucher)).setBackgroundResource(R.drawable.edit_small_bg);
        ((Button) fragmentView.findViewById(R.id.used_voucher)).setTextColor(Color.BLACK);
        ((Button) fragmentView.findViewById(R.id.new_voucher)).setBackgroundResource(R.drawable.long_btn_bg);
        ((Button) fragmentView.findViewById(R.id.new_voucher)).setTextColor(Color.WHITE);
    }

    /**
     * Always hides the empty message; its only caller is populateOldVoucher, which runs only with
     * a non-empty used list.
     */
    private void showOldVoucher() {
        fragmentView.findViewById(R.id.date_redemed).setVisibility(View.VISIBLE);
        noDataTextView.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.new_voucher_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.used_voucher_container).setVisibility(View.VISIBLE);
        ((Button) fragmentView.findViewById(R.id.used_voucher)).setBackgroundResource(R.drawable.long_btn_bg);
        ((Button) fragmentView.findViewById(R.id.used_voucher)).setTextColor(Color.WHITE);
        ((Button) fragmentView.findViewById(R.id.new_voucher)).setBackgroundResource(R.drawable.edit_small_bg);
        ((Button) fragmentView.findViewById(R.id.new_voucher)).setTextColor(Color.BLACK);
    }

    /**
     * Posts the same request fields as fetchVoucherApi, but to "profile/MyUsedVoucher". The result
     * goes to a local bean, so the new-voucher state read by showNewVoucher is left as it was.
     */
    private void fetchOldVoucherApi() {
        requestDidStart();
        GVoucherRequestBean gVoucherRequestBean = new GVoucherRequestBean();
        gVoucherRequestBean.setCardnumber(GUtils.getCardNumber(activityContext));
        gVoucherRequestBean.setBrand("happyME");
        gVoucherRequestBean.setSource("Mobile Device");
        gVoucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
        gVoucherRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(gVoucherRequestBean);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject);
            GNetworkManager.post(activityContext, "profile/MyUsedVoucher", entity,
                    new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper baseResponse) {
                            requestDidFinish();
                            if (baseResponse.isSuccess()) {
                                try {
                                    Gson gson = new Gson();
                                    GVoucherResponseBean gVoucherResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GVoucherResponseBean.class);

                                    // The chart is drawn only for SUCCESS_CODE with at least one
                                    // voucher; success with an empty list just toasts the status.
                                    if (gVoucherResponseBean != null && gVoucherResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE
                                            && gVoucherResponseBean.getData() != null && gVoucherResponseBean.getData().size() > 0) {
                                        populateOldVoucher(gVoucherResponseBean.getData());
                                    } else if (gVoucherResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                        ((GHomeActivity) activityContext).logout();
                                    }
                                    // The status toast appears on success as well, and after the
                                    // session-expiry logout.
                                    if (gVoucherResponseBean.getStatus() != null) {
                                        showToast(gVoucherResponseBean.getStatus());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(baseResponse.getMessage());
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each redeemed amount is split on a single space and its second token becomes the bar height,
     * so "A 12.50" gives 12.5. A string with fewer than two tokens or a non-numeric second token
     * throws, and the exception goes to the caller's catch, so neither the chart nor the tab
     * changes.
     */
    private void populateOldVoucher(ArrayList<GVoucher> gVouchers) {

        ArrayList<BarEntry> entries = new ArrayList<>();
        availableDate = new ArrayList<>();
        for (int i = 0; i < gVouchers.size(); i++) {

            availableDate.add(gVouchers.get(i).getRedemptiondate());
            String redeemedAmountArray[] = gVouchers.get(i).getRedeemedamount().split(" ");
            // In this chart API the second BarEntry argument is the x index, which pairs bar i
            // with label i in availableDate.
            entries.add(new BarEntry(Float.parseFloat(redeemedAmountArray[1]), i));
        }

        // pad the chart to at least three bars
        if(entries.size() == 1) {
            // With one used voucher, the entries become x indexes 0, 1 and 2 with zero heights and
            // blank labels at 1 and 2; inserting by index keeps entries and labels the same
            // length.
            entries.add(1, new BarEntry(0f, 1));
            entries.add(2, new BarEntry(0f, 2));
            availableDate.add(1,"");
            availableDate.add(2,"");
        }
        else if(entries.size() == 2) {
            // With two vouchers, a single zero bar and a blank label are appended at index 2.
            entries.add(2, new BarEntry(0f, 2));
            availableDate.add(2,"");
        }


        // The empty label leaves the legend entry for the data set without text.
        BarDataSet dataset = new BarDataSet(entries, "");
        dataset.setDrawValues(true);
        // The formatter below blanks the values of the zero padding bars, so they show no "0.00".
        dataset.setValueFormatter(new MyValueFormatter());
        dataset.setValueTextSize(13);
        dataset.setColor(Color.BLACK);

        // The label list must hold an entry for every x index in the data set, which the padding
        // above keeps true.
        BarData data = new BarData(availableDate, dataset);
        myPointChart.setData(data);

        myPointChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Bars grow in from the axis over 1000 milliseconds.
        myPointChart.animateY(1000);
        // Clears the chart's description text.
        myPointChart.setDescription("");
        // The tab switches only after the chart data is set, so the used tab never shows an empty
        // chart from this path.
        showOldVoucher();
    }

    /**
     * Opens the voucher card with the voucher id as its barcode number and TYPE_VOUCHER as its
     * type. It is added over this fragment with the same slide animations and can be popped with
     * Back.
     */
    public void showCouponCard(String voucherId) {
        GVoucherCardFragment gVoucherCardFragment = new GVoucherCardFragment();
        gVoucherCardFragment.setTitle(activityContext.getResources().getString(R.string.my_voucher));
        gVoucherCardFragment.setType(GConstants.TYPE_VOUCHER);
        gVoucherCardFragment.setBarcodeVoucherNumber(voucherId);
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up,
                R.anim.slide_out_up).add(R.id.fragment_container, gVoucherCardFragment,
                "voucherCardFragment").addToBackStack("voucherCardFragment").commit();
    }

    /**
     * Given to GVoucherAdapter in initVoucherList, whose inline implementation sends the id to
     * fetchMyGroupMembers.
     */
    public interface VoucherShareListener {
        void onVoucherSelected(final String voucherId);
    }

    /**
     * An inner class with a private constructor, so only this fragment can create it;
     * initialisation uses the pattern "###,###,##0.00", with grouping separators and exactly two
     * decimals.
     */
    public class MyValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        private MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // hide labels of empty bars
            return value > 0 ? mFormat.format(value) : "";
        }
    }
}
