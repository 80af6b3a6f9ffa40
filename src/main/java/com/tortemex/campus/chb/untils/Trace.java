/*
 * Logging hooks whose d and e methods discard their message.
 */
package com.tortemex.campus.chb.untils;

public class Trace {
	private static final String	TAG		= "bei";

	public static void d(String msg) {
	}

	public static void e(String msg) {
	}
}
