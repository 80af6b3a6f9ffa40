/*
 * Lays out one equal-width TextView per title in a horizontal row and draws a drawable hint behind
 * the tab the pager is showing. Two pieces of state are kept apart: mCurrent picks the tab that
 * gets the active colour and size, while mHintPosition and mHintOffset place the hint, which may
 * sit between tabs during a swipe. setCurrentTab sets both and snaps the hint onto the tab, while
 * onPageScrolled moves only the hint. The text style setters store a value and restyle the
 * existing tabs at once, so they work before or after addTabsByTabs.
 */
package com.tortemex.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs with a hint background behind the active one. The hint follows the pager
 * through onPageScrolled; setCurrentTab marks the active tab.
 */
public class SlideTabbarCircleView extends LinearLayout {
    private Drawable mHint;
    /**
     * Colours are held as resolved ARGB ints rather than resource ids; the colour setters resolve
     * an id before storing it.
     */
    private int mNormalColor = 0xff666666, mActiveColor = Color.WHITE;
    /**
     * Both sizes are in pixels and are applied with COMPLEX_UNIT_PX; the constructor starts them
     * at 14sp converted to pixels.
     */
    private float mNormalSize, mActiveSize;
    /**
     * mHintPosition plus mHintOffset is the hint's left edge measured in tab widths; position 1
     * with offset 0.5 puts it halfway between the second and third tabs.
     */
    private int mCurrent, mHintPosition;
    private float mHintOffset;

    public SlideTabbarCircleView(Context context) {
        this(context, null);
    }

    public SlideTabbarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A ViewGroup skips onDraw by default, so without this flag the hint would never be drawn.
        setWillNotDraw(false);
        mNormalSize = mActiveSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
    }

    public void setHintBackground(int drawableRes) {
        mHint = getResources().getDrawable(drawableRes);
        invalidate();
    }

    /** @param px a size in pixels, as Resources.getDimensionPixelSize gives it */
    public void setNormalTextSizeFromDimen(int px) {
        mNormalSize = px;
        updateTabs();
    }

    public void setActiveTextSizeFromDimen(int px) {
        mActiveSize = px;
        updateTabs();
    }

    public void setBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    public void setNormalTextColor(int colorRes) {
        mNormalColor = getResources().getColor(colorRes);
        updateTabs();
    }

    public void setActiveTextColor(int colorRes) {
        mActiveColor = getResources().getColor(colorRes);
        updateTabs();
    }

    /** Makes one tab per title; a tap marks the tab and tells the listener its index. */
    public void addTabsByTabs(final OnTabSelectedListener listener, String[] titles) {
        // Tabs are rebuilt from scratch, so repeated calls replace the old tabs instead of adding
        // more.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // A final copy of i is captured so that each tab's listener reports its own index.
            final int which = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(which);
                    if (listener != null) {
                        listener.onSelected(which);
                    }
                }
            });
            // Zero width with weight 1 splits the row into equal shares, which onDraw relies on
            // when it divides the width by the tab count.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The earlier current index is kept while it still fits; with fewer titles it clamps to
        // the last tab, for example 3 with two titles becomes 1, and with no titles it becomes -1,
        // which matches no tab.
        setCurrentTab(Math.min(mCurrent, titles.length - 1));
    }

    public void setCurrentTab(int which) {
        mCurrent = which;
        // An offset of 0 puts the hint exactly on the chosen tab and ends any in-between position
        // left by a swipe.
        onPageScrolled(which, 0);
        updateTabs();
    }

    /** Moves the hint to lie between tab position and the next one, by offset (0..1). */
    public void onPageScrolled(int position, float offset) {
        mHintPosition = position;
        mHintOffset = offset;
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == mCurrent ? mActiveColor : mNormalColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == mCurrent ? mActiveSize : mNormalSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHint != null && getChildCount() > 0) {
            // Example: a width of 300 with 3 tabs gives 100 per tab; position 1 with offset 0.5
            // puts left at 150, and the inset trims an eighth of the height from every side of the
            // hint.
            float width = (float) getWidth() / getChildCount();
            int left = (int) ((mHintPosition + mHintOffset) * width);
            int inset = getHeight() / 8;
            mHint.setBounds(left + inset, inset, (int) (left + width) - inset, getHeight() - inset);
            mHint.draw(canvas);
        }
    }

    public interface OnTabSelectedListener {
        void onSelected(int which);
    }
}
