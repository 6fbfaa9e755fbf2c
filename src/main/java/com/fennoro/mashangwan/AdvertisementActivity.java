/*
 * Shows a splash advertisement with a skip countdown, then opens MainActivity. onResume starts a
 * java.util.Timer whose task posts a tick each second to the main-thread handler. The handler
 * decrements count, updates the skip button and, at zero, stops the timer and opens MainActivity
 * once. The button skips to MainActivity and the image opens GgActivity, both stopping the timer
 * first. connectNet downloads the ad into mBitmap on a worker thread and posts to connectHandler
 * to display it, and saveFileRunnable writes mBitmap under ALBUM_PATH.
 */
package com.fennoro.mashangwan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.utils.UserData;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementActivity extends AppCompatActivity implements View.OnClickListener {
    private Button button;
    private ImageView advertisement;
    private int count;
    private TimerTask task;
    private Timer timer;
    private Bitmap mBitmap;
    private String mFileName;
    /**
     * Set to 1 once the countdown has launched MainActivity, so ticks already queued cannot start
     * it a second time.
     */
    private int type = 0;
    private final int GG_MSGTASK = 0x01;
    private String url;
    private String imageUrl;
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory()
            + "/download_img/";
    private ConfigParam cfp = new ConfigParam();
    private Thread connectThread;
    private Thread saveThread;

    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //定时器消息
                case GG_MSGTASK:
                    // The first tick arrives at once (delay 0), so with getGgTime() of 5 the label
                    // reads 跳过4s, then 3, 2, 1, and at 0, about four seconds later, MainActivity
                    // opens. A start value of 0 or less opens it on the first tick.
                    button.setText("跳过" + (--count)  + "s");
                    if(type == 0 && count <= 0){
                        stopTime();
                        type = 1;
                        Intent intent = new Intent(AdvertisementActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancels and clears both task and timer; the null checks make repeated calls harmless.
     */
    private void stopTime()
    {
        if(null != task){
            task.cancel();
            task = null;
        }

        if(null != timer){
            timer.cancel();
            timer = null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        MyApplication.getInstance().addActivity(this);
        initView();
        initEvent();
    }

    /**
     * Starts connectNet and saveFileRunnable each on its own new thread, keeping network and disk
     * work off the main thread; neither thread waits for the other.
     */
    private void initImage(){
        connectThread = new Thread(connectNet);
        connectThread.start();

        saveThread = new Thread(saveFileRunnable);
        saveThread.start();
    }
    private void initEvent() {
        button.setOnClickListener(this);
        advertisement.setOnClickListener(this);
    }

    private void initView() {
        url = "http://" + cfp.GetCurDns(this) + "/msw/" +  UserData.getGgImgUrl();
        button = (Button) findViewById(R.id.jumpin);
        // Alpha 50 of 255 leaves the button background about 20 percent opaque.
        button.getBackground().setAlpha(50);
        advertisement = (ImageView) findViewById(R.id.advertisement);
        // A previously saved guanggao.jpg at the storage root is shown right away; otherwise the
        // image view keeps whatever the layout set.
        if(fileIsExists()){
            Log.e("广告","initView: "+fileIsExists());
            advertisement.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/guanggao.jpg"));
        }

    }

    /**
     * Any exception while checking, such as a SecurityException from File.exists, is treated as
     * the file being absent.
     */
    public boolean fileIsExists(){
        boolean exists=true;
        try{
            File f=new File(Environment.getExternalStorageDirectory() + "/guanggao.jpg");
            if(!f.exists()){
                exists=false;
            }

        }catch (Exception e)
        {
            exists=false;
        }
        return exists;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BeginTimer();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    private void BeginTimer(){
        // Stopping first means each resume restarts the countdown from getGgTime() with a single
        // timer rather than adding a second one.
        stopTime();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                Message message = new Message();
                message.what = GG_MSGTASK;
                handler.sendMessage(message);
            }
        };
        count = UserData.getGgTime();
        // Ticks every 1000 ms starting immediately. The TimerTask runs on the timer's background
        // thread, which is why it only sends a message instead of touching the button.
        timer.schedule(task, 0, 1000);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jumpin:
                Intent intent = new Intent(AdvertisementActivity.this, MainActivity.class);
                // The timer is stopped before leaving, so no later tick can trigger the
                // countdown's own launch as well.
                stopTime();
                startActivity(intent);
                finish();
                break;
            case R.id.advertisement:
                Intent goweb = new Intent(AdvertisementActivity.this, GgActivity.class);
                stopTime();
                startActivity(goweb);
                finish();
                break;

        }
    }
    /** 网络连接接收涵数 */
    private Runnable connectNet = new Runnable() {
        @Override
        public void run() {
            try {
                mFileName = "guanggao.jpg";
                // Runs on a worker thread. The bitmap is handed to the UI through connectHandler
                // because views may only be changed on the main thread; any failure is only
                // printed.
                mBitmap = BitmapFactory.decodeStream(getImageStream(url));
                connectHandler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler connectHandler = new Handler() { //处理子线程消息
        @Override
        public void handleMessage(Message msg) {
            // Leaves the image unchanged when the download produced no bitmap.
            if(mBitmap != null){
                advertisement.setImageBitmap(mBitmap); // 在这里更新UI
            }
        }
    };


    /**
     * Opens a GET with a 10 second connect timeout and returns the body stream only for HTTP 200;
     * every other status gives null.
     */
    protected InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }

    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                saveFile(mBitmap, mFileName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * mkdir creates only the last directory level. The bitmap is written as JPEG at quality 80 to
     * ALBUM_PATH plus fileName.
     */
    protected void saveFile(Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key-down returns false without calling super.onKeyDown, which is where the
        // activity's default Back handling starts.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
