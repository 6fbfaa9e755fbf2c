/*
 * Hosts a WebView page with swipe-to-refresh, sharing and a login handoff. start picks what to
 * load: a bundled no-network page, a one-time URL built with the user ID when UserData's Login2Js
 * flag is 1, or the url extra. The WebViewClient keeps links on the current DNS host inside the
 * WebView and sends all others to the system browser. Sharing goes through ShareUtils with
 * handler. A MSG_ACTIVITY_SHARE_OK message sends cmd908 to the server, and handler908 reloads the
 * page when the reply code is 0.
 */
package com.fennoro.mashangwan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.utils.JavaScriptinterface;
import com.fennoro.mashangwan.utils.MsgDefine;
import com.fennoro.mashangwan.utils.NetType;
import com.fennoro.mashangwan.utils.ScrollSwipeRefreshLayout;
import com.fennoro.mashangwan.utils.ShareUtils;
import com.fennoro.mashangwan.utils.UserData;
import com.umeng.analytics.MobclickAgent;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageView back;
    private ImageView share;
    private WebView mWeb;
    private TextView title;
    private ScrollSwipeRefreshLayout refresh_layout = null;
    /**
     * Set by start and reused by onRestart and onRefresh; it stays null when the first start finds
     * no network.
     */
    private String url;
    private String newUrl;

    /**
     * Parses the server's reply string in msg.obj through Cmd2Sev.GetTcpCode; only code 0 reloads
     * the page, and other codes change nothing.
     */
    private Handler handler908 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            CmdParam param = new CmdParam();
            int ncode = Cmd2Sev.GetTcpCode((String) msg.obj, param);
            switch (ncode) {
                case 0:
                    mWeb.reload();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MsgDefine.MSG_ACTIVITY_SHARE_OK:
                    // Sent only after ShareUtils reports a successful share. The fixed arguments
                    // are passed as given, and the reply goes to handler908.
                    new Cmd2Sev().cmd908(UserData.getUserId(), 1, String.valueOf(20161001), DetailActivity.this,
                            handler908);
                    break;
                default:
                    break;
            }
        }
    };
    @JavascriptInterface
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        MyApplication.getInstance().addActivity(this);

        // Order matters: InitRefresh uses mWeb from initView, and start's page callbacks use
        // refresh_layout from InitRefresh.
        initView();
        initEvent();
        InitRefresh();
        start();
    }

    private void initEvent() {
        share.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.detail_back);
        share = (ImageView) findViewById(R.id.detail_share);
        mWeb = (WebView) findViewById(R.id.detail_wv);
        title = (TextView) findViewById(R.id.detail_title);
        // Page scripts reach the JavaScriptinterface object under the name android.
        mWeb.addJavascriptInterface(new JavaScriptinterface(DetailActivity.this), "android");
        mWeb.getSettings().setLoadWithOverviewMode(true);
        WebSettings settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        // Caching uses LOAD_DEFAULT with app cache and DOM storage enabled, so pages can keep
        // local data between loads.
        settings.setAppCacheEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Replaces Safari with Chrome in the default user agent string that pages receive.
        settings.setUserAgentString(settings.getUserAgentString().replace("Safari", "Chrome"));
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        mWeb.getSettings().setAllowFileAccess(true);
        //适应屏幕
        mWeb.getSettings().setLoadWithOverviewMode(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The title comes from the launching intent's title extra; a missing extra leaves the text
        // empty.
        String titleText  = getIntent().getStringExtra("title");
        title.setText(titleText);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.detail_back:
                finish();
                break;
            case R.id.detail_share:
                ShareUtils.activityShare(DetailActivity.this, handler);
                break;
        }
    }

    private void InitRefresh() {
        refresh_layout = (ScrollSwipeRefreshLayout) findViewById(R.id.detail_refresh_layout);

        //WebView无网络状态下SwipeRefreshLayout隐藏
        if (NetType.getNetworkState(this) == 0) {
            refresh_layout.setVisibility(View.GONE);
        }
        refresh_layout.

                setViewGroup(mWeb);

        refresh_layout.setOnRefreshListener(this);
        refresh_layout.setColorSchemeColors(
                getResources().

                        getColor(R.color.refresh1),
                getResources().

                        getColor(R.color.refresh2),
                getResources().

                        getColor(R.color.refresh3),
                getResources().

                        getColor(R.color.refresh4)
        );
        mWeb.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged
                    (WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching progress 100 also ends the spinner, in addition to onPageFinished and
                // onReceivedError.
                if (newProgress == 100) {
                    refresh_layout.setRefreshing(false);
                }
            }
        });
    }


    public void start() {
        //WebView无网络状态加载html页
        switch (NetType.getNetworkState(this)) {
            case 0:
                mWeb.loadUrl("file:///android_asset/noweb.html");
                break;
            default:

                if (UserData.getLogin2Js() == 1) {
                    Log.v("third", "js=1  userid=" + UserData.getUserId());
                    ConfigParam cfp = new ConfigParam();
                    // url and newUrl get the same string, so onRestart and onRefresh reload this
                    // built address.
                    url = newUrl = "http://" + cfp.GetCurDns(this) + "/msw/" + UserData.getShorturl() + "?useID=" + UserData.getUserId();
                    Log.e("detail","UserId: "+ UserData.getUserId());
                    mWeb.loadUrl(newUrl);
                    UserData.setLogin2Js(0);
                } else {
                    //网络正常加载网页
                    url = getIntent().getStringExtra("url");
                    Log.e("大转盘","start: "+url);
                    if (NetType.getNetworkState(this) != 0) {
                        mWeb.loadUrl(url);
                    }
                }
                break;
        }
        //设置WebViewClient 加载URL
        mWeb.

                setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageStarted(WebView
                                                                       view, String url, Bitmap
                                                                       favicon) {
                                         super.onPageStarted(view, url, favicon);
                                         // The spinner shows while a page loads and stops on
                                         // finish or error.
                                         refresh_layout.setRefreshing(true);
                                         Log.e("", "web+onPageStarted: " + url);
                                     }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                         refresh_layout.setRefreshing(false);
                                         Log.e("", "web+onPageFinished: " + url);
                                     }

                                     @Override
                                     public void onReceivedError(WebView
                                                                         view, int
                                                                         errorCode, String description, String
                                                                         failingUrl) {
                                         refresh_layout.setRefreshing(false);
                                         Log.e("", "web+onReceivedError: " + url);
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {


                                         Log.e("", "web+shouldOverrideUrlLoading: " + url);
                                         // Hosts are compared case-insensitively with the current
                                         // DNS. A match returns false so the WebView loads the
                                         // page itself; any other host opens in an external
                                         // ACTION_VIEW activity and the WebView does not navigate.
                                         if (new ConfigParam().GetCurDns(DetailActivity.this).equalsIgnoreCase(Uri.parse(url).getHost()))
                                             return false;
                                         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); // 外站链接交给系统浏览器，不带JS接口
                                         return true;
                                     }
                                 }

                );
    }

    /**
     * Reloads url each time the activity returns from being stopped, for example after a link
     * opened in the system browser.
     */
    protected void onRestart() {
        super.onRestart();
        Log.e("DetailActivty", "onRestart: " + url);
        mWeb.loadUrl(url);

    }


    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }


    //SwipeRefreshLayout刷新事件
    @Override
    public void onRefresh() {
        // Refresh repeats start's network check but reloads the stored url instead of reading the
        // intent extra or the Login2Js flag again.
        switch (

                NetType.getNetworkState(this)

                ) {
            case 0:
                mWeb.loadUrl("file:///android_asset/noweb.html");
                break;
            default:
                mWeb.loadUrl(url);
                break;
        }
        // Replaces the client set in start; this one keeps the same spinner and host rule but does
        // not log.
        mWeb.setWebViewClient(new WebViewClient() {

                                  @Override
                                  public void onPageStarted(WebView
                                                                    view, String url, Bitmap
                                                                    favicon) {
                                      super.onPageStarted(view, url, favicon);
                                      refresh_layout.setRefreshing((true));
                                  }

                                  @Override
                                  public void onPageFinished(WebView view, String url) {
                                      refresh_layout.setRefreshing(false);
                                  }

                                  @Override
                                  public void onReceivedError(WebView
                                                                      view, int
                                                                    errorCode, String description, String
                                                                      failingUrl) {
                                      refresh_layout.setRefreshing(false);
                                  }

                                  @Override
                                  public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                      if (new ConfigParam().GetCurDns(DetailActivity.this).equalsIgnoreCase(Uri.parse(url).getHost()))
                                          return false;
                                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); // 外站链接交给系统浏览器，不带JS接口
                                      return true;
                                  }
                              }

        );
    }

    /**
     * Only isload 1 acts: it stores the value with setJs2Login, opens LoginActivity carrying every
     * extra of this intent plus DetailActivity=yes, and finishes this screen. Any other value does
     * nothing.
     */
    public void mswlogin(int isload) {
        if (isload == 1) {
            UserData.setJs2Login(isload);
            Intent gologin = new Intent(DetailActivity. this, LoginActivity.class);
            gologin.putExtras(getIntent());
            gologin.putExtra("DetailActivity","yes");
            startActivity(gologin);
           finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    public boolean onKeyDown(int
                                     keyCode,
                             KeyEvent event) {
        // Back finishes the activity at once instead of stepping back through WebView history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * gamename is only logged; sharing follows the same ShareUtils and handler path as the share
     * button.
     */
    public void jspShareApp(String gamename) {
        Log.v("jsp", "jspShareApp()" + gamename);
        ShareUtils.activityShare(DetailActivity.this, handler);
    }
}
