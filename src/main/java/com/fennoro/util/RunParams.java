/*
 * Holds two static int values shared across the process, both starting at 0. The run time is
 * clamped to non-negative on write, while the login-show value is stored as given.
 */
package com.fennoro.util;

/**
 * 保存运行时间和登录界面显示状态
 */

public class RunParams {
    private static int run_time = 0;
    private static int login_show = 0;

    // 负数按0处理
    public static void set_run_time(int v) {
        if (v < 0) {
            run_time = 0;
        } else {
            run_time = v;
        }
    }

    public static int get_run_time() {
        return run_time;
    }

    public static int getLogin_show() {
        return login_show;
    }

    public static void setLogin_show(int login_show) {
        RunParams.login_show = login_show;
    }
}
