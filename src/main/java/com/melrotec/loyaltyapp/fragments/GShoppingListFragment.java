/*
 * Shows the user's shopping lists in a RecyclerView and handles creating, renaming, deleting,
 * sharing and opening them through dialogs and JSON POST requests. onCreateView inflates the
 * layout, binds the views and then fetches the lists right away. A fetch, create, rename or delete
 * response that carries the success status goes to initData, which rebuilds the whole list from
 * the data returned. Request bodies are built from the card number and language that GUtils
 * supplies, and Gson parses responses into GShoppingListResponse or GUserGroupDataResponse, which
 * are then branched on their status code. Sharing loads the user's group members first, and detail
 * and share screens are added on top of this fragment in the activity's fragment_container with a
 * back-stack entry.
 */
package com.melrotec.loyaltyapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GShoppingListAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GFetchProfileRequest;
import com.melrotec.loyaltyapp.response.GShoppingListResponse;
import com.melrotec.loyaltyapp.response.GUserGroupDataResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.util.List;

import org.json.JSONObject;

public class GShoppingListFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Assigned in initViews. Each time initData has items to show, it gets a new layout manager
     * and adapter.
     */
    private RecyclerView shoppingList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view goes into the inherited fragmentView field. initViews,
        // setOnClickListener and initData all read that field, so it must be set before any of
        // them runs.
        fragmentView = inflater.inflate(R.layout.fragment_shopping_list, container, false);

        initViews();

        setOnClickListener();

        // Fetching comes last because its response calls initData, which needs the shoppingList
        // that initViews binds.
        fetchShoppingList();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reported on each resume. The analytics event in initViews is sent only when the view is
        // created.
        GApplication.getInstance().trackScreenView("shopping_list_screen");
    }

    private void initViews() {

        GApplication.getInstance().trackEvent("Shopping list", "Shopping list", "");

        // Applies the theme colour to the root container before any content is filled in.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));

        shoppingList = (RecyclerView) fragmentView.findViewById(R.id.shopping_list);
    }

    private void setOnClickListener() {
        // Both the create button and the normal_text view go to onClick, which opens the same add
        // dialog for each.
        fragmentView.findViewById(R.id.shopping_list_create).setOnClickListener(this);
        fragmentView.findViewById(R.id.normal_text).setOnClickListener(this);
    }

    /**
     * Posts the card number, as userId, and the language to shopping/fetchbag. requestDidStart and
     * requestDidFinish from the base fragment mark the start and end of the call.
     */
    public void fetchShoppingList() {
        try {
            requestDidStart();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("language", GUtils.getLanguageString(activityContext));

            StringEntity entity = new StringEntity(jsonObject.toString());

            GNetworkManager.postData(activityContext, "shopping/fetchbag", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // The request is marked finished before the outcome is checked, so the success
                    // path and the error path both end the request state.
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GShoppingListResponse gShoppingListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListResponse.class);

                        // A null parse result is dropped. The list stays as it was and no message
                        // is shown.
                        if (gShoppingListResponse != null) {

                            switch (gShoppingListResponse.getStatusCode()) {
                                case GNetworkConstants.SUCCESS_CODE:
                                    initData(gShoppingListResponse, true);
                                    break;
                                default:
                                    // A parsed response with any other status shows the server's
                                    // status text as a toast and leaves the current list
                                    // unchanged.
                                    showToast(gShoppingListResponse.getStatus());
                            }
                        }

                    } else {
                        // A failure at the wrapper level shows the wrapper's own message instead
                        // of a parsed status.
                        showToast(baseResponse.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // If building the JSON body or the entity throws, the exception is only logged and no
            // request is posted.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from a response. When there are items, it shows the header, hides the
     * empty message and installs a fresh adapter over the returned list. When the list is null or
     * empty, it shows no_item_found with the response's status text in it. Every caller shown
     * passes isCreate as true, which detaches the old adapter first, so an empty response also
     * clears rows shown earlier. Example: a delete that leaves 0 lists hides the header, and the
     * RecyclerView is left with no adapter.
     */
    private void initData(GShoppingListResponse gShoppingListResponse, boolean isCreate) {

        if (isCreate){
            shoppingList.setAdapter(null);
        }

        List<GShoppingListResponse.GShoppingListItem> gShoppingListItems = gShoppingListResponse.getData();

        if (gShoppingListItems != null && gShoppingListItems.size() > 0) {

            fragmentView.findViewById(R.id.shopping_list_header).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);

            // The adapter gets this fragment as its third argument, along with the items and the
            // context.
            GShoppingListAdapter gShoppingListAdapter = new GShoppingListAdapter(gShoppingListItems, activityContext, this);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityContext);
            shoppingList.setLayoutManager(mLayoutManager);
            shoppingList.setItemAnimator(new DefaultItemAnimator());
            shoppingList.setAdapter(gShoppingListAdapter);
        } else {

            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.shopping_list_header).setVisibility(View.GONE);

            // The server's status text becomes the empty-state message, so its wording comes from
            // the response and not from a local string.
            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found),gShoppingListResponse.getStatus());
        }
    }

    /**
     * Asks for confirmation using the shared common_dialog layout. Both buttons dismiss the
     * dialog, and only the yes button goes on to call deleteShoppingList for the given item.
     */
    public void showDeleteDialog(final GShoppingListResponse.GShoppingListItem gShoppingListItem) {

        final Dialog deleteDialog = new Dialog(activityContext);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        deleteDialog.setContentView(R.layout.common_dialog);
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The size is the full display size minus fixed margins in raw pixels, not density-scaled.
        // Example: a 1080 by 1920 display gives a dialog of 1060 by 1840.
        int width = size.x - 20;
        int height = size.y - 80;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom keeps every other attribute of the current window, so only the width and height
        // are overridden.
        lp.copyFrom(deleteDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;

        deleteDialog.getWindow().setAttributes(lp);

        deleteDialog.show();

        // The yes and no ids belong to the shared layout and are reused here for delete. The title
        // is replaced with the delete message after show().
        GUtils.setValueToView(deleteDialog.findViewById(R.id.dialog_title), activityContext.getResources().getString(R.string.shopping_list_delete_message));

        deleteDialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

                // The dialog is dismissed before the request, so the progress dialog that
                // deleteShoppingList opens appears on its own.
                deleteShoppingList(gShoppingListItem);
            }
        });

        deleteDialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

    }

    /**
     * Opens a small menu for one list with a delete action and a rename action. Each action
     * dismisses this menu before opening its next dialog, so only one dialog is on screen at a
     * time.
     */
    public void showShoppingListEditDialog(final GShoppingListResponse.GShoppingListItem gShoppingListItem) {

        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the dialog supplies the layout parameters when setContentView
        // runs.
        View layout = inflater.inflate(R.layout.shopping_list_edit, null);

        // The minimum width is 90% of the visible window frame, which leaves out the system bars.
        // Example: a frame 1080 pixels wide gives 972.
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(layout);
        dialog.show();

        dialog.findViewById(R.id.shopping_list_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showDeleteDialog(gShoppingListItem);
            }
        });

        dialog.findViewById(R.id.shopping_list_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showShoppingListRenameDialog(gShoppingListItem);
            }
        });
    }

    /**
     * Pre-fills the name field with the list's current title. Pressing the button sends the
     * field's value to updateShoppingList, but only when GUtils returns a non-null value.
     */
    public void showShoppingListRenameDialog(final GShoppingListResponse.GShoppingListItem gShoppingListItem) {
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.shopping_list_rename_layout, null);

        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(layout);
        dialog.show();

        GUtils.setValueToView(dialog.findViewById(R.id.shopping_list_rename), gShoppingListItem.getTitle());

        dialog.findViewById(R.id.shopping_list_rename_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null value leaves the dialog open and shows no message. The field is read
                // again below to get the value that is sent.
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_rename)) != null) {

                    dialog.dismiss();

                    updateShoppingList(gShoppingListItem, GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_rename)));
                }
            }
        });
    }

    /**
     * Posts the list id, the new title, the card number and the language to shopping/updatebag.
     * While the request runs, a progress dialog from GUtils is shown instead of the base
     * fragment's request state.
     */
    private void updateShoppingList(final GShoppingListResponse.GShoppingListItem gShoppingListItem, String name) {
        try {
            final Dialog dialog = GUtils.showProgressDialog(activityContext);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("title", name);
            jsonObject.put("id", gShoppingListItem.getId());
            jsonObject.put("language", GUtils.getLanguageString(activityContext));

            // The requests that carry a typed title, this one and the create, pass UTF-8
            // explicitly. The one-argument StringEntity constructor used by the other requests
            // encodes with ISO-8859-1, which is enough for their ids and codes.
            StringEntity entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);

            GNetworkManager.postData(activityContext, "shopping/updatebag", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // The progress dialog is closed first, so it is gone whatever the outcome.
                    dialog.dismiss();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GShoppingListResponse gShoppingListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListResponse.class);

                        switch (gShoppingListResponse.getStatusCode()) {
                            case GNetworkConstants.SUCCESS_CODE:
                                // The data returned by the update call is rendered as the whole
                                // list, replacing what was shown. Any status other than 10000
                                // shows the server's status text.
                                initData(gShoppingListResponse, true);
                                break;
                            default:
                                showToast(gShoppingListResponse.getStatus());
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
     * Posts only the list id, the card number and the language to shopping/deletebag, behind a
     * progress dialog that the callback closes. The list comes back from the response, not from
     * removing the row locally.
     */
    private void deleteShoppingList(GShoppingListResponse.GShoppingListItem gShoppingListItem) {

        try {
            final Dialog dialog = GUtils.showProgressDialog(activityContext);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("id", gShoppingListItem.getId());
            jsonObject.put("language", GUtils.getLanguageString(activityContext));

            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "shopping/deletebag", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    dialog.dismiss();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GShoppingListResponse gShoppingListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListResponse.class);

                        switch (gShoppingListResponse.getStatusCode()) {
                            case GNetworkConstants.SUCCESS_CODE:
                                // As with rename, the response replaces the whole list, and
                                // non-10000 statuses show the server's status text.
                                initData(gShoppingListResponse, true);
                                break;
                            default:
                                showToast(gShoppingListResponse.getStatus());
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
     * Opens the detail screen for one list and gives it this fragment instance along with the
     * item. Using add rather than replace keeps this fragment's view underneath, and the
     * back-stack entry means Back removes only the detail screen.
     */
    public void goToDetailPage(GShoppingListResponse.GShoppingListItem gShoppingListItem) {

        GShoppingLisDetailFragment gShoppingLisDetailFragment = new GShoppingLisDetailFragment();
        gShoppingLisDetailFragment.setgShoppingListItem(gShoppingListItem);
        gShoppingLisDetailFragment.setgShoppingListFragment(GShoppingListFragment.this);

        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations are enter, exit, pop enter and pop exit, so the same slide pair is
        // used in both directions.
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
        ft.add(R.id.fragment_container, gShoppingLisDetailFragment, "GShoppingDetailsFragment").addToBackStack("GShoppingDetailsFragment").commit();
    }

    /**
     * Chooses what to do from the member data. Null data shows the response status. More than one
     * member opens the share screen. Anything else shows the only-admin message. Example: a group
     * list of exactly 1 entry shows that message and opens nothing.
     */
    private void goToSharePage(GShoppingListResponse.GShoppingListItem gShoppingListItem, GUserGroupDataResponse gUserDataResponse) {

        if (gUserDataResponse.getData() != null) {

            // sharing needs at least one group member besides the current user
            if (gUserDataResponse.getData().size() >  1) {
                // The share screen gets both the list item and the full member response, so it can
                // offer the members without fetching them again.
                GSShareFragment gShareFragment = new GSShareFragment();
                gShareFragment.setgShoppingListData(gShoppingListItem);
                gShareFragment.setgUserDataResponse(gUserDataResponse);

                FragmentManager fm = activityContext.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
                ft.add(R.id.fragment_container, gShareFragment, "GShoppingShareFragment").addToBackStack("GShoppingShareFragment").commit();
            }else{
                showToast(activityContext.getResources().getString(R.string.shopping_list_share_error_only_admin));
            }

        } else {
            showToast(gUserDataResponse.getStatus());
        }
    }

    /**
     * Builds a GFetchProfileRequest with the card number, session id, language and fixed brand and
     * source values, turns it into JSON with Gson, and sends it through GNetworkManager.post
     * rather than postData.
     */
    public void fetchMyGroupMembers(final GShoppingListResponse.GShoppingListItem gShoppingListItem) {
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
                        GUserGroupDataResponse gUserDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GUserGroupDataResponse.class);

                        // The success code and the failure code both go to goToSharePage, which
                        // checks the member data itself. Any other status code ends here with no
                        // visible effect after requestDidFinish.
                        switch (gUserDataResponse.getStatusCode()) {
                            case GNetworkConstants.SUCCESS_CODE:
                            case GNetworkConstants.FAILURE_CODE:
                                goToSharePage(gShoppingListItem, gUserDataResponse);
                                break;
                            // The cast needs activityContext to be a GHomeActivity, or it throws a
                            // ClassCastException inside the callback.
                            case GNetworkConstants.SESSION_EXPIRE_CODE:
                                // the user is signed out on this status
                                showToast(gUserDataResponse.getStatus());
                                ((GHomeActivity) activityContext).logout();
                                break;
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

    @Override
    public void onClick(View view) {

        // Views with any other id are ignored.
        switch (view.getId()){
            case R.id.shopping_list_create:
            case R.id.normal_text:
                showShoppingListAdd();
                break;
        }
    }

    /**
     * Opens the add dialog at 90% of the visible frame width. A non-null name closes it and calls
     * createShoppingList. A null name keeps it open and shows the all-fields-mandatory toast.
     */
    public void showShoppingListAdd() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.shopping_list_add, null);

        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(layout);
        dialog.show();

        dialog.findViewById(R.id.shopping_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)) != null) {
                    dialog.dismiss();
                    createShoppingList(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)));
                } else {
                    // The message comes from the fragment's own resources, so the fragment must
                    // still be attached when the button is tapped.
                    showToast(getResources().getString(R.string.all_field_mandatory));
                }
            }
        });
    }

    /**
     * Besides the title, card number and language, it sends the country of residency stored in
     * PreferenceUtils. On success, the returned data replaces the whole list through initData.
     */
    private void createShoppingList(String title) {
        try {
            requestDidStart();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("title", title);
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));

            StringEntity entity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);


            GNetworkManager.postData(activityContext, "shopping/createbag", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // As with fetching, the request is marked finished before the response is
                    // checked.
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GShoppingListResponse gShoppingListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListResponse.class);

                        switch (gShoppingListResponse.getStatusCode()) {
                            case GNetworkConstants.SUCCESS_CODE:
                                initData(gShoppingListResponse, true);
                                break;
                            default:
                                showToast(gShoppingListResponse.getStatus());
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
     * Adds a detail fragment with no list item, no reference back to this fragment and no custom
     * animations, under the same back-stack name that goToDetailPage uses.
     */
    private void showShoppingDetail() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, new GShoppingLisDetailFragment(), "GShoppingDetailsFragment").addToBackStack("GShoppingDetailsFragment").commit();
    }
}
