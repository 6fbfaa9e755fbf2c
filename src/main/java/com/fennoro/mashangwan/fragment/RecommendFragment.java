/*
 * Shows a remote page in a WebView inside a swipe-to-refresh layout, with the page's host taken
 * from ConfigParam.GetCurDns and a bundled asset page used instead when NetType reports state 0.
 * onCreateView runs initView (views, cookies, JavaScript bridge, settings), then start (picks and
 * loads the URL and installs the WebViewClient), then InitRefresh (wires the refresh layout and
 * progress handling). The WebViewClient callbacks read refresh_layout, so InitRefresh must have
 * assigned it before any of them fire. A pull-to-refresh gesture calls start again, which rebuilds
 * the URL, rereads the network state and replaces the client.
 */
package com.fennoro.mashangwan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.base.MyBaseFragment;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.utils.JavaScriptinterface;
import com.fennoro.mashangwan.utils.NetType;
import com.fennoro.mashangwan.utils.ScrollSwipeRefreshLayout;

public class RecommendFragment extends MyBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private WebView mWeb;
    /**
     * Rebuilt on every call to start, so a change in the current host takes effect on the next
     * refresh.
     */
    private String url;
    private ConfigParam cfp;
    /**
     * Header bar that is hidden while the loaded URL contains "detail" and shown otherwise.
     */
    private LinearLayout head;
    /**
     * Null until InitRefresh runs; the WebViewClient and WebChromeClient callbacks dereference it.
     */
    private ScrollSwipeRefreshLayout refresh_layout = null;
    public static final String TAG = RecommendFragment.class.getSimpleName();
    /**
     * Compared with 1 in onPageFinished to decide whether the offline toast is shown.
     */
    private int type;
    public RecommendFragment() {
        // One ConfigParam per fragment, used both to build the page URL and to decide which links
        // stay inside the WebView.
        cfp=new ConfigParam();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout must be set before initView and InitRefresh, because both look up their views in
        // it.
        layout = inflater.inflate(R.layout.fragment_recommend, container, false);
        initView();
        start();
        InitRefresh();
        return layout;
    }

    public void start() {
        url = "http://" + cfp.GetCurDns(getActivity()) + "/msw/mashangwannew/tuijian.html";
        // State 0 is taken as no network and loads the local page; any other value loads the
        // remote URL.
        switch (NetType.getNetworkState(getActivity())) {
            case 0:
                mWeb.loadUrl("file:///android_asset/noweb.html");
                break;
            default:
                mWeb.loadUrl(url);
                break;
        }
        // Installed after loadUrl and replaced on every call to start, including each refresh.
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The test matches "detail" anywhere in the URL, in the path or in the query.
                if (url.contains("detail"))
                    head.setVisibility(View.GONE);
                else
                    head.setVisibility(View.VISIBLE);
                // Shows the spinner on every navigation start, including in-page link loads routed
                // through shouldOverrideUrlLoading.
                refresh_layout.setRefreshing(true);


            }

            /**
             * 网页页面加载结束
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                refresh_layout.setRefreshing(false);
                // Applies the same header rule again, using the URL reported when loading
                // finishes.
                if (url.contains("detail"))
                    head.setVisibility(View.GONE);
                else
                    head.setVisibility(View.VISIBLE);
                int i = NetType.getNetworkState(getActivity());
                // The toast appears only when the network state is 0 and type equals 1.
                if (i == 0 && type == 1) {
                    Toast.makeText(getActivity(), "数据读取失败,请检查网络1", Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * 网页访问失败
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the spinner so it does not keep turning after a failed load.
                refresh_layout.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Compares hosts case-insensitively, so an upper-case host in the link still
                // matches. A URL without a host gives getHost() null, equalsIgnoreCase(null)
                // returns false, and the link goes to the system browser.
                if (cfp.GetCurDns(getActivity()).equalsIgnoreCase(Uri.parse(url).getHost()))
                    mWeb.loadUrl(url);
                else // 外站链接交给系统浏览器，不带JS接口
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true tells the WebView the URL was handled here, so it does not load
                // it on its own as well.
                return true;
            }

        });

    }


    private void InitRefresh() {
        // Assigned after start has already called loadUrl; the callbacks that use it must not fire
        // before this line.
        refresh_layout = (ScrollSwipeRefreshLayout) layout.findViewById(R.id.recommend_refresh_layout);
        refresh_layout.setViewGroup(mWeb);
        // A pull gesture calls onRefresh, which reruns start.
        refresh_layout.setOnRefreshListener(this);

        // The spinner cycles through these four colors.
        refresh_layout.setColorSchemeColors(getResources().getColor(R.color.refresh1),
                getResources().getColor(R.color.refresh2),
                getResources().getColor(R.color.refresh3),
                getResources().getColor(R.color.refresh4));
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100 percent also clears the spinner, independently of onPageFinished.
                if (newProgress == 100)
                    refresh_layout.setRefreshing(false);
            }
        });
    }

    private void initView() {
        head = (LinearLayout) layout.findViewById(R.id.commend_head);
        mWeb = (WebView) layout.findViewById(R.id.recommend_wv);
        // createInstance must come before getInstance; the session cookies are then removed each
        // time the view is created.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie(); // 移除
        // Page scripts reach the bridge as the object named "android"; only links on the
        // configured host stay in this WebView with it.
        mWeb.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
        // Color 0 is fully transparent, so the fragment's background shows through the page.
        mWeb.setBackgroundColor(0);
        mWeb.getSettings().setLoadWithOverviewMode(true);

        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Every occurrence of "Safari" in the default user agent becomes "Chrome".
        String ua = webSettings.getUserAgentString();
        ua = ua.replace("Safari", "Chrome");
        webSettings.setUserAgentString(ua);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");


        // LOAD_DEFAULT uses a cached response while it is valid and goes to the network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with overview mode, the page is laid out at its own viewport width and zoomed
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setUserAgentString(ua.replace("Safari", "Chrome"));
        mWeb.getSettings().setAllowFileAccess(true);
        mWeb.setBackgroundColor(0);
        mWeb.getSettings().setLoadWithOverviewMode(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads by rerunning start, which also rechecks the network and host.
     */
    @Override
    public void onRefresh() {
        start();
    }
}
