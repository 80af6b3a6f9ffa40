/*
 * Builds the "more" menu: each row opens a fixed activity, and three of them (my activities, my
 * collection and change nickname) first need a stored user id. Otherwise LoginActivity opens with
 * flag 0. onResume shows the saved city.
 */
package com.tortemex.campus.chb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.activitys.SelectLocationActivity;
import com.tortemex.campus.chb.FlexibleActivity;
import com.tortemex.campus.chb.LoginActivity;
import com.tortemex.campus.chb.ModifyNickActivity;
import com.tortemex.campus.chb.MyCollectionActivity;
import com.tortemex.campus.chb.MyFlexibleActivity;
import com.tortemex.campus.chb.NewsActivity;
import com.tortemex.campus.chb.PactActivity;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.utils.ClientInfoConfig;

/**
 * "更多"：晒图、资讯、我的活动、我的收藏、修改昵称、用户协议、选择地区（显示已保存的地区）
 */
public class SetingFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_seting, container, false);
		// Each Intent is built once here and reused on every click of its row.
		setEntry(rootView, R.id.seting_flexible_rl, new Intent(getActivity(), FlexibleActivity.class), false);
		setEntry(rootView, R.id.seting_news_rl, new Intent(getActivity(), NewsActivity.class), false);
		setEntry(rootView, R.id.seting_myflexible_rl, new Intent(getActivity(), MyFlexibleActivity.class), true);
		setEntry(rootView, R.id.seting_collection_rl, new Intent(getActivity(), MyCollectionActivity.class), true);
		setEntry(rootView, R.id.seting_nick_rl, new Intent(getActivity(), ModifyNickActivity.class), true);
		Intent pact = new Intent(getActivity(), PactActivity.class);
		// The user agreement is opened with "where" set to "1".
		pact.putExtra("where", "1");
		setEntry(rootView, R.id.seting_pact_rl, pact, false);
		setEntry(rootView, R.id.seting_location_rl, new Intent(getActivity(), SelectLocationActivity.class), false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((TextView) getView().findViewById(R.id.seting_city_tv)).setText(getActivity()
				.getSharedPreferences("location", Context.MODE_PRIVATE).getString("city", ""));
	}

	/** 需要登录的入口在未登录时打开登录页 */
	private void setEntry(View rootView, int id, final Intent intent, final boolean needLogin) {
		// OnSingleClickListener drops rapid repeat clicks, so a double tap does not open the
		// screen twice.
		rootView.findViewById(id).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Login is judged only by whether the stored user id passes TextUtil.isValidate;
				// rows with needLogin false skip the check.
				if (needLogin && !TextUtil.isValidate(ClientInfoConfig.getInstance(getActivity()).getUserId())) {
					Intent login = new Intent(getActivity(), LoginActivity.class);
					login.putExtra("flag", 0);
					startActivity(login);
				} else {
					startActivity(intent);
				}
			}
		});
	}
}
