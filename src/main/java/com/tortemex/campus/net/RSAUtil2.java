/*
 * Encrypts a string with the app's embedded RSA public key and returns it as text. Any failure is
 * printed and turns into null, which callers must handle.
 */
package com.tortemex.campus.net;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

public class RSAUtil2 {
	/**
	 * Decoded from Base64 and parsed as an X.509 key on each call.
	 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0mBCRDtsQHas+98BefVNamRvZshFvGx1k74M3d3Ynoq5JvTaco7U9wvBddiAVzJqcsrKEObBJCSBwyjMAEfJunjkqe5DSdHS+7/lkzDmcsppPgHzaD7OH3UABPRjqunWSxdq9tOZv/fxVaNGbWlRwb1Mue+vURkzxUNyIQLOJowIDAQAB";

	/** RSA/ECB/PKCS1Padding with the app's public key, Base64 without line breaks. */
	public static String rsaCoder(String plain) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding takes at most the key length minus 11 bytes of UTF-8 input; longer
			// text throws and yields null.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
