/*
 * A LinearLayout that shows a time as 24-hour HH:mm in its child TextView timeDisplay. In live
 * mode it registers for the per-minute ACTION_TIME_TICK broadcast while attached to a window and
 * unregisters on detach; mAttached keeps the two calls paired. setLive only takes effect if it is
 * called before the view is attached.
 */
package com.tortemex.campus.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.campus.R;

import java.util.Calendar;

/**
 * 显示一个时刻（子控件 timeDisplay）。live 时跟着现在的时间走，否则显示 updateTime 给的时间。
 */
public class DigitalClock extends LinearLayout {
    private TextView mTimeDisplay;
    private boolean mLive = true;
    private boolean mAttached;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime(Calendar.getInstance());
        }
    };

    public DigitalClock(Context context) {
        super(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child is found only after inflation, so the view must come from a layout holding
        // timeDisplay before updateTime or setTypeface is called.
        mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLive && !mAttached) {
            mAttached = true;
            // TIME_TICK is delivered only to receivers registered at runtime, not to ones declared
            // in the manifest. The immediate update fills the display without waiting up to a
            // minute.
            getContext().registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            updateTime(Calendar.getInstance());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering only what was registered avoids the IllegalArgumentException thrown for an
        // unknown receiver.
        if (mAttached) {
            mAttached = false;
            getContext().unregisterReceiver(mTimeReceiver);
        }
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public void updateTime(Calendar c) {
        // For 7:05 in the morning this shows "07:05".
        mTimeDisplay.setText(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    }

    public void setTypeface(Typeface tf) {
        mTimeDisplay.setTypeface(tf);
    }
}
