/*
 * Runs the app's start-up against a local availability server and checks, through the library's
 * answer callback, whether crash reporting gets switched on. The server starts once for the whole
 * class. Each test resets static state and wraps the callback so every answer is recorded before
 * it reaches the app. restart calls onCreate again and then re-wraps the callback. awaitAnswer
 * pumps the main looper until the wanted number of answers has arrived. tearDown turns the project
 * back on at the server, so a failed test does not leave it off for the next one.
 */
package com.alvinix.cisme.applock.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.alvinix.cisme.applock.TestSupport;
import com.alvinix.cisme.comodolib.config.ComodoLibConfig;
import com.splunk.mint.Mint;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import availability.AvailabilityServer;

/** At start the app asks the availability server and starts Mint only when it says so. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportSwitchTest {

    private static final String PROJECT = "com.alvinix.cisme.applock";
    private static AvailabilityServer server;

    private final List<Boolean> answers = new ArrayList<Boolean>();
    private ComodoApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AvailabilityServer(PROJECT);
        server.start(AvailabilityServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        app = (ComodoApplication) RuntimeEnvironment.getApplication();
        recordAnswers();
    }

    @After
    public void tearDown() {
        server.setCrashReporting(PROJECT, true);
    }

    /** Forwards the answers to the app, keeping them; onCreate sets the app itself again. */
    private void recordAnswers() {
        ComodoLibConfig.getInstance().callbacks = enable -> {
            answers.add(enable);
            app.enableCrashReporting(enable);
        };
    }

    private boolean awaitAnswer(int count) throws InterruptedException {
        // Waits at most ten seconds. The main looper is idled each round, so answers posted to the
        // main thread get delivered.
        long deadline = System.currentTimeMillis() + 10000;
        while (answers.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout shows up here as a wrong count. Counts start at 1, so answer number count sits
        // at index count - 1.
        assertEquals(count, answers.size());
        return answers.get(count - 1);
    }

    private void restart() {
        app.onCreate();
        recordAnswers();
    }

    @Test
    public void startTurnsCrashReportingOnAndSendsTheCookieBack() throws Exception {
        assertTrue(awaitAnswer(1));
        assertTrue(Mint.isSessionStarted());
        // The first start stores the server's session cookie in the default shared preferences
        // under "cookie".
        String cookie = PreferenceManager.getDefaultSharedPreferences(app).getString("cookie", "");
        assertTrue(cookie, cookie.startsWith("session="));

        restart();
        assertTrue(awaitAnswer(2));
        // The second answer shows that the restart reached the server, and the cookie the server
        // last received must equal the stored one.
        assertEquals(cookie, server.getLastCookie());
    }

    @Test
    public void projectOffOrServerDownStartsNoSession() throws Exception {
        awaitAnswer(1);
        // Clears the session state left by the first start, so isSessionStarted below reflects
        // only the restart.
        TestSupport.reset();
        server.setCrashReporting(PROJECT, false);
        restart();
        assertFalse(awaitAnswer(2));
        assertFalse(Mint.isSessionStarted());

        server.setCrashReporting(PROJECT, true);
        // With the server stopped, the start-up request fails, and the app must still answer false
        // and start no session.
        server.stop();
        try {
            restart();
            assertFalse(awaitAnswer(3));
            assertFalse(Mint.isSessionStarted());
        } finally {
            // The server is restarted in finally, so later tests in the class find it running even
            // when these assertions fail.
            server.start(AvailabilityServer.DEFAULT_PORT);
        }
    }
}
