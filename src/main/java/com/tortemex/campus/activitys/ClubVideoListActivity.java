/*
 * Builds a tabbed video screen with one VideoListFragment for each column defined in
 * VideoListRequestor. The fragments are shown in a ChildViewPager below a SlideTabbarCircleView
 * tab strip. The pager adapter is also given the tab bar and is registered as the pager's
 * page-change listener. Selecting a tab calls setCurrentItem, so the tab index and the page index
 * have to match.
 */
package com.tortemex.campus.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.adapter.PagerSliderCircleAdapter;
import com.tortemex.campus.fragments.VideoListFragment;
import com.tortemex.campus.requestor.VideoListRequestor;
import com.tortemex.campus.widget.ChildViewPager;
import com.tortemex.util.ui.NavgationbarView;
import com.tortemex.util.ui.SlideTabbarCircleView;

import java.util.LinkedList;

public class ClubVideoListActivity extends ClubBaseActivity {

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        navgationbar.setTitle("视频");
        navgationbar.setBackItem(this);
        View divider = navgationbar.findViewById(R.id.divider_navigation);
        // The divider is colored and then hidden, so the color only shows if some other code makes
        // it visible again.
        divider.setBackgroundColor(getResources().getColor(R.color.background_navigation));
        divider.setVisibility(View.GONE);

        LinkedList<Fragment> subPageFragments = new LinkedList<Fragment>();
        // The loop runs over the title array but indexes the id array, so COLUMN_ID must have at
        // least as many entries as COLUMN_TITLE. Fragment i is the page for tab i.
        for (int idx = 0; idx < VideoListRequestor.COLUMN_TITLE.length; idx++) {
            VideoListFragment videoFragment = VideoListFragment.getInstance(VideoListRequestor.COLUMN_ID[idx]);
            subPageFragments.add(videoFragment);
        }

        SlideTabbarCircleView slideTabbar = (SlideTabbarCircleView) findViewById(R.id.tab_slidebar);
        final ChildViewPager pager = (ChildViewPager) findViewById(R.id.pager_content);
        slideTabbar.setHintBackground(R.drawable.background_slidebar_hint1);
        // Normal and active text get the same size, so only the text color marks the selected tab.
        slideTabbar
                .setNormalTextSizeFromDimen(getResources().getDimensionPixelSize(R.dimen.font_slidebar));
        slideTabbar
                .setActiveTextSizeFromDimen(getResources().getDimensionPixelSize(R.dimen.font_slidebar));
        slideTabbar.setBackground(R.drawable.club_tab_unpressed);
        slideTabbar.setNormalTextColor(R.color.font_slidebar_nag);
        slideTabbar.setActiveTextColor(R.color.font_slidebar_pos);

        // The fragment list order must match the title order passed to addTabsByTabs below, since
        // the two are paired by index.
        PagerSliderCircleAdapter mAdapter = new PagerSliderCircleAdapter(getSupportFragmentManager(),
                subPageFragments, slideTabbar);
        pager.setAdapter(mAdapter);
        pager.setOnPageChangeListener(mAdapter);
        slideTabbar.addTabsByTabs(new SlideTabbarCircleView.OnTabSelectedListener() {

            @Override
            public void onSelected(int which) {
                // The tab index is used directly as the pager position; for example, tab 2 shows
                // the fragment built from COLUMN_ID[2].
                pager.setCurrentItem(which);
            }
        }, VideoListRequestor.COLUMN_TITLE);
    }

}
