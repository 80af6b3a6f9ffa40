/*
 * Hosts the phone-binding step. It copies the launching Intent's "old_mobile" extra into a Bundle
 * under the same key and hands it to a NewBindPhoneFragment shown in the mRegisterFm container.
 */
package com.tortemex.campus.chb;

import android.os.Bundle;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.NewBindPhoneFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.lzh.MiddleActivity;

public class NewBindPhoneActivity extends MiddleActivity {
	private NavgationbarView navgationbar;
	private String old_mobile;
	

	@Override
	public void setContentView() {
		setContentView(R.layout.act_new_bind_phone);
	}

	@Override
	public void initData() {
		// When the Intent has no extras, old_mobile remains null and is still placed in the
		// fragment's arguments.
		if(null != getIntent().getExtras()){
			old_mobile = getIntent().getExtras().getString("old_mobile");
		}
			
		
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) this
				.findViewById(R.id.navgationbar);
		navgationbar.setTitle("绑定手机");
		navgationbar.setBackItem(this);
		
		
		Bundle mBundle = new Bundle();
		mBundle.putString("old_mobile", old_mobile);
		
		NewBindPhoneFragment mNewBindPhoneFragment = NewBindPhoneFragment.newInstance();
		mNewBindPhoneFragment.setArguments(mBundle);
		
		// commitAllowingStateLoss lets the replace happen even if the activity state was already
		// saved.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.mRegisterFm, mNewBindPhoneFragment)
				.commitAllowingStateLoss();
	}

}
