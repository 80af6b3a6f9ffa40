/*
 * Device helpers: screen width in pixels, and a device ID that is cached through Constants and,
 * when no valid ID is cached yet, taken from telephony, then ANDROID_ID, then a random UUID.
 */
package com.tortemex.campus.chb.untils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class Utility {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 设备号：IMEI，取不到时用 ANDROID_ID，再不行生成一个；第一次取到后保存（Constants.IMEI）
	 */
	public static String getDeviceId(Context context) {
		String id = Constants.getDeviceID(context);
		if (TextUtil.isValidate(id)) {
			return id;
		}
		// Any exception here, for example a missing phone permission, drops through to the next
		// source instead of failing.
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			id = null;
		}
		if (!TextUtil.isValidate(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (!TextUtil.isValidate(id)) {
			// A UUID without its four hyphens leaves 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
		}
		Constants.setDeviceID(context, id);
		return id;
	}
}
