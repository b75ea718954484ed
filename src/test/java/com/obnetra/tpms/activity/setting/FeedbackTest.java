/*
 * Sends feedback through the help-centre screen to a local FeedbackServer and checks the toast the
 * user sees and what the server received. Before each test the shared Volley queue is stopped and
 * cleared, a vehicle is saved and the feedback screen is opened from the settings hub through the
 * help centre. After each test the server is stopped. The request runs on Volley's own threads, so
 * answer polls the main looper until a toast arrives.
 */
package com.obnetra.tpms.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.helpecenter.FeedBackAcitivity;
import com.obnetra.tpms.activity.setting.helpecenter.HelpCenterActivity;
import com.obnetra.tpms.host.FeedbackServer;
import com.obnetra.tpms.net.RequestQueueHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FeedbackTest extends SettingBaseTest {
    private FeedbackServer server;
    private FeedBackAcitivity screen;

    @Before
    public void serverUpAndFeedbackOpened() throws Exception {
        // A queue an earlier test left running is stopped and dropped, so this test's requests do
        // not go through it.
        RequestQueue old = ReflectionHelpers.getStaticField(RequestQueueHolder.class, "requestQueue");
        if (old != null) {
            old.stop();
            ReflectionHelpers.setStaticField(RequestQueueHolder.class, "requestQueue", null);
        }
        server = new FeedbackServer();
        // A type 3 vehicle with two IDs, so openFromHub opens the motorbike hub.
        saveVehicle(3, "FreeGo", false, "61111", "62222");
        HelpCenterActivity help = openFromHub(R.id.rl_help_center);
        help.findViewById(R.id.rl_feedback).performClick();
        // The help centre only starts the feedback screen, so it is opened here from that intent.
        screen = open(FeedBackAcitivity.class, shadowOf(help).getNextStartedActivity());
    }

    @After
    public void serverDown() {
        server.stop();
    }

    private void submit(String content, String email) {
        ((EditText) screen.findViewById(R.id.count_text)).setText(content);
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    /** Lets the request go out and its answer come back to the screen. */
    private String answer() throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, each one running whatever was posted back
        // to the main looper; returns null if no toast came.
        for (int i = 0; i < 250 && toast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return toast();
    }

    @Test
    public void feedbackReachesTheServerAndTheUserIsThanked() throws Exception {
        submit("前胎读数偶尔跳变", "rider@example.com");

        assertEquals("反馈成功", answer());
        assertEquals(1, server.received().size());
        assertEquals("前胎读数偶尔跳变", server.received().get(0).getString("content"));
        assertEquals("rider@example.com", server.received().get(0).getString("email"));
        // The email field keeps its text after a successful send.
        assertEquals("rider@example.com", ((EditText) screen.findViewById(R.id.et_email)).getText().toString());
    }

    @Test
    public void emptyTextBadAddressAndNoNetworkSendNothing() throws Exception {
        submit("", "rider@example.com");
        assertEquals(string(R.string.toast_feed_back_content_error), toast());
        submit("Hello", "rider@example");
        assertEquals(string(R.string.toast_feed_back_email_error), toast());
        // With no active network the third submit fails the connectivity check and shows its
        // toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("Hello", "rider@example.com");
        assertEquals("请打开网络，重新提交", toast());
        // A short wait gives any request that did go out time to reach the server before the empty
        // check.
        Thread.sleep(200);
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void serverErrorAsksToRetryLater() throws Exception {
        // The server answers the next request with an error and records nothing, as the empty
        // check below confirms.
        server.failNext();
        submit("Hello", "rider@example.com");
        assertEquals("稍后重试", answer());
        assertTrue(server.received().isEmpty());
    }
}
