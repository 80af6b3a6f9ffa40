/*
 * Builds the points market screen from a column list fetched over the network. onCreate shows a
 * processing state and starts PointsColumnRequestor, and the onSuccess and onFailed overrides
 * handle its outcome. On success each column becomes a tab title plus a PointsListFragment keyed
 * by its cid, and one PagerSliderCircleAdapter links the tab bar and the ChildViewPager. On
 * failure an error state appears, and its retry action shows the processing state and repeats the
 * same request.
 */
package com.tortemex.campus.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.adapter.PagerSliderCircleAdapter;
import com.tortemex.campus.fragments.PointsListFragment;
import com.tortemex.campus.mode.PointsColumnListItem;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.requestor.PointsColumnRequestor;
import com.tortemex.campus.widget.ChildViewPager;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.campus.widget.state.ProcessingRequestState;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.NavgationbarView;
import com.tortemex.util.ui.SlideTabbarCircleView;
import com.tortemex.util.ui.StateView;

import java.util.LinkedList;
import java.util.List;

/**
 * Points market: one tab and one pager page for each point column.
 */
public class VSharePointActivity extends ClubBaseActivity implements StateView.State.OnStateActionListener {
    private PointsColumnRequestor mColumnRequestor;
    private StateView mStateView;
    private ProcessingRequestState mProcessingRequestState;
    private ErrorRequestState mErrorRequestState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_lecture);
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        navgationbar.setTitle(getString(R.string.title_pointmarket));
        navgationbar.setBackItem(this);
        mStateView = (StateView) findViewById(R.id.stateview);
        mProcessingRequestState = new ProcessingRequestState(this);
        mErrorRequestState = new ErrorRequestState(this, this);
        mStateView.setState(mProcessingRequestState);
        mColumnRequestor = new PointsColumnRequestor(this, this);
        mModelManageQueue.addTaskModel("requestor", mColumnRequestor);
        mColumnRequestor.request();
    }

    @Override
    public void onSuccess(AbstractModel model) {
        // This runs before the result check, so getItem must already return a PointsColumnListItem
        // here; a non-null item whose mColumnList is null is handled just below.
        List<PointsColumnListItem.PointsColumnItem> columns = ((PointsColumnListItem) mColumnRequestor.getItem()).mColumnList;
        // A non-SUCCESS result and a missing list both go to onFailed with ERROR_RESULT, which
        // shows the retry state. An empty list passes and produces no tabs and no pages.
        if (mColumnRequestor.getLastRequestResult() != BaseClubRequestor.VShareRequestResult.SUCCESS || columns == null) {
            onFailed(model, AbstractModel.ERROR_RESULT);
            return;
        }
        mStateView.dismiss();
        LinkedList<Fragment> pages = new LinkedList<Fragment>();
        // Titles and pages are filled in one loop, so tab i and page i always come from the same
        // column; with two columns, tab 1 shows the second column's name and page 1 lists that
        // column's cid.
        String[] titles = new String[columns.size()];
        for (int idx = 0; idx < titles.length; idx++) {
            titles[idx] = columns.get(idx).mColumnName;
            pages.add(PointsListFragment.getInstance(columns.get(idx).mCid));
        }
        SlideTabbarCircleView slideTabbar = (SlideTabbarCircleView) findViewById(R.id.tab_slidebar);
        final ChildViewPager pager = (ChildViewPager) findViewById(R.id.pager_content);
        slideTabbar.setHintBackground(R.drawable.background_slidebar_hint1);
        // Normal and active text use the same dimension, so the selected tab differs from the
        // others only in color.
        slideTabbar.setNormalTextSizeFromDimen(getResources().getDimensionPixelSize(R.dimen.font_slidebar));
        slideTabbar.setActiveTextSizeFromDimen(getResources().getDimensionPixelSize(R.dimen.font_slidebar));
        slideTabbar.setBackground(R.drawable.club_tab_unpressed);
        slideTabbar.setNormalTextColor(R.color.font_slidebar_nag);
        slideTabbar.setActiveTextColor(R.color.font_slidebar_pos);
        // Two links keep tabs and pages in step: the adapter, set as page listener, moves the tab
        // bar when pages change, and the tab listener below moves the pager when a tab is picked.
        PagerSliderCircleAdapter adapter = new PagerSliderCircleAdapter(getSupportFragmentManager(), pages, slideTabbar);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(adapter);
        slideTabbar.addTabsByTabs(new SlideTabbarCircleView.OnTabSelectedListener() {
            @Override
            public void onSelected(int which) {
                pager.setCurrentItem(which);
            }
        }, titles);
    }

    @Override
    public void onFailed(AbstractModel model, int errorCode) {
        mStateView.setState(mErrorRequestState);
    }

    @Override
    public void onActionTrigger(int actionId) {
        // Only the retry action is handled. The same requestor is reused, and its outcome arrives
        // through onSuccess or onFailed again.
        if (actionId == ErrorRequestState.ACTION_RETRY) {
            mStateView.setState(mProcessingRequestState);
            mColumnRequestor.request();
        }
    }
}
