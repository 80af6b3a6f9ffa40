package com.tortemex.util.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on the first tap only; further taps within MIN_INTERVAL ms are
 * dropped, so a quick double tap does not start a screen or a request twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    public static final long MIN_INTERVAL = 500;
    private long mLastClick = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick < MIN_INTERVAL) {
            return;
        }
        mLastClick = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
