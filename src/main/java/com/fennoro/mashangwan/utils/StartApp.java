/*
 * Launches a streamed app after checking the version and the network. openApp stores the context
 * and both app ids in static fields, shows only a toast when force_version is 1, and by network
 * state either starts at once, shows a prompt, or asks for confirmation through PromptDialog,
 * whose confirm button calls startApp with the stored CurAppId. startApp sets the loading frames,
 * closes any dialog left by Adialog, records the start in StatisticsData, creates the AppPlayer
 * and reports the launch with cmd914.
 */
package com.fennoro.mashangwan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.update.UpDataType;
import com.fennoro.player.AppPlayer;
import com.fennoro.util.LoadImage;
import com.fennoro.util.Network;
import com.fennoro.util.RunParams;

public class StartApp {
	
	/**
	 * No handleMessage override, so replies from cmd914 and getReadyForSpeed get Handler's default
	 * handling.
	 */
	public static Handler handler = new Handler() {
	};
	private String mySessionId;
	/**
	 * Set by Adialog and dismissed by startApp before launching.
	 */
	private static AlertDialog alertDialog;
	private static int CurAppId = 0;
	private static int FennoroAppId = 0;

	private static Context context;
	private static StatisticsData staData;

	public static void openApp(Context _context, int appid, int longeneid) {

		Log.e("open", "openApp: 游戏ID" + appid + "----");

		if(UpDataType.getForce_version() == 1){
			Toast toast = Toast.makeText(_context,"亲,老版本已经不支持试玩了哟~~", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 10);
			toast.show();
		}
		else{
			context = _context;
			CurAppId = appid;
			FennoroAppId = longeneid;
			Network.getNetTypeStr(context);

			Log.e("开始判断网络", "openApp: 游戏ID" + appid + "----");

			// State 1 starts straight away, 2 to 5 ask for confirmation first, 0 shows a
			// one-button prompt, and any other value does nothing.
			switch (NetType.getNetworkState(context)) {
			case 0:

				MyDialog.PromptDialog1("没有网络是试玩不了滴...", context);
				break;
			case 1:
				startApp(CurAppId, context);
				break;
			case 2:
				PromptDialog("2G难，难于上青天^_^", context);
				break;
			case 3:
				PromptDialog("3G好比拖拉机，若想尝试请确认^_^", context);
				break;
			case 4:
				PromptDialog("当前4G费流量，不想挥霍请思量^_^", context);
				break;
			case 5:
				PromptDialog("只要是地球的网络，都可一试^_^", context);
				break;
			default:
				break;
			}
		}
	}
	
	public static void startApp(int appid, Context context){

		Log.e("进入轮播", "openApp: 游戏ID" + appid + "----");

		RunParams.setLogin_show(0);
		setImageId(context, R.mipmap.loading_1, R.mipmap.loading_4,R.mipmap.loading_3,R.mipmap.loading_2, 4);
		
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
			alertDialog = null;
		}
		
		// The constructor overwrites StatisticsData's static fields, so the recorded start is the
		// moment of this launch and getDelay counts from it.
		staData = new StatisticsData(String.valueOf(appid), "", System.currentTimeMillis());

		Log.e("start", "openApp: 游戏ID" + appid + "----");

		if(UserData.IsLogin() > 0) {
			// Pads the numeric user id to eight digits, e.g. "1234" becomes "00001234"; a
			// non-numeric id throws NumberFormatException.
			String UserId = String.format("%08d", Integer.valueOf(UserData.getUserId()));

			//推流
			Log.e("推流", "openApp: 游戏ID" + appid + "----");
			// context must be an Activity or the cast throws. The app id used is FennoroAppId from
			// the last openApp.
			new AppPlayer(UserId, FennoroAppId, getDebugSwitch(context), (Activity)context);
		}
		else {
			// Without a login, the device id takes the place of the padded user id.
			new AppPlayer(UserData.getM_szDevIDFennoro(), FennoroAppId, getDebugSwitch(context), (Activity)context);
		}

		Cmd2Sev c2s = new Cmd2Sev();
		c2s.cmd914(UserData.getUserId(), UserData.getImei(), appid, 
				BasisUtils.GainNetStatus(context), 
				UserData.getIsFirstTry(), 
				UserData.getProvince(),
				UserData.getCity(), 
				CmdParam.getSessionId(), 
				context, handler);
		// Cleared only after cmd914 has sent the current value, so the first launch reports 1 and
		// later ones report 0.
		if(UserData.getIsFirstTry() == 1) {
			UserData.setIsFirstTry(0);
		}
	}
	
	public static void setImageId(Context context, Integer id1, Integer id2, Integer id3, Integer id4, int count)
	{
		Resources res = context.getResources();
		// Frames are looked up by resource name in the app's package and stored in LoadImage slots
		// 0 to 3, after initImageIds sizes the table to count.
		int drawId1 = res.getIdentifier("loading_1", "mipmap", context.getPackageName());
		int drawId2 = res.getIdentifier("loading_2", "mipmap", context.getPackageName());
		int drawId3 = res.getIdentifier("loading_3", "mipmap", context.getPackageName());
		int drawId4 = res.getIdentifier("loading_4", "mipmap", context.getPackageName());
		LoadImage.initImageIds(count);
		LoadImage.setImageId(drawId1, 0);
		LoadImage.setImageId(drawId2, 1);
		LoadImage.setImageId(drawId3, 2);
		LoadImage.setImageId(drawId4, 3);
	}
	
	/**
	 * Not cancelable, so only the confirm button closes it; the reference is kept so startApp can
	 * dismiss it.
	 */
	public static void Adialog(String strMsg, Context context) {
		alertDialog = new AlertDialog.Builder(context)
		.setMessage(strMsg)
		.setTitle("提示")
		.setCancelable(false)
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();// 创建
	
		alertDialog.show();// 显示
	}
	
	private static boolean getDebugSwitch(Context context)
	{
		// This file name is where the default shared preferences are kept, and "debugInfo" reads
		// as false when unset.
		SharedPreferences setPreference = context.getSharedPreferences(context.getPackageName()+"_preferences",                Context.MODE_PRIVATE);
		return setPreference.getBoolean("debugInfo", false);
	}
	
	public static void PromptDialog(String strMsg, Context context) {
		new AlertDialog.Builder(context)
		.setMessage(strMsg)
		.setTitle("提示")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Uses the app id saved by the last openApp, not a value passed to this dialog.
				startApp(CurAppId, context);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
			}
		})
		.create()
		.show();
	
	}
	
	public static void beginSpeedReady(Context context) {
		make_SpeedReady(context);
	}
	
	private static void make_SpeedReady(Context context) {
		// Replies go to the static handler.
		Network.getReadyForSpeed(handler, context);
		Log.v("stream", "getReadyForSpeed");
	}
}
