/*
 * Plain stand-in for the older Umeng push registrar (com.umeng.message.UmengRegistrar); the push
 * service is not rebuilt, so the registration id is empty.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
