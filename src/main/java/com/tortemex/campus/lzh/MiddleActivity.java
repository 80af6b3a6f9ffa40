/*
 * Lets any page of the sign-in flow close every MiddleActivity in the shared stack at once.
 */
package com.tortemex.campus.lzh;

import com.tortemex.campus.chb.BaseActivity;

import java.util.ArrayList;

/**
 * 登录、注册、绑定手机、选择学校等流程中的页面
 */
public abstract class MiddleActivity extends BaseActivity {

	/**
	 * 关闭所有存活的 MiddleActivity（连同本页），整个流程一起退出
	 */
	public void finishAll() {
		// Loops over a copy of sActivityStack, so changes to the stack do not disturb the loop.
		for (BaseActivity activity : new ArrayList<BaseActivity>(sActivityStack)) {
			if (activity instanceof MiddleActivity) {
				activity.finish();
			}
		}
	}
}
