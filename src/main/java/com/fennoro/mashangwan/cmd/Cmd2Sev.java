/*
 * Builds tab-separated "KEY=value" command strings, each starting with "cmd=NNN" and ending with
 * "\t\r\n", and sends them through NetUtils.TcpOnce to the host from ConfigParam on port 10077.
 * Each reply arrives later on the caller's Handler. GetTcpCode then reads the reply's leading
 * "ret=N" field, and its two-argument form also copies selected fields into CmdParam and UserData.
 * The int a command method returns only says whether packing succeeded, never the server's answer.
 */
package com.fennoro.mashangwan.cmd;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fennoro.mashangwan.utils.UserData;

public class Cmd2Sev {
    public static final int MSG_TCPONCE = 100;
	private static final int OS_ANDROID = 1;
	
	private static int port = 10077;
	
    public static String GetSevIp(Context mContext){
		
    	ConfigParam cfgParam = new ConfigParam();
		return cfgParam.GetCurCmdDns(mContext);
	}
	
	/**
	 * 注册
	 */
	 public static int cmd900(String phone, String password, Context mContext, Handler handler){
		
		 int ret;
		
		 // Values are inserted as given, so they must not contain a tab or CR/LF; those separate
		 // fields and end the command.
		 String strCmd = String.format("cmd=900\tPHONE=%s\tPW=%s\tOS=%d\t" + "\r\n",phone,password,OS_ANDROID);
		 ret = SendTcp(strCmd, GetSevIp(mContext), port,handler);
		
		return ret;
	}
	 
	 /**
	  * 按账号和密码登录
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
		 
		 // This cmd903 sends a ZONE field. The later overload with province, city and session
		 // fields sends a different field set under the same command number, and Java picks
		 // between them by argument list.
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
	
	 /**
	  * 试玩统计: 时长, 地区, 错误码
	  */
	 public static int cmd903(String account, int gameId, int playTime, String province, String city, int err, int login, String imei, int sessionId, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=903\tACCOUNT=%s\tGAMEID=%d\tGAMETIME=%d\tPROVINCE=%s\tCITY=%s\tERR=%d\tLOGIN=%d\tIMEI=%s\tSESSIONID=%d\t" + "\r\n",
				 account, gameId, playTime, province, city, err, login, imei, sessionId);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	 /**
	  * 活动分享
	  */
	 public static int cmd908(int userId, int type, String actId, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=908\tUSERID=%d\tTYPE=%d\tACTID=%s\t" + "\r\n", userId, type, actId);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	 /**
	  * 意见反馈
	  */
	 public static int cmd909(int userId, String option, String text, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=909\tUSERID=%d\tOPTION=%s\tTEXT=%s\t" + "\r\n", userId, option, text);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	 /**
	  * 绑定手机
	  */
	 public static int cmd912(int userId, String phone, String password, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=912\tUSERID=%d\tPHONE=%s\tPW=%s\t" + "\r\n", userId, phone, password);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	 /**
	  * 启动上报, 返回SESSIONID
	  */
	 public static int cmd913(int userId, String imei, int os, int channel, String province, String city, String version, String osVersion, String model, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=913\tUSERID=%d\tIMEI=%s\tOS=%d\tCHANNEL=%d\tPROVINCE=%s\tCITY=%s\tVERSION=%s\tOSVER=%s\tMODEL=%s\t" + "\r\n",
				 userId, imei, os, channel, province, city, version, osVersion, model);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	 /**
	  * 开始试玩
	  */
	 public static int cmd914(int userId, String imei, int appId, int netStatus, int isFirstTry, String province, String city, int sessionId, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=914\tUSERID=%d\tIMEI=%s\tAPPID=%d\tNET=%d\tFIRST=%d\tPROVINCE=%s\tCITY=%s\tSESSIONID=%d\t" + "\r\n",
				 userId, imei, appId, netStatus, isFirstTry, province, city, sessionId);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	 /**
	  * 分享解锁
	  */
	 public static int cmd915(int jpType, int appId, String imei, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=915\tJPTYPE=%d\tAPPID=%d\tIMEI=%s\t" + "\r\n", jpType, appId, imei);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	 /**
	  * 积分: mode 0查询, 1签到
	  */
	 public static int cmd917(int userId, int mode, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=917\tUSERID=%d\tMODE=%d\t" + "\r\n", userId, mode);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	 /**
	  * 点击统计
	  */
	 public static int cmd918(int userId, String devId, int sessionId, int pos, Context mContext, Handler handler){
		 String strCmd = String.format("cmd=918\tUSERID=%d\tDEVID=%s\tSESSIONID=%d\tPOS=%d\t" + "\r\n", userId, devId, sessionId, pos);
		 return SendTcp(strCmd, GetSevIp(mContext), port, handler);
	 }

	/**
	 * Returns 1 when pack_command gives null, otherwise 0 right after the send thread starts.
	 * TcpOnce's own return value is discarded.
	 */
	private static int SendTcp(String strCmd, String strHost, int TcpPort, Handler handler){
		byte[] snd_pak;
		int ret = 0;
		Log.v("cmd","=================");
		
		snd_pak = NetUtils.pack_command(strCmd);
		if (snd_pak == null) {
			ret = 1;
		}else{
			Log.v("cmd","send pak length=" + snd_pak.length);
			new NetUtils().TcpOnce(snd_pak, strHost, TcpPort, handler);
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
	 * 获取Tcp执行命令返回值, 并交出返回的字段
	 */
	public static int GetTcpCode(String strRet, CmdParam param){
		// trim removes the trailing "\r\n" so the last value stays clean. The loop starts at 1 to
		// skip the ret field. The limit of 2 keeps any '=' inside a value, and unknown keys are
		// ignored. SESSIONID is stored statically on CmdParam, while USERID and PHONE go to the
		// given instance. A non-numeric USERID, SESSIONID or SIGN throws.
		String[] strTemp = strRet.trim().split("\t");
		for (int i = 1; i < strTemp.length; i++) {
			String[] strKv = strTemp[i].split("=", 2);
			if (strKv.length != 2) {
				continue;
			}
			if (strKv[0].equals("USERID")) {
				param.setParamUserId(Integer.valueOf(strKv[1]));
			} else if (strKv[0].equals("PHONE")) {
				param.setParamUserPhone(strKv[1]);
			} else if (strKv[0].equals("SESSIONID")) {
				CmdParam.setSessionId(Integer.valueOf(strKv[1]));
			} else if (strKv[0].equals("POINT")) {
				UserData.setPoint(strKv[1]);
			} else if (strKv[0].equals("SIGN")) {
				UserData.setIsSign(Integer.valueOf(strKv[1]));
			}
		}
		return GetTcpCode(strRet);
	}

	/**
	 * 压力测试
	 */
	public static void PressTest(Context mContext){
		// Starts 5000 send threads at once, each with its own socket. No handler is given, so
		// replies only reach the log.
		for (int i = 0; i < 5000; i++) {
			String strCmd;
		
			strCmd = String.format("cmd=999\tID=%d\t" + "\r\n", i);
			
			SendTcp(strCmd, GetSevIp(mContext), port,null);
		}
	}
}
