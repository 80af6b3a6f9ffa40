/*
 * Draws a progress bar whose reached line, percent label and unreached line lie on one row.
 * setProgress stores the value and asks for a redraw, onMeasure makes the height fit the label,
 * and onDraw lays the three pieces out from left to right.
 */
package com.tortemex.campus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tortemex.campus.R;

/**
 * A horizontal bar with its percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label size is 10sp, converted to pixels for this screen's density.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    /** @param progress 0 to 100; other values are ignored */
    public void setProgress(int progress) {
        if (progress >= 0 && progress <= 100) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the text's span from ascent to descent plus vertical padding, and
        // resolveSize fits it to the parent's spec.
        int height = (int) (mPaint.descent() - mPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mPaint.measureText(text), gap = mPaint.getTextSize() / 4;
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), y = getHeight() / 2f;
        // Only the width left after the label and its two gaps is scaled. With a width of 300, no
        // padding, a 20 px label and textSize 30 (gap 7.5), 50% gives (300 - 20 - 15) * 0.5 =
        // 132.5. The label then starts at 140 and the unreached line at 167.5.
        float reached = left + (right - left - textWidth - 2 * gap) * mProgress / 100f;
        mPaint.setStrokeWidth(gap);
        mPaint.setColor(getResources().getColor(R.color.progress_reached));
        canvas.drawLine(left, y, reached, y, mPaint);
        // Subtracting half of descent plus ascent centres the text vertically on y.
        canvas.drawText(text, reached + gap, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        mPaint.setColor(getResources().getColor(R.color.progress_unreached));
        canvas.drawLine(reached + textWidth + 2 * gap, y, right, y, mPaint);
    }
}
