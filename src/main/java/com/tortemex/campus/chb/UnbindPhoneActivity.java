/*
 * Hosts UnbindPhoneFragment in the mRegisterFm container under a navigation bar that has a back
 * item; initData does nothing.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.UnbindPhoneFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;

public class UnbindPhoneActivity extends BaseActivity {
	/**导航栏*/
	private NavgationbarView navgationbar;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.act_unbind_phone);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("绑定手机");
		navgationbar.setBackItem(this);
		
		 UnbindPhoneFragment mUnbindPhoneFragment= UnbindPhoneFragment.newInstance();
		  // commitAllowingStateLoss lets the replacement go through even after the activity state
		  // has been saved, though the change may then not be restored.
		  getSupportFragmentManager().beginTransaction()
		    .replace(R.id.mRegisterFm, mUnbindPhoneFragment)
		    .commitAllowingStateLoss();
	}
}
