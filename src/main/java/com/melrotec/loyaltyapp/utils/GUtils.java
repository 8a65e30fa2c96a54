/*
 * Static helpers shared by the screens. The member session and the first-launch, terms and theme
 * values live in one private preferences file: they are written through the synchronized put
 * methods and read with null or fixed defaults, and logout clears the member keys in one edit. The
 * stored language from PreferenceUtils decides the locale, the fonts and the language text sent to
 * the server. Fonts are created once and kept in the shared GCache. The other helpers build
 * dialogs, toasts, intents and notifications, format server values with English patterns, and read
 * device and network state.
 */
package com.melrotec.loyaltyapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GImageZoomActivity;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.app.PermissionHandler;
import com.melrotec.loyaltyapp.cache.GCache;
import com.melrotec.loyaltyapp.fragments.GEditProfileFragment;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.response.GNotificationResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Common helpers: the signed-in session kept in the same preferences file as PreferenceUtils,
 * language and theme, views, dialogs, intents, formatting and device values.
 */
public class GUtils {

    /**
     * Renaming the file, or any key below, makes installed apps lose what they already stored
     * under the old name.
     */
    private static final String PREFERENCE_FILE = "GeantPreference";
    private static final String CARD_NUMBER = "CARD_NUMBER";
    private static final String USER_NAME = "USER_NAME";
    private static final String UNIQUE_SESSION_ID = "UNIQUE_SESSION_ID";
    private static final String PHONE_NUMBER = "PHONE_NUMBER";
    private static final String PROFILE_PIC = "PROFILE_PIC";
    private static final String TOTAL_POINTS = "TOTAL_POINTS";
    private static final String REFERRAL_CODE = "REFERRAL_CODE";
    private static final String FIRST_TIME_LAUNCH = "FIRST_TIME_LAUNCH";
    private static final String TAC_ACCEPTED = "TAC_ACCEPTED";
    private static final String SELECTED_THEME = "SELECTED_THEME";
    private static final String SELECTED_THEME_ID = "SELECTED_THEME_ID";

    /**
     * Same order as R.array.title_array and the titles the register screen sends.
     */
    private static final String[] TITLE = {GNetworkConstants.PROFILE_MR, GNetworkConstants.PROFILE_MS, GNetworkConstants.PROFILE_MRS};
    /**
     * On Android 8 and later each notification is posted to this channel, which sendNotification
     * creates on every call; creating an existing channel again does not reset the importance the
     * user chose.
     */
    private static final String CHANNEL_ID = "messages";

    /**
     * Each call asks the context for the same named file in private mode, and the system keeps one
     * shared instance of it per process.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class so that writes from here do not interleave. apply updates the
     * in-memory values at once and writes the file in the background, so a read right after
     * already sees the new value.
     */
    private static synchronized void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Null when the key was never stored or was removed by logout.
     */
    private static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    // ---- session ----

    /**
     * Null means no member is signed in (a guest).
     */
    public static String getCardNumber(Context context) {
        return getString(context, CARD_NUMBER);
    }

    public static void setCardNumber(Context context, String cardNumber) {
        putString(context, CARD_NUMBER, cardNumber);
    }

    public static String getUserName(Context context) {
        return getString(context, USER_NAME);
    }

    public static void setUserName(Context context, String userName) {
        putString(context, USER_NAME, userName);
    }

    public static String getUniqueSessionId(Context context) {
        return getString(context, UNIQUE_SESSION_ID);
    }

    public static void setUniqueSessionId(Context context, String sessionId) {
        putString(context, UNIQUE_SESSION_ID, sessionId);
    }

    /**
     * Email and password are stored under PreferenceUtils' keys, so both classes read and write
     * the same values.
     */
    public static String getCurrentEmail(Context context) {
        return getString(context, PreferenceUtils.KEY_EMAIL);
    }

    public static void setCurrentEmail(Context context, String email) {
        putString(context, PreferenceUtils.KEY_EMAIL, email);
    }

    public static String getPassword(Context context) {
        return getString(context, PreferenceUtils.KEY_PASSWORD);
    }

    public static void setPassword(Context context, String password) {
        putString(context, PreferenceUtils.KEY_PASSWORD, password);
    }

    public static String getPhoneNumber(Context context) {
        return getString(context, PHONE_NUMBER);
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        putString(context, PHONE_NUMBER, phoneNumber);
    }

    public static String getProfilePic(Context context) {
        return getString(context, PROFILE_PIC);
    }

    public static void setProfilePic(Context context, String profilePicUrl) {
        putString(context, PROFILE_PIC, profilePicUrl);
    }

    public static String getTotalPoints(Context context) {
        return getString(context, TOTAL_POINTS);
    }

    public static void setTotalPoints(Context context, String totalPoints) {
        putString(context, TOTAL_POINTS, totalPoints);
    }

    public static String getReferralCode(Context context) {
        return getString(context, REFERRAL_CODE);
    }

    public static void setReferralCode(Context context, String referralCode) {
        putString(context, REFERRAL_CODE, referralCode);
    }

    /**
     * True until country selection has been reached once.
     */
    public static boolean isFirstTimeLaunch(Context context) {
        // Defaults to true, so a fresh install counts as a first launch until false is stored.
        return getSharedPreferences(context).getBoolean(FIRST_TIME_LAUNCH, true);
    }

    public static synchronized void setFirstTimeLaunch(Context context, boolean isFirstTime) {
        getSharedPreferences(context).edit().putBoolean(FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public static boolean isTACAccepted(Context context) {
        // Defaults to false. logout removes this key, so the next member must accept again.
        return getSharedPreferences(context).getBoolean(TAC_ACCEPTED, false);
    }

    public static synchronized void setTACAccepted(Context context, boolean isAccepted) {
        getSharedPreferences(context).edit().putBoolean(TAC_ACCEPTED, isAccepted).apply();
    }

    /**
     * Removes the member's session. Language, theme and the first-launch flag stay.
     */
    public static synchronized void logout(Context context) {
        // One edit with a single apply, so the keys disappear together rather than one by one.
        getSharedPreferences(context).edit()
                .remove(CARD_NUMBER)
                .remove(USER_NAME)
                .remove(UNIQUE_SESSION_ID)
                .remove(PreferenceUtils.KEY_EMAIL)
                .remove(PreferenceUtils.KEY_PASSWORD)
                .remove(PHONE_NUMBER)
                .remove(PROFILE_PIC)
                .remove(TOTAL_POINTS)
                .remove(REFERRAL_CODE)
                .remove(TAC_ACCEPTED)
                .apply();
    }

    // ---- language ----

    /**
     * The stored language as sent to the server: "arabic" when Arabic was chosen, otherwise
     * "english".
     */
    public static String getLanguageString(Context context) {
        // The comparison ignores case, so any casing of GConstants.ARABIC counts as Arabic; every
        // other stored value, including an unknown one, falls back to English.
        return PreferenceUtils.getLanguage(context).equalsIgnoreCase(GConstants.ARABIC)
                ? GConstants.ARABIC : GConstants.ENGLISH;
    }

    /**
     * Applies the stored language's locale to the resources of the context and of the
     * application.
     */
    public static void setLanguageLocate(Context context) {
        // Maps the language text to a locale code: Arabic gives "ar", and anything else gives
        // "en".
        Locale locale = new Locale(GConstants.ARABIC.equals(getLanguageString(context)) ? "ar" : "en");
        // This also changes the JVM default locale, which the formatters below avoid by always
        // passing Locale.ENGLISH.
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        // The application's resources are updated too, so text read through the application
        // context follows the same language.
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        // setLocale exists from Android 4.2; older versions take the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Pushes the changed configuration into the resources so that later lookups use it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // ---- theme ----

    public static String getSelectedTheme(Context context) {
        // A colour string for Color.parseColor; it is GConstants.DEFAULT_THEME_COLOUR until one is
        // saved.
        return getSharedPreferences(context).getString(SELECTED_THEME, GConstants.DEFAULT_THEME_COLOUR);
    }

    public static void saveSelectedTheme(Context context, String colour) {
        putString(context, SELECTED_THEME, colour);
    }

    public static synchronized void saveSelectedThemeId(Context context, int themeId) {
        // Stored as an int under its own key beside the colour; logout keeps it.
        getSharedPreferences(context).edit().putInt(SELECTED_THEME_ID, themeId).apply();
    }

    /**
     * The header keeps its own default colour until a theme colour has been picked.
     */
    private static String getHeaderTheme(Context context) {
        // Reads the same key as getSelectedTheme, so once a colour is saved the header and the
        // theme match.
        return getSharedPreferences(context).getString(SELECTED_THEME, GConstants.DEFAULT_HEADER_COLOUR);
    }

    public static void setThemeColor(Context context, View view) {
        // Color.parseColor throws IllegalArgumentException on text that is not a colour such as
        // #RRGGBB, so a bad saved value fails here.
        view.setBackgroundColor(Color.parseColor(getSelectedTheme(context)));
    }

    public static void setHeaderThemeColor(Context context, View view) {
        view.setBackgroundColor(Color.parseColor(getHeaderTheme(context)));
    }

    public static void setStatusBarColor(Activity activity) {
        // The status bar colour can only be set from Android 5.0; older versions keep their own
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.parseColor(getHeaderTheme(activity)));
        }
    }

    // ---- views ----

    /**
     * The view's text without surrounding spaces, or null when there is none.
     */
    public static String getValueFromView(View view) {
        // The cast throws ClassCastException for views that are not TextViews; text of only spaces
        // gives null.
        String value = ((TextView) view).getText().toString().trim();
        return value.length() > 0 ? value : null;
    }

    /**
     * Does nothing when the view is null, as when a row layout has no such view.
     */
    public static void setValueToView(View view, String value) {
        if (view != null) {
            ((TextView) view).setText(value);
        }
    }

    public static void setEditTextMaxLength(int maxLength, EditText editText) {
        // Replaces every filter already on the field, not only an earlier length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Closes an open spinner popup, as the edit profile screen does for its own spinners.
     */
    public static void hideSpinnerDropDown(Spinner spinner) {
        // Delegates to GEditProfileFragment so that both use the same code.
        GEditProfileFragment.hideSpinnerDropDown(spinner);
    }

    public static Typeface getBoldTypeFace(Context context) {
        // Arabic uses one font for both weights, cached under one key.
        if (GConstants.ARABIC.equals(getLanguageString(context))) {
            return getTypeFace(context, "GE_Elegant_Regular", "fonts/GE_Elegant_Regular.otf");
        }
        return getTypeFace(context, "Noteworthy-Bold", "fonts/Noteworthy-Bold.otf");
    }

    public static Typeface getNormalTypeFace(Context context) {
        if (GConstants.ARABIC.equals(getLanguageString(context))) {
            return getTypeFace(context, "GE_Elegant_Regular", "fonts/GE_Elegant_Regular.otf");
        }
        return getTypeFace(context, "Noteworthy-Light", "fonts/Noteworthy-Light.ttf");
    }

    /**
     * The key names the cache entry, so each key must always be used with the same asset path.
     */
    private static Typeface getTypeFace(Context context, String key, String asset) {
        // The lock on the cache map keeps two threads from both finding no entry and creating the
        // font twice.
        synchronized (GCache.getSharedGCache().getFontCache()) {
            if (!GCache.getSharedGCache().getFontCache().containsKey(key)) {
                // createFromAsset throws when the asset is missing, and nothing is cached in that
                // case.
                GCache.getSharedGCache().setFontCache(key, Typeface.createFromAsset(context.getAssets(), asset));
            }
            return (Typeface) GCache.getSharedGCache().getFontCache().get(key);
        }
    }

    // ---- dialogs and messages ----

    /**
     * A shown, not cancelable spinner dialog; the caller dismisses it.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // The transparent window background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps cannot close it, so the caller must dismiss it on every
        // path, including errors.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Yes/no dialog telling why a permission is needed. Yes calls allowPermission, no calls
     * cancelPermission; both close the dialog.
     */
    public static Dialog permissionDilaog(Activity activity, String message, final PermissionHandler permissionHandler) {
        // Reuses the common dialog's sign_out_dialog_yes and sign_out_dialog_no buttons.
        final Dialog dialog = showCommonDialog(activity, message);
        dialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the callback open a permission prompt or another dialog
                // without this one in front.
                dialog.dismiss();
                permissionHandler.allowPermission();
            }
        });
        dialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                permissionHandler.cancelPermission();
            }
        });
        return dialog;
    }

    /**
     * Asks to turn location on; yes opens the location settings.
     */
    public static Dialog showGPSDisabledAlertToUser(final Activity activity) {
        final Dialog dialog = showCommonDialog(activity, "Location is turned off. Turn it on to find the stores near you?");
        dialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the system location settings; startActivity returns no result to the
                // activity.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Both callers look up their buttons in R.layout.common_dialog after it is shown, so the
     * layout must keep those ids.
     */
    private static Dialog showCommonDialog(Activity activity, String message) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The message goes into the title view; setValueToView skips it if the layout lacks that
        // view.
        setValueToView(dialog.findViewById(R.id.dialog_title), message);
        dialog.show();
        return dialog;
    }

    public static void showToastOnTop(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Placed at the top centre, 80 dp down, converted with the system density.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dpToPx(80));
        toast.show();
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the image full screen in GImageZoomActivity.
     */
    public static void showZoomedImage(Context context, String imageUrl, boolean isLandscape) {
        Intent intent = new Intent(context, GImageZoomActivity.class);
        // The extras are keyed by GConstants.IMAGE_URL and GConstants.LANDSCAPE; the receiving
        // screen must read the same keys.
        intent.putExtra(GConstants.IMAGE_URL, imageUrl);
        intent.putExtra(GConstants.LANDSCAPE, isLandscape);
        context.startActivity(intent);
    }

    /**
     * The same zoomable view as GImageZoomActivity, in a full-screen dialog.
     */
    public static void showZoomedImageDialog(Context context, String imageUrl) {
        final Dialog dialog = new Dialog(context, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.content_gimage_zoom);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) dialog.findViewById(R.id.imageView);
        dialog.findViewById(R.id.zoom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown before loading, so the close button works while the image is still on its way.
        dialog.show();
        // Loads through the application context, so the request is not tied to the caller's
        // lifecycle; the bitmap is set into the view when it arrives, even if the dialog was
        // closed.
        Glide.with(context.getApplicationContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                imageView.setImage(ImageSource.cachedBitmap(resource));
            }
        });
    }

    // ---- intents ----

    public static void openLink(String url, Context context) {
        // Throws ActivityNotFoundException when no app handles the link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Like openLink, for addresses that may come without "http://".
     */
    public static void showWebBrowser(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        openLink(url, context);
    }

    public static void sendEmail(Context context, String email, String message, String subject) {
        // ACTION_SENDTO with a mailto: uri offers only apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // A chooser with no title, so the user picks the app every time.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void sendSMSMessage(Context context, String message, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        // sms_body is the extra that messaging apps read as the message text.
        intent.putExtra("sms_body", message);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareData(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Posts a notification with the app's name and the message; tapping it starts the intent.
     */
    public static void sendNotification(Context context, String message, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; this one uses the app name as its visible name.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The current time truncated to an int serves as both the notification id and the request
        // code, so each call gets its own notification and its own PendingIntent rather than
        // updating the last one.
        int notificationId = (int) System.currentTimeMillis();
        // If the target activity is already in the task, the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE stops the receiving side from changing the intent; FLAG_UPDATE_CURRENT
        // replaces extras only on a PendingIntent with the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification when it is tapped; BigTextStyle shows the whole
        // message when the notification is expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(appName)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    // ---- formatting and rules ----

    /**
     * Points with two decimals, e.g. "1250.5" gives "1250.50". A value that is not a number is
     * returned as it is.
     */
    public static String getPrecisionPointValue(String points, Context context) {
        try {
            // Locale.ENGLISH keeps a dot and Latin digits even after setLanguageLocate has made
            // Arabic the default; "7" gives "7.00".
            return String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(points));
        } catch (NumberFormatException e) {
            return points;
        }
    }

    /**
     * Same format for a group member's points.
     */
    public static String getPrecisionPointValueGroup(String points, Context context) {
        // Delegates, so member points and group points are formatted alike.
        return getPrecisionPointValue(points, context);
    }

    /**
     * The shown text for a gender sent as in GConstants.GENDER, from R.array.gender.
     */
    public static String getGenderValue(String gender, Context context) {
        // For example, the second code in GConstants.GENDER gives the second label of
        // R.array.gender.
        return getArrayValue(GConstants.GENDER, gender, context.getResources().getStringArray(R.array.gender));
    }

    public static String getMaritalStatus(String maritalStatus, Context context) {
        return getArrayValue(GConstants.MARITAL_STATUS, maritalStatus,
                context.getResources().getStringArray(R.array.marital_status));
    }

    public static String getTitleValue(String title, Context context) {
        // A title that is not in TITLE is shown as it was sent.
        return getArrayValue(TITLE, title, context.getResources().getStringArray(R.array.title_array));
    }

    /**
     * The label at the value's index in codes, or the value itself when it is not one of them.
     */
    private static String getArrayValue(String[] codes, String value, String[] labels) {
        for (int i = 0; i < codes.length; i++) {
            // The match ignores case. The index check keeps a shorter label array from throwing,
            // and a null value matches nothing and comes back as null.
            if (codes[i] != null && codes[i].equalsIgnoreCase(value) && i < labels.length) {
                return labels[i];
            }
        }
        return value;
    }

    /**
     * A date in the given pattern as dd/MM/yyyy; text that does not parse is returned as it is.
     */
    public static String getFormattedDate(String date, String pattern) {
        // For example, "2017-03-05" with the pattern "yyyy-MM-dd" gives "05/03/2017".
        return formatDate(date, pattern, "dd/MM/yyyy");
    }

    /**
     * A date in the given pattern with the month written out, e.g. "05 March 2017".
     */
    public static String getFormattedFullDate(String date, String pattern) {
        return formatDate(date, pattern, "dd MMMM yyyy");
    }

    private static String formatDate(String date, String pattern, String outPattern) {
        try {
            // parse reads from the start and ignores trailing text, so "2017-03-05 10:20:00" with
            // yyyy-MM-dd still parses; both formats use English month names.
            Date parsed = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            // Text that does not parse is returned unchanged, so callers can show it as it is.
            return date;
        }
    }

    /**
     * Days from a dd/MM/yyyy date until now; 0 when the text is not such a date.
     */
    public static long calculateAgeDifference(String date) {
        try {
            Date from = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(date);
            // Milliseconds from midnight of that date to now, cut down to whole days: a date ten
            // days ago gives 10, and a future date gives a negative count.
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - from.getTime());
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isEmailValid(String email) {
        // Null gives false instead of an exception.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Distance in metres between two points.
     */
    public static double meterDistanceBetweenPoints(double latA, double lngA, double latB, double lngB) {
        float[] results = new float[1];
        // Writes the distance into results[0]; the float is widened to the returned double.
        Location.distanceBetween(latA, lngA, latB, lngB, results);
        return results[0];
    }

    /**
     * The messages, newest first, with a TYPE_DATE item before each day's first message.
     */
    public static List<GNotificationResponse.GNotification> createNotificationList(List<GNotificationResponse.GNotification> notifications) {
        List<GNotificationResponse.GNotification> list = new ArrayList<>();
        String lastDay = null;
        // Input order is kept, not sorted. A header is added whenever the day differs from the
        // previous message's, so the list must already be grouped by day. Messages dated 5, 5 and
        // 4 March give header, message, message, header, message.
        for (GNotificationResponse.GNotification notification : notifications) {
            // Compares formatted days, so two times on one date match; text that does not parse is
            // compared as it is.
            String day = getFormattedFullDate(notification.getCreatedAt(), "yyyy-MM-dd");
            if (!day.equals(lastDay)) {
                GNotificationResponse.GNotification header = new GNotificationResponse.GNotification();
                header.setMtype(GConstants.TYPE_DATE);
                // The header carries the first message's time so that it can show that day.
                header.setCreatedAt(notification.getCreatedAt());
                list.add(header);
                lastDay = day;
            }
            list.add(notification);
        }
        return list;
    }

    // ---- device ----

    /**
     * Screen width in dp.
     */
    public static float getDeviceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density: 1080 pixels at density 3 is 360 dp.
        return metrics.widthPixels / metrics.density;
    }

    /**
     * Screen height in dp.
     */
    public static float getDeviceHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    public static int dpToPx(int dp) {
        // Uses the system density, not a context's. Math.round turns 3 dp at density 1.5 (4.5 px)
        // into 5, where dp2px cuts it to 4.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(Resources resources, int dp) {
        // applyDimension returns a float, which the cast truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        // Manufacturer and model, joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty text when there is no network operator, for example without a SIM.
        return telephonyManager.getNetworkOperatorName();
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The file the camera screens leave their picture in, in the app's external files folder.
     */
    public static Uri getCapturedBitmapUri() {
        // A fixed name, so each capture replaces the last one.
        return Uri.fromFile(new File(GApplication.getInstance().getExternalFilesDir(null), "captured.jpg"));
    }

    /**
     * Writes the bitmap as a JPEG into the app's external files folder and returns that file, or
     * null when it cannot be written.
     */
    public static File saveImageBitmap(Bitmap bitmap) {
        // Also a fixed name: each save overwrites the previous picked picture.
        File file = new File(GApplication.getInstance().getExternalFilesDir(null), "picked.jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file path behind a gallery uri; the uri's own path when no provider answers.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // Asks the content resolver for the DATA column of the uri.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        // Reads the first row; the cursor is closed before the path is returned.
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    public static void log(String tag, String message) {
        if (GConstants.DEBUG) {
            // Logs only when GConstants.DEBUG is true; otherwise the message is dropped.
            Log.d(tag, message);
        }
    }
}
