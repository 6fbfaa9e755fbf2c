/*
 * Builds the user profile screen: it inflates the layout, shows or hides controls according to the
 * user kind in UserData (0, 1 or 2), and sends taps to login, settings, phone binding, WeChat
 * sharing, speed test, feedback, about and logout. Sign-in goes through Cmd2Sev.cmd917, and the
 * handler below takes the server reply, refreshes the point count and shows a toast with the
 * points gained. The static setPlatform and setOnLoginListener must be called before the view is
 * created, because onCreateView copies and then clears those static values when the user is not
 * logged in. The avatar is downloaded on a background thread, saved as a JPEG on external storage
 * and shown through icon.post.
 */
package com.fennoro.mashangwan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.fennoro.mashangwan.AboutActivity;
import com.fennoro.mashangwan.CheckSpeedActivity;
import com.fennoro.mashangwan.LoginActivity;
import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.SetActivity;
import com.fennoro.mashangwan.SmsActivity;
import com.fennoro.mashangwan.SuggestActivity;
import com.fennoro.mashangwan.base.MyBaseFragment;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.shortmessage.CommonData;
import com.fennoro.mashangwan.utils.OnLoginListener;
import com.fennoro.mashangwan.utils.UserData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class MineFragment extends MyBaseFragment implements View.OnClickListener {

    public static final String TAG = MineFragment.class.getSimpleName();
    private TextView userId;
    private ImageView icon;
    private TextView login;
    private TextView unbind;
    private ImageView set;
    private TextView point;
    private Platform platform;
    private LinearLayout bindphone;
    private LinearLayout logout;
    private Button sign;
    private ImageView pointBj;
    private LinearLayout invent;
    /**
     * Point count read from the screen just before a sign-in request; the handler subtracts it
     * from the new total to get the points gained.
     */
    private int coin;
    private int type917;
    private LinearLayout netTest;
    private LinearLayout suggestion;
    private LinearLayout about;
    /**
     * Static handoff slots filled by setPlatform and setOnLoginListener before this fragment's
     * view exists; onCreateView moves them into instance fields and nulls them.
     */
    private static String tmpPlatform;
    private static OnLoginListener tmpRegisterListener;
    private OnLoginListener registerListener;
    private static final String PICTURE_NAME = "UserIcon.jpg";
    /**
     * Set only by initData when external storage is mounted; loadIcon writes the downloaded avatar
     * to this path.
     */
    private String picturePath;
    /**
     * Set by setPlatform: 1 for "Wechat", 2 for "SinaWeibo", 3 for "QQ"; any other name leaves the
     * previous value unchanged.
     */
    private static int platformType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout is the field inherited from MyBaseFragment, which initView reads every view from,
        // so it must be assigned before initView runs.
        layout = inflater.inflate(R.layout.fragment_mine, container, false);
        initView();
        initEvent();
        // initData runs before the block below assigns platform, so on the first view creation its
        // platform check still sees null.
        if (UserData.getUserKind() != 0) {
            initData();
        }

        // When not logged in, take over the pending listener and platform name, then clear the
        // statics so a later view creation does not reuse stale values.
        if (UserData.IsLogin() == 0) {
            registerListener = tmpRegisterListener;
            ShareSDK.initSDK(getActivity());
            platform = ShareSDK.getPlatform(tmpPlatform);
            tmpRegisterListener = null;
            tmpPlatform = null;

        } else {
            platform = null;
        }

        return layout;
    }

    private void initEvent() {
        sign.setOnClickListener(this);
        icon.setOnClickListener(this);
        login.setOnClickListener(this);
        set.setOnClickListener(this);
        bindphone.setOnClickListener(this);
        invent.setOnClickListener(this);
        netTest.setOnClickListener(this);
        suggestion.setOnClickListener(this);
        about.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * Disables the button as "已签到" only when the sign flag is 1 and the user kind is non-zero; a
     * flag of 0 re-enables it, and any other combination leaves the button as it was.
     */
    public void showSignState() {
        //如果已经签到过,则显示已签到
        if (UserData.getIsSign() == 1 && UserData.getUserKind() != 0) {
            sign.setEnabled(false);
            sign.setText("已签到");
        } else if (UserData.getIsSign() == 0) {
            sign.setEnabled(true);
            sign.setText("签到");
        }
    }

    private void initView() {
        userId = (TextView) layout.findViewById(R.id.mine_userId);
        icon = (ImageView) layout.findViewById(R.id.mine_touxiang);
        login = (TextView) layout.findViewById(R.id.mine_login);
        login.setText("登录/注册");
        set = (ImageView) layout.findViewById(R.id.mine_set);
        bindphone = (LinearLayout) layout.findViewById(R.id.bind_phone);
        unbind = (TextView) layout.findViewById(R.id.mine_unbind_phone);
        invent = (LinearLayout) layout.findViewById(R.id.invent);
        netTest = (LinearLayout) layout.findViewById(R.id.net_test);
        suggestion = (LinearLayout) layout.findViewById(R.id.suggestion);
        about = (LinearLayout) layout.findViewById(R.id.app_info);
        pointBj = (ImageView) layout.findViewById(R.id.fragment_mine_pointbj);
        point = (TextView) layout.findViewById(R.id.fragment_mine_point);
        sign = (Button) layout.findViewById(R.id.fragment_mine_sign);
        sign.setEnabled(true);
        sign.setText("签到");
        logout = (LinearLayout) layout.findViewById(R.id.mine_exit);

        // Kind 0 gets the logged-out look: no ID, logout or settings, a "--" point count and the
        // default avatar.
        if (UserData.getUserKind() == 0) {
            userId.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);
            set.setVisibility(View.GONE);
            sign.setEnabled(true);
            sign.setText("签到");
            point.setText("--");
            icon.setImageResource(R.mipmap.touxiang_default);
            login.setText("登录/注册");
        }

        if (UserData.getUserKind() == 1) {
            showPoint();
            userId.setVisibility(View.VISIBLE);
            userId.setText("ID:" + String.valueOf(UserData.getUserId()));
            Log.e(TAG, "+UserData.getUserId()==== " + UserData.getUserId());
            icon.setEnabled(false);
            login.setEnabled(false);
            bindphone.setVisibility(View.GONE);
            login.setText(UserData.getUserPhone());
            // Only this exact phone string makes the settings icon visible.
            if (UserData.getUserPhone().equals("13000000000")) {
                set.setVisibility(View.VISIBLE);
            }
        }

        if (UserData.getUserKind() == 2) {
            userId.setVisibility(View.VISIBLE);
            userId.setText("ID:" + String.valueOf(UserData.getUserId()));
            icon.setEnabled(false);
            login.setEnabled(false);
            showPoint();

            // The masked form keeps characters 0–2 and 7–10, so "13812345678" becomes
            // "138****5678"; this relies on the phone string having at least 11 characters.
            if (BasisUtils.isMobileNO(UserData.getUserPhone())) {
                String strBindPhone = UserData.getUserPhone().substring(0, 3) + "****" + UserData.getUserPhone().substring(7, 11);
                unbind.setText(strBindPhone);
                unbind.setEnabled(false);
            } else {
                unbind.setText("未绑定");
            }

        }

        // Runs for every user kind with a second argument of 0, while the sign click passes 1; the
        // handler refreshes the point count when the reply arrives.
        new Cmd2Sev().cmd917(UserData.getUserId(), 0, getActivity(), handler);

    }

    /**
     * Makes the point badge, point count and sign button visible, then fills the count and sign
     * state from UserData.
     */
    public void showPoint() {
        pointBj.setVisibility(View.VISIBLE);
        point.setVisibility(View.VISIBLE);
        sign.setVisibility(View.VISIBLE);
        if (UserData.getUserKind() == 0) {
            point.setText("--");
        } else {
            point.setText(String.valueOf(UserData.getPoint()));
        }
        showSignState();
    }

    /**
     * Stores the listener statically so a fragment whose view is created later can pick it up in
     * onCreateView.
     */
    public static void setOnLoginListener(OnLoginListener login) {
        tmpRegisterListener = login;
    }

    /**
     * Must be given a non-null name, because equals is called on it directly.
     */
    public static void setPlatform(String platName) {
        tmpPlatform = platName;

        if (platName.equals("SinaWeibo")) {
            platformType = 2;
        } else if (platName.equals("Wechat")) {
            platformType = 1;
        } else if (platName.equals("QQ")) {
            platformType = 3;
        }
    }

    @Override
    public void onClick(View view) {
        Intent goSet;
        switch (view.getId()) {
            // The avatar and the login text both open LoginActivity with the extra
            // "DetailActivity" set to "no".
            case R.id.mine_touxiang://头像点击
                Intent gologin = new Intent(getActivity(), LoginActivity.class);
                gologin.putExtra("DetailActivity", "no");
                startActivity(gologin);
                break;
            case R.id.mine_login://登录
                gologin = new Intent(getActivity(), LoginActivity.class);
                gologin.putExtra("DetailActivity", "no");
                startActivity(gologin);
                break;
            case R.id.mine_set://设置
                goSet = new Intent(getActivity(), SetActivity.class);
                startActivity(goSet);
                break;
            case R.id.fragment_mine_sign://签到
                //如果登陆了则判断是否已经签到
                if (UserData.getUserId() == 9998) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("DetailActivity", "no");
                    startActivity(intent);
                    break;
                }
                // The current text is parsed before the request so the handler can work out the
                // gain; this expects a numeric text rather than "--".
                coin = Integer.valueOf((String) point.getText());
                // A return of 0 counts as sent: the button is disabled at once and setSignToast(0)
                // arms the success toast in the handler.
                if (new Cmd2Sev().cmd917(UserData.getUserId(), 1, getActivity(), handler) == 0) {
                    Log.e(TAG, "917: MineFragment line 383");

                    UserData.setSignToast(0);
                    sign.setEnabled(false);
                    sign.setText("已签到");
                } else {
                    Toast toast = Toast.makeText(getActivity(), "签到失败,请检查网络状况或者稍后再次尝试", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.bind_phone://绑定手机
                // Binding requires a logged-in user; otherwise a centred toast is shown and
                // nothing else happens.
                if (UserData.IsLogin() == 0) {
                    Toast toast = Toast.makeText(getActivity(), "亲,还未登录哦", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                // SmsActivity opens with validateType 2 only when the stored phone is not a valid
                // mobile number, so an already bound number does nothing.
                if (!BasisUtils.isMobileNO(UserData.getUserPhone())) {
                    Intent gobindPhone = new Intent(getActivity(), SmsActivity.class);
                    gobindPhone.putExtra("validateType", 2);
                    gobindPhone.putExtra("title", "绑定手机");
                    startActivity(gobindPhone);
                }
                break;

            case R.id.invent://邀请好友
                //初始化分享SDK
                ShareSDK.initSDK(getActivity());
                // The share image URL is built from the host that ConfigParam.GetMswDns returns,
                // plus a fixed path to the logo file.
                String logoString = new ConfigParam().GetMswDns();
                String mswLogo = "http://" + logoString + "/cvplayer/msw_logo.png";
                //微信分享
                Wechat.ShareParams wechat = new Wechat.ShareParams();
                wechat.setTitle(CommonData.GetShareText());
                wechat.setText("");
                wechat.setImageUrl(mswLogo);
                wechat.setUrl("http://www.share-site.example");
                wechat.setShareType(4);
                Platform weixin = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
                // 判断微信客户端是否存在
                if (weixin.isClientValid()) {
                    System.out.println("安装了微信");
                } else {
                    System.out.println("没有安装了微信");
                    Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                }

                // All three callbacks are empty, so share results are ignored.
                weixin.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                weixin.share(wechat);
                break;
            case R.id.net_test://网络测试
                Intent netCheck = new Intent(getActivity(), CheckSpeedActivity.class);
                startActivity(netCheck);
                break;
            case R.id.suggestion://意见反馈
                Intent suggest = new Intent(getActivity(), SuggestActivity.class);
                startActivity(suggest);
                break;
            case R.id.app_info://关于
                Intent about = new Intent(getActivity(), AboutActivity.class);
                startActivity(about);
                break;

            case R.id.mine_exit://退出
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initData() {
        // Short-circuits: with a platform set, LoadUserData is skipped; otherwise the nickname and
        // download run only when LoadUserData finds no local icon file, since on success it has
        // already shown the icon and nickname.
        if (platform != null || !LoadUserData()) {
            login.setText(UserData.getUserNick());
            // picturePath is only assigned here when storage is mounted, so loadIcon depends on
            // this branch having run.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String thumPicture = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + getActivity().getPackageName() + "/download";
                File pictureParent = new File(thumPicture);
                File pictureFile = new File(pictureParent, PICTURE_NAME);
                if (!pictureParent.exists()) {
                    pictureParent.mkdirs();
                }

                try {
                    if (!pictureFile.exists()) {
                        pictureFile.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                picturePath = pictureFile.getAbsolutePath();
            }

            // The stored icon value is used as a download URL here, while LoadUserData treats the
            // same value as a file path.
            if (!TextUtils.isEmpty(UserData.getUserIcon())) {
                loadIcon(UserData.getUserIcon());
            }
        }
    }


    /**
     * Treats the stored icon value as a local file; after loadIcon has replaced it with
     * picturePath, later views show the cached file without downloading.
     */
    private boolean LoadUserData() {

        String strFile = UserData.getUserIcon();
        File pictureFile = new File(strFile);

        if (pictureFile.exists()) {
            icon.setImageURI(Uri.parse(strFile));
            login.setText(UserData.getUserNick());
            return true;
        }
        return false;
    }

    /**
     * Downloads the image on a new thread, re-encodes it as JPEG at quality 100 to picturePath,
     * records that path in UserData and then updates the view.
     */
    private void loadIcon(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL picUrl = new URL(imageUrl);
                    InputStream in = picUrl.openStream();
                    Bitmap userIcon = BitmapFactory.decodeStream(in);
                    in.close();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(picturePath);
                        userIcon.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (FileNotFoundException fnfe) {
                        fnfe.printStackTrace();
                    } finally {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    // Replacing the URL with the local path lets LoadUserData find the file next
                    // time.
                    UserData.setUserIcon(picturePath);

                    // The ImageView is updated through post because the download runs off the UI
                    // thread.
                    icon.post(new Runnable() {
                        @Override
                        public void run() {
                            icon.setImageURI(Uri.parse(picturePath));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Asks for confirmation; only the positive button clears the session, while the negative
     * button does nothing.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder normalDia = new AlertDialog.Builder(getActivity());
        normalDia.setTitle("提示");
        normalDia.setMessage("亲,是要退出登录吗?");
        normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Clears the session, writes it through setSharePer4User, and then resets every
                // view to the logged-out look that initView uses for kind 0.
                UserData.Logout();
                UserData.setSharePer4User(getActivity());
                userId.setVisibility(View.GONE);
                login.setText("登录/注册");
                unbind.setText("");
                set.setVisibility(View.GONE);
                bindphone.setVisibility(View.VISIBLE);
                sign.setEnabled(true);
                sign.setText("签到");
                point.setText("--");
                login.setEnabled(true);
                icon.setEnabled(true);
                icon.setImageResource(R.mipmap.touxiang_default);
                logout.setVisibility(View.GONE);

                //退出第三方登录
                ShareSDK.initSDK(getActivity());
                // Removes the third-party account only when that platform exists and reports
                // itself valid.
                Platform pf = ShareSDK.getPlatform(getActivity(), UserData.getUserPlatFormName());
                if (pf != null) {
                    if (pf.isValid()) {
                        pf.removeAccount();
                    }
                }

            }
        });
        normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // 显示
        normalDia.create().show();
    }

    /**
     * Receives Cmd2Sev replies on the UI thread; only MSG_TCPONCE is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast toast;
            switch (msg.what) {
                case Cmd2Sev.MSG_TCPONCE:
                    CmdParam userData = new CmdParam();
                    // The UserData values read below depend on this parse of the reply string.
                    Cmd2Sev.GetTcpCode((String) msg.obj, userData);
                    {
                        if (UserData.getUserKind() == 0) {
                            point.setText("--");
                        } else {
                            point.setText(String.valueOf(UserData.getPoint()));
                        }
                        showSignState();
                        Log.e(TAG, "handleMessage:" + UserData.getPoint());
                        // The toast shows only while armed by the sign click (0); setting it to 1
                        // afterwards stops later replies from repeating it.
                        if (UserData.getSignToast() == 0) {
                            // A server coin value of "--" is skipped, keeping the count captured
                            // at click time.
                            if (!UserData.getCoin().equals("--")) {
                                Log.e(TAG, "handleMessage: " + UserData.getCoin());
                                coin = Integer.valueOf(UserData.getCoin());
                            }
                            // For example, with coin 120 and a new point total of 130, the toast
                            // reads "积分+10"; a gain of zero or less shows nothing and leaves the
                            // toast armed.
                            if (Integer.valueOf(UserData.getPoint()) - coin > 0) {
                                Log.e(TAG, "handleMessage: ");
                                toast = Toast.makeText(getActivity(), "签到成功\t\r\n积分+" + (Integer.valueOf(UserData.getPoint()) - coin), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                UserData.setSignToast(1);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing starts here and is paired with onPageEnd in onPause under the same
        // TAG.
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
