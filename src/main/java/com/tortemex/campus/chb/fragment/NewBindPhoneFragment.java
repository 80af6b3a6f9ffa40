/*
 * Collects a new phone number and opens NewBindCodeActivity with it as the mobile extra. The root
 * view is inflated once and removed from any earlier parent before it is returned. Tapping sure_tv
 * shows a toast when the field is empty or fails TextUtil.isValidate, and otherwise starts the
 * next screen.
 */
package com.tortemex.campus.chb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.NewBindCodeActivity;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;

public class NewBindPhoneFragment extends BaseFragment {

	private TextView sure_tv;

	private View rootView;

	private EditText new_phone_et2;

	private String old_mobile;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments holding old_mobile; newInstance sets none, so the caller must supply
		// them.
		old_mobile = getArguments().getString("old_mobile");
	}
	public static NewBindPhoneFragment newInstance() {
		return new NewBindPhoneFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.binding_phone4, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		sure_tv = (TextView) rootView.findViewById(R.id.sure_tv);
		new_phone_et2 = (EditText) rootView
				.findViewById(R.id.new_phone_et);
		new_phone_et2.setHint("新绑定手机号");
		sure_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty("" + new_phone_et2.getText().toString())) {
					Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					// The number is passed on untrimmed, with only TextUtil.isValidate checked
					// here.
					String mobile = new_phone_et2.getText().toString();
					if(TextUtil.isValidate(mobile)){
					Intent intent = new Intent(getActivity(),
							NewBindCodeActivity.class);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
					}else{
						ToastUtils.show(getActivity(), "请先输入");
						return;
					}
				}
			}
		});
		return rootView;
	}
}
