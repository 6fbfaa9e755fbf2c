/*
 * Plain stand-in for Umeng push's enable callback (com.umeng.message.IUmengCallback); the push
 * service is not rebuilt.
 */
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
