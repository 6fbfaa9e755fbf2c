package com.common.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class Cmd2Sev {
    public static final int MSG_TCPONCE = 0;
	private static final int OS_ANDROID = 1;
	
	private static int port = 10077;
	
    public static String GetSevIp(Context mContext){
		
    	configParam cfgParam = new configParam();
		return cfgParam.GetCurDns(mContext);
	}
	
	/**
	 * 按账号和密码登录
	 */
	 public static int cmd900(String phone, String password, Context mContext, Handler handler){
		
		 int ret;
		
		 String strCmd = String.format("cmd=900\tPHONE=%s\tPW=%s\tOS=%d\t" + "\r\n",phone,password,OS_ANDROID);
		 ret = SendTcp(strCmd, GetSevIp(mContext), port,handler);
		
		return ret;
	}
	 
	 /**
	  * 注册
	  */
	 public static int cmd901(String phone,  String password, Context mContext, Handler handler){
		
		 int ret;
		 
		 String strCmd = String.format("cmd=901\tPHONE=%s\tPW=%s\tOS=%d\t" + "\r\n", phone, password, OS_ANDROID);
		 ret = SendTcp(strCmd, GetSevIp(mContext), port,handler);
	     
		 return ret;
	}
	 
	 /**
		 * 使用第三方登陆
		 */
	 public static int cmd902(String userId, String nick, String sex, int type, String headPort, Context mContext, Handler handler){
		 int ret;
		 
		 String strCmd = String.format("cmd=902\tACCOUNT=%s\tUSER=%s\tSEX=%s\tTYPE=%d\tOS=%d\tICON=%s\t" + "\r\n", userId, nick, sex, type, OS_ANDROID, headPort);
		 Log.v("login",strCmd);
		 ret = SendTcp(strCmd, GetSevIp(mContext), port,handler);
		 
		 return ret;
	 }
	 
	 /**
		 * 网络状态
		 */
	 public static int cmd903(String account, int gameId, int playTime, String mDevIp, int err, Context mContext, Handler handler){
		 int ret;
		 
		 String strCmd = String.format("cmd=903\tACCOUNT=%s\tGAMEID=%d\tGAMETIME=%d\tZONE=%s\tERR=%d\t" + "\r\n", account, gameId, playTime, mDevIp, err);
	     ret = SendTcp(strCmd, GetSevIp(mContext), port,handler);
	     
	     return ret;
	 }
	 
	 /**
	  * 忘记密码
	  */
	 public static int cmd906(String phone, String newPw, Context mContext, Handler handler) {
		 int ret;
		 
		 String strCmd = String.format("cmd=906\tACCOUNT=%s\tNEWPW=%s\t" + "\r\n", phone, newPw);
	     ret = SendTcp(strCmd, GetSevIp(mContext), port, handler);
	     
	     return ret;
	}
	 
	 public static int cmd907(String phone, Context mContext, Handler handler){
		
		 int ret;
		 
		 String strCmd = String.format("cmd=907\tPHONE=%s\t" + "\r\n", phone);
		 ret = SendTcp(strCmd, GetSevIp(mContext), port,handler);
		 
		 return ret;
	 }
	
	private static int SendTcp(String strCmd, String strHost, int TcpPort, Handler handler){
		byte[] snd_pak;
		int ret = 0;
		Log.v("cmd","=================");
		
		snd_pak = netUtils.pack_command(strCmd);
		if (snd_pak == null) {
			ret = 1;
		}else{
			Log.v("cmd","send pak length=" + snd_pak.length);
			netUtils.TcpOnce(snd_pak, strHost, TcpPort, handler);
		}
		
		return ret;
	}
	
	/**
	 * 获取Tcp执行命令返回值
	 */
	public static int GetTcpCode(String strRet){
		
		int ret;
		
		String[] strTemp;
		
		strTemp = strRet.split("\t");
		if (strTemp.length > 0) {
			String[] strCode;
			
			strCode = strTemp[0].split("=");
			if (strCode.length == 2 && strCode[0].equals("ret")) {
				ret = Integer.valueOf(strCode[1]);
			}else{
				ret = -2;
			}
		}else{
			ret = -1;
		}
	
		return ret;
	}
	
	/**
	 * 压力测试
	 */
	public static void PressTest(Context mContext){
		for (int i = 0; i < 5000; i++) {
			String strCmd;
		
			strCmd = String.format("cmd=999\tID=%d\t" + "\r\n", i);
			
			SendTcp(strCmd, GetSevIp(mContext), port,null);
		}
	}
}
