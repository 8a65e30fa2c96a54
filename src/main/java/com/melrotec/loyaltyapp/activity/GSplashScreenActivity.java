/*
 * Plays a bundled splash video, then decides where the app starts. Before the video it stores the
 * language preference as "arabic" or "english", applies that locale, and may start push
 * registration. When the video ends, it posts the installed version code to "versionCheck". If the
 * server reports an update, a non-cancelable dialog offers the download link. Otherwise goNext
 * opens the home, language-selection or country-selection screen and finishes this one. The fields
 * videoPlayback, isOnPauseCalled and updateDialog link the lifecycle callbacks to this flow, so
 * coming back from the update link runs the check again.
 */
package com.melrotec.loyaltyapp.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.gcm.GRegistrationIntentService;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.response.GAppUpdateResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * splash screen class
 */

public class GSplashScreenActivity extends AppCompatActivity {

    /**
     * Request code passed to the Google Play services error dialog so its result can be told apart
     * from other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private VideoView videoView;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume so the video
     * continues instead of restarting; it stays 0 until the first pause.
     */
    int videoPlayback = 0;
    /**
     * Set by onPause and cleared in onResume, so the update check is repeated only when returning
     * to this screen after the update dialog was shown, not on the first resume after onCreate
     * nor while the video still plays.
     */
    private boolean isOnPauseCalled = false;
    /**
     * Non-null once the update dialog has been built, and kept after it is dismissed; onResume
     * reads this as "an update was offered".
     */
    private Dialog updateDialog;
    /**
     * Progress dialog owned by requestDidStart and requestDidFinish; null whenever none is on
     * screen.
     */
    private Dialog _progressDialogue;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        GUtils.setThemeColor(this, findViewById(R.id.splash_container));

        setLanguage();
        // Runs before the video is set up; checkPlayServices inside it may finish the activity on
        // a device without Play services.
        setUpPushNotification();
        initView();
    }

    @Override
    protected void onPause() {
        // The position must be read before pause so that onResume can seek back to it.
        videoPlayback = videoView.getCurrentPosition();
        videoView.pause();
        isOnPauseCalled = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.seekTo(videoPlayback);
        videoView.start();
        GApplication.getInstance().trackScreenView("share_screen");
        // After the update button opens the link, the user leaves and returns here with
        // updateDialog still set, so the version check runs once more. A still-outdated app shows
        // the dialog again; an updated one moves on through goNext.
        if (isOnPauseCalled && updateDialog != null) {
            checkUpdate();
            isOnPauseCalled = false;
        }
    }


    /**
     * video animation on splash screen
     */
    private void initView() {
        videoView = (VideoView) findViewById(R.id.splash_video_view);
        setVideo();
    }


    /**
     * setting the current locale using shared preferences
     */
    private void setLanguage() {
        // Any stored value other than "arabic" (case ignored) is rewritten as "english", so the
        // preference always ends up as one of these two.
        if (PreferenceUtils.getLanguage(this).equalsIgnoreCase("arabic")) {
            setLanguageAndChangeMenu(false);
        } else {
            setLanguageAndChangeMenu(true);
        }
    }

    private void setVideo() {

        // set the Uri of the video in VideoView
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_video));
        // perform some operation when video is prepared
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playing once ensures the completion listener fires and the update check starts.
                mp.setLooping(false);
            }
        });
        videoView.start();
        // action should perform at the end of video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // check for an app update before moving on
                checkUpdate();
            }
        });
    }

    /**
     * Method to set locale, first sets it in shared prefs and then calls method to set resource bundle
     *
     * @param isEnglish boolean for language
     */
    private void setLanguageAndChangeMenu(boolean isEnglish) {
        if (isEnglish) {
            PreferenceUtils.setLanguage(this, "english");
        } else {
            PreferenceUtils.setLanguage(this, "arabic");
        }
        // Applies the locale from the preference just written, so the write must come first.
        GUtils.setLanguageLocate(this);
    }


    private void checkUpdate() {
        try {
            // Shows the progress dialog; the response callback dismisses it before acting on the
            // result.
            requestDidStart();
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("os", "Android");
            // Sends the integer versionCode, not the version name; the server decides whether it
            // is outdated.
            jsonObject.put("version", info.versionCode);
            jsonObject.put("language", GUtils.getLanguageString(this));

            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

            GNetworkManager.postData(this, "versionCheck", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    // A null or failed response does not block the user: the app continues as if
                    // no update exists.
                    if (baseResponse != null && baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GAppUpdateResponse gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GAppUpdateResponse.class);
                        // The dialog appears only if all three hold: success status code, non-null
                        // data, and hasUpdate true. Any other combination leads to goNext.
                        if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE && gBaseResponseBean.getData() != null && gBaseResponseBean.getData().isHasUpdate()) {
                            showUpdateDialog(gBaseResponseBean.getData().getUrl());
                        } else {
                            goNext();
                        }
                    } else {
                        goNext();
                    }

                }
            });
        } catch (Exception e) {
            // Failures while building the request are only printed, and no navigation follows.
            e.printStackTrace();
        }
    }


    private void showUpdateDialog(final String url) {

        // Prevents stacking a second dialog while one is visible; a dismissed dialog is replaced
        // by a fresh one.
        if (updateDialog == null || !updateDialog.isShowing()) {
            updateDialog = new Dialog(GSplashScreenActivity.this);
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.update_dialog);
            // Back press and outside taps cannot close it, so the update button is the only way
            // out.
            updateDialog.setCancelable(false);
            updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Sizes the dialog to the screen in pixels minus 20 wide and 80 high; for example,
            // 1080x1920 gives 1060x1840.
            width = width - 20;
            height = height - 80;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(updateDialog.getWindow().getAttributes());
            lp.width = width;
            lp.height = height;
            updateDialog.getWindow().setAttributes(lp);
            updateDialog.show();

            // The content view was set above, so the button can be looked up from the dialog.
            View upgradeBtn = updateDialog.findViewById(R.id.update);

            upgradeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before leaving; onResume then repeats the check when the user
                    // comes back.
                    updateDialog.dismiss();
                    try {
                        GUtils.openLink(url, GSplashScreenActivity.this);
                    } catch (ActivityNotFoundException e) {
                        goNext();
                        e.printStackTrace();
                    }


                }
            });
        }
    }

    private void goNext() {
        Intent intent;
        // A stored card number goes straight to home. Otherwise a first launch goes to language
        // selection, and every other case goes to country selection. finish removes the splash
        // from the back stack.
        if (GUtils.getCardNumber(this) != null) {
            intent = new Intent(this, GHomeActivity.class);
        } else if (GUtils.isFirstTimeLaunch(this)) {
            intent = new Intent(this, GLanguageSelectionActivity.class);
        } else {
            intent = new Intent(this, GCountrySelectionActivity.class);
        }

        startActivity(intent);
        finish();
    }

    protected boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A resolvable problem shows Google's fix-up dialog; an unresolvable one closes the
            // activity. Both return false, so push registration is skipped on this launch.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i("", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * setup for push notification
     */
    protected void setUpPushNotification() {
        // Registers only when Play services are usable and no device token is stored yet, so a
        // stored token prevents repeat registration.
        if (checkPlayServices() && PreferenceUtils.getDeviceToken(this) == null) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, GRegistrationIntentService.class);
            startService(intent);
        }
    }

    @SuppressWarnings("unused")
    public void requestDidStart() {
        // A dialog is created only when the reference is null. If showProgressDialog throws, the
        // reference stays null and the request still goes out.
        if (_progressDialogue != null) {
            if (_progressDialogue.isShowing()) {
                return;
            }
        } else {
            try {
                _progressDialogue = GUtils.showProgressDialog(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestDidFinish() {
        // Clearing the reference after dismissing lets the next requestDidStart create a new
        // dialog.
        if (_progressDialogue != null && _progressDialogue.isShowing()) {
            try {
                _progressDialogue.dismiss();
                _progressDialogue = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
