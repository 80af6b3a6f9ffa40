/*
 * Decides whether a string holds real text, rejecting null, blank strings and the bare word null.
 */
package com.tortemex.campus.chb.untils;

public class TextUtil {

	/**
	 * 是否为有效文本：null、""、全空白和 "null"（如 null+""）都无效
	 */
	public static boolean isValidate(String text) {
		if (text == null) {
			return false;
		}
		String value = text.trim();
		// Trimming first means " null " is rejected too, but "NULL" passes because the comparison
		// is case-sensitive.
		return value.length() > 0 && !"null".equals(value);
	}
}
