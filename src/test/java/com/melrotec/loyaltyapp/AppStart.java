package com.melrotec.loyaltyapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.melrotec.loyaltyapp.activity.GSplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example of the README: the host's part and no more. It starts the launcher activity
 * against the server that -Dloyalty.baseUrl names, plays the splash video to its end, lets the main
 * looper and the network run, and prints the screen the app reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        GSplashScreenActivity splash = Robolectric.buildActivity(GSplashScreenActivity.class).setup().get();
        shadowOf((VideoView) splash.findViewById(R.id.splash_video_view)).getOnCompletionListener().onCompletion(null);
        Intent next = null;
        Dialog dialog = null;
        for (int i = 0; i < 3000 && next == null && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Dialog latest = ShadowDialog.getLatestDialog();
            dialog = latest != null && latest.isShowing() && latest.findViewById(R.id.update) != null ? latest : null;
            Thread.sleep(10);
        }
        System.out.println(next != null ? "Screen reached: " + next.getComponent().getShortClassName()
                : dialog != null ? "Screen reached: the update dialog of the splash screen"
                : "Screen reached: none, still the splash screen");
    }
}
