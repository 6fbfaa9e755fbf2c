/*
 * Robolectric tests of StartApp.openApp on a plain host activity. With a wifi network and a
 * resolved server address it starts KudouPlayer for a result, carrying the launch extras. With no
 * network it only shows an alert, and with UpDataType's forced version set it only shows a toast.
 * setUp starts StubServers and builds the host before each test, and tearDown resets the forced
 * version.
 */
package com.fennoro.mashangwan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.fennoro.mashangwan.update.UpDataType;
import com.fennoro.player.KudouPlayer;
import com.fennoro.stubserver.StubServers;
import com.fennoro.util.Network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    private Activity host;

    @Before
    public void setUp() {
        StubServers.startAll();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // setForce_version is called statically, so the 1 set by the forced-update test would
        // otherwise outlive that test and reach the ones that expect a normal launch.
        UpDataType.setForce_version(0);
    }

    private void setNet(int type) {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network (null info); any other type, such as TYPE_WIFI,
        // becomes a connected network of that ConnectivityManager type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void openAppOnWifiStartsPlayer() throws Exception {
        setNet(ConnectivityManager.TYPE_WIFI);
        StartApp.beginSpeedReady(host);
        // Poll up to 100 times at 20 ms (about 2 s) for the server address that beginSpeedReady
        // leads to, because openApp puts it in the sevip extra; if it is still null, the sevip
        // assertion fails.
        for (int i = 0; i < 100 && Network.getSrvIp() == null; i++) {
            Thread.sleep(20);
        }
        StartApp.openApp(host, 7, 3);
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2106, started.requestCode);
        assertEquals(KudouPlayer.class.getName(), started.intent.getComponent().getClassName());
        Bundle b = started.intent.getExtras();
        // StubServers run on this machine, so the resolved server address is loopback.
        assertEquals("127.0.0.1", b.getString("sevip"));
        // The third openApp argument, 3, comes back as appid; the second argument, 7, is not
        // checked against any extra.
        assertEquals(3, b.getInt("appid"));
        assertEquals(0, b.getInt("envtype"));
        assertEquals("mswappkey01", b.getString("appkey"));
        assertEquals(0, b.getInt("debug"));
        assertEquals(host.getPackageName(), b.getString("packname"));
        assertTrue(b.getString("mac").startsWith("9"));
    }

    @Test
    public void openAppWithoutNetworkOnlyShowsNotice() {
        setNet(-1);
        StartApp.openApp(host, 7, 3);
        // Run what is queued on the main looper, so a dialog or toast that openApp posts exists
        // before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有网络是试玩不了滴...",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void openAppWithForcedUpdateOnlyShowsToast() {
        setNet(ConnectivityManager.TYPE_WIFI);
        UpDataType.setForce_version(1);
        StartApp.openApp(host, 7, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("亲,老版本已经不支持试玩了哟~~", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Neither failure path starts an activity, so there is nothing to launch.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
