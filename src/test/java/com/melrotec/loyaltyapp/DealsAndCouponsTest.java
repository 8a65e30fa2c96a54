/*
 * Drives the coupon and deals screens of the home activity under Robolectric against the test
 * server's data, checking what each screen lists. The coupon test runs one activity through three
 * phases whose order matters: an online load that keeps the answer in preferences, an offline
 * reopen that lists that kept answer, and an online reopen after the server's session id for the
 * demo card changes, which ends in sign-out. The deals tests set the country of residency to the
 * id held in UAE, one after removing that country's stores and one with a simulated fine location
 * fix.
 */
package com.melrotec.loyaltyapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melrotec.loyaltyapp.activity.GCountrySelectionActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.fragments.GDealsForYouFragment;
import com.melrotec.loyaltyapp.fragments.GMyCouponFragment;
import com.melrotec.loyaltyapp.fragments.GVoucherCardFragment;
import com.melrotec.loyaltyapp.managers.GLocationManager;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealsAndCouponsTest extends AppTestBase {

    /**
     * Country id used as residency in both deals tests; it is passed unchanged to removeStoresOf
     * and setCountryOfResidency.
     */
    private static final String UAE = "31a04e2c-7372-e611-80c9-00505680958b";

    @Test
    public void myCouponsAreKeptForOfflineUse() {
        GHomeActivity home = demoMember();
        openMenuItem(home, R.id.slider_my_coupons);
        View coupons = screen(home, GMyCouponFragment.class).getView();
        // The list adapter is set only once the coupons answer has been handled, so the row checks
        // wait for it instead of reading as soon as the screen opens.
        waitFrames(() -> ((ListView) coupons.findViewById(R.id.my_coupon_list)).getAdapter() != null);
        View row = row(coupons, R.id.my_coupon_list, 0);
        assertEquals("Free delivery on your next order", text(row, R.id.message));
        assertEquals(home.getString(R.string.valid_till) + "31/12/2030", text(row, R.id.coupon_valid_date));
        // The raw coupons answer kept in preferences must hold the card code shown on the voucher
        // below; the offline phase depends on this kept copy.
        assertTrue(PreferenceUtils.getCouponResponse(home).contains("C3001"));

        row.findViewById(R.id.coupon_image).performClick();
        View card = screen(home, GVoucherCardFragment.class).getView();
        assertEquals("C3001", text(card, R.id.voucher_card_number));
        assertEquals(home.getString(R.string.my_coupon), text(card, R.id.type_header));

        // offline the kept answer is listed
        home.popFragment();
        // The active network is saved so it can be put back after the offline phase; setting it to
        // null makes the app see no connection.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openMenuItem(home, R.id.slider_my_coupons);
        // With no active network the single row has to come from the answer kept in preferences.
        assertEquals(1, ((ListView) screen(home, GMyCouponFragment.class).getView().findViewById(R.id.my_coupon_list)).getCount());

        // online again, a session the server no longer knows signs the member out
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Changing the session id the server holds for the demo card makes the app's stored
        // session stale, and the next coupon load is expected to finish home, clear the card
        // number and start country selection.
        server.data().member(DEMO_CARD).addProperty("uniquesessionid", "ended");
        openMenuItem(home, R.id.slider_my_coupons);
        // Frames are run until isFinishing turns true, so the cleared card number and the started
        // screen are checked only after sign-out has happened.
        waitFrames(home::isFinishing);
        assertNull(GUtils.getCardNumber(home));
        assertEquals(GCountrySelectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dealsInACountryWithoutStoresSayWhy() {
        // Stores are removed before home is built, so the deals screen finds none for this
        // country.
        removeStoresOf(UAE);
        GHomeActivity home = demoMember();
        PreferenceUtils.setCountryOfResidency(home, UAE);
        openMenuItem(home, R.id.slider_happy_deals);
        View deals = screen(home, GDealsForYouFragment.class).getView();
        // Waiting for the no-data view to become visible lets the deals request finish before its
        // text is checked.
        waitFrames(() -> deals.findViewById(R.id.deals_no_data).getVisibility() == View.VISIBLE);
        assertEquals("There are no stores in this country", text(deals, R.id.deals_no_data));
    }

    @Test
    public void dealsOfTheNearestStoreAndThePickedOne() {
        GHomeActivity home = demoMember();
        PreferenceUtils.setCountryOfResidency(home, UAE);
        // Fine location is granted on the application shadow so the location manager may deliver
        // the simulated fix.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location abuDhabi = new Location(LocationManager.GPS_PROVIDER);
        abuDhabi.setLatitude(24.45);
        abuDhabi.setLongitude(54.38);
        abuDhabi.setTime(System.currentTimeMillis());
        // The fix is simulated on the system LocationManager reached through the context of the
        // app's shared location manager, so it reaches the same service the app listens on.
        shadowOf((LocationManager) GLocationManager.getSharedLocationManager(home).getContext()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(abuDhabi);

        openMenuItem(home, R.id.slider_happy_deals);
        View deals = screen(home, GDealsForYouFragment.class).getView();
        // the nearest store comes first, and it has no offers now
        waitFrames(() -> deals.findViewById(R.id.deals_no_data).getVisibility() == View.VISIBLE);
        assertEquals("Abu Dhabi Mall", text(deals, R.id.select_store));
        assertEquals("There are no offers in this store now", text(deals, R.id.deals_no_data));

        // Tapping the store name opens a popup list of stores; entries 1 and 2 are checked by name
        // and entry 1 is then picked.
        deals.findViewById(R.id.select_store).performClick();
        PopupWindow picker = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ListView stores = (ListView) picker.getContentView();
        assertEquals("Dubai Marina", text(stores.getAdapter().getView(1, null, stores), 0));
        assertEquals("Deira City Centre", text(stores.getAdapter().getView(2, null, stores), 0));
        // A view built by the adapter is clicked as a user tap would pick it, and the offers list
        // then reloads for that store and must show two offers.
        stores.getAdapter().getView(1, null, stores).performClick();
        ListView offers = (ListView) deals.findViewById(R.id.offers_list);
        waitFrames(() -> offers.getVisibility() == View.VISIBLE && offers.getAdapter() != null);
        assertEquals("Dubai Marina", text(deals, R.id.select_store));
        assertEquals(2, offers.getCount());

        // performItemClick with position 1 and id 1 taps the second offer, which opens a dialog
        // holding an image view.
        offers.performItemClick(null, 1, 1);
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertTrue(zoom.findViewById(R.id.imageView) != null);
    }
}
