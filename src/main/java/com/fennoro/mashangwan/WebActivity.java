/*
 * Hosts a WebView that loads the url from the starting intent, or a bundled offline page when
 * NetType reports no network. A swipe-to-refresh wrapper shows a spinner driven by page-load
 * callbacks. The intent's title extra decides whether the header or the share button is hidden.
 * Page scripts get a JavaScriptinterface object under the name android, and link navigations
 * inside the page are intercepted and not followed. When a launched activity returns,
 * onActivityResult may show an error dialog from the result's errno, then reports the app id,
 * delay and error code to the server through cmd903.
 */
package com.fennoro.mashangwan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.utils.JavaScriptinterface;
import com.fennoro.mashangwan.utils.NetType;
import com.fennoro.mashangwan.utils.ScrollSwipeRefreshLayout;
import com.fennoro.mashangwan.utils.ShareUtils;
import com.fennoro.mashangwan.utils.StatisticsData;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.util.Network;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = WebActivity.class.getSimpleName();
    private ProgressBar mProgressBar;
    private String url;
    private WebView mWeb;
    private TextView title;
    private ImageView back;
    private LinearLayout heard;
    private ImageView share;
    private int type;
    private static boolean bFunnelUmengTry;
    private ScrollSwipeRefreshLayout refresh_layout = null;

    /**
     * start() runs before InitRefresh assigns refresh_layout, which the load callbacks use; the
     * WebView reports page events asynchronously, after this method has returned.
     */
    @JavascriptInterface
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        MyApplication.getInstance().addActivity(this);
        initView();

        Network.getNetTypeStr(this);
        start();
        initEvent();
        InitRefresh();

        type = 0;
    }


    private void initEvent() {
        back.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * Session cookies are cleared on each creation while persistent cookies are kept, and a
     * JavaScriptinterface bound to this activity is exposed to page scripts as window.android.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView() {
        title = (TextView) findViewById(R.id.web_title);
        back = (ImageView) findViewById(R.id.web_back);
        heard = (LinearLayout) findViewById(R.id.web_heard);
        share = (ImageView) findViewById(R.id.web_share);
        mWeb = (WebView) findViewById(R.id.wv);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        mWeb.addJavascriptInterface(
                new JavaScriptinterface(this), "android");

        mWeb.setBackgroundColor(0); // 设置背景色
        mWeb.getSettings().setLoadWithOverviewMode(true);

        WebSettings settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true); // 设置能够解析Javascript
        settings.setAppCacheEnabled(true);
        settings.setPluginState( WebSettings.PluginState.ON);
        // The user agent is built from the WebView default, with its Safari token replaced by
        // Chrome.
        String agent = settings.getUserAgentString();
        settings.setUserAgentString(agent.replace("Safari", "Chrome"));

        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setUserAgentString(agent.replace("Safari", "Chrome"));
        mWeb.getSettings().setAllowFileAccess( true);
        mWeb.getSettings().setLoadWithOverviewMode( true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_share:
                ShareUtils.showShareBox(this);
                break;
        }
    }

    /**
     * Besides the WebViewClient's finish and error callbacks, this WebChromeClient also stops the
     * spinner at 100 percent progress, whichever comes first.
     */
    private void InitRefresh() {
        refresh_layout = (ScrollSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setViewGroup(mWeb);
        refresh_layout.setOnRefreshListener(this);
        refresh_layout.setColorSchemeColors(getResources().getColor(R.color.refresh1),
                getResources().getColor(R.color.refresh2),
                getResources().getColor(R.color.refresh3),
                getResources().getColor(R.color.refresh4));
        mWeb.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(newProgress == 100)
                    refresh_layout.setRefreshing(false);
            }
        });
    }

    /**
     * The url is read once here and reused by onRefresh. With network state 0 the title extra is
     * not read, and the header stays as laid out.
     */
    public void start() {
        int netState = NetType.getNetworkState(this);
        url = getIntent().getStringExtra("url");

        switch (netState) {
            case 0:		//无网络
                mWeb.loadUrl("file:///android_asset/noweb.html");
                break;
            default:
                Intent intent = getIntent();
                // The literal text "null" (not a null reference) hides the whole header; the
                // news-body title hides only the share button and sets the header text. Other
                // titles leave the header as laid out.
                if (intent.getStringExtra("title").equals("null")) {
                    heard.setVisibility(View.GONE);
                }
                else if (intent.getStringExtra("title").equals("资讯正文")) {
                    share.setVisibility(View.GONE);
                    title.setText("资讯正文");
                }
                mWeb.loadUrl(url);
                break;
        }

        // Page start shows the refresh spinner, and finish or error hides it. Returning true from
        // shouldOverrideUrlLoading stops the WebView from following clicked links, since nothing
        // else is done with them.
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                refresh_layout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refresh_layout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                refresh_layout.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // 拦截scheme
            }
        });
    }

    /**
     * Runs for every returning request code; only 2106 can set error, so other codes report error
     * 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int dTime = 0;
        // Any exception from getDelay leaves the delay at 0 instead of stopping the report.
        try {
            dTime = StatisticsData.getDelay();
        }
        catch (Exception e) {}

        String connFlag = String.format("name=%s, delay=%d", StatisticsData.getAppId(), dTime);

        if (!bFunnelUmengTry) {
            bFunnelUmengTry = true;
        }

        int error = 0;
        if (data == null) data = new Intent(); // a player that ends without result data
        switch (requestCode) {
            case 2106: {
                // Success and cancel are handled alike. errno comes from the extras and picks the
                // dialog text; if it is absent, Bundle.getInt returns 0 and PromptErrno shows the
                // unknown-error text ending "(0)".
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if(bundle != null){
                        error = bundle.getInt("errno");
                        PromptErrno(error);
                    }
                }else if(resultCode == RESULT_CANCELED){
                    Bundle bundle = data.getExtras();
                    if(bundle != null){
                        error = bundle.getInt("errno");
                        PromptErrno(error);
                    }
                }
            }
            break;
        }
        // Logged-in users are reported with their id and flag 1; otherwise the fixed id "9998" and
        // flag 0 are sent. A return of 1 from cmd903 shows a send-error message.
        if (UserData.IsLogin() > 0) {
            if (new Cmd2Sev().cmd903(String.valueOf(UserData.getUserId()),
                    Integer.valueOf(StatisticsData.getAppId()),
                    dTime, UserData.getProvince(), UserData.getCity(), error, 1, UserData.getImei(), CmdParam.getSessionId(),
                    WebActivity.this, new Handler()) == 1)
                BasisUtils.showMsg(WebActivity.this, "发送数据出错了");
        }
        else {
            String strUID = "9998";
            if (new Cmd2Sev().cmd903(strUID, Integer.valueOf(StatisticsData.getAppId()),
                    dTime, UserData.getProvince(), UserData.getCity(), error, 0, UserData.getImei(), CmdParam.getSessionId(),
                    WebActivity.this, new Handler()) == 1)
                BasisUtils.showMsg(WebActivity.this, "发送数据出错了");
        }
    }

    /**
     * Groups the numeric codes into a few prompt texts, each ending with the code in parentheses;
     * for example, 1001 gives its own text ending "(1001)". Codes 1004, 1005, 1009, 1018 and 1028
     * return without a dialog, and unlisted codes get the generic unknown-error text.
     */
    private void PromptErrno(int error) {
        String strPrompt;
        switch (error) {
            case 1000:
            case 1002:
            case 1003:
            case 1013:
            case 1016:
            case 1019:
            case 1023:
            case 1024:
            case 1025:
            case 1026:
            case 1027:
                strPrompt = "服务器开小差啦~~(>_<)~~，请再试一次~(" + error + ")";
                break;
            case 1001:
                strPrompt = "Oops，大家太热情了，没有空位咯，请稍后再来(" + error + ")";
                break;
            case 1004:
            case 1005:
            case 1009:
            case 1018:
            case 1028:
                return;
            case 1006:
            case 1014:
            case 1015:
                strPrompt = "连接出错，程序猿马上去抢修~(" + error + ")";
                break;
            case 1007:
            case 1008:
            case 1010:
            case 1017:
                strPrompt = "网络不好不给用T_T，请检查一下再试哟~(" + error + ")";
                break;
            case 1011:
                strPrompt = "Oops，游戏君罢工了，请再试一次~(" + error + ")";
                break;
            case 1012:
                strPrompt = "程序猿正在努力升级服务器，请等下再来~(" + error + ")";
                break;
            case 1020:
                strPrompt = "Oops，试玩时间到了哟，登陆享无限时间~(" + error + ")";
                break;
            case 1021:
            case 1022:
                strPrompt = "游戏君出走了，请换一个游戏玩吧~(" + error + ")";
                break;
            default:
                strPrompt = "未知的错误，请联系服务热线(" + error + ")";
                break;
        }
        Adialog(strPrompt, this);
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog. Its only button has an empty
     * handler, and AlertDialog closes itself when that button is pressed.
     */
    public void Adialog(String strMsg, Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(strMsg)
                .setTitle("提示")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Reloads the url saved by start, or the offline page when there is no network, and installs a
     * new WebViewClient with the same spinner and link-interception behaviour as the one from
     * start.
     */
    @Override
    public void onRefresh() {
        switch (NetType.getNetworkState(this)) {
            case 0:
                mWeb.loadUrl("file:///android_asset/noweb.html");
                break;
            default:
                mWeb.loadUrl(url);
                break;
        }

        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                refresh_layout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refresh_layout.setRefreshing(false);
                if (NetType.getNetworkState(WebActivity.this) == 0) {
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                refresh_layout.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // 拦截scheme
            }
        });
    }

    /**
     * Paired with onPause so the analytics library can time the visit.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);      //统计时长
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
