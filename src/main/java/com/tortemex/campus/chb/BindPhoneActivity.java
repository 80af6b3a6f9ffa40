/*
 * Hosts the phone-binding form: it takes an optional mobile extra from the intent and hands it to
 * a BindPhoneFragment placed in mRegisterFm, under the navigation bar.
 */
package com.tortemex.campus.chb;

import android.os.Bundle;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.BindPhoneFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.lzh.MiddleActivity;

/**
 * @Description: 绑定手机
 * 
 */
public class BindPhoneActivity extends MiddleActivity {

	/** 标题栏 */
	private NavgationbarView navgationbar;

	/** 电话号码 */
	private String mobile;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_bind_phone);
	}

	@Override
	public void initData() {

		// Result code 13 is set before anything else, so the caller receives 13 however this
		// screen is closed.
		setResult(13);
		if (getIntent().getExtras() != null) {
			mobile = getIntent().getExtras().getString("mobile");
		}
	}

	@Override
	public void initViews() {

		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("绑定手机");
		navgationbar.setBackItem(this);

		Bundle mBundle = new Bundle();

		mBundle.putString("mobile", mobile);

		BindPhoneFragment mBindPhoneFragment = BindPhoneFragment.newInstance();

		// The number stays null in the bundle when the intent carried no extras.
		mBindPhoneFragment.setArguments(mBundle);

		// 添加fragment
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.mRegisterFm, mBindPhoneFragment)
				.commitAllowingStateLoss();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}
}
