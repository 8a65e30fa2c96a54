/*
 * Drives the member's profile screens against the stub server. The tests cover showing the profile
 * and zooming its picture, editing and saving fields, and the birth-date age check. They also
 * cover uploading a cropped picture, and changing e-mail, mobile and password behind a password or
 * code confirmation. Each test signs in as the demo member, and most go through openEditProfile,
 * which waits for the profile and the city list before any field is touched. The server's record
 * for the member is held in adam: it is read back after each save and changed directly to alter
 * what the next profile load returns. Two tests cut the network by clearing the active network
 * info, then restore the saved value.
 */
package com.melrotec.loyaltyapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GImageZoomActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GChangePasswordFragment;
import com.melrotec.loyaltyapp.fragments.GEditEmailFragment;
import com.melrotec.loyaltyapp.fragments.GEditPhoneNumberFragment;
import com.melrotec.loyaltyapp.fragments.GEditProfileFragment;
import com.melrotec.loyaltyapp.fragments.GMyProfileFragment;
import com.melrotec.loyaltyapp.fragments.GOTPEnterFragment;
import com.melrotec.loyaltyapp.response.GFetchCountryResidenceResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Locale;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile, edit profile, the profile picture, e-mail, mobile and password.
 */
public class ProfileTest extends AppTestBase {

    /**
     * The stub server's record for the demo card. Changes made to it are seen by the next profile
     * load, and saves made by the app are read back from it.
     */
    private JsonObject adam;

    /** What the country selection leaves: the United Arab Emirates and its code. */
    @Before
    public void chooseCountry() {
        // Runs before each test, so every sign-in starts with the UAE as country of residence and
        // "+971" as the dialling code.
        PreferenceUtils.setCountryOfResidency(RuntimeEnvironment.getApplication(), "31a04e2c-7372-e611-80c9-00505680958b");
        PreferenceUtils.saveCountryCode(RuntimeEnvironment.getApplication(), "+971");
        adam = server.data().member(DEMO_CARD);
    }

    @Test
    public void myProfileShowsTheMemberAndZoomsThePicture() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        home.findViewById(R.id.home_my_profile).performClick();
        waitForProfile(home);
        assertEquals("Adam Hassan", text(home, R.id.profile_name));
        assertEquals("Emirati", text(home, R.id.profile_nationality));
        assertEquals("Male", text(home, R.id.profile_gender));
        assertEquals("15/04/1985", text(home, R.id.profile_date_of_birth));
        assertEquals("United Arab Emirates", text(home, R.id.profile_country));
        assertEquals("adam@shopclub.example", text(home, R.id.profile_email));
        assertEquals("+971501234567", text(home, R.id.profile_mobile));
        assertEquals(DEMO_CARD, text(home, R.id.card_number));
        // The point balance is shown with two decimals.
        assertEquals("96.50", text(home, R.id.profile_point_bal));
        // without a picture there is nothing to zoom
        home.findViewById(R.id.profile_image).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        adam.addProperty("profilerurl", server.baseUrl() + "images/adam.jpg");
        // The slider reopens the profile so it is fetched again, now carrying the picture URL.
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_my_profile).performClick();
        waitForProfile(home);
        home.findViewById(R.id.profile_image).performClick();
        Intent zoom = shadowOf(home).getNextStartedActivity();
        assertEquals(GImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(server.baseUrl() + "images/adam.jpg", zoom.getStringExtra(GConstants.IMAGE_URL));
    }

    @Test
    public void editedProfileIsSavedUnlessTheBirthDateIsTooRecent() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openEditProfile(home);
        assertEquals("Adam", text(home, R.id.edit_profile_first_name));
        assertEquals("Dubai", text(home, R.id.edit_profile_city));
        assertEquals("Married", text(home, R.id.edit_profile_marital_status));
        // Each pick opens the field's drop-down and taps a row. Positions 2, 1 and 2 give Female,
        // Single and Abu Dhabi, as the record checks below show.
        pick(home, R.id.edit_profile_gender, R.id.edit_profile_gender_spinner, 2);
        pick(home, R.id.edit_profile_marital_status, R.id.edit_profile_marital_status_spinner, 1);
        pick(home, R.id.edit_profile_city, R.id.edit_profile_city_spinner, 2);
        home.findViewById(R.id.edit_profile_anniversary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 5 is June, shown as 20/06/2012.
        picker.updateDate(2012, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/06/2012", text(home, R.id.edit_profile_anniversary));
        ((EditText) home.findViewById(R.id.edit_profile_address_1)).setText("Palm Tower 3");
        home.findViewById(R.id.edit_profile_save).performClick();

        waitForScreen(home, GMyProfileFragment.class);
        // Waiting for the new gender on the profile screen makes sure the profile was reloaded
        // after the save, not merely shown again.
        waitFor(() -> "Female".equals(text(home, R.id.profile_gender)));
        // The record stores the gender spelt "FeMale", while the screen shows "Female".
        assertEquals(Arrays.asList("FeMale", "Single", "Abu Dhabi", "20/06/2012", "Palm Tower 3"), Arrays.asList(
                Store.text(adam, "gender"), Store.text(adam, "maritalstatus"), Store.text(adam, "city"),
                Store.text(adam, "anniversary"), Store.text(adam, "address1")));

        // a member must be at least 13 years old (4745 days)
        Calendar tenYearsAgo = Calendar.getInstance();
        // Ten years is about 3652 days, below the 4745-day minimum, so the save must be refused.
        tenYearsAgo.add(Calendar.YEAR, -10);
        adam.addProperty("birthdate", new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(tenYearsAgo.getTime()));
        home.findViewById(R.id.profile_edit).performClick();
        // Waiting for the saved address proves the edit form was filled from the changed record,
        // so the recent birth date is in the form when saving.
        waitFor(() -> home.getActiveFragment() instanceof GEditProfileFragment
                && "Palm Tower 3".equals(text(home, R.id.edit_profile_address_1)));
        ((EditText) home.findViewById(R.id.edit_profile_address_1)).setText("Elsewhere 1");
        home.findViewById(R.id.edit_profile_save).performClick();
        // The toast appears during the click itself, before any request is made.
        assertEquals(home.getString(R.string.edit_profile_date_birth_error), ShadowToast.getTextOfLatestToast());
        // Idling runs anything the click posted. The record still holds the earlier address, so
        // nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Palm Tower 3", Store.text(adam, "address1"));
    }

    @Test
    public void newPictureIsCroppedUploadedAndSavedInTheProfile() {
        // Runs the picture flow with the language set to Arabic.
        PreferenceUtils.setLanguage(RuntimeEnvironment.getApplication(), "arabic");
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openEditProfile(home);
        home.findViewById(R.id.text_change_picture).performClick();
        byte[] cropped = takeCroppedPhoto(home);

        waitFor(() -> !Store.text(adam, "profilerurl").isEmpty());
        String url = Store.text(adam, "profilerurl");
        // The server keeps uploaded images by file name, the part of the URL after the last slash.
        // The stored bytes must equal the cropped photo.
        assertArrayEquals(cropped, server.data().images.get(url.substring(url.lastIndexOf('/') + 1)));
        // The app also keeps the new URL locally once the refreshed profile arrives.
        waitFor(() -> url.equals(GUtils.getProfilePic(home)));
    }

    @Test
    public void changedEmailIsKeptAfterThePasswordIsConfirmed() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openEditProfile(home);
        home.findViewById(R.id.edit_profile_email_change).performClick();
        waitForScreen(home, GEditEmailFragment.class);
        ((EditText) home.findViewById(R.id.reset_current_email)).setText("adam@shopclub.example");
        ((EditText) home.findViewById(R.id.reset_new_email)).setText("adam.hassan@mail.example");
        home.findViewById(R.id.email_change_save).performClick();
        // A wrong password in the confirmation dialog is refused with a toast. The second
        // confirmPassword call then retries in the latest dialog.
        confirmPassword("happyme2023");
        assertEquals(home.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        confirmPassword(DEMO_PASSWORD);

        waitFor(() -> "adam.hassan@mail.example".equals(Store.text(adam, "email")));
        waitFor(() -> "adam.hassan@mail.example".equals(GUtils.getCurrentEmail(home)));
        // Going back must show the new e-mail on the edit screen too.
        home.findViewById(R.id.slider_back_btn).performClick();
        waitFor(() -> "adam.hassan@mail.example".equals(text(home, R.id.edit_profile_email)));
    }

    @Test
    public void changedMobileIsKeptAfterTheCodeIsChecked() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openEditProfile(home);
        home.findViewById(R.id.edit_profile_mob_change).performClick();
        waitForScreen(home, GEditPhoneNumberFragment.class);
        ((EditText) home.findViewById(R.id.reset_current_number)).setText(DEMO_MOBILE);
        ((EditText) home.findViewById(R.id.reset_new_number)).setText("0509998887");
        // A new number starting with 0 is refused with a toast, before any confirmation is asked.
        home.findViewById(R.id.phone_change).performClick();
        assertEquals(home.getString(R.string.edit_profile_phone_error), ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.reset_new_number)).setText("509998887");
        home.findViewById(R.id.phone_change).performClick();
        confirmPassword(DEMO_PASSWORD);

        waitForScreen(home, GOTPEnterFragment.class);
        ((EditText) home.findViewById(R.id.otp_text)).setText(server.lastOtp("971509998887"));
        home.findViewById(R.id.otp_send).performClick();
        // Both the server record and the app's stored number must hold the new number with its
        // country code.
        waitFor(() -> "971509998887".equals(Store.text(adam, "mobileno")));
        waitFor(() -> "971509998887".equals(GUtils.getPhoneNumber(home)));
    }

    @Test
    public void changedPasswordSignsIn() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openEditProfile(home);
        home.findViewById(R.id.edit_profile_change_password).performClick();
        waitForScreen(home, GChangePasswordFragment.class);
        ((EditText) home.findViewById(R.id.reset_current_password)).setText("happyme2023");
        ((EditText) home.findViewById(R.id.reset_new_password)).setText("sunnyday2025");
        ((EditText) home.findViewById(R.id.reset_new_confirm_password)).setText("sunnyday2025");
        home.findViewById(R.id.password_change_save).performClick();
        // The current password entered is wrong, so this error comes before the new pair is
        // compared.
        assertEquals(home.getString(R.string.error_password_mismatch_current), ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.reset_current_password)).setText(DEMO_PASSWORD);
        // the confirmation must match in letter case too
        ((EditText) home.findViewById(R.id.reset_new_confirm_password)).setText("SunnyDay2025");
        home.findViewById(R.id.password_change_save).performClick();
        assertEquals(home.getString(R.string.error_password_mismatch), ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.reset_new_confirm_password)).setText("sunnyday2025");
        home.findViewById(R.id.password_change_save).performClick();

        waitFor(() -> "sunnyday2025".equals(Store.text(adam, "password")));
        // A fresh sign-in with the new password must reach the same card.
        assertEquals(DEMO_CARD, GUtils.getCardNumber(signIn(DEMO_MOBILE, "sunnyday2025")));
    }

    @Test
    public void profileTabsWithoutALoadedProfile() throws Exception {
        // the profile is kept once per process: this run starts without one
        Field kept = GMyProfileFragment.class.getDeclaredField("gUserData");
        kept.setAccessible(true);
        kept.set(null, null);
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back later. Setting it to null makes
        // the app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.home_my_profile).performClick();
        waitForScreen(home, GMyProfileFragment.class);
        home.findViewById(R.id.personal_info).performClick();
        // With no profile loaded and no connection, the personal info tab leaves the details
        // hidden.
        assertEquals(View.GONE, home.findViewById(R.id.main_container_sub).getVisibility());

        // online again, the group shows its members; its total comes with the profile
        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.findViewById(R.id.group_accounts).performClick();
        waitFor(() -> home.findViewById(R.id.group_container).getVisibility() == View.VISIBLE);
        // Two members are listed, and the total stays blank because no profile was loaded in this
        // run.
        assertEquals("2", text(home, R.id.profile_group_members));
        assertEquals("", text(home, R.id.profile_group_total_point));
    }

    @Test
    public void editScreenKeepsTheNotificationChoiceAndTakesACountryWithoutCities() {
        // Turned off before sign-in, so the edit screen's check box must show it unchecked.
        PreferenceUtils.setNotificationEnabled(RuntimeEnvironment.getApplication(), false);
        JsonObject oman = new JsonObject();
        oman.addProperty("countryid", "7d8e9f1a-7372-e611-80c9-00505680958b");
        oman.addProperty("countryname", "Oman");
        // An empty city array gives a country with no cities. It is appended to the server's
        // countries and picked at position 3 below.
        oman.add("city", new JsonArray());
        server.data().countries.add(oman);
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        home.findViewById(R.id.home_my_profile).performClick();
        waitForProfile(home);
        // offline the countries cannot load: the drop-down has nothing to show
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.profile_edit).performClick();
        waitForScreen(home, GEditProfileFragment.class);
        home.findViewById(R.id.country_drop_down).performClick();
        // No popup opens, because the country list never loaded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(((CheckBox) home.findViewById(R.id.notification_check_box)).isChecked());
        // Opening the edit screen must not change the stored notification choice.
        assertFalse(PreferenceUtils.isNotificationEnabled(home));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Goes back to the profile and into the edit screen again, now online, so the countries
        // load.
        home.findViewById(R.id.slider_back_btn).performClick();
        waitForProfile(home);
        openEditProfile(home);
        home.findViewById(R.id.country_drop_down).performClick();
        ListView countries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicking the row's view picks the country, as a tap in the popup would.
        countries.getAdapter().getView(3, null, countries).performClick();
        assertEquals("Oman", text(home, R.id.edit_profile_select_country));
        Spinner cities = (Spinner) home.findViewById(R.id.edit_profile_city_spinner);
        // With no cities, the spinner holds a single entry, whose name is the edit_profile_city
        // prompt string.
        assertEquals(1, cities.getAdapter().getCount());
        assertEquals(home.getString(R.string.edit_profile_city), ((GFetchCountryResidenceResponse.City) cities.getAdapter().getItem(0)).getCityname());
    }

    /**
     * The profile container becomes visible only once a profile is shown, so this waits for the
     * data and not just the fragment.
     */
    private void waitForProfile(GHomeActivity home) {
        waitFor(() -> home.getActiveFragment() instanceof GMyProfileFragment
                && home.findViewById(R.id.main_container_sub).getVisibility() == View.VISIBLE);
    }

    /** Opens the edit screen from the profile and waits for the profile and the cities. */
    private void openEditProfile(GHomeActivity home) {
        home.findViewById(R.id.home_my_profile).performClick();
        waitForProfile(home);
        home.findViewById(R.id.profile_edit).performClick();
        waitForScreen(home, GEditProfileFragment.class);
        // The city spinner gets its adapter once the countries and their cities have loaded.
        waitFor(() -> ((Spinner) home.findViewById(R.id.edit_profile_city_spinner)).getAdapter() != null);
    }

    /** Opens a picker by its field and taps the row at the position in its list. */
    private static void pick(GHomeActivity home, int field, int spinnerId, int position) {
        home.findViewById(field).performClick();
        // The spinner itself is never opened. Its drop-down view for the position is built and
        // clicked directly.
        Spinner spinner = (Spinner) home.findViewById(spinnerId);
        spinner.getAdapter().getDropDownView(position, null, spinner).performClick();
    }

    private static void confirmPassword(String password) {
        // Uses the most recent dialog, which must be the password confirmation shown by the last
        // tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_dialog_password)).setText(password);
        dialog.findViewById(R.id.password_dialog_confirm).performClick();
    }
}
