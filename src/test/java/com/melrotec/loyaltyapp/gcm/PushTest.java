/*
 * Runs each push path by hand through Robolectric: the intent the app starts is taken from a
 * shadow's started-service queue, its service is built and run on the test thread, and results are
 * read from the stub server's guest list, the recorded broadcasts and the NotificationManager
 * shadow. setUpLauncher runs before each test so the badge broadcast has a receiver to resolve.
 * The registration test depends on the order splash, token refresh, relaunch, because each step
 * reads the next started service left by the one before.
 */
package com.melrotec.loyaltyapp.gcm;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.gson.JsonElement;
import com.melrotec.loyaltyapp.AppTestBase;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GSplashScreenActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GTermsAndConditionFragment;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push jobs: registration from the splash screen and on token refresh, and pushes delivered to
 * GGcmListenerService (badge and notification).
 */
public class PushTest extends AppTestBase {

    /**
     * Action of the badge broadcast; lastBadgeCount reads badge_count from the latest broadcast
     * and checks that it carries this action.
     */
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    private Application app;

    @Before
    public void setUpLauncher() {
        app = RuntimeEnvironment.getApplication();
        // The host has no launcher that shows badges: this one takes ShortcutBadger's broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.resolvePackageName = "com.example.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE_ACTION), launcher);
    }

    @Test
    public void splashRegistersForPushAndTokenRefreshRegistersAgain() {
        GSplashScreenActivity splash = Robolectric.buildActivity(GSplashScreenActivity.class).setup().get();
        // The splash screen starts the registration service; its intent is taken from the
        // activity's shadow and handled at once.
        runRegistration(shadowOf(splash).getNextStartedService());
        // The token saved during registration is the deviceid the server must hold for a guest.
        String token = PreferenceUtils.getDeviceToken(app);
        waitForGuest(token);
        assertTrue(GcmPubSub.getSubscribedTopics().contains("/topics/global"));

        // Dropping the recorded guest means the next wait can only pass if the refresh registers
        // again.
        server.data().guests.remove(0);
        Robolectric.buildService(GInstanceIDListenerService.class).create().startCommand(0, 1);
        // The refresh is started on the application, so its registration intent is read from the
        // application's shadow rather than from an activity.
        runRegistration(shadowOf(app).getNextStartedService());
        waitForGuest(token);

        // With a token stored, the next launch does not register again.
        Robolectric.buildActivity(GSplashScreenActivity.class).setup();
        // A null next service shows the second launch started no registration.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void invitationPushSetsBadgeAndOpensHomeWithTheInvitation() {
        signIn("509876543", "omar2024pass");
        String invitation = "Adam has invited you to join his group";
        // The badge goes in as the string "2" and must come out as the int 2 in the broadcast.
        deliverPush(invitation, "2", "{\"adminCard\":\"" + DEMO_CARD + "\",\"messageId\":\"M9\","
                + "\"cardNumber\":\"7001000000037\",\"messageType\":\"918360002\"}");
        assertEquals(2, lastBadgeCount());
        Notification notification = lastNotification();
        assertEquals(invitation, notification.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent gives the Intent inside the notification's PendingIntent, which is used
        // to build home as a tap on the notification would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GHomeActivity.class.getName(), open.getComponent().getClassName());
        GHomeActivity home = Robolectric.buildActivity(GHomeActivity.class, open).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(invitation, ((TextView) dialog.findViewById(R.id.notification_member_add_text)).getText().toString());
        dialog.findViewById(R.id.confirm_notification).performClick();
        // Confirming the invitation dialog leads to the terms screen.
        assertTrue(activeScreen(home) instanceof GTermsAndConditionFragment);
    }

    @Test
    public void plainPushWithoutBadgeClearsTheBadgeAndOpensBareHome() {
        // With badge null no badge extra is put, and the broadcast carries 0 rather than the -1
        // that lastBadgeCount returns when the extra is missing.
        deliverPush("Double points this weekend", null, null);
        assertEquals(0, lastBadgeCount());
        Intent open = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(GHomeActivity.class.getName(), open.getComponent().getClassName());
        // No custom payload was sent, so the home intent carries no message type.
        assertNull(open.getStringExtra(GConstants.MESSAGE_TYPE));
    }

    private void runRegistration(Intent intent) {
        assertEquals(GRegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly so the work runs synchronously on the test thread
        // instead of on the service's worker.
        Robolectric.buildIntentService(GRegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private void waitForGuest(final String token) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                for (JsonElement guest : server.data().guests) {
                    // A null token matches no guest, so the wait ends only if a guest with the
                    // saved deviceid appears.
                    if (token != null && token.equals(guest.getAsJsonObject().get("deviceid").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void deliverPush(String message, String badge, String custom) {
        // The sender is the topic the registration test shows the app subscribes to.
        Intent push = new Intent(app, GGcmListenerService.class)
                .putExtra("from", "/topics/global").putExtra("message", message);
        if (badge != null) {
            push.putExtra("badge", badge);
        }
        if (custom != null) {
            push.putExtra("custom", custom);
        }
        Robolectric.buildService(GGcmListenerService.class, push).create().startCommand(0, 1);
    }

    private int lastBadgeCount() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is read; checking its action makes an unrelated later broadcast
        // fail the test rather than yield a wrong count.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals(BADGE_ACTION, badge.getAction());
        return badge.getIntExtra("badge_count", -1);
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The newest notification is the last in the list; an empty list throws here.
        return all.get(all.size() - 1);
    }
}
