/*
 * Shows the news tab as a pull-to-refresh list. On view creation it fills the list from the
 * gameinfo database and requests page 0. A page 0 reply replaces the list and the stored rows, and
 * later pages append. A tap saves the item's URL, title and introduction in UserData and opens it
 * in ZxWebActivity.
 */
package com.fennoro.mashangwan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.ZxWebActivity;
import com.fennoro.mashangwan.adapter.GameInfoAdapter;
import com.fennoro.mashangwan.base.MyBaseFragment;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.model.GameInfo;
import com.fennoro.mashangwan.model.GameInfoDetail;
import com.fennoro.mashangwan.utils.MyListView;
import com.fennoro.mashangwan.utils.UserData;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 资讯 tab: the news list, page by page. Page 0 is kept in the database and shown first; a pull
 * fetches page 0 again, reaching the end fetches the next page, and a tap opens the item's page.
 */
public class GameInfoFragment extends MyBaseFragment implements MyListView.OnRefreshListener, AdapterView.OnItemClickListener {
    private MyListView listView;
    private GameInfoAdapter adapter;
    private DbManager db;
    private String baseUrl;
    /**
     * The last page that loaded. It stays put when a later page comes back empty, so the next
     * load-more asks for the same page again.
     */
    private int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_gameinfo, container, false);
        // Ends with a slash, so request paths and item pages are appended without one.
        baseUrl = "http://" + new ConfigParam().GetCurDns(getActivity()) + "/msw/";
        listView = (MyListView) layout.findViewById(R.id.gameinfo_listview);
        adapter = new GameInfoAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        db = x.getDb(new DbManager.DaoConfig().setDbName("gameinfo").setDbVersion(1));
        try {
            // Cached rows appear before the network reply; a failed read leaves the list empty.
            adapter.upData(db.selector(GameInfoDetail.class).findAll());
        } catch (DbException e) {
            e.printStackTrace();
        }
        load(0);
        return layout;
    }

    private void load(final int n) {
        String url = baseUrl + "mswbacke/getHttpZx!information?page=" + n;
        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<GameInfoDetail> list = new Gson().fromJson(result, GameInfo.class).getData();
                if (list == null) {
                    return;
                }
                // Page 0 deletes the stored rows and saves the new ones, so the database keeps the
                // latest first page.
                if (n == 0) {
                    adapter.upData(list);
                    try {
                        db.delete(GameInfoDetail.class);
                        for (GameInfoDetail d : list) {
                            db.save(d);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    adapter.addData(list);
                }
                // E.g. after pages 0..2 have loaded, page is 2. An empty page 3 keeps it at 2, and
                // a pull resets it to 0.
                if (n == 0 || list.size() > 0) {
                    page = n;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Called for success, error and cancel alike, so the refresh or load-more
                // indicator stops.
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void OnRefresh() {
        load(0);
    }

    @Override
    public void OnLoadMore() {
        load(page + 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views. Subtracting them and checking the range ignores
        // taps on headers and the footer.
        int i = position - listView.getHeaderViewsCount();
        if (i < 0 || i >= adapter.getCount()) {
            return;
        }
        GameInfoDetail d = adapter.getItem(i);
        String url = baseUrl + d.getInfopage();
        // The item's URL, title and introduction are kept in UserData alongside the URL passed in
        // the intent.
        UserData.setZxUrl(url);
        UserData.setZxTitle(d.getZxTitle());
        UserData.setZxText(d.getIntroduce());
        Intent intent = new Intent(getActivity(), ZxWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
