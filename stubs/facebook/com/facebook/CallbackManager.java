package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in for Facebook's CallbackManager, for running the app under Robolectric: holds the login
 * callback registered through LoginManager and answers the login result that reaches the activity's
 * onActivityResult: onSuccess when the login signed a profile in, onCancel otherwise.
 */
public class CallbackManager {

    private FacebookCallback<LoginResult> mLoginCallback;

    private CallbackManager() {
    }

    /** Called by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || mLoginCallback == null) {
            return false;
        }
        AccessToken accessToken = LoginManager.getInstance().getCurrentAccessToken();
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            mLoginCallback.onSuccess(new LoginResult(accessToken));
        } else {
            mLoginCallback.onCancel();
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
