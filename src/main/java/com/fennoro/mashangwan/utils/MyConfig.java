/*
 * Holds server host constants, a request path and tab title arrays. title starts empty and is
 * public and reassignable.
 */
package com.fennoro.mashangwan.utils;

public class MyConfig {
    public static final  String TITLE_URL = "/mswbacke/getAppHttpGame!getGameInfoStart";
    public static final String INSIDE="203.0.113.60";//内网
    public static final String OUTSIDE="www.gamehub.example";//外网

    //字符串数组用于控件显示 json解析的名称对应数组
    public static String titleName[] = {"休闲","角色","动作","二次元","应用"};
    public static String[] title={};

}
