/*
 * Holds a user id and phone number per instance, plus one session id in a static field shared by
 * every instance and reachable without one.
 */
package com.fennoro.mashangwan.cmd;

public class CmdParam {
    int UserId;
    String UserPhone;
    private static int sessionId = 0;

    public int getParamUserId() {
        return UserId;
    }

    public void setParamUserId(int userId) {
        this.UserId = userId;
    }

    public String getParamUserPhone() {
        return UserPhone;
    }

    public void setParamUserPhone(String userPhone) {
        this.UserPhone = userPhone;
    }

    public static int getSessionId() {
        return sessionId;
    }

    public static void setSessionId(int sessionId) {
        CmdParam.sessionId = sessionId;
    }
}
