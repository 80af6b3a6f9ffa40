/*
 * Lets the user choose a location from a RegionListFragment placed in list_fl, with the navigation
 * bar supplied through a custom window title layout.
 */
package com.tortemex.campus.chb;

import android.view.Window;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.RegionListFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.lzh.MiddleActivity;

public class RegionListActivity extends MiddleActivity {

	private NavgationbarView navgationbar;
	

	@Override
	public void setContentView() {
		// requestWindowFeature must come before setContentView and setFeatureInt after it;
		// otherwise the custom title layout cannot be installed.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_region_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_navigationbar);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) this
				.findViewById(R.id.navgationbar);
		navgationbar.setTitle("选择位置");
		
		
		navgationbar.setBackItem(this);

		
		
		
		// The fragment is created afresh each time initViews runs and replaces whatever list_fl
		// held.
		RegionListFragment mRegionListFragment = RegionListFragment.newInstanse();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.list_fl, mRegionListFragment)
		.commit();


	}

	/**
	 * This only defers to the superclass and adds no work.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}


}
