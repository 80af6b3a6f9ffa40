/*
 * Computes an HMAC-MD5 of bytes under a UTF-8 key, and Base64-encodes bytes for use as text.
 */
package com.tortemex.campus.net;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class HMACCoder {
	public static final String KEY_MAC = "HmacMD5";

	public static byte[] encryptHMAC(byte[] data, String key) throws Exception {
		Mac mac = Mac.getInstance(KEY_MAC);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), KEY_MAC));
		return mac.doFinal(data);
	}

	public static String encryptBASE64(byte[] data) throws Exception {
		// Base64.DEFAULT ends the output with a newline and wraps lines past 76 characters.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
