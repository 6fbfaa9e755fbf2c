/*
 * Picks the server host names the app talks to and reads the app's version name. A test flag in
 * the package's default preferences file decides between a fixed test host and the production
 * hosts; GetCurDns and GetCurCmdDns re-read it through getInnTest on each call.
 */
package com.fennoro.mashangwan.cmd;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fennoro.mashangwan.config.configData;

public class ConfigParam {
    private final int net_test=1;
    private final int net_normal=0;
    private final String MSWDNS="www.game-service.example";
    private final String INNDNS="wx.game-service.example";

    public String GetMswDns()
    {
        return MSWDNS;
    }
    public String GetCurDns( Context context)
    {
        if(getInnTest(context))
        {
            return INNDNS;
        }
        else{
            return MSWDNS;
        }
    }

    public   String GetCurCmdDns(Context context)
    {
        if(getInnTest(context))
        {
                return INNDNS;
        }
        else
            {
                // In production the command host comes from configData, not from the MSWDNS
                // constant.
                return configData.getCmdurl();
            }
    }
    public boolean getInnTest(Context context)
    {
        boolean flag;
        String strPackage=context.getPackageName();
        SharedPreferences Pref = context.getSharedPreferences(strPackage+ "_preferences",Context.MODE_PRIVATE);
        // The flag is stored as a string defaulting to "0"; any other integer selects the test
        // host, and a non-numeric value makes Integer.valueOf throw.
        String strType = Pref.getString("enviroment_test1", "0");
        int iType=Integer.valueOf(strType);
        if(iType!=net_normal) {
            flag=true;
        }
        else
        {
            flag=false;
        }
        return flag;
    }
    public  String getVersionName(Context context)
    {
        String versionName="";
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
