/*
 * Holds the phone number entered during registration in a static field.
 */
package com.fennoro.mashangwan.utils;

/**
 * 注册/绑定过程中的用户信息(服务器确认前不改UserData)
 */
public class UserInfo {
	private static String userPhone;

	public static void setUserPhone(String phone) {
		userPhone = phone;
	}
}
