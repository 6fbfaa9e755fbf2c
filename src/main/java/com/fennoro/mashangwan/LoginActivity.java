/*
 * Runs two login paths that both end by filling UserData and moving to another screen. Phone login
 * checks the typed number and password locally, sends them with cmd901, and reads the reply code
 * in the MSG_TCPONCE case of handler. Third-party login picks a platform on click and runs
 * LoginApi with handler; the MSG_PLATFORM case then copies the platform profile into UserData and
 * sends it with cmd902, whose reply goes to handler902. The progress bar changes only through
 * MSG_PROGRESS_SHOW messages on handler, which onDestroy clears and nulls.
 */
package com.fennoro.mashangwan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.shortmessage.CommonData;
import com.fennoro.mashangwan.utils.LoginApi;
import com.fennoro.mashangwan.utils.MsgDefine;
import com.fennoro.mashangwan.utils.OnLoginListener;
import com.fennoro.mashangwan.utils.Tool;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.mashangwan.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,TextWatcher,View.OnTouchListener {
	public static final String TAG = LoginActivity.class.getSimpleName();
	public static  boolean authFailedOrCancelled =false;
	//登陆按钮，注册按钮，忘记密码按钮
	private TextView register,forget;
	//登陆，用户名，密码布局
	private Button commit;
	private EditText etPhone,etPassword;
	//进度条
	private ProgressBar mProgressBar;
	//background
	private FrameLayout loginBg;
	//第三方登录
	private ImageView weixin,qq,weibo;
	//获取手机号码和平台名称
	private String phone,PlatFormName;
	//过滤密码中的空格
	private InputFilter filter;
	/**
	 * Code sent with cmd902 for the chosen platform, set in onClick: 1 for Wechat, 2 for
	 * SinaWeibo, 3 for QQ.
	 */
	private int platformType;

	/**
	 * Reads the profile that ShareSDK stored for PlatFormName into UserData, then sends it to the
	 * server; the reply arrives in handler902.
	 */
	private void GetPlatInfo(){
		Platform platform =ShareSDK.getPlatform(PlatFormName);
		UserData.setUserIcon(platform.getDb().getUserIcon());
		UserData.setUserNick(platform.getDb().getUserName());
		UserData.setUserAccount(platform.getDb().getUserId());
		UserData.setPlatFormName(platform.getDb().getPlatformNname());
		UserData.setUserSex(platform.getDb().getUserGender());
		UserData.setUserPlatFormName(PlatFormName);
		UserData.Logout();
		UserData.setUserPhone("0");
		UserData.LogUser();
		Cmd2Sev cmd902=new Cmd2Sev();
		
		// Only a return value of 1 is treated as a send failure here; it shows an error and hides
		// the progress bar that the MSG_PLATFORM case turned on.
		if(cmd902.cmd902(UserData.getUserAccount(), UserData.getUserNick(), UserData.getUserSex(), platformType, UserData.getUserIcon(), this, handler902) == 1)
		{
			BasisUtils.showMsg(this, "发送数据出错了");
			SetProgressStatus(false);
		}
		 
	}
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginnew);
		MyApplication.getInstance().addActivity(this);
		initView();
		initEvent();
		
        //初始化平台列表
        initPlatformList();
	}
	private void initEvent() {
		filter =new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Drops the spaces of an insertion. Returning null keeps the typed text unchanged.
				String text = source.subSequence(start, end).toString();
				return text.contains(" ")?text.replace(" ", ""):null;
			}
		};
		commit.setOnClickListener(this);
		register.setOnClickListener(this);
		forget.setOnClickListener(this);
		etPhone.addTextChangedListener(this);
		etPassword.addTextChangedListener(this);
		// The space filter is set on the password field only, so spaces can still be typed into
		// the phone field, where checkLoad then rejects them.
		etPassword.setFilters(new InputFilter[]{filter});
		weixin.setOnClickListener(this);
		weibo.setOnClickListener(this);
		qq.setOnClickListener(this);
		loginBg.setOnTouchListener(this);
	}
	private void initView() {
		commit =(Button)findViewById(R.id.login_commit);
		// Stays disabled until afterTextChanged finds valid input through checkLoad.
		commit.setEnabled(false);
		etPhone=(EditText)findViewById(R.id.login_et_phone);
		etPassword=(EditText)findViewById(R.id.login_et_password);
		register=(TextView)findViewById(R.id.logintoregister);
		forget=(TextView)findViewById(R.id.logintoforget);
		mProgressBar=(ProgressBar)findViewById(R.id.login_progress);
		loginBg = (FrameLayout) findViewById(R.id.login_bg);
		weixin =(ImageView) findViewById(R.id.login_weixin);
		qq=(ImageView) findViewById(R.id.login_qq);
		weibo =(ImageView) findViewById(R.id.login_weibo);
	}
	@Override 
	protected void onResume() {
		//移除掉岔开的进度条
		SetProgressStatus(false);
		//设置用户是否已经输入所需要的信息
		SetBtnLoadState();
		// Hiding the progress bar first clears any spinner left from a login started before the
		// screen was left, and the button state is then recomputed from the current fields.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped and the field nulled so no queued message touches views
		// after destruction; SetProgressStatus checks for this null.
		handler.removeCallbacksAndMessages(null);
		handler= null;
	}

	private void SetBtnLoadState() {
		commit.setEnabled(checkLoad());
	}

	private boolean checkLoad() {
		String strAccount = etPhone.getText().toString();
		String strPw =etPassword.getText().toString();
		// Needs exactly 11 characters that BasisUtils.isMobileNO accepts and a password of 6 to 12
		// characters; for example a valid 11-digit number with "abc123" passes, while "abc" or a
		// 13-character password fails.
		return ((strAccount.length() ==11)&&(strPw.length()>=6&& strPw.length()<=12) && BasisUtils.isMobileNO(strAccount));
	}

	//平台列表初始化，查找可以进行第三方登录的平台
	private void initPlatformList() {
		// ShareSDK is set up once the activity is created, before login or GetPlatInfo look up a
		// platform by name.
		ShareSDK.initSDK(this);// SDK初始化
        Platform[] Platformlist = ShareSDK.getPlatformList();
        if (Platformlist != null) {
            for (Platform platform : Platformlist) {
                if (Tool.canGetUserInfo(platform)) {
                    if (platform instanceof CustomPlatform) {
                        // 自定义平台不需要添加到平台列表中进行显示和操作
                        continue;
                    }
                }
            }
        }
    }
	//第三方登录
	private void login(final String platformName) {
        LoginApi api = new LoginApi();
		// The same handler that handles the phone-login reply is passed in; its MSG_PLATFORM case
		// is what starts GetPlatInfo.
		api.setPlatform(platformName,handler);
        //设置监听器
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platform, HashMap<String, Object> res) {
                return true;
            }

			@Override
			public boolean onRegister(UserInfo info) {
				return true;
			}
		});
        api.login(this);
    }


	Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) 
			{			
			case Cmd2Sev.MSG_TCPONCE://手机登录 
				SetProgressStatus(false);
				// Runs after SetProgressStatus(false), which has already queued a
				// MSG_PROGRESS_SHOW message; when that message is handled, SetBtnLoadState sets
				// the button from checkLoad again.
				commit.setEnabled(true);
				CmdParam CmdParams =new CmdParam();
				int nCode = Cmd2Sev.GetTcpCode((String)msg.obj, CmdParams);
				String info=null;
				// Maps the server code to the toast text; any code outside 0 to 4 gets the general
				// failure text.
				switch(nCode) {
				case 0:
					info = "登录成功";
					break;
				case 1:
					 info = "手机网络不太顺畅";
					break;
				case 2:
					info = "该手机尚未注册";
					break;
				case 3:
					info = "用户名或密码错误";
					break;
				case 4:
					info = "服务器开小差了，请重试";
					break;
				default:
					info = "登录失败了";
					break;
				}
				//提示信息
				Toast toast = Toast.makeText(LoginActivity.this,info, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if(nCode == 0){
					// Only code 0 stores the user id from the reply and marks the login type as
					// PhoneLoad.
					UserData.Login(CmdParams.getParamUserId(),UserData.PhoneLoad);
					UserData.setUserPhone(phone);
					UserData.setUserAccount(etPhone.getText().toString());
					UserData.setUserNick(etPhone.getText().toString());
					ConfigParam cfgParams = new ConfigParam();
					String strDns = cfgParams.GetCurDns(LoginActivity.this);
					String strIcon = "http://" + strDns + "/cvplayer/msw_logo.png";
					UserData.setUserIcon(strIcon);
					UserData.setSharePer4User(LoginActivity.this);
					
					ToUserInfo();
					// Runs after ToUserInfo in every case, so the screen closes even when that
					// method opens nothing.
					finish();
				}
				break;
			case MsgDefine.MSG_PROGRESS_SHOW:	//开启或停止进度条
				if(msg.arg1 ==1){
					mProgressBar.setVisibility(View.VISIBLE);
				}else{
					mProgressBar.setVisibility(View.GONE);
					// Hiding the bar also re-checks the input, so the button is enabled only if
					// the fields are still valid.
					SetBtnLoadState();
				}
				break;
			case MsgDefine.MSG_PLATFORM://第三方登陆
				SetProgressStatus(true);
				// Turns the progress bar on before the server request that GetPlatInfo sends.
				GetPlatInfo();
				Log.v("third", "2"+UserData.getUserId());
				
				break;
			}

			super.handleMessage(msg);
		};
	};
	
	Handler handler902 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) 
			{
			case Cmd2Sev.MSG_TCPONCE:
				CmdParam CmdParams =new CmdParam();
				int nCode = Cmd2Sev.GetTcpCode((String)msg.obj, CmdParams);
				switch(nCode) {
				case 0:
					// On success the login type is ThirdLoad and the phone number comes from the
					// server reply instead of the "0" that GetPlatInfo stored.
					UserData.Login(CmdParams.getParamUserId(),UserData.ThirdLoad);
					UserData.setUserPhone(CmdParams.getParamUserPhone());
					UserData.setSharePer4User(LoginActivity.this);
					Log.v("third", "userid="+UserData.getUserId());
					if(getIntent().getStringExtra("DetailActivity").equals("yes")){
						Log.v("third", "1"+UserData.getUserId());
						backWeb();
					}else{
						Intent intent= new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
					}
					
					finish();
					break;
				default:
					// On any failure code the user is logged out and the stored platform account
					// is removed, so the next attempt asks the platform to authorise again.
					UserData.Logout();
					SetProgressStatus(false);
	    			Platform pf =ShareSDK.getPlatform(LoginActivity.this, PlatFormName);
	    			if (pf!= null && pf.isValid()){
	    				pf.removeAccount();				
	    			}
					break;
				}
				break;
			}
		}
	};
	//设置登录按钮是否可用
	private void SetButtonEnable(boolean bEnable) {
		commit.setEnabled(bEnable);
	}
	/**
	 * Visibility is changed through a message on handler rather than directly; the button is
	 * disabled at once while showing and enabled while hiding, until the queued message re-checks
	 * it.
	 */
	public void SetProgressStatus(boolean bShow) {
		Message msg = new Message();
		msg.what = MsgDefine.MSG_PROGRESS_SHOW;
		if (bShow){
			msg.arg1 =1;
			SetButtonEnable(false);
		}else {
			msg.arg1 =0;
			SetButtonEnable(true);
		}
		if (handler != null)
			handler.sendMessage(msg);
	}
	//登录成功后跳转
	private void ToUserInfo() {
		//判断是否是详情页跳转,不是则跳回主页
		if(getIntent().getStringExtra("DetailActivity").equals("yes")){
			Log.v("third", "3"+UserData.getUserId());
				backWeb();
		}else{
			Intent goMain = new Intent(LoginActivity.this,MainActivity.class);
			
			startActivity(goMain);
			this.finish();
		}
			
			
	}
	@Override
	public void onClick(View v) {
		// Stays null for the buttons that are not third-party logins, so the block after the
		// switch starts no platform login for them.
		String name = null;
		switch (v.getId()) {
			
		case R.id.login_commit:		//登陆按钮
			if(checkLoad()){
				phone =etPhone.getText().toString();
				String password =etPassword.getText().toString();
				//向服务器发送手机号和密码进行登陆
				int nRet = new Cmd2Sev().cmd901(phone, password, getApplicationContext(), handler);
				if (nRet == 0) {
					SetProgressStatus(true);
				} else {
					BasisUtils.showMsg(this, "发送数据出错了");
				}
			}else{
				//提示信息
				Toast toast = Toast.makeText(LoginActivity.this,"请不要忘了填写正确的手机号与密码", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.logintoregister:	//去注册
			Intent gotoRegister =new Intent(LoginActivity.this,SmsActivity.class);
			gotoRegister.putExtra("title", "注册账号");
			gotoRegister.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			gotoRegister.putExtra("validateType", CommonData.registerType);
			startActivity(gotoRegister);
			break;
		case R.id.logintoforget:	//去找回密码
			Intent forgetPassword =new Intent(LoginActivity.this,SmsActivity.class);
			forgetPassword.putExtra("title", "忘记密码");
			forgetPassword.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			forgetPassword.putExtra("validateType",CommonData.changePasswordType);
			startActivity(forgetPassword);
			break;
		case R.id.login_weixin://微信登陆
			name ="Wechat";
			platformType =1;
			break;
		case R.id.login_qq://qq登陆
			name= "QQ";
			platformType =3;
			break;
		case R.id.login_weibo://微博登录
			name ="SinaWeibo";
			platformType =2;
			break;
		default:
			Toast.makeText(this,"未识别的操作",Toast.LENGTH_SHORT).show();
			break;
		}
		// PlatFormName is overwritten on every click, including with null, and is read later by
		// GetPlatInfo and handler902.
		PlatFormName =name;
        if (name != null) {
       		SetProgressStatus(true);
            //发送登录的信息
           login(name);
        }
	}

	private void backWeb() {
		// Returns to DetailActivity only when UserData.getJs2Login() is 1, passing on every extra
		// of this intent plus "login" set to "yes"; Js2Login is reset to 0 so a later login does
		// not redirect again.
		if(UserData.getJs2Login() == 1)
		{
			Log.v("third", "backWebuserid="+UserData.getUserId());
			Intent goback =new Intent(this,DetailActivity.class);
			goback.putExtras(getIntent());
			goback.putExtra("login", "yes");
			UserData.setLogin2Js(1);
			startActivity(goback);
			UserData.setJs2Login(0);
			finish();	
		}

	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Re-checks both fields after each edit so the login button follows the current input.
		SetBtnLoadState();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		loginBg.setFocusable(true);
		loginBg.setFocusableInTouchMode(true);
		loginBg.requestFocus();
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// Returning false lets the touch continue to other handlers after focus moves to the
		// background and the keyboard is hidden.
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// finish() is called and the key is still passed on to the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
