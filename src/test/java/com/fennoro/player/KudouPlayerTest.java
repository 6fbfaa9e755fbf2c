/*
 * Robolectric tests of the KudouPlayer activity, launched with the intent that AppPlayer sends.
 * The first test waits for login to close the progress dialog and show the SDL surface. It then
 * feeds touch and back-key events and checks the packets that the SentPackets shadow captured,
 * along with the errno result. The second test holds the login task back, makes the user leave,
 * and then checks that no CVPThread remains and that location updates were removed. playerStart
 * builds a host activity, waits for Network's server address and returns the intent AppPlayer
 * started.
 */
package com.fennoro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fennoro.mashangwan.R;
import com.fennoro.util.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KudouPlayerTest.SentPackets.class)
public class KudouPlayerTest {

    /** Keeps the input packets the player hands to the streaming SDK. */
    @Implements(SDLActivity.class)
    public static class SentPackets {
        static final List<byte[]> sent = new ArrayList<byte[]>();

        @Implementation
        protected static void SendEventOverTcp(byte[] msg, int len) {
            // Only the first len bytes are copied, so each kept entry has exactly the packet
            // length asserted below, whatever else the caller's buffer holds.
            sent.add(Arrays.copyOf(msg, len));
        }
    }

    /**
     * Each round runs the main looper's queue and then sleeps 20 ms so work from other threads can
     * be posted; idle(10) therefore allows about 200 ms.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The intent that AppPlayer starts the player with. */
    private static Intent playerStart() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Network.getReadyForSpeed(new Handler());
        for (int i = 0; i < 100 && Network.getSrvIp() == null; i++) {
            Thread.sleep(20);
        }
        // AppPlayer starts the player on the host for a result; the test reads that intent back
        // instead of building one, so it sees exactly the extras AppPlayer sets.
        new AppPlayer("00001234", 3, false, host);
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void playerLogsInForwardsInputAndReturnsErrno() throws Exception {
        Intent start = playerStart();
        KudouPlayer player = Robolectric.buildActivity(KudouPlayer.class, start).setup().get();

        Dialog progress = ShadowDialog.getLatestDialog();
        // Wait up to 200 rounds (at least 4 s of sleep) for login to dismiss the progress dialog;
        // after that, the SDL surface must be the last child of the frame container.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            idle(1);
        }
        assertFalse(progress.isShowing());
        ViewGroup frame = (ViewGroup) player.findViewById(R.id.framecontainer);
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof SDLSurface);

        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 20, 0));
        // two fingers with ids 1 and 2 at indices 0 and 1 move, then the second is lifted
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i + 1;
            at[i] = new MotionEvent.PointerCoords();
        }
        // Arguments after the arrays: metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0, flags 0; all coordinates stay 0.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Pointer index 1 sits in the action's index bits, so this lifts the pointer whose id is
        // 2.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and keeps the player open; the second finishes
        // it.
        player.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.dispatchKeyEvent(back);
        assertTrue(player.isFinishing());

        List<byte[]> sent = SentPackets.sent;
        assertEquals(8, sent.size());
        assertEquals(140, sent.get(0).length);
        assertEquals(60, sent.get(1).length);
        // the track id of each pointer is the low byte of its fourth record
        assertEquals(1, sent.get(2)[75]);
        // With ids 1 and 2, the move packet has id 1 at byte 75 and id 2 at byte 175, so the
        // per-pointer records lie 100 bytes apart.
        assertEquals(2, sent.get(2)[175]);
        assertEquals(120, sent.get(3).length);
        assertEquals(1, sent.get(3)[75]);
        for (int i = 4; i < 8; i++) {
            assertEquals(40, sent.get(i).length);
            assertEquals(1, sent.get(i)[11]);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The result is set on finishing after the second back press, so the caller's
        // onActivityResult gets RESULT_OK with this errno extra.
        assertEquals(1005, shadowOf(player).getResultIntent().getIntExtra("errno", 0));
    }

    @Test
    public void leavingDuringLoginStartsNothingAndStopsLocationUpdates() throws Exception {
        Intent start = playerStart();
        // the login task is held until the user has left the player
        List<Runnable> login = new ArrayList<Runnable>();
        // Every AsyncTask execution is queued into the login list instead of running, so setup
        // finishes while login is still pending.
        ShadowPausedAsyncTask.overrideExecutor(login::add);
        ActivityController<KudouPlayer> player = Robolectric.buildActivity(KudouPlayer.class, start).setup();
        LocationManager lm = (LocationManager) player.get().getSystemService(Context.LOCATION_SERVICE);
        // Setup must have registered a location listener; the last assert checks that destroy
        // removes it.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // The user leaves first and the held login tasks run only afterwards, so their results
        // reach an activity that is already finishing.
        player.userLeaving();
        assertTrue(player.get().isFinishing());
        for (Runnable r : login) {
            r.run();
        }
        idle(10);
        player.pause().stop().destroy();
        // No thread named CVPThread may remain, so the late login result must not have started
        // one.
        for (Thread th : Thread.getAllStackTraces().keySet()) {
            assertFalse("CVPThread".equals(th.getName()));
        }
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
