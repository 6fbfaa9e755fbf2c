/*
 * Checks for a newer app version and asks the user to update. first() runs checkUpdate on a new
 * thread; isUpdate downloads version_msw.xml from the given host, parses it into mHashMap with
 * ParseXmlService, saves share text and title in CommonData, and compares the local versionName
 * with the forcename and versionname entries. The result goes to the browser handler as
 * MSG_UPDATE_FINISH, and for an available update mHandler shows a dialog on the thread that built
 * the manager. mHashMap and bUpdateForce are written by the check and read later by that dialog.
 */
package com.fennoro.mashangwan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.shortmessage.CommonData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;

public class UpdateManager {
	public static final int update_no = 0;// 已经最新版本
	public static final int update_normal = 1;// 有更新，非强制更新
	public static final int update_null = 2;// 获取更新信息失败
	public static final int update_err = 3;// 更新出错
	public static final int update_force = 4;// 有更新，且为强制更新
	
	HashMap<String, String> mHashMap;

	private static final int UPDATE = 0;
	private Context mContext;
	private Handler m_hBrowser;
	private Handler mHandler;
	
	private boolean bUpdateForce = false;
	private String m_strUpdateIp;
	
	private boolean noticeShown = false;
	
	public UpdateManager(String strUpdateIp, Handler hBrowser, Context context) {
		// Created with no looper argument, so it posts to the thread that constructs the manager;
		// showNoticeDialog therefore runs there and not on the checking thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE:
					noticeShown = true;
					showNoticeDialog();
					break;
				}
			}
		};
		mContext = context;
		m_hBrowser = hBrowser;
		m_strUpdateIp = strUpdateIp;
	}
	
	private class firstThread extends Thread {
		public void run() {
			checkUpdate();
		}
	}
	
	public void first() {// 在后台线程检查更新
		new firstThread().start();
	}

	public void checkUpdate() {
		// m_hBrowser gets MSG_UPDATE_FINISH with the result in arg1 in every case, even when a
		// dialog follows; the dialog is requested only for update_normal and update_force.
		int nRet = isUpdate();
		Message msg = new Message();
		msg.what = MsgDefine.MSG_UPDATE_FINISH;
		msg.arg1 = nRet;
		m_hBrowser.sendMessage(msg);
		switch(nRet){
			case update_no:

				break;
			case update_normal:
				mHandler.sendEmptyMessage(UPDATE);
				break;
			case update_null:

				break;
			case update_err:
				break;
			case update_force:
				mHandler.sendEmptyMessage(UPDATE);
				break;
		}
	}

	private int isUpdate() {

		// 读取本地版本号
		String versionName = getVersionName(mContext);
		Log.v("ver", "local ver=" + versionName);
		String strService = "";
		try {
			// Connect and read timeouts are 1000 ms each; any failure while connecting, reading or
			// parsing returns update_err before mHashMap is examined.
			URL url = new URL("http://" + m_strUpdateIp + "/cvplayer/version_msw.xml");
			Log.v("net", "updateManager: " + url);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			InputStream inStream = conn.getInputStream();
			try {
				// 读取服务器版本信息
				new InputStreamReader(inStream, Charset.forName("GBK"));
				ParseXmlService service = new ParseXmlService();
				mHashMap = service.parseXml(inStream);
			} finally {
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return update_err;
		}

		// The forced comparison runs first, so when both hold the result is update_force; share
		// text and title are stored whichever result follows.
		if (mHashMap != null) {
			strService = mHashMap.get("versionname");
			String forceName = mHashMap.get("forcename");
			CommonData.SetShareText(mHashMap.get("sharetext"));//share text
			CommonData.SetShareTitle(mHashMap.get("sharetitle"));//share title
			if(BasisUtils.CompareVersion(versionName, forceName)){
				bUpdateForce = true;
				return update_force;
			}else if (BasisUtils.CompareVersion(versionName, strService)) {
				bUpdateForce = false;
				return update_normal;
			}else{
				return update_no;
			}

		} else {
			return update_null;
		}

	}

	// 获取版本号
	private int getVersionCode(Context context) {
		// Returns 0 if the package lookup fails.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 获取版本名
	private String getVersionName(Context context) {
		// Returns an empty string if the package lookup fails, and that value is what isUpdate
		// compares.
		String versionName = "";
		try {
			// 获取软件版本名，对应AndroidManifest.xml下android:versionName
			versionName = context.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public void showNoticeDialog() {
		String strTitle = "当前版本不再支持,请升级到新版本\n";
		// The dialog cannot be cancelled, so one of its two buttons must be pressed; the forced
		// case prepends a notice to the server's info text.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		String strInfo;
		if(bUpdateForce){//有更新，且升级更新
			strInfo = strTitle + mHashMap.get("info");
		}else{//有更新，但非强制更新
			strInfo = mHashMap.get("info");
		}
		Log.v("zzb", strInfo);
		builder.setMessage(strInfo);
		builder.setCancelable(false);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				// 显示下载对话框
				new appDownload("软件更新",mHashMap.get("url"),mHashMap.get("name"),mHandler,mContext);
			}
		});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Message msg = new Message();
				// Declining reports MSG_UPDATE_FORCE for a forced update, otherwise
				// MSG_UPDATE_FINISH with arg1 left at 0, the value of update_no.
				if(bUpdateForce){//强制更新
					msg.what = MsgDefine.MSG_UPDATE_FORCE;
				}else{//未强制更新
					msg.what = MsgDefine.MSG_UPDATE_FINISH;
				}
				m_hBrowser.sendMessage(msg);
				
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	public void delAppByPackagename(String pkgName){
		// Uninstalls only when appDownload.IsExistPackage finds the package.
		if(appDownload.IsExistPackage(mContext, pkgName))
			appDownload.uninstallApk(mContext,pkgName);
	}
	
}
