/*
 * Plain stand-in for the older Umeng push registration callback
 * (com.umeng.message.IUmengRegisterCallback); the push service is not rebuilt.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
