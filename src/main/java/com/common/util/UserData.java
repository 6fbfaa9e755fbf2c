/*
 * Keeps the signed-in user's profile in static fields and copies it to and from the private
 * "USERINFO" shared preferences. getSharePer4User loads the fields and setSharePer4User saves
 * them, so values changed through the setters outlast the process only after a save. location is
 * never saved or loaded and lives only in memory.
 */
package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserData {
	private static String userAccount;
	private static String userNick;
	private static String userSex;
	private static String userIcon;
	private static String PlatformName;
	private static String location;
	
	private static final String SPUserInfo = "USERINFO";
	/**
	 * Public and writable by anyone; it is stored under "isauthor" and reads as false when never
	 * saved.
	 */
	public static boolean IsAuthor = false;
	
	public static void getSharePer4User(Context context){
		SharedPreferences sp = context.getSharedPreferences(SPUserInfo, Context.MODE_PRIVATE);
		IsAuthor = sp.getBoolean("isauthor", false);
		
		// Missing keys load as "", so after a load the getters return empty strings. Before any
		// load, the fields are null.
		setUserAccount(sp.getString("account", ""));
		setUserNick(sp.getString("usernick", ""));
		setUserIcon(sp.getString("usericon", ""));
		setUserSex(sp.getString("usersex", ""));
		setPlatFormName(sp.getString("platform", ""));
		
		if (IsAuthor) {
			Log.v("sp","IsAuthor = true");
		} else {
			Log.v("sp","IsAuthor = false");
		}
	}
	
	public static void setSharePer4User(Context context){
		SharedPreferences sp = context.getSharedPreferences(SPUserInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (IsAuthor) {
			Log.v("sp","IsAuthor = true");
		} else {
			Log.v("sp","IsAuthor = false");
		}
		editor.putBoolean("isauthor", IsAuthor);
		
		editor.putString("account", getUserAccount());
		editor.putString("usernick", getUserNick());
		editor.putString("usericon", getUserIcon());
		editor.putString("platform", getPlatFormName());
		editor.putString("usersex", getUserSex());
		
		// commit writes synchronously and blocks the calling thread until the file is written; its
		// boolean result is not checked.
		editor.commit();
	}
	public static void setUserAccount(String account){
		userAccount = account;
	}
	public static String getUserAccount(){
		return userAccount;
	}
	public static void setUserSex(String sex){
		userSex = sex;
	}
	public static String getUserSex(){
		return userSex;
	}
	public static void setUserNick(String nick){
		userNick = nick;
	}
	public static String getUserNick(){
		return userNick;
	}
	public static void setUserIcon(String icon){
		userIcon = icon;
	}
	public static String getUserIcon(){
		return userIcon;
	}
	public static void setPlatFormName(String name){
		PlatformName = name;
	}
	public static String getPlatFormName(){
		return PlatformName;
	}
	public static void setLocation(String loc){
		location = loc;
	}
	public static String getLocation(){
		return location;
	}
}
