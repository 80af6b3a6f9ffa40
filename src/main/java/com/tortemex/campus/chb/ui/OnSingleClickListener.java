package com.tortemex.campus.chb.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：MIN_INTERVAL 毫秒内的再次点击被丢弃，只有第一次传给 onSingleClick。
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
