/*
 * Builds the news screen: one tab per news column, with a pager page for each holding a
 * NewsListFragment for that column's id. The pager and the tab bar stay in step both ways: the
 * adapter, given the tab bar and set as the page-change listener, follows swipes, and a tab tap
 * moves the pager.
 */
package com.tortemex.campus.chb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortemex.campus.R;
import com.tortemex.campus.adapter.PagerSliderCircleAdapter;
import com.tortemex.campus.widget.ChildViewPager;
import com.tortemex.util.ui.SlideTabbarCircleView;

import java.util.LinkedList;

/**
 * 资讯：每个栏目一个标签页，页里是该栏目的 NewsListFragment
 */
public class NewsFragment extends BaseFragment {

	/** 栏目名称与栏目 id，顺序一致 */
	private static final String[] COLUMN_TITLE = { "行", "美", "娱", "讯" };
	/**
	 * COLUMN_ID and COLUMN_TITLE must have the same length and order, because page i shows
	 * COLUMN_ID[i] under the tab COLUMN_TITLE[i].
	 */
	private static final String[] COLUMN_ID = { "3", "4", "8", "10" };

	public static NewsFragment newInstance() {
		return new NewsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_news, null);
		LinkedList<Fragment> subPageFragments = new LinkedList<Fragment>();
		// Pages are built from COLUMN_ID and tabs from COLUMN_TITLE, so a column added to only one
		// array leaves a page with no tab or a tab with no page.
		for (int idx = 0; idx < COLUMN_ID.length; idx++) {
			subPageFragments.add(new NewsListFragment(COLUMN_ID[idx]));
		}

		SlideTabbarCircleView slideTabbar = (SlideTabbarCircleView) view.findViewById(R.id.tab_slidebar);
		final ChildViewPager pager = (ChildViewPager) view.findViewById(R.id.pager_content);
		slideTabbar.setHintBackground(R.drawable.background_slidebar_hint1);
		// Normal and active tabs use the same dimension, so the selected tab changes colour but
		// not size.
		slideTabbar.setNormalTextSizeFromDimen(getResources().getDimensionPixelSize(R.dimen.font_slidebar));
		slideTabbar.setActiveTextSizeFromDimen(getResources().getDimensionPixelSize(R.dimen.font_slidebar));
		slideTabbar.setBackground(R.drawable.club_tab_unpressed);
		slideTabbar.setNormalTextColor(R.color.font_slidebar_nag);
		slideTabbar.setActiveTextColor(R.color.font_slidebar_pos);

		// Pages are nested fragments, so the child fragment manager owns them and they follow this
		// fragment's lifecycle.
		PagerSliderCircleAdapter mAdapter = new PagerSliderCircleAdapter(getChildFragmentManager(),
				subPageFragments, slideTabbar);
		pager.setAdapter(mAdapter);
		// The adapter also listens for page changes, which is how a swipe updates the tab bar.
		pager.setOnPageChangeListener(mAdapter);
		slideTabbar.addTabsByTabs(new SlideTabbarCircleView.OnTabSelectedListener() {

			@Override
			public void onSelected(int which) {
				// The tab index maps straight to the pager index.
				pager.setCurrentItem(which);
			}
		}, COLUMN_TITLE);
		return view;
	}
}
