/*
 * Groups three public string fields, description, id and name, with no behaviour.
 */
package com.tortemex.campus.chb.entities;

public class User {
	public String description;
	public String id;
	public String name;
}
