/*
 * Shows the phone number already bound to the account and, on confirm, opens NewBindPhoneActivity
 * to change it. The number comes from the fragment arguments in onCreate and is both shown in the
 * text and passed on to the next screen.
 */
package com.tortemex.campus.chb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.NewBindPhoneActivity;

/**
 * 已绑定手机：显示绑定的号码，可更换
 */
public class BindPhoneFragment extends BaseFragment {

	private View rootView;

	private String mobile;

	public static BindPhoneFragment newInstance() {
		return new BindPhoneFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The number is read from the arguments under the key "mobile" before any view exists, so
		// onCreateView can use it.
		mobile = getArguments().getString("mobile");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused when the view is recreated, so it is
		// inflated only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.binding_phone2, null);
		}
		// A reused view may still sit in its previous container, and Android will not add a view
		// that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		TextView bindPhone_tv = (TextView) rootView.findViewById(R.id.bindPhone_tv);
		bindPhone_tv.setText("您绑定的手机号:" + mobile);
		rootView.findViewById(R.id.sure_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								NewBindPhoneActivity.class);
						// The current number goes to the next screen as "old_mobile".
						intent.putExtra("old_mobile", mobile);
						startActivity(intent);
					}
				});
		return rootView;
	}
}
