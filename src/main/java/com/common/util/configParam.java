/*
 * Chooses the server host: a fixed default domain, or an internal test IP when the app's default
 * preference "enviroment_test" is anything other than "0".
 */
package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 域名解析配置
 */

public class configParam {
    private final int net_test = 1;
    
    private final int net_normal = 0;
    
    private final String MSWDNS = "www.service.example";
    
    private final String INNDNS = "203.0.113.60";
    
    /**
     * APK 默认登录DNS地址
     * @return 当前DNS地址
     */
    public String GetMswDns() {
        return MSWDNS;
    }
    
    /**
     * 根据内测标识，获得当前应使用DNS地址
     * @return 当前DNS地址
     */
    public String GetCurDns(Context mContext) {
        String dns;
        
        if (getInnTest(mContext)) {
            dns = INNDNS;
        } else {
            dns = MSWDNS;
        }
        
        return dns;
    }
    
    /**
     * 获取内测标识
     * 
     * @param mContext
     * @return 是否为内测环境
     */
    public boolean getInnTest(Context mContext) {
        // packageName + "_preferences" is the file behind PreferenceManager's default shared
        // preferences, so this reads a value saved by a settings screen.
        String pkName = mContext.getPackageName();
        SharedPreferences sharePre = mContext.getSharedPreferences(pkName + "_preferences",
                Context.MODE_PRIVATE);
        String strEnviromentTest = sharePre.getString("enviroment_test", "0");
        // The stored text must be an integer, or NumberFormatException is thrown. Any value other
        // than 0, such as "1" or "2", selects the test IP.
        int iEnviromentTest = Integer.valueOf(strEnviromentTest);
        return iEnviromentTest != net_normal;
    }
}
