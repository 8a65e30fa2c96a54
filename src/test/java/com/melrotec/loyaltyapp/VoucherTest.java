/*
 * Exercises the voucher flows of the home screen against the stub server: the terms gate and the
 * answer it saves, transfer of a voucher to a group member, the used-voucher chart, the timed
 * barcode card with its zoom dialog, and the voucher screen rebuilt from saved state. Tests edit
 * server.data() and PreferenceUtils between clicks to reach each branch, and wait for asynchronous
 * responses through waitFrames or waitForToast. openVouchers opens the menu item and accepts the
 * terms; every test except the first uses it to reach the list. passSeconds moves the Robolectric
 * clock and drains the main looper so timer-driven views can be checked step by step.
 */
package com.melrotec.loyaltyapp;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GMyVouchersFragment;
import com.melrotec.loyaltyapp.fragments.GNotificationsFragment;
import com.melrotec.loyaltyapp.fragments.GSShareFragment;
import com.melrotec.loyaltyapp.fragments.GVoucherCardFragment;
import com.melrotec.loyaltyapp.fragments.GVoucherTermsAndConditionFragment;
import com.melrotec.loyaltyapp.model.GVoucher;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoucherTest extends AppTestBase {

    /**
     * Country-of-residency id written to the preferences before the vouchers open; the amounts
     * asserted below (KWD) follow from this choice.
     */
    private static final String KUWAIT = "4b5e1f3a-7372-e611-80c9-00505680958b";

    @Test
    public void myVouchersOpenAfterTheVoucherTerms() {
        GHomeActivity home = demoMember();
        PreferenceUtils.setCountryOfResidency(home, KUWAIT);
        // no saved answer: the terms come first; denying saves nothing and opens no list
        openMenuItem(home, R.id.slider_my_vouchers);
        // Denying is done on a fresh install, so no answer had been saved before.
        click(screen(home, GVoucherTermsAndConditionFragment.class), R.id.tac_deny);
        assertFalse(home.getSlidingMenu().isMenuShowing());
        assertNull(PreferenceUtils.getVoucherResponse(home));
        assertFalse(home.getActiveFragment() instanceof GMyVouchersFragment);

        // from the home tile, the terms open with the menu closed; accepting saves the answer and lists the vouchers
        home.findViewById(R.id.home_voucher).performClick();
        GVoucherTermsAndConditionFragment terms = screen(home, GVoucherTermsAndConditionFragment.class);
        assertFalse(home.getSlidingMenu().isMenuShowing());
        click(terms, R.id.tac_accepted);
        GMyVouchersFragment list = screen(home, GMyVouchersFragment.class);
        // Accepting stores the raw voucher response, so the saved string contains the first
        // voucher's id.
        assertTrue(PreferenceUtils.getVoucherResponse(home).contains("V5001"));
        View row = row(list.getView(), R.id.voucher_list, 0);
        assertEquals("KWD 4.00", text(row, R.id.voucher_amount));
        // The row text is the localized valid-till label followed directly by the date in
        // day-month-year form.
        assertEquals(home.getString(R.string.valid_till) + "31-12-2030", text(row, R.id.voucher_valid_date));
        // the second voucher has no Kuwait rate: shown in the first one's recycled cell, it shows no amount
        ListView vouchers = listOf(list.getView(), R.id.voucher_list);
        // Passing row as the convertView makes the adapter rebind the first voucher's views, so
        // the empty amount proves the old value is cleared rather than carried over.
        assertEquals("", text(vouchers.getAdapter().getView(1, row, vouchers), R.id.voucher_amount));

        // a new first voucher, told by a notification, brings the terms back
        home.popFragment();
        // Removing the first voucher on the server changes which voucher comes first, and the
        // notification that follows reopens the terms.
        server.data().member(DEMO_CARD).getAsJsonArray("vouchers").remove(0);
        // A voucher-type message for the demo card gives the notification list a row that leads to
        // the vouchers.
        server.data().messages.add(new JsonParser().parse("{mid: 'M9', mtype: '" + GConstants.TYPE_VOUCHER
                + "', message: 'A voucher for you', card: '" + DEMO_CARD + "', createdat: '2030-01-01 10:00:00'}"));
        openMenuItem(home, R.id.slider_my_notification);
        View notifications = screen(home, GNotificationsFragment.class).getView();
        waitFrames(() -> listOf(notifications, R.id.notification_list).getAdapter() != null);
        row(notifications, R.id.notification_list, 1).performClick();
        screen(home, GVoucherTermsAndConditionFragment.class);

        // offline, the saved answer is shown, or without one only no_network
        home.popFragment();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the next open must use the
        // saved answer instead of the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openMenuItem(home, R.id.slider_my_vouchers);
        // Two rows come from the answer saved at acceptance, taken before the server dropped a
        // voucher.
        assertEquals(2, listOf(screen(home, GMyVouchersFragment.class).getView(), R.id.voucher_list).getCount());
        home.popFragment();
        // With the saved answer cleared there is nothing to show offline, so the only result is
        // the no_network toast.
        PreferenceUtils.saveVoucherResponse(home, null);
        openMenuItem(home, R.id.slider_my_vouchers);
        assertEquals(home.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voucherIsTransferredToAGroupMember() {
        GHomeActivity home = demoMember();
        GMyVouchersFragment list = openVouchers(home);
        // a group of one holds no one to give it to
        JsonArray group = server.data().groups.get(0).getAsJsonObject().getAsJsonArray("members");
        // The removed member is held so it can be appended back once the error toast has been
        // seen.
        JsonElement sara = group.remove(1);
        row(list.getView(), R.id.voucher_list, 0).findViewById(R.id.share_voucher_image).performClick();
        waitForToast(home.getString(R.string.shopping_list_share_error_only_admin));
        group.add(sara);

        row(list.getView(), R.id.voucher_list, 0).findViewById(R.id.share_voucher_image).performClick();
        GSShareFragment share = screen(home, GSShareFragment.class);
        click(share, R.id.share_list);
        // Sharing before a member is picked is refused with a toast and the share screen stays
        // open.
        assertEquals(home.getString(R.string.please_select_group_member), ShadowToast.getTextOfLatestToast());
        View member = row(share.getView(), R.id.shopping_list_item_members, 0);
        assertEquals("Sara Hassan", text(member, R.id.member_share_name));
        member.findViewById(R.id.share_selected).performClick();
        click(share, R.id.share_list);

        // Both conditions are awaited together: the app returns to the list and then refetches,
        // and the row count drops only after that refresh.
        waitFrames(() -> home.getActiveFragment() == list && listOf(list.getView(), R.id.voucher_list).getCount() == 1);
        assertEquals("V5002", ((GVoucher) listOf(list.getView(), R.id.voucher_list).getItemAtPosition(0)).getVoucherid());
        // Store.find looks up V5001 by voucherid in the receiving card's vouchers on the server,
        // showing the transfer reached the other member.
        assertNotNull(Store.find(server.data().member("7001000000029").getAsJsonArray("vouchers"), "voucherid", "V5001"));
    }

    @Test
    public void usedVouchersAreChartedByRedemptionDate() {
        GHomeActivity home = demoMember();
        GMyVouchersFragment list = openVouchers(home);
        click(list, R.id.used_voucher);
        BarChart chart = (BarChart) list.getView().findViewById(R.id.my_voucher_chart);
        // getData() stays null until the used-voucher response has been charted.
        waitFrames(() -> chart.getData() != null);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.used_voucher_container).getVisibility());
        // two vouchers padded to three bars, each in its own slot
        assertEquals(Arrays.asList("12/08/2023", "03/11/2023", ""), chart.getData().getXVals());
        List<String> bars = new ArrayList<>();
        // Bars are flattened to "xIndex:value"; the padding bar sits at index 2 with value 0.0.
        for (BarEntry bar : chart.getData().getDataSets().get(0).getYVals()) {
            bars.add(bar.getXIndex() + ":" + bar.getVal());
        }
        assertEquals(Arrays.asList("0:50.0", "1:30.0", "2:0.0"), bars);

        // Index 1 is removed before index 0 so that both indices are valid; in the reverse order
        // the second remove would be out of range on a two-element array.
        server.data().member(DEMO_CARD).getAsJsonArray("usedvouchers").remove(1);
        server.data().member(DEMO_CARD).getAsJsonArray("usedvouchers").remove(0);
        click(list, R.id.used_voucher);
        waitForToast("You have not used any vouchers yet");
    }

    @Test
    public void voucherCardShowsBothBarcodesForTwoMinutes() {
        GHomeActivity home = demoMember();
        GMyVouchersFragment list = openVouchers(home);
        ListView vouchers = listOf(list.getView(), R.id.voucher_list);
        // performItemClick with a null view and id 0 goes straight to the list's item-click
        // listener for position 0.
        vouchers.performItemClick(null, 0, 0);
        GVoucherCardFragment card = screen(home, GVoucherCardFragment.class);
        View view = card.getView();
        assertEquals("V5001", text(view, R.id.voucher_card_number));
        assertEquals(DEMO_CARD, text(view, R.id.user_card_number));
        assertNotNull(((ImageView) view.findViewById(R.id.barcode_voucher_image)).getDrawable());
        assertNotNull(((ImageView) view.findViewById(R.id.barcode_image_user_card)).getDrawable());
        // The expected date is today formatted with the default locale, so the check holds on any
        // day it runs.
        assertEquals(new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()).format(new Date()),
                text(view, R.id.barcode_created_date));
        // The countdown starts at two minutes, shown as minutes and seconds separated by " : ".
        assertEquals("02 : 00", text(view, R.id.remaining_time));

        view.findViewById(R.id.barcode_voucher_image).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertEquals("V5001", text(zoom.findViewById(R.id.user_card_number), 0));
        // As asserted here, the zoom dialog reads "00 : 05" after 110 seconds, closes after 5
        // more, and 5 seconds after that the activity is back on the voucher list.
        passSeconds(110);
        assertEquals("00 : 05", text(zoom.findViewById(R.id.remaining_time), 0));
        passSeconds(5);
        assertFalse(zoom.isShowing());
        passSeconds(5);
        assertTrue(home.getActiveFragment() == list);
    }

    @Test
    public void aTurnedVoucherScreenShowsItsNewVoucherTab() {
        demoMember();
        // A second home activity is built so its state can be saved once the vouchers are open in
        // it.
        ActivityController<GHomeActivity> turned = Robolectric.buildActivity(GHomeActivity.class).setup();
        openVouchers(turned.get());
        // turned, the screen is made anew from its saved state, which holds no voucher answer
        Bundle state = new Bundle();
        // State is saved before pause, stop and destroy, in the order a rotation takes.
        turned.saveInstanceState(state).pause().stop().destroy();
        GHomeActivity home = Robolectric.buildActivity(GHomeActivity.class).setup(state).get();
        // Idling the main looper runs the restored fragment transactions and their posted work
        // before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        GMyVouchersFragment list = (GMyVouchersFragment) home.getSupportFragmentManager().findFragmentByTag("myVoucherFragment");
        click(list, R.id.new_voucher);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.new_voucher_container).getVisibility());
        // The restored state holds no voucher answer, so the new-voucher tab shows its no_data
        // view.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.no_data).getVisibility());
    }

    /** Moves the clock on at once, so the timers tick once and the animations do not run frame by frame. */
    private static void passSeconds(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // Idling runs every main-looper callback that became due within the jump.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the vouchers from the menu and accepts the voucher terms. */
    private GMyVouchersFragment openVouchers(GHomeActivity home) {
        openMenuItem(home, R.id.slider_my_vouchers);
        click(screen(home, GVoucherTermsAndConditionFragment.class), R.id.tac_accepted);
        return screen(home, GMyVouchersFragment.class);
    }

    private void waitForToast(String text) {
        // String.equals on the expected text tolerates a null latest toast; the check passes as
        // soon as the most recent toast has this text.
        waitFrames(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void click(android.support.v4.app.Fragment fragment, int id) {
        // Needs the fragment's view to exist; getView() returns null before the view is created.
        fragment.getView().findViewById(id).performClick();
    }

    private static ListView listOf(View parent, int id) {
        return (ListView) parent.findViewById(id);
    }
}
