/*
 * Hosts the phone-binding code step. It reads a "mobile" extra from the launching Intent and
 * passes it under the same key to a NewBindCodeFragment in the mRegisterFm container.
 */
package com.tortemex.campus.chb;

import android.os.Bundle;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.NewBindCodeFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.lzh.MiddleActivity;

public class NewBindCodeActivity extends MiddleActivity {
	private NavgationbarView navgationbar;
	private String mobile;
	
	

	@Override
	public void setContentView() {
		setContentView(R.layout.act_new_bind_code);
	}

	@Override
	public void initData() {
		// Without extras, mobile stays null and the fragment receives a null "mobile" value.
		if(null != getIntent().getExtras()){
			mobile = getIntent().getExtras().getString("mobile");	
		}
		
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) this
				.findViewById(R.id.navgationbar);
		navgationbar.setTitle("绑定手机");
		navgationbar.setBackItem(this);
		
		
		Bundle mBundle = new Bundle();
		mBundle.putString("mobile", mobile);
		
		NewBindCodeFragment mNewBindCodeFragment = NewBindCodeFragment.newInstance();
		mNewBindCodeFragment.setArguments(mBundle);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.mRegisterFm, mNewBindCodeFragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		// finishAll from MiddleActivity runs on every pause, before the superclass handling.
		finishAll();
		super.onPause();
	}
	
	
	
}
