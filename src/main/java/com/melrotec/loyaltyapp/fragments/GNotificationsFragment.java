/*
 * Shows the member's notifications in a list. On view creation it posts the card number and
 * language to "fetchMessages", parses the reply with Gson, sorts the items newest first and gives
 * them to a list adapter; when there are no items it shows a no-data view with the response status
 * instead. The adapter and the terms screen are each handed this fragment, and its public methods
 * take a notification or its ids. A successful updateGroupMemberStatus calls deleteNotification,
 * and a successful delete calls fetchNotification, so one status change ends with a refreshed
 * list. Each request opens with requestDidStart and its callback closes with requestDidFinish.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GNotificationListAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GUpdateMemberStatusRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.response.GNotificationResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class GNotificationsFragment extends GBaseFragment {

    private ListView        notificationList;
    /**
     * Flattened list built by GUtils.createNotificationList from the sorted response; a fresh list
     * replaces it on each successful fetch that has data.
     */
    private ArrayList<GNotificationResponse.GNotification> gNotifications;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView has to be inflated before initView, because initView looks up the ListView
        // inside it.
        fragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        GUtils.setThemeColor(getActivity(), fragmentView);
        initView();
        // The fetch is asynchronous, so the view is returned empty and the list fills when the
        // callback runs.
        fetchNotification();
        return fragmentView;
    }

    /**
     * Sends the card number and language as a JSON body. A successful wrapper is deserialised into
     * GNotificationResponse and rendered; an unsuccessful one shows its message as a toast.
     * Exceptions while building the body are printed here.
     */
    private void fetchNotification() {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cardNumber", GUtils.getCardNumber(activityContext));
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "fetchMessages", entity, new GNetworkManager
                    .NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    // Finishing the request before branching closes the indicator on both the
                    // success and the failure path.
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GNotificationResponse gNotificationResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GNotificationResponse.class);
                        // A null parse result leaves the list as it was.
                        if (gNotificationResponse != null) {
                            initNotificationData(gNotificationResponse);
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
     * Clears the launcher badge count and then fills either the list or the no-data view,
     * switching the visibility of both so that only one shows.
     */
    private void initNotificationData(GNotificationResponse gNotificationResponse) {
        // The badge is cleared on every parsed response, including one with no messages.
        ShortcutBadger.removeCount(activityContext);
        // A null data list and an empty one both take the no-data branch.
        if (gNotificationResponse.getData() != null && gNotificationResponse.getData().size() > 0) {
            notificationList.setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.notification_no_data).setVisibility(View.GONE);
            List<GNotificationResponse.GNotification> gNotificationList = gNotificationResponse.getData();

            // Sorts the response's own list in place before it is converted for the adapter.
            Collections.sort(gNotificationList,
                    new Comparator<GNotificationResponse.GNotification>() {
                        // Fixing the locale keeps timestamp parsing independent of the device's
                        // locale settings.
                        DateFormat
                                f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                        // Returns -1 when the first argument is later, placing it ahead, 1 when
                        // it is earlier, and 0 for equal times.
                        @Override
                        public int compare(GNotificationResponse.GNotification gNotification,
                                           GNotificationResponse.GNotification gNotification1) {
                            try {
                                // The second argument's millis are compared against the first's,
                                // which reverses the natural order. For example, times of 2000 and
                                // 1000 ms give Long.compare(1000, 2000) = -1, so the 2000 ms item
                                // sorts first.
                                return Long.compare(f.parse(gNotification1.getCreatedAt()).getTime(),
                                        f.parse(gNotification.getCreatedAt()).getTime());
                            } catch (ParseException e) {
                                // compare cannot declare the checked ParseException, so one
                                // unparseable createdAt is wrapped in an unchecked exception that
                                // propagates out of Collections.sort.
                                throw new IllegalArgumentException(e);
                            }
                        }
                    });
            // A new list is built for each adapter, so an adapter never shares its backing list
            // with an earlier one.
            gNotifications = new ArrayList<>();
            gNotifications.addAll(GUtils.createNotificationList(gNotificationList));
            notificationList.setAdapter(null);
            // The adapter is given this fragment as well as the data, which lets it reach this
            // fragment's public methods.
            GNotificationListAdapter notificationListAdapter = new GNotificationListAdapter(getActivity(), gNotifications, this);
            notificationList.setAdapter(notificationListAdapter);
        } else {
            notificationList.setVisibility(View.GONE);
            fragmentView.findViewById(R.id.notification_no_data).setVisibility(View.VISIBLE);
            // With no messages, the server's status text is shown in place of the list.
            GUtils.setValueToView(fragmentView.findViewById(R.id.notification_no_data), gNotificationResponse.getStatus());
        }
    }

    /**
     * Opens the terms screen for one notification. It passes the admin card, member card, message
     * id, the given status and a reference back to this fragment. The screen is added over
     * fragment_container rather than replacing it, and is put on the back stack, so Back removes
     * it and this list is still underneath.
     */
    public void showTermsAndCondition(GNotificationResponse.GNotification gNotification, String status) {
        GTermsAndConditionFragment gTermsAndConditionFragment = new GTermsAndConditionFragment();
        gTermsAndConditionFragment.setFromAddMember(true);
        gTermsAndConditionFragment.setAdminCardNumber(gNotification.getAdminCard());
        gTermsAndConditionFragment.setMemberCardNumber(gNotification.getCard());
        gTermsAndConditionFragment.setMessageId(gNotification.getMid());
        gTermsAndConditionFragment.setGroupStatus(status);
        gTermsAndConditionFragment.setgNotificationsFragment(this);
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.
                setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gTermsAndConditionFragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment").commit();
    }

    /**
     * Serialises a GUpdateMemberStatusRequest with Gson and posts it to
     * "profile/UpdateGroupMemberStatus". The response status is shown as a toast whenever it
     * parses. A success code then deletes the notification for messageId, which refetches the
     * list; a session-expiry code logs out.
     */
    public void updateGroupMemberStatus(final String memberCardNumber, final String adminCardNumber, final String messageId, String status) {
        try {
            requestDidStart();
            GUpdateMemberStatusRequest gUpdateMemberStatusRequest = new GUpdateMemberStatusRequest();
            gUpdateMemberStatusRequest.setBrand("happyME");
            gUpdateMemberStatusRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gUpdateMemberStatusRequest.setSource("Mobile Device");
            gUpdateMemberStatusRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gUpdateMemberStatusRequest.setAdmincardnumber(adminCardNumber);
            gUpdateMemberStatusRequest.setMembercardnumber(memberCardNumber);
            gUpdateMemberStatusRequest.setStatus(status);
            Gson gson = new Gson();
            String memberJson = gson.toJson(gUpdateMemberStatusRequest);
            StringEntity entity = new StringEntity(memberJson);
            GNetworkManager.post(activityContext, "profile/UpdateGroupMemberStatus", entity, new GNetworkManager
                    .NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean responseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (responseBean != null) {
                            showToast(responseBean.getStatus());
                            // The two codes are tested with separate ifs, so each is handled
                            // independently of the other.
                            if (responseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE)
                                deleteNotification(messageId);
                            // The cast requires the host activity to be GHomeActivity, or it
                            // throws ClassCastException.
                            if (responseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE)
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
     * Posts the message id with the card number and language to "deleteMessage". Only a success
     * status code triggers a refetch; any other code is passed over without a toast, while a
     * failed wrapper shows its message.
     */
    public void deleteNotification(final String messageId) {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mid", messageId);
            jsonObject.put("cardNumber", GUtils.getCardNumber(activityContext));
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "deleteMessage", entity, new GNetworkManager
                    .NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (gBaseResponseBean != null && gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE)
                            fetchNotification();
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Records an analytics event with an empty label each time the view is set up.
        GApplication.getInstance().trackEvent("Notifications",
                "Notifications",
                "");
        // This has to run before fetchNotification's callback, because initNotificationData uses
        // notificationList.
        notificationList = (ListView) fragmentView.findViewById(R.id.notification_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked on every resume, not only on the first creation.
        GApplication.getInstance().trackScreenView("my_notification_screen");
    }


}
