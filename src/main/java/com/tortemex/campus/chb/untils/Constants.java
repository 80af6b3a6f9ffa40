/*
 * Shared keys, paths and server result codes, plus helpers that store and read the device ID in
 * the private settings preferences file.
 */
package com.tortemex.campus.chb.untils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import java.io.File;

public class Constants {
	
	public static final String SETTINGS_PREFERENCE = "settings_preference";
	public static final String IMEI = "imei";
	/**
	 * Both paths are built once, at class load, from the external storage root.
	 */
	public static final String IMAGE_LOADER_CASH = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"campus"+File.separator+"cache";
	public static final String USER_ICON_FILE = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"campus"+File.separator+"userIcon.png";
	public static final String RESTAPP = "restapp";
	/**
	 * 图片
	 */
	public static class Extra {
		public static final String IMAGE_LIST = "com.privira.untils.IMAGE_LIST";
		public static final String IMAGE_POSITION = "com.privira.untils.IMAGE_POSITION";
	}

	/**
	 * HttpMultipartPost compares the response errno with this value to decide success.
	 */
	public static final int REQUEST_SUCCESS_CODE = 100;
	public static final int REQUEST_SUCCESS_PARAM_ERROR_CODE = 102;
	public static final int REQUEST_SUCCESS_NO_FOUND_CODE = 103;
	
	public static void setDeviceID(Context ctx,String DeviceID){
		SharedPreferences pre=ctx.getSharedPreferences(SETTINGS_PREFERENCE,
				Activity.MODE_PRIVATE);
		Editor edit=pre.edit();
		edit.putString(IMEI, DeviceID);
		// commit writes synchronously on the calling thread.
		edit.commit();
    }
	public static String getDeviceID(Context ctx){
		SharedPreferences pre=ctx.getSharedPreferences(SETTINGS_PREFERENCE,
				Activity.MODE_PRIVATE);
		// Reads the same key as IMEI and returns an empty string when no ID was stored.
		return pre.getString("imei", "");
	}
}
