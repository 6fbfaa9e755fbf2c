/*
 * Plain stand-in for Umeng push's alias tracker (com.umeng.message.UTrack); the push service is
 * not rebuilt. Only its callback type is used.
 */
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
