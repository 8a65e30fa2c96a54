package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Stand-in for Facebook's LoginManager, for running the app under Robolectric. There is no
 * Facebook app or account here: a login answers cancel, unless a run or test has first handed
 * over the profile of a signed-in Facebook user with signInForTest; then the login succeeds with
 * that profile (GraphRequest.newMeRequest answers it). As with the real login screen, the result
 * reaches the activity's onActivityResult (request code REQUEST_CODE) on the main looper, and the
 * activity passes it to its CallbackManager.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager sInstance = new LoginManager();
    private static JSONObject sSignedInProfile;

    private AccessToken mCurrentAccessToken;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * The Facebook user that later logins sign in (for example {"id":"10001","name":"Ann",
     * "email":"ann@example.com"}); null makes them answer cancel again.
     */
    public static void signInForTest(JSONObject profile) {
        sSignedInProfile = profile;
    }

    public AccessToken getCurrentAccessToken() {
        return mCurrentAccessToken;
    }

    public void logOut() {
        mCurrentAccessToken = null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final JSONObject profile = sSignedInProfile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    mCurrentAccessToken = new AccessToken(profile);
                }
                deliverResult(activity, profile != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            }
        });
    }

    /** Calls the activity's protected onActivityResult, as the system does when a screen returns. */
    private static void deliverResult(Activity activity, int resultCode) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, resultCode, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
