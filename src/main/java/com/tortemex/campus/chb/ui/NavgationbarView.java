/*
 * Gives the inherited navigation bar a class name in this package and adds no behaviour. The
 * constructor taking an AttributeSet is the one layout inflation calls, so it can be declared in
 * XML.
 */
package com.tortemex.campus.chb.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标题栏：与 com.tortemex.util.ui.NavgationbarView 相同（左边按钮、中间标题、右边按钮
 * layout_nav_item_right，底部分割线 divider_navigation）。
 */
public class NavgationbarView extends com.tortemex.util.ui.NavgationbarView {

	public NavgationbarView(Context context) {
		super(context);
	}

	public NavgationbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
