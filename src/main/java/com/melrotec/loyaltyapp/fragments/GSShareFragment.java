/*
 * Lets the user pick group members and send them either a shopping list or a voucher. The setters
 * must run before the view is created. setgUserDataResponse supplies the members and must not be
 * null, and a non-null voucher id switches the screen to voucher mode. initViews fills in the
 * headers, then setGroupView filters the members and creates exactly one of two adapters. The
 * share button leads to shareList, which reads the selection from that adapter and posts JSON
 * through GNetworkManager. Results are shown as toasts, and a session-expired status logs the user
 * out.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GMemberListAdapter;
import com.melrotec.loyaltyapp.adapter.GVoucherMemberListAdapter;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GShareVoucherRequestBean;
import com.melrotec.loyaltyapp.request.GShoppingShareRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.response.GShoppingListResponse;
import com.melrotec.loyaltyapp.response.GUserGroupDataResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for sharing a shopping list or a voucher with group members
 */
public class GSShareFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Selection state handed to the shopping member adapter through setChecked when that adapter
     * is built.
     */
    private SparseBooleanArray mChecked = new SparseBooleanArray();
    private GMemberListAdapter gShoppingMemberAdapter;
    /**
     * Filled from the shopping adapter in shareList; only its values are sent, as share ids, and
     * its keys are ignored.
     */
    public HashMap<String, String> checked;
    private GUserGroupDataResponse gUserDataResponse;
    private ListView memberList;
    private CheckBox checkedAll;
    private boolean isFromIndividual = true;
    /**
     * When non-null at view creation, setGroupView builds the single-choice voucher adapter
     * instead of the shopping one.
     */
    private String voucherId;
    private GShoppingListResponse.GShoppingListItem gShoppingListItem;
    private GMyVouchersFragment gMyVouchersFragment;
    /**
     * "0" means no member is picked; shareList compares the adapter's checkedId against it.
     */
    private String voucherCheckedId = "0";
    private GVoucherMemberListAdapter gVoucherMemberListAdapter;

    /**
     * Has to be set before onCreateView, because setGroupView reads it only while the view is
     * being built.
     */
    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherId() {
        return voucherId;
    }


    /**
     * When set, the headers show the list title; shareList only sends a shopping share if this is
     * non-null.
     */
    public void setgShoppingListData(GShoppingListResponse.GShoppingListItem gShoppingListItem) {
        this.gShoppingListItem = gShoppingListItem;
    }

    /**
     * Required before onCreateView: setGroupView calls getData on it with no null check, then
     * removes entries from the list that getData returns.
     */
    public void setgUserDataResponse(GUserGroupDataResponse gUserDataResponse) {
        this.gUserDataResponse = gUserDataResponse;
    }

    public GMyVouchersFragment getgMyVouchersFragment() {
        return gMyVouchersFragment;
    }

    /**
     * After a successful voucher transfer, this fragment's fetchVoucherApi is called so its list
     * reloads.
     */
    public void setgMyVouchersFragment(GMyVouchersFragment gMyVouchersFragment) {
        this.gMyVouchersFragment = gMyVouchersFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_shopping_list_share, container, false);
        // initViews must run after inflation because every lookup goes through fragmentView.
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        // Hidden by default; setGroupView shows it again only in shopping mode when members
        // remain.
        fragmentView.findViewById(R.id.all_layout).setVisibility(View.GONE);

        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));


        // A shopping list item selects list-title labels; without one, every label switches to the
        // voucher-sharing strings.
        if (gShoppingListItem != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_name), gShoppingListItem.getTitle());
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_share_header), gShoppingListItem.getTitle());
        } else {
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_name), getString(R.string.share_voucher));
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_share_header), getString(R.string.share_voucher));
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_detail_add), getString(R.string.share_text));
            GUtils.setValueToView(fragmentView.findViewById(R.id.share_list), getString(R.string.share_voucher));
        }

        GUtils.setValueToView(fragmentView.findViewById(R.id.member_share_name), activityContext.getResources().getString(R.string.shopping_list_all));

        memberList = (ListView) fragmentView.findViewById(R.id.shopping_list_item_members);

        checkedAll = (CheckBox) fragmentView.findViewById(R.id.share_selected);
        // Must come after memberList and checkedAll are assigned, since setGroupView hands both to
        // the adapter.
        setGroupView(gUserDataResponse);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.share_list).setOnClickListener(this);
        fragmentView.findViewById(R.id.share_list).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the share button is handled; any other id is ignored.
        switch (view.getId()) {
            case R.id.share_list:
                shareList();
                break;
        }
    }

    public void unCheckAll() {
        if (checkedAll != null) {

        }
    }

    /**
     * The shopping adapter is checked first, but setGroupView creates at most one adapter. If
     * neither exists (no members left), a tap does nothing.
     */
    private void shareList() {

        if (gShoppingMemberAdapter != null) {
            checked = gShoppingMemberAdapter.getCheckedItems();
            // An empty or null selection only shows a toast, so no request is sent.
            if (checked != null && checked.size() > 0) {
                if (gShoppingListItem != null) {
                    shareShoppingList();
                }
            } else {
                showToast(getResources().getString(R.string.please_select_group_member));
            }
        } else if (gVoucherMemberListAdapter != null) {
            voucherCheckedId = gVoucherMemberListAdapter.checkedId;


            // Putting the literal first keeps a null checkedId from throwing; any value other than
            // "0" counts as a selection.
            if (!"0".equalsIgnoreCase(voucherCheckedId)) {
                if (getVoucherId() != null) {
                    shareVoucher();
                }
            } else {
                showToast(getResources().getString(R.string.please_select_group_member));
            }
        }
    }

    /**
     * Builds the transfer request: the sender is the user's own card number, the receiver is the
     * picked member id, and the voucher is voucherId. It is sent as JSON to
     * profile/Transfermyvouchers.
     */
    private void shareVoucher() {
        requestDidFinish();

        final GShareVoucherRequestBean gShareVoucherRequestBean = new GShareVoucherRequestBean();
        gShareVoucherRequestBean.setCardfrom(GUtils.getCardNumber(activityContext));
        gShareVoucherRequestBean.setCardto(voucherCheckedId);
        gShareVoucherRequestBean.setBrand("happyME");
        gShareVoucherRequestBean.setSource("Mobile Device");
        gShareVoucherRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        gShareVoucherRequestBean.setVoucherid(voucherId);
        gShareVoucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));

        Gson gson = new Gson();
        String jsonObject = gson.toJson(gShareVoucherRequestBean);

        try {
            // This constructor takes no charset, unlike the UTF-8 entity in shareShoppingList; the
            // UnsupportedEncodingException catch below belongs to it.
            StringEntity entity = new StringEntity(jsonObject);
            // Progress starts just before the post, and the callback ends it first thing, whatever
            // the outcome.
            requestDidStart();
            GNetworkManager.post(activityContext, "profile/Transfermyvouchers", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();

                    // isSuccess reflects the transport result; the status code inside the body
                    // then decides between logout and success.
                    if (baseResponse.isSuccess()) {
                        try {
                            Gson gson = new Gson();

                            // A body that fails to parse, or parses to null, throws here; the
                            // catch below only prints it, so the user sees no toast.
                            GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                            showToast(gBaseResponseBean.getStatus());

                            // Session expiry logs out. Success pops this screen and refreshes the
                            // voucher list; other codes only show the status toast above.
                            if (GNetworkConstants.SESSION_EXPIRE_CODE == gBaseResponseBean.getStatusCode()) {
                                ((GHomeActivity) activityContext).logout();
                            } else if (GNetworkConstants.SUCCESS_CODE == gBaseResponseBean.getStatusCode()) {
                                ((GHomeActivity) activityContext).popFragment();
                                if (getgMyVouchersFragment() != null) {
                                    getgMyVouchersFragment().fetchVoucherApi();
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
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the share request: wid is the list id parsed as an int, and each checked value
     * becomes one ShareId. For example, checked {a=12, b=15} gives two ShareIds, 12 and 15, in
     * HashMap iteration order. A non-numeric id throws before requestDidStart, so the catch at the
     * end leaves no progress running.
     */
    private void shareShoppingList() {
        try {
            GShoppingShareRequest gShoppingShareRequest = new GShoppingShareRequest();
            gShoppingShareRequest.setWid(Integer.parseInt(gShoppingListItem.getId()));
            List<GShoppingShareRequest.ShareId> shareIds = new ArrayList<>();
            if (checked != null) {
                for (String key : checked.keySet()) {
                    GShoppingShareRequest.ShareId shareId = gShoppingShareRequest.new ShareId();
                    shareId.setShareId(checked.get(key));
                    shareIds.add(shareId);
                }
            }
            gShoppingShareRequest.setShareIds(shareIds);
            gShoppingShareRequest.setLanguage(GUtils.getLanguageString(activityContext));

            Gson gson = new Gson();
            String request = gson.toJson(gShoppingShareRequest);
            // The charset is named explicitly so non-ASCII text is encoded as UTF-8.
            StringEntity entity = new StringEntity(request, "UTF-8");
            requestDidStart();

            GNetworkManager.postData(activityContext, "shopping/sharebag", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();

                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);

                        // Only the success and session-expired codes produce a toast; any other
                        // code is silent.
                        if (gBaseResponseBean != null) {
                            if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                showToast(gBaseResponseBean.getStatus());
                            } else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                showToast(gBaseResponseBean.getStatus());
                                ((GHomeActivity) activityContext).logout();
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
     * Filters the member list in place, then picks the adapter that matches the mode. A null or
     * empty data list shows the response status text instead.
     */
    private void setGroupView(GUserGroupDataResponse gUserDataResponse) {
        if (gUserDataResponse.getData() != null && gUserDataResponse.getData().size() > 0) {
            List<GUserGroupDataResponse.GUserGroupData> gUserGroupDataList = gUserDataResponse.getData();
            // removing self id and tentative members from group
            for (int i = gUserGroupDataList.size() - 1; i >= 0; i--) {
                GUserGroupDataResponse.GUserGroupData gUserGroupData = gUserGroupDataList.get(i);

                if (GUtils.getCardNumber(activityContext).equalsIgnoreCase(gUserGroupData.getCardnumber())) {
                    gUserGroupDataList.remove(i);
                } else if ("tentative".equalsIgnoreCase(gUserGroupData.getStatecode())) {
                    gUserGroupDataList.remove(i);
                }
            }


            if (getVoucherId() != null) {
                // In voucher mode, a member stays only if the user's card equals that member's
                // groupcardnumber, or the member's groupcardnumber equals their own cardnumber.
                // For example, with user card 100, a member with group 200 and card 300 is
                // removed, while group 200 and card 200 is kept.
                for (int i = gUserGroupDataList.size() - 1; i >= 0; i--) {
                    GUserGroupDataResponse.GUserGroupData gUserGroupData = gUserGroupDataList.get(i);
                    if (!GUtils.getCardNumber(activityContext).equalsIgnoreCase(gUserGroupData.getGroupcardnumber())) {
                        if (!gUserGroupData.getGroupcardnumber().equalsIgnoreCase(gUserGroupData.getCardnumber())) {
                            gUserGroupDataList.remove(i);
                        }
                    }
                }
            }

            // Hidden even when filtering leaves zero members; then no adapter is set and the list
            // stays empty.
            fragmentView.findViewById(R.id.no_members).setVisibility(View.GONE);
            if (gUserGroupDataList.size() > 0) {
                if (getVoucherId() != null) {
                    // The voucher adapter exposes a single checkedId, so the "select all" row
                    // stays hidden.
                    gVoucherMemberListAdapter = new GVoucherMemberListAdapter(gUserGroupDataList, activityContext);
                    memberList.setAdapter(gVoucherMemberListAdapter);
                    fragmentView.findViewById(R.id.all_layout).setVisibility(View.GONE);
                } else {
                    // The shopping adapter also receives this fragment and checkedAll, which it
                    // uses for the "select all" box.
                    gShoppingMemberAdapter = new GMemberListAdapter(gUserGroupDataList, activityContext, this, checkedAll);
                    gShoppingMemberAdapter.setChecked(mChecked);
                    memberList.setAdapter(gShoppingMemberAdapter);
                    fragmentView.findViewById(R.id.all_layout).setVisibility(View.VISIBLE);
                }
            }
        } else {
            fragmentView.findViewById(R.id.no_members).setVisibility(View.VISIBLE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.no_members), gUserDataResponse.getStatus());
        }
    }

}
