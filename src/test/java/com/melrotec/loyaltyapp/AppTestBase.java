package com.melrotec.loyaltyapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrotec.loyaltyapp.activity.GCamera2PickActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GSignInActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GBaseFragment;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.Store;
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
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(condition, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** Runs the step every 10 ms until the condition holds (10 s at most). */
    private static void waitFor(Condition condition, Runnable step) {
        long end = System.currentTimeMillis() + 10000;
        boolean holds;
        while (!(holds = condition.holds()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            step.run();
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

    /** The text of the view with this id on the activity's screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the home screen shows a screen of this class on top, and returns it. */
    protected <T extends GBaseFragment> T waitForScreen(final GHomeActivity home, final Class<T> screen) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return screen.isInstance(home.getActiveFragment()) && home.getActiveFragment().getView() != null;
            }
        });
        return screen.cast(home.getActiveFragment());
    }

    /**
     * In the open photo dialog, takes a picture with the in-app camera (the one used when Arabic is
     * chosen) and crops it, doing the host's part: camera and storage are granted, the camera screen
     * leaves its picture at GUtils.getCapturedBitmapUri() and the crop screen its output where asked.
     * Returns the crop.
     */
    protected byte[] takeCroppedPhoto(Activity home) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(GCamera2PickActivity.class.getName(), camera.getComponent().getClassName());
        writePicture(GUtils.getCapturedBitmapUri(), 64);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = writePicture(output, 32);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        return cropped;
    }

    /** Writes a square JPEG picture of this size to the file of the uri and returns its bytes. */
    protected static byte[] writePicture(Uri uri, int size) {
        try {
            File file = new File(uri.getPath());
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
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

    /** Opens the home screen's sliding menu with its header button and taps the menu item. */
    protected void openMenuItem(GHomeActivity home, int itemId) {
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(itemId).performClick();
    }

    /** Lets the pending fragment transactions run and answers the home screen's top screen. */
    protected GBaseFragment activeScreen(GHomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getActiveFragment();
    }

    /**
     * Puts the member in the demo member's group as invited (Tentative) and leaves it the invitation
     * message, as the server does when the admin adds a member; answers the message id.
     */
    protected String invite(String memberCard, String createdAt) {
        JsonObject entry = new JsonObject();
        entry.addProperty("cardnumber", memberCard);
        entry.addProperty("statecode", "Tentative");
        Store.find(server.data().groups, "groupcardnumber", DEMO_CARD).getAsJsonArray("members").add(entry);
        return message(memberCard, GConstants.TYPE_NOTIFICATION_MEMBER, DEMO_CARD, createdAt);
    }

    /** Leaves the member a message of the type (from the admin card, if any); answers its id. */
    protected String message(String card, String type, String adminCard, String createdAt) {
        JsonObject message = new JsonObject();
        message.addProperty("mid", server.data().newId("M"));
        message.addProperty("mtype", type);
        message.addProperty("message", "Message " + message.get("mid").getAsString() + " of type " + type);
        message.addProperty("card", card);
        message.addProperty("admincard", adminCard);
        message.addProperty("createdat", createdAt);
        server.data().messages.add(message);
        return message.get("mid").getAsString();
    }

    /** Takes the stores of the country off the server. */
    protected void removeStoresOf(String countryId) {
        for (int i = server.data().stores.size() - 1; i >= 0; i--) {
            if (countryId.equals(server.data().stores.get(i).getAsJsonObject().get("countryid").getAsString())) {
                server.data().stores.remove(i);
            }
        }
    }

    /**
     * Like waitFor, while the home screen's menu is open: the menu's deals image pulses without end,
     * each frame asking for the next, so the main looper is never idle; here only the tasks due now
     * are run, some at a time.
     */
    protected void waitWithMenuOpen(Condition condition) {
        waitFor(condition, () -> {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        });
    }
}
