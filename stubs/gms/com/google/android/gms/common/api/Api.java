package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api, for running the app under Robolectric: names an API
 * added to a GoogleApiClient (the stand-in client needs none of them).
 */
public final class Api {
}
