/*
 * Holds one page of lecture listing data: the items, a next-page marker and a total count. Each is
 * read and written through plain accessors with no checks.
 */
package com.tortemex.campus.chb.entities;

import java.util.ArrayList;

public class LectureInfo {

	private ArrayList<LectureList> list;
	private Integer nextpage;
	private Integer count;

	public ArrayList<LectureList> getList() {
		return list;
	}

	public void setList(ArrayList<LectureList> list) {
		this.list = list;
	}

	public Integer getNextpage() {
		return nextpage;
	}

	public void setNextpage(Integer nextpage) {
		this.nextpage = nextpage;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
