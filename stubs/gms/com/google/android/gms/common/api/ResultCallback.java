package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback, for running the app under Robolectric:
 * receives the result of a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
