/*
 * Builds the game-box tab: a row of category radio buttons above a pull-to-refresh list. Tabs are
 * first built from the saved or built-in names, then rebuilt if the server's category list
 * differs. Checking a tab sets the current category and its database, shows that category's cached
 * page 0 and requests page 0 again. A reply updates the list only if its category is still
 * current: page 0 replaces the list and the cache, and later pages append.
 */
package com.fennoro.mashangwan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.WebActivity;
import com.fennoro.mashangwan.adapter.BoxItemAdapter;
import com.fennoro.mashangwan.base.MyBaseFragment;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.model.MyData;
import com.fennoro.mashangwan.model.TitleModel;
import com.fennoro.mashangwan.utils.MyConfig;
import com.fennoro.mashangwan.utils.MyListView;
import com.fennoro.mashangwan.utils.UserData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 游戏盒 tab: the game box. The categories come from the server (MyConfig.titleName until they
 * do); each shows its games page by page, page 0 kept in the database per category. A pull
 * fetches page 0 again, reaching the end fetches the next page, a tap on a row opens the game's
 * page and the row's start button starts the game (BoxItemAdapter).
 */
public class BoxFragment extends MyBaseFragment implements MyListView.OnRefreshListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabs;
    private MyListView listView;
    private BoxItemAdapter adapter;
    private DbManager db;
    /**
     * Built once per view from the current DNS; every request and info-page URL starts with it.
     */
    private String baseUrl;
    /**
     * Text of the checked tab. load captures it, and a reply is dropped once it has changed.
     */
    private String cate;
    /**
     * The last page that loaded. OnLoadMore asks for page+1, and an empty later page leaves this
     * unchanged, so the same page is asked for again next time.
     */
    private int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_box, container, false);
        baseUrl = "http://" + new ConfigParam().GetCurDns(getActivity()) + "/msw";
        tabs = (RadioGroup) layout.findViewById(R.id.box_tabs);
        listView = (MyListView) layout.findViewById(R.id.box_listview);
        adapter = new BoxItemAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        tabs.setOnCheckedChangeListener(this);
        // Names saved in MyConfig.title by an earlier fetch take priority over the built-in list.
        initTabs(MyConfig.title.length > 0 ? MyConfig.title : MyConfig.titleName);
        loadTitles();
        return layout;
    }

    // one tab per category; the first is checked, which shows its list
    private void initTabs(String[] names) {
        // clearCheck reports id -1, for which findViewById returns null, so onCheckedChanged
        // returns early.
        tabs.clearCheck();
        tabs.removeAllViews();
        for (int i = 0; i < names.length; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.box_tab, tabs, false);
            // Ids are position+1, e.g. the third tab gets 3, which keeps them positive.
            // onCheckedChanged finds the button by this id.
            rb.setId(i + 1);
            rb.setText(names[i]);
            tabs.addView(rb);
        }
        // Checking the first button fires onCheckedChanged, which shows its cache and loads page
        // 0. With no names, the list is left as it was.
        if (tabs.getChildCount() > 0) {
            ((RadioButton) tabs.getChildAt(0)).setChecked(true);
        }
    }

    private void loadTitles() {
        x.http().get(new RequestParams(baseUrl + MyConfig.TITLE_URL), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                TitleModel model = new Gson().fromJson(result, TitleModel.class);
                if (model.getData() == null || model.getData().size() == 0) {
                    return;
                }
                String[] names = new String[model.getData().size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = model.getData().get(i).getCate();
                }
                // Tabs are rebuilt only when the names differ in content or order, so an unchanged
                // list keeps the checked tab and does not reload.
                if (!Arrays.equals(names, MyConfig.title)) {
                    MyConfig.title = names;
                    initTabs(names);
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
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View tab = group.findViewById(checkedId);
        // The listener also fires for clearCheck and for a button being unchecked; only the newly
        // checked button goes on.
        if (tab == null || !((RadioButton) tab).isChecked()) {
            return;
        }
        cate = ((RadioButton) tab).getText().toString();
        // Each tab has its own database named by its position, e.g. the second tab uses
        // cachedata1.
        db = x.getDb(new DbManager.DaoConfig().setDbName("cachedata" + group.indexOfChild(tab)).setDbVersion(1));
        List<MyData> cached = null;
        try {
            cached = db.selector(MyData.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Cached rows show at once. A failed read shows an empty list until the reply arrives.
        adapter.upData(cached != null ? cached : new ArrayList<MyData>());
        load(0);
    }

    private void load(final int n) {
        // Category and database are captured, so a late reply is checked against, and cached into,
        // the tab that asked for it.
        final String c = cate;
        final DbManager cacheDb = db;
        String url;
        try {
            url = baseUrl + "/mswbacke/getAppHttpGame!getGameInfo?cate=" + URLEncoder.encode(c, "UTF-8") + "&page=" + n;
        } catch (UnsupportedEncodingException e) {
            return;
        }
        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<MyData> list = new Gson().fromJson(result, BoxList.class).data;
                // a reply for a category no longer shown is dropped
                if (list == null || !c.equals(cate)) {
                    return;
                }
                if (n == 0) {
                    adapter.upData(list);
                    try {
                        cacheDb.delete(MyData.class);
                        for (MyData d : list) {
                            cacheDb.save(d);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    adapter.addData(list);
                }
                // Page 0 always resets page; a later page moves it only if non-empty. E.g. after
                // pages 0..3, a pull sets it back to 0.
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
                // Runs after success, error or cancel alike, so the pull or load-more indicator
                // always stops.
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
        // Positions count the list's header views, so those are subtracted. Taps on headers or the
        // footer fall outside the range and are ignored.
        int i = position - listView.getHeaderViewsCount();
        if (i < 0 || i >= adapter.getCount()) {
            return;
        }
        MyData d = adapter.getData().get(i);
        UserData.setGameName(d.getAppTitle());
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", baseUrl + "/" + d.getInfoPage());
        intent.putExtra("title", d.getAppTitle());
        startActivity(intent);
    }

    // the list reply: {"data":[MyData...]}
    private static class BoxList {
        List<MyData> data;
    }
}
