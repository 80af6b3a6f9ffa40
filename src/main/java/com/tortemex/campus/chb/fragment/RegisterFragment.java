/*
 * Hosts phone-number registration by placing a RegisterByMobileFragment into register_fl.
 */
package com.tortemex.campus.chb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortemex.campus.R;

/**
 * 注册页面：手机号注册
 */
public class RegisterFragment extends BaseFragment {

	public static RegisterFragment newInstance() {
		return new RegisterFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_register, container, false);
		// The child is added only on first creation. On restore, the child fragment manager
		// recreates it itself, and adding it again would leave a second copy.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.register_fl, RegisterByMobileFragment.newInstance())
					.commit();
		}
		return rootView;
	}
}
