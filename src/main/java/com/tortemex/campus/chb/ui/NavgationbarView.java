package com.tortemex.campus.chb.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortemex.campus.R;

/**
 * 标题栏：左边按钮、中间标题、右边按钮（layout_nav_item_right），底部分割线 divider_navigation。
 */
public class NavgationbarView extends FrameLayout {
	private TextView mTitle;
	private FrameLayout mLeftItem, mRightItem;

	public NavgationbarView(Context context) {
		this(context, null);
	}

	public NavgationbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundResource(R.color.background_navigation);
		}
		LayoutInflater.from(context).inflate(R.layout.include_frame_navigationbar, this, true);
		mTitle = (TextView) findViewById(R.id.text_title);
		mLeftItem = (FrameLayout) findViewById(R.id.layout_nav_item_left);
		mRightItem = (FrameLayout) findViewById(R.id.layout_nav_item_right);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setLeftItem(View item) {
		setItem(mLeftItem, item);
	}

	public void setRightItem(View item) {
		setItem(mRightItem, item);
	}

	/** 返回按钮：点击关闭 activity */
	public void setBackItem(final Activity activity) {
		View back = LayoutInflater.from(getContext()).inflate(R.layout.nav_back, mLeftItem, false);
		back.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				activity.finish();
			}
		});
		setLeftItem(back);
	}

	private static void setItem(FrameLayout slot, View item) {
		slot.removeAllViews();
		if (item != null) {
			slot.addView(item);
		}
	}
}
