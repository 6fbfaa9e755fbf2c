/*
 * Collects int codes shared by Handlers and request checks across the app. Groups reuse the same
 * small numbers: 1 is CMD913_OK, SIGN, JP_CHECK, ANDROID_PHONE, SIGN_IN_OK and YES. A value
 * therefore means something only within the group its receiver expects. The 2xx and 3xx codes are
 * the ones the shown classes send as Message.what.
 */
package com.fennoro.mashangwan.utils;

public class MsgDefine {
    /**
     * UpdateManager sends this with the check result in arg1 after every check, and again with
     * arg1 0 when a normal update is postponed.
     */
    public static final int MSG_UPDATE_FINISH   =  201;
    public static final int MSG_DOWNLOAD_CANCEL =  202;
    public static final int MSG_DNSTOIP         =  203;
    public static final int MSG_UPDATE_FORCE    =  204;
    public static final int MSG_SHARE			=  205 ;
    public static final int CMD913_NAGETIVE     =  0;
    public static final int CMD913_OK           =  1;
    public static final int SIGN                =  1;                               //请求征完成数据
    public static final int BOX_CHECK			=	3;	  //请求宝箱是否完成
    public static final int GAMEINFO_CHECK		=	2;	  //请求首页游戏是否完成
    public static final int MINE_CHECK			=	4;       //请求是否已注册
    public static final int JP_CHECK			=	1;				//请求今日精品是否完成
    public static final int CHECK_POINT			=	0;				//请求设备积分是否完成
    public static final int MSG_SHARESUCCESS	= 	505;	//微信朋友圈分润
    public static final int MSG_FAIL	= 	506;	//失败
    public static final int MSG_CANCEL	= 	507;	//取消

    public static final int ANDROID_PHONE		= 	1;	//手机用户渠道


    public static final int SIGN_IN_NAGETIVE     =  0;
    public static final int SIGN_IN_OK           =  1;
    public static final int NO=0;
    public static final int YES=1;
    public static final int CMD_SUCCEED         =  0;//返回1数据，0操作
    public static final int CMD_FAILE           =  1;

    //活动分享
    public static final int MSG_ACTIVITY_SHARE_OK      =  10001;	//活动分享

    //item非分享项
    public static final int MSG_PROGRESS_SHOW   =  301;
    public static final int MSG_REFRESH   =  302;
    public static final int MSG_LOCATION    = 303;                          //获取用户位置信息
    public static final int MSG_TCPONCE    = 300;
    public static final int MSG_DOWNLOAD_IMG = 304;                    //下载图片
    /**
     * LoginApi sends this with obj set to the Object[] of platform name and profile map.
     */
    public static final int MSG_PLATFORM = 305;                    //判断登录账号存在
}
