/*
 * Runs the speed test from its screen against the stub servers with wifi reported as active. The
 * test then checks that the screen shows the same speed and drop values that Network stored, as
 * two-decimal strings.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.fennoro.stubserver.StubServers;
import com.fennoro.util.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CheckSpeedActivityTest {

    @Test
    public void buttonRunsSpeedTestAndShowsResult() throws Exception {
        StubServers.startAll();
        CheckSpeedActivity activity = Robolectric.buildActivity(CheckSpeedActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Button button = (Button) activity.findViewById(R.id.speed_new_btn);
        TextView speed = (TextView) activity.findViewById(R.id.speed_speed);

        button.performClick();
        // Waits up to 200 × 20 ms, about 4 s, for a speed text such as "123.45kb/s", running
        // main-looper tasks between checks.
        for (int i = 0; i < 200 && !speed.getText().toString().matches("\\d+\\.\\d\\dkb/s"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("重新检测", button.getText().toString());
        // A positive speed shows that at least one echo came back, because Network sets its
        // results only then.
        assertTrue(Network.getTestSpeed() > 0);
        // The screen's texts must match Network's stored results exactly, so both use Locale.US
        // with two decimals.
        assertEquals(String.format(Locale.US, "%.2fkb/s", Network.getTestSpeed()), speed.getText().toString());
        assertEquals(String.format(Locale.US, "丢包率：%.2f%%", Network.getTestDrops()),
                ((TextView) activity.findViewById(R.id.speed_drop)).getText().toString());
        assertEquals("当前连接信号为：wifi", ((TextView) activity.findViewById(R.id.speed_net_type)).getText().toString());
    }
}
