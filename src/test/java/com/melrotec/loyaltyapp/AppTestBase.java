package com.melrotec.loyaltyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server on a free port for each test and points the app at it (loyalty.baseUrl).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The seed's demo member (stubs/server/data/seed.json), signed in with the UAE code +971. */
    protected static final String DEMO_MOBILE = "501234567";
    protected static final String DEMO_PASSWORD = "happyme2024";
    protected static final String DEMO_CARD = "7001000000011";

    protected StubServer server;

    public interface Condition {
        boolean holds();
    }

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("loyalty.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("loyalty.baseUrl");
        server.stop();
    }

    /** Lets the main looper and the network run until the condition holds (10 s at most). */
    protected void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        boolean holds;
        while (!(holds = condition.holds()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached in time", holds);
    }

    /** Waits for the activity to start another one and builds that one from its intent. */
    protected <T extends Activity> T openNext(final Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
            }
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Signs in on the sign-in screen as a user does and opens the home screen it leads to. */
    protected GHomeActivity signIn(String mobile, String password) {
        GSignInActivity signIn = Robolectric.buildActivity(GSignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.login_mobile_number)).setText(mobile);
        ((EditText) signIn.findViewById(R.id.login_password)).setText(password);
        signIn.findViewById(R.id.login).performClick();
        return openNext(signIn, GHomeActivity.class);
    }

    /**
     * Signs the demo member in; from then on frames wait for the clock. Once the home screen's menu
     * is open, its deals image zooms without end, and frames that moved the clock on by themselves
     * would keep the looper busy for ever. Wait then with waitFrames.
     */
    protected GHomeActivity demoMember() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        return home;
    }

    /** Like waitFor, moving the clock on by a frame each round, so held frames (and timers) run. */
    protected void waitFrames(final Condition condition) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                return condition.holds();
            }
        });
    }

    /** Opens the home screen's menu and picks the item. */
    protected void menu(GHomeActivity home, int item) {
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(item).performClick();
    }

    /** Waits (waitFrames) until the home screen's top screen is of this type and gives it. */
    protected <T> T screen(final GHomeActivity home, final Class<T> type) {
        waitFrames(new Condition() {
            @Override
            public boolean holds() {
                return type.isInstance(home.getActiveFragment());
            }
        });
        return type.cast(home.getActiveFragment());
    }

    /** The row a list in this view shows at the position, as its adapter makes it. */
    protected static android.view.View row(android.view.View parent, int listId, int position) {
        android.widget.ListView list = (android.widget.ListView) parent.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the view with this id, or of the view itself for id 0. */
    protected static String text(android.view.View view, int id) {
        return ((android.widget.TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }
}
