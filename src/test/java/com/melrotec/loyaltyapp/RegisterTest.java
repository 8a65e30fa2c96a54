/*
 * Walks registration through its screens against the stub server: country selection, the register
 * form, the one-time code, and the password screen that creates the member and opens home. Each
 * screen is left by a tap, and openNext takes the next screen from the started intent, so a test
 * continues on the activity it returns. Other tests start a single screen from an intent and check
 * each validation message in turn, by tapping and reading the latest toast. One test fills the
 * form from a profile handed to LoginManager. Nationalities load from the server, so
 * chooseNationality waits for the progress dialog to close before opening their list.
 */
package com.melrotec.loyaltyapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrotec.loyaltyapp.activity.GCountrySelectionActivity;
import com.melrotec.loyaltyapp.activity.GFaceBookRegisterActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GOTPSendActivity;
import com.melrotec.loyaltyapp.activity.GPasswordSetActivity;
import com.melrotec.loyaltyapp.activity.GRegisterActivity;
import com.melrotec.loyaltyapp.activity.GSignInActivity;
import com.melrotec.loyaltyapp.activity.GTermsConditionActivity;
import com.melrotec.loyaltyapp.model.GFaceBookUserData;
import com.melrotec.loyaltyapp.request.GRegisterRequest;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    /**
     * Country of residence id that openRegisterFromSignIn saves and that a new member's record
     * must carry.
     */
    private static final String UAE_ID = "31a04e2c-7372-e611-80c9-00505680958b";

    @After
    public void signOutOfFacebook() {
        // Passing null clears the profile a test gave for Facebook sign-in, so later tests start
        // without one.
        LoginManager.signInForTest(null);
    }

    @Test
    public void guestRegistersFromTheCountrySelectionAndSignsInLater() {
        // The IS_GUEST extra starts country selection as a guest would see it.
        final GCountrySelectionActivity countries = Robolectric.buildActivity(GCountrySelectionActivity.class,
                new Intent().putExtra("IS_GUEST", true)).setup().get();
        final Spinner countrySpinner = (Spinner) countries.findViewById(R.id.fetch_country_recidency_spinner);
        // The country list comes from the server, so the spinner has no adapter until it arrives.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return countrySpinner.getAdapter() != null;
            }
        });
        // Row 0 here is the country that ends up as the new member's countryofresidenceid, which
        // is checked against UAE_ID below.
        countrySpinner.getAdapter().getDropDownView(0, null, countrySpinner).performClick();
        countries.findViewById(R.id.country_selection_next).performClick();
        final GRegisterActivity register = openNext(countries, GRegisterActivity.class);

        fillRegisterForm(register, "Lina", "Saleh", "lina@example.com", "501112233");
        // Months are zero-based, so 6 is July and the record holds 21/07/1992.
        pickDate(register, 1992, 6, 21);
        ((EditText) register.findViewById(R.id.referal_code)).setText("HM0011");
        register.findViewById(R.id.register_next).performClick();
        final GOTPSendActivity otp = openNext(register, GOTPSendActivity.class);

        ((EditText) otp.findViewById(R.id.otp_text)).setText(server.lastOtp("971501112233"));
        otp.findViewById(R.id.otp_send).performClick();
        final GPasswordSetActivity password = openNext(otp, GPasswordSetActivity.class);

        // Searching "kuw" leaves Kuwaiti first in the list. Its id in the record is "n2".
        chooseNationality(password, "kuw");
        assertEquals("Kuwaiti", ((TextView) password.findViewById(R.id.nationality_text)).getText().toString());
        ((EditText) password.findViewById(R.id.password)).setText("linapass99");
        ((EditText) password.findViewById(R.id.confirm_password)).setText("linapass99");
        password.findViewById(R.id.terms_check_box_register).performClick();
        password.findViewById(R.id.btn_register).performClick();
        GHomeActivity home = openNext(password, GHomeActivity.class);

        JsonObject lina = server.data().member(GUtils.getCardNumber(home));
        assertEquals("Lina", lina.get("fname").getAsString());
        // Title row 1, chosen in fillRegisterForm, is stored as "MS.".
        assertEquals("MS.", lina.get("title").getAsString());
        assertEquals("21/07/1992", lina.get("birthdate").getAsString());
        assertEquals("n2", lina.get("nationalityid").getAsString());
        assertEquals(UAE_ID, lina.get("countryofresidenceid").getAsString());
        // The session id the server issued at registration must be the one the app keeps.
        assertEquals(lina.get("uniquesessionid").getAsString(), GUtils.getUniqueSessionId(home));

        GUtils.logout(home);
        // After logging out, signing in with the new mobile and password must reach the same card.
        assertEquals(lina.get("cardnumber").getAsString(), GUtils.getCardNumber(signIn("501112233", "linapass99")));
    }

    @Test
    public void registerFormChecksItsFields() {
        GRegisterActivity register = openRegisterFromSignIn();
        // Each tap reports only the first failing check, so fixing one field reveals the next. The
        // asserts therefore follow the order in which the form checks its fields.
        assertEquals(register.getString(R.string.all_field_mandatory), next(register));
        // "50111223" has only 8 digits and 2015 is too recent, but the bad e-mail is reported
        // first.
        fillRegisterForm(register, "Lina", "Saleh", "lina@", "50111223");
        pickDate(register, 2015, 0, 1);
        assertEquals(register.getString(R.string.error_email_validate), next(register));
        ((EditText) register.findViewById(R.id.email_id)).setText("lina@example.com");
        assertEquals(register.getString(R.string.edit_profile_phone_number_valid), next(register));
        ((EditText) register.findViewById(R.id.mobile_number)).setText("050111223");
        assertEquals(register.getString(R.string.edit_profile_date_birth_error), next(register));
        pickDate(register, 1992, 6, 21);
        assertEquals(register.getString(R.string.edit_profile_phone_error), next(register));
        // No attempt passed every check, so no next screen was started.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void facebookFillsTheFormAndAKnownMemberIsTurnedAway() throws Exception {
        // The profile LoginManager hands to the app. Its e-mail matches the demo member already on
        // the server.
        LoginManager.signInForTest(new JSONObject().put("id", "100000000000011").put("name", "Adam")
                .put("last_name", "Hassan").put("email", "adam@shopclub.example"));
        final GRegisterActivity register = openRegisterFromSignIn();
        register.findViewById(R.id.face_book_register_btn).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "Adam".equals(((EditText) register.findViewById(R.id.first_name)).getText().toString());
            }
        });
        assertEquals("Hassan", ((EditText) register.findViewById(R.id.last_name)).getText().toString());
        assertEquals("adam@shopclub.example", ((EditText) register.findViewById(R.id.email_id)).getText().toString());
        Spinner titles = (Spinner) register.findViewById(R.id.name_title);
        titles.getAdapter().getDropDownView(0, null, titles).performClick();
        ((EditText) register.findViewById(R.id.mobile_number)).setText("501112233");
        pickDate(register, 1985, 3, 15);
        next(register);
        // The refusal comes back from the server, so the toast is waited for rather than read at
        // once.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "A member with this mobile number or e-mail is already registered".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void otpAndPasswordScreensCheckTheirInput() {
        // Only the fields these two screens use are set, with the mobile already carrying its
        // country code.
        GRegisterRequest request = new GRegisterRequest();
        request.setMobileno("971501112233");
        request.setEmailid("lina@example.com");
        request.setFname("Lina");
        final GOTPSendActivity otp = Robolectric.buildActivity(GOTPSendActivity.class,
                new Intent().putExtra("REGISTER_REQUEST", request)).setup().get();
        // Resending asks the server for a new code. The toast shows the number with a plus.
        otp.findViewById(R.id.resend_otp).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "A verification code has been sent to +971501112233".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        EditText code = (EditText) otp.findViewById(R.id.otp_text);
        otp.findViewById(R.id.otp_send).performClick();
        assertEquals(otp.getString(R.string.otp_empty_message), ShadowToast.getTextOfLatestToast());
        // Appending "1" gives a code one digit longer than the real one, which the server refuses.
        code.setText(server.lastOtp("971501112233") + "1");
        otp.findViewById(R.id.otp_send).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "The verification code is wrong".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        code.setText(server.lastOtp("971501112233"));
        otp.findViewById(R.id.otp_send).performClick();
        final GPasswordSetActivity password = openNext(otp, GPasswordSetActivity.class);

        EditText first = (EditText) password.findViewById(R.id.password);
        EditText confirm = (EditText) password.findViewById(R.id.confirm_password);
        assertEquals(password.getString(R.string.all_field_mandatory), register(password));
        // "lina99" has six characters and fails the length check, while "linapass99" passes it.
        first.setText("lina99");
        confirm.setText("lina99");
        assertEquals(password.getString(R.string.error_password_length), register(password));
        first.setText("linapass99");
        // Only the first field changes, so the pair no longer matches.
        assertEquals(password.getString(R.string.error_password_mismatch), register(password));
        confirm.setText("linapass99");
        // With matching passwords, the next missing pieces are the nationality and then the terms
        // check box.
        assertEquals(password.getString(R.string.select_nationality), register(password));
        chooseNationality(password, "bah");
        assertEquals("Bahraini", ((TextView) password.findViewById(R.id.nationality_text)).getText().toString());
        assertEquals(password.getString(R.string.register_terms_condition_message), register(password));

        password.findViewById(R.id.terms_text_register).performClick();
        GTermsConditionActivity terms = openNext(password, GTermsConditionActivity.class);
        // The terms screen loads its page into the web view, and the path must be the general
        // terms page.
        String page = shadowOf((WebView) terms.findViewById(R.id.terms_web_view)).getLastLoadedUrl();
        assertTrue(page, page.contains("/en/webviews/terms/general"));
    }

    @Test
    public void nationalitiesThatFailedToLoadAreFetchedOnTheTap() {
        // no connection while the screen opens: its nationalities fail to load
        System.setProperty("loyalty.baseUrl", "http://127.0.0.1:1/");
        final GPasswordSetActivity password = Robolectric.buildActivity(GPasswordSetActivity.class,
                new Intent().putExtra("REGISTER_REQUEST", new GRegisterRequest())).setup().get();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // A null progress dialog means the failed request has finished.
                return password._progressDialogue == null;
            }
        });
        System.setProperty("loyalty.baseUrl", server.baseUrl());
        // With the address restored, this first tap fetches the nationalities again.
        // chooseNationality then waits for them and taps again to open the list.
        password.findViewById(R.id.nationality_text).performClick();
        chooseNationality(password, "kuw");
        assertEquals("Kuwaiti", ((TextView) password.findViewById(R.id.nationality_text)).getText().toString());
    }

    @Test
    public void facebookRegisterScreenShowsTheHandedProfile() {
        // The profile has no last name, so that field must stay empty.
        GFaceBookUserData profile = new Gson().fromJson(
                "{\"id\":\"100000000000077\",\"name\":\"Nora\",\"email\":\"nora@example.com\"}", GFaceBookUserData.class);
        GFaceBookRegisterActivity screen = Robolectric.buildActivity(GFaceBookRegisterActivity.class,
                new Intent().putExtra("FACE_BOOK_VALUES", profile)).setup().get();
        assertEquals("Nora", ((EditText) screen.findViewById(R.id.first_name)).getText().toString());
        assertEquals("nora@example.com", ((EditText) screen.findViewById(R.id.email_id)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.last_name)).getText().toString());
    }

    /** Opens the register screen from sign-in's register button, the UAE chosen as the country selection does. */
    private GRegisterActivity openRegisterFromSignIn() {
        // Saved first, as country selection would, so the form has a dialling code and a country
        // to work with.
        PreferenceUtils.saveCountryCode(RuntimeEnvironment.getApplication(), "+971");
        PreferenceUtils.setCountryOfResidency(RuntimeEnvironment.getApplication(), UAE_ID);
        GSignInActivity signIn = Robolectric.buildActivity(GSignInActivity.class).setup().get();
        signIn.findViewById(R.id.login_register).performClick();
        return openNext(signIn, GRegisterActivity.class);
    }

    private String next(GRegisterActivity register) {
        register.findViewById(R.id.register_next).performClick();
        // Returns whatever toast is latest, for the caller to compare with the expected message.
        return ShadowToast.getTextOfLatestToast();
    }

    private String register(GPasswordSetActivity password) {
        password.findViewById(R.id.btn_register).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the nationalities, opens their list, searches and picks the first match. */
    private void chooseNationality(final GPasswordSetActivity password, String search) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The progress dialog is cleared when the nationality request ends.
                return password._progressDialogue == null;
            }
        });
        password.findViewById(R.id.nationality_text).performClick();
        Dialog nationalities = ShadowDialog.getLatestDialog();
        ((EditText) nationalities.findViewById(R.id.countryEditText)).setText(search);
        ListView list = (ListView) nationalities.findViewById(R.id.countryListView);
        // Clicking through the ListView runs its item click listener for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private void fillRegisterForm(GRegisterActivity register, String first, String last, String email, String mobile) {
        Spinner titles = (Spinner) register.findViewById(R.id.name_title);
        // Row 1 of the title list, stored as "MS." on the new member.
        titles.getAdapter().getDropDownView(1, null, titles).performClick();
        ((EditText) register.findViewById(R.id.first_name)).setText(first);
        ((EditText) register.findViewById(R.id.last_name)).setText(last);
        ((EditText) register.findViewById(R.id.email_id)).setText(email);
        ((EditText) register.findViewById(R.id.mobile_number)).setText(mobile);
    }

    private void pickDate(GRegisterActivity register, int year, int month, int day) {
        register.findViewById(R.id.date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click posted, so the date field is filled before the next
        // step reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
