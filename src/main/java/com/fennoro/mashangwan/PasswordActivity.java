/*
 * Collects a new password twice and, depending on the validateType extra, submits it to the server
 * as a registration, a phone binding or a password reset, then stores the resulting user profile.
 * initView and initEvent read the "title", "phone" and "validateType" extras from the launching
 * Intent. Text watchers and a space-stripping filter keep the commit button enabled only while
 * both fields have equal lengths of 6 to 12 characters. onClick sends one of three Cmd2Sev
 * commands with handler as the reply target, and handler's MSG_TCPONCE case parses the reply code,
 * shows a toast, updates UserData and opens MainActivity.
 */
package com.fennoro.mashangwan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.shortmessage.CommonData;
import com.fennoro.mashangwan.utils.UserData;
import com.umeng.analytics.MobclickAgent;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener,TextWatcher,View.OnTouchListener{
    private ImageView back;
    private LinearLayout ll;
    private TextView title;
    private Button commit;
    private EditText password,password2;
    /**
     * Mode read from the "validateType" extra, defaulting to 0; compared with
     * CommonData.registerType and CommonData.bindPhone, and any other value is treated as a
     * password reset.
     */
    private int validateType=0;
    private String titleName;
    /**
     * Phone number from the "phone" extra; sent with every command and saved as the user's phone,
     * and outside bind mode also as the account name and nickname.
     */
    private String strPhone;
    /**
     * What code of the messages posted by SetProgressStatus; arg1 carries 1 to show progress and 0
     * to hide it.
     */
    private final int MSG_PROGRESS_SHOW=3;

    private void ToUserInfo(){
        Intent intent=new Intent(this,SmsActivity.class);
        startActivity(intent);
    }

    /**
     * On a server reply, parses it with Cmd2Sev.GetTcpCode regardless of the returned code, opens
     * MainActivity in a new task and closes this screen.
     */
    private Handler handler917=new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 服务器应答
                case Cmd2Sev.MSG_TCPONCE:
                    String data=(String)msg.obj;
                    CmdParam params=new CmdParam();
                    Cmd2Sev.GetTcpCode(data,params);
                    Intent intent=new Intent(PasswordActivity.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    Handler handler=new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 服务器应答
                case Cmd2Sev.MSG_TCPONCE:
                    // Progress is hidden first, which re-enables the commit button whatever the
                    // reply says.
                    SetProgressStatus(false);
                    String data=(String)msg.obj;
                    /**
                     * 0：注册用户
                     * 2：绑定手机
                     * 其他：修改密码
                     */
                    CmdParam params=new CmdParam();
                    int ncode;
                    // A code of 0 means success; GetTcpCode also fills params, whose user id feeds
                    // UserData.Login below.
                    ncode = Cmd2Sev.GetTcpCode(data,params);
                    if(ncode==0){
                        // 注册成功
                        if(validateType==CommonData.registerType){
                            Toast toast=Toast.makeText(PasswordActivity.this,"注册成功",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            // Logs in with the user id returned by the server, marked as a phone
                            // login.
                            UserData.Login(params.getParamUserId(),UserData.PhoneLoad);
                            Intent intent=new Intent(PasswordActivity.this,MainActivity.class);
                            startActivity(intent);
                        }else if(CommonData.bindPhone==validateType) {
                            // 绑定手机
                            Toast toast=Toast.makeText(PasswordActivity.this,"绑定手机成功",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            // Binding does not call UserData.Login, unlike registration and reset.
                            Intent intent=new Intent(PasswordActivity.this,MainActivity.class);
                            startActivity(intent);
                        }else {
                            // 修改密码
                            Toast toast=Toast.makeText(PasswordActivity.this,"密码修改成功",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            UserData.Login(params.getParamUserId(),UserData.PhoneLoad);
                            Intent intent=new Intent(PasswordActivity.this,MainActivity.class);
                            startActivity(intent);
                        }

                        // 手机号
                        UserData.setUserPhone(strPhone);
                        // For registration and reset, the phone number also becomes the account
                        // name and nickname, and the icon is a fixed logo path on the host
                        // returned by ConfigParam.GetCurDns; binding only updates the phone.
                        if(CommonData.bindPhone!=validateType) {
                            UserData.setUserAccount(strPhone);
                            UserData.setUserNick(strPhone);

                            ConfigParam cfg=new ConfigParam();
                            String strIcon="http://"+cfg.GetCurDns(PasswordActivity.this)+"/cvplayer/msw_logo.png";
                            UserData.setUserIcon(strIcon);
                        }
                        // Persists the UserData fields through this activity's context, so it must
                        // come after all the setters above; runs in all three success modes.
                        UserData.setSharePer4User(PasswordActivity.this);
                    }else {
                        String strTemp;
                        // The failure text is chosen by the same three-way mode check as the
                        // success branch.
                        if(validateType==CommonData.registerType){
                            strTemp="注册用户失败了";
                        }else if(CommonData.bindPhone==validateType) {
                            // 绑定手机
                            strTemp="绑定手机失败了";
                        }else {
                            // 修改密码
                            strTemp="密码修改失败了";
                        }
                        Toast toast=Toast.makeText(PasswordActivity.this,strTemp,Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Adds this activity to the list kept by MyApplication.
        MyApplication.getInstance().addActivity(this);
        // initView must run first, because initEvent attaches listeners to the views it finds.
        initView();
        initEvent();
    }

    private void initEvent() {
        back.setOnClickListener(this);
        ll.setOnTouchListener(this);
        // 获取手机号码
        Intent newintent=getIntent();
        strPhone=newintent.getStringExtra("phone");
        // validateType is read here as well as in initView; both reads use the default 0.
        validateType=newintent.getIntExtra("validateType",0);

        commit.setOnClickListener(this);
        password.addTextChangedListener(this);
        password2.addTextChangedListener(this);
        // One filter instance on both fields strips spaces, so the lengths IsPassword compares
        // never include spaces.
        password.setFilters(new InputFilter[]{filter});
        password2.setFilters(new InputFilter[]{filter});
    }

    private void initView() {
        back=(ImageView)findViewById(R.id.password_back);
        ll=(LinearLayout)findViewById(R.id.password_ll);
        title=(TextView)findViewById(R.id.password_title);
        Intent intent=getIntent();
        // 修改密码还是设置密码？
        validateType=intent.getIntExtra("validateType",0);
        // The title text comes from the caller unchanged; SmsActivity passes "设置密码" or "重置密码".
        titleName=intent.getStringExtra("title");
        title.setText(titleName);
        commit=(Button)findViewById(R.id.password_commit);

        password=(EditText)findViewById(R.id.etpassword);
        password2=(EditText)findViewById(R.id.etpassword2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // SetProgressStatus(false) enables the button, so the next line must follow it to reapply
        // the length rule; with both fields empty the button ends up disabled.
        SetProgressStatus(false);
        commit.setEnabled(IsPassword());
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * True only when both entries have the same length and that length is 6 to 12; contents are
     * not compared, so "abcdef" and "abcdeg" pass here and are caught by the equals check in
     * onClick.
     */
    private boolean IsPassword(){
        String strPw=password.getText().toString();
        String strAgain=password2.getText().toString();
        if((strPw.length()==strAgain.length())&&
                (strPw.length()>=6&&strPw.length()<=12)){
            return true;
        }
        return false;
    }

    private void SetButtonEnable(boolean bEnable){
        commit.setEnabled(bEnable);
    }

    /**
     * Disables the commit button while a request is pending and enables it otherwise, then posts a
     * MSG_PROGRESS_SHOW message to handler.
     */
    public void SetProgressStatus(boolean bShow){
        // bShow:true:显示进度条  false:隐藏进度条
        Message msg=new Message();
        msg.what=MSG_PROGRESS_SHOW;
        if(bShow){
            SetButtonEnable(false);
            msg.arg1=1;
        }else{
            SetButtonEnable(true);
            msg.arg1=0;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.password_back:
                finish();
                break;
            case R.id.password_commit:
                String strPwAgain=password2.getText().toString();
                String strPw=password.getText().toString();
                // An exact comparison is needed because IsPassword only matched the lengths.
                if (!strPw.equals(strPwAgain)){
                    Toast toast=Toast.makeText(PasswordActivity.this,"密码不一致",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }else {
                    /**
                     * 0：注册用户
                     * 2：绑定手机
                     * 其他：重置密码
                     */
                    if(validateType==CommonData.registerType) {
                        Cmd2Sev cmd = new Cmd2Sev();
                        // Each cmd call returns 0 once the request is sent; only then is the
                        // button disabled until handler gets the reply, while a nonzero return
                        // shows a send error and leaves the button enabled.
                        if (cmd.cmd900(strPhone, strPw, getApplicationContext(), handler) == 0) {
                            SetProgressStatus(true);
                        }else {
                            BasisUtils.showMsg(this,"发送数据出错了");
                        }
                    }else if(validateType==CommonData.bindPhone){
                        // 绑定手机号
                        Cmd2Sev cmd=new Cmd2Sev();
                        // Binding also sends the current user id from UserData along with phone
                        // and password.
                        if(cmd.cmd912(UserData.getUserId(),strPhone,strPw,getApplicationContext(),handler)==0)
                        {
                            SetProgressStatus(true);
                        }else {
                            BasisUtils.showMsg(this,"发送数据出错了");
                        }
                    }else {
                        // 重置密码根据手机号
                        Cmd2Sev cmd = new Cmd2Sev();
                        // A reset identifies the account by phone number alone.
                        if (cmd.cmd906(strPhone, strPw, getApplicationContext(), handler) == 0) {
                            SetProgressStatus(true);
                        }else {
                            BasisUtils.showMsg(this,"发送数据出错了");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher, so every edit to either one re-runs the check on both.
        commit.setEnabled(IsPassword());
    }

    // 过滤空格输入
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returns the inserted text with spaces removed, or null to accept it unchanged;
            // pasting "ab c" inserts "abc".
            String text = source.subSequence(start, end).toString();
            if (text.contains(" ")) {
                return text.replace(" ", "");
            } else
                return null;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the container moves focus off the fields and hides the keyboard; returning
        // false leaves the event unconsumed.
        ll.setFocusable(true);
        ll.setFocusableInTouchMode(true);
        ll.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0); //强制隐藏键盘

        return false;
    }
}
