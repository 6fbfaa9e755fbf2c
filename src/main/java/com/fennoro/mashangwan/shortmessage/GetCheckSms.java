/*
 * Calls the SMS verification service on the host from ConfigParam.GetMswDns: one request sends a
 * code to a phone and another verifies a code. Both go through request, which returns the code
 * field of the JSON reply, and only 200 counts as success.
 */
package com.fennoro.mashangwan.shortmessage;

import android.util.Log;

import com.fennoro.mashangwan.cmd.ConfigParam;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 短信验证码服务: 发送4位验证码, 校验验证码
 */
public class GetCheckSms {
	private static final int CODE_OK = 200;

	// 向手机发送验证码, 失败时抛出异常
	public static void SendSms(String phone) throws Exception {
		int code = request("/sms/send?phone=" + URLEncoder.encode(phone, "UTF-8"));
		if (code != CODE_OK) {
			throw new Exception("sms send failed: " + code);
		}
	}

	// 校验手机收到的验证码
	public static boolean checkSMS(String phone, String smsCode) throws Exception {
		return request("/sms/verify?phone=" + URLEncoder.encode(phone, "UTF-8")
				+ "&code=" + URLEncoder.encode(smsCode, "UTF-8")) == CODE_OK;
	}

	// 返回服务器回复中的code
	private static int request(String path) throws Exception {
		URL url = new URL("http://" + new ConfigParam().GetMswDns() + path);
		Log.v("sms", "GetCheckSms: " + url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		// Replies with status 400 or above are read from the error stream, so the service's own
		// code is still returned. A null stream gives an empty body, and the JSON parse then
		// throws.
		InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while (is != null && (len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		conn.disconnect();
		return new JSONObject(out.toString("UTF-8")).getInt("code");
	}
}
