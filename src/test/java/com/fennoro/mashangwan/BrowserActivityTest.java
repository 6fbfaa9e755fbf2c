/*
 * Robolectric tests for the portal browser screen. They cover tab pages, link handling, the update
 * prompt, game start and its result report, app download, settings and the double back press.
 * Every test starts the stub servers and reports wifi as the active network. waitFor is the shared
 * polling helper, and AuthorActivityTest imports it too.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.player.KudouPlayer;
import com.fennoro.stubserver.StubServers;
import com.fennoro.stubserver.WebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    static final String PAGES = "http://www.game-service.example/mashangwannew/";
    private BrowserActivity ba;
    private WebView wv;

    @Before
    public void setUp() {
        StubServers.startAll();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Restores the stub's version so that the 9.9.9 update prompt does not carry into other
        // tests.
        WebServer.resetVersion();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 250 times with 20 ms sleeps, about 5 s, running main-looper tasks between
        // checks. The final assert fails the test on timeout.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Starts the screen and waits for its portal page (after the update check). */
    private void start() throws Exception {
        ba = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        wv = (WebView) ba.findViewById(R.id.wv1);
        waitFor(() -> (PAGES + "index.html").equals(shadowOf(wv).getLastLoadedUrl()));
    }

    private JavaScriptinterface page() {
        // The page's bridge object is registered under the name "android".
        return (JavaScriptinterface) shadowOf(wv).getJavascriptInterface("android");
    }

    static AlertDialog dialog() {
        // Returns the latest dialog, which is null until one has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String dialogText() {
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void portalAndTabPages() throws Exception {
        start();
        String[] pages = {"dongzuo", "wangyou", "erciyuan", "index"};
        int[] tabs = {R.id.tv_jieji, R.id.tv_yingyong, R.id.tv_erciyuan, R.id.tv_xiuxian};
        for (int i = 0; i < tabs.length; i++) {
            ba.findViewById(tabs[i]).performClick();
            assertEquals(PAGES + pages[i] + ".html", shadowOf(wv).getLastLoadedUrl());
            assertTrue(ba.findViewById(tabs[i]).isSelected());
            // Only the clicked tab is selected; the last tab wraps round to check the first. The
            // last tab loads index.html again.
            assertFalse(ba.findViewById(tabs[(i + 1) % 4]).isSelected());
        }
        // a link to its own page loads here, one to an outside site opens in the browser; a folder page finishes
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.shouldOverrideUrlLoading(wv, PAGES + "dongzuo.html");
        client.shouldOverrideUrlLoading(wv, "http://www.share-site.example/");
        // The page link loads in the WebView, while the outside link goes to another activity and
        // leaves the WebView's URL unchanged.
        assertEquals(PAGES + "dongzuo.html", shadowOf(wv).getLastLoadedUrl());
        assertEquals("http://www.share-site.example/", shadowOf(ba).getNextStartedActivity().getDataString());
        // A finished load of the folder URL itself shows the navigation bar.
        client.onPageFinished(wv, PAGES);
        assertEquals(View.VISIBLE, ba.findViewById(R.id.rl_nav_layout).getVisibility());
    }

    @Test
    public void newerVersionAsksToUpdateAndDownloadsTheChannelsApk() throws Exception {
        // A higher version from the stub triggers the prompt and its info text. With no channel
        // set, the download is msw.apk.
        WebServer.setVersion("9.9.9");
        WebServer.setInfo("修复问题");
        UserData.setChannel(null);
        start();
        waitFor(() -> dialog() != null);
        assertEquals(ba.getString(R.string.soft_update_title), shadowOf(dialog()).getTitle().toString());
        assertEquals("修复问题", dialogText());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(ba).peekNextStartedActivity() != null);
        assertTrue(shadowOf(ba).getNextStartedActivity().getData().getPath().endsWith("/msw.apk"));
    }

    @Test
    public void openAppStartsPlayerAndReportsItsResult() throws Exception {
        start();
        page().openApp(7);
        waitFor(() -> shadowOf(ba).peekNextStartedActivityForResult() != null);
        IntentForResult player = shadowOf(ba).getNextStartedActivityForResult();
        assertEquals(KudouPlayer.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(7, player.intent.getExtras().getInt("appid"));

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Captures stdout to check the 903 command that reports the player's error code; the
        // finally block puts stdout back.
        System.setOut(new PrintStream(log, true));
        try {
            shadowOf(ba).receiveResult(player.intent, Activity.RESULT_OK, new Intent().putExtra("errno", 1007));
            assertEquals("网络不佳，请检查网络后重试(1007)", dialogText());
            waitFor(() -> log.toString("UTF-8").contains("cmd <- cmd=903\tACCOUNT=$$\tGAMEID=7\t"));
            assertTrue(log.toString("UTF-8").contains("\tERR=1007"));
            // A cancelled result with no data is also delivered; the test only requires that it
            // causes no error.
            shadowOf(ba).receiveResult(player.intent, Activity.RESULT_CANCELED, null);
        } finally {
            System.setOut(out);
        }
    }

    /** On mobile data at start, then on wifi before the connectivity broadcast: each tap starts the game. */
    @Test
    public void openAppOnWifiAfterMobileStartsThePlayerEachTime() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        start();
        // Running setUp again switches the reported network to wifi without a connectivity
        // broadcast.
        setUp();
        for (int i = 0; i < 2; i++) {
            page().openApp(7);
            waitFor(() -> shadowOf(ba).peekNextStartedActivityForResult() != null);
            shadowOf(ba).getNextStartedActivityForResult();
        }
    }

    @Test
    public void downAppAsksThenDownloads() throws Exception {
        start();
        page().downApp("game.apk");
        assertEquals("马上下载game.apk吗?", dialogText());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(ba).peekNextStartedActivity() != null);
        Intent install = shadowOf(ba).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Downloading game.apk ends in a view intent for mswtest.apk.
        assertTrue(install.getData().getPath().endsWith("/mswtest.apk"));
    }

    @Test
    public void optionOpensSettings() throws Exception {
        start();
        page().option();
        assertEquals(SetActivity.class.getName(), shadowOf(ba).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() throws Exception {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ba.dispatchKeyEvent(back);
        // The first back press only shows a toast; the second finishes the screen.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(ba.isFinishing());
        ba.dispatchKeyEvent(back);
        assertTrue(ba.isFinishing());
    }
}
