/*
 * Maps the type string from Network.getNetTypeStr to a numeric code, and keeps two such codes,
 * current and original, in static fields that callers set.
 */
package com.fennoro.mashangwan.utils;

import android.content.Context;

import com.fennoro.util.Network;

/**
 * 网络状态: 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G, 5 其他网络.
 * curNetType/oriNetType 由网络变化的广播记录.
 */
public class NetType {
    private static int curNetType = 0;
    private static int oriNetType = 0;

    public static int getNetworkState(Context context) {
        String type = Network.getNetTypeStr(context);
        // No network arrives as the text "null", not as a null reference. Any string not listed
        // maps to 5.
        switch (type) {
            case "null":
                return 0;
            case "wifi":
                return 1;
            case "2G":
                return 2;
            case "3G":
                return 3;
            case "4G":
                return 4;
            default:
                return 5;
        }
    }

    public static int getCurNetType() {
        return curNetType;
    }

    public static void setCurNetType(int curNetType) {
        NetType.curNetType = curNetType;
    }

    public static int getOriNetType() {
        return oriNetType;
    }

    public static void setOriNetType(int oriNetType) {
        NetType.oriNetType = oriNetType;
    }
}
