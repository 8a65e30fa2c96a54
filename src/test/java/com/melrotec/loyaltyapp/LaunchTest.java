package com.melrotec.loyaltyapp;

import android.content.Intent;
import android.widget.VideoView;

import com.melrotec.loyaltyapp.activity.GLanguageSelectionActivity;
import com.melrotec.loyaltyapp.activity.GSplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchGoesToLanguageSelection() {
        final GSplashScreenActivity splash = Robolectric.buildActivity(GSplashScreenActivity.class).setup().get();
        shadowOf((VideoView) splash.findViewById(R.id.splash_video_view)).getOnCompletionListener().onCompletion(null);
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
            }
        });
        assertEquals(GLanguageSelectionActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
