/*
 * Runs the detail web page screen under Robolectric. The first test taps a banner on the main
 * screen and takes the started intent, whose "url" extra carries the page with the current user id
 * appended. With that intent it builds the detail activity and checks, in order, how the web view
 * client routes links, the share button's reload, the JavaScript bridge's game launch and the
 * login round trip that brings the page back for the new user. The second test takes the network
 * away and expects the bundled offline page. User and tab state are static, and PageSteps resets
 * them after each test.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennoro.mashangwan.utils.JavaScriptinterface;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.player.KudouPlayer;
import com.fennoro.util.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends PageSteps {

    @Test
    public void bannerPageSharesStartsItsGameAndComesBackAfterLogin() throws Exception {
        MainActivity main = startMain();
        final ViewGroup banner = (ViewGroup) main.findViewById(R.id.convenientBanner);
        // A banner child is tapped only once the banner holds more than three children and the
        // server address is known. waitFor polls for up to 300 × 20 ms.
        waitFor(() -> banner.getChildCount() > 3 && Network.getSrvIp() != null);
        banner.getChildAt(0).performClick();
        String page = "http://www.game-service.example/msw/act/act1.html?useID=";
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(page + UserData.getUserId(), intent.getStringExtra("url"));

        // The controller is kept so that the lifecycle can be driven again further down.
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity detail = c.get();
        WebView wv = (WebView) detail.findViewById(R.id.detail_wv);
        final ShadowWebView web = shadowOf(wv);
        assertEquals(page + UserData.getUserId(), web.getLastLoadedUrl());
        assertEquals("新游首发", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        // a link to an outside site opens in the browser, not under the page's bridge
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.share-site.example/"));
        // A true return means the activity handled the link itself, by starting an intent whose
        // data is that link.
        assertEquals("http://www.share-site.example/", shadowOf(detail).getNextStartedActivity().getDataString());
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(wv, page));

        // a share there earns its reward (cmd908), then the page reloads
        detail.findViewById(R.id.detail_share).performClick();
        // Exactly one reload shows that finishing the share reloaded the page once.
        waitFor(() -> web.getReloadInvocations() == 1);
        assertEquals("新游首发", ShareSDK.lastShare.getTitle());
        // The shared URL has no user id query, unlike the URL the page loads.
        assertEquals("http://www.game-service.example/msw/act/act1.html", ShareSDK.lastShare.getUrl());

        // the page starts its game; back from the player the page loads again
        JavaScriptinterface js = (JavaScriptinterface) web.getJavascriptInterface("android");
        // The second argument comes back as the player intent's "appid" extra.
        js.openApp(101, 1);
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(KudouPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("appid", 0));
        // Blanking the view first means the page URL can only be the last one loaded if the
        // restart below loads it again.
        wv.loadUrl("about:blank");
        c.pause().stop().restart().start().resume();
        assertEquals(page + UserData.getUserId(), web.getLastLoadedUrl());

        // the page asks for a login: through login back to the same page, for the new user
        js.mswlogin(1);
        // The login request finishes the detail screen at once, and the login screen is built from
        // the intent it started.
        assertTrue(detail.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.login_weixin).performClick();
        // peek leaves the intent queued, so the next statement can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        DetailActivity back = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // An id above 10000 shows that the login replaced the guest user.
        assertTrue(UserData.getUserId() > 10000);
        wv = (WebView) back.findViewById(R.id.detail_wv);
        ShadowWebView web2 = shadowOf(wv);
        assertEquals(page + UserData.getUserId(), web2.getLastLoadedUrl());
        assertEquals("新游首发", ((TextView) back.findViewById(R.id.detail_title)).getText().toString());
        wv.loadUrl("about:blank");
        // This is the pull-to-refresh callback. After the blank load it reloads the page with the
        // new user's id.
        back.onRefresh();
        assertEquals(page + UserData.getUserId(), web2.getLastLoadedUrl());
    }

    @Test
    public void offlineShowsTheNoNetworkPageWithoutPullToRefresh() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the activity sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("url", "http://www.game-service.example/msw/act/act1.html")).setup().get();
        assertEquals("file:///android_asset/noweb.html",
                shadowOf((WebView) detail.findViewById(R.id.detail_wv)).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_refresh_layout).getVisibility());
    }
}
