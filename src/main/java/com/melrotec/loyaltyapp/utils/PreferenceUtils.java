/*
 * Stores small app settings and cached server responses as key-value pairs in one private
 * SharedPreferences file, named by HAPPY_ME_PREFERENCE_KEY, so the values survive restarts. Each
 * setter opens an editor, writes one key and calls apply(). apply() updates the in-memory copy at
 * once and writes to disk in the background. Setters are synchronized on the class; getters are
 * not. Getters read the same file and return a fallback when the key is absent, usually null for
 * strings, so callers must handle a missing value.
 */
package com.melrotec.loyaltyapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    /**
     * Name of the preferences file that every method reads and writes; changing it makes all
     * previously saved values unreachable.
     */
    private static String HAPPY_ME_PREFERENCE_KEY = "GeantPreference";
    private static final String FILE_NAME_USER = "user_file";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    private static final String IS_LOGIN = "IsLoggedIn";
    /**
     * These key strings are what is actually stored on disk, so renaming one orphans the data
     * saved under the old key.
     */
    public static final String IS_GPS_DIALOG_CANCELLED = "gpdDialog";
    public static final String IS_GEO_FENCE_ADDED = "geofenceAdded1";
    public static final String IS_GEO_FENCE_NOTIFICATION = "geofenceNotification";
    public static final String GEO_FENCE_OFFER_ID = "geofenceOfferId";
    private static String DEVICE_TOKEN = "deviceToken";
    private static String IMAGE_FILE_PATH = "imageFilePath";
    private static String NOTIFICATION_ENABLED = "notificationEnabled";
    public static final String LANGUAGE = "language";

    /**
     * Get shared preferences
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE lets only this app read the file. The platform returns the same
        // SharedPreferences instance for a given name, so all callers share one in-memory map.
        return context.getSharedPreferences(HAPPY_ME_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Stores the raw voucher response string so getVoucherResponse can read it back later; passing
     * null makes putString remove the key.
     */
    public static synchronized void saveVoucherResponse(Context context, String voucherResponse) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("VOUCHER_RESPONSE", voucherResponse).apply();
    }

    public static String getVoucherResponse(Context context) {
        // Returns null when no voucher response has been saved yet.
        return getSharedPreferences(context).getString("VOUCHER_RESPONSE", null);
    }

    public static synchronized void saveCouponResponse(Context context, String couponResponse) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("COUPON_RESPONSE", couponResponse).apply();

    }

    public static String getCouponResponse(Context context) {
        return getSharedPreferences(context)
                .getString("COUPON_RESPONSE", null);
    }

    /**
     * Kept as a free-form string; the getter's null default means no status has been recorded.
     */
    public static synchronized void setGeoFenceNotificationStatusString(Context context, String data) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString(IS_GEO_FENCE_NOTIFICATION, data).apply();

    }

    public static String getGeoFenceNotificationStatusString(Context context) {
        return getSharedPreferences(context)
                .getString(IS_GEO_FENCE_NOTIFICATION, null);
    }

    public static synchronized void setGeoFenceOfferId(Context context, int offerId) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putInt(GEO_FENCE_OFFER_ID, offerId).apply();

    }

    /**
     * Returns 0 when no offer id was stored, so a missing id cannot be told apart from a saved id
     * of 0.
     */
    public static int getGeoFenceOfferId(Context context) {
        return getSharedPreferences(context)
                .getInt(GEO_FENCE_OFFER_ID, 0);
    }

    public static synchronized void setGeofenceStatus(Context context, boolean isGeoFenceAdded) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit ().putBoolean (IS_GEO_FENCE_ADDED, isGeoFenceAdded).apply ();

    }

    /**
     * Defaults to false, so before the first setGeofenceStatus call the geofences are reported as
     * not added.
     */
    public static boolean getGeofenceStatus(Context context){
        return getSharedPreferences (context).getBoolean (IS_GEO_FENCE_ADDED,false);
    }

    public static synchronized void setGPSDialogCancelled(Context context, boolean isGPSCancelled) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit ().putBoolean (IS_GPS_DIALOG_CANCELLED, isGPSCancelled).apply ();

    }

    /**
     * Stays false until setGPSDialogCancelled(context, true) is called.
     */
    public static boolean getGPSDialogCancelled(Context context){
        return getSharedPreferences (context).getBoolean (IS_GPS_DIALOG_CANCELLED,false);
    }

    public static synchronized void setLanguage(Context context, String language) {
        SharedPreferences preferences = getSharedPreferences(context);
        // The key here is the literal "LANGUAGE", not the LANGUAGE constant (which holds
        // "language"), so only getLanguage reads this value back.
        preferences.edit ().putString ("LANGUAGE", language).apply ();

    }

    public static String getLanguage(Context context){
        // Returns an empty string, not null, when unset, so callers can call string methods on the
        // result without a null check.
        return getSharedPreferences (context).getString ("LANGUAGE","");
    }

    /**
     * Save device token to reuse it
     *
     * @param context
     * @param deviceToken
     */
    public static synchronized void setDeviceToken(Context context, String deviceToken) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_TOKEN, deviceToken).apply();
    }

    /**
     * @param context
     * @return device token
     */
    public static String getDeviceToken(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Returns null until setDeviceToken has stored a token.
        return preferences.getString(DEVICE_TOKEN, null);
    }


    /**
     * save image file path
     *
     * @param context
     * @param imageFilePath
     */
    public static synchronized void saveImageFilePath(Context context, String imageFilePath) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(IMAGE_FILE_PATH, imageFilePath).apply();
    }

    /**
     * @param context
     * @return image file path
     */
    public static String getImageFilePath(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Returns null when no path has been saved.
        return preferences.getString(IMAGE_FILE_PATH, null);
    }

    /**
     * Save id of the country of residency
     *
     * @param context
     * @param countryId
     */
    public static synchronized void setCountryOfResidency(Context context, String countryId) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("COUNTRY_RESIDENCY", countryId).apply();

    }

    public static String getCountryOfResidency(Context context) {
        // Returns the stored id, or null if none was set.
        return getSharedPreferences(context).getString("COUNTRY_RESIDENCY", null);
    }

    /**
     * Save the user's choice about enabling or disabling push notification
     *
     * @param context
     * @param isEnabled
     */
    public static synchronized void setNotificationEnabled(Context context, boolean isEnabled) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(NOTIFICATION_ENABLED, isEnabled).apply();
    }

    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // Defaults to true, so notifications count as enabled until the user turns them off.
        return preferences.getBoolean(NOTIFICATION_ENABLED, true);
    }

    public static synchronized void saveCountryCode(Context context, String countryCode) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("COUNTRY_CODE", countryCode).apply();

    }

    public static String getCountryCode(Context context) {
        // Returns null when no country code was saved.
        return getSharedPreferences(context).getString("COUNTRY_CODE", null);
    }

    public static synchronized void setFeedbackEmail(Context context, String feedbackEmail) {
        SharedPreferences preferences = getSharedPreferences(context);
        preferences.edit().putString("FEEDBACK_EMAIL", feedbackEmail).apply();

    }

    public static String getFeedbackEmail(Context context) {
        // Returns null when no feedback address was saved.
        return getSharedPreferences(context).getString("FEEDBACK_EMAIL", null);
    }


}
