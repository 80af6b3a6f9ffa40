/*
 * Hosts the two ways of recovering a password, by phone and by nickname plus security question,
 * and swaps between them inside findpd_fl as the radio group changes.
 */
package com.tortemex.campus.chb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.tortemex.campus.R;

/**
 * 找回密码：通过手机 / 通过昵称和密保问题，两页切换
 */
public class FindPasswordFragment extends BaseFragment {

	/**
	 * Both pages are created once with the fragment and then reused on every switch, instead of
	 * being built again on each tab change.
	 */
	private FindPdByMobileFragment mByMobile = FindPdByMobileFragment.newInstance();
	private FindPdByNickNameFragment mByNickName = FindPdByNickNameFragment.newInstance();

	public static FindPasswordFragment newInstance() {
		return new FindPasswordFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_findpassword, container, false);
		RadioGroup tab_rg = (RadioGroup) rootView.findViewById(R.id.findpd_rg);
		tab_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only findpd_name_rb selects the nickname page; any other checked id, including
				// the mobile button, shows the phone page.
				show(checkedId == R.id.findpd_name_rb ? mByNickName : mByMobile);
			}
		});
		// The phone page is added only on first creation; on restore, the child fragment manager
		// brings back whichever page was showing.
		if (savedInstanceState == null) {
			show(mByMobile);
		}
		return rootView;
	}

	private void show(Fragment fragment) {
		getChildFragmentManager().beginTransaction()
				.replace(R.id.findpd_fl, fragment).commit();
	}
}
