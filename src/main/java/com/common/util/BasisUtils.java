/*
 * Static helpers for digit checks, mobile number format, dotted version comparison, hex dumps,
 * epoch seconds and a centred toast. CompareVersion calls IsNumeric to reject a segment before
 * parsing it.
 */
package com.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasisUtils {
	public static boolean IsNumeric(String str){ 
		 // "[0-9]*" also matches the empty string, so "" counts as numeric; matches() needs the
		 // whole string to fit, so "12a" fails.
		 Pattern pattern = Pattern.compile("[0-9]*"); 
		 Matcher isNum = pattern.matcher(str);
		 if(isNum.matches()){ 
		  return true; 
		 } else { 
		  return false; 
		 } 
	}
	
    public static boolean isMobileNO(String mobiles) {

        //"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是9位0－9的数字

        String telRegex = "[1][358]\\d{9}";

        // An empty or null string is rejected first. Otherwise the whole string must match:
        // "13812345678" passes, while "12812345678" and "+8613812345678" fail.
        if (TextUtils.isEmpty(mobiles)) return false;

        else return mobiles.matches(telRegex);

    }
	
	/**
	 * Returns true only when sev is strictly newer than local. Shared segments are compared as
	 * numbers, so local "1.9" and sev "1.10" gives true because 10 > 9. If all shared segments are
	 * equal, the longer server string wins: local "1.2", sev "1.2.1" gives true, and equal strings
	 * give false. A non-numeric segment or a null argument gives false.
	 */
	public static boolean CompareVersion(String local, String sev){
		boolean bRet = true;
		
		if (sev == null || local == null) {
			return false;
		}
		String[] local_temp = local.split("\\.");
		String[] sev_temp = sev.split("\\.");
		int count =0;
		if(local_temp.length > sev_temp.length){
			count = sev_temp.length;
		}else{
			count = local_temp.length;
		}
		
		for (int i = 0; i< count; i++) {	
			if (!IsNumeric(local_temp[i]) || !IsNumeric(sev_temp[i])) {
				return false;
			}
			// Each segment must be non-empty digits within int range. An empty segment, as in
			// "1..2", passes IsNumeric, but Integer.valueOf then throws NumberFormatException.
			String Prt = String.format("sev:%d local:%d",Integer.valueOf(sev_temp[i]), Integer.valueOf(local_temp[i]));
			Log.v("version",Prt);
			
			if (Integer.valueOf(sev_temp[i]) > Integer.valueOf(local_temp[i])) {
				return bRet;
			} else if (Integer.valueOf(sev_temp[i]) < Integer.valueOf(local_temp[i])) {
				return false;
			}
		}
		
		if (sev_temp.length > local_temp.length) {
			bRet = true;
		}else{
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * 将byte转为16进制
	 * 
	 * @param buffer
	 * @return 16进制字符串
	 */
	public static String byte2hex(byte[] buffer) {
		String h = "";

		for (int i = 0; i < buffer.length; i++) {
			// The 0xFF mask turns a negative byte into 0..255 so it prints as two hex digits, not
			// eight. Each byte gets a leading space: {0x07, 0x08} gives " 07 08".
			String temp = Integer.toHexString(buffer[i] & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			h = h + " " + temp;
		}

		return h;

	}
	
	/**
	 * 获取系统时间(秒)
	 */
	public static long GetCurTime() {
		// Integer division drops the milliseconds, so times in the same second compare equal.
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * 短时间显示信息，可以用来调试
	 */
	public static void showMsg(Context mContext, String strMsg){
		Toast toast = Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
