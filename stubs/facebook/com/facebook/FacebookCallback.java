package com.facebook;

/**
 * Stand-in for Facebook's FacebookCallback, for running the app under Robolectric: the outcome
 * of a login.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
