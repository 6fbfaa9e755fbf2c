/*
 * Shows a web page in a WebView with pull-to-refresh, a back button and a share button. The page
 * address comes from the launching Intent's "url" extra. When NetType reports state 0, a bundled
 * offline page is loaded instead. The refresh spinner turns on when a page starts and off when it
 * finishes, fails or reaches full progress. When a started activity returns with request code
 * 2106, any errno it carries is shown in a dialog, and every result is reported to the server
 * through Cmd2Sev.cmd903 along with a delay from StatisticsData.
 */
package com.fennoro.mashangwan;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class ZxWebActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = ZxWebActivity.class.getSimpleName();
    private WebView mWeb;
    private ImageView back, share;
    private TextView title;
    private LinearLayout heard;
    private ProgressBar mProgressBar;
    private int type;
    private ScrollSwipeRefreshLayout refresh_layout=null;
    /**
     * Address taken from the Intent in start() and loaded again by onRefresh, so both use the same
     * page.
     */
    private String url;

    @JavascriptInterface
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxweb);
        MyApplication.getInstance().addActivity(this);
        // initView must run before start() and initEvent() because both use the views it looks up.
        initView();
        Network.getNetTypeStr(this);
        start();
        initEvent();
        // refresh_layout is only assigned here, after start() has called loadUrl. The
        // WebViewClient callbacks that use it run later on the main thread, after onCreate has
        // returned.
        InitRefresh();
        type=0;
    }

    private void initEvent() {
        back.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView() {
        title = (TextView)findViewById(R.id.zxweb_title);
        back = (ImageView)findViewById(R.id.zxweb_back);
        heard = (LinearLayout)findViewById(R.id.zxweb_heard);
        share = (ImageView)findViewById(R.id.zxweb_share);
        mWeb = (WebView)findViewById(R.id.zxwv);

        // The sync manager is created before CookieManager is used. Session cookies are then
        // cleared, so each time the activity opens the page starts without them.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        // Page scripts can reach the JavaScriptinterface object under the global name "android".
        mWeb.addJavascriptInterface(new JavaScriptinterface(this), "android");
        // A colour value of 0 is fully transparent, so the layout behind shows until the page
        // paints.
        mWeb.setBackgroundColor(0);
        mWeb.getSettings().setLoadWithOverviewMode(true);
        WebSettings settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);


        String  ua = settings.getUserAgentString();
        // Every "Safari" in the default agent becomes "Chrome". For example, "... Mobile
        // Safari/537.36" becomes "... Mobile Chrome/537.36".
        settings.setUserAgentString(ua.replace("Safari", "Chrome"));
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持自定义window.open方法
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自适应屏幕
        settings.setUseWideViewPort(true);

        settings.setUserAgentString(ua.replace("Safari", "Chrome"));

        mWeb.getSettings().setAllowFileAccess(true);
        mWeb.setBackgroundColor(0);
        mWeb.getSettings().setLoadWithOverviewMode(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view are ignored, since there is no default branch.
        switch (v.getId()){
            case R.id.zxweb_back:
                finish();
                break;
            case R.id.zxweb_share:
                // Sharing is delegated to ShareUtils, which gets this activity as its context.
                ShareUtils.zxShare(this);
                break;
        }
    }
    private void InitRefresh(){

        refresh_layout=(ScrollSwipeRefreshLayout) findViewById(R.id.zxrefresh_layout);
        // The WebView is passed to the layout so the layout can take the page's scroll position
        // into account.
        refresh_layout.setViewGroup(mWeb);
        refresh_layout.setOnRefreshListener(this);
        // The spinner cycles through these four colours while refreshing.
        refresh_layout.setColorSchemeColors(
                ZxWebActivity.this.getResources().getColor(R.color.refresh1),
                ZxWebActivity.this.getResources().getColor(R.color.refresh2),
                ZxWebActivity.this.getResources().getColor(R.color.refresh3),
                ZxWebActivity.this.getResources().getColor(R.color.refresh4)
        );

        // 设置WebChromeClient，加载完成时停止刷新
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Stopping at 100 also covers loads that finish without onPageFinished having
                // turned the spinner off.
                if(newProgress==100){
                    refresh_layout.setRefreshing(false);
                }
            }
        });

    }
    public void start(){
        url=getIntent().getStringExtra("url");
        // A state of 0 loads the offline asset page; any other state loads the Intent address.
        switch (NetType.getNetworkState(ZxWebActivity.this)) {
            case 0:

                mWeb.loadUrl("file:///android_asset/noweb.html");

                break;
            default:

                mWeb.loadUrl(url);
                break;

        }
        // The client is set after loadUrl, but loading is asynchronous, so it is in place before
        // any page callback fires.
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

            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
               // Returning true tells the WebView the app has handled the request, so tapped links
               // do not load in this view.
               return true;
            }
        });

    }
    private static boolean bFunnelUmengTry = false;

    protected  void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        int dTime = 0;

        // If the delay cannot be read, dTime stays 0 and is still reported below.
        try
        {
            dTime = StatisticsData.getDelay();
        }
        catch ( Exception e )
        {

        }

        String strLog = String.format("name=%s, delay=%d", StatisticsData.getAppId(), dTime);

        if ( ! bFunnelUmengTry )
        {
            bFunnelUmengTry = true;
        }


        int nRet;
        int nErrno = 0;
        // The empty Intent lets getExtras be called below without a null check on data.
        if ( data == null ) data = new Intent(); // a player that ends without result data
        switch ( requestCode )
        {
            case  2106:
                // OK and cancelled results are handled the same way. Any other result code skips
                // the prompt but is still reported.
                if ( Activity.RESULT_OK == resultCode)
                {
                    Bundle b = data.getExtras();
                    if (b != null)
                    {
                        // Bundle.getInt returns 0 when "errno" is missing, so PromptErrno(0) falls
                        // to the default case and shows the unknown-error dialog.
                        nErrno = b.getInt("errno");
                        PromptErrno(nErrno);


                    }
                }
                else if ( Activity.RESULT_CANCELED == resultCode )
                {
                    Bundle b = data.getExtras();
                    if (b != null)
                    {
                        nErrno = b.getInt("errno");
                        PromptErrno(nErrno);
                    }
                }

                break;
            default:
        }

        // Logged-in users are reported with their own id and function 1. Everyone else is reported
        // with the fixed id "9998" and function 0.
        if ( UserData.IsLogin() > 0 )
        {
            Cmd2Sev cmd2Sev = new Cmd2Sev();

            int nFunction = 1;
            // A new Handler is created on the main thread, since onActivityResult runs there, and
            // is passed along with this activity.
            nRet = cmd2Sev.cmd903(String.valueOf(UserData.getUserId()),
                    Integer.valueOf(StatisticsData.getAppId()),
                    dTime,
                    UserData.getProvince(),
                    UserData.getCity(),
                    nErrno,
                    nFunction,
                    UserData.getImei(),
                    CmdParam.getSessionId(),
                    this,
                    new Handler()
            );

            // A return value of 1 shows the send-failure message. Any other value is not checked.
            if ( nRet == 1 )
            {
                BasisUtils.showMsg(this,"发送数据出错了");
            }
        }
        else
        {
            // Only the user id and function value differ from the logged-in branch.
            Cmd2Sev cmd2Sev = new Cmd2Sev();
            String strUserId = "9998";
            int nFunction = 0;
            nRet = cmd2Sev.cmd903(strUserId,
                    Integer.valueOf(StatisticsData.getAppId()),
                    dTime,
                    UserData.getProvince(),
                    UserData.getCity(),
                    nErrno,
                    nFunction,
                    UserData.getImei(),
                    CmdParam.getSessionId(),
                    this,
                    new Handler()
            );

            if ( nRet == 1 )
            {
                BasisUtils.showMsg(this,"发送数据出错了");
            }
        }
    }
    private void PromptErrno(int nErrno)
    {
        String strPrompt;
        // Most codes map to a prompt with the code appended. For example, 1001 gives the
        // no-free-seats text ending in "(1001)".
        switch(nErrno)
        {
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
                strPrompt = "服务器开小差啦~~(>_<)~~，请再试一次~("+ nErrno +")";
                break;
            case 1009:
            case 1004:
            case 1005:
            case 1018:
            case 1028:
                // Codes in this group return without showing any dialog.
                return;
            case 1001:
                strPrompt = "Oops，大家太热情了，没有空位咯，请稍后再来("+ nErrno +")";
                break;
            case 1017:
            case 1010:
            case 1007:
            case 1008:
                strPrompt = "网络不好不给用T_T，请检查一下再试哟~("+ nErrno +")";
                break;
            case 1011:
                strPrompt = "Oops，游戏君罢工了，请再试一次~("+ nErrno +")";
                break;
            case 1006:
            case 1014:
            case 1015:
                strPrompt = "连接出错，程序猿马上去抢修~("+ nErrno +")";
                break;
            case 1012:
                strPrompt = "程序猿正在努力升级服务器，请等下再来~("+ nErrno +")";
                break;
            case 1020:
                strPrompt = "Oops，试玩时间到了哟，登陆享无限时间~("+ nErrno +")";
                break;
            case 1021:
            case 1022:
                strPrompt = "游戏君出走了，请换一个游戏玩吧~("+ nErrno +")";
                break;

            default:
                // Any code not listed, including 0, gets the unknown-error text.
                strPrompt = "未知的错误，请联系服务热线("+nErrno+")";
                break;
        }

        Adialog(strPrompt,this);

    }
    /**
     * The dialog cannot be dismissed with the back key or by tapping outside it. It closes only
     * through its single button.
     */
    public void Adialog(String strMsg,Context context) {
        AlertDialog alertDialog = null;
        alertDialog = new AlertDialog.Builder(context)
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

    @Override
    public void onRefresh() {
        // Reloads using the same rule as start(): the offline page for state 0, otherwise the
        // saved Intent address.
        switch (NetType.getNetworkState(ZxWebActivity.this)){
            case 0:
                mWeb.loadUrl("file:///android_asset/noweb.html");
                break;
            default:
                mWeb.loadUrl(url);
                break;
        }
        // Each pull replaces the page client with a new instance that behaves the same way.
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                refresh_layout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refresh_layout.setRefreshing(false);
                if(NetType.getNetworkState(ZxWebActivity.this)==0){
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                refresh_layout.setRefreshing(false);

            }

            // As in start(), link taps are treated as handled, so the view stays on the current
            // page.
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics needs this call paired with the one in onPause to measure time spent on
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This call closes the interval that onResume opened for Umeng.
        MobclickAgent.onPause(this);
    }
}
