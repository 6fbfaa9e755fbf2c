/*
 * End-to-end tests of the news screen ZxWebActivity and the game screen WebActivity, reached
 * through MainActivity's lists against the stub web server. openFirst taps the first data row of a
 * tab's list and builds the screen from the intent that tap started. The test then checks the
 * loaded URL, what the share button hands to ShareSDK, and, through pageBridge, the JavaScript
 * object bound as "android". ShareSDK.lastShare and ShadowAlertDialog are shared statics, so
 * pageBridge resets each one before the step it checks. A third test opens both screens offline
 * and expects a refresh, once wifi is back, to load the item.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.fennoro.mashangwan.utils.JavaScriptinterface;
import com.fennoro.player.KudouPlayer;
import com.fennoro.stubserver.WebServer;
import com.fennoro.util.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends PageSteps {

    /** Taps the list's first row once it shows; the screen it opens, built from the intent it started. */
    private static <T extends Activity> T openFirst(MainActivity main, int tab, int listId, Class<T> page)
            throws Exception {
        // The tab click switches fragments and the list may be inflated later, hence waiting for
        // the view itself before reading it.
        main.findViewById(tab).performClick();
        waitFor(() -> main.findViewById(listId) != null);
        final ListView list = (ListView) main.findViewById(listId);
        // The count includes header and footer views, so data rows exist only when it exceeds
        // both. The first data row sits at getHeaderViewsCount(): with one header, that is
        // position 1.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && list.getItemAtPosition(list.getHeaderViewsCount()) != null);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // Building the screen from the captured intent gives it the same extras the list put in,
        // as a real launch would.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * The page starts a game, which ends with an error code (shown, and sent with cmd903), then with no result data;
     * it asks for a share and a login too, which only the detail page does.
     */
    private static void pageBridge(Activity activity, WebView web) throws Exception {
        // The page's bridge is whatever object the screen registered under the name "android"; the
        // cast fails if another type is bound there.
        JavaScriptinterface js = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
        js.openApp(401, 1);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(KudouPlayer.class.getName(), player.getComponent().getClassName());
        // The cmd903 count is taken before the result so the later check looks only at the command
        // sent for this error, not ones from earlier steps or tests.
        int n903 = WebServer.commands(903).size();
        ShadowAlertDialog.reset();
        // A result carrying errno 1001 must both show this dialog text and report the error to the
        // server. The reset just before ensures getLatestAlertDialog returns this result's dialog.
        shadowOf(activity).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("errno", 1001));
        assertEquals("Oops，大家太热情了，没有空位咯，请稍后再来(1001)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitFor(() -> WebServer.commands(903).size() > n903);
        // Fields are tab-separated. The pattern pins only cmd, GAMEID and ERR and allows any
        // fields between them.
        assertTrue(WebServer.commands(903).get(n903).matches("cmd=903\t.*\tGAMEID=401\t.*\tERR=1001\t.*"));
        // A cancelled result with null data must neither crash nor finish the screen, as the final
        // isFinishing check confirms.
        shadowOf(activity).receiveResult(player, Activity.RESULT_CANCELED, null);
        ShareSDK.lastShare = null;
        js.shareApp("x");
        js.mswlogin(1);
        // On these screens shareApp and mswlogin have no effect: no share is recorded and no
        // screen is started.
        assertNull(ShareSDK.lastShare);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newsAndBoxPagesLoadTheirItemAndShareIt() throws Exception {
        MainActivity main = startMain();
        // Waits until Network has a server address before any page is opened.
        waitFor(() -> Network.getSrvIp() != null);
        String news = "http://www.game-service.example/msw/zx/501.html";
        ZxWebActivity zx = openFirst(main, R.id.recommend, R.id.gameinfo_listview, ZxWebActivity.class);
        WebView web = (WebView) zx.findViewById(R.id.zxwv);
        assertEquals(news, shadowOf(web).getLastLoadedUrl());
        zx.findViewById(R.id.zxweb_share).performClick();
        assertEquals("国庆活动开启，签到送双倍积分", ShareSDK.lastShare.getTitle());
        assertEquals("七天假期每日签到积分翻倍", ShareSDK.lastShare.getText());
        assertEquals(news, ShareSDK.lastShare.getUrl());
        pageBridge(zx, web);

        String box = "http://www.game-service.example/msw/box/401.html";
        WebActivity game = openFirst(main, R.id.appbox, R.id.box_listview, WebActivity.class);
        web = (WebView) game.findViewById(R.id.wv);
        assertEquals(box, shadowOf(web).getLastLoadedUrl());
        game.findViewById(R.id.web_share).performClick();
        assertEquals("欢迎加入萌宠农场的世界", ShareSDK.lastShare.getTitle());
        // The game page shares a fixed terminal page, not the box URL it loaded.
        assertEquals("http://www.game-service.example/Terminal.html", ShareSDK.lastShare.getUrl());
        pageBridge(game, web);
    }

    @Test
    public void pagesOpenedOfflineLoadTheirItemOnRefreshOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline when both screens are created;
        // setWifi then brings the connection back before onRefresh.
        shadowOf(cm).setActiveNetworkInfo(null);
        String box = "http://www.game-service.example/msw/box/412.html";
        // Both screens read the same url and title extras, so one intent serves for both.
        Intent item = new Intent().putExtra("url", box).putExtra("title", "龙骑传说");
        WebActivity game = Robolectric.buildActivity(WebActivity.class, item).setup().get();
        ZxWebActivity zx = Robolectric.buildActivity(ZxWebActivity.class, item).setup().get();
        MainActivityTest.setWifi();
        game.onRefresh();
        zx.onRefresh();
        assertEquals(box, shadowOf((WebView) game.findViewById(R.id.wv)).getLastLoadedUrl());
        assertEquals(box, shadowOf((WebView) zx.findViewById(R.id.zxwv)).getLastLoadedUrl());
    }
}
