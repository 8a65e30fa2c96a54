/*
 * Shows the lines of one invoice and lets the user copy selected lines into a shopping list on the
 * server. initViews fills the header from transactionData and binds a GMyTransactionDetailAdapter,
 * whose selected line numbers drive the share button. With no shoppingListId, sharing fetches the
 * user's lists and shows them in a picker dialog, where a new list can also be created. With an id
 * set, the selected lines are posted straight to that list through addToList. Each network call is
 * wrapped in requestDidStart and requestDidFinish and reports the server's Status text or error
 * message as a toast.
 */
package com.melrotec.loyaltyapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GMyTransactionDetailAdapter;
import com.melrotec.loyaltyapp.adapter.GTransactionShoppingListAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.response.GShoppingListItemResponse;
import com.melrotec.loyaltyapp.response.GShoppingListResponse;
import com.melrotec.loyaltyapp.response.GTransactionResponse;
import com.melrotec.loyaltyapp.utils.GBarcodeUtils;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This fragment will display transaction detail of specific invoice
 *
 */
public class GMyTransactionDetailFragment extends GBaseFragment {
    /**
     * Holds the line numbers the user has selected; the share button, the add_text hint and
     * getgShoppingListItems all read its getSelectedArrayList, and addToList clears it after a
     * successful request.
     */
    GMyTransactionDetailAdapter gMyTransactionDetailAdapter;
    /**
     * Must be set through setTransactionData before the view is created, because initViews reads
     * the invoice number, totals and transaction lines from it straight away.
     */
    private GTransactionResponse.GTransactionData transactionData;
    /**
     * The list-picker dialog currently on screen, kept so that initData can replace it and
     * addToList can dismiss it after items are added.
     */
    private Dialog shoppingListDialog;
    /**
     * Decides how sharing works: null opens the list picker, and a non-null value is parsed as an
     * integer and sent as the wid of the target list.
     */
    private String shoppingListId;
    private PopupWindow namePopUp;
    private ListView transactionDetailList;
    private String transactionName = "";
    /**
     * Asked to reload its items after addToList succeeds while a shoppingListId is set.
     */
    private GShoppingLisDetailFragment shoppingListFragment;

    public String getShoppingListId() {
        return shoppingListId;
    }

    public GShoppingLisDetailFragment getShoppingListFragment() {
        return shoppingListFragment;
    }

    public void setShoppingListFragment(GShoppingLisDetailFragment shoppingListFragment) {
        this.shoppingListFragment = shoppingListFragment;
    }

    public void setShoppingListId(String shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    public void setTransactionData(GTransactionResponse.GTransactionData transactionData) {
        this.transactionData = transactionData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView is assigned before initViews runs, since every lookup in initViews goes
        // through it.
        fragmentView = inflater.inflate(R.layout.fragment_transaction_details, container, false);
        initViews();
        return fragmentView;
    }

    /*method to show dialog with zoomed image*/
    public void showZoomedImageDialog(Bitmap cardImageBitmap, String cardNumber) {
        // Reuses the card zoom layout as a full-screen, untitled dialog that shows the given
        // barcode bitmap and the number under it. The close button dismisses it.
        final Dialog zoomDialog = new Dialog(activityContext, R.style.full_screen_dialog);
        zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zoomDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        zoomDialog.setContentView(R.layout.card_zoom_layout_land);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(zoomDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        zoomDialog.show();
        // The match-parent width and height are applied after show(), once the dialog window is on
        // screen.
        zoomDialog.getWindow().setAttributes(lp);
        // The layout's remaining-time view is hidden, and its title is replaced with the
        // invoice-number label.
        zoomDialog.findViewById(R.id.remaining_time).setVisibility(View.GONE);
        GUtils.setValueToView(zoomDialog.findViewById(R.id.happy_card_title), getString(R.string.transaction_invoice_number));
        ImageView barcodeImageView = (ImageView) zoomDialog.findViewById(R.id.barcode_voucher_image);
        zoomDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomDialog.dismiss();
            }
        });
        barcodeImageView.setImageBitmap(cardImageBitmap);
        GUtils.setValueToView(zoomDialog.findViewById(R.id.user_card_number), cardNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("transaction_history_detail");
    }

    private void initViews() {
        // Tapping the invoice area shows the invoice number as an enlarged barcode.
        fragmentView.findViewById(R.id.invoice_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Encodes the invoice number as a CODE_128 bitmap of 500 by 400 pixels. If
                    // encoding throws WriterException, the trace is printed and no dialog appears.
                    showZoomedImageDialog(GBarcodeUtils.encode(transactionData.getInvoicenumber(), BarcodeFormat.CODE_128, 500, 400),
                            transactionData.getInvoicenumber());
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });
        GApplication.getInstance().trackEvent("Transactions", "Transaction detail", "");
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        transactionDetailList = (ListView) fragmentView.findViewById(R.id.transaction_detail_list);
        GUtils.setValueToView(fragmentView.findViewById(R.id.transaction_invoice_number_detail), transactionData.getInvoicenumber());
        GUtils.setValueToView(fragmentView.findViewById(R.id.transaction_items), transactionData.getTotaliteam());
        GUtils.setValueToView(fragmentView.findViewById(R.id.transaction_total), transactionData.getTotalamount());
        // The adapter takes the transaction lines directly. Selection is tracked as line-number
        // strings, which getgShoppingListItems later matches back to these lines.
        gMyTransactionDetailAdapter = new GMyTransactionDetailAdapter(activityContext, transactionData.getTransactions());
        gMyTransactionDetailAdapter.setListener(new GMyTransactionDetailAdapter.ClickListener() {
            @Override
            public void onclickPosition(int position, View view) {
                // The add_text hint is shown only in direct-add mode, when a shoppingListId
                // exists. It is visible while at least one line is selected and invisible when
                // none are.
                if (gMyTransactionDetailAdapter != null && getShoppingListId() != null) {
                    if (gMyTransactionDetailAdapter.getSelectedArrayList().size() > 0) {
                        fragmentView.findViewById(R.id.add_text).setVisibility(View.VISIBLE);
                    } else {
                        fragmentView.findViewById(R.id.add_text).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        transactionDetailList.setAdapter(gMyTransactionDetailAdapter);
        fragmentView.findViewById(R.id.share_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //fetch shopping list data
                if (gMyTransactionDetailAdapter != null && gMyTransactionDetailAdapter.getSelectedArrayList().size() > 0) {
                    // If no target list is known, the user's lists are fetched and a picker is
                    // shown. Otherwise the selected lines go straight to the known list.
                    if (getShoppingListId() == null) {
                        fetchShoppingList();
                    } else {
                        // Builds the request body from the selected lines, the current language
                        // and the list id as wid.
                        List<GShoppingListItemResponse.GShoppingListItem> data = getgShoppingListItems();
                        GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
                        gShoppingListItemResponse.setData(data);
                        gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(activityContext));
                        // The id must be a decimal integer string; for example "42" becomes wid
                        // 42. A non-numeric id makes parseInt throw NumberFormatException on the
                        // click.
                        gShoppingListItemResponse.setWid(Integer.parseInt(getShoppingListId()));
                        // serializeNulls makes any unset fields of the request appear as JSON null
                        // instead of being left out.
                        Gson gson=new GsonBuilder().serializeNulls().create();
                        addToList(gson.toJson(gShoppingListItemResponse));
                    }
                } else {
                    // With nothing selected, or no adapter, only the explanatory message dialog is
                    // shown.
                    showDealsDialog(getString(R.string.transaction_share_message));
                }
            }
        });
    }

    /**
     * Shows a one-button message dialog with a transparent background, sized just under the
     * screen. The button only dismisses it.
     */
    private void showDealsDialog(String message) {
        final Dialog dealsDialog = new Dialog(activityContext);
        final int width;
        dealsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dealsDialog.setContentView(R.layout.common_dialog_with_one_button);
        dealsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final int height;
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The dialog is 20 pixels narrower and 80 pixels shorter than the default display. For
        // example, a 1080 by 1920 screen gives 1060 by 1840.
        display.getSize(size);
        // For width
        width = size.x - 20;
        //get height
        height = size.y - 80;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dealsDialog.getWindow().getAttributes());
        GUtils.setValueToView(dealsDialog.findViewById(R.id.dialog_title), message);
        dealsDialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dealsDialog.dismiss();

            }
        });
        lp.width = width;
        lp.height = height;
        // Here the size is applied before show(), unlike the full-screen dialogs in this class.
        dealsDialog.getWindow().setAttributes(lp);
        dealsDialog.show();
    }


    /**
     * Posts the given items with the current language and no wid to shopping/updateitem as UTF-8
     * JSON. The server's Status text is shown on success, and the wrapper's message on a transport
     * failure.
     */
    private void createList(List<GShoppingListItemResponse.GShoppingListItem> data, int id) {

        GNetworkManager.NetworkInterface networkInterface;
        try {
            final GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
            requestDidStart();
            gShoppingListItemResponse.setData(data);
            gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(activityContext));
            Gson gson = new Gson();
            String updateJson = gson.toJson(gShoppingListItemResponse);
            StringEntity entity = new StringEntity(updateJson, "UTF-8");
            networkInterface = new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        try {
                            showToast(baseResponse.getJsonObjectResponse().getString("Status"));
                            if (baseResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            };
            GNetworkManager.postData(activityContext, "shopping/updateitem", entity, networkInterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks shopping/fetchbag for all lists of the user, identified by card number, and on a
     * success status code opens the picker through initData.
     */
    private void fetchShoppingList() {
        GNetworkManager.NetworkInterface networkInterface;
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            networkInterface = new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        GShoppingListResponse gShoppingListResponse;
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        gShoppingListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListResponse.class);
                        // If the response body parses to null, nothing is shown; the progress
                        // state has already been ended above.
                        if (gShoppingListResponse != null) {
                            if (gShoppingListResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                initData(gShoppingListResponse, true);
                            } else {
                                showToast(gShoppingListResponse.getStatus());
                            }
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            };
            GNetworkManager.postData(activityContext, "shopping/fetchbag", entity, networkInterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open picker with a new full-screen dialog. It lists the lists from the
     * response, or the server's Status text when there are none.
     */
    private void initData(GShoppingListResponse gShoppingListResponse, boolean reload) {
        // Dismissing and dropping the old dialog first means that repeated fetches or list
        // creations leave only one picker on screen.
        if (shoppingListDialog != null && shoppingListDialog.isShowing()) {
            shoppingListDialog.dismiss();
            shoppingListDialog = null;
        }
        shoppingListDialog = new Dialog(activityContext);
        shoppingListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shoppingListDialog.setContentView(R.layout.transaction_shopping_list);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(shoppingListDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (shoppingListDialog != null && shoppingListDialog.isShowing())
            shoppingListDialog.dismiss();
        shoppingListDialog.show();

        // The match-parent size takes effect on the window only after show().
        shoppingListDialog.getWindow().setAttributes(lp);
        GUtils.setThemeColor(activityContext, shoppingListDialog.findViewById(R.id.main_container));
        RecyclerView shoppingList = (RecyclerView) shoppingListDialog.findViewById(R.id.shopping_list);
        shoppingList.setAdapter(null);
        // The create button opens the name dialog. A successful creation calls initData again, so
        // the picker is rebuilt with the returned lists.
        shoppingListDialog.findViewById(R.id.transaction_shopping_list_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShoppingListAdd();
            }
        });
        shoppingListDialog.findViewById(R.id.transaction_share_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shoppingListDialog.dismiss();
            }
        });
        List<GShoppingListResponse.GShoppingListItem> gShoppingListItems;
        gShoppingListItems = gShoppingListResponse.getData();

        // A null or empty list switches the dialog to the no_item_found view, filled with the
        // response's Status text.
        if (gShoppingListItems != null && gShoppingListItems.size() > 0) {
            shoppingListDialog.findViewById(R.id.shopping_list_header).setVisibility(View.VISIBLE);
            shoppingListDialog.findViewById(R.id.no_item_found).setVisibility(View.GONE);

            // The adapter gets the lists, this fragment and the selected lines built fresh from
            // the current selection, so each list row has the items to send.
            List<GShoppingListItemResponse.GShoppingListItem> data = getgShoppingListItems();
            GTransactionShoppingListAdapter gTransactionShoppingListAdapter =
                    new GTransactionShoppingListAdapter(gShoppingListItems, activityContext, this, data);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityContext);
            shoppingList.setLayoutManager(mLayoutManager);
            shoppingList.setItemAnimator(new DefaultItemAnimator());
            shoppingList.setAdapter(gTransactionShoppingListAdapter);
        } else {
            shoppingListDialog.findViewById(R.id.no_item_found).setVisibility(View.VISIBLE);
            shoppingListDialog.findViewById(R.id.shopping_list_header).setVisibility(View.GONE);
            GUtils.setValueToView(shoppingListDialog.findViewById(R.id.no_item_found), gShoppingListResponse.getStatus());
        }
    }

    /**
     * Turns the selected line numbers into new shopping-list items titled with each line's product
     * name, with completed 0 and an empty status. An empty selection gives an empty list.
     */
    @NonNull
    private List<GShoppingListItemResponse.GShoppingListItem> getgShoppingListItems() {
        List<GShoppingListItemResponse.GShoppingListItem> data = new ArrayList<>();
        GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
        for (String lineNumber : gMyTransactionDetailAdapter.getSelectedArrayList()) {
            for (GTransactionResponse.GTransactionData.Transaction transaction : transactionData.getTransactions()) {
                if (transaction.getLineno().equalsIgnoreCase(lineNumber)) {
                    // GShoppingListItem is an inner class, so it is created through an outer
                    // GShoppingListItemResponse instance. That instance is used only for this.
                    GShoppingListItemResponse.GShoppingListItem gShoppingListItem = gShoppingListItemResponse.new GShoppingListItem();
                    gShoppingListItem.setCompleted(0);
                    gShoppingListItem.setStatus("");
                    gShoppingListItem.setTitle(transaction.getName());
                    data.add(gShoppingListItem);
                }
            }
        }
        return data;
    }

    /**
     * Opens a dialog asking for a new list name, at least 90 percent as wide as the activity's
     * visible area.
     */
    public void showShoppingListAdd() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        // Reads the part of the activity window not covered by system bars, which is used as the
        // width reference.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.shopping_list_add, null);
        // For example, a visible frame 1080 pixels wide gives a minimum width of 972 pixels.
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);
        dialog.show();
        dialog.findViewById(R.id.shopping_list_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a null result from GUtils.getValueFromView shows the mandatory-field toast.
                // Any other value closes the dialog and creates the list with that text as title.
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)) != null) {
                    dialog.dismiss();
                    createShoppingList(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)));

                } else {
                    showToast(getResources().getString(R.string.all_field_mandatory));
                }

            }
        });

    }

    /**
     * Creates a list for this card number, language and country of residence. On StatusCode 10000
     * the response is passed to initData and shown as the new list picker; any other code shows
     * the returned Status text.
     */
    private void createShoppingList(String title) {
        GNetworkManager.NetworkInterface networkInterface;
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("title", title);
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));
            // The body is encoded as UTF-8, so titles with non-ASCII characters reach the server
            // unchanged.
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

            networkInterface = new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        GShoppingListResponse gShoppingListResponse;
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        gShoppingListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListResponse.class);
                        if (gShoppingListResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            initData(gShoppingListResponse, true);
                        } else {
                            showToast(gShoppingListResponse.getStatus());
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            };
            // The response of shopping/createbag is read as a full set of lists and fed back into
            // initData on success.
            GNetworkManager.postData(activityContext, "shopping/createbag", entity, networkInterface);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts a ready-made JSON body of items to shopping/createmultipleitem. On success it closes
     * the picker and, in direct-add mode, returns to the list screen and refreshes it.
     */
    public void addToList(String jsonObject) {

        GNetworkManager.NetworkInterface networkInterface;
        try {
            requestDidStart();
            StringEntity entity = new StringEntity(jsonObject, "UTF-8");
            networkInterface = new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        // The selection is cleared whenever the request itself succeeds, even if
                        // the server's StatusCode is not the success code.
                        if (gMyTransactionDetailAdapter != null)
                            gMyTransactionDetailAdapter.clearSelectedItems();
                        try {
                            // Only the success code leads to parsing, dismissing the picker and
                            // navigating. Other codes fall through to the Status toast below.
                            if (baseResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {

                                GShoppingListItemResponse gShoppingListResponse;
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();
                                gShoppingListResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                // If the body parses to null, the method returns early and skips
                                // the Status toast.
                                if (gShoppingListResponse == null)
                                    return;
                                if (shoppingListDialog != null && shoppingListDialog.isShowing())
                                    shoppingListDialog.dismiss();
                                // This applies only in direct-add mode. The host must be a
                                // GHomeActivity; two fragments are popped from its stack, and the
                                // stored list fragment, if any, reloads its items.
                                if (getShoppingListId() != null) {
                                    ((GHomeActivity) activityContext).popFragment();
                                    ((GHomeActivity) activityContext).popFragment();
                                    if (getShoppingListFragment() != null)
                                        getShoppingListFragment().fetchShoppingListItems();
                                }
                            }
                            // The server's Status text is shown for success and non-success codes
                            // alike, after any navigation.
                            showToast(baseResponse.getJsonObjectResponse().getString("Status"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            };
            GNetworkManager.postData(activityContext, "shopping/createmultipleitem", entity, networkInterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
