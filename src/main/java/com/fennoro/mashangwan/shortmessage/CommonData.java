/*
 * Keeps process-wide share and promotion settings in static fields, read and written through
 * Get/Set pairs that need no instance. Every setter ignores null, so passing null keeps the
 * previous value instead of clearing it.
 */
package com.fennoro.mashangwan.shortmessage;

public class CommonData  {
    public static final int registerType = 0;
    public static final int changePasswordType=1;
    public static final int bindPhone=2;
    public static final String vType="validateType";
    /**
     * Contains one %s format placeholder that a String.format caller fills in; SetShareTitle may
     * replace it with text that has none.
     */
    private static String shareTitle="欢迎加入%s的世界";
    private static String shareText="星乐项目组";
    /**
     * Has no initial value, so GetLotteryText returns null until SetLotteryText receives a
     * non-null string.
     */
    private static String LotteryText;
    private static String activityUrl="http://www.gamehub.example";
    private static String zhanghaotext="爱奇艺、腾讯、优酷、QQ阅读会员免费用，快来星乐吧~！";
    private static String zhanghaourl="http://wx.gamehub-cn.example/appnew/zhanghao.html";
    public static void SetShareTitle(String set)
    {
        if(set != null)
        {
            shareTitle = set;
        }
    }
    public static String GetShareTitle()
    {
        return shareTitle;
    }

    public static void SetShareText(String set)
    {
        if(set != null)
        {
            shareText = set;
        }
    }
    public static String GetShareText()
    {
        return shareText;
    }

    public static void SetLotteryText(String set)
    {
        if(set != null)
        {
            LotteryText = set;
        }
    }
    public static String GetLotteryText()
    {
        return  LotteryText;
    }

    public static void SetActivityUrl(String set)
    {
        if(set != null)
        {
            activityUrl = set;
        }
    }
    public static String GetActivityUrl()
    {
        return activityUrl;
    }

    public static void SetZhanghaoUrl(String set)
    {
        if(set != null)
        {
            zhanghaourl = set;
        }
    }
    public static String GetZhanghaoUrl()
    {
        return zhanghaourl;
    }

    public static void SetZhanghaoText(String set)
    {
        if(set != null)
        {
            zhanghaotext = set;
        }
    }
    public static String GetZhanghaoText()
    {
        return zhanghaotext;
    }
}
