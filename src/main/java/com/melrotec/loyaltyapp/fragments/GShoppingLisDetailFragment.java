/*
 * Shows the items of one shopping list and lets the user add, edit and delete items or delete the
 * whole list, all through JSON posts to "shopping/..." endpoints. The list comes in through
 * setgShoppingListItem, and its id is sent with every request, as "wid" for item calls and "id"
 * for deletebag. gShoppingListItemResponse holds the items on screen: each successful fetch,
 * create, update or item-delete reply replaces it and initData redraws from it. Edits made in the
 * edit dialog change only that object in memory until the save button posts the whole object to
 * shopping/updateitem.
 */
package com.melrotec.loyaltyapp.fragments;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.GShoppingListDetailAdapter;
import com.melrotec.loyaltyapp.adapter.GShoppingUnitAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.model.GShoppingListDetailData;
import com.melrotec.loyaltyapp.response.GShoppingListItemResponse;
import com.melrotec.loyaltyapp.response.GShoppingListResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GShoppingLisDetailFragment extends GBaseFragment implements View.OnClickListener {
    private GShoppingListDetailAdapter gShoppingListDetailAdapter;
    /**
     * unitSpinner and unitText point at the views of whichever add or edit dialog was opened last,
     * because each dialog reassigns them; setUnitData writes to these views.
     */
    private Spinner unitSpinner;
    private TextView unitText;
    private RecyclerView shoppingListItem;
    /**
     * The list being shown. It must be set before onCreateView, because initViews reads its title
     * and fetchShoppingListItems reads its id at once.
     */
    private GShoppingListResponse.GShoppingListItem gShoppingListItem;
    /**
     * Holds the index into R.array.unit_array of the unit last picked in a spinner, as a string,
     * and is null until a pick is made. It is a field, so the add and edit dialogs share it; each
     * dialog starts with it null, and "add more" resets it to null.
     */
    private String unitString = null;
    /**
     * Set by the caller. After the whole list is deleted, its fetchShoppingList is called so the
     * parent shows the change; deleteShoppingList needs it to be non-null.
     */
    private GShoppingListFragment gShoppingListFragment;
    /**
     * The items on screen, null until the first successful reply. Server replies replace it; the
     * edit dialog and updateShoppingList change it in place; updateList sends it as the request
     * body. If it is still null, updateList fails inside its try and sends nothing.
     */
    private GShoppingListItemResponse gShoppingListItemResponse;

    public void setgShoppingListItem(
            GShoppingListResponse.GShoppingListItem gShoppingListItem) {
        this.gShoppingListItem = gShoppingListItem;
    }

    public void setgShoppingListFragment(
            GShoppingListFragment gShoppingListFragment) {
        this.gShoppingListFragment = gShoppingListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs first because it reads the list title and finds the RecyclerView that
        // initData fills when the fetch reply arrives.
        fragmentView = inflater.inflate(R.layout.fragment_shopping_details, container, false);
        initViews();
        fetchShoppingListItems();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from the transaction screen counts as another view.
        GApplication.getInstance().trackScreenView("shopping_list_detail_screen");
    }

    private void initViews() {
        // Sent once per view creation, not once per resume.
        GApplication.getInstance().trackEvent("Shopping list", "Shopping list detail", "");

        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_name), gShoppingListItem.getTitle());
        shoppingListItem = (RecyclerView) fragmentView.findViewById(R.id.shopping_list_item_list);

    }


    private void setOnClickListener() {
        fragmentView.findViewById(R.id.normal_text).setOnClickListener(this);
        fragmentView.findViewById(R.id.add_shopping_list).setOnClickListener(this);
        fragmentView.findViewById(R.id.shopping_list_save).setOnClickListener(this);
        fragmentView.findViewById(R.id.shopping_list_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The normal_text view and the add button both open the same add dialog.
        switch (view.getId()) {
            case R.id.normal_text:
                showShoppingListDetailAdd();
                break;
            case R.id.add_shopping_list:
                showShoppingListDetailAdd();
                break;
            case R.id.shopping_list_save:
                updateList();
                break;
            case R.id.shopping_list_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to delete the whole list, keyed by the card number as userId and the list
     * id. The reply is parsed as a GShoppingListResponse, and only its status code and status text
     * are read. On the success code the parent reloads and this screen closes; any other code, or
     * a failed call, shows a toast; a null parse result does nothing.
     */
    private void deleteShoppingList() {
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
                    // The progress dialog is dismissed first, so it closes on success, on error
                    // and on a null parse.
                    dialog.dismiss();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GShoppingListResponse gShoppingListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListResponse.class);
                        if (gShoppingListResponse != null) {
                            if (gShoppingListResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // The parent reload starts before this fragment is popped, so the
                                // parent is fetching again by the time it is visible.
                                gShoppingListFragment.fetchShoppingList();
                                activityContext.getSupportFragmentManager().popBackStackImmediate();
                            } else {
                                showToast(gShoppingListResponse.getStatus());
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

    /**
     * Confirmation for deleting the whole list. The one-argument overload below does the same for
     * a single item, with another title string and another action on "yes".
     */
    public void showDeleteDialog() {
        final Dialog deleteDialog = new Dialog(activityContext);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.common_dialog);
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display.getSize gives pixels, so a 1080 x 1920 display yields a 1060 x 1840 dialog
        // window.
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog's existing window attributes, and only the width and height
        // are changed after it.
        lp.copyFrom(deleteDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        deleteDialog.getWindow().setAttributes(lp);
        deleteDialog.show();

        GUtils.setValueToView(deleteDialog.findViewById(R.id.dialog_title), activityContext.getResources().getString(R.string.shopping_list_delete_message));
        deleteDialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation closes before the request starts, so only the progress dialog
                // stays on screen.
                deleteDialog.dismiss();
                deleteShoppingList();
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
     * Deletes one item by its id within the list given as "wid". The success reply carries the
     * remaining items, so it replaces gShoppingListItemResponse and is redrawn; an empty result
     * shows the no-items view via initData.
     */
    public void deleteShoppingListItem(final GShoppingListItemResponse.GShoppingListItem gShoppingListData) {
        try {
            final Dialog dialog = GUtils.showProgressDialog(activityContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", gShoppingListData.getId());
            jsonObject.put("wid", gShoppingListItem.getId());
            jsonObject.put("language", GUtils.getLanguageString(activityContext));

            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "shopping/deleteitem", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    dialog.dismiss();
                    if (baseResponse.isSuccess()) {
                        try {
                            // The status code is read from the raw JSON before parsing. A missing
                            // "StatusCode" or "Status" key throws a JSONException, which is only
                            // printed, so the user sees no message.
                            if (baseResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                Gson gson = new Gson();
                                gShoppingListItemResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                if (gShoppingListItemResponse != null) {
                                    initData();
                                }
                            } else {
                                showToast(baseResponse.getJsonObjectResponse().getString("Status"));
                            }
                        } catch (JSONException e) {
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

    /**
     * Saves every local edit in one request by serializing the whole gShoppingListItemResponse,
     * items included, after stamping it with the list id and language. The server's reply replaces
     * the local copy, so the screen shows what the server stored.
     */
    private void updateList() {
        try {
            requestDidStart();
            // The list id must be numeric. A NumberFormatException here, or a null response, falls
            // into the catch below.
            gShoppingListItemResponse.setWid(Integer.parseInt(gShoppingListItem.getId()));
            gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(activityContext));
            Gson gson = new Gson();
            String updateJson = gson.toJson(gShoppingListItemResponse);
            // UTF-8 is named, so non-Latin item titles keep their characters in the body.
            StringEntity entity = new StringEntity(updateJson, "UTF-8");
            GNetworkManager.postData(activityContext, "shopping/updateitem", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        try {
                            // The server's status text is shown whatever the code is, so a failed
                            // save still tells the user why.
                            showToast(baseResponse.getJsonObjectResponse().getString("Status"));
                            if (baseResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                Gson gson = new Gson();
                                gShoppingListItemResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                if (gShoppingListItemResponse != null) {
                                    initData();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // nothing was sent, so no answer will end the progress started above
            requestDidFinish();
            e.printStackTrace();
        }

    }


    /**
     * Loads the items of the current list. It is called from onCreateView, so each new view
     * fetches again. On the success code the reply replaces gShoppingListItemResponse and is
     * drawn. Any other code shows the server's status text, and a failed call shows the wrapper's
     * message.
     */
    public void fetchShoppingListItems() {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wid", gShoppingListItem.getId());
            jsonObject.put("language", GUtils.getLanguageString(activityContext));

            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "shopping/fetchitems", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        try {
                            if (baseResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                Gson gson = new Gson();
                                gShoppingListItemResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                if (gShoppingListItemResponse != null) {
                                    initData();
                                }

                            } else {
                                showToast(baseResponse.getJsonObjectResponse().getString("Status"));
                            }
                        } catch (JSONException e) {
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

    /**
     * Redraws from gShoppingListItemResponse, which must be non-null; every caller checks this
     * first. With at least one item it shows the header and a new adapter built over the data
     * list, with this fragment passed in. With a null or empty list it hides the header and puts
     * the server's status text in the no-items view.
     */
    private void initData() {
        // Detaching the old adapter first matters for the empty branch: without it the previous
        // rows would stay visible under the no-items message.
        shoppingListItem.setAdapter(null);
        if (gShoppingListItemResponse.getData() != null && gShoppingListItemResponse.getData().size() > 0) {
            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
            gShoppingListDetailAdapter = new GShoppingListDetailAdapter(gShoppingListItemResponse.getData(), activityContext, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityContext);
            shoppingListItem.setLayoutManager(mLayoutManager);
            shoppingListItem.setItemAnimator(new DefaultItemAnimator());
            shoppingListItem.setAdapter(gShoppingListDetailAdapter);
        } else {
            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.header_layout).setVisibility(View.GONE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), gShoppingListItemResponse.getStatus());
        }
    }

    /**
     * Opens the shared add/edit layout in edit mode: the add-more button and edit header are
     * hidden, the save button reads as update, and name, quantity and unit are pre-filled. Saving
     * changes only the local list and redraws it; nothing reaches the server until the screen's
     * save button runs updateList.
     */
    public void showShoppingListDetailEdit(final GShoppingListItemResponse.GShoppingListItem gShoppingListData) {
        // Cleared so a unit picked in an earlier dialog is not applied to this item.
        unitString = null;
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.shopping_detail_add_dialog, null);
        // The minimum width is 90% of the visible window frame, e.g. a 1080 px wide frame gives
        // 972 px.
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);

        GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_save), activityContext.getResources().getString(R.string.shopping_list_update));
        unitSpinner = (Spinner) dialog.findViewById(R.id.shopping_detail_item_unit_spinner);
        dialog.findViewById(R.id.shopping_detail_item_add_more).setVisibility(View.GONE);
        dialog.findViewById(R.id.edit_header).setVisibility(View.GONE);
        unitText = (TextView) dialog.findViewById(R.id.unit_text);
        GShoppingUnitAdapter adapterUnit = new GShoppingUnitAdapter(activityContext, R.layout.simple_spinner_list_item, getResources().getStringArray(R.array.unit_array), this);
        unitSpinner.setAdapter(adapterUnit);
        if (!TextUtils.isEmpty(gShoppingListData.getUnit())) {
            // The stored unit is an index into unit_array kept as text, e.g. "2" shows the third
            // entry. It must parse to an index within the array.
            GUtils.setValueToView(unitText, activityContext.getResources().getStringArray(R.array.unit_array)[Integer.parseInt(gShoppingListData.getUnit())]);
        }

        dialog.findViewById(R.id.kgs_drop_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unitSpinner.performClick();

            }
        });

        if (!TextUtils.isEmpty(gShoppingListData.getUnit())) {
            // The spinner starts at the saved unit, so the dropdown opens on the current choice.
            unitSpinner.setSelection(Integer.parseInt(gShoppingListData.getUnit()));
        }

        GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_name), gShoppingListData.getTitle());
        GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_quantity), gShoppingListData.getQuantity());


        dialog.findViewById(R.id.shopping_detail_item_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a null from GUtils.getValueFromView blocks the save; that shows the
                // mandatory-field toast and keeps the dialog open.
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)) != null) {
                    dialog.dismiss();
                    // Every item whose id matches, ignoring case, is updated. There is no break,
                    // so duplicate ids all receive the same edit.
                    for (int i = 0; i < gShoppingListItemResponse.getData().size(); i++) {
                        if (gShoppingListData.getId().equalsIgnoreCase(gShoppingListItemResponse.getData().get(i).getId())) {
                            gShoppingListItemResponse.getData().get(i).setTitle(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)));
                            // A blank quantity is stored as an empty string rather than left
                            // unchanged, so clearing the field clears the quantity.
                            if (!TextUtils.isEmpty(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity)))) {
                                gShoppingListItemResponse.getData().get(i).setQuantity(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity)));
                            } else {
                                gShoppingListItemResponse.getData().get(i).setQuantity("");
                            }
                            // A null or empty unitString means no unit was picked in this dialog,
                            // so the item keeps its original unit.
                            if (!TextUtils.isEmpty(unitString)) {
                                gShoppingListItemResponse.getData().get(i).setUnit(unitString);
                            } else {
                                gShoppingListItemResponse.getData().get(i).setUnit(gShoppingListData.getUnit());
                            }

                        }

                    }

                    // Redraw only; the same objects are what updateList later serializes.
                    updateListView();

                } else {
                    GUtils.showToastOnTop(activityContext, getString(R.string.all_field_mandatory));
                }

            }
        });
        dialog.show();

    }

    /**
     * Replaces the item list held in gShoppingListItemResponse without redrawing. The new list is
     * what the next save sends, and it needs a response to be loaded already.
     */
    public void updateShoppingList(
            List<GShoppingListItemResponse.GShoppingListItem> gShoppingListDataList) {
        gShoppingListItemResponse.setData(gShoppingListDataList);

    }


    /**
     * Handles a unit pick with its position in unit_array, which must be within the array. It
     * closes the dropdown, keeps the position as text for the save handlers, and shows the label.
     * For example, position 1 stores "1" and shows the second entry.
     */
    public void setUnitData(int position) {
        GUtils.hideSpinnerDropDown(unitSpinner);
        unitString = String.valueOf(position);
        GUtils.setValueToView(unitText, getResources().getStringArray(R.array.unit_array)[position]);
    }

    /**
     * Confirmation for deleting one item; "yes" closes it and sends that item to
     * deleteShoppingListItem.
     */
    public void showDeleteDialog(final GShoppingListItemResponse.GShoppingListItem gShoppingListData) {
        final Dialog deleteDialog = new Dialog(activityContext);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.common_dialog);
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(deleteDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        deleteDialog.getWindow().setAttributes(lp);
        deleteDialog.show();

        GUtils.setValueToView(deleteDialog.findViewById(R.id.dialog_title), activityContext.getResources().getString(R.string.shopping_list_delete_list));
        deleteDialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteShoppingListItem(gShoppingListData);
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
     * Unlike initData, this does nothing when the list is null or empty, leaving the current
     * adapter and views as they are.
     */
    private void updateListView() {
        if (gShoppingListItemResponse.getData() != null && gShoppingListItemResponse.getData().size() > 0) {
            shoppingListItem.setAdapter(null);
            gShoppingListDetailAdapter = new GShoppingListDetailAdapter(gShoppingListItemResponse.getData(), activityContext, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityContext);
            shoppingListItem.setLayoutManager(mLayoutManager);
            shoppingListItem.setItemAnimator(new DefaultItemAnimator());
            shoppingListItem.setAdapter(gShoppingListDetailAdapter);
        }
    }

    /**
     * Opens the transaction screen for this list and passes this fragment to it. It is added, not
     * replaced, in fragment_container and put on the back stack, so pressing back returns here
     * with this view still in place.
     */
    private void showMyTransaction() {
        GMyTransactionFragment gMyTransactionFragment = new GMyTransactionFragment();
        gMyTransactionFragment.setShoppingListId(gShoppingListItem.getId());
        gMyTransactionFragment.setShoppingListFragment(this);
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gMyTransactionFragment, "transactionFragment").addToBackStack("transactionFragment").commit();
    }

    /**
     * Opens the add dialog. Save sends one new item and closes the dialog. Add-more sends one and
     * clears the fields for the next. From-transaction closes it and opens the transaction screen.
     * Each send is its own shopping/createitem request.
     */
    public void showShoppingListDetailAdd() {
        // Cleared so a unit picked in an earlier dialog does not carry into a new item.
        unitString = null;
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.shopping_detail_add_dialog, null);
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);

        unitSpinner = (Spinner) dialog.findViewById(R.id.shopping_detail_item_unit_spinner);
        unitText = (TextView) dialog.findViewById(R.id.unit_text);

        GShoppingUnitAdapter adapterUnit = new GShoppingUnitAdapter(activityContext, R.layout.simple_spinner_list_item, getResources().getStringArray(R.array.unit_array), this);
        unitSpinner.setAdapter(adapterUnit);
        dialog.findViewById(R.id.kgs_drop_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unitSpinner.performClick();

            }
        });
        dialog.findViewById(R.id.add_from_transaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showMyTransaction();
            }
        });
        dialog.findViewById(R.id.shopping_detail_item_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)) != null) {
                    dialog.dismiss();
                    GShoppingListDetailData gShoppingListDetailData = new GShoppingListDetailData();
                    gShoppingListDetailData.setCountryId(PreferenceUtils.getCountryOfResidency(activityContext));
                    if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity)) != null) {
                        // Quantity text must parse as an int. A non-empty value such as "3"
                        // becomes 3, and a null value is sent as null.
                        gShoppingListDetailData.setQuantity(Integer.parseInt(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity))));
                    } else {
                        gShoppingListDetailData.setQuantity(null);
                    }
                    gShoppingListDetailData.setTitle(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)));
                    if (unitString != null) {
                        // unitString holds a spinner position, so "0" becomes unit 0, the first
                        // entry of unit_array.
                        gShoppingListDetailData.setUnit(Integer.parseInt(unitString));
                    } else {
                        gShoppingListDetailData.setUnit(null);
                    }
                    // New items start as not completed and belong to the list by its numeric id.
                    gShoppingListDetailData.setCompleted(0);
                    gShoppingListDetailData.setWid(Integer.parseInt(gShoppingListItem.getId()));
                    gShoppingListDetailData.setLanguage(GUtils.getLanguageString(activityContext));
                    gShoppingListDetailData.setStatus(true);
                    // serializeNulls makes a missing quantity or unit go out as JSON null instead
                    // of being dropped from the body.
                    Gson gson = new GsonBuilder().serializeNulls().create();

                    addToList(gson.toJson(gShoppingListDetailData));
                } else {
                    GUtils.showToastOnTop(activityContext, getString(R.string.all_field_mandatory));
                }


            }
        });


        // Sends the item like save but keeps the dialog open for another entry. Unlike save, it
        // sets neither countryId nor completed on the new item.
        dialog.findViewById(R.id.shopping_detail_item_add_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)) != null) {
                    GShoppingListDetailData gShoppingListDetailData = new GShoppingListDetailData();
                    if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity)) != null) {
                        gShoppingListDetailData.setQuantity(Integer.parseInt(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity))));
                    } else {
                        gShoppingListDetailData.setQuantity(null);
                    }
                    gShoppingListDetailData.setTitle(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)));
                    if (unitString != null) {
                        gShoppingListDetailData.setUnit(Integer.parseInt(unitString));
                    } else {
                        gShoppingListDetailData.setUnit(null);
                    }
                    gShoppingListDetailData.setWid(Integer.parseInt(gShoppingListItem.getId()));
                    gShoppingListDetailData.setLanguage(GUtils.getLanguageString(activityContext));
                    gShoppingListDetailData.setStatus(true);
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    addToList(gson.toJson(gShoppingListDetailData));
                    GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_quantity), "");
                    GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_name), "");
                    // unit_text is the view also held in unitText, so the unit label shown for the
                    // next item is cleared too.
                    GUtils.setValueToView(dialog.findViewById(R.id.unit_text), "");
                    // Reset with the label, so the next item is sent with no unit unless a new one
                    // is picked.
                    unitString = null;
                } else {
                    GUtils.showToastOnTop(activityContext, getString(R.string.all_field_mandatory));
                }


            }
        });

        dialog.show();

    }

    /**
     * Posts one item JSON to shopping/createitem. On the success code the reply replaces
     * gShoppingListItemResponse and redraws the list, so a row added with add-more shows up behind
     * the still-open dialog. The server's status text is then shown for both success and failure
     * codes.
     */
    private void addToList(String jsonObject) {
        try {
            requestDidStart();
            StringEntity entity = new StringEntity(jsonObject, "UTF-8");
            GNetworkManager.postData(activityContext, "shopping/createitem", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        try {
                            if (baseResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                Gson gson = new Gson();
                                gShoppingListItemResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                // A null parse returns before the status toast, so that case shows
                                // no message.
                                if (gShoppingListItemResponse == null) {
                                    return;
                                }
                                initData();

                            }
                            showToast(baseResponse.getJsonObjectResponse().getString("Status"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed call shows the wrapper's message instead of a server status.
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
