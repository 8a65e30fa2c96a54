package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for Facebook's GraphResponse, for running the app under Robolectric: the answer of a
 * GraphRequest.
 */
public class GraphResponse {

    private final JSONObject mJsonObject;

    GraphResponse(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }
}
