package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for Facebook's AccessToken, for running the app under Robolectric: the token of a
 * signed-in profile; GraphRequest.newMeRequest answers that profile.
 */
public class AccessToken {

    private final JSONObject mProfile;

    public AccessToken(JSONObject profile) {
        mProfile = profile;
    }

    JSONObject getProfile() {
        return mProfile;
    }
}
