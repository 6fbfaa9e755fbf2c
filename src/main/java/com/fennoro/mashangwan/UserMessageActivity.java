/*
 * Message screen with a three-button bottom toolbar for home, messages and account.
 * SetToolbarStatus picks which button shows its selected drawable, and msgOnClick routes taps,
 * finishing this screen for home and account. Account opens MainActivity with radio button flag 4
 * when UserData reports a login, otherwise AuthorActivity.
 */
package com.fennoro.mashangwan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.common.util.AdvanceUtils;
import com.fennoro.mashangwan.utils.UserData;

public class UserMessageActivity extends Activity{
	private ImageButton ibtnHome;
	private ImageButton ibtnMessage;
	private ImageButton ibtnAuthor;

	private void InitTool() {// 初始化底部工具栏
		ibtnHome = (ImageButton) findViewById(R.id.imgbtn_msg_home);
		ibtnMessage = (ImageButton) findViewById(R.id.imgbtn_msg_message);
		ibtnAuthor = (ImageButton) findViewById(R.id.imgbtn_msg_author);
		// The message button starts selected; InitTool runs after setContentView so the lookups
		// find the toolbar buttons.
		SetToolbarStatus(1);
	}

	private void setIbtnSrc(ImageButton ibtn, int resId) {
		ibtn.setImageResource(resId);
	}

	/**
	 * 0 selects home, 1 messages and 2 account; any other value leaves all three icons unchanged.
	 */
	private void SetToolbarStatus(int status) {
		switch (status) {
		case 0:
			setIbtnSrc(ibtnHome, R.drawable.home_sel);
			setIbtnSrc(ibtnMessage, R.drawable.message);
			setIbtnSrc(ibtnAuthor, R.drawable.my);
			break;
		case 1:
			setIbtnSrc(ibtnHome, R.drawable.home);
			setIbtnSrc(ibtnMessage, R.drawable.message_sel);
			setIbtnSrc(ibtnAuthor, R.drawable.my);
			break;
		case 2:
			setIbtnSrc(ibtnHome, R.drawable.home);
			setIbtnSrc(ibtnMessage, R.drawable.message);
			setIbtnSrc(ibtnAuthor, R.drawable.my_sel);
			break;
		default:
			break;
		}
	}

	public void msgOnClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_msg_home:
			SetToolbarStatus(0);
			finish();
			break;

		case R.id.imgbtn_msg_message:
			SetToolbarStatus(1);
			break;

		case R.id.imgbtn_msg_author:
			SetToolbarStatus(2);
			// IsLogin() above 0 counts as logged in; this screen finishes in both branches.
			if (UserData.IsLogin() > 0) {// jump to user info
				Log.v("login", "UserData.IsAuthor=true");
				UserData.setRadioButtonFlag(4);
				Intent intent = new Intent(UserMessageActivity.this, MainActivity.class);
				startActivity(intent);
			} else {// jump to login page
				Log.v("login", "UserData.IsAuthor=false");
				Intent intent = new Intent(UserMessageActivity.this, AuthorActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		InitTool();
		
	}

    public void messageOnClickListener(View v){
        new AdvanceUtils();
    }

	
}
