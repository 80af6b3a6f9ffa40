/*
 * Writes debug and error lines to Logcat under one tag; a null message logs as "null".
 */
package com.privira.utilities;

import android.util.Log;

public class Trace {
	private static final String TAG = "privira";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
