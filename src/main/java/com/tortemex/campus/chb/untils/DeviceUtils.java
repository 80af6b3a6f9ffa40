/*
 * Reads device and package details for the rest of the app.
 */
package com.tortemex.campus.chb.untils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

	/** 设备号 */
	public static String getDevice(Context context) {
		return Utility.getDeviceId(context);
	}

	/** 本应用的 versionCode，取不到时为 0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The package name always belongs to the running app, so 0 is only a fallback.
			return 0;
		}
	}
}
