/*
 * Shows the app's about screen: the version label is filled from UserData, the back image closes
 * the screen, and a main-thread Handler turns update-check replies into centered toasts. The
 * activity registers itself with MyApplication on creation and reports resume and pause to
 * MobclickAgent.
 */
package com.fennoro.mashangwan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.utils.UserData;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = AboutActivity.class.getSimpleName();
    private ImageView back;
    private TextView version;
    /**
     * Runs on the main thread that created the activity. Both update reply codes share one branch,
     * and only arg1 values -1 (failure) and 0 (already latest) produce a toast; any other value
     * shows nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
             switch (msg.what) {
                //获取版本信息回复
                case MsgDefine.MSG_UPDATE_FINISH:
                case MsgDefine.MSG_UPDATE_FORCE:
                    SetProgressStatus(false);
                    if (msg.arg1 == -1 ) {
                        Toast toast = Toast.makeText(AboutActivity.this, "亲，获取版本信息失败。-_-!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else if(msg.arg1 == 0){
                        Toast toast = Toast.makeText(AboutActivity.this, "当前是最新版本", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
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
        //友盟统计
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_about);

        MyApplication.getInstance().addActivity(this);
        initView();
        // initEvent must follow initView, because it attaches the listener to the back view that
        // initView looks up.
        initEvent();
    }
    private void initEvent() {
        back.setOnClickListener(this);
        SetProgressStatus(false);

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.about_back);
        version = (TextView) findViewById(R.id.about_verson);
        // Prefixes the stored version with V, so a stored 1.2 displays as V1.2.
        version.setText("V"+ UserData.getVersion());
    }


    /**
     * Posts MSG_PROGRESS_SHOW with arg1 1 to show or 0 to hide instead of touching views, so the
     * change runs on the handler's thread. This activity's handler has no case for it, so the
     * message ends in default.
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
            case R.id.about_back:
                finish();
                break;
            default:
                break;
        }
    }
}
