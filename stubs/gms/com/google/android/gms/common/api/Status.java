package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status, for running the app under Robolectric: the result
 * code of a call; 0 is success.
 */
public class Status {

    public static final Status SUCCESS = new Status(0);

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
