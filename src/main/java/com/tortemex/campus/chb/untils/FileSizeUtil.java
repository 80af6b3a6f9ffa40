/*
 * Measures a file or a folder tree and converts the size to the requested unit.
 */
package com.tortemex.campus.chb.untils;

import java.io.File;
import java.math.BigDecimal;

public class FileSizeUtil {
	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	/**
	 * 文件或文件夹（含子目录）的大小，不存在时为 0
	 * 
	 * @param sizeType 1: B, 2: KB, 3: MB, 4: GB（保留两位小数）
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		double size = getSize(new File(filePath));
		// Divides by 1024 (sizeType minus 1) times. Example: 3145728 bytes with MB (3) is divided
		// twice, giving 3.0; a type of 1 or less stays in bytes.
		for (int i = SIZETYPE_B; i < sizeType; i++) {
			size /= 1024;
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// A missing path has length 0, and a folder that cannot be listed counts as 0.
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
