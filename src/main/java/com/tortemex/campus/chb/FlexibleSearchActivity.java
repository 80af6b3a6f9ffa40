/*
 * Hosts the flexible search list: initViews puts a new FlexibleSearchFragment into the list_fl
 * container of the act_search_flex layout, and initData loads nothing.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.FlexibleSearchFragment;

/**
 * 晒图频道
 * 
 */
public class FlexibleSearchActivity extends BaseActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.act_search_flex);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		FlexibleSearchFragment mFlexibleFragment = FlexibleSearchFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.list_fl, mFlexibleFragment).commit();

	}

}
