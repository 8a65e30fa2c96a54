/*
 * Shows offers for one store by chaining steps: it posts a request for the store list, then, if
 * GPS is on and location permission is granted, measures each store's distance from the device and
 * sorts the list nearest first, and finally posts a request for the chosen store's offers and
 * lists them. Once the store list arrives, a popup list of the stores is built, and picking one
 * sends a new offers request. A caller may preset the store id and display name, and any value
 * left unset is taken from the first store in the list. The store response is kept in a field so
 * the location callback can fill in distances and sort it in place.
 */
package com.melrotec.loyaltyapp.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.GOffersDealsAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GLocationManager;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GFetchMyOffersRequest;
import com.melrotec.loyaltyapp.request.GStoreRequest;
import com.melrotec.loyaltyapp.response.GFetchOffersResponse;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class GDealsForYouFragment extends GBaseFragment implements View.OnClickListener {

    private ListView offersList;
    private GOffersDealsAdapter gOffersDealsAdapter;
    /**
     * Store list from the server, set in fetchStoreList's callback and read later by the location
     * callback, which writes distances into its entries and sorts its list in place.
     */
    private GFetchStoreResponse gFetchStoreResponse;
    /**
     * Null until the store list has loaded, so taps on the store selector before then do nothing.
     */
    private PopupWindow storePopUp;
    /**
     * Row height handed to the offers adapter, computed once in onCreateView.
     */
    private int cellHeight;
    /**
     * Optional preselection from loadStoreOffer and setStoreName; each one left null is filled
     * from the first store in initStoreData.
     */
    private String storeId, storeName;

    /**
     * Takes effect only if called before the store list arrives, because initStoreData reads
     * storeId once at that point.
     */
    public void loadStoreOffer(String id) {
        this.storeId = id;
    }

    public void setStoreName(String name) {
        this.storeName = name;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_deals, container, false);
        initViews();
        // Row height is a fixed share of the usable width: device width less 16 on each side,
        // times 0.2944. For a width of 1080 this gives 1048 * 0.2944 = 308.53, cast down to 308.
        float width = (GUtils.getDeviceWidth(activityContext)) - (16 * 2);
        cellHeight = (int) (width * 0.2944);
        setOnClickListener();
        // Starts the chain: store list, then the optional distance sort, then offers.
        fetchStoreList();
        return fragmentView;
    }

    private void initViews() {
        GApplication.getInstance().trackEvent("Happy deals", "happy deals", "");
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        offersList = (ListView) fragmentView.findViewById(R.id.offers_list);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.select_store).setOnClickListener(this);
        fragmentView.findViewById(R.id.select_store_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the arrow image and the store label open the same popup, anchored below the label
        // in both cases so its position does not depend on which one was tapped.
        switch (v.getId()) {
            case R.id.select_store_img:
                if (storePopUp != null) {
                    storePopUp.showAsDropDown(fragmentView.findViewById(R.id.select_store), 0, 0);
                }
                break;
            case R.id.select_store:
                if (storePopUp != null) {
                    storePopUp.showAsDropDown(v, 0, 0);
                }
                break;
        }
    }

    private void fetchStoreList() {
        try {
            // Starts the busy state, which the response callback ends before it handles the
            // result.
            requestDidStart();
            GStoreRequest gBaseRequestBean = new GStoreRequest();
            gBaseRequestBean.setBrand("happyME");
            gBaseRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
            gBaseRequestBean.setSource("Mobile Device");
            gBaseRequestBean.setCountryid(PreferenceUtils.getCountryOfResidency(activityContext));
            Gson gson = new Gson();
            String jsonRequest = gson.toJson(gBaseRequestBean);
            StringEntity entity = new StringEntity(jsonRequest);
            GNetworkManager.post(activityContext, "profile/FetchStores", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        try {
                            Gson gson = new Gson();
                            gFetchStoreResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GFetchStoreResponse.class);
                            // With no store to pick, the answer's status is shown instead.
                            if (gFetchStoreResponse.getData() != null && gFetchStoreResponse.getData().size() > 0) {
                                // Reached only with a non-empty list, which initStoreData relies
                                // on when it takes the first store as the default.
                                setLocationUpdateAndIterateStore();
                            } else {
                                setNoData(gFetchStoreResponse.getStatus());
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, so no popup is built and no offers
                            // request is sent.
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport or server failure the wrapper's message is shown as a
                        // toast.
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLocationUpdateAndIterateStore() {
        requestDidStart();
        // Runtime permission checks exist only from Android 6.0 (API 23); on older versions the
        // permission is granted at install, so the flag stays true.
        boolean hasLocationPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = false;
            }
        }
        // Sorting by distance needs both GPS on and fine location permission; otherwise the stores
        // are used in the order the server sent them.
        if (GLocationManager.isGpsEnabled(activityContext) && hasLocationPermission) {
            GLocationManager.getSharedLocationManager(activityContext).connect();
            GLocationManager.getSharedLocationManager(activityContext).setListener(new GLocationManager.GLocationListener() {
                @Override
                public void onLocationUpdateReceived(Location location) {
                    requestDidFinish();
                    // Disconnects after the first fix, so the list is sorted once rather than on
                    // every location update.
                    GLocationManager.getSharedLocationManager(activityContext).disconnect();
                    for (int i = 0; i < gFetchStoreResponse.getData().size(); i++) {
                        String latitude = gFetchStoreResponse.getData().get(i).getLatitude();
                        String longitude = gFetchStoreResponse.getData().get(i).getLongitude();
                        // A store with a missing latitude or longitude gets no distance set here
                        // and keeps whatever value it already had.
                        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                            gFetchStoreResponse.getData().get(i).setDistance(GUtils.meterDistanceBetweenPoints(
                                    location.getLatitude(), location.getLongitude(), Double.parseDouble(latitude), Double.parseDouble(longitude)));
                        }
                    }
                    // Sorts ascending by the computed distance, so the nearest store comes first
                    // and becomes the default pick in initStoreData; the compareTo result is only
                    // clamped to -1, 0 or 1.
                    Collections.sort(gFetchStoreResponse.getData(), new Comparator<GFetchStoreResponse.GFetchStore>() {
                        @Override
                        public int compare(GFetchStoreResponse.GFetchStore o1, GFetchStoreResponse.GFetchStore o2) {
                            Double x1 = (o1.getDistance());
                            Double x2 = (o2.getDistance());
                            int sComp = x1.compareTo(x2);
                            return sComp < 0 ? -1 : (sComp > 0 ? 1 : 0);
                        }
                    });
                    initStoreData(gFetchStoreResponse.getData());
                }

                @Override
                public void onLocationUpdateFailed() {
                    // Without a location fix the stores keep the server's order.
                    initStoreData(gFetchStoreResponse.getData());
                }
            });
        } else {
            initStoreData(gFetchStoreResponse.getData());
        }
    }

    private void initStoreData(List<GFetchStoreResponse.GFetchStore> data) {
        // A preset name is shown at once; otherwise the first store's name is shown below. The id
        // and the name default independently, so a preset id with no preset name shows the first
        // store's name.
        if (storeName != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.select_store), storeName);
        }
        // The popup is rebuilt from the current list, possibly sorted, each time the store list
        // loads.
        storePopUp = popupWindowStore(data);
        if (storeId == null) {
            // Index 0 exists because this method is reached only with a non-empty list.
            storeId = data.get(0).getId();
        }
        if (storeName == null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.select_store), data.get(0).getStorename());
        }
        fetchMyOffers(storeId);
    }

    private void fetchMyOffers(String id) {
        try {
            requestDidStart();
            GFetchMyOffersRequest gFetchMyOffersRequest = new GFetchMyOffersRequest();
            gFetchMyOffersRequest.setBrand("happyME");
            gFetchMyOffersRequest.setSource("Mobile Device");
            gFetchMyOffersRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gFetchMyOffersRequest.setCardNumber(GUtils.getCardNumber(activityContext));
            // An id of "0" is sent as a null store; Gson leaves null fields out by default, so the
            // request then carries no store at all.
            if ("0".equalsIgnoreCase(id)) {
                gFetchMyOffersRequest.setStore(null);
            } else {
                gFetchMyOffersRequest.setStore(id);
            }
            Gson gson = new Gson();
            String jsonRequest = gson.toJson(gFetchMyOffersRequest);
            StringEntity entity = new StringEntity(jsonRequest);
            GNetworkManager.post(activityContext, "profile/FetchMyOffers", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        try {
                            Gson gson = new Gson();
                            GFetchOffersResponse gFetchOffersResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GFetchOffersResponse.class);
                            if (gFetchOffersResponse != null) {
                                // When a parsed answer has a code other than the success code, its
                                // status text is shown both in the empty-state view and as a
                                // toast.
                                if (gFetchOffersResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                    setupList(gFetchOffersResponse);
                                } else {
                                    setNoData(gFetchOffersResponse.getStatus());
                                    showToast(gFetchOffersResponse.getStatus());
                                }

                            }
                        } catch (Exception e) {
                            // If the body cannot be mapped to the response type, the "Status"
                            // string from the raw JSON is shown in the empty-state view instead.
                            try {
                                setNoData(baseResponse.getJsonObjectResponse().getString("Status"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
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

    private void setupList(GFetchOffersResponse gFetchOffersResponse) {
        final List<GFetchOffersResponse.GOffers> gOfferses = gFetchOffersResponse.getData();
        if (gOfferses != null && gOfferses.size() > 0) {
            offersList.setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.deals_no_data).setVisibility(View.GONE);
            // The adapter is created on the first load that has offers and reused after that, so
            // switching stores only swaps its list and refreshes the rows.
            if (gOffersDealsAdapter == null) {
                gOffersDealsAdapter = new GOffersDealsAdapter(activityContext, gOfferses, cellHeight);
                offersList.setAdapter(gOffersDealsAdapter);
            } else {
                gOffersDealsAdapter.setOffers(gOfferses);
                gOffersDealsAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty or missing offers list shows the response status as the empty-state text.
            offersList.setVisibility(View.GONE);
            fragmentView.findViewById(R.id.deals_no_data).setVisibility(View.VISIBLE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.deals_no_data), gFetchOffersResponse.getStatus());
        }
        // The listener is set again on every load so it captures the latest list; tapping an offer
        // opens its message URL in a zoomed image dialog.
        offersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gOfferses != null && gOfferses.size() > 0 && gOfferses.get(position) != null) {
                    GUtils.showZoomedImageDialog(activityContext, gOfferses.get(position).getMessageURL());
                }
            }
        });
    }

    private void setNoData(String message) {
        // Hides the list and puts the message in the empty-state view; both the store and the
        // offers error paths use it.
        offersList.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.deals_no_data).setVisibility(View.VISIBLE);
        GUtils.setValueToView(fragmentView.findViewById(R.id.deals_no_data), message);
    }

    private PopupWindow popupWindowStore(final List<GFetchStoreResponse.GFetchStore> data) {
        // The popup is 70% as wide as the visible window frame, for example 756 for a 1080-wide
        // frame, and its height wraps the list.
        final PopupWindow popupWindow = new PopupWindow(activityContext);
        ListView listViewStore = new ListView(activityContext);
        listViewStore.setVerticalScrollBarEnabled(false);
        listViewStore.setBackgroundColor(Color.WHITE);
        listViewStore.setAdapter(storeAdapter(data));
        popupWindow.setFocusable(true);
        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        popupWindow.setWidth((int) (displayRectangle.width() * 0.7f));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewStore);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }

    private ArrayAdapter<GFetchStoreResponse.GFetchStore> storeAdapter(final List<GFetchStoreResponse.GFetchStore> data) {
        return new ArrayAdapter<GFetchStoreResponse.GFetchStore>(activityContext, R.layout.simple_spinner_list_item, data) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each row shows only the store name, kept to one line in black text.
                String item = getItem(position).getStorename();
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_list_item, parent, false);
                }
                TextView listItem = (TextView) convertView.findViewById(R.id.text_spinner);
                listItem.setText(item);
                listItem.setLines(1);
                listItem.setTextColor(Color.BLACK);
                // The listener is set again each time a row is bound, so a reused view always
                // carries the position it currently shows; it closes the popup, puts the chosen
                // name in the selector and fetches that store's offers.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        storePopUp.dismiss();
                        GUtils.setValueToView(fragmentView.findViewById(R.id.select_store), data.get(position).getStorename());
                        fetchMyOffers(data.get(position).getId());
                    }
                });
                return listItem;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view on every resume, apart from the event logged once in initViews.
        GApplication.getInstance().trackScreenView("happy_deals_screen");
    }
}
