/*
 * Static helpers that start screens under Robolectric and poll for toasts, texts, started
 * activities, SMS codes and cmd900 replies. Each poll makes at most 300 idle steps of about 20 ms,
 * then asserts. Activities started through start or next keep their controller in a map, so
 * comeBack can drive their lifecycle later. setUp starts the servers and clears the toasts and
 * that map, and should run before each test.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.stubserver.StubServers;
import com.fennoro.stubserver.WebServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Test helper: drives the app's screens against the stand-in servers, waiting with bounded loops. */
public class Screens {
    /**
     * Written by the register handler when the main looper delivers its message.
     */
    private static String reply;
    /**
     * Keyed by activity instance, and filled only by start.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    public static void setUp() {
        StubServers.startAll();
        ShadowToast.reset();
        controllers.clear();
    }

    public static String newPhone() {
        // Builds "139" plus nanoTime mod 10^8 padded to eight digits. For example, a remainder of
        // 12345 gives "13900012345", eleven digits.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    public static void waitToast(String text) throws InterruptedException {
        for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    public static void waitText(Activity a, int id, String text) throws InterruptedException {
        TextView v = (TextView) a.findViewById(id);
        // The view is looked up again on each pass, since it may not exist yet.
        for (int i = 0; i < 300 && (v == null || !text.equals(v.getText().toString())); i++) {
            idle();
            v = (TextView) a.findViewById(id);
        }
        assertEquals(text, v.getText().toString());
    }

    /** Waits for the next activity the app starts, checks its class and starts it. */
    public static <T extends Activity> T next(Class<T> c) throws InterruptedException {
        // Reads the application-level queue, not a single activity's.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int n = 0; n < 300 && i == null; n++) {
            idle();
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        controllers.put(ac.get(), ac);
        return ac.get();
    }

    /** The user leaves the screen and comes back to it. */
    public static void comeBack(Activity a) {
        // The activity must have been started through start. Otherwise the map has no controller
        // for it.
        controllers.get(a).pause().stop().restart().start().resume();
    }

    public static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The code the SMS stand-in issued to that phone. */
    public static String code(String phone) throws InterruptedException {
        String c = WebServer.codeFor(phone);
        for (int i = 0; i < 300 && c == null; i++) {
            idle();
            c = WebServer.codeFor(phone);
        }
        assertNotNull(c);
        return c;
    }

    /** Registers a phone on the command server (cmd900) and gives its user id. */
    public static int register(String phone, String pw) throws InterruptedException {
        reply = null;
        // The handler runs on the main looper, so the reply arrives only while idle() runs that
        // looper.
        new Cmd2Sev().cmd900(phone, pw, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                reply = (String) msg.obj;
            }
        });
        for (int i = 0; i < 300 && reply == null; i++) {
            idle();
        }
        CmdParam p = new CmdParam();
        // GetTcpCode must return 0. The same call fills p, from which the user id is read.
        assertEquals(0, Cmd2Sev.GetTcpCode(reply, p));
        return p.getParamUserId();
    }
}
