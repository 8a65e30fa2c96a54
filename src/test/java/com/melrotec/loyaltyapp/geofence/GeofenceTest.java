/*
 * Runs the geofence path step by step: addStoreGeofences opens the sign-in screen with location on
 * and waits for its geofence status; sendEntry fires an enter transition through
 * GeofencingApi.getPendingIntent and runs GeofenceTransitionsIntentService; enterStore returns the
 * GeofencePushService intent that this starts; fetchOffers runs that service until it stops
 * itself. setUpPhone runs before each test to grant fine location and set the residency country.
 * The geofences registered are read back with GeofencingApi.getGeofences.
 */
package com.melrotec.loyaltyapp.geofence;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.melrotec.loyaltyapp.AppTestBase;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GSignInActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Geofence jobs: the store geofences a screen adds, and the offer a store entry brings.
 */
public class GeofenceTest extends AppTestBase {

    /**
     * Residency country id; stores whose geofences are asserted here belong to this country.
     */
    private static final String UAE = "31a04e2c-7372-e611-80c9-00505680958b";
    /**
     * Request ids join the store id, the text StoreName and the store name, as in the asserted
     * 3StoreNameAbu Dhabi Mall and, for an empty name, 1StoreName.
     */
    private static final String MARINA = "1StoreNameDubai Marina";

    private Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        LocationServices.GeofencingApi.removeGeofences(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceUtils.setCountryOfResidency(app, UAE);
    }

    @Test
    public void screenAddsAGeofencePerStoreOfTheCountry() {
        // A radius of "0" on the second store gives it no geofence, so two remain, with ids 1 and
        // 3.
        server.data().stores.get(1).getAsJsonObject().addProperty("geofenceradius", "0");
        addStoreGeofences();
        List<Geofence> geofences = GeofencingApi.getGeofences();
        assertEquals(2, geofences.size());
        assertEquals(MARINA, geofences.get(0).getRequestId());
        // Radii are the stores' own values, 500 and 1000 metres here.
        assertEquals(500f, geofences.get(0).getRadius(), 0f);
        assertEquals("3StoreNameAbu Dhabi Mall", geofences.get(1).getRequestId());
        assertEquals(1000f, geofences.get(1).getRadius(), 0f);
    }

    @Test
    public void storeWithoutANameGetsItsGeofenceAndItsOffer() {
        // An empty name still yields the request id 1StoreName, and entering it still fetches one
        // offer.
        server.data().stores.get(0).getAsJsonObject().addProperty("storename", "");
        addStoreGeofences();
        assertEquals("1StoreName", GeofencingApi.getGeofences().get(0).getRequestId());
        assertEquals(1, fetchOffers(enterStore("1StoreName")).size());
    }

    @Test
    public void screenHoldsItsPlayServicesConnectionOnlyWhileStarted() {
        ActivityController<GSignInActivity> screen = Robolectric.buildActivity(GSignInActivity.class).setup();
        // The client is read from a private field by reflection, as the screen exposes no getter.
        GoogleApiClient client = ReflectionHelpers.getField(screen.get(), "mGoogleApiClient");
        assertTrue(client.isConnected());
        // Stopping the screen disconnects the client and starting it again reconnects it.
        screen.pause().stop();
        assertFalse(client.isConnected());
        screen.restart().start().resume();
        assertTrue(client.isConnected());
    }

    @Test
    public void storeEntryPostsTheStoresGeoOfferForHome() {
        addStoreGeofences();
        List<Notification> shown = fetchOffers(enterStore(MARINA));
        assertEquals(1, shown.size());
        String text = shown.get(0).extras.getString(Notification.EXTRA_TEXT);
        assertEquals("You are near Dubai Marina - today's offer: 20% off all fresh fruit this week", text);
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(GHomeActivity.class.getName(), open.getComponent().getClassName());
        // The tap intent carries the offer type, store id, store name and the notification text
        // itself, so home can show the same offer.
        assertEquals(GConstants.TYPE_OFFERS, open.getStringExtra(GConstants.MESSAGE_TYPE));
        assertEquals("1", open.getStringExtra(GConstants.STORE_ID));
        assertEquals("Dubai Marina", open.getStringExtra(GConstants.STORE_NAME));
        assertEquals(text, open.getStringExtra(GConstants.MESSAGE));
    }

    @Test
    public void storeOfferComesOnceADayAndOnlyWhenNewer() {
        addStoreGeofences();
        Intent fetch = enterStore(MARINA);
        assertEquals(1, fetchOffers(fetch).size());
        // A second entry the same day starts no fetch, which getNextStartedService shows by
        // returning null.
        sendEntry(MARINA);
        assertNull(shadowOf(app).getNextStartedService());

        // A later fetch for the store shows the same offer no more, a newer one again.
        assertEquals(1, fetchOffers(fetch).size());
        // A new messageid on the offer makes it newer, so the count rises from 1 to 2, because
        // notifications from earlier fetches stay posted.
        server.data().offers.get(0).getAsJsonObject().addProperty("messageid", "OFRMSG105");
        assertEquals(2, fetchOffers(fetch).size());
    }

    private void setLocation(boolean on) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The overall location flag and both the GPS and network providers are set to the same
        // state.
        shadowOf(locationManager).setLocationEnabled(on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Opens a screen with location on and waits until the store geofences are added. */
    private void addStoreGeofences() {
        setLocation(true);
        GSignInActivity screen = Robolectric.buildActivity(GSignInActivity.class).setup().get();
        // Polls the geofence status preference, which becomes true once the screen has added the
        // store geofences.
        waitFor(() -> PreferenceUtils.getGeofenceStatus(screen));
    }

    /** The phone's part: a transition into the store's geofence, through the PendingIntent added. */
    private void sendEntry(String requestId) {
        Intent transition = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{requestId});
        try {
            // send fills the transition and request-id extras into the added PendingIntent; a
            // cancelled intent fails the test with its cause.
            GeofencingApi.getPendingIntent().send(app, 0, transition);
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The transition is expected to reach GeofenceTransitionsIntentService, which is then run
        // directly on the test thread.
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), delivered.getComponent().getClassName());
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, delivered).create().get()
                .onHandleIntent(delivered);
    }

    /** Sends the entry and returns the offer fetch it starts. */
    private Intent enterStore(String requestId) {
        sendEntry(requestId);
        // The transition service starts GeofencePushService; its intent is returned so a test can
        // run the same fetch again.
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(GeofencePushService.class.getName(), fetch.getComponent().getClassName());
        return fetch;
    }

    /** Runs the offer fetch until the service stops itself; answers the notifications posted so far. */
    private List<Notification> fetchOffers(Intent fetch) {
        GeofencePushService service = Robolectric.buildService(GeofencePushService.class, fetch).create()
                .startCommand(0, 1).get();
        // Waits for stopSelf, then returns every notification posted so far, across all earlier
        // fetches, not only this one's.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
