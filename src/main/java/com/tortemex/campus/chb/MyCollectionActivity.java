/*
 * Shows the user's collection list by placing a new MyCollectionFragment in the list_fl container
 * under a titled navigation bar with a back item.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.MyCollectionFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;

public class MyCollectionActivity extends BaseActivity {
	private MyCollectionFragment mMyCollectionFragment;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_mycollction);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) this.findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.my_collection));
		navgationbar.setBackItem(this);
		
		// replace swaps out any fragment already in list_fl, so the container holds only this
		// list.
		mMyCollectionFragment = MyCollectionFragment.newInstance();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.list_fl, mMyCollectionFragment)
		.commit();
		
	}

}
