/*
 * Tests three rows of the Mine tab: invite shares the app, feedback enables its send button only
 * for a ticked box or non-blank text and keeps each tick through row recycling, and about shows
 * the package's version name. Each test starts the main screen through PageSteps, opens the Mine
 * tab, waits for the row and the server address, then taps the row and, where the row opens a
 * screen, builds that screen from the intent the main screen started.
 */
package com.fennoro.mashangwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennoro.util.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class MineRowsTest extends PageSteps {

    /** Taps a row of the Mine tab once the config is in. */
    private static MainActivity tapMine(int row) throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.mine).performClick();
        // The row view exists only once the Mine tab is showing, so the wait covers both the row
        // and the server address.
        waitFor(() -> main.findViewById(row) != null && Network.getSrvIp() != null);
        main.findViewById(row).performClick();
        return main;
    }

    /** The screen a row of the Mine tab opens. */
    private static <T extends Activity> T fromMine(int row, Class<T> screen) throws Exception {
        // Takes the intent off the main screen's queue and builds that screen with its full
        // lifecycle.
        return Robolectric.buildActivity(screen, shadowOf(tapMine(row)).getNextStartedActivity()).setup().get();
    }

    @Test
    public void inviteSharesTheAppToWechat() throws Exception {
        // Invite starts no screen, and the share it makes is read from ShareSDK.lastShare.
        tapMine(R.id.invent);
        assertEquals("云端试玩，无需下载，点开就玩", ShareSDK.lastShare.getTitle());
        assertEquals("http://www.share-site.example", ShareSDK.lastShare.getUrl());
    }

    @Test
    public void feedbackNeedsATickOrTextAndCloses() throws Exception {
        SuggestActivity s = fromMine(R.id.suggestion, SuggestActivity.class);
        Button send = (Button) s.findViewById(R.id.btn_opinion_commit);
        ListView lv = (ListView) s.findViewById(R.id.lv_opinion);
        // Child 0 holds the first checkbox row and child 6 holds the text row.
        CheckBox box = (CheckBox) lv.getChildAt(0).findViewById(R.id.item_opinion_chk);
        EditText text = (EditText) lv.getChildAt(6).findViewById(R.id.item_opinion_edt);
        assertFalse(send.isEnabled());
        box.performClick();
        assertTrue(send.isEnabled());
        box.performClick();
        assertFalse(send.isEnabled());
        // Whitespace-only text counts as empty, so send stays disabled.
        text.setText("  ");
        assertFalse(send.isEnabled());
        text.setText("画面卡顿");
        assertTrue(send.isEnabled());
        // with the keyboard up two rows fit: a row scrolled out is reused for another
        box.performClick();
        int row = lv.getChildAt(0).getHeight();
        // Shrinking the list to two rows and scrolling by two rows makes the list reuse row views.
        // No visible checkbox may be ticked, which shows the tick is stored per item and not per
        // view. Scrolling back shows it again.
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getTop() + 2 * row);
        lv.scrollListBy(2 * row);
        for (int i = 0; i < lv.getChildCount(); i++) {
            CheckBox other = (CheckBox) lv.getChildAt(i).findViewById(R.id.item_opinion_chk);
            assertFalse(other != null && other.isChecked());
        }
        lv.scrollListBy(-2 * row);
        assertTrue(((CheckBox) lv.getChildAt(0).findViewById(R.id.item_opinion_chk)).isChecked());

        send.performClick();
        // Send is disabled as soon as it is tapped, before the screen finishes and shows its
        // toast.
        assertFalse(send.isEnabled());
        waitFor(s::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        AboutActivity about = fromMine(R.id.app_info, AboutActivity.class);
        String name = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The label is "V" followed by the versionName the package manager reports.
        assertEquals("V" + name, ((TextView) about.findViewById(R.id.about_verson)).getText().toString());
    }
}
