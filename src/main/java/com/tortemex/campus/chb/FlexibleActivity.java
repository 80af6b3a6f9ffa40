/*
 * Photo-sharing home screen: sets up a custom window title holding the navigation bar, adds a
 * search button that opens FlexibleSearchActivity, and puts a new FlexibleFragment into the
 * list_fl container.
 */
package com.tortemex.campus.chb;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.FlexibleFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.util.ui.OnSingleClickListener;

/**
 * @Title: FlexibleActivity.java
 * @Package com.tortemex.campus.chb
 * @Description: 晒图首页
 */
public class FlexibleActivity  extends BaseActivity{
	
	@Override
	public void setContentView() {
		//使用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Android requires the custom-title feature to be requested before setContentView. The
		// title layout can only be applied after the content is set.
		setContentView(R.layout.act_notice);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		//初始化nav标题
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("晒图");
		navgationbar.setBackItem(this);

		//初始化nav右边的搜索
		View searchItem = LayoutInflater.from(this).inflate(R.layout.nav_search,
				null);
		searchItem.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				//搜索界面的跳转
				startActivity(new Intent(getBaseContext(),FlexibleSearchActivity.class));
			}
		});
		// The search item gets its click listener before the navigation bar takes it as the
		// right-hand item.
		navgationbar.setRightItem(searchItem);

		//晒图主页面
		FlexibleFragment mFlexibleFragment = FlexibleFragment.newInstance();
		// 将页面填充到list_fl里面
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.list_fl, mFlexibleFragment).commit();
	}

}
