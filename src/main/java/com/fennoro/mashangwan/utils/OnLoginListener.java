/*
 * LoginApi forwards a login result only when onLogin returns true.
 */
package com.fennoro.mashangwan.utils;

import java.util.HashMap;

public interface OnLoginListener
{
    public boolean onLogin(String platform, HashMap<String, Object> res);
    public boolean onRegister(UserInfo info);
}
