/*
 * Gives static access to one private SharedPreferences file. getInstance stores a context, and the
 * static readers and writers use it to open the file on each call. The singleton instance carries
 * no state of its own.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置（与 ClientInfoConfig 共用同一个文件，"uid"/"token" 即登录用户的 id 和令牌）
 */
public class SharedPreferenceUtils {

	public static final String FILE_NAME = "campus_config";

	/**
	 * Created eagerly; all real state lives in the static sContext.
	 */
	private static final SharedPreferenceUtils sInstance = new SharedPreferenceUtils();

	private static volatile Context sContext;

	private SharedPreferenceUtils() {
	}

	/** 保存应用的 context；传入 null 时沿用已保存的 */
	public static SharedPreferenceUtils getInstance(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			// getApplicationContext can return null for some contexts, such as one not yet
			// attached, so the given context is the fallback.
			sContext = app != null ? app : context;
		}
		return sInstance;
	}

	/** 应用启动时 CampusApplication 已保存 context，所以在 getInstance 之前也可调用 */
	public static SharedPreferences getPreferences() {
		// sContext starts null and only getInstance with a non-null context sets it.
		return sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 没有该值时返回 "" */
	public static String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is saved.
		getPreferences().edit().putString(key, value).commit();
	}
}
