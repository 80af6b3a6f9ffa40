/*
 * Shows a MyFlexibleFragment list in the list_fl container beneath a navigation bar titled from
 * the my_flexible string resource.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.MyFlexibleFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;

public class MyFlexibleActivity extends BaseActivity {
	private MyFlexibleFragment mFlexibleFragment;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_myflexible);
	}


	@Override
	public void initData() {
		
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) this.findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.my_flexible));
		navgationbar.setBackItem(this);

		
		// A new fragment instance is created each time initViews runs; it replaces whatever
		// list_fl held.
		mFlexibleFragment = MyFlexibleFragment.newInstance();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.list_fl, mFlexibleFragment)
		.commit();
	}

}
