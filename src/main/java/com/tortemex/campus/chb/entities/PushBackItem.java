/*
 * Groups four public string fields, description, title, id and type, with no behaviour.
 */
package com.tortemex.campus.chb.entities;

public class PushBackItem {
	public String description;
	public String title;
	public String id;
	public String type;
}
