/*
 * Shows the user's notices by placing a NoticeListFragment in list_fl, using a custom window title
 * layout that holds the navigation bar.
 */
package com.tortemex.campus.chb;

import android.view.Window;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.NoticeListFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;

public class NoticeActivity extends BaseActivity {
	@Override
	public void setContentView() {
		// Android requires requestWindowFeature before setContentView and setFeatureInt after it;
		// reordering these calls breaks the custom title.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_notice);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViews() {
		// The navigation bar is looked up after setContentView has installed both layouts.
		NavgationbarView navgationbar = (NavgationbarView) this.findViewById(R.id.navgationbar);
		navgationbar.setTitle("我的通知");
		navgationbar.setBackItem(this);
		
		NoticeListFragment mNoticeLisrFragment = NoticeListFragment.newInstanse();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.list_fl, mNoticeLisrFragment).commit();
		
	}

}
