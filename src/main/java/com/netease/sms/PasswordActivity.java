/*
 * Lets the user set a password for a phone number, either registering or changing a password
 * depending on validateType. OK is enabled only when both fields have equal length between 6 and
 * 12. On click, matching passwords go to the server via cmd900 or cmd906 along with the shared
 * handler. The handler receives the reply and, on success, fills UserData, saves it and finishes.
 * Progress display also passes through the handler, so the buttons stay locked while a request is
 * pending.
 */
package com.netease.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fennoro.mashangwan.MainActivity;
import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.shortmessage.CommonData;
import com.fennoro.mashangwan.utils.UserData;

public class PasswordActivity extends Activity
{
	private Button btnOk = null;
	private ImageButton ibtnBack = null;
	private EditText etPw = null;
	private EditText etPwAgain = null;
	private String strPhone;
	private View mProgressView;

	/**
	 * Compared with CommonData.registerType to choose between register and change, both for the
	 * request and for the result toast; it defaults to 0 when the extra is absent.
	 */
	private int validateType;
	/**
	 * arg1 1 shows the progress view, and any other value hides it.
	 */
	final private int MSG_PROGRESS_SHOW = 3;

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			// Message 100 carries the server reply string in obj, and a code of 0 means success.
			switch (msg.what)
			{
			case Cmd2Sev.MSG_TCPONCE:
				SetProgressStatus(false);
				CmdParam param = new CmdParam();
				// GetTcpCode also fills param, from which the user id is read on success.
				int nCode = Cmd2Sev.GetTcpCode((String) msg.obj, param);
				if (nCode == 0)
				{
					String strToast = "";
					if (validateType == CommonData.registerType)
						strToast = "注册成功";
					else
						strToast = "密码修改成功";
					Toast toast = Toast.makeText(PasswordActivity.this, strToast, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					// Account, phone and nick all take the phone number. The icon URL is built
					// from the DNS host that ConfigParam returns.
					UserData.Login(param.getParamUserId(), UserData.PhoneLoad);
					UserData.setUserAccount(strPhone);
					UserData.setUserPhone(strPhone);
					UserData.setUserNick(strPhone);
					ConfigParam cfg = new ConfigParam();
					
					String strIcon = "";
					String strDns = cfg.GetCurDns(PasswordActivity.this);
					strIcon = "http://"+ strDns+ "/cvplayer/msw_logo.png";
					UserData.setUserIcon(strIcon);
					
					//登录成功了，设置记录文件
					UserData.setSharePer4User(PasswordActivity.this);
					
					PasswordActivity.this.finish();
				}
				else
				{
					String strTemp = "";
					if (validateType == CommonData.registerType)
						strTemp = "注册用户失败了";
					else
						strTemp = "密码修改失败了";
					Toast toast = Toast.makeText(PasswordActivity.this, strTemp, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				break;
			case MSG_PROGRESS_SHOW:
				if (msg.arg1 == 1)
				{
					mProgressView.setVisibility(View.VISIBLE);
				}
				else
				{
					mProgressView.setVisibility(View.GONE);
				}
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	private void ToUserInfo()
	{
		UserData.setRadioButtonFlag(4);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_password);
		findViewById(R.id.password_new).setVisibility(View.GONE);
		findViewById(R.id.password_old).setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		strPhone = intent.getStringExtra("phone");
		// Passed on unchanged by SmsCheckActivity.
		validateType = intent.getIntExtra("validateType", 0);

		mProgressView = findViewById(R.id.password_progress);
		btnOk = (Button) findViewById(R.id.btn_password_OK);
		btnOk.setOnClickListener(onclickOk);

		ibtnBack = (ImageButton) findViewById(R.id.imgbtn_password_back);
		ibtnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				PasswordActivity.this.finish();
			}
		});

		etPw = (EditText) findViewById(R.id.edt_password);
		etPw.addTextChangedListener(textWatcher);
		etPwAgain = (EditText) findViewById(R.id.edt_password_again);
		etPwAgain.addTextChangedListener(textWatcher);

		// 给eidttext初始化filter
		etPw.setFilters(new InputFilter[] { filter });
		etPwAgain.setFilters(new InputFilter[] { filter });

	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// SetProgressStatus(false) enables OK regardless of input, so IsPassword must run after it
		// to restore the correct state.
		SetProgressStatus(false);
		btnOk.setEnabled(IsPassword());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private boolean IsPassword()
	{
		String strPw = etPw.getText().toString();
		String strAgain = etPwAgain.getText().toString();
		// Only lengths are compared, so abcdef and abcdeg pass and onclickOk catches the mismatch.
		// Five or thirteen characters keep OK disabled.
		if (strPw.length() == strAgain.length() && strPw.length() >= 6 && strPw.length() <= 12)
			return true;

		return false;
	}

	private void SetButtonEnable(boolean enable)
	{
		btnOk.setEnabled(enable);
		ibtnBack.setEnabled(enable);
	}

	/**
	 * Buttons change at once on the caller's thread, while the visibility change is posted and
	 * runs after any messages already queued on the handler.
	 */
	public void SetProgressStatus(boolean bShow)
	{
		Message msg = new Message();
		msg.what = MSG_PROGRESS_SHOW;
		if (bShow == true)
		{
			SetButtonEnable(false);
			msg.arg1 = 1;
		}
		else
		{
			SetButtonEnable(true);
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}

	// ///////////////////////处理输入的密码是否合法///////////////////////
	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Both fields share this watcher, so an edit in either one re-checks OK.
			btnOk.setEnabled(IsPassword());

		}
	};

	InputFilter filter = new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Drops the spaces of typed or pasted input.
			String text = source.subSequence(start, end).toString();
			// Returning a string replaces the inserted text, while null keeps it as typed; pasting
			// a b c inserts abc.
			if (text.contains(" "))
			{
				return text.replace(" ", "");
			}
			else
			{
				return null;
			}
		}
	};

	View.OnClickListener onclickOk = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			String strPwAgain = etPwAgain.getText().toString();
			String strPw = etPw.getText().toString();

			// IsPassword already enforced equal length; this check catches same-length passwords
			// that differ.
			if (!strPw.equals(strPwAgain))
			{
				Toast toast = Toast.makeText(PasswordActivity.this, "密码不一致", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (validateType == CommonData.registerType)
			{
				// 0 means the request was sent, and the reply later reaches the handler, which
				// hides the progress view. Any other value shows an error and leaves the buttons
				// enabled.
				int nRe = Cmd2Sev.cmd900(strPhone, strPw, PasswordActivity.this.getApplicationContext(), handler);
				if (nRe == 0)
				{
					SetProgressStatus(true);
				}
				else
				{
					BasisUtils.showMsg(PasswordActivity.this, "发送数据出错了");
				}
			}
			else
			{
				int nRe = Cmd2Sev.cmd906(strPhone, strPw, PasswordActivity.this.getApplicationContext(), handler);
				if (nRe == 0)
				{
					SetProgressStatus(true);
				}
				else
				{
					BasisUtils.showMsg(PasswordActivity.this, "发送数据出错了");
				}
			}

		}
	};

}
