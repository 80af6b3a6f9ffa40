/*
 * Callback that takes the selected page index and returns an int.
 */
package com.tortemex.campus.chb.untils;

public interface OnPageChangeListener {
	/**
	 * @param position
	 *            当前选择的页数
	 */
	public int onPageSelected(int position);
}
