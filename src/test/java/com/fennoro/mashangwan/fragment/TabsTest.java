/*
 * Robolectric tests of MainActivity's vip, recommend, appbox and mine tabs against stub servers on
 * wifi. The vip tab fills its six-item block, banner and two lists from the server, keeps the
 * lists from storage when the web server is down, and reloads on refresh. The news and box lists
 * load more rows at the end, reset on pull-down, and open the tapped item's page; the box tab also
 * switches category and starts a game. As a guest, the mine tab sends both buttons to login. main
 * builds the activity on a tab, waitFor polls asynchronous loads, and toEnd and pull drive
 * MyListView.
 */
package com.fennoro.mashangwan.fragment;

import static org.junit.Assert.*;
import static com.fennoro.mashangwan.MainActivityTest.setWifi;
import static com.fennoro.mashangwan.MainActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennoro.mashangwan.LoginActivity;
import com.fennoro.mashangwan.MainActivity;
import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.WebActivity;
import com.fennoro.mashangwan.ZxWebActivity;
import com.fennoro.mashangwan.adapter.XVipRecyclerViewAdapter;
import com.fennoro.mashangwan.model.GameInfoDetail;
import com.fennoro.mashangwan.model.MyData;
import com.fennoro.mashangwan.utils.MyListView;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.player.KudouPlayer;
import com.fennoro.stubserver.StubServers;
import com.fennoro.stubserver.WebServer;
import com.fennoro.util.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Before
    public void setUp() {
        StubServers.startAll();
        // Other tests leave the radio button flag at 4, so each test here resets it to start from
        // the same state.
        UserData.setRadioButtonFlag(1);
        setWifi();
    }

    static MainActivity main(int tab) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(tab).performClick();
        // Idling the main looper runs the fragment switch and any work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static int count(MainActivity a, int id) {
        RecyclerView.Adapter ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        return ad.getItemCount();
    }

    static String titles(ListAdapter ad) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            // Box rows hold MyData and news rows GameInfoDetail; any other item type fails the
            // cast.
            sb.append(o instanceof MyData ? ((MyData) o).getAppTitle() : ((GameInfoDetail) o).getZxTitle()).append(',');
        }
        return sb.toString();
    }

    // scrolled to the last row: the list stops there
    static void toEnd(MyListView lv) {
        // Scrolling far past the end and then reporting idle is what the list takes as reaching
        // the bottom.
        lv.scrollListBy(5000);
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void pull(MyListView lv) {
        // Scrolls to the top first, then drags from y 100 to 900, an 800-pixel pull downward.
        lv.scrollListBy(-5000);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
    }

    @Test
    public void featuredFromServerKeptInDbWhenDownPullRefreshes() throws Exception {
        final MainActivity a = main(R.id.vip);
        final TextView six6 = a.findViewById(R.id.vip_six_tv06);
        // Waits for both the six-item block's last text and the 4-row list, since they load
        // separately.
        waitFor(() -> six6.getText().length() > 0 && count(a, R.id.vip_listview) == 4);
        assertEquals("星海远航", ((TextView) a.findViewById(R.id.vip_six_tv01)).getText().toString());
        assertEquals("机甲前线", six6.getText().toString());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.convenientBanner)).getChildCount() - 1);
        assertEquals(4, count(a, R.id.new_vip_recyclerview));
        XVipRecyclerViewAdapter list = (XVipRecyclerViewAdapter) ((RecyclerView) a.findViewById(R.id.vip_listview)).getAdapter();
        assertEquals("深海探险", list.getData().get(0).getJpTitle());

        // With the web server down, the version check's failure dialog shows. Both lists still
        // have 4 rows, but the six-item block stays empty.
        WebServer.setDown(true);
        final MainActivity b;
        try {
            b = main(R.id.vip);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("主人，获取版本信息失败。-_-!",
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(4, count(b, R.id.new_vip_recyclerview));
            assertEquals(4, count(b, R.id.vip_listview));
            assertEquals("", ((TextView) b.findViewById(R.id.vip_six_tv01)).getText().toString());
        } finally {
            // Restored in finally so a failing assertion does not leave the server down for later
            // tests.
            WebServer.setDown(false);
        }
        ((SwipeRefreshLayout.OnRefreshListener) b.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        final TextView b6 = b.findViewById(R.id.vip_six_tv06);
        waitFor(() -> b6.getText().length() > 0);
        assertEquals("机甲前线", b6.getText().toString());
    }

    @Test
    public void newsPagesPullAndTapOpensPage() throws Exception {
        MainActivity a = main(R.id.recommend);
        final MyListView lv = a.findViewById(R.id.gameinfo_listview);
        final ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The first page holds 4 rows, toEnd adds 2 for 6, and a pull reloads the first page back
        // to 4.
        waitFor(() -> ad.getCount() == 4);
        assertTrue(titles(ad).startsWith("国庆活动开启，签到送双倍积分,新游上线：星海远航,"));
        toEnd(lv);
        waitFor(() -> ad.getCount() == 6);
        assertEquals(6, ad.getCount());
        pull(lv);
        waitFor(() -> ad.getCount() == 4);
        assertEquals(4, ad.getCount());

        // The first data row opens 501, as the web page tests show, so position 2 is the second
        // row, item 502, behind one header.
        lv.performItemClick(null, 2, 2);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ZxWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://www.game-service.example/msw/zx/502.html", i.getStringExtra("url"));
    }

    @Test
    public void boxCategoriesPagesTapAndPlay() throws Exception {
        final MainActivity a = main(R.id.appbox);
        final RadioGroup tabs = a.findViewById(R.id.box_tabs);
        final MyListView lv = a.findViewById(R.id.box_listview);
        final ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // Five category buttons appear; the first is checked and lists 4 rows, and toEnd adds the
        // fifth.
        waitFor(() -> tabs.getChildCount() == 5 && ad.getCount() == 4);
        assertEquals("休闲", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        toEnd(lv);
        waitFor(() -> ad.getCount() == 5);
        assertEquals("萌宠农场,方块消除,泡泡射手,钓鱼达人,甜品小店,", titles(ad));

        // The second category holds two games. Position 2 is its second row, 龙骑传说, whose box page
        // is 412.
        tabs.getChildAt(1).performClick();
        waitFor(() -> titles(ad).startsWith("剑影江湖"));
        assertEquals("剑影江湖,龙骑传说,", titles(ad));
        lv.performItemClick(null, 2, 2);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://www.game-service.example/msw/box/412.html", i.getStringExtra("url"));
        assertEquals("龙骑传说", i.getStringExtra("title"));

        // Waits for the server address before tapping the play button of the first row.
        waitFor(() -> Network.getSrvIp() != null);
        ad.getView(0, null, lv).findViewById(R.id.shiwan).performClick();
        ShadowActivity.IntentForResult game = shadowOf(a).getNextStartedActivityForResult();
        // The play button starts the player for a result with request code 2106 and stores the
        // row's game name in UserData.
        assertEquals(2106, game.requestCode);
        assertEquals(KudouPlayer.class.getName(), game.intent.getComponent().getClassName());
        assertEquals("剑影江湖", UserData.getGameName());
    }

    @Test
    public void mineAsGuestShowsLoginAndSignIn() throws Exception {
        MainActivity a = main(R.id.mine);
        TextView login = a.findViewById(R.id.mine_login);
        Button sign = a.findViewById(R.id.fragment_mine_sign);
        assertEquals("登录/注册", login.getText().toString());
        assertEquals("签到", sign.getText().toString());
        assertTrue(sign.isEnabled());
        assertEquals("--", ((TextView) a.findViewById(R.id.fragment_mine_point)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.mine_userId).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mine_exit).getVisibility());
        // A guest tapping sign-in is sent to login like the login text itself.
        sign.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
