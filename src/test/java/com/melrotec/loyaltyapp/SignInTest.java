/*
 * Tests the sign-in screens against the server's data: mobile and password sign-in, the form's
 * validation messages, Facebook sign-in through LoginManager's test hook, guest entry and the
 * forgotten-password form. Most checks read the latest toast right after a click, and waitFor
 * polls for answers that arrive asynchronously. The After method clears the Facebook test sign-in
 * so it cannot leak into the next test.
 */
package com.melrotec.loyaltyapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.melrotec.loyaltyapp.activity.GForgotPasswordActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GSignInActivity;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @After
    public void signOutOfFacebook() {
        // Clears the signed-in Facebook profile set by the Facebook tests.
        LoginManager.signInForTest(null);
    }

    @Test
    public void memberSignsInWithMobileAndPassword() {
        PreferenceUtils.setDeviceToken(RuntimeEnvironment.getApplication(), "device-token-1");
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        JsonObject adam = server.data().member(DEMO_CARD);
        assertEquals(DEMO_CARD, ((TextView) home.findViewById(R.id.slider_card_number)).getText().toString());
        assertEquals(DEMO_CARD, GUtils.getCardNumber(home));
        assertEquals("Adam", GUtils.getUserName(home));
        // The session id kept by the app must equal the one in the server's member record.
        assertEquals(adam.get("uniquesessionid").getAsString(), GUtils.getUniqueSessionId(home));
        assertEquals("adam@shopclub.example", GUtils.getCurrentEmail(home));
        assertEquals("971501234567", GUtils.getPhoneNumber(home));
        assertEquals("HM0011", GUtils.getReferralCode(home));
        assertEquals("", GUtils.getProfilePic(home));
        assertNotNull(GUtils.getTotalPoints(home));
        assertEquals("device-token-1", adam.get("deviceid").getAsString());
    }

    @Test
    public void signInChecksTheFormAndShowsTheServersAnswerToAWrongPassword() {
        // One activity is reused, and each tryLogin returns the toast its click produced.
        GSignInActivity signIn = Robolectric.buildActivity(GSignInActivity.class).setup().get();
        assertEquals(signIn.getString(R.string.enter_mobile_login), tryLogin(signIn, "", ""));
        // A mobile number in this local form is rejected before any request.
        assertEquals(signIn.getString(R.string.edit_profile_phone_error), tryLogin(signIn, "0501234567", DEMO_PASSWORD));
        assertEquals(signIn.getString(R.string.enter_password_login), tryLogin(signIn, DEMO_MOBILE, ""));
        // A five-character password fails the length check before reaching the server.
        assertEquals(signIn.getString(R.string.error_password_length), tryLogin(signIn, DEMO_MOBILE, "happy"));
        tryLogin(signIn, DEMO_MOBILE, "wrongpassword");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The server's rejection arrives asynchronously, so the toast is polled for.
                return "The mobile number or password is wrong".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A failed sign-in saves no card number and opens no next screen.
        assertNull(GUtils.getCardNumber(signIn));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void facebookMemberSignsIn() throws Exception {
        // The test hook hands LoginManager a profile whose id belongs to a registered member.
        LoginManager.signInForTest(new JSONObject().put("id", "100000000000011").put("name", "Adam")
                .put("email", "adam@shopclub.example"));
        GSignInActivity signIn = Robolectric.buildActivity(GSignInActivity.class).setup().get();
        signIn.findViewById(R.id.face_book_login_btn).performClick();
        GHomeActivity home = openNext(signIn, GHomeActivity.class);
        assertEquals(DEMO_CARD, GUtils.getCardNumber(home));
    }

    @Test
    public void facebookSignInOfAStrangerOrOfflineShowsWhy() throws Exception {
        // This profile id belongs to no member, so the server's answer is shown as a toast.
        LoginManager.signInForTest(new JSONObject().put("id", "100000000000999").put("name", "Nora")
                .put("email", "nora@example.com"));
        final GSignInActivity signIn = Robolectric.buildActivity(GSignInActivity.class).setup().get();
        signIn.findViewById(R.id.face_book_login_btn).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "No member is registered with this Facebook account".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(GUtils.getCardNumber(signIn));

        ConnectivityManager connectivity = (ConnectivityManager) signIn.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connected network the app refuses at once with no_network, and no wait is
        // needed.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        signIn.findViewById(R.id.face_book_login_btn).performClick();
        assertEquals(signIn.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestContinuesToHomeWithoutACard() {
        PreferenceUtils.setDeviceToken(RuntimeEnvironment.getApplication(), "guest-device-7");
        GSignInActivity signIn = Robolectric.buildActivity(GSignInActivity.class).setup().get();
        signIn.findViewById(R.id.continue_as_guest).performClick();
        GHomeActivity home = openNext(signIn, GHomeActivity.class);
        assertNull(GUtils.getCardNumber(home));
        assertEquals(home.getString(R.string.slider_guest), ((TextView) home.findViewById(R.id.slider_card_number)).getText().toString());
        // Continuing as a guest records the device token in the server's guest entries.
        assertEquals("guest-device-7", server.data().guests.get(0).getAsJsonObject().get("deviceid").getAsString());
    }

    @Test
    public void forgottenPasswordIsMailedToTheMember() {
        // as the country selection leaves it
        PreferenceUtils.saveCountryCode(RuntimeEnvironment.getApplication(), "+971");
        GSignInActivity signIn = Robolectric.buildActivity(GSignInActivity.class).setup().get();
        signIn.findViewById(R.id.forgot_password).performClick();
        final GForgotPasswordActivity forgot = openNext(signIn, GForgotPasswordActivity.class);
        EditText email = (EditText) forgot.findViewById(R.id.forgot_email);
        EditText mobile = (EditText) forgot.findViewById(R.id.forgot_mobile);
        // An empty form asks for an email or a mobile number.
        assertEquals(forgot.getString(R.string.email_mobile_valid), submit(forgot));
        mobile.setText("0501234567");
        assertEquals(forgot.getString(R.string.edit_profile_phone_error), submit(forgot));
        email.setText("adam@");
        assertEquals("", mobile.getText().toString());
        assertEquals(forgot.getString(R.string.error_email_validate), submit(forgot));
        mobile.setText(DEMO_MOBILE);
        assertEquals("", email.getText().toString());
        submit(forgot);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return forgot.isFinishing();
            }
        });
        assertEquals("A new password has been sent to adam@shopclub.example", ShadowToast.getTextOfLatestToast());
        // The reset gave the member a password different from the demo password.
        assertFalse(DEMO_PASSWORD.equals(server.data().member(DEMO_CARD).get("password").getAsString()));
    }

    /**
     * Clicks submit and returns the toast it produced.
     */
    private String submit(GForgotPasswordActivity forgot) {
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills both fields, clicks login and returns the latest toast.
     */
    private String tryLogin(GSignInActivity signIn, String mobile, String password) {
        ((EditText) signIn.findViewById(R.id.login_mobile_number)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.login_password)).setText(password);
        signIn.findViewById(R.id.login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
