/*
 * Feeds a ViewPager from a fixed list of fragments. When it is also registered as the pager's page
 * listener, it passes scroll progress and the settled page on to a SlideTabbarCircleView, so the
 * tab indicator follows the pages.
 */
package com.tortemex.campus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortemex.util.ui.SlideTabbarCircleView;

import java.util.List;

/**
 * Pages over a fixed fragment list. As the pager's page listener it moves the tab bar's
 * highlight along with the pages.
 */
public class PagerSliderCircleAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * The list is kept as passed, not copied, so getCount reflects its current size.
     */
    private final List<Fragment> mFragments;
    private final SlideTabbarCircleView mTabbar;

    public PagerSliderCircleAdapter(FragmentManager fm, List<Fragment> fragments, SlideTabbarCircleView tabbar) {
        super(fm);
        mFragments = fragments;
        mTabbar = tabbar;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 to 1 between page position and position + 1; for example, 0.5
        // with position 2 means halfway from page 2 to page 3.
        mTabbar.onPageScrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        mTabbar.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
