/*
 * Runs the app's main screen: a WebView that shows the configured server's pages, and a native
 * path that launches a selected app through AppPlayer after network checks. onCreate builds the
 * views, registers a connectivity receiver and, when a network is present, starts UpdateManager
 * with the activity's handler; the update result then loads the start page, asks to remove an old
 * client, prepares the speed test and requests a location. openApp checks the forced-update flag
 * and the network type, and may prompt first; checkSpeed then reuses a passed test or runs a UDP
 * test, whose figures the handler judges before calling startApp. startApp records the app id and
 * start time in staData; onActivityResult reads that record, shows any player error and reports
 * the delay to Umeng and to the server through Cmd2Sev.cmd903. Handler messages move dialog and
 * progress work onto the handler's thread, and the receiver clears the cached speed result
 * whenever the connection type changes.
 */
package com.fennoro.mashangwan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.common.util.AdvanceUtils;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.cmd.NetUtils;
import com.fennoro.mashangwan.shortmessage.CommonData;
import com.fennoro.mashangwan.update.UpdateManager;
import com.fennoro.mashangwan.utils.ScrollSwipeRefreshLayout;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.player.AppPlayer;
import com.fennoro.util.Network;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class BrowserActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Package id that dropMswVersion checks for; if it is installed, the user is asked to
	 * uninstall it.
	 */
	private final String m_pkgname = "com.fennoro.msw";

	private WebView wView;
	private boolean net = false;

	/**
	 * Page ids cut from the last finished URL, such as "dongzuo" from ".../dongzuo.html".
	 * onPageFinished uses them to pair Umeng page-end and page-start events, and onPause and
	 * onResume reuse them.
	 */
	String strLastPage;
	String strCurPage;

	/**
	 * Holds whether a speed test has passed on the current connection. When set, checkSpeed skips
	 * the test; the connectivity receiver clears it when the connection type changes.
	 */
	private SpeedParam speedParam;
	private String speedIp = "";
	private int speedPkgnum = 0;

	private final int net_test = 1;
	private final int net_normal = 0;

	/**
	 * Set to 1 only by a MSG_UPDATE_FORCE message. After that, openApp shows the update notice
	 * instead of launching.
	 */
	private int force_version = 0;  //0:normal 1:force update.

	AlertDialog alertDialog = null;

	/**
	 * Time of the last back press that only showed the exit toast; onKeyDown compares the next
	 * press against it.
	 */
	private long RecordTime = 0;

	/**
	 * Coarse connection kind derived from Network.getNetType strings or from ConnectivityManager
	 * state.
	 */
	private enum NetState {
		none,
		wifi,
		mobile
	}

	/**
	 * What codes this activity's handler switches on, next to the MsgDefine codes it also handles.
	 */
	public final static int MSG_NETWORK_SUCESS = 0;
	public final static int MSG_NETWORK_FAIL = 1;
	public final static int MSG_NETWORK_READY = 2;
	private final static int MSG_PROGRESS_SHOW = 3;  
	public final static int MSG_APP_EXIT = 4;  

	/**
	 * curNetType is the latest connection kind; the receiver copies it into oriNetType before
	 * updating it, so a change between the two triggers a new speed preparation.
	 */
	private NetState curNetType = NetState.none;
	private NetState oriNetType = NetState.none;

	// ip
	private String DevIp;

	/**
	 * App id chosen by the last openApp call; checkSpeed and the speed-test handler launch this
	 * id.
	 */
	private int CurAppId = 0;
	private String url ;

	private View mProgressView; 

	private final String MSWDIR = "mashangwannew";

	/**
	 * Set by startApp with the app id and launch time; onActivityResult reads it, so a result must
	 * follow a startApp call.
	 */
	private statisticsData staData;

	/**
	 * Static, and reset in each onCreate, so the "funnel_try" event is sent at most once per
	 * activity creation, on the first player result.
	 */
	private static boolean bFunnelUmengTry = false;

	private ConfigParam cfgParam = new ConfigParam();

	// Add for navigate
	private String[] strNaviPage = {"index", "dongzuo", "wangyou", "erciyuan"};
	/**
	 * Parallel to strNaviPage: tvNav[i] selects page strNaviPage[i]. InitLayout fills the four
	 * slots.
	 */
	private TextView [] tvNav = new TextView[4];
	private View  navLayout;
	private View  toolLayout;

	/**
	 * Created when the activity is constructed, so its messages run on the main thread. Callers on
	 * other threads can post UI work here.
	 */
	public Handler handler = new Handler() {  

		public void handleMessage(Message msg) {   

			switch (msg.what) {   

			case BrowserActivity.MSG_NETWORK_SUCESS:	

				// The speed result arrives as "speed#drop#order" text, for example "180#0.5#0.0".
				// Fewer than three fields are ignored without hiding the progress view.
				String[] strTemp = ((String) msg.obj).split("#");

				if(strTemp.length>=3){
					Log.v("speed","speed "+strTemp[0]+"drop "+strTemp[1]+"order "+strTemp[2]);
					String str;
					// The test fails if speed is under 150 or either rate is above 2.0.
					// "180#0.5#0.0" passes; "120#0.1#0" fails on speed, and "300#2.5#0" fails on
					// drop.
					if((Double.valueOf(strTemp[0]) < 150)||(Double.valueOf(strTemp[1]) > 2.0)||(Double.valueOf(strTemp[2]) > 2.0)){
						net = false;
						// The debug switch defaults to true, so the short message shows unless the
						// debugInfo preference was turned off; otherwise a detailed report with
						// net type and signal is shown.
						if(getDebugSwitch()){
							str = String.format("网络不达标，请确认网络后重试");
						}else{
							str = String.format("马上玩 \n"+ 
									"APP体验中心\n"+
									"测试平台\n\n"+
									"当前连接信号为:%s\n"+
									"信号:%s\n"+
									"网速测试:%sKB／s\n丢包率:%s%%\n无序包率:%s%%\n"+
									"如果网速在150KB/s以下或丢包率在2%%以上,体验可能会受影响。\n"+
									"此APP不会根据网速限制体验、不会丢弃坏帧，可能会影响体验，主要用来做全国范围的网络加速测试。\n\n"+
							"感谢你的测试！\n马上玩项目组",Network.getNetType(BrowserActivity.this),Network.getRssiInfo(BrowserActivity.this),strTemp[0],strTemp[1],strTemp[2]);
						}
						// Not cancelable, so only the confirm button closes it, and that button
						// also hides the progress spinner started by checkSpeed.
						AlertDialog dlg = new AlertDialog.Builder(BrowserActivity.this).setMessage(
								str)
								.setTitle("提示")
								.setCancelable(false)
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SetProgressStatus(false);
									}
								})
								.create();
						dlg.show();
					}
					else {
						Log.v("stream","2 speed  success");
						// A pass is cached in speedParam, so later openApp calls on the same
						// connection go straight to startApp.
						net = true;
						speedParam.setSpeedOk(true);
						startApp(CurAppId);
					}
				}
				break;

			// Sent by onCreate when no network is found at startup, and by PromptNetType for a
			// "null" net type.
			case MSG_NETWORK_FAIL:
				SetProgressStatus(false);
				Adialog("无网络，请检查网络连接",BrowserActivity.this);
				break;

			case MSG_NETWORK_READY:

				Log.v("stream", "got speedReady sucessful");
				break;
			case MSG_PROGRESS_SHOW:
				// arg1 is 1 to show the progress view and anything else to hide it;
				// SetProgressStatus builds these messages.
				if (msg.arg1 == 1) {
					mProgressView.setVisibility(View.VISIBLE);
				} else {
					mProgressView.setVisibility(View.GONE);
				}
				break;
			// Both update outcomes share this branch. The forced variant also sets force_version,
			// even when the version check itself failed.
			case MsgDefine.MSG_UPDATE_FINISH:// for check version
			case MsgDefine.MSG_UPDATE_FORCE:
				SetProgressStatus(false);
				if(msg.what == MsgDefine.MSG_UPDATE_FORCE)
					force_version = 1;
				// Only a usable version answer continues to the start page. An error or empty
				// answer leaves the WebView unloaded and shows a failure dialog.
				if(msg.arg1 != UpdateManager.update_err && msg.arg1 != UpdateManager.update_null){
					start();
					dropMswVersion();
					beginSpeedReady();
					AdvanceUtils utils = new AdvanceUtils(); 
					
				// The first argument is the Handler itself, because `this` here is the anonymous
				// Handler, not the activity.
				boolean reslt	= utils.MswGetLocation(this,BrowserActivity.this);
				 if(!reslt){
					 // A false result stores the literal text "null", so later reports through
					 // cmd903 still carry a location value.
					 UserData.setLocation("null");
				 }

				}else{
					Adialog("主人，获取版本信息失败。-_-!",BrowserActivity.this);
				}
				
				break;
			// Reached through shareApp, so the share UI is built on the handler's thread whatever
			// thread shareApp runs on.
			case MsgDefine.MSG_SHARE://for share
				showShare();
				break;
			case MsgDefine.MSG_REFRESH:
				Log.v("msg", "msg_refresh");
				break;
			// Replaces the "null" placeholder, or an earlier location, with the text carried in
			// msg.obj.
			case MsgDefine.MSG_LOCATION:
				UserData.setLocation((String)msg.obj);
				Log.v("utils", UserData.getLocation());
				break;
			default:
				break;  
			}   
		}   
	}; 


	/**
	 * 友盟推送服务
	 */
	private PushAgent mPushAgent;
	/**
	 * IUmengRegisterCallback 例子：
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			// Posted to the handler so the PushAgent queries and the log run on the handler's
			// thread; nothing here changes state.
			handler.post(new Runnable() {

				@Override
				public void run() {
					String info = String.format("enabled:%s\nisRegistered:%s\nDeviceToken:%s\n" + "SdkVersion:%s\n",
							mPushAgent.isEnabled(), mPushAgent.isRegistered(),
							mPushAgent.getRegistrationId(), "2.8.0");
					Log.v("umMsg", "onRegistered callback "+info);
				}
			});

		}
	};


	private void showShare() {
		String strPhpUrl = new ConfigParam().GetMswDns()+"/Terminal.html";			
		String img = "http://"+new ConfigParam().GetMswDns()+"/cvplayer/msw_logo.png";
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		// 标题的话，大部分平台不会显示，少部分平台会显示
		String strTitle = String.format(CommonData.GetShareTitle(), strGameName);
		oks.setTitle(strTitle);
		// titleUrl是标题的网络链接，QQ和QQ空间等使用
		oks.setTitleUrl(strPhpUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(CommonData.GetShareText());
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(strPhpUrl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("评论");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("分享");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(strPhpUrl);
		oks.setImageUrl(img);

		// 启动分享GUI
		oks.show(this);
	}
	// prompt to uninstall the old msw client
	private void dropMswVersion(){
		// Does nothing unless the package named by m_pkgname is installed; cancel closes the
		// dialog without action.
		if(appDownload.IsExistPackage(this, m_pkgname))
		{	
			AlertDialog dlg = new AlertDialog.Builder(BrowserActivity.this).setMessage("旧版本客户端不再提供使用，快去卸载吧！")
					.setTitle("提示")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appDownload.uninstallApk(BrowserActivity.this,m_pkgname);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			dlg.show();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	//对导航按钮进行初始化
	private void InitIbtn() {

		// The three toolbar buttons must be found before SetToolbarStatus, which sets their icons.
		ibtnHome = (ImageButton) findViewById(R.id.imgbtn_home);
		ibtnMessage = (ImageButton) findViewById(R.id.imgbtn_message);
		ibtnAuthor = (ImageButton) findViewById(R.id.imgbtn_author);
		SetToolbarStatus(0);
	}
	//显示导航按钮图标
	private void setIbtnSrc(ImageButton ibtn, int ImgId) {
		ibtn.setImageResource(ImgId);
	}
	//设置工具栏状态
	private void SetToolbarStatus(int i) {
		// Index 0, 1 or 2 highlights home, message or author, with the other two shown plain; any
		// other value leaves all icons unchanged.
		switch (i) {
		case 0:
			setIbtnSrc(ibtnHome, R.drawable.home_sel);
			setIbtnSrc(ibtnMessage, R.drawable.message);
			setIbtnSrc(ibtnAuthor, R.drawable.my);
			break;
		case 1:
			setIbtnSrc(ibtnHome, R.drawable.home);
			setIbtnSrc(ibtnMessage, R.drawable.message_sel);
			setIbtnSrc(ibtnAuthor, R.drawable.my);
			break;
		case 2:
			setIbtnSrc(ibtnHome, R.drawable.home);
			setIbtnSrc(ibtnMessage, R.drawable.message);
			setIbtnSrc(ibtnAuthor, R.drawable.my_sel);
		default:
			break;
		}
	}
	//导航按钮响应
	public void ImgBtnOnClick(View v) {
		// Message and author both need IsLogin() above 0 to open their screens; otherwise they
		// open AuthorActivity.
		switch (v.getId()) {
		case R.id.imgbtn_home:
			SetToolbarStatus(0);
			break;
		case R.id.imgbtn_message:
			SetToolbarStatus(1);
			if (UserData.IsLogin() > 0) {
				Intent intent = new Intent(BrowserActivity.this,UserMessageActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(BrowserActivity.this,AuthorActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.imgbtn_author:
			SetToolbarStatus(2);
			if (UserData.IsLogin() > 0) {
				Log.v("login", "UserData.IsAuthor=true");
				// Flag 4 is set before MainActivity starts, so that screen can read which tab to
				// show.
				UserData.setRadioButtonFlag(4);
				Intent intent = new Intent(BrowserActivity.this,MainActivity.class);
				startActivity(intent);
			} else {
				Log.v("login", "UserData.IsAuthor=false");
				Intent intent = new Intent(BrowserActivity.this,AuthorActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	private UpdateManager manager;
	private ImageButton ibtnHome;
	private ImageButton ibtnMessage;
	private ImageButton ibtnAuthor;
	private String strGameName;
	/**
	 * Found in InitRefresh; its spinner is stopped by the WebChromeClient when a page reaches 100
	 * percent.
	 */
	private ScrollSwipeRefreshLayout refresh_layout = null;

	public void onRefresh() {
		// A pull-to-refresh gesture reloads the current page, not the start page.
		wView.reload(); 
	}

	private void InitRefresh() {
		refresh_layout = (ScrollSwipeRefreshLayout)findViewById(R.id.refresh_layout);
		// Needs wView already assigned; onCreate finds the WebView just before calling this.
		refresh_layout.setViewGroup(wView);
		refresh_layout.setOnRefreshListener(this);
		refresh_layout.setColorScheme(R.color.refresh1, R.color.refresh2,
				R.color.refresh3, R.color.refresh4);		
		wView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Progress 100 marks page load complete and stops the spinner started by the pull
				// gesture.
				if (progress == 100) {
					refresh_layout.setRefreshing(false);
				}
			}
		});
	}

	private void InitWebView() {
		wView = (WebView) findViewById(R.id.wv1);
		wView.addJavascriptInterface(new JavaScriptinterface(this), "android");
		wView.setBackgroundColor(0);
		wView.setScrollBarStyle(1);
		wView.getSettings().setLoadWithOverviewMode(true);

		WebSettings settings = wView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		// Swaps every "Safari" in the default agent for "Chrome"; for example, "... Safari/537.36"
		// becomes "... Chrome/537.36".
		settings.setUserAgentString(settings.getUserAgentString().replace("Safari", "Chrome"));

		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);

		settings.setDefaultTextEncodingName("UTF-8");
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setUseWideViewPort(true);
	}

	@Override	
	@JavascriptInterface
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DevIp = NetUtils.getLocalHostIp();
		try {// 渠道取自清单的UMENG_CHANNEL，与MainActivity相同
			// The channel comes from the UMENG_CHANNEL meta-data in the manifest. If the package
			// lookup fails, the stack trace is printed and no channel is set.
			UserData.setChannel(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// `main` is a separate inflation of the layout. The views on screen, and all findViewById
		// lookups, come from setContentView.
		main = getLayoutInflater().inflate(R.layout.activity_browser, null);
		setContentView(R.layout.activity_browser);

		InitLayout();

		InitIbtn();
		mProgressView = findViewById(R.id.login_progress);
		wView = (WebView) findViewById(R.id.wv1);

		// The WebView must be assigned before InitRefresh, which hands it to the refresh layout
		// and installs the progress listener.
		InitRefresh();
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync(); // 初始化cookie管理器
		// Session cookies are cleared on every creation, so the web pages start without a
		// carried-over session.
		CookieManager.getInstance().removeSessionCookie();

		wView.addJavascriptInterface(new JavaScriptinterface(this), "android");
		WebSettings settings = wView.getSettings();

		wView.getSettings().setPluginState(WebSettings.PluginState.ON);

		String agent = settings.getUserAgentString();
		Log.v("zzb", agent);
		settings.setUserAgentString(agent.replace("Safari", "Chrome"));
		Log.v("zzb", settings.getUserAgentString());

		WebSettings wSet = wView.getSettings();// 针对webview的数据缓存进行配置
		wSet.setJavaScriptEnabled(true);// 必须下面两句
		wSet.setDomStorageEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		wView.getSettings().setJavaScriptEnabled(true);// 是否支持javascript
		wView.getSettings().setAllowFileAccess(true); // 是否允许访问文件
		wView.getSettings().setPluginState(WebSettings.PluginState.ON);//设置插件支持
		wView.setBackgroundColor(0);
		wView.setScrollBarStyle(1);
		wView.getSettings().setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);//设置插件是否开启
		// The receiver is registered before the first network read; onDestroy unregisters it.
		registerReceiver();
		curNetType = GetNetState();
		oriNetType = curNetType;
		Log.v("stream", "curNetType=" + curNetType);

		// With no network, the update check never starts, so no start page loads, and `manager`
		// stays null until the activity is recreated.
		if (curNetType == NetState.none) {
			handler.sendEmptyMessage(MSG_NETWORK_FAIL);
		} else {

			Log.v("stream", "check update");
			// 检验自动升级
			manager = new UpdateManager(cfgParam.GetCurDns(this), handler, this);
			manager.first();
		}
		speedParam = new SpeedParam(false);
		// Both start as "index" to match index.html, so the first finished start page sends no
		// extra page-end or page-start pair.
		strLastPage = "index";
		strCurPage = "index";
		MobclickAgent.openActivityDurationTrack(false);
		bFunnelUmengTry = false;
		MobclickAgent.onEvent(this, "funnel_page");
		Log.v("umeng", "funnel_page");
		/**
		 * 以下3行代码用于注册友盟消息推送的转化统计
		 */
		// 注册成功会将deviceToken保存到首选项中，直接使用PushAgent.getInstance(context).getRegistrationId()来获取。
		mPushAgent = PushAgent.getInstance(this);
		// Registration results reach mRegisterCallback, which only logs them.
		mPushAgent.enable(mRegisterCallback);
		PushAgent.getInstance(this).onAppStart();

		mPushAgent.isEnabled();		
		UmengRegistrar.getRegistrationId(this);
		String info = String.format(
				"enabled:%s\nisRegistered:%s\nDeviceToken:%s\n" + "SdkVersion:%s\n",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(), mPushAgent.getRegistrationId(),
				"2.8.0");
		Log.v("umMsg", "create "+info);

		//share
		UserData.getSharePer4User(this);
	}

	protected void PageStart(String PageId){
		MobclickAgent.onPageStart(PageId);
		Log.v("stream", "pagestart " + PageId);
	}
	protected void PageEnd(String PageId){
		MobclickAgent.onPageEnd(PageId);
		Log.v("stream", "pageend " + PageId);
	}

	@Override
	protected void onResume() {
		Log.v("log", "onResume");
		Log.v("exit", "BrowserActivity: onResume");
		super.onResume();
		SetToolbarStatus(0);

		// Resumes timing for the page last recorded by onPageFinished.
		PageStart(strCurPage);
		Log.v("umeng", "Resume start"+strCurPage);

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Uses strLastPage; after any onPageFinished it equals strCurPage, so the page timed on
		// resume is the one ended here.
		PageEnd(strLastPage);
		Log.v("umeng", "Pause end"+strLastPage);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver();
	}

	// get the status bar height
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the system dimension by name and returns 0 when it is not found.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	// 底部导航按钮
	public void InitLayout() {
		// The four tabs are ordered to match strNaviPage, and the first starts selected to match
		// the index start page.
		tvNav[0] = (TextView) findViewById(R.id.tv_xiuxian);
		tvNav[1] = (TextView) findViewById(R.id.tv_jieji);
		tvNav[2] = (TextView) findViewById(R.id.tv_yingyong);
		tvNav[3] = (TextView) findViewById(R.id.tv_erciyuan);
		tvNav[0].setSelected(true);

		navLayout = findViewById(R.id.rl_nav_layout);
		toolLayout = findViewById(R.id.toolview);
	}

	// 设置底部导航选择的页面
	private void SetNaviChange( int i) {
		url = cfgParam.GetCurDns(this);
		if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0)
			url = "http://" + url;

		url += "/" + MSWDIR + "/" + strNaviPage[i] + ".html";
		wView.loadUrl(url);
	}
 
	// 底部导航按钮响应
	public void naviOnClickListener(View v) {
		// Selects the clicked tab, deselects the rest and loads its page; a view that is not one
		// of the tabs only deselects all four.
		for (int i = 0; i < strNaviPage.length; i++) {
			if (v.equals(tvNav[i])) {
				tvNav[i].setSelected(true);
				SetNaviChange(i);
			} else {
				tvNav[i].setSelected(false);
			}
		}
	}
	// End for navi //////////////////////////////////////////

	private void SetProgressStatus(boolean bShow) {
		// Goes through the handler so callers on any thread can change the progress view.
		Message msg = new Message();
		msg.what = MSG_PROGRESS_SHOW;
		if (bShow)// show progress
			msg.arg1 = 1;
		else
			// hide progress
			msg.arg1 = 0;
		handler.sendMessage(msg);
	}

	public void beginSpeedReady() {

		make_SpeedReady();

	}

	private void make_SpeedReady() {
		// Passes the handler so the network helper can report back; the MSG_NETWORK_READY branch
		// only logs.
		Network.getReadyForSpeed(handler);
		Log.v("stream", "getReadyForSpeed");
	}

	public void start() {
		// Same scheme handling as SetNaviChange, with index.html as the default first page.
		url = cfgParam.GetCurDns(this);
		if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0)
			url = "http://" + url;
		// 设为默认首页
		url += "/"+MSWDIR+"/index.html";

		wView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After every page load, injected script calls play() on each video element in the
				// page.
				wView.loadUrl("javascript:(function() { var "
						+ "videos = document.getElementsByTagName('video'); for(var "
						+ "i=0;" + "i<videos.length;" + "i++){"
						+ "videos[i].play();" + "}" + "})()");

				Log.v("stream", "finished" + url);
				// Cuts the page id from the URL. The end is the last '.' only if it comes after
				// the last '/', so ".../dongzuo.html" gives "dongzuo" and ".../game_12" gives
				// "game_12".
				int end = url.lastIndexOf('.') > url.lastIndexOf('/') ? url.lastIndexOf('.') : url.length();
				String urlFlag = url.substring(url.lastIndexOf('/')+1, end);
				strCurPage = urlFlag;
				if(!strCurPage.equals(strLastPage)){
					PageEnd(strLastPage);
					Log.v("umeng", "end"+strLastPage);
					PageStart(strCurPage);
					strLastPage = strCurPage;
					Log.v("umeng", "start"+strCurPage);
				}
				
				// Takes the text after the first '_', or the whole id when there is none (indexOf
				// -1 plus 1 is 0). "game_12" gives "12" and "index" gives "index".
				String strDetail = strCurPage.substring(strCurPage.indexOf('_')+1);
				if(strDetail.length()>0){
					// A numeric tail, such as "12", hides both bars; an id made only of digits
					// with no '_' hides them as well.
					if(BasisUtils.IsNumeric(strDetail)){
						navLayout.setVisibility(View.GONE);
						toolLayout.setVisibility(View.GONE);
					}else{
						navLayout.setVisibility(View.VISIBLE);
						toolLayout.setVisibility(View.VISIBLE);
					}
				}else{
					navLayout.setVisibility(View.VISIBLE);
					toolLayout.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Handle the error
				net = false;
				wView.stopLoading();
				wView.clearView();
				// Any load error replaces the page with the bundled asset index.html.
				wView.loadUrl("file:///android_asset/index.html");

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在预览web的情况下，为了能在webview中浏览页面，让本站链接在webview中继续加载；外站链接交给系统浏览器，不带JS接口
				if (cfgParam.GetCurDns(BrowserActivity.this).equalsIgnoreCase(Uri.parse(url).getHost()))
					wView.loadUrl(url);
				else
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				Log.v("web", "shouldOverrideUrlLoading");
				// Returning true keeps the WebView from loading the link itself. Links whose host
				// equals GetCurDns load here; all others go to an external viewer. The match is on
				// the bare host, so it succeeds only when GetCurDns returns a host with no scheme
				// or port.
				return true;
			}
		});
		wView.loadUrl(url);

		Log.v("web", url);
	}

	private boolean getDebugSwitch(){
		// Reads the default preference file name (package plus "_preferences"); debugInfo is true
		// when unset.
		SharedPreferences mySharedPreferences= getSharedPreferences(getPackageName()+"_preferences",MODE_PRIVATE);
		boolean isChecked = mySharedPreferences.getBoolean("debugInfo", true);
		return isChecked;
	}

	View main;

	public void shareApp(String gameName) {
		strGameName = gameName;
		// Stores the name for showShare and hands the work to the handler.
		handler.sendEmptyMessage(MsgDefine.MSG_SHARE);
	}

	public void option() {
		Intent intent = new Intent();
		intent.setClass(this, SetActivity.class);
		startActivity(intent);
	}

	public void openApp(int appid) {

		// After a forced update, launching is blocked and the update notice is shown again.
		if(force_version == 1){
			manager.showNoticeDialog();
			return;
		}

		CurAppId = appid;

		String nettype = Network.getNetType(this);

		// A "null" net type string, or curNetType none, stops with a toast before CurAppId is
		// used.
		if ((curNetType == NetState.none)||(nettype=="null")) {
			Toast.makeText(BrowserActivity.this, "当前网络不给力啊!",
					Toast.LENGTH_SHORT).show();
			return;
		}


		// Mobile connections, or a "4G" type, must be confirmed in a dialog first; other types go
		// straight to the speed check.
		if (curNetType == NetState.mobile||(nettype=="4G")) {
			PromptNetType(nettype);
		} else {

			checkSpeed();
		}
	}

	public void checkSpeed() {

		// A cached pass launches at once; otherwise the UDP test runs with the spinner shown, and
		// the handler's MSG_NETWORK_SUCESS branch decides whether to launch.
		if (speedParam.getSpeedOk()) {
			Log.v("stream", "speedok ");
			// 检测是否可以直接播放
			startApp(CurAppId);
		} else {
			SetProgressStatus(true);
			Log.v("stream", "begin speed");
			// app speed begin 
			Network.GetIpsRatio_udp(handler);

		}
	}

	public void startApp(int appid) {
		// A dialog still showing from Adialog is dismissed first, so quick repeated taps do not
		// stack dialogs over the player.
		if (alertDialog != null && alertDialog.isShowing()) {
			// 如果快速点击，显示重复alertDialog
			alertDialog.dismiss();
			alertDialog = null;
		}
		Log.v("stream", "appPlay" + appid);
		// Records the id as text and the launch time; onActivityResult parses the id back with
		// Integer.valueOf.
		staData = new statisticsData(String.valueOf(appid),"",System.currentTimeMillis());
		// Logged-in users launch with their account; others use the constructor without one.
		if(UserData.IsLogin() > 0){
			new AppPlayer(UserData.getUserAccount(),appid,getDebugSwitch(),this);
			Log.v("sdk", UserData.getUserAccount());
		}else{
			new AppPlayer(appid,getDebugSwitch(),this);
		}
		SetProgressStatus(false);
	}

	private void beginDownload() {
		// The file comes from the server's mswapk folder by app name and is saved as mswtest.apk,
		// with progress reported to the handler.
		String downloadUrl = "http://"+cfgParam.GetCurDns(this)+"/mswapk/" + downloadAppName;
		new appDownload(downloadAppName + "正在努力下载中...",
				downloadUrl, "mswtest.apk", handler, this);

	}
	private String downloadAppName;

	public void downloadApp(String appName) {
		downloadAppName = appName;

		AlertDialog dlg = new AlertDialog.Builder(BrowserActivity.this)
		.setMessage("马上下载" + downloadAppName + "吗?")
		.setTitle("提示")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				beginDownload();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
		dlg.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses under 2000 ms apart exit. For a first press at t, a press at t+1500
			// finishes; a press at t+2500 shows the toast again and restarts the window.
			if (System.currentTimeMillis() - RecordTime < 2000) {
				finish();
			} else {
				RecordTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				// Returning true consumes the first press, so the activity stays open.
				bRet = true; // 这个时候其实并没有finish掉啊。
			}
		} else
			bRet = super.onKeyDown(keyCode, event);

		return bRet;
	}

	private NetState GetNetState() {
		NetState Ret = NetState.none;
		String str = Network.getNetType(this);
		Network.getRssiInfo(this);
		// "null" means no network. "wifi" maps to wifi, and every other type string maps to
		// mobile.
		if (str != "null") // 非断网
		{
			if (str == "wifi")
				Ret = NetState.wifi;
			else
				Ret = NetState.mobile;
		}
		return Ret;
	}

	public void Adialog(String strMsg, Context context) {
		// Kept in alertDialog so startApp can dismiss it; the confirm button only closes it.
		alertDialog = new AlertDialog.Builder(context).setMessage(strMsg).setTitle("提示")
				.setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();

	}

	// 当网络切换时，ispeedReady，等状态归0，确保所有的网络状态都准备好。
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		/**
		 * Receives notification that the connectivity has changed.
		 *
		 * @param context
		 *            the context
		 * @param intent
		 *            the intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();

			// Saves the previous kind before updating, so the comparison below sees the change.
			oriNetType = curNetType;
			// With neither mobile nor wifi connected, the state becomes none without clearing the
			// speed result. A later wifi connection still differs from none and triggers a retest:
			// wifi → none → wifi resets once.
			if ((mobNetInfo == null || !mobNetInfo.isConnected())
					&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
				logPrint("stream", "none");
				curNetType = NetState.none;
			} else {
				// When both are connected, mobile takes priority over wifi.
				if (mobNetInfo != null && mobNetInfo.isConnected() && activeNetInfo != null) {
					curNetType = NetState.mobile;
					logPrint("stream", "4g" + activeNetInfo.getTypeName());
				} else if (wifiNetInfo != null && wifiNetInfo.isConnected()
						&& activeNetInfo != null) {
					curNetType = NetState.wifi;
					logPrint("stream", "wifi" + activeNetInfo.getTypeName());
				}
				// A changed connection type clears the cached speed pass and prepares a new test.
				if (curNetType != oriNetType) {
					speedParam.setSpeedOk(false);
					beginSpeedReady();

				}
			}

		}
	}

	/**
	 * Only logs each callback and defers to the default WebViewClient behavior.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("stream", "urlLoading" + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.v("stream", "onPageFinished");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.v("stream", "onPageStarted");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.v("stream", "onReceivedError");
		}
	}

	private void PromptNetType(String strNetType) {

		// Each cellular type sets curNetType to mobile and asks for confirmation, whose confirm
		// button leads to checkSpeed.
		if (strNetType.equals("4G")) {
			curNetType = NetState.mobile;
			PromptDialog("当前4G费流量，不想挥霍请思量^_^",BrowserActivity.this);
		} else if (strNetType.equals("3G")) {
			curNetType = NetState.mobile;
			PromptDialog("3G好比拖拉机，若想尝试请确认^_^",BrowserActivity.this);
		}else if(strNetType.equals("2G")){
			curNetType = NetState.mobile;
			PromptDialog("2G难，难于上青天^_^",BrowserActivity.this);
		}else if (strNetType.equals("wifi")) {
			curNetType = NetState.wifi;
			// On wifi, the inner-test setting goes through checkSpeed, which can reuse a cached
			// pass; otherwise the UDP test always runs.
			if (cfgParam.getInnTest(this)) {
				Log.v("net", "inner");
				checkSpeed();
			} else {
				Log.v("net", "outer");
				Network.GetIpsRatio_udp(handler);
			}

		}else if(strNetType.equals("null")){
			// A "null" type shows the no-network dialog through the handler.
			handler.sendEmptyMessage(MSG_NETWORK_FAIL);
		}else {
			// Any other type string gets a generic confirmation before the speed check.
			PromptDialog("只要是地球的网络，都可一试^_^",BrowserActivity.this);
		}
	}

	private void PromptDialog(String strMsg, Context context) {

		AlertDialog dlg = new AlertDialog.Builder(context)
		.setMessage(strMsg)
		.setTitle("提示")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming resumes the launch through checkSpeed; cancel drops it.
				checkSpeed();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dlg.show();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("log", "longeng ret");

		// Needs staData from the preceding startApp; the delay is sent to Umeng as the value of an
		// event named by the app id.
		int dTime = staData.getDelay();
		Map<String,String> map_value = new HashMap<String, String>();
		map_value.put("appId", staData.getAppId());
		MobclickAgent.onEventValue(this, staData.getAppId(), map_value, dTime);
		
		String str = String.format("name=%s, delay=%d", staData.getAppId(), dTime);
		Log.v("sdk", str);

		// The once-per-creation flag keeps "funnel_try" from being sent on later results.
		if(!bFunnelUmengTry)
		{
			bFunnelUmengTry = true;
			MobclickAgent.onEvent(this, "funnel_try");
			Log.v("umeng", "funnel_try");
		}

		int errno=0;
		// An empty Intent keeps getExtras() callable when the player returns no data.
		if (data == null) data = new Intent(); // a player that ends without result data

		switch (requestCode) {
		// Only request code 2106 is read for an error; other codes report with errno 0.
		case 2106:
			if (resultCode == Activity.RESULT_OK) {
				logPrint("result", "start player success!");
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Both OK and canceled results read errno. A bundle without the key yields 0,
					// which PromptErrno shows as an unknown error "(0)".
					errno = bundle.getInt("errno");
					PromptErrno(errno);
					logPrint("result", "errno is " + errno);
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				logPrint("result", "start player failed!");
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					errno = bundle.getInt("errno");
					PromptErrno(errno);
					logPrint("result", "errno is " + errno);
				}
			}
			break;
		default:
			break;
		}
		if(UserData.IsLogin() > 0){
			// Reports app id, delay, location and errno under the user account, or "$$" when not
			// logged in; a return value of 1 shows a send-error toast.
			if(Cmd2Sev.cmd903(UserData.getUserAccount(), Integer.valueOf(staData.getAppId()),dTime,UserData.getLocation(),errno, BrowserActivity.this,handler)==1)
			{
				BasisUtils.showMsg(BrowserActivity.this, "发送数据出错了");
			}
		}else {
			if (Cmd2Sev.cmd903("$$", Integer.valueOf(staData.getAppId()), dTime, UserData.getLocation(), errno, BrowserActivity.this, handler) == 1) {
				BasisUtils.showMsg(BrowserActivity.this, "发送数据出错了");
			}
		}


	}

	private void PromptErrno(int errno){

		String strPrompt = "";
		// Codes are grouped into prompts that end with the code, for example "(1008)". Codes 1004,
		// 1005, 1006 and 1009 return without a dialog.
		switch(errno){

		case 1000:
		case 1001:
		case 1002:
		case 1003:
			strPrompt = "服务器开小差了，请重试("+errno+")";
			break;
		case 1004:
		case 1005:
		case 1006:
		case 1009:
			return;	
		case 1007:
		case 1008:
		case 1010:
		case 1013:
			strPrompt = "网络不佳，请检查网络后重试("+errno+")";
			break;
		case 1011:
			strPrompt = "系统出错啦，请重试("+errno+")";
			break;
		case 1014:
			strPrompt = "登 入失败，请联系客服("+errno+")";
			break;
		case 1012:
			strPrompt = "服务器正在维护中, 请稍后再试("+errno+")";
			break;

		// Any code not listed, including 0, gets the unknown-error prompt.
		default:
			strPrompt = "未知的错误，请联系服务热线("+errno+")";
			break;

		}

		Adialog(strPrompt,BrowserActivity.this);
	}

	private void logPrint(String log, String str) {

		Log.v(log, str);
	}

	private ConnectionChangeReceiver myReceiver;

	/**
	 * Listens for connectivity broadcasts; the receiver is kept in myReceiver so onDestroy can
	 * unregister the same instance.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
	}


}
