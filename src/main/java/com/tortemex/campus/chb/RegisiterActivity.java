/*
 * Hosts the registration form by placing a RegisterFragment in mRegisterFm under a navigation bar
 * titled for registration.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.RegisterFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.lzh.MiddleActivity;

public class RegisiterActivity extends MiddleActivity {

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
		navgationbar = (NavgationbarView) this.findViewById(R.id.navgationbar);
		
		
		
		navgationbar.setTitle("注册");

		navgationbar.setBackItem(this);
		

		
		
		
		
		// commitAllowingStateLoss lets the replace run even after the activity's state has been
		// saved.
		RegisterFragment mRegisterFragment = RegisterFragment.newInstance();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.mRegisterFm, mRegisterFragment)
		.commitAllowingStateLoss();
		
		

		
	}

}
