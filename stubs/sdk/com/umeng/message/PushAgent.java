/*
 * Plain stand-in for Umeng push's agent (com.umeng.message.PushAgent); the push service is not
 * rebuilt. enable reports success, alias calls report true, the registration id is empty.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    private boolean enabled;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        callback.onSuccess();
    }

    public void enable(IUmengRegisterCallback callback) {
        enabled = true;
        callback.onRegistered("");
    }

    public void onAppStart() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Never registered: there is no registration id. */
    public boolean isRegistered() {
        return false;
    }

    public String getRegistrationId() {
        return "";
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(true, "");
    }

    public void addExclusiveAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(true, "");
    }
}
