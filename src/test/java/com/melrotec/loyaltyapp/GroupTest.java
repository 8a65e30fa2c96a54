/*
 * Checks the group accounts tab of the profile screen and the add-member flow, signing in as
 * different members against the test server. openGroup walks from home to the profile and its
 * group tab and waits for a given number of rows, and row joins a row's name and points text so
 * assertions stay short. The first test checks that the admin row shows both icons and another
 * member's row none, and that the add button is visible to the admin but hidden from that member.
 * The second adds a scanned card, accepts the terms, sees the group reload, fills it to four
 * members and then reads the invitation in the invited member's notifications.
 */
package com.melrotec.loyaltyapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.fragments.GAddMemberFragment;
import com.melrotec.loyaltyapp.fragments.GMyProfileFragment;
import com.melrotec.loyaltyapp.fragments.GNotificationsFragment;
import com.melrotec.loyaltyapp.fragments.GTermsAndConditionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group accounts of the profile and adding a member.
 */
public class GroupTest extends AppTestBase {

    /**
     * Card number of the member invited into the demo card's group; it is also handed back as the
     * scan result.
     */
    private static final String OMAR_CARD = "7001000000037";

    @Test
    public void groupAccountsShowTheMembersAndOnlyTheAdminMayAdd() {
        // An invitation is recorded on the server before sign-in, so the group opens with three
        // rows, the third awaiting confirmation.
        invite(OMAR_CARD, "2024-03-05 12:00:00");
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        LinearLayout rows = openGroup(home, 3);
        View adam = rows.getChildAt(0), sara = rows.getChildAt(1), omar = rows.getChildAt(2);
        assertEquals("Adam Hassan 96.50", row(adam));
        assertEquals("Sara Hassan 8.00", row(sara));
        assertEquals("Omar Saleh " + home.getString(R.string.awaiting_confirmation), row(omar));
        assertEquals(View.VISIBLE, adam.findViewById(R.id.group_image).getVisibility());
        assertEquals(View.VISIBLE, adam.findViewById(R.id.group_image_two).getVisibility());
        assertEquals(View.GONE, sara.findViewById(R.id.group_image).getVisibility());
        assertEquals(View.GONE, sara.findViewById(R.id.group_image_two).getVisibility());
        // The group total sums the confirmed members' points, 96.50 + 8.00 = 104.50; the pending
        // row adds nothing.
        assertEquals("104.50", text(home, R.id.profile_group_total_point));
        assertEquals(View.VISIBLE, home.findViewById(R.id.profile_add_a_member).getVisibility());

        // A second member of the same group signs in to check that the add button is hidden from
        // anyone but the admin.
        GHomeActivity saraHome = signIn("507654321", "sara2024pass");
        openGroup(saraHome, 3);
        assertEquals(View.GONE, saraHome.findViewById(R.id.profile_add_a_member).getVisibility());
    }

    @Test
    public void adminAddsAScannedCardAndTheMemberFindsTheInvitation() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        LinearLayout rows = openGroup(home, 2);
        home.findViewById(R.id.profile_add_a_member).performClick();
        waitForScreen(home, GAddMemberFragment.class);
        // Add with an empty card field shows a toast asking for a member card.
        home.findViewById(R.id.add_member_add).performClick();
        assertEquals(home.getString(R.string.add_member_card_member), ShadowToast.getTextOfLatestToast());

        // the barcode scanner app is installed and answers with the card it read
        ResolveInfo scanner = new ResolveInfo();
        // The shadow package manager is told that an activity answers the scan intent, so the scan
        // button finds an installed scanner and starts it.
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        home.findViewById(R.id.add_member_scan).performClick();
        // The started scan intent is answered with RESULT_OK and the card in SCAN_RESULT, the way
        // the scanner app returns it, and the card then fills the edit text.
        Intent scan = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", OMAR_CARD).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals(OMAR_CARD, text(home, R.id.add_member_edit_text));
        home.findViewById(R.id.add_member_add).performClick();
        waitForScreen(home, GTermsAndConditionFragment.class);
        // Accepting the terms completes the add and leads back to the profile.
        home.findViewById(R.id.tac_accepted).performClick();

        // back on the profile, the group is loaded again
        waitFor(() -> home.getActiveFragment() instanceof GMyProfileFragment && rows.getChildCount() == 3);
        assertEquals("Omar Saleh " + home.getString(R.string.awaiting_confirmation), row(rows.getChildAt(2)));

        // a fourth member fills the group
        JsonObject fourth = server.data().member(OMAR_CARD).deepCopy();
        fourth.addProperty("cardnumber", "7001000000045");
        server.data().members.add(fourth);
        invite("7001000000045", "2024-03-05 12:00:00");
        // Tapping the group tab again reloads the list, which must reach four rows.
        home.findViewById(R.id.group_accounts).performClick();
        waitFor(() -> rows.getChildCount() == 4);
        home.findViewById(R.id.profile_add_a_member).performClick();
        // With four members the add button shows the maximum toast instead of opening the add
        // screen.
        assertEquals(home.getString(R.string.add_member_maximum), ShadowToast.getTextOfLatestToast());

        GHomeActivity omarHome = signIn("509876543", "omar2024pass");
        omarHome.findViewById(R.id.slider_menu_btn).performClick();
        omarHome.findViewById(R.id.slider_my_notification).performClick();
        waitForScreen(omarHome, GNotificationsFragment.class);
        ListView messages = (ListView) omarHome.findViewById(R.id.notification_list);
        waitFor(() -> messages.getAdapter() != null);
        // The invitation is read at position 1 of the notification adapter, with the view built
        // straight from the adapter rather than from the laid-out list.
        TextView invitation = (TextView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.notification_member_add_text);
        assertEquals("Adam Hassan invites you to join the group of card " + DEMO_CARD, invitation.getText().toString());
    }

    /** Opens the profile from home and its group tab, and waits for this many member rows. */
    private LinearLayout openGroup(GHomeActivity home, int members) {
        home.findViewById(R.id.home_my_profile).performClick();
        // Both the profile fragment and a visible sub container are awaited before the tab is
        // tapped, so the tab exists and the profile has loaded.
        waitFor(() -> home.getActiveFragment() instanceof GMyProfileFragment
                && home.findViewById(R.id.main_container_sub).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.group_accounts).performClick();
        LinearLayout rows = (LinearLayout) home.findViewById(R.id.profile_member_list_container);
        // The row count must match exactly, and waiting for it also waits out the group request.
        waitFor(() -> rows.getChildCount() == members);
        return rows;
    }

    /**
     * Joins the name and points with one space, so a pending member reads as the name followed by
     * the awaiting confirmation text.
     */
    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.member_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.member_point)).getText();
    }
}
