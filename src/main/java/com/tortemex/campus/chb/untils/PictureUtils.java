/*
 * Loads, inspects and saves photos on disk: getBitmap decodes a file downsampled so its longer
 * side ends up near 1280 pixels, getAngle turns the EXIF orientation tag into a rotation in
 * degrees, and savePic writes a bitmap as PNG or JPEG after creating any missing folders.
 */
package com.tortemex.campus.chb.untils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils {
	private static final int MAX_SIZE = 1280;

	/** 读取图片，长边缩小到不超过 1280 */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the width and height, so no pixel memory is allocated for a
		// large photo.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer side fits. For 4000x3000 the longer side goes 4000,
		// 2000, then 1000 at sample 4. Integer division means a 2560-pixel side stops at sample 2.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 拍摄角度（EXIF 方向）：0、90、180 或 270 */
	public static int getAngle(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				// Missing tags, the normal orientation and the mirrored or transposed orientations
				// all come back as 0.
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 保存图片（.png 为 PNG，否则 JPEG），会创建所在目录 */
	public static boolean savePic(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The extension test ignores case. Quality 90 only matters for JPEG, because PNG is
			// lossless and ignores it.
			return bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Trace.e(e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
