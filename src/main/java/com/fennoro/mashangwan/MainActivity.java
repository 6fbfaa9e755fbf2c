/*
 * Main screen of the app, a four-tab host that also sets up device identity, location, the ad
 * image, push aliases, version checking and network watching. onCreate fills UserData with the
 * identifiers and settings the server commands need, then starts UpdateManager; its result comes
 * back through the main-thread handler, which starts speed testing. IP location runs on background
 * threads that chain into reverse geocoding and post MSG_LOCATION, and the handler answers by
 * sending cmd913 once per process. Tab choices swap fragments in one transaction and report the
 * tab through cmd918, and a connectivity receiver restarts speed testing when the network type
 * changes.
 */
package com.fennoro.mashangwan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.config.configData;
import com.fennoro.mashangwan.fragment.BoxFragment;
import com.fennoro.mashangwan.fragment.GameInfoFragment;
import com.fennoro.mashangwan.fragment.MineFragment;
import com.fennoro.mashangwan.fragment.VipFragment;
import com.fennoro.mashangwan.shortmessage.CommonData;
import com.fennoro.mashangwan.update.UpDataType;
import com.fennoro.mashangwan.update.UpdateManager;
import com.fennoro.mashangwan.utils.MyChannel;
import com.fennoro.mashangwan.utils.NetType;
import com.fennoro.mashangwan.utils.SpeedParam;
import com.fennoro.mashangwan.utils.StartApp;
import com.fennoro.mashangwan.utils.StatisticsData;
import com.fennoro.mashangwan.utils.UserData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xutils.x;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    public static final int CMD_913_OK = 1;
    /**
     * Static, so it stays set for the rest of the process once the first activity result has
     * arrived.
     */
    private static boolean bFunnelUmengTry = false;

    private RadioGroup mRadioGroup;
    private VipFragment vipFragment;
    private GameInfoFragment gameInfoFragment;
    private BoxFragment appBoxFragment;
    private MineFragment mineFragment;
    private RadioButton vip;
    private RadioButton recommend;
    private RadioButton appbox;
    private RadioButton mine;
    private UpdateManager manager;
    private String strGameName;
    /**
     * Static so the inner connectivity receiver can reset it. It is assigned in onCreate and
     * starts with speed-ready set to false.
     */
    public static SpeedParam speedParam;
    /**
     * Gives onCreate the current DNS host that UpdateManager is built with.
     */
    private ConfigParam cfgParam = new ConfigParam();

    /**
     * Static target for the result of the location thread chain, stored by getLocationFromIPAPI
     * before the first thread starts. RefreshLocation posts MSG_LOCATION to it.
     */
    private static Handler baidu_handler = null;
    /**
     * Written by the IP-lookup thread, then read by the reverse-geocode thread that the same
     * thread starts, so the values are set before they are used.
     */
    private static Double mLatitude;
    private static Double mLongitude;
    /**
     * Startup order matters here: initView runs before initEvent, so its programmatic setChecked
     * calls do not fire the listener a second time. The receiver is registered here and
     * unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        UserData.setFirstStep(1);
        Log.e(TAG, "onCreate: Main");
        x.view().inject(this);
        //注册广播接受者
        registerReceiver();
        // manager is still null at this point, which is why onCheckedChanged checks it before
        // showing the update dialog.
        initView();
        initEvent();
        // Called before location so a stored or newly derived device id is normally in UserData
        // before cmd913 needs it.
        getImei();
        // Runs asynchronously; its result reaches handler as MSG_LOCATION, possibly after the
        // version check finishes.
        initLocation();
        getVersion();
        // Promotes the ad fields fetched on the previous run and downloads the image. The handler
        // calls it again after a good version check.
        initImg();
        // Starts with speed-ready false; StartApp.beginSpeedReady runs later, from the handler or
        // the receiver.
        speedParam = new SpeedParam(false);

        PushAgent mPushAgent = PushAgent.getInstance(this);

        // Both callbacks are empty, so a failure to enable push is neither logged nor retried.
        mPushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        mPushAgent.addAlias("player@mail.example", "SINA_WEIBO", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {

            }
        });
        mPushAgent.addExclusiveAlias("player@mail.example", "SINA_WEIBO", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
            }
        });

        try
        {
            // Reads the UMENG_CHANNEL meta-data from the manifest. If it is missing, the exception
            // is printed and the channel in UserData stays as it was.
            String channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            UserData.setChannel(channel);

        }catch (Exception e2)
        {
            e2.printStackTrace();
        }

        // The version check reports back through handler with MSG_UPDATE_FINISH or
        // MSG_UPDATE_FORCE, carrying the outcome in arg1.
        manager = new UpdateManager(cfgParam.GetCurDns(this), handler, this);

        // When offline, no version check starts at all: the user only sees the no-network dialog,
        // and onResume shows a second one through initNet.
        if (NetType.getNetworkState(this) == 0)
        {
            handler.sendEmptyMessage(MSG_NETWORK_FAIL);
        }
        else{
            // The force flag can already be 1 from an earlier MSG_UPDATE_FORCE in the same
            // process. The frame is then disabled and the notice dialog shown before the new check
            // begins.
            if(UpDataType.getForce_version() == 1){
                FrameLayout fl = (FrameLayout)findViewById(R.id.frame);
                fl.setEnabled(false);
                IsForceUpdate();
            }
            manager.first();
        }
        // Three y letters make SimpleDateFormat print the full year rather than two digits, so the
        // stored start time is eight digits: year, month, day.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        UserData.setStime(str);
    }

    /**
     * Copies the "new" ad URL, title and time into the current ad fields, then downloads the image
     * off the main thread into guanggao.jpg on external storage. Any failure, including a non-200
     * status turned into an exception, sets the ad time to 0 and saves the preferences again.
     */
    private void initImg() {
        UserData.setAdvertisementInfoPage(UserData.getGgNetUrl());
        UserData.setGgTitle(UserData.getGgnewTitle());
        UserData.setGgTime(UserData.getGgnewTime());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(UserData.getGgImgUrl());
                    Log.e(TAG, "run: " + url );
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();//创建连接对象
                    conn.setConnectTimeout(6000);//设置超时时间
                    // Only 200 counts as success. Any other code is thrown so that it takes the
                    // same reset path as a network failure.
                    if (conn.getResponseCode() == 200) {//得到服务端返回的网络状态码
                        InputStream inSream = conn.getInputStream();//获取输入流
                        readAsFile(inSream, new File(Environment.getExternalStorageDirectory() + "/guanggao" + ".jpg"));
                    } else {
                        throw new RuntimeException("请求url失败");
                    }
                } catch (MalformedURLException e) {
                    // An ad time of 0 is the value this class writes when no image could be
                    // stored.
                    UserData.setGgTime(0);
                    UserData.setSharePer4User(getApplicationContext());
                } catch (IOException e) {
                    UserData.setGgTime(0);
                    UserData.setSharePer4User(getApplicationContext());
                } catch (Exception e) {
                    UserData.setGgTime(0);
                    UserData.setSharePer4User(getApplicationContext());
                }
            }
        }).start();

        // Runs on the calling thread right after the download starts, so the promoted fields are
        // saved before the download ends. The failure branches save again with the reset time.
        UserData.setSharePer4User(this);
    }

    /**
     * Copies the stream into the file in chunks of up to 1024 bytes until read returns -1, then
     * closes the output and the input, so the caller must not reuse the stream. An existing file
     * is overwritten.
     */
    public static void readAsFile(InputStream inSream, File file) throws Exception {
        FileOutputStream outStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inSream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inSream.close();
    }
    //定位
    private void initLocation() {

        // Passes the activity's main-thread handler, so the final MSG_LOCATION is handled in
        // handleMessage below.
        getLocationFromIPAPI(handler);
    }

    /**
     * Resolves the device's rough position from its public IP on a new thread. The IP parameter is
     * left empty so the service uses the caller's address, and the bd09ll coordinate type is
     * requested. Any error, including a JSON field that is missing, is only printed, and then no
     * MSG_LOCATION is ever sent.
     */
    public static void getLocationFromIPAPI(Handler handler){
        // Stored in a static field because RefreshLocation is static and posts to it later.
        baidu_handler = handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder();
                    url.append("http://api.map.baidu.com/location/ip").append("?").append("ak=")
                            .append("YOUR_BAIDU_AK").append("&ip=")
                            .append("").append("&coor=bd09ll");
                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url.toString());
                    httpGet.addHeader("Accept-Language", "zh-CN");
                    HttpResponse response = client.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        String res = EntityUtils.toString(entity);
                        JSONObject jsonObject = new JSONObject(res);
                        int status = jsonObject.getInt("status");
                        // A status of 0 marks a successful lookup. Any other status ends the chain
                        // silently.
                        if (status == 0) {
                            String address = jsonObject.getString("address");
                            // The address is a pipe-separated list. Index 4 is read, so an answer
                            // with fewer than five parts throws and is swallowed by the catch
                            // below.
                            String[] address_info = address.split("\\|");
                            String country = address_info[4].toString();
                            String content = jsonObject.getString("content");
                            JSONObject subObject = new JSONObject(content);
                            String point = subObject.getString("point");
                            JSONObject pointObject = new JSONObject(point);
                            String location_x = pointObject.getString("x");
                            String location_y = pointObject.getString("y");
                            // The service's x value is longitude and y is latitude, hence the
                            // crossed assignment.
                            mLatitude = Double.parseDouble(location_y);
                            mLongitude = Double.parseDouble(location_x);
                            // Chains the reverse geocode only after both coordinates are set, from
                            // this same background thread.
                            RefreshLocation();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Can be called from any thread. Posting MSG_SHARE moves the share UI onto the handler's main
     * thread, and the stored game name is read there by showSharecommend.
     */
    public void shareApp (String gameName)
    {
        UserData.setGameName(gameName);
        // handler is bound to the main looper because it is created as a field of the activity on
        // the UI thread.
        handler.sendEmptyMessage(MsgDefine.MSG_SHARE);
    }

    /**
     * Clears both hand-off flags between the login flow and the web (Js) side each time the
     * activity comes back from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        UserData.setJs2Login(0);
        UserData.setLogin2Js(0);
    }

    /**
     * Turns the stored latitude and longitude into province and city, saves them in UserData and
     * posts MSG_LOCATION with the two joined together as obj.
     */
    public static void RefreshLocation()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder();
                    // Latitude comes first in the location parameter, then longitude, as
                    // "lat,lng".
                    url.append("http://api.map.baidu.com/geocoder/v2/").append("?").append("ak=")
                            .append("YOUR_BAIDU_AK").append("&callback=renderReverse")
                            .append("&location=").append(mLatitude).append(",").append(mLongitude)
                            .append("&output=json&pois=0");
                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url.toString());
                    httpGet.addHeader("Accept-Language", "zh-CN");
                    HttpResponse response = client.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        String res = EntityUtils.toString(entity);
                        // The reply is wrapped as renderReverse(...). Splitting on "(" and then on
                        // ")" leaves the JSON between the first opening bracket and the next
                        // closing one.
                        String[] addrJson = res.split("\\(");
                        String[] addrJson2 = addrJson[1].split("\\)");
                        JSONObject jsonObject = new JSONObject(addrJson2[0]);
                        String status = jsonObject.getString("status");
                        // Placeholders stay when the status is not "0", so UserData still gets a
                        // province and city and MSG_LOCATION is still posted.
                        String mCity = "未知市";
                        String mProvince = "未知省";
                        if (status.equals("0")) {
                            JSONObject addressComponent = jsonObject.getJSONObject("result")
                                    .getJSONObject("addressComponent");
                            if (addressComponent != null) {
                                mCity = addressComponent.getString("city");
                                mProvince = addressComponent.getString("province");
                            }
                        }
                        Message msg = new Message();
                        // These fields are read in the MSG_LOCATION handler, which sends them with
                        // cmd913.
                        UserData.setCity(mCity);
                        UserData.setProvince(mProvince);
                        msg.what = MsgDefine.MSG_LOCATION;
                        msg.obj = mProvince + mCity;
                        // Posted only after a 200 reply. A network error or a parse error ends the
                        // chain without a message.
                        baidu_handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows the update notice whenever the force flag is 1 and returns true in that case, so
     * callers can stop normal work.
     */
    private boolean IsForceUpdate()
    {
        boolean bFlag = false;

        if(UpDataType.getForce_version() == 1){
            manager.showNoticeDialog();
            bFlag = true;
        }

        return bFlag;
    }

    /**
     * On every resume, shows the offline notice if needed and shows the forced-update notice
     * again, so a forced update cannot be left behind by leaving and returning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        initNet(this);
        // The early return is the last statement either way, so only the dialog side effect of
        // IsForceUpdate matters here.
        if (IsForceUpdate() == true){
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Static and context-based, so it can be used from other screens. Its only button does nothing
     * beyond closing the dialog.
     */
    public static void initNet(Context context) {
        if (NetType.getNetworkState(context) == 0) {
            new AlertDialog.Builder(context).setMessage("当前无网络连接").setTitle("提示")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }
    }

    /**
     * Stores the package's versionName for cmd913. If the package lookup fails, pinfo stays null
     * and reading versionName throws.
     */
    private void getVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pinfo = null;

        try {
            pinfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert pinfo != null;
        String versionName = pinfo.versionName;
        UserData.setVersion(versionName);
    }

    /**
     * 获取imei
     *
     */
    private void getImei() {
        if (UserData.getDevice_token() != null && UserData.getDevice_token().equals("")) {
        }

        // Only derives an id when none is stored yet. The fallback order is telephony device id,
        // then ANDROID_ID, then Build.SERIAL, then an id built from Build field lengths, and each
        // step runs only when the one before gave null or empty.
        if (UserData.getImei() == null || UserData.getImei().equals("")) {
            String imei = null;
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if(imei == null || imei.equals(""))
            {
                String ANDROID_ID = android.provider.Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if(ANDROID_ID == null || ANDROID_ID.equals(""))
                {
                    String SerialNumber = android.os.Build.SERIAL;
                    if(SerialNumber == null || SerialNumber.equals(""))
                    {
                        String devId = ""; //设备ID
                        // Each Build string adds one digit, its length modulo 10, after "00". For
                        // example, a BRAND of "google" adds 6 and a MODEL 12 characters long adds
                        // 2, giving 15 characters in total.
                        devId = "00" +
                                Build.BOARD.length()%10+ Build.BRAND.length()%10 +
                                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                                Build.USER.length()%10 ;

                        if(!devId.equals("00"))
                        {
                            imei = devId;
                        }
                    }
                    else
                    {
                        imei =  SerialNumber;
                    }
                }
                else
                {
                    imei = ANDROID_ID;
                }
            }

            // Whichever source succeeded is saved, so later calls, including the one on
            // MSG_LOCATION, skip the lookup.
            UserData.setImei(imei);

        }
    }

    /**
     * Attached only after initView has restored the saved tab, so that restore does not call
     * onCheckedChanged a second time.
     */
    private void initEvent() {
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Restores the last chosen tab from UserData: 1 vip, 2 recommend, 3 appbox, 4 mine. The
     * fragment is shown by calling onCheckedChanged directly, and the button is checked after that
     * for its visual state.
     */
    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.controller);

        vip = (RadioButton) findViewById(R.id.vip);
        recommend = (RadioButton) findViewById(R.id.recommend);
        appbox = (RadioButton) findViewById(R.id.appbox);
        mine = (RadioButton) findViewById(R.id.mine);

        switch (UserData.getRadioButtonFlag()) {
            case 1:
                onCheckedChanged(mRadioGroup,R.id.vip);
                vip.setChecked(true);
                break;
            case 2:
                onCheckedChanged(mRadioGroup,R.id.recommend);
                recommend.setChecked(true);
                break;
            case 3:
                onCheckedChanged(mRadioGroup,R.id.appbox);
                appbox.setChecked(true);
                break;
            case 4:
                onCheckedChanged(mRadioGroup,R.id.mine);
                mine.setChecked(true);
                break;
            // Any other saved value leaves every tab unchecked and no fragment added.
            default:
                break;
        }
        Log.e(TAG, "onCheckedChanged: " + R.id.appbox);
    }

    /**
     * Hides every fragment created so far in the given transaction. Fragments never created are
     * null and skipped, so the caller can then show just one.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (vipFragment != null) {
            fragmentTransaction.hide(vipFragment);
        }
        if (gameInfoFragment != null) {
            fragmentTransaction.hide(gameInfoFragment);
        }
        if (appBoxFragment != null) {
            fragmentTransaction.hide(appBoxFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    /**
     * Tab switch. While a forced update is pending, the selection is pinned to vip and nothing
     * else happens besides the notice dialog. Otherwise one transaction hides all fragments, adds
     * the chosen one on first use or shows it again, saves the tab index and reports it with
     * cmd918.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(UpDataType.getForce_version() == 1){
            vip.setChecked(true);
            if(checkedId == R.id.vip && vip.isChecked() == true && manager != null){ // re-created while forced: onCreate shows it once manager is made
                manager.showNoticeDialog();
            }
        }else{

            // One transaction for hide, add or show and commit, so the screen never shows two
            // fragments or none between steps.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // 隐藏所有的fragment
            hideFragment(fragmentTransaction);
            switch (checkedId) {
                case R.id.vip:
                    // The fragment is created lazily and then reused, so its state lives on while
                    // hidden.
                    if (vipFragment == null) {
                        vipFragment = new VipFragment();
                        fragmentTransaction.add(R.id.contain, vipFragment);
                    } else {
                        fragmentTransaction.show(vipFragment);
                    }
                    // Saved so that initView can reopen this tab on the next start.
                    UserData.setRadioButtonFlag(1);
                    // The fourth argument is the tab index 1 to 4, the same value saved just
                    // above. The server reply arrives on handler.
                    new Cmd2Sev().cmd918(UserData.getUserId(), UserData.getDevId(), CmdParam.getSessionId(), 1, MainActivity.this, handler);
                    Log.e(TAG, "918: " + TAG + "  line 641");
                    break;
                case R.id.recommend:
                    if (gameInfoFragment == null) {
                        gameInfoFragment = new GameInfoFragment();
                        fragmentTransaction.add(R.id.contain, gameInfoFragment);
                    } else {
                        fragmentTransaction.show(gameInfoFragment);
                    }
                    UserData.setRadioButtonFlag(2);
                    new Cmd2Sev().cmd918(UserData.getUserId(), UserData.getDevId(), CmdParam.getSessionId(), 2, MainActivity.this, handler);
                    Log.e(TAG, "918: " + TAG + "  line 653");
                    break;
                case R.id.appbox:
                    if (appBoxFragment == null) {
                        appBoxFragment = new BoxFragment();
                        fragmentTransaction.add(R.id.contain, appBoxFragment);
                    } else {
                        fragmentTransaction.show(appBoxFragment);
                    }
                    UserData.setRadioButtonFlag(3);
                    new Cmd2Sev().cmd918(UserData.getUserId(), UserData.getDevId(), CmdParam.getSessionId(), 3, MainActivity.this, handler);
                    Log.e(TAG, "918: " + TAG + "  line 665");
                    break;
                case R.id.mine:
                    // Unlike the other tabs, a new MineFragment is created and added each time
                    // this tab is chosen, and the field then points to the newest one.
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.contain, mineFragment);
                    fragmentTransaction.show(mineFragment);
                    UserData.setRadioButtonFlag(4);
                    new Cmd2Sev().cmd918(UserData.getUserId(), UserData.getDevId(), CmdParam.getSessionId(), 4, MainActivity.this, handler);
                    Log.e(TAG, "918: " + TAG + "  line 681");

                    break;
                default:
                    break;
            }
            // Committed even if checkedId matches no case, which then just leaves every fragment
            // hidden.
            fragmentTransaction.commit();
        }

    }
    /**
     * 通过handler与子线程通信
     */
    public static final int MSG_NETWORK_FAIL = 1;
    /**
     * Every thread in this class posts here. It runs on the main thread, so dialogs and fragment
     * work are allowed. The case labels must be distinct constants, so MSG_NETWORK_FAIL,
     * Cmd2Sev.MSG_TCPONCE and the MsgDefine values all differ.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_FAIL:
                    Adialog("无网络，请检查网络连接", MainActivity.this);
                    break;
                // Server reply whose code is parsed and dropped, for example the cmd918 sent on
                // each tab switch.
                case Cmd2Sev.MSG_TCPONCE:
                {
                    CmdParam cmdPara = new CmdParam();
                    Cmd2Sev.GetTcpCode((String) msg.obj, cmdPara);
                    break;
                }
                // 版本检测结果，204 为强制更新
                case MsgDefine.MSG_UPDATE_FINISH:
                case MsgDefine.MSG_UPDATE_FORCE:
                    // The flag stays 1 for the process, which from then on makes onCheckedChanged
                    // and onResume show the update notice.
                    if (msg.what == MsgDefine.MSG_UPDATE_FORCE){
                        UpDataType.setForce_version(1);
                    }
                    // Both a normal finish and a forced update go on with start-up when arg1 is
                    // neither the error result nor the empty result. In either of those two cases
                    // only the failure dialog appears and speed testing is not started.
                    if(msg.arg1 != UpdateManager.update_err && msg.arg1 != UpdateManager.update_null){
                        initImg(); // the ad fields came with the config just read: keep them for the next start
                        StartApp.beginSpeedReady(MainActivity.this);
                    }
                    else {
                        Adialog("主人，获取版本信息失败。-_-!", MainActivity.this);
                    }
                    break;
                // Reached through shareApp, which has already stored the game name used in the
                // share title.
                case MsgDefine.MSG_SHARE:
                    showSharecommend();
                    break;
                // 定位完成
                case MsgDefine.MSG_LOCATION:
                {
                        // Makes sure the device id exists before it goes into cmd913.
                        getImei();
                        // The MyApplication flag limits cmd913 to once per process, even when this
                        // activity is created again.
                        if (MyApplication.getCmd913() == 0) {

                            Cmd2Sev cmd913 = new Cmd2Sev();
                            if (cmd913.cmd913(UserData.getUserId(),
                                    UserData.getImei(),
                                    1,
                                    MyChannel.GetChannelByName(UserData.getChannel()), UserData.getProvince(), UserData.getCity(),
                                    UserData.getVersion(),
                                    UserData.getOsVersion(),
                                    UserData.getProductType(),
                                    MainActivity.this,
                                    handler) == 0) {

                            }

                            // Set whatever cmd913 returned, so a failed send is not retried in
                            // this process.
                            MyApplication.setCmd913(1);
                        }
                }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * statistics data
     */

    private Handler handler903 = new Handler() {
        // Handles the reply to the cmd903 sent from onActivityResult: the code is parsed and
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            CmdParam cmdPara = new CmdParam();
            Cmd2Sev.GetTcpCode((String) msg.obj, cmdPara);
        }
    };

    /**
     * Handles a points and sign-in reply. Only code 0 does anything, and every other code is
     * ignored.
     */
    private Handler handler917 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            CmdParam cmdPara = new CmdParam();
            int ncode = Cmd2Sev.GetTcpCode((String) msg.obj, cmdPara);
            switch (ncode) {
                case 0:
                {
                    // The coin value is copied from the point value stored in UserData.
                    UserData.setCoin(UserData.getPoint());
                    // Inflates a fresh instance of the mine layout with no parent and writes the
                    // points and sign button state into it.
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fragment_mine, null);
                    TextView msg4Point = (TextView) view.findViewById(R.id.fragment_mine_point);
                    msg4Point.setText(String.valueOf(UserData.getPoint()));

                    Button btn = (Button)view.findViewById(R.id.fragment_mine_sign);

                    // A signed-in day shows a disabled "已签到" button, except when the user kind is
                    // 0, which turns it back into an enabled "签到". A sign flag of 0 always gives
                    // "签到".
                    if(UserData.getIsSign() == 1){
                        btn.setEnabled(false);
                        btn.setText("已签到");
                        if (UserData.getUserKind() == 0){
                            btn.setEnabled(true);
                            btn.setText("签到");
                        }
                    }else if(UserData.getIsSign() == 0){
                        btn.setEnabled(true);
                        btn.setText("签到");
                    }

                    // Reports tab 4 (mine) with cmd918, the same index onCheckedChanged uses for
                    // that tab.
                    Cmd2Sev cmd918 = new Cmd2Sev();
                    cmd918.cmd918(UserData.getUserId(), UserData.getDevId(), CmdParam.getSessionId(), 4, MainActivity.this,handler);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 连接后处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 调用超类实现
        super.onActivityResult(requestCode, resultCode, data);
        // The delay reported in cmd903 falls back to 0 when StatisticsData cannot supply it.
        int dTime = 0;
        try {
            dTime = StatisticsData.getDelay();
        }catch (Exception e){

        }
        // Only ever changes false to true. Nothing in this class reads the flag back.
        if (!bFunnelUmengTry){
            bFunnelUmengTry = true;
        }

        int error = 0;
        switch (requestCode) {
            //是否连接成功页面
            case 2106:
                // For request 2106, success and cancel are handled alike: any errno in the extras
                // is shown through PromptErrno and later sent in cmd903. With no extras the error
                // stays 0.
                if (resultCode == RESULT_OK) {
                    Log.v("result", "start player success!");
                    // data can be null when the started activity ends without setting a result, so
                    // it is checked before getExtras.
                    Bundle bundle = data != null ? data.getExtras() : null;
                    if (bundle != null) {
                        error = bundle.getInt("errno");
                        PromptErrno(error);
                        Log.v("result", "error is " + error);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Log.v("result", "start player failed!");
                    Bundle bundle = data != null ? data.getExtras() : null;
                    if (bundle != null) {
                        error = bundle.getInt("errno");
                        PromptErrno(error);
                    }
                }
                break;
            default:
                break;
        }

        // Statistics are sent for every result, whatever the request code: logged-in users send
        // their own id and flag 1.
        if (UserData.IsLogin() > 0) {
            Cmd2Sev cmd903 = new Cmd2Sev();
            if (cmd903.cmd903(String.valueOf(UserData.getUserId()),Integer.valueOf(StatisticsData.getAppId()), dTime, UserData.getProvince(), UserData.getCity(), error, 1, UserData.getImei(), CmdParam.getSessionId(), MainActivity.this, handler903) == 1) {
                BasisUtils.showMsg(this, "发送数据出错了");
            }
        } else {
            Cmd2Sev cmd903 = new Cmd2Sev();
            // Guests are reported under the fixed id "9998" with flag 0. A return of 1 from cmd903
            // produces the same toast in both branches.
            String userNone = "9998";
            if (cmd903.cmd903(userNone, Integer.valueOf(StatisticsData.getAppId()), dTime, UserData.getProvince(), UserData.getCity(), error, 0, UserData.getImei(), CmdParam.getSessionId(), MainActivity.this, handler903) == 1) {
                BasisUtils.showMsg(this, "发送数据出错了");
            }
        }
    }

    /**
     * Maps a player errno to a user-facing message ending in the code, for example 1001 gives the
     * no-free-seat text ending in "(1001)". Several codes share a message, and unlisted codes get
     * the hotline text.
     */
    private void PromptErrno(int error) {
        String strPrompt;
        switch (error) {
            case 1000:
            case 1002:
            case 1003:
            case 1013:
            case 1016:
            case 1019:
            case 1023:
            case 1024:
            case 1025:
            case 1026:
            case 1027:
                strPrompt = "服务器开小差啦~~(>_<)~~，请再试一次~(" + error + ")";
                break;
            case 1001:
                strPrompt = "Oops，大家太热情了，没有空位咯，请稍后再来(" + error + ")";
                break;
            // These five codes show no dialog at all.
            case 1004:
            case 1005:
            case 1009:
            case 1018:
            case 1028:
                return;
            case 1006:
            case 1014:
            case 1015:
                strPrompt = "连接出错，程序猿马上去抢修~(" + error + ")";
                break;
            case 1007:
            case 1008:
            case 1010:
            case 1017:
                strPrompt = "网络不好不给用T_T，请检查一下再试哟~(" + error +")";
                break;
            case 1011:
                strPrompt = "Oops，游戏君罢工了，请再试一次~(" + error + ")";
                break;
            case 1012:
                strPrompt = "程序猿正在努力升级服务器，请等下再来~(" + error + ")";
                break;
            case 1020:
                strPrompt = "Oops，试玩时间到了哟，登陆享无限时间~(" + error + ")";
                break;
            case 1021:
            case 1022:
                strPrompt = "游戏君出走了，请换一个游戏玩吧~(" + error +")";
                break;
            default:
                strPrompt = "未知的错误，请联系服务热线(" + error + ")";
                break;
        }
        Adialog(strPrompt, this); // 弹出提示对话框
    }

    /**
     * Modal notice that the back key cannot close. Only the confirm button dismisses it.
     */
    public void Adialog(String strMsg, Context context) {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(strMsg)
                .setTitle("提示")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create(); // 创建
        // 显示对话框
        alertDialog.show();
    }

    /**
     * Asks before quitting. Confirm closes every activity tracked by MyApplication, finishes this
     * one and then ends the process. Cancel only closes the dialog.
     */
    public void exitdialog(String strMsg, Context context) {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(strMsg)
                .setTitle("提示")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // addActivity in onCreate puts this activity in the same list, so the exit
                        // covers the whole screen stack.
                        MyApplication.getInstance().exit();
                        finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create(); // 创建
        // 显示对话框
        alertDialog.show();
    }

    /**
     * Consumes the back key on key down and asks through exitdialog instead of closing the screen.
     * All other keys keep their default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bFlag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            exitdialog("亲,真的要退出吗?", this);
            bFlag = true;
        } else {
            bFlag = super.onKeyDown(keyCode, event);

        }
        return bFlag;
    }

    /**
     * 监听网络状态的广播接受者
     */
    private ConnectionChangeReceiver myReceiver;
    /**
     * 重写onDestory()函数，并在函数中取消注册
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver lives as long as the activity.
        unregisterReceiver();
    }
    /**
     * 注册一个广播接收者
     */
    private void registerReceiver() {
        //创建一个意图过滤器
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Kept in a field because unregisterReceiver needs the same instance.
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }

    /**
     * 取消注册广播
     */
    private void unregisterReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * 监听网络广播
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        /**
         * Maps connectivity to NetType codes: 0 when neither mobile nor Wi-Fi is connected, 5 for
         * mobile, which wins when both are connected, and 1 for Wi-Fi. It relies on speedParam
         * having been set in onCreate.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeInfo=connectivityManager.getActiveNetworkInfo();
            // 没有对应网卡的设备上 getNetworkInfo 返回 null
            boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();

            // The old current type is saved first, so the comparison at the end sees the change
            // made by this broadcast.
            NetType.setOriNetType(NetType.getCurNetType());
            // Going offline returns before the comparison, so losing the network never restarts
            // speed testing. Coming back, for example 0 to 1, does.
            if(!mobileConnected&&!wifiConnected)
            {
                NetType.setCurNetType(0);
                return;
            }
            else {
                // A connected link with no active network info leaves the current type as it was,
                // so no restart follows.
                if (mobileConnected && activeInfo != null)
                {
                    NetType.setCurNetType(5);
                }
                else if (wifiConnected && activeInfo != null)
                {
                    NetType.setCurNetType(1);
                }
            }

            // Speed testing restarts only on a real type change. For example, Wi-Fi to mobile goes
            // 1 to 5 and restarts it, while a repeated Wi-Fi broadcast leaves 1 and 1 and does
            // nothing.
            if (NetType.getCurNetType() != NetType.getOriNetType()){
                //重新启动网络自适应
                speedParam.setSpeedOk(false);
                StartApp.beginSpeedReady(getApplicationContext());
            }
        }

    }

    public void showSharecommend(){
        ConfigParam cfgParam = new ConfigParam();
        String mswUrl = "http://" + cfgParam.GetMswDns() + "/Terminal.html";
        String mswLogo = "http://" + cfgParam.GetMswDns() + "/cvplayer/msw_logo.png";
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(String.format(CommonData.GetShareTitle(), UserData.getGameName()));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(mswUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(configData.getJpsharetext());
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(mswUrl);

        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(mswUrl);
        // Sina Weibo gets the page URL as its whole text, in place of the shared text set for the
        // other platforms.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText(mswUrl);
                }
            }
        });

        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("评论");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("分享");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(mswUrl);
        // The logo is passed by URL, so the share platforms fetch it from the MSW host.
        oks.setImageUrl(mswLogo);
        // 启动分享GUI
        oks.show(this);

    }

}
