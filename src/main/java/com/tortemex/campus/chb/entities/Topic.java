/*
 * Holds a single package-private title string, with no accessors or behaviour.
 */
package com.tortemex.campus.chb.entities;

public class Topic {
	String title;
}
