package com.melrotec.loyaltyapp;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub server on a free port for each test and points the app at it (loyalty.baseUrl).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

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
}
