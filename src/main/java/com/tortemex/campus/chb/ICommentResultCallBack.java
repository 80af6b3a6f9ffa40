/*
 * Single-method callback that receives one Boolean flag, isEmpty.
 */
package com.tortemex.campus.chb;

public interface ICommentResultCallBack {
	public void isEmpty(Boolean isEmpty);
}
