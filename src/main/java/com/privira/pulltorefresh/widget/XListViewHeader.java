/*
 * Refresh header of XListView. It is a bottom-gravity LinearLayout whose inflated container starts
 * at height 0. As XListView raises the height, more of the content is revealed from its bottom
 * edge. setState switches the arrow, progress bar and hint among the normal, ready and refreshing
 * looks.
 */
package com.privira.pulltorefresh.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privira.pulltorefresh.R;

/**
 * The refresh header of XListView. Only its lower part, of the visible height, shows; a pull
 * makes it taller.
 */
public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

    private final View mContainer;
    private final ImageView mArrow;
    private final View mProgressBar;
    private final TextView mHintText;
    /**
     * -1 matches no state, so the constructor's first setState always applies.
     */
    private int mState = -1;

    public XListViewHeader(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        mContainer = LayoutInflater.from(context).inflate(R.layout.vw_header, this, false);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mArrow = (ImageView) findViewById(R.id.header_arrow);
        mProgressBar = findViewById(R.id.header_progressbar);
        mHintText = (TextView) findViewById(R.id.header_hint_text);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        // Repeated states return early, so the calls made on every move do no extra work.
        if (state == mState) {
            return;
        }
        mState = state;
        mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        // The arrow is flipped 180 degrees only in READY.
        mArrow.setRotation(state == STATE_READY ? 180 : 0);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        mHintText.setText(state == STATE_READY ? R.string.header_hint_refresh_ready
                : state == STATE_REFRESHING ? R.string.header_hint_refresh_loading
                : R.string.header_hint_refresh_normal);
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Negative heights clamp to 0, so an upward drag fully hides the header but never goes
        // further.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }
}
