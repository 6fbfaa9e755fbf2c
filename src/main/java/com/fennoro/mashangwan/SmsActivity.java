/*
 * Verifies a phone number by SMS code before handing off to PasswordActivity. The get-code button
 * first asks the server through cmd907 whether the number is registered, and handler decides from
 * the reply code and validateType whether to proceed. getShortMessage then starts a 60-second
 * countdown and sends the SMS on a worker thread. The next button checks the entered code on a
 * worker thread and posts the result back to handler, which on success stops the countdown and
 * opens PasswordActivity with the title, phone and validateType extras.
 */
package com.fennoro.mashangwan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.shortmessage.CommonData;
import com.fennoro.mashangwan.shortmessage.GetCheckSms;
import com.fennoro.mashangwan.utils.CheckPhone;
import com.fennoro.mashangwan.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class SmsActivity extends AppCompatActivity
        implements TextWatcher,View.OnClickListener,View.OnTouchListener {
    private ImageView back;
    private LinearLayout ll;
    private TextView title;
    private EditText etSms,etPhone;
    private Button next,getSms;
    private String titleName;
    public static final String TAG=SmsActivity.class.getSimpleName();
    /**
     * Mode passed in by the caller, default 0; it decides how handler reads the cmd907 reply and
     * is forwarded to PasswordActivity.
     */
    private int validateType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        MyApplication.getInstance().addActivity(this);
        initView();
        initEvent();
        // 0=注册 1=重置密码 2=绑定手机
        Intent intent=getIntent();
        // Re-reads the extra already read in initView, with the same default.
        validateType=intent.getIntExtra("validateType",0);
    }

    /**
     * Number the SMS code is sent to and checked against; getShortMessage overwrites it from
     * etPhone.
     */
    private String phoneNumber="12345678";
    //定时器
    private Timer timer;
    //倒计时秒数
    private int count;
    //定时任务
    private TimerTask task;
    //子线程消息类型
    private final int MSGTASK=1;
    //子线程消息类型
    private final int MSGTOAST=2;
    //子线程消息类型
    private final int MSG_PROGRESS_SHOW=3;

    /**
     * The button is disabled at once to block repeated requests, and the number is stored in
     * UserInfo before it is validated.
     */
    private void getShortMessage(Context context) {
        getSms.setEnabled(false);

        phoneNumber=etPhone.getText().toString();
        UserInfo.setUserPhone(phoneNumber);
        // Both the 11-character length and CheckPhone.isMobileNO must pass; on failure the button
        // is enabled again.
        if(phoneNumber.length()==11&&CheckPhone.isMobileNO(phoneNumber)){
            //更新界面
            BeginTimer();
            //发送验证码
            SendSmsForValidate();
        }else{
            Toast.makeText(context,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            Toast toast = Toast.makeText(context, "服务器开小差了，请重试", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            getSms.setEnabled(true);
        }
    }

    /**
     * Receives countdown ticks, SMS check results and server replies; all three kinds of work
     * reach the views through this handler.
     */
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSGTASK:
                    // Pre-decrement: BeginTimer shows "60s" and the first tick, with zero delay,
                    // shows "59s"; after the 60th tick count is 0 and StopTimer resets the button.
                    getSms.setText(--count+"s");
                    if(count<=0){
                        StopTimer();
                    }
                    break;
                case MSGTOAST:
                    // 验证结果
                    String Str=(String)msg.obj;
                    Toast toast=Toast.makeText(SmsActivity.this,Str,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,10);
                    toast.show();
                    // arg1 0 marks a successful code check, as set by the next-button thread.
                    if (msg.arg1==0){
                        ToSetPassword();
                    }
                    break;
                // 服务器应答
                case Cmd2Sev.MSG_TCPONCE:
                    CmdParam params=new CmdParam();
                    String data=(String)msg.obj;
                    int ncode = Cmd2Sev.GetTcpCode(data,params);
                    // A reset needs an existing number: code 0 proceeds and 2 reports it as
                    // unregistered. Other modes invert this, so 2 proceeds and 0 reports it as
                    // already registered; any other code shows a generic server error.
                    if(validateType==CommonData.changePasswordType){
                        if(ncode==0){
                            // 手机号已注册，可以发送验证码
                            getShortMessage(SmsActivity.this);
                        }else if(ncode==2){
                            Toast t=Toast.makeText(SmsActivity.this,"手机号未注册",Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER,0,0);
                            t.show();
                        }else {
                            Toast t=Toast.makeText(SmsActivity.this,"服务器开小差了，请重试",Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER,0,0);
                            t.show();
                        }
                    }else {
                        // 注册、绑定手机号需要判断是否已经注册或绑定
                        if(ncode==2){
                            // 可以给发送验证码
                            getShortMessage(SmsActivity.this);
                        }else if(ncode==0){
                            // 手机已经注册或绑定
                            Toast t=Toast.makeText(SmsActivity.this,"手机号已注册",Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER,0,0);
                            t.show();
                        }else {
                            Toast t=Toast.makeText(SmsActivity.this,"服务器开小差了，请重试",Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER,0,0);
                            t.show();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initEvent() {
        // One watcher serves both text fields, so the next button's state always reflects both.
        ll.setOnTouchListener(this);
        next.setOnClickListener(this);
        getSms.setOnClickListener(this);
        etSms.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);
        back.setOnClickListener(this);
    }

    private void initView() {
        back=(ImageView)findViewById(R.id.sms_back);
        ll=(LinearLayout)findViewById(R.id.sms_ll);
        title=(TextView)findViewById(R.id.sms_title);
        Intent intent=getIntent();
        titleName=intent.getStringExtra("title");
        validateType=intent.getIntExtra("validateType",0);
        title.setText(titleName);
        next=(Button)findViewById(R.id.sms_next);
        getSms=(Button)findViewById(R.id.sms_get);
        // Initial label; StopTimer later replaces it with the retry text.
        getSms.setText("获取验证码");
        etPhone=(EditText)findViewById(R.id.sms_et_phone);
        etSms=(EditText)findViewById(R.id.sms_et_sms);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sms_back:
                finish();
                break;
            case R.id.sms_get:
                // checkPhone uses BasisUtils.isMobileNO while getShortMessage later uses
                // CheckPhone.isMobileNO, so a number must pass both before a code is sent.
                if (!checkPhone()) {
                    if(etPhone.getText().length()==0)
                        Toast.makeText(this,"请先输入手机号码",Toast.LENGTH_SHORT).show();
                    else Toast.makeText(this,"手机号输入不对",Toast.LENGTH_SHORT).show();
                } else {
                    Cmd2Sev cmd2Sev=new Cmd2Sev();
                    // The cmd907 reply arrives in handler as MSG_TCPONCE; a nonzero return means
                    // the request was not sent.
                    if (cmd2Sev.cmd907(etPhone.getText().toString(),getApplicationContext(),handler)!=0){
                        BasisUtils.showMsg(this,"发送数据出错了");
                    }
                }
                break;
            case R.id.sms_next:
                Intent intent=new Intent(this,PasswordActivity.class);
                if(titleName.equals("注册账号")||titleName.equals("绑定手机")) {
                    intent.putExtra("title","设置密码");
                } else if(titleName.equals("忘记密码")) {
                    intent.putExtra("title","重置密码");
                }
                intent.putExtra("phone",etPhone.getText());

                // GetCheckSms.checkSMS runs on a worker thread, and its result is posted as
                // MSGTOAST so the toast and navigation happen in handler; it checks against
                // phoneNumber, the number stored when the code was requested.
                Thread thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String strValue=etSms.getText().toString();
                            Message message=new Message();
                            message.what=MSGTOAST;
                            if(GetCheckSms.checkSMS(phoneNumber,strValue)) {
                                // 验证成功，
                                message.obj="验证成功";
                                message.arg1=0;
                            }else {
                                //验证失败
                                message.arg1=1;
                                message.obj="验证码错误了";
                            }
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            // When the check throws, no result message is posted, so no toast or
                            // navigation follows.
                            SetViewEnable(true);
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();

                break;
        }
    }

    private void SetViewEnable(boolean bEnable){
        if(next!=null)
            next.setEnabled(bEnable);
    }

    /**
     * Requires exactly 11 characters before calling BasisUtils.isMobileNO; a 10-digit entry
     * returns false without that call.
     */
    public boolean checkPhone(){
        String str=etPhone.getText().toString();
        if(str.length()!=11)
            return false;

        if(BasisUtils.isMobileNO(str))
            return true;
        return false;
    }

    /**
     * Sends the code on a worker thread; the failure toast goes through runOnUiThread because the
     * catch block runs on that worker thread.
     */
    private void SendSmsForValidate(){
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 发送验证码
                    GetCheckSms.SendSms(phoneNumber);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SmsActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Creates a new Timer on each call; its task posts MSGTASK every 1000 ms starting immediately,
     * and the get-code button stays disabled during the countdown.
     */
    private void BeginTimer(){
        timer=new Timer();
        task=new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=MSGTASK;
                handler.sendMessage(message);
            }
        };
        //更新界面
        getSms.setEnabled(false);
        count=60;
        getSms.setText(count+"s");

        timer.schedule(task,0,1000);
    }

    /**
     * Cancels and clears both task and timer, so a second call, such as ToSetPassword after the
     * countdown has ended, only resets the button again.
     */
    private void StopTimer(){
        //恢复初始状态
        getSms.setText("重新获取验证码");
        getSms.setEnabled(true);
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void ToSetPassword(){
        // Stopping the countdown first keeps ticks from updating the button after the screen is
        // left.
        StopTimer();
        Intent intent=new Intent(this,PasswordActivity.class);
        // Only these three titles map to a new title; any other sends no "title" extra.
        if(titleName.equals("注册账号")||titleName.equals("绑定手机")) {
            intent.putExtra("title","设置密码");
        } else if(titleName.equals("忘记密码")) {
            intent.putExtra("title","重置密码");
        }

        intent.putExtra("phone",phoneNumber);
        // Forwarding validateType lets PasswordActivity choose the matching server command.
        intent.putExtra("validateType",validateType);

        startActivity(intent);
    }

    /**
     * Needs a 4-character code and an 11-character phone accepted by CheckPhone.isMobileNO; the
     * code "123" fails whatever the phone is.
     */
    private boolean IsSmsCheck(Editable s,Editable phone){
        // 判断验证码
        if(s.length()!=4)
            return false;
        return phone.length()==11&&CheckPhone.isMobileNO(phone.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed from both fields rather than from s, since either field may have changed.
        next.setEnabled(IsSmsCheck(etSms.getText(),etPhone.getText()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the container moves focus off the text fields and hides the keyboard; returning
        // false lets the touch continue.
        ll.setFocusable(true);
        ll.setFocusableInTouchMode(true);
        ll.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0); //强制隐藏键盘

        return false;
    }
}
