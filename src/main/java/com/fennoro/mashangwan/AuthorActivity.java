/*
 * Login screen offering phone-and-password sign-in and third-party sign-in through ShareSDK, with
 * shortcuts to SMS registration and password reset. Phone login sends cmd901 with handler as the
 * reply target; the reply arrives as Cmd2Sev.MSG_TCPONCE and, on code 0, fills UserData and opens
 * MainActivity. Third-party login goes through LoginApi, whose MSG_PLATFORM message on handler
 * copies the platform profile into UserData and sends cmd902, answered on handler902.
 * SetProgressStatus locks or unlocks the buttons and posts the progress show/hide request to
 * handler; onDestroy clears and nulls handler, so later calls only toggle buttons.
 */
package com.fennoro.mashangwan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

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

import java.util.HashMap;

public class AuthorActivity extends Activity implements OnClickListener {
	private Button btnRegister;
	private Button btnForget;
	private Button btnLoad;
	private ImageButton ibtnBack;
	private EditText etAccount;
	private EditText etPw;
	private View mProgressView;
	/**
	 * Set by onClick just before login starts and read later when MSG_PLATFORM arrives, so it
	 * holds the code of the most recently tapped platform button.
	 */
	private int platformType;//cmd902的平台：Wechat 1, SinaWeibo 2, QQ 3
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author);

		initPlatformList();
		etAccount = (EditText) findViewById(R.id.edt_auth_phone);
		// Both fields share one watcher, so any edit re-evaluates whether the login button may be
		// enabled; the password field also drops spaces as they are typed or pasted.
		etAccount.addTextChangedListener(textWatcher);
		etPw = (EditText) findViewById(R.id.edt_auth_pw);
		etPw.addTextChangedListener(textWatcher);
		etPw.setFilters(new InputFilter[]{filter});
		
		mProgressView  = findViewById(R.id.auth_progress);
		
		btnRegister = (Button) findViewById(R.id.btn_auth_register);
		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {// jump to register
				// Opens SmsActivity in register mode, then this activity finishes itself so it is
				// not left behind the SMS screen.
				Intent intent = new Intent(AuthorActivity.this,SmsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("validateType", CommonData.registerType);//register
				intent.putExtra("title", "注册账号");
				startActivity(intent);
				
				AuthorActivity.this.finish();
			}
		});
		btnForget = (Button) findViewById(R.id.btn_auth_forget);
		btnForget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {// jump to forget password
				Intent intent = new Intent(AuthorActivity.this,SmsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("validateType", CommonData.changePasswordType);//password
				intent.putExtra("title", "忘记密码");
				startActivity(intent);
				
				AuthorActivity.this.finish();
			}
		});
		btnLoad = (Button) findViewById(R.id.btn_auth_load);
		// Starts disabled; onResume and the text watcher enable it only once checkLoad passes.
		btnLoad.setEnabled(false);
		btnLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkLoad is repeated here because the button can be enabled with invalid input
				// for a moment, e.g. after SetProgressStatus(false) enables every button before
				// the handler re-applies checkLoad.
				if(checkLoad()){
					String strAccount = etAccount.getText().toString();
					String strPw = etPw.getText().toString();
					
					// A non-zero return is treated as a send failure; on 0 the answer comes later
					// on handler, and the progress view stays up until MSG_TCPONCE hides it.
					int ret = Cmd2Sev.cmd901(strAccount, strPw, getApplicationContext(), handler);
					if(ret==0){
						SetProgressStatus(true);
					}else{
						BasisUtils.showMsg(AuthorActivity.this, "发送数据出错了");
					}
				}else{
					Toast toast = Toast.makeText(AuthorActivity.this, "请不要忘了填写正确的手机号与密码",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();					
				}
			}
		});
		ibtnBack = (ImageButton) findViewById(R.id.imgbtn_auth_back);
		ibtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AuthorActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Hides any progress left from an earlier attempt, unlocks the buttons, then recomputes
		// the login button from the current field contents.
		SetProgressStatus(false);
		SetBtnLoadState();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending progress and reply messages are dropped and handler is nulled; SetProgressStatus
		// checks for null, so calls after this only change button states.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		Log.v("load","author destroy");
	}
	/*
	 * 设置登录按钮状态
	 */
	private void SetBtnLoadState(){
		btnLoad.setEnabled(checkLoad());
	}
	/**
	 * True only for an 11-character account that BasisUtils.isMobileNO accepts and a password of 6
	 * to 12 characters; e.g. an 11-digit number with "abc123" passes if isMobileNO accepts it,
	 * while "abc12" (5 characters) fails.
	 */
	private boolean checkLoad(){
		String strAccount = etAccount.getText().toString();
		String strPw = etPw.getText().toString();
		if (strAccount.length() == 11 && strPw.length()>=6 && strPw.length()<=12 && 
			BasisUtils.isMobileNO(strAccount)) {
			return true;
		} else {
			return false;
		}			
	}
	
	
    /**
     * Bound to the thread that constructs the activity; handles the cmd901 reply, progress
     * show/hide requests and the platform profile sent by LoginApi.
     */
    Handler handler=new Handler()
    {	
    	public void handleMessage(Message msg) 
    	{
    		switch(msg.what)
    		{
    		case Cmd2Sev.MSG_TCPONCE://服务器登录回复
    			Log.v("cmd","receiver MSG_TCPONCE");
    			// Progress is hidden and the login button unlocked before parsing, so the user can
    			// retry whatever code the reply carries.
    			SetProgressStatus(false);
    			btnLoad.setEnabled(true);
				String strInfo="登录失败了";
				CmdParam param = new CmdParam();
				// GetTcpCode parses the reply text in msg.obj, fills param and returns a result
				// code; codes outside 0 to 4 keep the generic failure text.
				int ncode = Cmd2Sev.GetTcpCode((String)msg.obj, param);
				switch(ncode){
					case 0:
						strInfo="登录成功";
						break;
					case 1:
						strInfo="手机网络不太顺畅";
						break;
					case 2:
						strInfo="该手机尚未注册";
						break;
					case 3:
						strInfo="用户名或密码错误";
						break;
					case 4:
						strInfo="服务器开小差了，请重试";
						break;
					default:
						break;
				}
				Toast toast = Toast.makeText(AuthorActivity.this, strInfo,Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();	
				if(0==ncode){
					// On success the typed phone number serves as account, phone and nickname, and
					// the avatar is the path /cvplayer/msw_logo.png on the host returned by
					// GetCurDns.
					UserData.Login(param.getParamUserId(), UserData.PhoneLoad);
					UserData.setUserAccount(etAccount.getText().toString());//用户账号
					UserData.setUserPhone(etAccount.getText().toString());
					UserData.setUserNick(etAccount.getText().toString());//用户昵称					
					ConfigParam cfg = new ConfigParam();
					String strIcon = "http://" +
							cfg.GetCurDns(AuthorActivity.this) + "/cvplayer/msw_logo.png";
					UserData.setUserIcon(strIcon);//用户头像
					UserData.setSharePer4User(AuthorActivity.this);
					ToUserInfo();
					AuthorActivity.this.finish();		
				}
				break;
    		case MsgDefine.MSG_PROGRESS_SHOW://进度条显示或者隐藏
    			// arg1 of 1 shows the progress view; any other value hides it, re-enables every
    			// button and then re-applies checkLoad so the login button stays off for invalid
    			// input.
    			if(msg.arg1==1){
					mProgressView.setVisibility(View.VISIBLE);
				}else{
					mProgressView.setVisibility(View.GONE);
					SetButtonEnable(true);
					SetBtnLoadState();
				}
    			break;
    		case MsgDefine.MSG_PLATFORM://第三方登录，再以cmd902登录
    			// msg.obj is read as an Object[] whose first element is the platform name;
    			// initPlatformList has already called ShareSDK.initSDK during onCreate, before any
    			// lookup here.
    			Platform plat = ShareSDK.getPlatform((String)((Object[])msg.obj)[0]);
    			UserData.setUserIcon(plat.getDb().getUserIcon());
    			UserData.setUserNick(plat.getDb().getUserName());
    			UserData.setUserAccount(plat.getDb().getUserId());
    			UserData.setUserSex(plat.getDb().getUserGender());
    			UserData.setUserPlatFormName(plat.getName());
    			// The platform profile is copied into UserData first, then sent with platformType
    			// through cmd902, whose reply goes to handler902 instead of this handler; a return
    			// of 1 counts as a send failure and drops the progress view.
    			if(new Cmd2Sev().cmd902(UserData.getUserAccount(), UserData.getUserNick(), UserData.getUserSex(), platformType, UserData.getUserIcon(), AuthorActivity.this, handler902) == 1){
    				BasisUtils.showMsg(AuthorActivity.this, "发送数据出错了");
    				SetProgressStatus(false);
    			}
    			break;
    		}
    		super.handleMessage(msg);
    	}	
    };
    /**
     * Handles only the cmd902 reply and does not check msg.what, so every message sent to it is
     * parsed as reply text; code 0 logs in as a third-party account with the phone number the
     * server returns.
     */
    Handler handler902 = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		CmdParam param = new CmdParam();
    		if(Cmd2Sev.GetTcpCode((String)msg.obj, param) == 0){//cmd902的回复
    			UserData.Login(param.getParamUserId(), UserData.ThirdLoad);
    			UserData.setUserPhone(param.getParamUserPhone());
    			UserData.setSharePer4User(AuthorActivity.this);
    			ToUserInfo();
    			AuthorActivity.this.finish();
    		}else{//资料已换成平台的，与LoginActivity相同，登出
    			UserData.Logout();
    			SetProgressStatus(false);
    		}
    	}
    };
	// 禁止输入空格
	private InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Only the inserted range is examined: returning null keeps it unchanged, while
			// returning the space-free text replaces it, e.g. pasting "ab c" inserts "abc".
			String text = source.subSequence(start, end).toString();
			if (text.contains(" "))
				return text.replace(" ", "");
			return null;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		// Each edit to either field re-runs checkLoad through SetBtnLoadState.
		public void afterTextChanged(Editable s) {
			SetBtnLoadState();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	/**
	 * Initialises ShareSDK, which the MSG_PLATFORM branch relies on, and logs the names of
	 * platforms that Tool.canGetUserInfo accepts and that are not CustomPlatform; the list is not
	 * kept.
	 */
	private void initPlatformList(){
        ShareSDK.initSDK(this);
        Platform[] plats=  ShareSDK.getPlatformList();
		if(plats != null){
			for(Platform plat : plats){
				if(Tool.canGetUserInfo(plat) && !(plat instanceof CustomPlatform)){
					String platName = plat.getName();
					Log.v("share",platName);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		String strSite = null;
		
		switch (v.getId()) {
		case R.id.imgbtn_auth_weixin:
			strSite = "Wechat";
			platformType = 1;
			break;
		case R.id.imgbtn_auth_qq:
			strSite = "QQ";
			platformType = 3;
			break;
			
		case R.id.imgbtn_auth_weibo:
			strSite = "SinaWeibo";
			platformType = 2;
			break;
		default:
			Toast.makeText(this, "未识别的操作", Toast.LENGTH_SHORT).show();
			break;
		}
		if (strSite != null) {
			SetProgressStatus(true);
			login(strSite);
		}
	}
	/**
	 * LoginApi is given handler so the platform result arrives there as MSG_PLATFORM; both
	 * listener callbacks only log and return true.
	 */
	private void login(String platformName){
		LoginApi api = new LoginApi();
		api.setPlatform(platformName,handler);
		api.setOnLoginListener(new OnLoginListener(){
			@Override
			public boolean onLogin(String platform, HashMap<String, Object> res) {
				Log.v("share","author onLogin");
				return true;
			}
			
			@Override
			public boolean onRegister(UserInfo info) {
				Log.v("share","author onRegister");
				return true;
			}
		});
		api.login(this);
	}
	/**
	 * Covers every button on the screen, back included, so no other action can start while
	 * progress is shown.
	 */
	private void SetButtonEnable(boolean bEnable){
		btnLoad.setEnabled(bEnable);
		ibtnBack.setEnabled(bEnable);
		btnForget.setEnabled(bEnable);
		btnRegister.setEnabled(bEnable);
	}
	/**
	 * Button state changes at once, but the progress view itself only changes when handler
	 * processes MSG_PROGRESS_SHOW.
	 */
	public void SetProgressStatus(boolean bShow){
		Message msg = new Message();
		msg.what = MsgDefine.MSG_PROGRESS_SHOW;
		if(bShow){
			msg.arg1 =1;
			SetButtonEnable(false);
		}else{
			msg.arg1 =0;	
			SetButtonEnable(true);
		}
		if(handler != null)
			handler.sendMessage(msg);			
	}
	
	/**
	 * Sets radio button flag 4 in UserData before opening MainActivity in a new task; every caller
	 * finishes this activity right afterwards.
	 */
	private void ToUserInfo(){
		UserData.setRadioButtonFlag(4);
		Intent intent = new Intent(AuthorActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);		
	}
	
}
