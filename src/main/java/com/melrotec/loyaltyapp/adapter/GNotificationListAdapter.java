/*
 * Builds the rows of a notification ListView from a list of notifications, using three row
 * layouts: a date header, a group member request with accept and decline buttons, and a plain text
 * message. getItemViewType picks the layout from each notification's mtype. getView inflates that
 * layout once, caches its views in a holder, and then binds text and click handlers on every call.
 * Button taps hand the notification back to the owning notifications fragment. Taps on text rows
 * open a deals or survey fragment in the host activity, or ask the home activity to fetch
 * vouchers, depending on the type.
 */
package com.melrotec.loyaltyapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GDealsForYouFragment;
import com.melrotec.loyaltyapp.fragments.GMyReviewsFragment;
import com.melrotec.loyaltyapp.fragments.GNotificationsFragment;
import com.melrotec.loyaltyapp.response.GNotificationResponse;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;

import java.util.List;

public class GNotificationListAdapter extends BaseAdapter {

    /**
     * Used to get the inflater and, on taps, cast to FragmentActivity or GHomeActivity, so it must
     * be the hosting activity rather than an application context.
     */
    private final Context mContext;

    /**
     * Receives the accept and decline actions of member request rows.
     */
    private GNotificationsFragment gNotificationsFragment;

    /**
     * Held by reference, not copied; getCount and getItem read it live, so the owner's changes
     * show once the ListView is told to refresh.
     */
    private List<GNotificationResponse.GNotification> gNotifications;
    private static final int TYPE_DATE_HEADER = 0;
    private static final int TYPE_MEMBER_REQUEST = 1;
    private static final int TYPE_TEXT = 2;
    /**
     * Three types, numbered 0 to 2; ListView requires every value returned by getItemViewType to
     * be below this count.
     */
    private static final int TYPE_MAX_COUNT = TYPE_TEXT + 1;

    @Override
    public int getViewTypeCount() {
        // Reporting the count lets ListView keep a separate recycle pool per type, so a view
        // passed into getView for a position was built for that same type.
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches mtype case-insensitively: the date type becomes a header, the member
        // notification type becomes a request row, and any other value becomes a text row. A null
        // mtype throws NullPointerException here.
        return gNotifications.get(position).getMtype().equalsIgnoreCase(GConstants.TYPE_DATE) ? TYPE_DATE_HEADER : gNotifications.get(position).getMtype().equalsIgnoreCase(GConstants.TYPE_NOTIFICATION_MEMBER) ? TYPE_MEMBER_REQUEST : TYPE_TEXT;
    }

    public GNotificationListAdapter(Context context, List<GNotificationResponse.GNotification> gNotifications, GNotificationsFragment gNotificationsFragment) {
        this.mContext = context;
        this.gNotifications = gNotifications;
        this.gNotificationsFragment = gNotificationsFragment;
    }

    @Override
    public int getCount() {
        return gNotifications.size();
    }

    @Override
    public GNotificationResponse.GNotification getItem(int i) {
        return gNotifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final GNotificationResponse.GNotification gNotification = getItem(position);
        CompleteListViewHolder holder;
        int type = this.getItemViewType(position);
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row's views are looked up only when it is first inflated; a recycled view keeps its
        // holder in the tag. Text and listeners are bound below for every call, since a recycled
        // row may have shown another message.
        if (view == null) {
            // Header rows get an empty holder; only request and text rows fill in their view
            // fields.
            holder = new CompleteListViewHolder();
            switch (type) {
                case TYPE_DATE_HEADER:
                    view = li.inflate(R.layout.notification_header, null);
                    break;
                case TYPE_MEMBER_REQUEST:
                    view = li.inflate(R.layout.notification_dialog, null);
                    holder.notificationItem = (TextView) view.findViewById(R.id.notification_member_add_text);
                    holder.declineNotification = (Button) view.findViewById(R.id.decline_notification);
                    holder.acceptNotification = (Button) view.findViewById(R.id.confirm_notification);
                    break;
                case TYPE_TEXT:
                    view = li.inflate(R.layout.notification_text, null);
                    holder.notificationItem = (TextView) view.findViewById(R.id.text_notification);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (CompleteListViewHolder) view.getTag();
        }
        switch (type) {
                case TYPE_MEMBER_REQUEST:
                    GUtils.setValueToView(holder.notificationItem, gNotification.getMessage());
                    holder.declineNotification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Decline goes straight to the fragment with GROUP_DELETE, passing the
                            // member card, the admin card and the message id.
                            gNotificationsFragment.updateGroupMemberStatus(gNotification.getCard(),
                                    gNotification.getAdminCard(),
                                    gNotification.getMid(),
                                    GConstants.GROUP_DELETE);
                        }
                    });
                    holder.acceptNotification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Accept does not update the status directly; it passes the whole
                            // notification with GROUP_APPROVED to the fragment's terms and
                            // conditions step.
                            gNotificationsFragment.showTermsAndCondition(gNotification, GConstants.GROUP_APPROVED);
                        }
                    });
                    break;
                case TYPE_TEXT:
                    GUtils.setValueToView(holder.notificationItem, gNotification.getMessage());
                    // For text messages the whole row is the click target; header rows get no
                    // listener at all.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickedView(gNotification.getMtype());
                        }
                    });
                    break;
        }

        // Runs for all three row types after the switch: the date cell is looked up by id in the
        // row and filled with the created-at value, formatted using the yyyy-MM-dd pattern.
        GUtils.setValueToView(view.findViewById(R.id.date_header), GUtils.getFormattedFullDate(gNotification.getCreatedAt(), "yyyy-MM-dd"));

        return view;
    }

    /**
     * Dispatches a text-row tap by notification type, compared case-insensitively. Offers opens
     * the deals fragment, survey opens the reviews fragment, and voucher asks the home activity
     * for vouchers. Generic only writes a log line, and any other type does nothing.
     */
    private void onClickedView(String type) {

        if (type.equalsIgnoreCase(GConstants.TYPE_OFFERS)) {
            showMyDeals();
        } else if (type.equalsIgnoreCase(GConstants.TYPE_GENERIC)) {
            GLog.log(GConstants.TYPE_GENERIC);
        } else if (type.equalsIgnoreCase(GConstants.TYPE_SURVEY)) {
            showSurvey();
        } else if (type.equalsIgnoreCase(GConstants.TYPE_VOUCHER)) {
            showVouchers();
        }
    }

    private void showVouchers() {
        // mContext must be the home screen or this cast throws ClassCastException.
        ((GHomeActivity) mContext).fetchVoucherApi(false);
    }

    private void showSurvey() {
        // Added on top of the container with a back stack entry, so Back removes it with the same
        // slide animations; "surveyFragment" is its tag and back stack name.
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyReviewsFragment(), "surveyFragment")
                .addToBackStack("surveyFragment")
                .commit();
    }

    private void showMyDeals() {
        // Same flow as showSurvey, using the "dealsFragment" tag and back stack name.
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GDealsForYouFragment(), "dealsFragment")
                .addToBackStack("dealsFragment")
                .commit();
    }

    /**
     * Caches the views found at inflation; fields absent from a row's layout stay null, so each
     * field is read only for the type that set it.
     */
    class CompleteListViewHolder {
        public TextView notificationItem;
        public Button acceptNotification;
        public Button declineNotification;
    }
}
