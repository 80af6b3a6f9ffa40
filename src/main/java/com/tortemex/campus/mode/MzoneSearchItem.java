/*
 * String-only holder for total, used and remain amounts plus flag, type and status fields.
 */
package com.tortemex.campus.mode;

public class MzoneSearchItem {
	public String total;
	public String used;
	public String remain;
	public String tfflag;
	public String privName;
	public String privTupe;
	public String privStatus;
	public String type;
}
