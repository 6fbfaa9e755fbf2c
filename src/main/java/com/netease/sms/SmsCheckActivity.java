/*
 * Verifies a phone number by SMS code. On entry it requests a code and starts a 60-second
 * countdown on the resend button. Once four characters are typed, next checks the code on a
 * background thread. Countdown ticks and results return to the UI through the handler, and success
 * opens PasswordActivity with the same phone and validateType, then closes this screen. BeginTimer
 * and StopTimer share the timer and task fields to start and tear down the countdown.
 */
package com.netease.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.shortmessage.GetCheckSms;

import java.util.Timer;
import java.util.TimerTask;

public class SmsCheckActivity extends Activity
{

	/**
	 * MSGTASK is one countdown tick; MSGTOAST carries the result text in obj, with arg1 0 meaning
	 * success.
	 */
	final private int MSGTASK = 1;
	final private int MSGTOAST = 2;
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left on the resend countdown, set to 60 by BeginTimer and decremented in the
	 * handler.
	 */
	private int count;

	private Button btnNext = null;
	private Button btnReSend = null;
	private ImageButton ibtnBack = null;
	private EditText edCheck = null;
	private TextView tvInstruct = null;

	private String strPhone = "";
	private int validateType = 0;

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSGTASK:

				// The first tick fires immediately, so 60s becomes 59s. At 0, StopTimer replaces
				// the text with the resend label.
				btnReSend.setText(String.valueOf(--count) + "s");
				if (count <= 0)
				{
					StopTimer();
				}
				break;

			case MSGTOAST:

				String str = (String) msg.obj;
				Toast.makeText(SmsCheckActivity.this, str, Toast.LENGTH_SHORT).show();

				// On failure the toast is the only effect; resend is already enabled because the
				// click stopped the timer.
				if (msg.arg1 == 0)
				{
					ToSetPassword();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_smscheck);

		Intent intent = getIntent();
		strPhone = intent.getStringExtra("phone");
		validateType = intent.getIntExtra("validateType", 0);

		tvInstruct = (TextView) findViewById(R.id.tv_regchk);
		tvInstruct.setText("验证短信将发送至" + strPhone);

		edCheck = (EditText) findViewById(R.id.edt_smschk_value);
		edCheck.addTextChangedListener(textWatcher);

		btnReSend = (Button) findViewById(R.id.btn_smschk_resend);
		btnNext = (Button) findViewById(R.id.btn_smschk_next);

		btnNext.setEnabled(false);
		btnNext.setOnClickListener(onclickNext);
		btnReSend.setOnClickListener(onclickReSend);

		ibtnBack = (ImageButton) findViewById(R.id.imgbtn_smschk_back);
		ibtnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SmsCheckActivity.this.finish();
			}
		});
		
		// 首次进入，认为发送了验证短信，触发进入60s的循环。
		SendSmsForValidate();
		// Resend stays disabled while counting, so BeginTimer is not entered again before
		// StopTimer clears timer and task.
		BeginTimer();
	}

	private boolean IsSmsCheck(Editable s)
	{
		// Only the length is checked, so any four characters enable next.
		if (s.length() == 4)
			return true;
		return false;
	}

	// ///////////////////////处理输入的4位验证码是否合法///////////////////////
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
			btnNext.setEnabled(IsSmsCheck(s));

		}
	};

	View.OnClickListener onclickNext = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Stopping first also re-enables resend while the check runs.
			StopTimer();

			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// checkSMS runs off the UI thread, and its answer is handed back as
						// MSGTOAST.
						String strValue = edCheck.getText().toString();
						Message message = new Message();
						message.what = MSGTOAST;

						if (GetCheckSms.checkSMS(strPhone, strValue))
						{
							message.obj = "验证成功";
							message.arg1 = 0;
							Log.v("sms", "true");
						}
						else
						{
							message.arg1 = 1;
							message.obj = "验证码错误了";
						}
						handler.sendMessage(message);
					}
					catch (Exception e)
					{
						// An exception sends no message, so no toast appears and the screen stays.
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	};

	View.OnClickListener onclickReSend = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			SendSmsForValidate();
			BeginTimer();
		}
	};

	private void ToSetPassword()
	{
		Intent intent = new Intent(this, PasswordActivity.class);
		intent.putExtra("phone", strPhone);
		intent.putExtra("validateType", validateType);
		startActivity(intent);

		// Finishing here means back from PasswordActivity does not return to this screen.
		finish();
	}

	private void StopTimer()
	{
		btnReSend.setText("重新发送");
		btnReSend.setEnabled(true);
		// The null checks let StopTimer run more than once, for example after a send failure and
		// then a next click.
		if (task != null)
		{
			task.cancel();
			task = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	private void BeginTimer()
	{
		timer = new Timer();
		task = new TimerTask()
		{
			@Override
			public void run()
			{
				Message message = new Message();
				message.what = MSGTASK;
				handler.sendMessage(message);
			}
		};

		btnReSend.setEnabled(false);
		count = 60;
		btnReSend.setText(String.valueOf(count) + "s");
		// Ticks run on the Timer's thread every 1000 ms and are posted to the handler because only
		// the UI thread may update views.
		timer.schedule(task, 0, 1000);
	}

	private void SendSmsForValidate()
	{
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					GetCheckSms.SendSms(strPhone);
				}
				catch (Exception e)
				{
					// Toast and view updates must run on the UI thread
					SmsCheckActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(SmsCheckActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
							// A failed send ends the countdown at once so resend is offered again.
							StopTimer();
						}
					});
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
}
