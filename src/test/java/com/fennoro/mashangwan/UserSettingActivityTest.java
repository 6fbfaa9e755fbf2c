/*
 * Checks that the settings screen is declared in the manifest, so an explicit intent resolves to
 * it. Once created, its window must show exactly one view with the text 设置.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    @Test
    public void opensFromTheManifestWithItsTitle() {
        Context app = RuntimeEnvironment.getApplication();
        Intent i = new Intent().setClassName(app, UserSettingActivity.class.getName());
        // resolveActivity returns null when no manifest entry matches the explicit class name,
        // which this assertion rules out.
        assertNotNull(app.getPackageManager().resolveActivity(i, 0));
        Activity a = Robolectric.buildActivity(UserSettingActivity.class, i).setup().get();
        ArrayList<View> title = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT collects every view whose text contains the string, so a count of 1
        // also means no second view repeats it.
        a.getWindow().getDecorView().findViewsWithText(title, "设置", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }
}
