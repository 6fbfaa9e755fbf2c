/*
 * Shows the settings screen built from R.xml.pref_set, which the preference framework saves by
 * itself. Registering with MyApplication lets exit() close this screen too.
 */
package com.fennoro.mashangwan;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fennoro.mashangwan.application.MyApplication;

/**
 * 设置(测试手机用户): 服务器环境 enviroment_test1 与播放器调试信息 debugInfo,
 * 存在默认的 <包名>_preferences 中, 由ConfigParam和StartApp读取
 */
public class SetActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		addPreferencesFromResource(R.xml.pref_set);
	}
}
