/*
 * Declares a user information screen whose layout, data and view hooks are all empty.
 */
package com.tortemex.campus.chb;

/**
 * 用户信息页面
 */
public class UserInfoActivity extends BaseActivity {

	@Override
	public void setContentView() {
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViews() {
	}


}
