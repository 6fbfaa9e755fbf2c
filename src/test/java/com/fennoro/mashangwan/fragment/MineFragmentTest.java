/*
 * Tests the mine tab of MainActivity for a user registered anew through Screens helpers. The daily
 * sign-in adds 10 points once, and the button stays disabled after a restart. Logout through the
 * confirm dialog returns the tab to its guest view, which also holds after a restart while both
 * device ids stay unchanged. Login state lives in UserData, whose setSharePer4User and
 * getSharePer4User calls bracket the restarts.
 */
package com.fennoro.mashangwan.fragment;

import static com.fennoro.mashangwan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennoro.mashangwan.MainActivity;
import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.Screens;
import com.fennoro.mashangwan.utils.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        // Flag 4 makes MainActivity start on this tab; the mine views are looked up right after
        // start.
        UserData.setRadioButtonFlag(4);
    }

    private static MainActivity loggedIn() throws Exception {
        String phone = newPhone();
        // register creates a server account, and its id becomes the logged-in user.
        UserData.Login(register(phone, "secret1"), 1);
        UserData.setUserPhone(phone);
        // Starts from the guest placeholder, so seeing 0 proves the server's points replaced it.
        UserData.setPoint("--");
        UserData.setSharePer4User(RuntimeEnvironment.getApplication());
        return start(MainActivity.class, new Intent());
    }

    @Test
    public void dailySignAddsPointsOnce() throws Exception {
        MainActivity main = loggedIn();
        // A new account has 0 points; one sign-in brings it to 10.
        waitText(main, R.id.fragment_mine_point, "0");
        assertEquals("签到", text(main, R.id.fragment_mine_sign));
        click(main, R.id.fragment_mine_sign);
        waitText(main, R.id.fragment_mine_point, "10");
        waitToast("签到成功\t\r\n积分+10");
        assertEquals("已签到", text(main, R.id.fragment_mine_sign));
        assertFalse(main.findViewById(R.id.fragment_mine_sign).isEnabled());

        // A new MainActivity reloads the state: the signed status and 10 points come back, so a
        // second sign-in is not offered.
        main = start(MainActivity.class, new Intent());
        waitText(main, R.id.fragment_mine_sign, "已签到");
        assertEquals("10", text(main, R.id.fragment_mine_point));
        assertFalse(main.findViewById(R.id.fragment_mine_sign).isEnabled());
    }

    @Test
    public void logoutShowsGuestViewAfterRestartToo() throws Exception {
        MainActivity main = loggedIn();
        // Both device ids are read before logout so the end of the test can show logout keeps
        // them.
        String devId = UserData.getDevId(), shortId = UserData.getM_szDevIDFennoro();
        waitText(main, R.id.mine_userId, "ID:" + UserData.getUserId());
        click(main, R.id.mine_exit);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("亲,是要退出登录吗?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertGuest(main);

        // Logs in again only in memory. getSharePer4User must then restore the logged-out state,
        // since assertGuest expects IsLogin to be 0.
        UserData.Login(1, 1);
        UserData.getSharePer4User(RuntimeEnvironment.getApplication());
        main = start(MainActivity.class, new Intent());
        assertGuest(main);
        assertEquals(devId, UserData.getDevId());
        assertEquals(shortId, UserData.getM_szDevIDFennoro());
    }

    private static void assertGuest(MainActivity main) throws Exception {
        assertEquals(0, UserData.IsLogin());
        waitText(main, R.id.mine_login, "登录/注册");
        assertEquals(View.GONE, main.findViewById(R.id.mine_userId).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_exit).getVisibility());
        assertEquals("--", text(main, R.id.fragment_mine_point));
        assertEquals("签到", text(main, R.id.fragment_mine_sign));
    }
}
