/*
 * Shows stores as markers on a Google map and as a list grouped by country, and opens directions
 * to a chosen store. Building the view starts the asynchronous map setup and, where possible, a
 * location fix that comes before the store request. Map and store data can arrive in either order,
 * and whichever comes second triggers the markers. A fix centres the camera; with the location
 * manager's current location as fallback, it also drives the distance sort of the list and the
 * start point of directions links. Two toggle buttons switch views, and the list is rebuilt from
 * the stored response on each switch.
 */
package com.melrotec.loyaltyapp.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.ExpandableListAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GLocationManager;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GStoreRequest;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GFindStoreFragment extends GBaseFragment implements View.OnClickListener {
    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * Zoom used when the camera is first positioned; the camera listener keeps it equal to the
     * map's latest zoom.
     */
    private float zoomPosition = 7f;
    /** member variables */
    private GFetchStoreResponse gFetchStoreResponse;
    private ExpandableListView locateStoreList;
    /**
     * Group headers in display order, with index i matching list group i; rebuilt together with
     * storeMap on each switch to the list.
     */
    private ArrayList<String> countryNames = new ArrayList<>();
    /**
     * Stores keyed by country name, in the order of the response data, which is nearest first when
     * a distance sort ran.
     */
    private HashMap<String, ArrayList<GFetchStoreResponse.GFetchStore>> storeMap = new HashMap<String, ArrayList<GFetchStoreResponse.GFetchStore>>();
    /**
     * Location used by the last distance sort; navigateToMap reads it, so it stays null until the
     * list view has been opened.
     */
    private Location currentLocation = null;
    /**
     * Tells the list adapter whether distances were computed for this build of the list.
     */
    private boolean isLocationAvailable;
    /**
     * Fix delivered to findCurrentLocation; null when permission, GPS or the fix itself was
     * unavailable.
     */
    private Location updateLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView must be inflated first, because initViews and setOnClickListener look up
        // children in it.
        fragmentView = inflater.inflate(R.layout.fragment_locate_store, container, false);
        initViews(savedInstanceState);
        setOnClickListener();

        // Starts the data load while the map request from initViews is still pending, so the map
        // and the store list may arrive in either order.
        findLocationAndCallApi();

        return fragmentView;
    }

    /**
     * Decides whether a location fix is tried before the store request. On Android 6.0 (M) and
     * later, fine location permission must be granted at runtime; below M it is granted at
     * install, so only GPS state is checked. Each path ends in exactly one fetchStoreList call,
     * made either directly or from a location callback.
     */
    private void findLocationAndCallApi() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (GLocationManager.isGpsEnabled(activityContext))
                    findCurrentLocation();
                else
                    fetchStoreList();
            } else
                fetchStoreList();
        } else {
            if (GLocationManager.isGpsEnabled(activityContext))
                findCurrentLocation();
            else
                fetchStoreList();
        }
    }

    /**
     * Connects the shared location manager and waits for one callback. The progress started here
     * is finished in either callback before the stores are requested, so the request always
     * follows the location attempt.
     */
    private void findCurrentLocation() {
        requestDidStart();
        GLocationManager.getSharedLocationManager(activityContext).connect();
        GLocationManager.getSharedLocationManager(activityContext).setListener(new GLocationManager.GLocationListener() {
            @Override
            public void onLocationUpdateReceived(Location location) {
                requestDidFinish();
                // Stored before fetchStoreList so directions links and a later list switch use
                // this fix; the camera uses it only if the map becomes ready after this point.
                updateLocation = location;
                // Only the first fix is needed, so the manager is disconnected before the request
                // starts.
                GLocationManager.getSharedLocationManager(activityContext).disconnect();
                fetchStoreList();
            }

            @Override
            public void onLocationUpdateFailed() {
                // With no fix, updateLocation stays null and the stores are still requested; the
                // list then falls back to the manager's current location.
                requestDidFinish();
                fetchStoreList();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * To initilize view and mapview , map's methods
     *
     * @param savedInstanceState
     */
    private void initViews(Bundle savedInstanceState) {
        /** track event */
        GApplication.getInstance().trackEvent("Find a store", "Store locator", "");

        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        // MapsInitializer must run before factories such as BitmapDescriptorFactory are used for
        // the markers.
        MapsInitializer.initialize(this.getActivity());

        mMapView = (MapView) fragmentView.findViewById(R.id.locate_store_map);
        locateStoreList = (ExpandableListView) fragmentView.findViewById(R.id.locate_store_list);

        // Gets the MapView from the XML layout and creates it
        mMapView.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff
        setUpMapIfNeeded();
    }

    /**
     * Posts a JSON body built from GStoreRequest to the FetchStores endpoint and keeps the parsed
     * reply in gFetchStoreResponse, which later drives both the markers and the list view.
     */
    private void fetchStoreList() {
        try {
            requestDidStart();
            GStoreRequest gBaseRequestBean = new GStoreRequest();
            gBaseRequestBean.setBrand("happyME");
            gBaseRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
            gBaseRequestBean.setSource("Mobile Device");
            // With Gson's default settings a null field is left out of the JSON body.
            gBaseRequestBean.setCountryid(null);
            Gson gson = new Gson();
            String requestData = gson.toJson(gBaseRequestBean);
            // StringEntity can throw for an unsupported encoding; the outer catch then only logs
            // it.
            StringEntity jsonData = new StringEntity(requestData);
            GNetworkManager.post(activityContext, "profile/FetchStores", jsonData, new
                    GNetworkManager.NetworkInterface() {

                        @Override
                        public void onResponse(GApiResponseWrapper baseResponse) {
                            // Progress ends before the success check, so it is cleared for both
                            // outcomes.
                            requestDidFinish();
                            if (baseResponse.isSuccess()) {
                                try {
                                    Gson gson = new Gson();
                                    // Any parse or marker error below is only logged. Markers
                                    // already added stay on the map. A map that is not ready yet
                                    // gets the markers in onMapReady.
                                    gFetchStoreResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(),
                                            GFetchStoreResponse.class);
                                    if (gFetchStoreResponse != null && mMap != null)
                                        addStoreMarker(gFetchStoreResponse.getData());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                showToast(baseResponse.getMessage());
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a map marker for every store and opens directions when a marker's info window is clicked.
     *
     * @param gFetchStores
     */
    private void addStoreMarker(List<GFetchStoreResponse.GFetchStore> gFetchStores) {
        // Creating a marker
        BitmapDescriptor customIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);

        // Each latitude and longitude must parse as a double; a null value throws
        // NullPointerException and an empty or non-numeric one throws NumberFormatException, which
        // ends this loop.
        for (int iVal = 0; iVal < gFetchStores.size(); iVal++) {
            GFetchStoreResponse.GFetchStore gFetchStore = gFetchStores.get(iVal);
            // customIcon is shared by every marker, and the title becomes the info window text
            // that the click listener below responds to.
            mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(gFetchStore.getLatitude()), Double.parseDouble(
                    gFetchStore.getLongitude()))).title(gFetchStore.getStorename()).icon(customIcon));

        }

        // Setting the listener replaces any earlier one, so repeated calls keep a single handler.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                // Prefers the fix from findCurrentLocation and falls back to the manager's current
                // location, which may also be null.
                Location location = null;
                if (updateLocation != null)
                    location = updateLocation;
                else
                    location = GLocationManager.getSharedLocationManager(activityContext).getCurrentLocation();
                // With no location this is "," (length 1), so the length check below leaves saddr
                // empty. With a location it reads like "25.1,55.2".
                String currentPos = (location != null ? location.getLatitude() : "") + "," + (location != null ? location.getLongitude()
                        : "");
                // saddr carries the user's position and daddr the marker position.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + (currentPos
                        .length() > 2 ? currentPos : "") + "&daddr=" + marker.getPosition().latitude + "," + marker.getPosition().longitude));
                // The intent is bound to the Google Maps activity; where that app is not installed,
                // the link opens in any app that views it, such as a browser.
                intent.setClassName("com.google.android.apps.maps", "com.google.android" +
                        ".maps.MapsActivity");
                // ActivityNotFoundException is the case where the named Maps activity is missing;
                // the same URL string then goes to GUtils.openLink.
                try {
                    activityContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    GUtils.openLink(intent.getDataString(), activityContext);
                }
            }
        });
    }


    /**
     * To all OnclickListener
     */
    private void setOnClickListener() {
        // Both toggle buttons share this fragment's onClick, which tells them apart by view id.
        fragmentView.findViewById(R.id.locate_store_map_view).setOnClickListener(this);
        fragmentView.findViewById(R.id.locate_store_list_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.locate_store_map_view:
                setMapView();
                break;

            case R.id.locate_store_list_view:
                setListView();
                break;

        }
    }

    /**
     * Called from initViews after mMapView.onCreate, which the MapView needs before getMapAsync.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // The map arrives asynchronously. mMap stays null until onMapReady, and setUpMap runs
            // only there, as do the markers of stores that arrived before the map.
            mMapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        mMap = googleMap;
                        // setUpMap runs before any markers are added, so the UI settings and
                        // camera are in place first.
                        setUpMap();
                        try {
                            if (gFetchStoreResponse != null)
                                addStoreMarker(gFetchStoreResponse.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Switches to the list and rebuilds its groups. It does nothing while no stores are loaded, so
     * the map stays visible and the buttons keep their styles.
     */
    private void setListView() {

        if (gFetchStoreResponse == null || gFetchStoreResponse.getData() == null || gFetchStoreResponse.getData().size() == 0)
            return;

        // Clearing first keeps repeated taps from adding duplicate groups or stores.
        storeMap.clear();
        countryNames.clear();
        isLocationAvailable = false;
        // Hides the map and swaps the toggle styles, the mirror image of setMapView.
        fragmentView.findViewById(R.id.locate_store_map_layout).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.locate_store_map_view).setBackgroundResource(R.drawable.edttext_bg);
        fragmentView.findViewById(R.id.locate_store_list_view).setBackgroundResource(R.drawable.long_btn_bg);
        ((TextView) fragmentView.findViewById(R.id.locate_store_map_view)).setTextColor(Color.BLACK);
        ((TextView) fragmentView.findViewById(R.id.locate_store_list_view)).setTextColor(Color.WHITE);
        // Must run before the grouping, because it sets currentLocation and isLocationAvailable,
        // which the adapter and navigateToMap read.
        iterateByDistance(gFetchStoreResponse.getData());
        iterateArrayWithCountry(gFetchStoreResponse);
    }

    /**
     * Sets each store's distance from GUtils.meterDistanceBetweenPoints and sorts the given list
     * in place, nearest first. For example, distances 5000, 800 and 2300 come out as 800, 2300,
     * 5000. Without any location nothing changes and isLocationAvailable becomes false.
     */
    private List<GFetchStoreResponse.GFetchStore> iterateByDistance(final List<GFetchStoreResponse.GFetchStore> gFetchStores) {
        if (updateLocation != null)
            currentLocation = updateLocation;
        else
            currentLocation = GLocationManager.getSharedLocationManager(activityContext).getCurrentLocation();

        if (currentLocation != null) {
            for (int iVal = 0; iVal < gFetchStores.size(); iVal++) {
                // Stores with a null or empty coordinate are skipped and keep whatever distance
                // they already had.
                if (gFetchStores.get(iVal).getLatitude() != null && gFetchStores.get(iVal).getLatitude().length() > 0 && gFetchStores.get(iVal).getLongitude() != null && gFetchStores.get(iVal).getLongitude().length() > 0)
                    gFetchStores.get(iVal).setDistance(GUtils.meterDistanceBetweenPoints(currentLocation.getLatitude()
                            , currentLocation.getLongitude(), Double.parseDouble(gFetchStores.get(iVal).getLatitude()), Double.parseDouble
                            (gFetchStores.get(iVal).getLongitude())));
            }


            Collections.sort(gFetchStores, new Comparator<GFetchStoreResponse.GFetchStore>() {
                @Override
                public int compare(final GFetchStoreResponse.GFetchStore object1, final GFetchStoreResponse.GFetchStore object2) {
                    // Reduces compareTo to -1, 0 or 1; Collections.sort is stable, so equal
                    // distances keep their response order.
                    return object1.getDistance().compareTo(object2.getDistance()) < 0 ? -1 : (object1.getDistance().compareTo(object2.getDistance()) > 0 ? 1 : 0);
                }
            });
            isLocationAvailable = true;
        } else {
            isLocationAvailable = false;
        }
        return gFetchStores;
    }

    /**
     * Builds the group headers and the per-country store lists, then binds them to the list. The
     * residency country comes first; break keeps the first loop to at most one name. The other
     * countries follow in order of first appearance, and contains keeps out duplicates.
     */
    private void iterateArrayWithCountry(GFetchStoreResponse gFetchStoreResponse) {
        final List<GFetchStoreResponse.GFetchStore> gFetchStores = gFetchStoreResponse.getData();
        // to add the selected country name
        for (int iVal = 0; iVal < gFetchStores.size(); iVal++) {
            // The residency country id comes from preferences, and only the first matching store's
            // country name is taken.
            if (gFetchStores.get(iVal).getCountryid() != null && gFetchStores.get(iVal).getCountryid().equals(PreferenceUtils
                    .getCountryOfResidency(activityContext))) {

                countryNames.add(gFetchStores.get(iVal).getCountryname());
                break;
            }
        }

        // If no store is in the residency country, the first store's country (the nearest when
        // the location is known) comes first instead. Without any store no adapter is set.
        if (countryNames == null || countryNames.size() == 0) {
            if (gFetchStores.size() == 0)
                return;
            countryNames.add(gFetchStores.get(0).getCountryname());
        }

        // to add the other countries
        for (int iVal = 0; iVal < gFetchStores.size(); iVal++) {

            if (!countryNames.contains(gFetchStores.get(iVal).getCountryname())) {
                countryNames.add(gFetchStores.get(iVal).getCountryname());
            }
        }

        // to add the list of stores with their countries
        for (GFetchStoreResponse.GFetchStore store : gFetchStores) {
            // Appending per key keeps each country's stores in list order, so they are nearest
            // first after a sort.
            ArrayList<GFetchStoreResponse.GFetchStore> storeArray = storeMap.get(store.getCountryname());
            if (storeArray == null)
                storeArray = new ArrayList<>();
            storeArray.add(store);
            storeMap.put(store.getCountryname(), storeArray);
        }

        // countryNames and storeMap are passed as references, and the child click handler below
        // reads the same fields.
        ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(activityContext, countryNames, storeMap,
                isLocationAvailable);
        locateStoreList.setAdapter(expandableListAdapter);
        // Opens group 0, the residency country when it has stores.
        locateStoreList.expandGroup(0);
        locateStoreList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition,
                                        long id) {
                // groupPosition indexes countryNames, whose entry is the key into storeMap;
                // childPosition indexes that country's store list.
                GFetchStoreResponse.GFetchStore gFetchStore = storeMap.get(countryNames.get(
                        groupPosition)).get(childPosition);
                navigateToMap(gFetchStore);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Opens directions from currentLocation to the store's latitude and longitude strings as
     * given, through the same Maps activity and openLink fallback as the marker info window.
     */
    private void navigateToMap(GFetchStoreResponse.GFetchStore gFetchStore) {
        // Uses currentLocation from the last distance sort. It has the same "," fallback as the
        // info window, which gives an empty saddr.
        String currentPos = (currentLocation != null ? currentLocation.getLatitude() : "") + "," + (currentLocation != null ?
                currentLocation.getLongitude() : "");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + (currentPos
                .length() > 2 ? currentPos : "") + "&daddr=" + gFetchStore
                .getLatitude() + "," + gFetchStore.getLongitude()));
        intent.setClassName("com.google.android.apps.maps", "com.google.android" +
                ".maps.MapsActivity");
        try {
            // Uses the fragment's own startActivity, where the marker listener uses
            // activityContext.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GUtils.openLink(intent.getDataString(), activityContext);
        }
    }

    /**
     * Shows the map and gives the map button the selected style and the list button the unselected
     * one.
     */
    private void setMapView() {
        fragmentView.findViewById(R.id.locate_store_map_layout).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.locate_store_map_view).setBackgroundResource(R.drawable.long_btn_bg);
        fragmentView.findViewById(R.id.locate_store_list_view).setBackgroundResource(R.drawable.edttext_bg);
        ((TextView) fragmentView.findViewById(R.id.locate_store_map_view)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.locate_store_list_view)).setTextColor(Color.BLACK);
    }


    /**
     * Runs once, when the map is ready. Turns off the compass and map toolbar, then animates the
     * camera to the fix from findCurrentLocation, or to a fixed default coordinate when no fix has
     * arrived yet.
     */
    private void setUpMap() {
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        LatLng latLng;
        if (updateLocation != null)
            latLng = new LatLng(updateLocation.getLatitude(), updateLocation.getLongitude());
        else
            latLng = new LatLng(25.096327, 55.158800);

        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoomPosition).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Keeps zoomPosition equal to the user's latest zoom.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                zoomPosition = cameraPosition.zoom;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // A MapView needs its host's lifecycle calls forwarded; onResume, onPause and onDestroy do
        // that here.
        mMapView.onResume();
        GApplication.getInstance().trackScreenView("store_location_screen");
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed before the fragment's own onDestroy runs.
        mMapView.onDestroy();
        super.onDestroy();
    }

}
