/*
 * Login screen: initViews titles the navigation bar and places a LoginFragment in the mRegisterFm
 * container of the act_register layout, committing even after state is saved. Every time the
 * activity pauses, it calls finishAll, inherited from MiddleActivity.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.LoginFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.lzh.MiddleActivity;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends MiddleActivity {
	private NavgationbarView navgationbar;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_register);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("登录");
		navgationbar.setBackItem(this);
		LoginFragment mLoginFragment = LoginFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.mRegisterFm, mLoginFragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finishAll();
	}
}
