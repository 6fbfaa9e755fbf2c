/*
 * Robolectric tests that drive the account screens end to end: phone login, SMS registration,
 * password reset, social login with phone binding, and the settings server list. They work through
 * helpers imported from Screens, which type into fields, click views, wait for toasts or texts,
 * and hand over the next started screen. Login state is checked through UserData. IsLogin is 1
 * after a phone login, registration or reset, and 2 after a social login.
 */
package com.fennoro.mashangwan;

import static com.fennoro.mashangwan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.view.View;

import com.fennoro.mashangwan.config.configData;
import com.fennoro.mashangwan.utils.StartApp;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.util.Network;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        // Sets the flag to 4 before each test, the same value AuthorActivityTest expects after a
        // login.
        UserData.setRadioButtonFlag(4);
    }

    @Test
    public void phoneLoginShowsIdAndPointsOnMineTab() throws Exception {
        String phone = newPhone();
        int id = register(phone, "secret1");
        MainActivity main = start(MainActivity.class, new Intent());
        waitText(main, R.id.mine_login, "登录/注册");
        click(main, R.id.mine_login);
        LoginActivity login = next(LoginActivity.class);
        View commit = login.findViewById(R.id.login_commit);
        type(login, R.id.login_et_phone, "1471234567");
        type(login, R.id.login_et_password, "secret1");
        // The commit button stays disabled for a ten-digit number, for 14712345678, and for a
        // five-character password. It becomes enabled only with a number from newPhone and a
        // seven-character password.
        assertFalse(commit.isEnabled());
        type(login, R.id.login_et_phone, "14712345678");
        assertFalse(commit.isEnabled());
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, "12345");
        assertFalse(commit.isEnabled());
        // A wrong password for a registered number and an unregistered number each give their own
        // toast, and the screen stays open for another try.
        type(login, R.id.login_et_password, "secret2");
        assertTrue(commit.isEnabled());
        click(login, R.id.login_commit);
        waitToast("用户名或密码错误");
        type(login, R.id.login_et_phone, newPhone());
        click(login, R.id.login_commit);
        waitToast("该手机尚未注册");

        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, "secret1");
        click(login, R.id.login_commit);
        waitToast("登录成功");
        main = next(MainActivity.class);
        // After a good login the Mine tab shows the ID returned by register, zero points and the
        // phone number, and the login screen is finishing.
        waitText(main, R.id.mine_userId, "ID:" + id);
        waitText(main, R.id.fragment_mine_point, "0");
        assertEquals(phone, text(main, R.id.mine_login));
        assertTrue(login.isFinishing());
    }

    /** From the login screen to the SMS screen: a phone typed and "get code" tapped. */
    private static SmsActivity smsCode(LoginActivity login, int link, String phone) throws Exception {
        click(login, link);
        SmsActivity sms = next(SmsActivity.class);
        type(sms, R.id.sms_et_phone, phone);
        click(sms, R.id.sms_get);
        return sms;
    }

    @Test
    public void registerWithSmsCodeLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("DetailActivity", "no"));
        // Requesting a code with an empty number or a seven-digit number only raises a toast; the
        // real request follows with a newPhone number.
        SmsActivity sms = smsCode(login, R.id.logintoregister, "");
        assertEquals("注册账号", text(sms, R.id.sms_title));
        waitToast("请先输入手机号码");
        type(sms, R.id.sms_et_phone, "1391234");
        click(sms, R.id.sms_get);
        waitToast("手机号输入不对");

        String phone = newPhone();
        type(sms, R.id.sms_et_phone, phone);
        click(sms, R.id.sms_get);
        String code = code(phone);
        // The button stays disabled once a code has been requested; the comeBack checks below show
        // it enabled again with new text.
        assertFalse(sms.findViewById(R.id.sms_get).isEnabled());
        // Picks a code that is sure to differ from the real one: "1111" when the real code is
        // "0000", otherwise "0000".
        type(sms, R.id.sms_et_sms, code.equals("0000") ? "1111" : "0000");
        click(sms, R.id.sms_next);
        waitToast("验证码错误了");
        type(sms, R.id.sms_et_sms, code);
        click(sms, R.id.sms_next);
        waitToast("验证成功");
        PasswordActivity pw = next(PasswordActivity.class);
        assertEquals("设置密码", text(pw, R.id.password_title));
        type(pw, R.id.etpassword, "secret1");
        type(pw, R.id.etpassword2, "secret2");
        click(pw, R.id.password_commit);
        // Mismatched passwords are rejected before anything is registered.
        waitToast("密码不一致");
        type(pw, R.id.etpassword2, "secret1");
        click(pw, R.id.password_commit);
        waitToast("注册成功");
        next(MainActivity.class);
        assertEquals(1, UserData.IsLogin());
        assertEquals(phone, UserData.getUserPhone());
        // back on the SMS screen, the code button is free again
        comeBack(sms);
        assertEquals("重新获取验证码", text(sms, R.id.sms_get));
        assertTrue(sms.findViewById(R.id.sms_get).isEnabled());

        // A second registration with the same number is refused when the code is requested.
        sms = smsCode(login, R.id.logintoregister, phone);
        waitToast("手机号已注册");
    }

    @Test
    public void forgotPasswordResetsIt() throws Exception {
        String phone = newPhone();
        int id = register(phone, "oldpass1");
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("DetailActivity", "no"));
        // A reset for an unregistered number stops at the code request with a toast.
        SmsActivity sms = smsCode(login, R.id.logintoforget, newPhone());
        waitToast("手机号未注册");
        type(sms, R.id.sms_et_phone, phone);
        click(sms, R.id.sms_get);
        type(sms, R.id.sms_et_sms, code(phone));
        click(sms, R.id.sms_next);
        PasswordActivity pw = next(PasswordActivity.class);
        assertEquals("重置密码", text(pw, R.id.password_title));
        type(pw, R.id.etpassword, "newpass1");
        type(pw, R.id.etpassword2, "newpass1");
        click(pw, R.id.password_commit);
        waitToast("密码修改成功");
        next(MainActivity.class);
        assertEquals(1, UserData.IsLogin());
        // A reset logs in as the same account, since the ID matches the one from registration.
        assertEquals(id, UserData.getUserId());

        // The original login screen is reused, and the old password no longer works.
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, "oldpass1");
        click(login, R.id.login_commit);
        waitToast("用户名或密码错误");
        type(login, R.id.login_et_password, "newpass1");
        click(login, R.id.login_commit);
        waitToast("登录成功");
    }

    @Test
    public void socialLoginThenBindPhoneShowsItMasked() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("DetailActivity", "no"));
        click(login, R.id.login_qq);
        MainActivity main = next(MainActivity.class);
        // A QQ login gives IsLogin 2, the nick "QQ user" and no bound phone.
        assertEquals(2, UserData.IsLogin());
        waitText(main, R.id.mine_unbind_phone, "未绑定");
        assertEquals("QQ user", text(main, R.id.mine_login));

        click(main, R.id.bind_phone);
        SmsActivity sms = next(SmsActivity.class);
        assertEquals("绑定手机", text(sms, R.id.sms_title));
        String phone = newPhone();
        type(sms, R.id.sms_et_phone, phone);
        click(sms, R.id.sms_get);
        type(sms, R.id.sms_et_sms, code(phone));
        click(sms, R.id.sms_next);
        PasswordActivity pw = next(PasswordActivity.class);
        type(pw, R.id.etpassword, "secret1");
        type(pw, R.id.etpassword2, "secret1");
        click(pw, R.id.password_commit);
        waitToast("绑定手机成功");
        main = next(MainActivity.class);
        // The bound number is masked as its first three digits, four stars and digits 8 to 11; for
        // example, 13912345678 shows as 139****5678.
        waitText(main, R.id.mine_unbind_phone, phone.substring(0, 3) + "****" + phone.substring(7));
        assertEquals("QQ user", text(main, R.id.mine_login));
        // Binding a phone keeps the account a social login.
        assertEquals(2, UserData.IsLogin());
    }

    @Test
    public void socialLoginFailedOrCancelledHidesProgress() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("DetailActivity", "no"));
        // The fields are filled first so the commit button starts enabled; the test then checks
        // that a failed or cancelled social login leaves it enabled.
        type(login, R.id.login_et_phone, newPhone());
        type(login, R.id.login_et_password, "secret1");
        // nextOutcome decides how the next social login ends: first an error with its toast, then
        // a cancel.
        ShareSDK.nextOutcome = ShareSDK.OUTCOME_ERROR;
        click(login, R.id.login_weixin);
        waitToast("登录失败");
        idle();
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertTrue(login.findViewById(R.id.login_commit).isEnabled());

        ShareSDK.nextOutcome = ShareSDK.OUTCOME_CANCEL;
        click(login, R.id.login_weibo);
        idle();
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertTrue(login.findViewById(R.id.login_commit).isEnabled());
    }

    /** Picks an entry of the settings' server list (its dialog is closed by hand: under Robolectric it stays up). */
    private static void environment(SetActivity set, int which) throws Exception {
        // Row 0 of the settings list opens the server choice dialog, and `which` picks the entry
        // within it.
        set.getListView().performItemClick(null, 0, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getListView().performItemClick(null, which, which);
        d.dismiss();
        idle();
    }

    @Test
    public void settingsSwitchCommandHostAndPlayerDebug() throws Exception {
        // Logging in first makes the settings entry visible on the Mine tab.
        UserData.Login(register("13000000000", "secret1"), 1);
        UserData.setUserPhone("13000000000");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_set).getVisibility());
        click(main, R.id.mine_set);
        SetActivity set = next(SetActivity.class);
        configData.setCmdurl("127.0.0.3");
        try {
            environment(set, 1);
            LoginActivity login = start(LoginActivity.class, new Intent().putExtra("DetailActivity", "no"));
            type(login, R.id.login_et_phone, "13000000000");
            type(login, R.id.login_et_password, "secret1");
            click(login, R.id.login_commit);
            waitToast("登录成功");

            environment(set, 0);
            click(login, R.id.login_commit);
            waitToast("登录失败了");
        } finally {
            // The default host is restored even if an assertion fails, so later tests use it.
            configData.setCmdurl("www.game-service.example");
        }

        // Row 1 of the settings list is tapped here; the player intent below must then carry debug
        // 1.
        set.getListView().performItemClick(null, 1, 1);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StartApp.beginSpeedReady(main);
        // Polls at most 100 times for the address; it stays set for later tests in the same
        // process.
        for (int i = 0; i < 100 && Network.getSrvIp() == null; i++) {
            idle();
        }
        StartApp.openApp(main, 7, 3);
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, player.getIntExtra("debug", 0));
    }
}
