/*
 * Tests the start-up chain: the splash screen with its video and version check, language choice,
 * onboarding with a location prompt, colour picking and country of residence. launch builds the
 * splash activity and calls the video's completion listener directly, nextScreen waits for and
 * returns the class of the next started activity, and updateDialogOtherThan waits for a new
 * showing dialog with an update button. The server's latest version decides between the update
 * dialog and moving on, and the stored first-launch flag and card number decide where an
 * up-to-date splash goes. The onboarding and country helpers work the pager and spinner as taps
 * would.
 */
package com.melrotec.loyaltyapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.melrotec.loyaltyapp.activity.GCountrySelectionActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GLanguageSelectionActivity;
import com.melrotec.loyaltyapp.activity.GOnBoardingActivity;
import com.melrotec.loyaltyapp.activity.GPickColorActivity;
import com.melrotec.loyaltyapp.activity.GSignInActivity;
import com.melrotec.loyaltyapp.activity.GSplashScreenActivity;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch and first run: the splash screen's update check, language, onboarding with the location
 * question, colour and country of residence.
 */
public class LaunchTest extends AppTestBase {

    /**
     * Country id expected in preferences after the spinner's entry at index 1 is picked; it is
     * compared unchanged.
     */
    private static final String KUWAIT_ID = "4b5e1f3a-7372-e611-80c9-00505680958b";

    /** Launches the app as its launcher does and plays the splash video to its end. */
    private ActivityController<GSplashScreenActivity> launch() {
        ActivityController<GSplashScreenActivity> splash = Robolectric.buildActivity(GSplashScreenActivity.class).setup();
        // Calling the completion listener directly, with no media player, makes the video end at
        // once.
        shadowOf((VideoView) splash.get().findViewById(R.id.splash_video_view)).getOnCompletionListener().onCompletion(null);
        return splash;
    }

    /** The class name of the screen the activity starts next. */
    private String nextScreen(Activity from) {
        // A one-element array lets the lambda keep the intent it found, since locals captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept the moment it is
        // non-null instead of being fetched again.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private Dialog updateDialogOtherThan(Dialog before) {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // The dialog must be a different object from before, so a dialog shown again only
            // counts if a new one was built; the update button marks it as the update dialog.
            return latest != before && latest.isShowing() && latest.findViewById(R.id.update) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerServerVersionAsksForTheUpdate() {
        // A latest version of 2 is above the 1 the up-to-date tests use, which brings up the
        // update dialog.
        server.data().latestVersion = 2;
        ActivityController<GSplashScreenActivity> splash = launch();
        Dialog update = updateDialogOtherThan(null);
        assertFalse(shadowOf(update).isCancelable());

        update.findViewById(R.id.update).performClick();
        Intent link = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.data().updateUrl, link.getDataString());
        // Following the link keeps the splash alive so it can ask again when the user comes back.
        assertFalse(splash.get().isFinishing());
        // Coming back from the link without updating asks again.
        splash.pause().resume();
        // Resuming shows a new update dialog and starts no next screen.
        updateDialogOtherThan(update);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void leavingDuringTheVideoMovesOnOnceWhenItEnds() {
        server.data().latestVersion = 1;
        ActivityController<GSplashScreenActivity> splash = Robolectric.buildActivity(GSplashScreenActivity.class).setup();
        // Pausing, stopping and restarting before the video ends must not move on by itself.
        splash.pause().stop().restart().start().resume();
        // The wait passes once no dialog is showing, giving the version check time to finish
        // without an update prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        shadowOf((VideoView) splash.get().findViewById(R.id.splash_video_view)).getOnCompletionListener().onCompletion(null);
        assertEquals(GLanguageSelectionActivity.class.getName(), nextScreen(splash.get()));
        // After the one start caused by the video's end no second start is queued, so leaving and
        // returning added no duplicate.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void upToDateAppMovesOnByWhatIsStored() {
        server.data().latestVersion = 1;
        // A first launch with nothing stored goes to language selection, and the splash finishes.
        GSplashScreenActivity first = launch().get();
        assertEquals(GLanguageSelectionActivity.class.getName(), nextScreen(first));
        assertTrue(first.isFinishing());

        // With the first-launch flag cleared the next launch goes to country selection; with a
        // card number stored as well it goes to home.
        GUtils.setFirstTimeLaunch(first, false);
        assertEquals(GCountrySelectionActivity.class.getName(), nextScreen(launch().get()));

        GUtils.setCardNumber(first, DEMO_CARD);
        assertEquals(GHomeActivity.class.getName(), nextScreen(launch().get()));
    }

    /** Opens the onboarding's last page and taps its Next, which asks for the location. */
    private Dialog onBoardingAsksForLocation(GOnBoardingActivity onBoarding) {
        ViewPager pager = (ViewPager) onBoarding.findViewById(R.id.on_boarding_pager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // Onboarding has three pages, and Next is hidden on the first one.
        assertEquals(3, pages.getCount());
        assertEquals(View.GONE, pages.getItem(0).getView().findViewById(R.id.on_boarding_next).getVisibility());
        // Jumping to the last page without smooth scroll and waiting for its view makes sure the
        // fragment exists before its Next is tapped.
        pager.setCurrentItem(2, false);
        waitFor(() -> pages.getItem(2).getView() != null);
        pages.getItem(2).getView().findViewById(R.id.on_boarding_next).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(onBoarding.getString(R.string.location_permission_message),
                ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        return ask;
    }

    @Test
    public void firstRunInArabicAllowsLocationAndKeepsTheColour() {
        GLanguageSelectionActivity language = Robolectric.buildActivity(GLanguageSelectionActivity.class).setup().get();
        // Choosing Arabic stores the preference and switches the resources' locale to ar at once.
        language.findViewById(R.id.language_arabic).performClick();
        assertEquals("arabic", PreferenceUtils.getLanguage(language));
        assertEquals("ar", language.getResources().getConfiguration().getLocales().get(0).getLanguage());

        GOnBoardingActivity onBoarding = openNext(language, GOnBoardingActivity.class);
        // Yes on the location prompt requests fine location; the grant is then delivered by
        // calling onRequestPermissionsResult with request code 123.
        onBoardingAsksForLocation(onBoarding).findViewById(R.id.sign_out_dialog_yes).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(onBoarding).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(onBoarding).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        onBoarding.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        GPickColorActivity colours = openNext(onBoarding, GPickColorActivity.class);
        colours.findViewById(R.id.color_ocean).performClick();
        // The swatch colour from resources must match the picker's background, the country
        // screen's background and the stored theme.
        int ocean = colours.getResources().getColor(R.color.color_ocean);
        assertEquals(ocean, ((ColorDrawable) colours.findViewById(R.id.pick_color_container).getBackground()).getColor());
        GCountrySelectionActivity country = openNext(colours, GCountrySelectionActivity.class);
        assertEquals(ocean, ((ColorDrawable) country.findViewById(R.id.country_selection_container).getBackground()).getColor());
        assertEquals(ocean, Color.parseColor(GUtils.getSelectedTheme(country)));
        // the next screens read in Arabic, right to left
        assertEquals("التالي", ((TextView) country.findViewById(R.id.country_selection_next)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, country.findViewById(R.id.country_selection_next).getLayoutDirection());
    }

    @Test
    public void firstRunInEnglishDecliningLocationGoesOnToColours() {
        GLanguageSelectionActivity language = Robolectric.buildActivity(GLanguageSelectionActivity.class).setup().get();
        language.findViewById(R.id.language_english).performClick();
        assertEquals("english", PreferenceUtils.getLanguage(language));
        assertEquals("en", language.getResources().getConfiguration().getLocales().get(0).getLanguage());

        GOnBoardingActivity onBoarding = openNext(language, GOnBoardingActivity.class);
        onBoardingAsksForLocation(onBoarding).findViewById(R.id.sign_out_dialog_no).performClick();
        // No on the prompt requests no permission and goes straight on to colour picking.
        assertNull(shadowOf(onBoarding).getLastRequestedPermission());
        assertEquals(GPickColorActivity.class.getName(), nextScreen(onBoarding));
    }

    /** Waits for the countries and picks the second from the spinner's list as a user taps it. */
    private void pickKuwait(GCountrySelectionActivity country) {
        Spinner spinner = (Spinner) country.findViewById(R.id.fetch_country_recidency_spinner);
        waitFor(() -> spinner.getAdapter() != null);
        // The spinner lists every country the server returns and has no extra placeholder row.
        assertEquals(server.data().countries.size(), spinner.getAdapter().getCount());
        // The drop-down view at index 1 is clicked directly, as a tap on that entry would.
        spinner.getAdapter().getDropDownView(1, null, spinner).performClick();
    }

    @Test
    public void countryOfResidenceIsNeededForSignIn() {
        GCountrySelectionActivity country = Robolectric.buildActivity(GCountrySelectionActivity.class).setup().get();
        Spinner spinner = (Spinner) country.findViewById(R.id.fetch_country_recidency_spinner);
        waitFor(() -> spinner.getAdapter() != null);
        // Next with no country chosen shows a toast and starts nothing.
        country.findViewById(R.id.country_selection_next).performClick();
        assertEquals(country.getString(R.string.please_select_country), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(country).getNextStartedActivity());

        pickKuwait(country);
        assertEquals("Kuwait", ((TextView) country.findViewById(R.id.country_text)).getText().toString());
        assertEquals(KUWAIT_ID, PreferenceUtils.getCountryOfResidency(country));
        // Picking a country stores both its id and its dialling code.
        assertEquals("+965", PreferenceUtils.getCountryCode(country));
        country.findViewById(R.id.country_selection_next).performClick();
        assertEquals(GSignInActivity.class.getName(), nextScreen(country));
        // Moving on to sign-in clears the first-launch flag.
        assertFalse(GUtils.isFirstTimeLaunch(country));
    }
}
