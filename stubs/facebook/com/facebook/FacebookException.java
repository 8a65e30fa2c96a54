package com.facebook;

/**
 * Stand-in for Facebook's FacebookException, for running the app under Robolectric.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
