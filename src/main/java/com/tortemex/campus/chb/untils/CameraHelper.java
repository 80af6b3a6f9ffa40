/*
 * Gives new media files a time-stamped name in a campus folder on external storage.
 */
package com.tortemex.campus.chb.untils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraHelper {
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * 新的（尚不存在的）媒体文件，放在外部存储的 campus 目录下
	 * 
	 * @param type 1: 图片 2: 视频
	 */
	public static File getOutputMediaFile(int type) {
		// The folder is created on demand before the file is named.
		File dir = new File(Environment.getExternalStorageDirectory(), "campus");
		dir.mkdirs();
		// Millisecond precision keeps two files made in the same second from getting the same
		// name.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
		// Only MEDIA_TYPE_VIDEO gives an .mp4; any other type value gives an .jpg.
		return new File(dir, type == MEDIA_TYPE_VIDEO ? "VID_" + time + ".mp4" : "IMG_" + time + ".jpg");
	}
}
