/*
 * Holds process-wide state for the current user, the device identity, ad and share content and
 * assorted UI flags, all in static fields with static accessors and no instances. getSharePer4User
 * copies a fixed set of keys from the private "USERINFO" SharedPreferences file into those fields,
 * and setSharePer4User writes the same set back. Fields outside that set, such as point, coin,
 * location or the ggnew and share values, last only as long as the process. Login and Logout
 * change only userId and userKind, and IsLogin derives the login type from those two.
 * getM_szDevIDFennoro lazily fills devIdFennoro from devId, or from random digits, and keeps the
 * result for later calls.
 */
package com.fennoro.mashangwan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Random;

public class UserData
{
    /**
     * Login kinds held in userKind and returned by IsLogin; NoneLoad is both the field's default
     * and the value restored by Logout.
     */
    public final static int 	NoneLoad 	= 0;
    public final static int 	PhoneLoad 	= 1;
    public final static int 	ThirdLoad 	= 2;

    private static int signToast = 1;                               //设置是否需要签到弹窗
    private static int firstStep = 0;                               //第一次坐标开始标识
    private static int lbposition = 999;                            //礼包标识

    private static String 	userAccount;
    private static String 	userNick;
    private static String 	userIcon;
    private static String 	userSex;
    private static String 	PlatformName;
    private static String 	userPhone;
    private static String 	userPlatform;                     // 用户平台信息
    private static String   location;                         // 地理信息
    private static String   province;                           //用户地址信息
    private static String   city;                               //城市
    private static String   channel;                            //渠道
    private static String   osVersion;                          //OS版本
    private static String   productType;                        //手机品牌

    /**
     * Starts at the same value as USERID, so a fresh process looks logged out, as long as userKind
     * is still NoneLoad.
     */
    private static int userId = 9998;
    private static String totaltime = "0";
    private static String shorturl;
    private static int userKind=NoneLoad;
    private static int isSign=1;
    private static String gameName;
    /**
     * Kept as strings so the "--" placeholder can stand in until setPoint/setCoin store a real
     * value.
     */
    private static String point = "--";
    private static String coin = "--";
    private static int lock = 100;
    private static int position = 9000;
    private static int jpType;
    private static int jpAppid;
    private static int isFirstTry = 1;
    private static int type1 = 0;
    private static String version="1";
    private static String imei;                            //IMEI
    /**
     * The empty default lets getM_szDevIDFennoro call devId.length() before any setter has run.
     */
    private static String devId="";                                  //获得的devId，也就是原先的setM_szDevID
    /**
     * An empty string here means "not yet derived"; getM_szDevIDFennoro replaces it on first use.
     */
    private static String devIdFennoro="";                           //获得的设备的ID （根据devId得到）
    private static int RadioButtonFlag=1;
    private static String ggImgUrl;
    /**
     * A decoded image held in a static field, so it stays in memory until setGgImg replaces it.
     */
    private static Bitmap ggImg;
    private static String ggNetUrl;
    private static String device_token;
    private static int js2Login;
    private static int login2Js;
    private static String ggTitle;
    private static int ggTime;
    private static String ggnewTitle;
    private static int ggnewTime;


    private static String jpShareUrl;
    private static String jpShareTitle;
    private static String jpShareText;

    private static String zxUrl;
    private static String zxTitle;
    private static String zxText;
    private static String AdvertisementInfoPage;

    private final static String SPUserInfo = "USERINFO";
    /**
     * Logged-out user id, used by Logout and as the fallback when "userid" is absent from
     * preferences.
     */
    private final static int USERID = 9998;

    /**
     * Writes the login-related fields to the verbose log under the tag "user".
     */
    public static void LogUser()
    {
        Log.v("user","UserKind="+userKind);
        Log.v("user","UserId="+userId);
        Log.v("user","userAccount="+userAccount);
        Log.v("user","userNick="+userNick);
        Log.v("user","UserIcon="+userIcon);
        Log.v("user","userPhone="+userPhone);
    }

    //获取持久化存储器中的userData数据
    public static void getSharePer4User(Context context){
        // Keys that are missing fall back to "", USERID, NoneLoad or 0, so a first launch yields a
        // logged-out user with empty strings and no device id.
        SharedPreferences pref = context.getSharedPreferences(SPUserInfo, Context.MODE_PRIVATE);
        setUserAccount( pref.getString("account","") );
        setUserNick( pref.getString("usernick","") );
        setUserIcon( pref.getString("usericon","") );
        setUserSex( pref.getString("usersex","") );
        setPlatFormName( pref.getString("platform","") );
        // The two log lines show userId before and after the stored value replaces it.
        Log.v("read", "1 userid="+userId);
        setUserId( pref.getInt("userid", USERID) );
        Log.v("read", "2 userid="+userId);
        // One of the few paths that can set userKind, because its setter is private.
        setUserKind( pref.getInt("userkind", NoneLoad) );
        setUserPhone( pref.getString("userphone","") );
        setUserPlatFormName( pref.getString("userPlatform","") );
        setM_szDevID( pref.getString("devId","") );
        // If "devIdFennoro" was never saved, this restores "", so the next getM_szDevIDFennoro
        // call derives or generates it again.
        setM_szDevIDFennoro( pref.getString("devIdFennoro","") );
        setAdvertisementInfoPage( pref.getString("AdvertisementInfoPage","") );
        setGgTitle(pref.getString("getGgTitle",""));
        setGgTime(pref.getInt("getGgTime",0));
    }
    //将当前userData数据存入持久化存储器中
    public static void setSharePer4User(Context context){
        // Writes the same keys that getSharePer4User reads, with matching names (including
        // "getGgTitle" and "getGgTime"). Passing null to putString removes that key, so a field
        // never set reads back as "".
        SharedPreferences prefs = context.getSharedPreferences(SPUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor preEdit = prefs.edit();
        preEdit.putString("account", getUserAccount());
        preEdit.putString("usernick", getUserNick());
        preEdit.putString("usericon", getUserIcon());
        preEdit.putString("platform", getPlatFormName());
        preEdit.putString("usersex", getUserSex());
        preEdit.putInt("userid",getUserId());
        preEdit.putInt("userkind",getUserKind());
        preEdit.putString("userphone",getUserPhone());
        preEdit.putString("userPlatform",getUserPlatFormName());
        // getSharePer4User reads this key back into devId.
        preEdit.putString("devId",getDevId());
        // Calling this getter here can derive or generate devIdFennoro when none is set yet, and
        // the value it returns at this moment is what gets stored.
        preEdit.putString("devIdFennoro",getM_szDevIDFennoro());
        // Only these ad fields are persisted; ggnewTitle, ggnewTime, ggImgUrl and ggNetUrl are
        // not.
        preEdit.putString("AdvertisementInfoPage",getAdvertisementInfoPage());
        preEdit.putString("getGgTitle",getGgTitle());
        preEdit.putInt("getGgTime",getGgTime());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getSharePer4User in the same process sees the new values.
        preEdit.apply();
    }

    //用户注销
    public static void Logout()
    {
        // Clears only the id and kind; nick, icon, phone and the other profile fields keep their
        // values. The stored preferences change only when setSharePer4User is called afterwards.
        setUserId(USERID);
        setUserKind(NoneLoad);
    }
    //账号登录
    public static void Login(int _userId,int _userKind)
    {
        // Stores both values as given, with no check that _userKind is one of the three constants.
        setUserId(_userId);
        setUserKind(_userKind);
    }

    public static String getDevice_token() {
        return device_token;
    }

    public static void setDevice_token(String device_token) {
        UserData.device_token = device_token;
    }

    //判断是否登录，返回登录的类型
    public static int IsLogin()
    {
        // Any positive id counts, and that includes the USERID default of 9998. After Logout, id
        // 9998 passes the test but userKind is NoneLoad, so 0 is returned. After Login(123,
        // PhoneLoad), 1 is returned. An id of 0 or less always yields NoneLoad.
        int status = NoneLoad;
        if (getUserId() > 0){
            status = getUserKind();
        }
        return status;
    } //是否已经登录
    public static void setUserId(int id){ userId = id; }
    public static int getUserId(){
        return userId;
    }

    /**
     * Private, so userKind can change only through Login, Logout and getSharePer4User.
     */
    private static void setUserKind(int kind){ userKind = kind; }
    public static int getUserKind(){
        return userKind;
    }

    public static void setUserPhone(String phone){ userPhone = phone; }
    public static String getUserPhone(){
        return userPhone;
    }

    public static void setUserAccount(String account){ userAccount = account; }
    public static String getUserAccount(){ return userAccount; }

    public static void setUserSex(String sex){ userSex = sex; }
    public static String getUserSex(){ return userSex; }

    public static void setUserNick(String nick){ userNick = nick; }
    public static String getUserNick(){ return userNick; }

    public static void setUserIcon(String icon){ userIcon = icon; }
    public static String getUserIcon(){ return userIcon; }

    public static void setPlatFormName(String platformName){ PlatformName = platformName; }
    public static String getPlatFormName(){ return PlatformName; }

    //平台信息
    public static void setUserPlatFormName(String platformName){ userPlatform = platformName; }
    public static String getUserPlatFormName(){ return userPlatform; }



    //location信息
    public static void setLocation(String location){ UserData.location = location; }
    public static String getLocation(){ return location; }

    //deviceId信息
    public static String getM_szDevIDFennoro() {
        // Derivation needs devId longer than 8 characters; a devId of exactly 8 goes to the random
        // branch. The first 8 characters are parsed as hex, which throws NumberFormatException if
        // any of them is not a hex digit. Example: "1a2b3c4d5e" takes "1a2b3c4d", which is
        // 439041101 in decimal. That has 9 digits, so it is cut to "43904110".
        if("".equals(devIdFennoro)&&(devId.length()>8))
        {
            // Eight hex digits are at most 4294967295, which fits in a long, so only the decimal
            // length needs trimming. A small value such as "0000000a" gives "10", shorter than 8.
            long i = Long.parseLong(devId.substring(0, 8), 16);
            devIdFennoro=Long.toString(i);
            if(devIdFennoro.length()>8)
            {
                devIdFennoro = devIdFennoro.substring(0, 8);
            }
            return devIdFennoro;
        }
        else if("".equals(devIdFennoro)) {
            // 生成以9开头的随机ID
            StringBuilder stringBuilder = new StringBuilder();
            // Builds 7 random decimal digits. parseInt drops leading zeros, so "0012345" becomes
            // 12345 and the result is "912345". The id therefore starts with 9 and has 2 to 8
            // characters.
            Random random = new Random();
            int i = 0;
            while (i < 7) {
                stringBuilder.append(random.nextInt(10));
                i++;
            }
            // The generated id is kept in memory only, until setSharePer4User stores it. Until
            // then a restart yields a different id.
            devIdFennoro = "9" + Integer.parseInt(stringBuilder.toString());
            return devIdFennoro;
        }
        // Any value that is not empty, including null, is returned unchanged, so a later change to
        // devId does not re-derive it.
        return devIdFennoro;
    }

    /**
     * Writes the same field as setDevId. Changing devId here does not reset an already derived
     * devIdFennoro.
     */
    public static void setM_szDevID(String m_szDevIDLong) {
        UserData.devId = m_szDevIDLong;
    }

    /**
     * A non-empty value here is what getM_szDevIDFennoro returns from then on.
     */
    public static void setM_szDevIDFennoro(String m_szDevIDShort) {
        UserData.devIdFennoro = m_szDevIDShort;
    }


    //用户地址信息
    public static String getProvince() {
        return province;
    }

    public static void setProvince(String province) {
        UserData.province = province;
    }

    public static String getCity() {
        return city;
    }

    public static void setCity(String city) {
        UserData.city = city;
    }

    //渠道
    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        UserData.channel = channel;
    }

    //版本型号
    public static String getOsVersion() {
        return osVersion;
    }

    public static void setOsVersion(String osVersion) {
        UserData.osVersion = osVersion;
    }

    //手机型号
    public static String getProductType() {
        return productType;
    }

    public static void setProductType(String productType) {
        UserData.productType = productType;
    }

    public static String getTotaltime() {
        return totaltime;
    }

    public static void setTotaltime(String totaltime) {
        UserData.totaltime = totaltime;
    }

    public static int getJs2Login() {
        return js2Login;
    }

    public static void setJs2Login(int js2Login) {
        UserData.js2Login = js2Login;
    }

    public static int getLogin2Js() {
        return login2Js;
    }

    public static void setLogin2Js(int login2Js) {
        UserData.login2Js = login2Js;
    }

    public static int getLbposition() {
        return lbposition;
    }

    public static void setLbposition(int lbposition) {
        UserData.lbposition = lbposition;
    }




    public static int getFirstStep() {
        return firstStep;
    }

    public static void setFirstStep(int firstStep) {
        UserData.firstStep = firstStep;
    }


    public static String getShorturl() {
        return shorturl;
    }

    public static void setShorturl(String shorturl) {
        UserData.shorturl = shorturl;
    }

    //游戏名称
    public static String getGameName() {
        return gameName;
    }
    public static void setGameName(String gameName) {
        UserData.gameName = gameName;
    }

    //游戏是否锁屏
    public static int getLock() {
        return lock;
    }
    public static void setLock(int lock) {
        UserData.lock = lock;
    }

    public static int getPosition() {
        return position;
    }
    public static void setPosition(int position) {
        UserData.position = position;
    }

    //跳转类型
    public static int getJpType() {
        return jpType;
    }
    public static void setJpType(int jpType) {
        UserData.jpType = jpType;
    }

    //跳转的appid
    public static int getJpAppid() {
        return jpAppid;
    }
    public static void setJpAppid(int jpAppid) {
        UserData.jpAppid = jpAppid;
    }

    public static String getVersion() {
        return version;
    }
    public static void setVersion(String version) {
        UserData.version = version;
    }

    //是否是第一次打开游戏
    public static int getIsFirstTry() {
        return isFirstTry;
    }
    public static void setIsFirstTry(int isFirstTry) {
        UserData.isFirstTry = isFirstTry;
    }

    //查看有没有切换
    public static int getType1() {
        return type1;
    }
    public static void setType1(int type1) {
        UserData.type1 = type1;
    }

    //手机的IMEI
    public static String getImei() {
        return imei;
    }
    public static void setImei(String imei) {
        UserData.imei = imei;
    }

    //手机的设备ID
    public static String getDevId() {
        return devId;
    }
    public static void setDevId(String devId) {
        UserData.devId = devId;
    }

    //是否已签到
    public static int getIsSign() {
        return isSign;
    }
    public static void setIsSign(int isSign) {
        UserData.isSign = isSign;
    }

    public static int getRadioButtonFlag() {
        return RadioButtonFlag;
    }
    public static void setRadioButtonFlag(int radioButtonFlag) {
        RadioButtonFlag = radioButtonFlag;
    }

    //是否打开签到弹窗
    public static int getSignToast() {
        return signToast;
    }
    public static void setSignToast(int signToast) {
        UserData.signToast = signToast;
    }


    //用户信息
    public static String getPoint() {
        return point;
    }
    public static void setPoint(String point) {
        UserData.point = point;
    }
    public static String getCoin() {
        return coin;
    }
    public static void setCoin(String coin) {
        UserData.coin = coin;
    }


    public static String getGgImgUrl() {
        return ggImgUrl;
    }
    public static void setGgImgUrl(String ggImgUrl) {
        UserData.ggImgUrl = ggImgUrl;
    }
    public static String getGgNetUrl() {
        return ggNetUrl;
    }
    public static void setGgNetUrl(String ggNetUrl) {
        UserData.ggNetUrl = ggNetUrl;
        // Logs every new value at error level under the tag "UserData".
        Log.e("UserData", "setGgNetUrlgg: " +ggNetUrl);
    }

    public static String getGgTitle() {
        return ggTitle;
    }

    public static void setGgTitle(String ggTitle) {
        UserData.ggTitle = ggTitle;
    }

    public static int getGgTime() {
        return ggTime;
    }

    public static void setGgTime(int ggTime) {
        UserData.ggTime = ggTime;
    }

    public static String getJpShareUrl() {
        return jpShareUrl;
    }

    public static void setJpShareUrl(String jpShareUrl) {
        UserData.jpShareUrl = jpShareUrl;
    }

    public static String getJpShareTitle() {
        return jpShareTitle;
    }

    public static void setJpShareTitle(String jpShareTitle) {
        UserData.jpShareTitle = jpShareTitle;
    }

    public static String getJpShareText() {
        return jpShareText;
    }

    public static void setJpShareText(String jpShareText) {
        UserData.jpShareText = jpShareText;
    }

    public static Bitmap getGgImg() {
        return ggImg;
    }

    public static void setGgImg(Bitmap ggImg) {
        UserData.ggImg = ggImg;
    }

    public static String getZxUrl() {
        return zxUrl;
    }

    public static void setZxUrl(String zxUrl) {
        UserData.zxUrl = zxUrl;
    }

    public static String getZxTitle() {
        return zxTitle;
    }

    public static void setZxTitle(String zxTitle) {
        UserData.zxTitle = zxTitle;
    }

    public static String getZxText() {
        return zxText;
    }

    public static void setZxText(String zxText) {
        UserData.zxText = zxText;
    }
    public static String getStime() {
        return stime;
    }
    public static void setStime(String stime) {
        UserData.stime = stime;
    }

    /**
     * Declared after its accessors, which Java allows for static fields. It is not persisted by
     * setSharePer4User.
     */
    private static String stime;

    public static String getAdvertisementInfoPage() {
        return AdvertisementInfoPage;
    }

    public static void setAdvertisementInfoPage(String advertisementInfoPage) {
        AdvertisementInfoPage = advertisementInfoPage;
    }

    public static int getGgnewTime() {
        return ggnewTime;
    }

    public static void setGgnewTime(int ggnewTime) {
        UserData.ggnewTime = ggnewTime;
    }

    public static String getGgnewTitle() {
        return ggnewTitle;
    }

    public static void setGgnewTitle(String ggnewTitle) {
        UserData.ggnewTitle = ggnewTitle;
    }
}
