/*
 * Robolectric test of SMS registration against StubServers. SmsCheckActivity sends a code for a
 * fresh phone number, and the test reads that code back from WebServer and enters it.
 * PasswordActivity then registers the number and logs the user in. waitToast runs the main looper
 * and polls the latest toast up to 250 times at 20 ms (about 5 s).
 */
package com.netease.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.stubserver.StubServers;
import com.fennoro.stubserver.WebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsCheckActivityTest {

    private static void waitToast(String text) throws Exception {
        for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeThenRegisterLogsIn() throws Exception {
        StubServers.startAll();
        // 158 plus the last eight digits of nanoTime, zero-padded; for example, nanoTime
        // 1234567890123 gives 15867890123, so repeated runs rarely reuse a number already
        // registered.
        String phone = "158" + String.format("%08d", System.nanoTime() % 100000000L);
        Intent start = new Intent().putExtra("phone", phone).putExtra("validateType", 0);
        SmsCheckActivity sms = Robolectric.buildActivity(SmsCheckActivity.class, start).setup().get();
        assertEquals("验证短信将发送至" + phone, ((TextView) sms.findViewById(R.id.tv_regchk)).getText().toString());
        String code = null;
        // Setup starts sending the code, so poll WebServer for about 5 s. If no code comes, the
        // field gets null and the "验证成功" toast wait fails.
        for (int i = 0; i < 250 && code == null; i++) {
            Thread.sleep(20);
            code = WebServer.codeFor(phone);
        }
        ((EditText) sms.findViewById(R.id.edt_smschk_value)).setText(code);
        sms.findViewById(R.id.btn_smschk_next).performClick();
        waitToast("验证成功");
        Intent next = shadowOf(sms).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(sms.isFinishing());

        PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
        ((EditText) pw.findViewById(R.id.edt_password)).setText("secret1");
        ((EditText) pw.findViewById(R.id.edt_password_again)).setText("secret1");
        pw.findViewById(R.id.btn_password_OK).performClick();
        waitToast("注册成功");
        assertEquals(1, UserData.IsLogin());
        assertEquals(phone, UserData.getUserAccount());
        assertEquals(phone, UserData.getUserPhone());
        assertTrue(pw.isFinishing());
        // UserData is used statically, so log out to keep this login from reaching other tests.
        UserData.Logout();
    }
}
