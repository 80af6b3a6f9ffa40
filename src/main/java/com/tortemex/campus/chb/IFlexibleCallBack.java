/*
 * FlexibleSearchDetailActivity implements this; value 1 locks its photo submission.
 */
package com.tortemex.campus.chb;

/***
 * 通过接口，回调晒图频道活动是否结束的阶段
 * 
 */
public interface IFlexibleCallBack {
	public void changeState(int isover);
}
