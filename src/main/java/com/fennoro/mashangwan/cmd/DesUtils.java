/*
 * Encrypts and decrypts message bodies with DES/ECB/PKCS5Padding under one built-in key. The
 * public methods only choose the cipher mode.
 */
package com.fennoro.mashangwan.cmd;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器通讯的包体加解密: DES/ECB/PKCS5Padding, 双方共用一个固定密钥
 */
public class DesUtils {
	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";
	private static final byte[] KEY = {'m', 's', 'w', '#', 'c', 'm', 'd', '7'};

	public static byte[] encryptMode(byte[] src)
	{
		return doFinal(Cipher.ENCRYPT_MODE, src);
	}

	public static byte[] decryptMode(byte[] src)
	{
		return doFinal(Cipher.DECRYPT_MODE, src);
	}

	private static byte[] doFinal(int mode, byte[] src)
	{
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, new SecretKeySpec(KEY, "DES"));
			return cipher.doFinal(src);
		} catch (GeneralSecurityException e) {
			Log.v("cmd", "des " + e.toString());
			// Errors are logged and return null, e.g. for ciphertext whose length is not a
			// multiple of 8 or whose padding is bad. Callers must check for null.
			return null;
		}
	}
}
