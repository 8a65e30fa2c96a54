/*
 * Signs a member in against the stub server, opens the messages screen and checks its list. Rows
 * are newest first, with a "date" row heading each day, and opening the screen broadcasts a badge
 * count of zero. Survey and offer rows open their own screens. An invitation is accepted through
 * the terms screen, or declined from a row whose view was reused while scrolling. Each test seeds
 * messages, then signs in, then waits in loadedList for the expected row count, since the list
 * fills only after a server call.
 */
package com.melrotec.loyaltyapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GDealsForYouFragment;
import com.melrotec.loyaltyapp.fragments.GMyReviewsFragment;
import com.melrotec.loyaltyapp.fragments.GNotificationsFragment;
import com.melrotec.loyaltyapp.fragments.GTermsAndConditionFragment;
import com.melrotec.loyaltyapp.response.GNotificationResponse.GNotification;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member's messages (GNotificationsFragment): order, day headers, badge, invitation rows and
 * the rows that open screens.
 */
public class NotificationsTest extends AppTestBase {

    /**
     * Card that the seeded messages and invitations are addressed to. It is also the group member
     * whose state an accepted invitation turns to Active.
     */
    private static final String OMAR_CARD = "7001000000037";

    @Test
    public void messagesNewestFirstByDayAndAnInvitationIsAccepted() {
        // a launcher that takes badge broadcasts, so clearing the badge can be seen
        ResolveInfo launcher = new ResolveInfo();
        // The entry needs an ActivityInfo with a package name so the badge intent resolves to
        // something and its broadcast can be read back below.
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), launcher);
        // The returned id is the invitation's "mid" in the server's messages, looked up again
        // after acceptance. Its 12:15 time makes it the newest message of 5 March.
        final String invitation = invite(OMAR_CARD, "2024-03-05 12:15:00");
        message(OMAR_CARD, GConstants.TYPE_OFFERS, "", "2024-03-05 09:30:00");
        message(OMAR_CARD, GConstants.TYPE_SURVEY, "", "2024-03-05 11:00:00");
        message(OMAR_CARD, GConstants.TYPE_VOUCHER, "", "2024-03-01 10:00:00");
        final GHomeActivity home = signIn("509876543", "omar2024pass");
        openMenuItem(home, R.id.slider_my_notification);
        // Six rows: four messages plus one date row for each of the two days.
        final ListView list = loadedList(home, 6);
        // 5 March: the invitation (12:15), the survey (11:00), the offer (09:30); 1 March: the voucher
        assertEquals("[date, 918360002, 918360004, 918360001, date, 918360003]", types(list).toString());
        // Positions 0 and 4 are the two date rows, shown as day, full month name and year.
        assertEquals("05 March 2024", dateHeader(list, 0));
        assertEquals("01 March 2024", dateHeader(list, 4));
        // The first broadcast sent is the badge update. A count of 0 means opening the screen
        // cleared the badge, and the default of -1 makes a missing extra fail.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(0, badge.getIntExtra("badge_count", -1));

        // the voucher row (5) goes through the voucher terms: VoucherTest
        int[] rows = {2, 3};
        Class<?>[] screens = {GMyReviewsFragment.class, GDealsForYouFragment.class};
        // rows[i] pairs with screens[i]. Back is pressed after each click so the list is showing
        // again before the next row is tapped.
        for (int i = 0; i < rows.length; i++) {
            row(list, rows[i]).performClick();
            assertTrue(screens[i].isInstance(activeScreen(home)));
            home.onBackPressed();
        }

        // Position 1 is the invitation, the first message after the date row. Its confirm button
        // leads to the terms screen rather than acting at once.
        row(list, 1).findViewById(R.id.confirm_notification).performClick();
        assertTrue(activeScreen(home) instanceof GTermsAndConditionFragment);
        home.findViewById(R.id.tac_accepted).performClick();
        // Five rows after acceptance: the invitation is gone, leaving three messages and two date
        // rows.
        loadedList(home, 5);
        assertNull(Store.find(server.data().messages, "mid", invitation));
        JsonObject group = Store.find(server.data().groups, "groupcardnumber", DEMO_CARD);
        assertEquals("Active", Store.find(group.getAsJsonArray("members"), "cardnumber", OMAR_CARD).get("statecode").getAsString());
    }

    @Test
    public void aRecycledInvitationRowShowsAndDeclinesItsOwnMessage() {
        // Minutes start at 10 so every time keeps two digits, from 10:10:00 to 10:29:00, and all
        // 20 messages are newer than the invitation.
        for (int i = 10; i < 30; i++) {
            message(OMAR_CARD, GConstants.TYPE_NOTIFICATION_MEMBER, "7001000000099", "2024-03-05 10:" + i + ":00");
        }
        // At 09:00 the invitation is the oldest, so it lands last: one date row, 20 messages, then
        // the invitation at position 21 of 22.
        String invitation = invite(OMAR_CARD, "2024-03-05 09:00:00");
        GHomeActivity home = signIn("509876543", "omar2024pass");
        openMenuItem(home, R.id.slider_my_notification);
        ListView list = loadedList(home, 22);
        // scrolled down, rows that leave the top are reused for those coming in at the bottom
        while (list.getLastVisiblePosition() < 21) {
            list.scrollListBy(100);
        }
        // Child views are indexed from the first visible row. For example, with 15 rows scrolled
        // off the top, position 21 is child 6.
        View row = list.getChildAt(21 - list.getFirstVisiblePosition());
        // The reused view must show the message of the item it now holds, not the message of the
        // row it showed before.
        assertEquals(((GNotification) list.getItemAtPosition(21)).getMessage(),
                ((TextView) row.findViewById(R.id.notification_member_add_text)).getText().toString());
        row.findViewById(R.id.decline_notification).performClick();
        loadedList(home, 21);
        assertNull(Store.find(server.data().messages, "mid", invitation));
        // Declining adds no one, so the group keeps its 2 members.
        assertEquals(2, Store.find(server.data().groups, "groupcardnumber", DEMO_CARD).getAsJsonArray("members").size());
    }

    @Test
    public void messagesSentAtTheSameTimesAreListedNewestFirst() {
        // 32 messages, sent in turn at 10:00 and at 11:00
        for (int i = 0; i < 32; i++) {
            // Even i gives "10:00:00" and odd i gives "11:00:00". That makes 16 messages at each
            // time, added alternately.
            message(OMAR_CARD, GConstants.TYPE_OFFERS, "", "2024-03-05 1" + (i % 2) + ":00:00");
        }
        GHomeActivity home = signIn("509876543", "omar2024pass");
        openMenuItem(home, R.id.slider_my_notification);
        // 33 rows: 32 messages under a single date row, since all share 5 March.
        ListView list = loadedList(home, 33);
        // Position 0 is the date row. Positions 1 to 16 must be the 11:00 messages and 17 to 32
        // the 10:00 ones; for example, i = 16 expects 11:00 and i = 17 expects 10:00.
        for (int i = 1; i < 33; i++) {
            assertEquals("2024-03-05 1" + (i <= 16 ? 1 : 0) + ":00:00",
                    ((GNotification) list.getItemAtPosition(i)).getCreatedAt());
        }
    }

    /** Waits until the notifications screen lists this many rows and answers its list. */
    private ListView loadedList(final GHomeActivity home, final int rows) {
        // One-element array so the anonymous Condition, which can only capture effectively final
        // locals, can hand the list back.
        final ListView[] list = new ListView[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Until the fragment replaces the previous screen there is no list to read, so the
                // condition keeps failing.
                if (!(activeScreen(home) instanceof GNotificationsFragment)) {
                    return false;
                }
                list[0] = (ListView) activeScreen(home).getView().findViewById(R.id.notification_list);
                // The adapter is set once data arrives. The exact count waits for this particular
                // load, and a child count above zero means rows are laid out for row() to fetch.
                return list[0].getAdapter() != null && list[0].getCount() == rows && list[0].getChildCount() > 0;
            }
        });
        return list[0];
    }

    private static List<String> types(ListView list) {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Date rows are list items too, which is how "date" appears among the message types.
            types.add(((GNotification) list.getItemAtPosition(i)).getMtype());
        }
        return types;
    }

    /** The row view shown at this list position, scrolled to. */
    private static View row(ListView list, int position) {
        // setSelection scrolls only on the next layout. Idling the main looper runs that layout,
        // so the visible range used below is current.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String dateHeader(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.date_header)).getText().toString();
    }
}
