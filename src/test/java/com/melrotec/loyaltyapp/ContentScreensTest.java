/*
 * Opens the home menu's content screens, plus the settings and card zoom activities, under
 * Robolectric. The tests check what these screens load from the stub server and the intents they
 * hand to other apps. Most tests sign in, open a menu item, then poll with waitFor until server
 * data has arrived before asserting. Outgoing intents are read from the activity shadow's queue of
 * started activities, and chosen unwraps the ones sent through a chooser. Every test runs with the
 * default country as residency, set in chooseCountry, and page URLs and store lists are checked
 * against it.
 */
package com.melrotec.loyaltyapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.melrotec.loyaltyapp.activity.GCardZoomActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GImageZoomActivity;
import com.melrotec.loyaltyapp.activity.GLeafletActivity;
import com.melrotec.loyaltyapp.activity.GPickColorActivity;
import com.melrotec.loyaltyapp.activity.GSettingsActivity;
import com.melrotec.loyaltyapp.adapter.GLeafletsAdapter;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GFaqFragment;
import com.melrotec.loyaltyapp.fragments.GFindStoreFragment;
import com.melrotec.loyaltyapp.fragments.GLeafletsGridFragment;
import com.melrotec.loyaltyapp.fragments.GShareTheJoyFragment;
import com.melrotec.loyaltyapp.fragments.GTellMeMoreFragment;
import com.melrotec.loyaltyapp.fragments.GTermsAndConditionFragment;
import com.melrotec.loyaltyapp.managers.GLocationManager;
import com.melrotec.loyaltyapp.response.GFetchStoreResponse.GFetchStore;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the home menu opens on content: find a store, leaflets, FAQ, tell me more and terms,
 * share the joy, have your say; settings and the card zoom countdown.
 */
public class ContentScreensTest extends AppTestBase {

    /**
     * Short alias for the default country id, used both as the residency and as the countryId
     * expected in page URLs.
     */
    private static final String UAE = GConstants.DEFAULT_COUNTRY_ID;

    /**
     * Runs before each test, so every screen reads the same residency.
     */
    @Before
    public void chooseCountry() {
        PreferenceUtils.setCountryOfResidency(RuntimeEnvironment.getApplication(), UAE);
    }

    @Test
    public void findAStoreMapsListsByDistanceAndDirectsFromTheUser() throws Exception {
        // the location manager is one per process: this run starts without one
        Field shared = GLocationManager.class.getDeclaredField("sSharedLocationManager");
        // The field is private, so access is forced. set takes null as the instance because the
        // field is static.
        shared.setAccessible(true);
        shared.set(null, null);
        // Fine location is granted and the GPS provider gets a last known fix, so the store screen
        // can measure distances from the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        Location abuDhabi = new Location(LocationManager.GPS_PROVIDER);
        abuDhabi.setLatitude(24.4539);
        abuDhabi.setLongitude(54.3773);
        LocationManager locationManager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, abuDhabi);
        openMenuItem(home, R.id.slider_find_a_store);
        assertTrue(activeScreen(home) instanceof GFindStoreFragment);
        // A one-element array lets the anonymous callback store the map, since captured locals
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.findViewById(R.id.locate_store_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Polls until the map is ready and all five stores have markers.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return map[0] != null && map[0].getMarkers().size() == 5;
            }
        });
        assertEquals("Dubai Marina", map[0].getMarkers().get(0).getTitle());

        // Switches the screen from the map to the list view.
        home.findViewById(R.id.locate_store_list_view).performClick();
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.locate_store_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The residency country heads the groups.
        assertEquals("United Arab Emirates", adapter.getGroup(0));
        assertEquals("Bahrain", adapter.getGroup(1));
        assertEquals("Kuwait", adapter.getGroup(2));
        // Within the group the stores are listed by distance from the user's fix, nearest first.
        assertEquals("Abu Dhabi Mall", ((GFetchStore) adapter.getChild(0, 0)).getStorename());
        assertEquals("Dubai Marina", ((GFetchStore) adapter.getChild(0, 1)).getStorename());
        assertEquals("Deira City Centre", ((GFetchStore) adapter.getChild(0, 2)).getStorename());
        View row = adapter.getChildView(0, 0, false, null, list);
        // The user's fix and this store's coordinates, seen in the directions below, are about 4.7
        // km apart, and the row shows 4 km.
        assertEquals("4 km", ((TextView) row.findViewById(R.id.list_view_distance)).getText().toString());

        // no maps app here: the directions open in the browser
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no activity resolves fails, so the
        // directions intent must match the browser filter.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Flat position 1 is the first child of the expanded first group, since position 0 is the
        // group header. Its directions run from the user's fix to that store.
        list.performItemClick(null, 1, 0);
        assertEquals("http://maps.google.com/maps?saddr=24.4539,54.3773&daddr=24.4959,54.3833",
                shadowOf(home).getNextStartedActivity().getDataString());
        // Tapping the first marker's info window gives directions to that marker's store.
        map[0].getOnInfoWindowClickListener().onInfoWindowClick(map[0].getMarkers().get(0));
        assertEquals("http://maps.google.com/maps?saddr=24.4539,54.3773&daddr=25.0805,55.1403",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void findAStoreListsTheOtherCountriesWhenTheResidencyHasNoStores() {
        // With the residency's stores removed, the list falls back to the other countries.
        removeStoresOf(UAE);
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openMenuItem(home, R.id.slider_find_a_store);
        assertTrue(activeScreen(home) instanceof GFindStoreFragment);
        final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.locate_store_list);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The list toggle is clicked inside the condition, so it is retried on every poll
                // until the list has an adapter.
                home.findViewById(R.id.locate_store_list_view).performClick();
                return list.getExpandableListAdapter() != null;
            }
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Two groups remain, the first with one store, and that group is already expanded.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void leafletsGridPagesAndZoom() {
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openMenuItem(home, R.id.slider_leaflets);
        assertTrue(activeScreen(home) instanceof GLeafletsGridFragment);
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.leaflets_grid_view);
        // Waits for the one leaflet cover to be laid out.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return grid.getChildCount() == 1;
            }
        });
        assertEquals("Weekly deals", ((TextView) grid.getChildAt(0).findViewById(R.id.coverName)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.viewContainer).performClick();
        // Tapping the cover starts the leaflet activity, whose counter shows the page position
        // plus one, over the page count.
        GLeafletActivity leaflet = openNext(home, GLeafletActivity.class);
        TextView counter = (TextView) leaflet.findViewById(R.id.leaflets_numbers);
        assertEquals("1 of 2", counter.getText().toString());
        final ViewPager pager = (ViewPager) leaflet.findViewById(R.id.leaflets_pager);
        // Moving the pager to index 1 updates the counter to 2 of 2.
        pager.setCurrentItem(1);
        assertEquals("2 of 2", counter.getText().toString());
        // The page fragment's view and its image's click listener appear later, so the test waits
        // for both before tapping.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                View page = ((GLeafletsAdapter) pager.getAdapter()).getItem(1).getView();
                return page != null && page.findViewById(R.id.home_pager_image).hasOnClickListeners();
            }
        });
        ((GLeafletsAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.home_pager_image).performClick();
        GImageZoomActivity zoom = openNext(leaflet, GImageZoomActivity.class);
        // The zoom receives the tapped page's image URL, on the stub server's base URL, as an
        // extra.
        assertEquals(server.baseUrl() + "images/leaflet1-2.jpg", zoom.getIntent().getStringExtra(GConstants.IMAGE_URL));
        final SubsamplingScaleImageView image = (SubsamplingScaleImageView) zoom.findViewById(R.id.imageView);
        // The zoom view reports an image only once loading has succeeded.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return image.hasImage();
            }
        });
    }

    @Test
    public void zoomOfAnImageThatFailsToLoadLeavesNoProgressShowing() {
        // The URL names a path the stub server doesn't hold, so the load fails.
        final GImageZoomActivity zoom = Robolectric.buildActivity(GImageZoomActivity.class, new Intent()
                .putExtra(GConstants.IMAGE_URL, server.baseUrl() + "images/missing.jpg")).setup().get();
        // The progress dialog field returns to null once the failed load has been handled.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return zoom._progressDialogue == null;
            }
        });
    }

    @Test
    public void faqTellMeMoreAndTermsLoadTheirPages() {
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openMenuItem(home, R.id.slider_faq);
        assertTrue(activeScreen(home) instanceof GFaqFragment);
        // Each page URL carries the residency as countryId and is read from the web view's shadow.
        assertEquals("https://m.loyalty.example/public/en/webviews/faq?countryId=" + UAE, lastUrl(home, R.id.faqWebView));

        openMenuItem(home, R.id.slider_tell_me_more_login);
        assertTrue(activeScreen(home) instanceof GTellMeMoreFragment);
        assertEquals("https://m.rewards-club.example/public/en/webviews/tellmemore?countryId=" + UAE,
                lastUrl(home, R.id.tell_me_more_webview));
        // Charter select loads the charter page into its own web view.
        home.findViewById(R.id.charter_select).performClick();
        assertEquals("https://m.rewards-club.example/public/en/webviews/charter?countryId=" + UAE,
                lastUrl(home, R.id.charter_webview));
        // The about text comes from the server, so the test waits for it before tapping the links.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ((TextView) home.findViewById(R.id.about_text)).getText().toString()
                        .startsWith("happyME rewards you for shopping in our stores.");
            }
        });
        // Parallel arrays: the link view at index i must start a VIEW intent for the URL at the
        // same index.
        int[] links = {R.id.go_to_website, R.id.go_to_facebook, R.id.go_to_twitter, R.id.go_to_instagram};
        String[] urls = {"https://www.shop.example/", "https://facebook.example/happyme",
                "https://twitter.example/happyme", "https://instagram.example/happyme"};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            Intent link = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(urls[i], link.getDataString());
        }
        // The terms link inside tell me more opens the terms screen.
        home.findViewById(R.id.tell_me_more_terms_conditions).performClick();
        assertTrue(activeScreen(home) instanceof GTermsAndConditionFragment);
        assertEquals("https://m.rewards-club.example/public/en/webviews/terms/general?countryId=" + UAE,
                lastUrl(home, R.id.termsWebView));
    }

    @Test
    public void tellMeMoreLinksDoNothingWhileTheServerHasNoAboutContent() {
        // Without the about content, the links have nothing to open.
        server.data().content.remove("about");
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openMenuItem(home, R.id.slider_tell_me_more_login);
        assertTrue(activeScreen(home) instanceof GTellMeMoreFragment);
        // The dialog shown on opening is the loading progress, and once it hides the request has
        // finished.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !progress.isShowing();
            }
        });
        home.findViewById(R.id.go_to_website).performClick();
        // Null means the website tap started no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void shareTheJoySendsTheReferralBySmsMailAndShare() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openMenuItem(home, R.id.slider_share_the_joy);
        assertTrue(activeScreen(home) instanceof GShareTheJoyFragment);
        // The demo member's referral code is shown on the screen.
        assertEquals("HM0011", ((TextView) home.findViewById(R.id.my_code)).getText().toString());
        // Every channel sends the same message: the referral text with the code, then the landing
        // page URL on its own line.
        String message = "Join me and collect points with every purchase. Use my referral code HM0011 when you sign up.\n"
                + GConstants.LANDING_PAGE_URL;

        home.findViewById(R.id.send_sms).performClick();
        // Each button starts a chooser. chosen checks that and returns the intent wrapped inside
        // it.
        Intent sms = chosen(home);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An empty smsto address leaves the recipient to the user, and the text travels in the
        // sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));

        home.findViewById(R.id.send_mail).performClick();
        Intent mail = chosen(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));

        // Plain sharing uses ACTION_SEND with a text/plain type instead of an address.
        home.findViewById(R.id.share_data).performClick();
        Intent share = chosen(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void haveYourSayMailsTheFeedbackAddressFetchedOnce() {
        // A home activity built without signing in shows the guest menu, whose feedback item has
        // its own id.
        final GHomeActivity guestHome = Robolectric.buildActivity(GHomeActivity.class).setup().get();
        openMenuItem(guestHome, R.id.slider_have_you_say);
        final Intent[] next = new Intent[1];
        // The intent appears some time after the tap, so the condition both polls for it and keeps
        // the one it finds.
        waitWithMenuOpen(new Condition() {
            @Override
            public boolean holds() {
                return (next[0] = shadowOf(guestHome).getNextStartedActivity()) != null;
            }
        });
        // The started intent is a chooser, and the mail intent is its EXTRA_INTENT.
        Intent mail = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@shopclub.example", mail.getDataString());
        assertEquals("happyME Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The server's address is changed before the signed-in request, yet the mail still goes to
        // the first address, so the app fetched it only once.
        server.data().content.getAsJsonObject("feedback").addProperty("email", "other@shopclub.example");
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openMenuItem(home, R.id.slider_have_you_say_login);
        mail = chosen(home);
        assertEquals("mailto:feedback@shopclub.example", mail.getDataString());
        // When signed in, the subject gains the card number after a dash.
        assertEquals("happyME Feedback - " + DEMO_CARD, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsOpenLocationAndNotificationSettingsAndTheColourPicker() {
        // Only create runs first, so the GPS provider can be disabled before start and resume read
        // it.
        ActivityController<GSettingsActivity> controller = Robolectric.buildActivity(GSettingsActivity.class).create();
        GSettingsActivity settings = controller.get();
        LocationManager locationManager = (LocationManager) settings.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.start().resume().visible();
        // The label for the current state is white and the other is black: with GPS off, the on
        // label is black.
        assertEquals(Color.BLACK, textColour(settings, R.id.location_enable_on));
        settings.findViewById(R.id.location_enable_on).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming reads the provider again, which is now enabled, so the on label
        // turns white.
        controller.pause().resume();
        assertEquals(Color.WHITE, textColour(settings, R.id.location_enable_on));

        // Notifications start enabled, so their on label is white.
        assertEquals(Color.WHITE, textColour(settings, R.id.notification_enable_on));
        settings.findViewById(R.id.notification_enable_off).performClick();
        // The off tap starts the system's app notification settings for a result.
        Intent notificationSettings = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity",
                notificationSettings.getComponent().getClassName());
        // Notifications are disabled before the result arrives, so the check on return finds them
        // off and whitens the off label.
        shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        shadowOf(settings).receiveResult(notificationSettings, Activity.RESULT_OK, null);
        assertEquals(Color.WHITE, textColour(settings, R.id.notification_enable_off));

        // The started button opens the colour picker activity.
        settings.findViewById(R.id.settings_started).performClick();
        openNext(settings, GPickColorActivity.class);
    }

    @Test
    public void cardZoomCountdownShowsTwoDigitSeconds() {
        // 65500 ms is 65.5 s, shown as 01 : 05: minutes and whole seconds, each with two digits.
        Intent zoom = new Intent(RuntimeEnvironment.getApplication(), GCardZoomActivity.class).putExtra("TIME_EXTRA", 65500L);
        GCardZoomActivity card = Robolectric.buildActivity(GCardZoomActivity.class, zoom).setup().get();
        TextView remaining = (TextView) card.findViewById(R.id.remaining_time);
        assertEquals("01 : 05", remaining.getText().toString());
        // One second later 64.5 s remain, shown as 01 : 04.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01 : 04", remaining.getText().toString());
    }

    private String lastUrl(GHomeActivity home, int webViewId) {
        // Reads, through its shadow, the URL last loaded by the web view inside the active screen.
        return shadowOf((WebView) activeScreen(home).getView().findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The intent the user picks an app for in the chooser the screen has just started. */
    private static Intent chosen(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one
        // started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static int textColour(Activity activity, int id) {
        // Returns the colour the text currently has, which the tests use to read which state is
        // selected.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }
}
