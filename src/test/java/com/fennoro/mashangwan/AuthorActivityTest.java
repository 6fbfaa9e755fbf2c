/*
 * Robolectric tests for the sign-in screen against the stub servers. They cover a phone login with
 * right and wrong passwords, a reply arriving after the screen is destroyed, the register and
 * forgot-password buttons, and social login with cancel and success. Each check waits, through
 * BrowserActivityTest.waitFor, for the toast or the finish that the asynchronous command reply
 * triggers.
 */
package com.fennoro.mashangwan;

import static com.fennoro.mashangwan.BrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.stubserver.CommandServer;
import com.fennoro.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthorActivityTest {

    private static AuthorActivity login(String phone, String pw) throws Exception {
        AuthorActivity aa = Robolectric.buildActivity(AuthorActivity.class).setup().get();
        ((EditText) aa.findViewById(R.id.edt_auth_phone)).setText(phone);
        ((EditText) aa.findViewById(R.id.edt_auth_pw)).setText(pw);
        // Clears earlier toasts so that the wait returns only on the toast caused by this click.
        ShadowToast.reset();
        aa.findViewById(R.id.btn_auth_load).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return aa;
    }

    @Test
    public void loginWithRegisteredPhoneAndWrongPassword() throws Exception {
        StubServers.startAll();
        // Builds an eleven-digit number from the clock; for example, nanoTime % 100000000 = 4567
        // gives "13800004567".
        String phone = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        // Registers the number with secret1; the wrong password then gets the password error, not
        // the unregistered-number error.
        Cmd2Sev.cmd900(phone, "secret1", RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));

        AuthorActivity aa = login(phone, "secret9");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserData.IsLogin());

        aa = login(phone, "secret1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UserData.IsLogin());
        assertEquals(phone, UserData.getUserAccount());
        assertEquals(phone, UserData.getUserPhone());
        assertEquals(MainActivity.class.getName(), shadowOf(aa).getNextStartedActivity().getComponent().getClassName());
        // A successful login opens MainActivity with the flag set to 4 and finishes this screen.
        assertEquals(4, UserData.getRadioButtonFlag());
        assertTrue(aa.isFinishing());
    }

    @Test
    public void replyAfterTheScreenIsLeftStillShowsItsToast() throws Exception {
        StubServers.startAll();
        ActivityController<AuthorActivity> ac = Robolectric.buildActivity(AuthorActivity.class).setup();
        ((EditText) ac.get().findViewById(R.id.edt_auth_phone)).setText("15300000000");
        ((EditText) ac.get().findViewById(R.id.edt_auth_pw)).setText("secret1");
        ShadowToast.reset();
        synchronized (CommandServer.class) { // the stand-in answers under this lock: the reply comes once the screen is gone
            ac.get().findViewById(R.id.btn_auth_load).performClick();
            ac.pause().stop().destroy();
        }
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The number is expected to be unregistered, so the toast must be the not-registered one
        // even though the activity no longer exists.
        assertEquals("该手机尚未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerAndForgotOpenSmsFlow() {
        int[] buttons = {R.id.btn_auth_register, R.id.btn_auth_forget};
        String[] titles = {"注册账号", "忘记密码"};
        for (int i = 0; i < 2; i++) {
            AuthorActivity aa = Robolectric.buildActivity(AuthorActivity.class).setup().get();
            aa.findViewById(buttons[i]).performClick();
            Intent sms = shadowOf(aa).getNextStartedActivity();
            assertEquals(SmsActivity.class.getName(), sms.getComponent().getClassName());
            assertEquals(titles[i], sms.getStringExtra("title"));
            // validateType is 0 for register and 1 for forgot password, matching the loop index.
            assertEquals(i, sms.getIntExtra("validateType", -1));
            assertTrue(aa.isFinishing());
        }
    }

    @Test
    public void socialLoginSendsCmd902AndCancelFreesTheButtons() throws Exception {
        StubServers.startAll();
        // Logging out first ensures that the later IsLogin of 2 comes from this QQ login.
        UserData.Logout();
        AuthorActivity aa = Robolectric.buildActivity(AuthorActivity.class).setup().get();
        ShareSDK.nextOutcome = ShareSDK.OUTCOME_CANCEL;
        aa.onClick(aa.findViewById(R.id.imgbtn_auth_weibo));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, aa.findViewById(R.id.auth_progress).getVisibility());
        // A cancelled social login hides the progress view and enables the back and register
        // buttons again.
        assertTrue(aa.findViewById(R.id.imgbtn_auth_back).isEnabled() && aa.findViewById(R.id.btn_auth_register).isEnabled());

        aa.onClick(aa.findViewById(R.id.imgbtn_auth_qq));
        waitFor(aa::isFinishing);
        assertEquals(2, UserData.IsLogin());
        assertEquals("QQ user", UserData.getUserNick());
        assertEquals(MainActivity.class.getName(), shadowOf(aa).getNextStartedActivity().getComponent().getClassName());
        // Logs out again so the social login does not carry over into other tests.
        UserData.Logout();
    }
}
