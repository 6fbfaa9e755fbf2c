/*
 * Holds process-wide state: the current Application instance, a register of activities that exit()
 * finishes together, and a per-process value for command 913. onCreate loads the saved user data
 * and records the OS version and device model in UserData before any activity starts.
 */
package com.fennoro.mashangwan.application;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.fennoro.mashangwan.utils.UserData;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    // cmd913 每个进程只发一次
    private static int cmd913 = 0;
    private List<Activity> activityList = new LinkedList<Activity>();

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 读取保存的用户信息及设备信息
        UserData.getSharePer4User(this);
        UserData.setOsVersion(Build.VERSION.RELEASE);
        UserData.setProductType(Build.MODEL);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 关闭所有登记过的Activity
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Clearing drops the references, so a later exit() does not finish the same activities
        // again.
        activityList.clear();
    }

    public static int getCmd913() {
        return cmd913;
    }

    public static void setCmd913(int cmd913) {
        MyApplication.cmd913 = cmd913;
    }
}
