/*
 * Runs a network speed test screen. The retest button asks Network.GetIpsRatio_udp to measure with
 * this activity's handler and resets the labels. It also shows a spinning image and a disabled
 * button until a result message arrives. All view changes pass through one main-thread handler:
 * result messages hide the progress state and fill the speed, network type and packet-loss labels,
 * while MSG_PROGRESS_SHOW toggles the animation and the button.
 */
package com.fennoro.mashangwan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.util.Network;
import com.umeng.analytics.MobclickAgent;

public class CheckSpeedActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private TextView speed;
    private TextView netType;
    private TextView dropRate;
    private Button reTest;
    private Animation operatingAnim;
    private ImageView img;
    private static final int MSG_NETWORK_SUCESS = 0;
    private static final int MSG_NETWORK_FAIL = 1;
    /**
     * The switch compiles only because MsgDefine.MSG_PROGRESS_SHOW differs from 0 and 1, the two
     * local result codes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                //获取网速回复
                case MSG_NETWORK_FAIL:
                    SetProgressStatus(false);
                    break;
                case MSG_NETWORK_SUCESS:
                {
                    SetProgressStatus(false);
                    // The result is a #-separated string of at least three numeric fields, with
                    // field 0 shown as speed and field 1 as loss. Fields past the third are
                    // ignored. With fewer than three fields nothing is shown, though progress is
                    // still hidden.
                    String span = (String) msg.obj;
                    String[] strTemp = span.split("#");
                    if (strTemp.length >= 3) {
                        FlushNetState(strTemp[0], strTemp[1]);

                        // For example, 200#0.5#1.0 passes every limit (speed at least 150, fields
                        // 1 and 2 at most 2.0) and logs success, while 100#0.5#1.0 takes the empty
                        // branch. A non-numeric field throws NumberFormatException from
                        // Double.valueOf.
                        if (Double.valueOf(strTemp[0]) < 150 ||
                                Double.valueOf(strTemp[1]) > 2.0 ||
                                Double.valueOf(strTemp[2]) > 2.0) {
                        } else {
                            Log.v("stream", "2 speed  success");
                             }
                    }
                }
                break;
                case MsgDefine.MSG_PROGRESS_SHOW:
                    if(msg.arg1 == 1){
                        if(operatingAnim!=null){
                            img.startAnimation(operatingAnim);
                        }
                        reTest.setEnabled(false);
                        reTest.setText("正在检测");
                        speed.setText("测速中...");
                    }else{
                        // Hiding stops the spin and re-enables the button, but the speed label
                        // keeps whatever FlushNetState last wrote.
                        img.clearAnimation();
                        reTest.setEnabled(true);
                        reTest.setText("重新检测");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_speed);

        MyApplication.getInstance().addActivity(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        back.setOnClickListener(this);
        reTest.setOnClickListener(this);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.check_new_back);
        speed = (TextView) findViewById(R.id.speed_speed);
        netType = (TextView) findViewById(R.id.speed_net_type);
        dropRate = (TextView) findViewById(R.id.speed_drop);
        reTest = (Button) findViewById(R.id.speed_new_btn);
        img = (ImageView) findViewById(R.id.speed_img);
        // The linear interpolator makes the tip animation run at a constant rate.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.check_speed_tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    private void GetNetState4now()
    {
        Network.GetIpsRatio_udp(handler, this);
    }

    private void FlushNetState(String span, String drop) {
        String strNetType = Network.getNetTypeStr(this);
        // In String.format, %% yields a literal percent sign.
        String strMsg = String.format(
                "当前网络连接信号为: %s\n" +
                        "网速测试:  %sKB/S\n" +
                        "丢包率:  %s%%\n" +
                        "若网速在150KB/S以下或丢包率大于2%%,\n可能会影响体验,不建议使用试玩服务\n", strNetType, span, drop);

        netType.setText("当前连接信号为："+strNetType);
        // The speed and loss strings are shown exactly as received, with kb/s and % appended.
        speed.setText(span+"kb/s");
        dropRate.setText("丢包率："+drop+"%");
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
    /**
     * Sends a message instead of changing views directly, so the toggle runs on the handler's main
     * thread whichever thread calls it.
     */
    private void SetProgressStatus(boolean bShow){
        android.os.Message msg = new android.os.Message();
        msg.what = MsgDefine.MSG_PROGRESS_SHOW;
        if (bShow){
            msg.arg1 = 1;
        }
        else{
            msg.arg1 = 0;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_new_back:
                finish();
                break;
            case R.id.speed_new_btn:
                // Order matters: the labels are first reset to 0kb/s and 100% loss. The queued
                // progress message then replaces the speed text with 测速中... and locks the button
                // until a result arrives.
                GetNetState4now();
                FlushNetState("0","100");
                SetProgressStatus(true);
                break;
        }
    }
}
