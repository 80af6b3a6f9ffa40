/*
 * Subclass of this package's navigation bar that adds no behaviour. It only passes both
 * constructors through, so its own class name is all that sets it apart in layouts.
 */
package com.tortemex.campus.chb.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 大图详情页的标题栏（深色背景，见 include_navigationbar_image_detail），只用到返回按钮。
 */
public class NavgationbarView02 extends NavgationbarView {

	public NavgationbarView02(Context context) {
		super(context);
	}

	public NavgationbarView02(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
