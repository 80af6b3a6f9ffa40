/*
 * Plain holder for one bill line: fee, name, billitemnno and month, all as strings.
 */
package com.tortemex.campus.mode;

public class MzoneBillItem {
	public String fee;
	public String name;
	public String billitemnno;
	public String month;
}
