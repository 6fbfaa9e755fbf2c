package com.fennoro.mashangwan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.stubserver.StubServers;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * Steps the page tests share: servers and wifi, the tab host as a fresh start opens it (featured tab, guest),
 * bounded waits; after each test the user and tab go back to that.
 */
public class PageSteps {
    @After
    public void freshStart() {
        UserData.Logout();
        UserData.setRadioButtonFlag(1);
    }

    public static MainActivity startMain() {
        StubServers.startAll();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UserData.setRadioButtonFlag(1);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("waited 6 s");
    }
}
