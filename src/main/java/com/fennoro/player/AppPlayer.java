package com.fennoro.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fennoro.util.Network;

import java.net.Inet4Address;

public class AppPlayer {

	private Context app_context;
	private Activity m_aActivity;
	/**
	 * Request code passed to startActivityForResult in StartPlay; the launching activity gets it
	 * back as requestCode in onActivityResult.
	 */
	public final int START_PLAYER_CODE = 2106;

	private String DnsSrv = "player.vendor.example";
	private String m_sevIp;
	/**
	 * Sent as the "mac" extra; after any constructor it is non-null and non-empty, because each
	 * one falls back to randMac.
	 */
	private String m_strMac;
	private int m_appid;
	private String m_appKey;
	private int m_envType;
	private boolean m_debugInfo = false;

	/*
	 * 构造函数：指定环境类型及调试开关 参数说明：
	 * 
	 * appid: 应用ID envtype: 环境类型 debugInfo: 是否输出调试信息 act: 主Activity
	 */
	public AppPlayer(int appid, int enviromentType, boolean debugInfo, Activity act) {
		// The application context serves the lookups, toasts and intent target, while the activity
		// itself is kept because startActivityForResult is an Activity method.
		m_debugInfo = debugInfo;
		m_appid = appid;
		m_aActivity = act;
		app_context = m_aActivity.getApplicationContext();
		
		m_envType = enviromentType;
		m_strMac = Network.getLocalMacAddress(app_context);
		if (m_strMac == null || m_strMac.equals("")) {
			m_strMac = randMac();
		}
		
		m_sevIp = Network.getSrvIp();
		if (m_sevIp == null || m_sevIp.equals("0.0.0.0")) {
			Toast.makeText(app_context, "域名解析失败", Toast.LENGTH_SHORT).show();
		} else {
			StartPlay();
		}
	}
	
	/*
	 * 构造函数：指定环境类型，不输出调试信息 参数说明：
	 * 
	 * appid: 应用ID envtype: 环境类型 act: 主Activity
	 */
	public AppPlayer(int appid, int enviromentType, Activity act) {
		m_debugInfo = false;
		m_appid = appid;
		m_aActivity = act;
		app_context = m_aActivity.getApplicationContext();
		
		m_envType = enviromentType;
		m_strMac = Network.getLocalMacAddress(app_context);
		if (m_strMac == null || m_strMac.equals("")) {
			m_strMac = randMac();
		}
		
		m_sevIp = Network.getSrvIp();
		if (m_sevIp == null || m_sevIp.equals("0.0.0.0")) {
			Toast.makeText(app_context, "域名解析失败", Toast.LENGTH_SHORT).show();
		} else {
			StartPlay();
		}
	}
	
	/*
	 * 构造函数：缺省环境类型，不输出调试信息 参数说明：
	 * 
	 * appid: 应用ID act: 主Activity
	 */
	public AppPlayer(int appid, Activity act) {
		// Uses environment type 0 and no debug output; otherwise the lookup and launch steps are
		// unchanged.
		m_appid = appid;
		m_debugInfo = false;
		m_envType = 0;
		m_aActivity = act;
		app_context = m_aActivity.getApplicationContext();

		m_strMac = Network.getLocalMacAddress(app_context);
		if (m_strMac == null || m_strMac.equals("")) {
			m_strMac = randMac();
		}
		
		m_sevIp = Network.getSrvIp();
		if (m_sevIp == null || m_sevIp.equals("0.0.0.0")) {
			Toast.makeText(app_context, "域名解析失败", Toast.LENGTH_SHORT).show();
		} else {
			StartPlay();
		}
	}
	/*
	 * 构造函数：缺省环境类型 参数说明：
	 * 
	 * appid: 应用ID debugInfo: 是否输出调试信息 act: 主Activity
	 */
	public AppPlayer(int appid, boolean debugInfo, Activity act) {
		m_appid = appid;
		m_debugInfo = debugInfo;
		m_envType = 0;
		m_aActivity = act;
		// The verbose "login" logs bracket the context and MAC lookups, so a stall shows which
		// call did not return.
		Log.v("login", "call getApplicationContext");
		app_context = m_aActivity.getApplicationContext();
		Log.v("login", "call getApplicationContext done");

		m_strMac = Network.getLocalMacAddress(app_context);
		Log.v("login", "call getLocalMacAddress done");
		if (m_strMac == null || m_strMac.equals("")) {
			m_strMac = randMac();
		}
		
		m_sevIp = Network.getSrvIp();
		if (m_sevIp == null || m_sevIp.equals("0.0.0.0")) {
			Toast.makeText(app_context, "域名解析失败", Toast.LENGTH_SHORT).show();
		} else {
			StartPlay();
		}
	}

	/*
	 * 构造函数：提供环境类型及mac地址 参数说明：
	 * 
	 * uuid：mac地址（超过16位时截取前15位） appid：应用id envtype：环境类型 act：主Activity
	 */
	public AppPlayer(String uuid, int appid, int enviromentType, boolean debugInfo, Activity act) {
		m_debugInfo = debugInfo;
		m_appid = appid;
		m_aActivity = act;
		app_context = m_aActivity.getApplicationContext();

		m_envType = enviromentType;

		// A null or empty uuid falls back to the MAC lookup, and the randMac check below also
		// covers a failed lookup.
		if (uuid == null || uuid.equals("")) {
			m_strMac = Network.getLocalMacAddress(app_context);
		} else {
			// Strings longer than 16 characters keep their first 15: a 20-character uuid becomes
			// 15 characters, while one of exactly 16 is kept whole.
			if (uuid.length() > 16) {
				m_strMac = uuid.substring(0, 15);
			} else {
				m_strMac = uuid;
			}
		}
		if (m_strMac == null || m_strMac.equals("")) {
			m_strMac = randMac();
		}
		m_sevIp = Network.getSrvIp();
		if (m_sevIp == null || m_sevIp.equals("0.0.0.0")) {
			Toast.makeText(app_context, "域名解析失败", Toast.LENGTH_SHORT).show();
		} else {
			StartPlay();
		}
	}

	/*
	 * 构造函数：缺省环境类型，提供mac地址 参数说明：
	 * 
	 * uuid：mac地址 appid：应用id act：主Activity
	 */
	public AppPlayer(String uuid, int appid, boolean debugInfo, Activity act) {
		m_appid = appid;
		m_debugInfo = debugInfo;
		m_envType = 0;
		m_aActivity = act;
		app_context = m_aActivity.getApplicationContext();
		if (uuid == null || uuid.equals("")) {
			m_strMac = Network.getLocalMacAddress(app_context);
		} else {
			if (uuid.length() > 16) {
				m_strMac = uuid.substring(0, 15);
			} else {
				m_strMac = uuid;
			}
		}
		if (m_strMac == null || m_strMac.equals("")) {
			m_strMac = randMac();
		}
		m_sevIp = Network.getSrvIp();
		if (m_sevIp == null || m_sevIp.equals("0.0.0.0")) {
			Toast.makeText(app_context, "域名解析失败", Toast.LENGTH_SHORT).show();
		} else {
			StartPlay();
		}
	}

	/**
	 * Each call rebuilds the bundle from the current fields and launches a new KudouPlayer
	 * activity.
	 */
	public void StartPlay() {
		try {
			// GET_META_DATA is needed for metaData to be filled; without it the key lookup below
			// would see null.
			ApplicationInfo apinfo = app_context.getPackageManager()
					.getApplicationInfo(app_context.getPackageName(), PackageManager.GET_META_DATA);
			if (apinfo.metaData != null) {
				m_appKey = apinfo.metaData.getString("FENNORO_APPKEY");
			}
			// A missing meta-data bundle and a missing FENNORO_APPKEY entry both give the
			// placeholder key. If getApplicationInfo throws, m_appKey keeps its earlier value,
			// which is null on the first call.
			if (null == m_appKey) {
				m_appKey = "fennoro_appkey_none";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.v("login", "m_appKey is " + m_appKey);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("sevip", m_sevIp);
		bundle.putInt("appid", m_appid);
		bundle.putInt("envtype", m_envType);
		bundle.putString("appkey", m_appKey);
		if (m_debugInfo) {
			bundle.putInt("debug", 1);
		} else {
			bundle.putInt("debug", 0);
		}
		bundle.putString("packname", app_context.getPackageName());
		bundle.putString("mac", m_strMac);
		intent.putExtras(bundle);
		// 基于显式意图的用法
		intent.setClass(app_context, KudouPlayer.class);
		// 等待播放返回结果
		m_aActivity.startActivityForResult(intent, START_PLAYER_CODE);
	}

	private static String GetMswDns(String DnsSrv) {
		if (DnsSrv == "" || DnsSrv.equals("0.0.0.0")) {
			DnsSrv = "player.vendor.example";
		}

		String ip = null;
		try {
			Inet4Address ia4 = (Inet4Address) Inet4Address.getByName(DnsSrv);
			ip = ia4.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
			ip = null;
		}

		return ip;
	}

	/**
	 * Joins six two-digit lowercase hex octets with colons. Each octet is (int)(Math.random() *
	 * 15.0), so it lies in 0 to 14; for example, a draw of 0.73 gives 10.95, then 10, then "0a".
	 */
	public String randMac() {
		String str = "";
		for (int i = 0; i < 6; i++) {
			int a = (int) (Math.random() * 15.0);
			str += String.format("%02x", a);
			if (i < 5) {
				str += ":";
			}
		}
		return str;
	}

}
