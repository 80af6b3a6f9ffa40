/*
 * Tracks drags in onTouchEvent to grow the refresh header at the top or lift the footer at the
 * bottom. On release it starts a refresh or a load when the pull passed its threshold.
 * mPullRefreshing and mPullLoading mark a pending request until the owner calls stopRefresh,
 * stopLoadMore or setLoadAllState. While set, they keep the busy look and block a second start.
 * The footer joins on the first setAdapter, and IXListViewListener receives onRefresh and
 * onLoadMore.
 */
package com.privira.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.pulltorefresh.R;

/**
 * A ListView with pull-down-to-refresh and load-more (pull up, tap the footer, or reach it with
 * auto-load on). Its refresh header is list position 0.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Drag damping: finger distance is divided by this, so a 90 px move changes the header or
     * footer by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Footer lift in px that must be exceeded on release to load more.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private final XListViewHeader mHeader;
    private final View mHeaderContent;
    private final TextView mHeaderTime;
    private final int mHeaderHeight;
    private final XListViewFooter mFooter;
    private IXListViewListener mListener;
    /**
     * -1 means no drag is being tracked; the next MOVE then counts as zero distance.
     */
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true, mPullRefreshing;
    private boolean mEnablePullLoad, mPullLoading, mEnableAutoLoad, mFooterAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super so onScrollStateChanged can drive auto-load.
        super.setOnScrollListener(this);
        mHeader = new XListViewHeader(context);
        mHeaderContent = mHeader.findViewById(R.id.header_content);
        mHeaderTime = (TextView) mHeader.findViewById(R.id.header_hint_time);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // Not selectable, and it is always position 0; getCount includes it.
        addHeaderView(mHeader, null, false);
        mFooter = new XListViewFooter(context);
        // Content stays hidden until setPullLoadEnable(true).
        mFooter.setContentVisible(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added once, before the adapter is set, because older ListView versions accept footers
        // only before setAdapter.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clears any pending load and footer lift; the footer reacts to taps only while enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        mFooter.setBottomMargin(0);
        mFooter.setContentVisible(enable);
        mFooter.setState(XListViewFooter.STATE_NORMAL);
        mFooter.setOnClickListener(enable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        } : null);
    }

    /** With auto-load on, a scroll that stops with the footer in sight loads more. */
    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /** Shows the header refreshing and calls onRefresh at once. */
    public void autoRefresh() {
        // The header opens to full height even when refresh is disabled or already running.
        mHeader.setVisibleHeight(mHeaderHeight);
        if (mEnablePullRefresh && !mPullRefreshing) {
            startRefresh();
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeader.setState(XListViewHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooter.setState(XListViewFooter.STATE_NORMAL);
    }

    /** No more pages: the footer says so; a later pull or tap still calls onLoadMore. */
    public void setLoadAllState() {
        mPullLoading = false;
        mFooter.setState(XListViewFooter.STATE_ALL);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeader.setState(XListViewHeader.STATE_REFRESHING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooter.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void resetHeaderHeight() {
        // While refreshing, the header shrinks to at most its normal height and stays visible;
        // otherwise it collapses to 0.
        mHeader.setVisibleHeight(mPullRefreshing ? Math.min(mHeader.getVisibleHeight(), mHeaderHeight) : 0);
    }

    private boolean atBottom() {
        // Once added, the footer is the last row, so this is true when the footer is on screen.
        return getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // The header follows the finger when the list is at its top and the header is already
            // open or the finger moves down. An upward move shrinks it, clamped at 0 by
            // setVisibleHeight.
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                    && (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
                mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                if (!mPullRefreshing) {
                    mHeader.setState(mHeader.getVisibleHeight() > mHeaderHeight
                            ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                }
                // Keeps the list pinned to the header while it grows.
                setSelection(0);
            } else if (mEnablePullLoad && atBottom() && (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
                mFooter.setBottomMargin(mFooter.getBottomMargin() - (int) (deltaY / OFFSET_RADIO));
                if (!mPullLoading) {
                    mFooter.setState(mFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA
                            ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            // startRefresh runs before resetHeaderHeight, so the header stays at its height
            // instead of collapsing to 0.
            if (mEnablePullRefresh && !mPullRefreshing && mHeader.getVisibleHeight() > mHeaderHeight) {
                startRefresh();
            }
            resetHeaderHeight();
            if (mEnablePullLoad && mFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                startLoadMore();
            }
            // The footer always drops back on release, whether or not a load started.
            mFooter.setBottomMargin(0);
            break;
        default:
            break;
        }
        // Events still reach ListView, so normal scrolling and taps work.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-load needs an idle scroll, both flags on, no refresh running and the footer in
        // view.
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && mEnablePullLoad && !mPullRefreshing
                && atBottom()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
