package com.tortemex.campus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can sit inside another scrolling view: while the finger moves sideways the
 * parents are kept from taking the gesture; an up-and-down move is left to them.
 */
public class ChildViewPager extends ViewPager {
    private float mDownX, mDownY;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            getParent().requestDisallowInterceptTouchEvent(
                    Math.abs(ev.getX() - mDownX) >= Math.abs(ev.getY() - mDownY));
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
