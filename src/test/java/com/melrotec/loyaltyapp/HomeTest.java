/*
 * Exercises the home activity under Robolectric: the banner pager on the dashboard, banner taps,
 * the slide menu, guest and member sign-in and sign-out, language change, theme colour and offer
 * push intents. Most tests change the server's banner data before signing in or build a guest home
 * directly, then advance the main looper by set times to check timed banner paging. Small helpers
 * read a pager page's view, a text, a background colour and the content's x translation so
 * assertions stay short. Where a finished home keeps an endless animation running, the looper is
 * not idled freely or frames are paused first.
 */
package com.melrotec.loyaltyapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrotec.loyaltyapp.activity.GCountrySelectionActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GHomeImageAdapter;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GDealsForYouFragment;
import com.melrotec.loyaltyapp.fragments.GFaqFragment;
import com.melrotec.loyaltyapp.fragments.GFindStoreFragment;
import com.melrotec.loyaltyapp.fragments.GHappyColorFragment;
import com.melrotec.loyaltyapp.fragments.GHomeFragment;
import com.melrotec.loyaltyapp.fragments.GJoinUsFragment;
import com.melrotec.loyaltyapp.fragments.GLeafletsGridFragment;
import com.melrotec.loyaltyapp.fragments.GMyCouponFragment;
import com.melrotec.loyaltyapp.fragments.GMyProfileFragment;
import com.melrotec.loyaltyapp.fragments.GMyTransactionFragment;
import com.melrotec.loyaltyapp.fragments.GShoppingListFragment;
import com.melrotec.loyaltyapp.fragments.GTellMeMoreFragment;
import com.melrotec.loyaltyapp.fragments.GVoucherTermsAndConditionFragment;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: dashboard, menu, sign-out, join us, language, theme colour and push actions.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void dashboardShowsBannersPointsAndTheMemberMenu() {
        // The second banner's duration becomes 3 seconds before sign-in, so the dashboard loads it
        // with that value while the first keeps 5.
        server.data().banners.getAsJsonArray("banners").get(1).getAsJsonObject().addProperty("duration", "3");
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The wait ends only once the points text matches and both pages have hidden their
                // loading progress, so both images are in place before the paging clock is
                // checked.
                return "96.50".equals(text(home, R.id.total_points)) && pager.getAdapter() != null
                        && pageView(pager, 0).findViewById(R.id.progress_banner).getVisibility() == View.GONE
                        && pageView(pager, 1).findViewById(R.id.progress_banner).getVisibility() == View.GONE;
            }
        });
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.slider_guest).getVisibility());
        // each banner stays its own duration (5 s, then 3 s) before the pager moves on
        int[] seconds = {4, 1, 2, 1};
        // The steps add up: after 4 s still page 0, at 5 s page 1, at 7 s still page 1, at 8 s
        // back to page 0, so the pager wraps from the last page to the first.
        int[] pages = {0, 1, 1, 0};
        for (int i = 0; i < seconds.length; i++) {
            // idleFor moves the main looper clock on by the step, running the paging posts that
            // fall due within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds[i]));
            assertEquals(pages[i], pager.getCurrentItem());
        }

        // Tapping the first banner opens the leaflets grid, and back returns home before the menu
        // check.
        pageView(pager, 0).findViewById(R.id.home_pager_image).performClick();
        assertTrue(activeScreen(home) instanceof GLeafletsGridFragment);
        home.onBackPressed();
        openMenuItem(home, R.id.slider_my_profile);
        // Picking a menu item closes the sliding menu before the profile shows.
        assertFalse(home.getSlidingMenu().isMenuShowing());
        assertTrue(activeScreen(home) instanceof GMyProfileFragment);
        home.onBackPressed();
        // Back from the profile lands on the home fragment, so menu screens are pushed on top of
        // it.
        assertTrue(activeScreen(home) instanceof GHomeFragment);
    }

    @Test
    public void bannersWithoutADurationInSecondsStayUntilSwiped() {
        JsonArray banners = server.data().banners.getAsJsonArray("banners");
        // A duration that is not a number and an empty one both leave the pager where it is, so
        // ten idle seconds change nothing.
        banners.get(0).getAsJsonObject().addProperty("duration", "soon");
        banners.get(1).getAsJsonObject().addProperty("duration", "");
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return pager.getAdapter() != null
                        && pageView(pager, 0).findViewById(R.id.progress_banner).getVisibility() == View.GONE
                        && pageView(pager, 1).findViewById(R.id.progress_banner).getVisibility() == View.GONE;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());
        // After a manual swipe the chosen page is also kept for ten seconds.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void eachBannerTypeOpensItsScreen() {
        String[] types = {"Offers", "Profile", "Shopping", "Coupon", "Transaction", "Store", "About", "External",
                "Voucher"};
        // types and screens are parallel arrays: the banner at index i must open screens[i], and
        // null marks the External type, which opens its link with a view intent instead.
        final Class<?>[] screens = {GDealsForYouFragment.class, GMyProfileFragment.class,
                GShoppingListFragment.class, GMyCouponFragment.class, GMyTransactionFragment.class,
                GFindStoreFragment.class, GTellMeMoreFragment.class, null, GVoucherTermsAndConditionFragment.class};
        JsonArray banners = new JsonArray();
        for (String type : types) {
            // Every banner gets the same URL; it is checked only for the External type.
            banners.add(banner(type, "https://www.shop.example/offers"));
        }
        // The server's banner array is replaced before sign-in, so the dashboard loads these nine.
        server.data().banners.add("banners", banners);
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return pager.getAdapter() != null;
            }
        });
        for (int i = 0; i < types.length; i++) {
            // Moving without smooth scroll and idling once makes the pager create page i's
            // fragment, so its image can be tapped.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            pageView(pager, i).findViewById(R.id.home_pager_image).performClick();
            final Class<?> screen = screens[i];
            if (screen == null) {
                // An External banner starts an ACTION_VIEW intent with the banner's URL and keeps
                // home in front, so no back is pressed.
                Intent link = shadowOf(home).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, link.getAction());
                assertEquals("https://www.shop.example/offers", link.getDataString());
                continue;
            }
            // the vouchers' answer toggles the menu, which then stays open
            waitWithMenuOpen(new Condition() {
                @Override
                public boolean holds() {
                    return screen.isInstance(home.getActiveFragment());
                }
            });
            // Back pops the opened screen, so the next banner is tapped from home.
            home.onBackPressed();
        }
    }

    @Test
    public void guestSignsInAndMemberSignsOut() {
        // A home built without signing in is a guest home, whose logout item reads Login.
        GHomeActivity guestHome = Robolectric.buildActivity(GHomeActivity.class).setup().get();
        assertEquals("Login", text(guestHome, R.id.slider_logout));
        openMenuItem(guestHome, R.id.slider_logout);
        // Login from the guest menu opens country selection with IS_GUEST false; the default of
        // true makes the check fail if the extra is missing.
        assertFalse(openNext(guestHome, GCountrySelectionActivity.class).getIntent().getBooleanExtra("IS_GUEST", true));

        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openMenuItem(home, R.id.slider_logout);
        // Sign-out asks in a dialog, and yes clears the card number and session id at once, so
        // both read null right after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sign_out_dialog_yes).performClick();
        assertNull(GUtils.getCardNumber(home));
        assertNull(GUtils.getUniqueSessionId(home));
        // the finished home still holds its open menu here, so the looper is not run again
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GCountrySelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestJoinsUs() {
        final GHomeActivity home = Robolectric.buildActivity(GHomeActivity.class).setup().get();
        // A guest home shows the guest section of the menu, where join us is offered.
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_guest).getVisibility());
        openMenuItem(home, R.id.slider_join_us);
        assertTrue(activeScreen(home) instanceof GJoinUsFragment);
        // The join text is awaited by its start before register is tapped.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return text(home, R.id.join_us_text).startsWith("Sign up with your mobile number");
            }
        });
        home.findViewById(R.id.join_us_register).performClick();
        // Register opens country selection flagged as a guest; the default of false makes a
        // missing extra fail.
        assertTrue(openNext(home, GCountrySelectionActivity.class).getIntent().getBooleanExtra("IS_GUEST", false));
    }

    @Test
    public void changingTheLanguageRestartsHomeWithTheMenuOnTheOtherSide() {
        GHomeActivity home = Robolectric.buildActivity(GHomeActivity.class).setup().get();
        home.findViewById(R.id.slider_menu_btn).performClick();
        // A positive x translation of the content's parent means the menu opened from the left.
        assertTrue(contentShift(home) > 0);
        // Changing the language stores arabic and finishes home so it starts again.
        home.findViewById(R.id.slider_change_language_logout).performClick();
        assertEquals("arabic", PreferenceUtils.getLanguage(home));
        assertTrue(home.isFinishing());
        // the finished home's menu image pulses on without end: frames are drawn only as time passes
        ShadowChoreographer.setPaused(true);
        // Frames are paused before the next home opens so the finished home's endless animation
        // cannot keep the looper busy; one idle second then draws the frames due.
        GHomeActivity arabicHome = openNext(home, GHomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        arabicHome.findViewById(R.id.slider_menu_btn).performClick();
        // The Arabic home opens its menu from the other side, shifting the content left.
        assertTrue(contentShift(arabicHome) < 0);
    }

    @Test
    public void rotatedHomeKeepsOneHomeEntryAndBackStillCloses() {
        ActivityController<GHomeActivity> controller = Robolectric.buildActivity(GHomeActivity.class).setup();
        // recreate destroys and rebuilds the activity as a rotation would, and the home fragment
        // must still be added only once.
        controller.recreate();
        GHomeActivity home = controller.get();
        assertTrue(activeScreen(home) instanceof GHomeFragment);
        assertEquals(1, home.getActiveFragmentCount());
        // With a single entry, back finishes the activity instead of popping to an empty
        // container.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pickedThemeColourRepaintsHeaderAndScreens() {
        GHomeActivity home = Robolectric.buildActivity(GHomeActivity.class).setup().get();
        openMenuItem(home, R.id.slider_happy_color_logout);
        assertTrue(activeScreen(home) instanceof GHappyColorFragment);
        // Tapping the ocean swatch stores its colour as the selected theme and returns home.
        home.findViewById(R.id.color_ocean).performClick();
        // Colours are compared as ints from parseColor, so letter case in the stored hex string
        // does not matter.
        int ocean = Color.parseColor("#1E88E5");
        assertEquals(ocean, Color.parseColor(GUtils.getSelectedTheme(home)));
        assertTrue(activeScreen(home) instanceof GHomeFragment);
        assertEquals(ocean, background(home.findViewById(R.id.header_layout_container)));
        assertEquals(ocean, background(home.findViewById(R.id.home_container)));
        // The FAQ screen opened after the change also paints its main container in the chosen
        // colour, so the theme reaches screens made later.
        openMenuItem(home, R.id.slider_faq);
        assertTrue(activeScreen(home) instanceof GFaqFragment);
        assertEquals(ocean, background(activeScreen(home).getView().findViewById(R.id.main_container)));
    }

    @Test
    public void everyOfferPushShowsItsDialogAndViewOpensThatStoresDeals() {
        signIn(DEMO_MOBILE, DEMO_PASSWORD);
        // A member session is stored first, then a new home starts with an offer intent and shows
        // its message as the dialog title.
        ActivityController<GHomeActivity> controller = Robolectric.buildActivity(GHomeActivity.class,
                offer("2", "Deira City Centre", "Double points on electronics")).setup();
        final GHomeActivity home = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Double points on electronics", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // No dismisses the dialog without opening deals.
        dialog.findViewById(R.id.sign_out_dialog_no).performClick();
        assertFalse(dialog.isShowing());

        // newIntent hands a second offer to the running home, which shows the same dialog again
        // with the new message.
        controller.newIntent(offer("1", "Dubai Marina", "20% off all fresh fruit this week"));
        assertTrue(dialog.isShowing());
        assertEquals("20% off all fresh fruit this week", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Yes opens the deals screen, and the store name taken from the intent is awaited there.
        dialog.findViewById(R.id.sign_out_dialog_yes).performClick();
        assertTrue(activeScreen(home) instanceof GDealsForYouFragment);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "Dubai Marina".equals(text(home, R.id.select_store));
            }
        });
    }

    private static Intent offer(String storeId, String storeName, String message) {
        // Builds an offer push intent aimed at GHomeActivity carrying the message type, store id,
        // store name and text as extras.
        return new Intent(RuntimeEnvironment.getApplication(), GHomeActivity.class)
                .putExtra(GConstants.MESSAGE_TYPE, GConstants.TYPE_OFFERS)
                .putExtra(GConstants.STORE_ID, storeId)
                .putExtra(GConstants.STORE_NAME, storeName)
                .putExtra(GConstants.MESSAGE, message);
    }

    private static JsonObject banner(String type, String url) {
        // Each banner made here lasts 5 seconds and uses its type as its title too.
        JsonObject banner = new JsonObject();
        banner.addProperty("title", type);
        banner.addProperty("type", type);
        banner.addProperty("url", url);
        banner.addProperty("duration", "5");
        return banner;
    }

    /** The view of the banner page at this position (the pager has made it). */
    private static View pageView(ViewPager pager, int position) {
        // Reads the view of the fragment the GHomeImageAdapter holds for that position; it is null
        // until the pager has created the page.
        return ((GHomeImageAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String text(GHomeActivity home, int id) {
        // A view with this id that is not a TextView makes the cast throw.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** How far the open menu moves the content: right (> 0) when it opens from the left. */
    private static float contentShift(GHomeActivity home) {
        // The shift is read from the parent of home_container, the view the open menu moves.
        return ((View) home.findViewById(R.id.home_container).getParent()).getTranslationX();
    }

    private static int background(View view) {
        // The cast assumes the background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
