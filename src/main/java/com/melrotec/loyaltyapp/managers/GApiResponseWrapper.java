package com.melrotec.loyaltyapp.managers;

import org.json.JSONObject;

/**
 * What GNetworkManager hands to a NetworkInterface. isSuccess is true when the server answered with
 * a JSON envelope, whatever its StatusCode: the callers read StatusCode themselves (30000 logs out,
 * 20000 shows the Status text). The JSON is never null; it is empty when there was no usable answer.
 */
public class GApiResponseWrapper {

    private boolean success;
    private String message;
    private JSONObject jsonObjectResponse;

    public GApiResponseWrapper(boolean success, String message, JSONObject jsonObjectResponse) {
        this.success = success;
        this.message = message;
        this.jsonObjectResponse = jsonObjectResponse;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The envelope's Status text, or GNetworkConstants' network or API error text on a failure.
     */
    public String getMessage() {
        return message;
    }

    public JSONObject getJsonObjectResponse() {
        return jsonObjectResponse;
    }
}
