/*
 * Integration tests for the ad splash, the update and forced-update dialogs, the location report
 * with cmd913 and tab reports with cmd918, and game-result handling, each run against StubServers
 * started in setUp. App state is static (UserData, configData, UpDataType, CmdParam, WebServer),
 * so setUp, tearDown and each test reset the fields they depend on. WebServer keeps its command
 * history across tests. Tests therefore record a command's count before acting and check only the
 * entries added after it.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.config.configData;
import com.fennoro.mashangwan.update.UpDataType;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.stubserver.StubServers;
import com.fennoro.util.Network;
import com.fennoro.stubserver.WebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The condition waitFor polls.
     */
    public interface Cond { boolean ok(); }

    /**
     * The condition is checked first, and each failed check idles the main looper and sleeps 40
     * ms. The 151st failed check fails the test, which is about 150 × 40 ms = 6 s. A final idle
     * after success runs the tasks posted by the step that made the condition true.
     */
    public static void waitFor(Cond c) throws Exception {
        for (int i = 0; !c.ok(); i++) {
            if (i == 150) {
                fail("waited 6 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        StubServers.startAll();
        // Puts the selected-tab flag back to 1, the value PageSteps also restores.
        UserData.setRadioButtonFlag(1);
        setWifi();
    }

    @After
    public void tearDown() {
        // Clears the forced-update flag and the server's advertised version, so the next
        // MainActivity built sees no update.
        UpDataType.setForce_version(0);
        WebServer.resetVersion();
    }

    public static void setWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static AlertDialog dialog() {
        // The latest dialog stays reachable after it is dismissed. The tests compare identities to
        // tell whether a new dialog appeared.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        // Returns null for a missing dialog, so a comparison fails the assertion instead of
        // throwing.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void splashCountsFromConfigThenAdOpensGgPage() throws Exception {
        // a first run fetches the config and the ad image, a restart reads the ad fields back
        Robolectric.buildActivity(MainActivity.class).setup();
        final File ad = new File(Environment.getExternalStorageDirectory(), "guanggao.jpg");
        // The ad image is written during the first run, and the wait lasts until the file is
        // non-empty.
        waitFor(() -> ad.length() > 0);
        UserData.setGgTime(0);
        UserData.setGgTitle("");
        UserData.setAdvertisementInfoPage("");
        // The three ad fields are cleared and the application's onCreate is run again, so the
        // splash below shows only what onCreate reloads.
        RuntimeEnvironment.getApplication().onCreate();

        final AdvertisementActivity first = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        final Button jump = first.findViewById(R.id.jumpin);
        assertNotNull(((ImageView) first.findViewById(R.id.advertisement)).getDrawable());
        // While the countdown runs, no activity is started. When it finishes, the splash finishes
        // and starts MainActivity.
        waitFor(() -> "跳过2s".equals(jump.getText().toString()));
        assertEquals("跳过2s", jump.getText().toString());
        assertNull(shadowOf(first).getNextStartedActivity());
        waitFor(() -> first.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        AdvertisementActivity splash = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        // A second splash is used to tap the ad image, which opens GgActivity.
        splash.findViewById(R.id.advertisement).performClick();
        Intent gg = shadowOf(splash).getNextStartedActivity();
        assertEquals(GgActivity.class.getName(), gg.getComponent().getClassName());
        GgActivity page = Robolectric.buildActivity(GgActivity.class, gg).setup().get();
        assertEquals("新游首发", ((TextView) page.findViewById(R.id.gg_title)).getText().toString());
        assertEquals("http://www.game-service.example/msw/act/gg.html",
                shadowOf((WebView) page.findViewById(R.id.gg_web)).getLastLoadedUrl());
        // Back on the ad page returns to MainActivity and finishes the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void updateDialogDownloadsApkAndForcedKeepsFirstTab() throws Exception {
        // The force info is cleared so that the wait below passes only once this run's config has
        // arrived.
        configData.SetForceInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> configData.GetForceInfo() != null);
        // The sleep and idle give a dialog time to appear. At the server's default version none
        // does.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());

        // A higher server version brings up the update dialog, whose message is the force info
        // text.
        WebServer.setVersion("1.1.0");
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialog() != null);
        assertEquals("版本更新", shadowOf(dialog()).getTitle().toString());
        assertEquals(configData.GetForceInfo(), message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The array carries the intent out of the lambda, because a lambda can only capture
        // effectively final locals.
        final Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(22, new File(install[0].getData().getPath()).length());
        assertEquals("msw.apk", install[0].getData().getLastPathSegment());

        // A forced version shows a different dialog. The previous one is kept so the wait can
        // detect the new one.
        WebServer.setForceVersion("1.1.0");
        final AlertDialog before = dialog();
        ActivityController<MainActivity> fc = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity f = fc.get();
        waitFor(() -> dialog() != before);
        final AlertDialog forced = dialog();
        assertTrue(message(forced).startsWith("当前版本不再支持,请升级到新版本\n"));
        // The negative button on the forced dialog sets the forced flag to 1. After that, each tab
        // tap leaves the vip tab checked and shows a fresh dialog.
        forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> UpDataType.getForce_version() == 1);
        for (int tab : new int[]{R.id.recommend, R.id.appbox, R.id.mine}) {
            AlertDialog last = dialog();
            f.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((RadioButton) f.findViewById(R.id.vip)).isChecked());
            assertNotSame(last, dialog());
            assertTrue(dialog().isShowing());
        }
        // The box list was never inflated, because its tab never opened.
        assertNull(f.findViewById(R.id.box_listview));
        AlertDialog last = dialog();
        // Pausing and resuming, and then recreating, each show the forced dialog again.
        fc.pause().resume();
        assertNotSame(last, dialog());
        last = dialog();
        fc.recreate();
        assertNotSame(last, dialog());
        assertTrue(((RadioButton) fc.get().findViewById(R.id.vip)).isChecked());
    }

    @Test
    public void ipLocationThenCmd913OnceAndTabsReport918() throws Exception {
        // The 913 flag, the session id and the province are zeroed, so this start must look up the
        // location and register again.
        MyApplication.setCmd913(0);
        CmdParam.setSessionId(0);
        UserData.setProvince(null);
        // Counts taken before the start, so only new commands are checked.
        final int n913 = WebServer.commands(913).size(), n918 = WebServer.commands(918).size();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> CmdParam.getSessionId() > 0);
        assertEquals("北京市", UserData.getProvince());
        assertEquals("北京市", UserData.getCity());
        List<String> sent = WebServer.commands(913);
        assertEquals(n913 + 1, sent.size());
        assertTrue(sent.get(n913).contains("\tPROVINCE=北京市\tCITY=北京市\tVERSION=1.0.0\tOSVER="
                + Build.VERSION.RELEASE + "\tMODEL=" + Build.MODEL));

        UserData.setProvince(null);
        // A second start with the province cleared looks up the location again, yet the 913 count
        // checked below stays at one more than before.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserData.getProvince() != null);
        for (int tab : new int[]{R.id.recommend, R.id.appbox, R.id.mine, R.id.vip}) {
            a.findViewById(tab).performClick();
        }
        // The four tab taps must produce at least six new 918 records. Entries two to six of them
        // must carry the current session id.
        waitFor(() -> WebServer.commands(918).size() >= n918 + 6);
        assertEquals(n913 + 1, WebServer.commands(913).size());
        List<String> pos = new ArrayList<String>();
        for (String c : WebServer.commands(918).subList(n918 + 1, n918 + 6)) {
            assertTrue(c.contains("\tSESSIONID=" + CmdParam.getSessionId() + "\t"));
            // replaceAll keeps only what follows the last "\tPOS=". Sorted, the positions must
            // read 1, 1, 2, 3, 4.
            pos.add(c.replaceAll(".*\tPOS=", ""));
        }
        Collections.sort(pos);
        assertEquals("[1, 1, 2, 3, 4]", pos.toString());
    }

    @Test
    public void gameResultShowsErrnoAndReports903BackAsksFirst() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView six = a.findViewById(R.id.vip_six_tv01);
        // The tab text and the server address must be in place before the game tile is tapped.
        waitFor(() -> Network.getSrvIp() != null && six.getText().length() > 0);
        a.findViewById(R.id.vip_six01).performClick();
        ShadowActivity.IntentForResult game = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2106, game.requestCode);
        final int n903 = WebServer.commands(903).size();
        // A RESULT_OK carrying errno 1001 shows the message with "(1001)" appended, then reports a
        // 903 with ERR=1001 and LOGIN=0.
        shadowOf(a).receiveResult(game.intent, Activity.RESULT_OK, new Intent().putExtra("errno", 1001));
        assertEquals("Oops，大家太热情了，没有空位咯，请稍后再来(1001)", message(dialog()));
        waitFor(() -> WebServer.commands(903).size() > n903);
        assertTrue(WebServer.commands(903).get(n903).matches(
                "cmd=903\tACCOUNT=9998\tGAMEID=101\tGAMETIME=\\d+\tPROVINCE=.*\tERR=1001\tLOGIN=0\t.*"));
        AlertDialog shown = dialog();
        // A cancelled result leaves the same dialog, so nothing new is shown.
        shadowOf(a).receiveResult(game.intent, Activity.RESULT_CANCELED, new Intent().putExtra("errno", 1004));
        assertSame(shown, dialog());

        // Back is consumed and asks for confirmation. The negative button keeps the activity
        // running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("亲,真的要退出吗?", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
    }
}
