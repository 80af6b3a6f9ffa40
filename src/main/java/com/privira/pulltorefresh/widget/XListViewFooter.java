/*
 * Load-more footer of XListView. It inflates one content view and gives it one of four looks
 * through setState. During a pull up, XListView lifts the content with its bottom margin. It hides
 * the content entirely while load-more is off.
 */
package com.privira.pulltorefresh.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privira.pulltorefresh.R;

/**
 * The load-more footer of XListView. A pull up lifts it by a bottom margin.
 */
public class XListViewFooter extends LinearLayout {
    /**
     * NORMAL shows the normal hint. READY adds the arrow and the ready hint. LOADING shows only
     * the progress bar, with the hint INVISIBLE so the height holds. ALL shows the all-loaded
     * hint.
     */
    public static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2, STATE_ALL = 3;

    private final View mContent;
    private final View mProgressBar, mArrow;
    private final TextView mHintText;

    public XListViewFooter(Context context) {
        super(context);
        // Inflated with this as parent but not attached, so the layout params are LinearLayout
        // ones; the margin methods cast to that type.
        mContent = LayoutInflater.from(context).inflate(R.layout.vw_footer, this, false);
        addView(mContent);
        mProgressBar = findViewById(R.id.footer_progressbar);
        mHintText = (TextView) findViewById(R.id.footer_hint_text);
        mArrow = findViewById(R.id.footer_arrow);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mArrow.setVisibility(state == STATE_READY ? View.VISIBLE : View.GONE);
        mHintText.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
        mHintText.setText(state == STATE_READY ? R.string.footer_hint_load_ready
                : state == STATE_ALL ? R.string.footer_hint_load_all : R.string.footer_hint_load_normal);
    }

    public void setBottomMargin(int margin) {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Negative values clamp to 0, so a downward drag never pushes the content below its rest
        // position.
        lp.bottomMargin = Math.max(margin, 0);
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    /** Shows or hides the footer's content (when load-more is off). */
    public void setContentVisible(boolean visible) {
        mContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
