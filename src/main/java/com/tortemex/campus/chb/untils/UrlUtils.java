/*
 * Holds the base service address as a single constant.
 */
package com.tortemex.campus.chb.untils;

public class UrlUtils {
	public static final String Host = "https://203.0.113.10:8000/service";
}
