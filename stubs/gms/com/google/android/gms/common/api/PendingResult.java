package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult, for running the app under Robolectric: the
 * stand-in's calls finish at once, so the result is handed to the callback when it is set.
 */
public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
