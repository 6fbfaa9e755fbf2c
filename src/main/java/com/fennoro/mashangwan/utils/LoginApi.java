/*
 * Runs a third-party login through ShareSDK and routes the outcome to the app. setPlatform must
 * come before login: login does nothing while the platform name is null, and progress messages go
 * to the Handler given there. login clears any stored authorization, then asks for user info. The
 * listener callbacks repackage ACTION_USER_INFOR results as messages to a main-looper Handler
 * whose callback is this class, so handleMessage runs on the UI thread. There a successful result
 * is offered to the OnLoginListener and, if accepted, forwarded to the registering page as
 * MSG_PLATFORM.
 */
package com.fennoro.mashangwan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.fennoro.mashangwan.LoginActivity;
import com.fennoro.mashangwan.fragment.MineFragment;

import java.util.HashMap;

public class LoginApi implements Handler.Callback
{
    private Handler handler;
    private OnLoginListener loginListener;
    private Context context;
    private Handler handler_Author;
    private String platform;
    public static final int MSG_AUTH_CANCEL = 1;
    public static final int MSG_AUTH_ERROR= 2;
    public static final int MSG_AUTH_COMPLETE = 3;

    public LoginApi()
    {
        // Binding to the main looper lets handleMessage show a Toast whatever thread ShareSDK
        // reports from.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void setPlatform(String platform, Handler handlerRegisterPage){//第三方信息传入
        this.platform = platform;
        handler_Author = handlerRegisterPage;
    }

    public void setOnLoginListener(OnLoginListener login)
    {
        loginListener = login;
    }

    private void sendProgressStatus(int show)
    {
        Message msg = new Message();
        msg.what = MsgDefine.MSG_PROGRESS_SHOW;
        msg.arg1 = show;
        // arg1 1 shows progress and 0 hides it, as the calls in this class use it. A null
        // handler_Author here throws, so setPlatform must supply one first.
        handler_Author.sendMessage(msg);
    }

    public void login(Context context)//实现登录
    {
        // Only the application context is kept, so no Activity is held through this object; it is
        // later used for the failure Toast.
        this.context = context.getApplicationContext();

        if (platform!=null) {
            ShareSDK.initSDK(context);
            final Platform plat = ShareSDK.getPlatform(platform);
            if(plat != null){
                // Removing a still-valid account forces a fresh authorization on every login
                // instead of reusing the previous one.
                if (plat.isAuthValid()) {//判断是否保持授权
                    plat.removeAccount(true);
                }

                // true不使用SSO授权，false使用SSO授权
                plat.SSOSetting(false);
                // 获取用户资料
                plat.setPlatformActionListener(new PlatformActionListener()//返回结果监听器
                {
                    @Override
                    public void onComplete(Platform plat, int action, HashMap<String, Object> res)
                    {
                        Log.v("load","action"+action);
                        // Other actions are ignored; only user-info results carry the profile map
                        // that handleMessage unpacks.
                        if (action == Platform.ACTION_USER_INFOR)
                        {
                            sendProgressStatus(1);
                            Message msg = new Message();
                            msg.what = MSG_AUTH_COMPLETE;
                            msg.arg2 = action;
                            // Packs the platform name and profile map together. handleMessage
                            // reads them back by index 0 and 1 and forwards the same array.
                            msg.obj = new Object[] {plat.getName(), res};
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onError(Platform plat, int action, Throwable t)
                    {
                        Log.v("load","error"+action);
                        if (action == Platform.ACTION_USER_INFOR)
                        {
                            Message msg = new Message();
                            msg.what = MSG_AUTH_ERROR;
                            msg.arg2 = action;
                            msg.obj = t;
                            handler.sendMessage(msg);
                        }
                        t.printStackTrace();
                        // The flag is set even when the failing action is not ACTION_USER_INFOR.
                        LoginActivity.authFailedOrCancelled = true;
                    }

                    @Override
                    public void onCancel(Platform plat, int action)
                    {
                        Log.v("load","cancel"+action);
                        if (action == Platform.ACTION_USER_INFOR)
                        {
                            Message msg = new Message();
                            msg.what = MSG_AUTH_CANCEL;
                            msg.arg2 = action;

                            msg.obj = plat;
                            handler.sendMessage(msg);
                        }
                        LoginActivity.authFailedOrCancelled = true;
                    }
                });
                plat.showUser(null);

            }
        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        switch (message.what)
        {
            case MSG_AUTH_CANCEL:
                sendProgressStatus(0);
                break;

            case MSG_AUTH_ERROR:
            {
                Throwable t=(Throwable) message.obj;

                Toast.makeText(context, "登录失败",Toast.LENGTH_SHORT).show();
                Message msgfail = new Message();
                msgfail.what = MsgDefine.MSG_PROGRESS_SHOW;
                msgfail.arg1 = 0;

                handler_Author.sendMessage(msgfail);
                t.printStackTrace();
            }
            break;
            case MSG_AUTH_COMPLETE:

            {
                // 处理成功得到的用户信息
                Object[] objs = (Object[]) message.obj;
                String plat = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

                // If there is no listener, or onLogin returns false, nothing is forwarded.
                if (loginListener != null && loginListener.onLogin(plat, res))//是否获取到数据
                {
                    MineFragment.setOnLoginListener(loginListener);
                    MineFragment.setPlatform(plat);
                    Message msg = new Message();
                    msg.what = MsgDefine.MSG_PLATFORM;

                    msg.obj = objs;
                    handler_Author.sendMessage(msg);
                }

            }
            break;

        }
        // Returning false lets the Handler's own handleMessage run afterwards. That Handler is not
        // subclassed, so it adds nothing.
        return false;
    }
}
