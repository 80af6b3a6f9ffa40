/*
 * Shows the news list by placing a NewsFragment in the list_fl container under a navigation bar
 * with a title and back item.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.NewsFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;

public class NewsActivity extends BaseActivity {
	
	@Override
	public void setContentView() {
		setContentView(R.layout.act_news);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) this.findViewById(R.id.navgationbar);
		navgationbar.setTitle("资讯");
		navgationbar.setBackItem(this);

		
		NewsFragment mNewsFragment = NewsFragment.newInstance();
		
		// commit schedules the replace rather than running it at once; any earlier fragment in
		// list_fl is removed.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.list_fl, mNewsFragment).commit();
		
	}
}
