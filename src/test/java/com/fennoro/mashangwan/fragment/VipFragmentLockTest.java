/*
 * Checks share-to-unlock on the featured tab. The first rank item and the first list item start
 * locked. A failed share shows a toast and keeps the lock. A completed share removes it, and after
 * a refresh both stay unlocked while item 2 of each stays locked. Tapping the unlocked rank item
 * then starts the player. The test uses a new IMEI, and tearDown restores the one read when the
 * test object was made.
 */
package com.fennoro.mashangwan.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennoro.mashangwan.MainActivity;
import com.fennoro.mashangwan.PageSteps;
import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.utils.ScrollSwipeRefreshLayout;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.player.KudouPlayer;
import com.fennoro.util.Network;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class VipFragmentLockTest extends PageSteps {
    private MainActivity main;
    /**
     * Read at construction, before the test replaces it.
     */
    private final String imei = UserData.getImei();

    @After
    public void tearDown() {
        UserData.setImei(imei);
    }

    private View item(int list, int position) {
        RecyclerView.ViewHolder h = ((RecyclerView) main.findViewById(list)).findViewHolderForAdapterPosition(position);
        // Null while the row is not laid out yet, which the waits use to know the list has filled.
        return h == null ? null : h.itemView;
    }

    private int lock(int list, int position) {
        // The two lists use different item layouts, so the lock view id depends on which list is
        // asked.
        return item(list, position).findViewById(list == R.id.new_vip_recyclerview
                ? R.id.vip_recyclerview_lock : R.id.vip_listview_item_lock).getVisibility();
    }

    /** Taps a locked item: the share completes, cmd915 unlocks it and the lock goes. */
    private void unlock(int list) throws Exception {
        assertEquals(View.VISIBLE, lock(list, 0));
        item(list, 0).performClick();
        // The lock goes only after the share completes, hence a wait rather than an immediate
        // check.
        waitFor(() -> lock(list, 0) == View.GONE);
        assertEquals("解锁成功~~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingUnlocksRankAndListItemsForGood() throws Exception {
        UserData.setImei("lock-test-" + System.nanoTime());
        main = startMain();
        waitFor(() -> main.findViewById(R.id.vip_six_tv01) != null
                && ((TextView) main.findViewById(R.id.vip_six_tv01)).length() > 0
                && item(R.id.new_vip_recyclerview, 2) != null && item(R.id.vip_listview, 2) != null
                && Network.getSrvIp() != null);
        // Makes the next share fail; the item must stay locked, which unlock() then asserts before
        // tapping again.
        ShareSDK.nextOutcome = ShareSDK.OUTCOME_ERROR;
        item(R.id.new_vip_recyclerview, 0).performClick();
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        unlock(R.id.new_vip_recyclerview);
        unlock(R.id.vip_listview);

        final ScrollSwipeRefreshLayout refresh = (ScrollSwipeRefreshLayout) main.findViewById(R.id.vip_refresh);
        // Set before the refresh so the wait can see it end when isRefreshing turns false.
        refresh.setRefreshing(true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VipFragment) {
                ((VipFragment) f).onRefresh();
            }
        }
        waitFor(() -> !refresh.isRefreshing() && item(R.id.new_vip_recyclerview, 2) != null);
        assertEquals(View.GONE, lock(R.id.new_vip_recyclerview, 0));
        assertEquals(View.GONE, lock(R.id.vip_listview, 0));
        // Item 2 still locked shows the refresh kept per-item locks rather than clearing them all.
        assertEquals(View.VISIBLE, lock(R.id.new_vip_recyclerview, 2));
        assertEquals(View.VISIBLE, lock(R.id.vip_listview, 2));

        item(R.id.new_vip_recyclerview, 0).performClick();
        assertEquals(KudouPlayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
