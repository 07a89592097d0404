/*
 * Drives SplashActivity under Robolectric against a local HTTP server. One test checks that the
 * settings response fills the static Constant fields before the activity hands over to
 * MainActivity. The other checks that a failed request shows a toast and is sent again. The
 * Constant fields outlive each test, so setUp resets them. tearDown cancels pending Volley
 * requests, stops the server and puts back http.proxyPort.
 */
package com.ixdavio.statussaver.activities;

import static com.ixdavio.statussaver.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.ixdavio.statussaver.Backend;
import com.ixdavio.statussaver.api.JsonParser;
import com.ixdavio.statussaver.helpers.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private HttpServer server;
    private String proxyPort;

    @Before
    public void setUp() {
        // Saved so that tearDown can restore the value the second test overwrites.
        proxyPort = System.getProperty("http.proxyPort");
        // Granted before any activity is built, so the app sees both storage permissions as
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Starts false, so the first test's assertTrue shows that the response set it.
        Constant.is_gallery = false;
        // Both lists are emptied so the assertions see only what this run's response adds; the
        // first test waits on moreAppsList becoming non-empty.
        Constant.bannerIDs.clear();
        Constant.moreAppsList.clear();
    }

    @After
    public void tearDown() throws Exception {
        cancelRequests();
        if (server != null) {
            server.stop(0);
        }
        System.setProperty("http.proxyPort", proxyPort);
    }

    @Test
    public void fillsTheSettingsThenGoesOnToMainAfterFiveSeconds() throws Exception {
        server = Backend.start();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait is on moreAppsList alone; is_gallery and bannerIDs are expected to be filled by
        // then as well.
        until(() -> !Constant.moreAppsList.isEmpty());
        assertTrue(Constant.is_gallery);
        assertEquals(Arrays.asList("test-banner-1", "test-banner-2"), Constant.bannerIDs);
        assertEquals("Video Status", Constant.moreAppsList.get(1).getAppName());
        // Nothing has started yet, because the hand-over waits for time to pass on the main
        // looper.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advancing the main looper's clock by five seconds runs the delayed hand-over without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheBackendDownItToastsAndAsksAgain() throws Exception {
        // Binding port 0 picks a free port, and closing the socket leaves that port with nothing
        // listening, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A second toast comes only from the request that the first failure sent again.
        until(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals("No internet Connection!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // JsonParser's Volley queue outlives the test: its answers still on the way must reach no later test.
    static void cancelRequests() throws Exception {
        // Read with get(null), so this works only while queue is a static field of JsonParser.
        Field field = JsonParser.class.getDeclaredField("queue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        // A null queue means no request was ever queued, so there is nothing to cancel.
        if (queue != null) {
            // The filter accepts every request, so every queued or in-flight request is cancelled.
            queue.cancelAll(request -> true);
        }
    }
}
