/*
 * Password-recovery screen: sets the title and back button on the navigation bar and places a new
 * FindPasswordFragment into the mRegisterFm container.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.FindPasswordFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.lzh.MiddleActivity;

/**
 * @Title: FindPasswordActivity.java
 * @Package com.tortemex.campus.chb
 * @Description: 找回密码
 */
public class FindPasswordActivity extends MiddleActivity {
	// 导航条
	private NavgationbarView navgationbar;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_findpassword);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		// 初始化导航条
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("找回密码");
		navgationbar.setBackItem(this);

		FindPasswordFragment mFindPasswordFragment = FindPasswordFragment.newInstance();
		// commitAllowingStateLoss lets the transaction go through even after the activity's state
		// has been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.mRegisterFm, mFindPasswordFragment).commitAllowingStateLoss();		
	}

	@Override
	protected void onPause() {
		super.onPause();
		 // Calls the inherited finishAll every time this screen is paused.
		 finishAll();
	}

}
