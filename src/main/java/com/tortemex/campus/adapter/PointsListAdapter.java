/*
 * Reuses the video row layout for point products. bind shows each product's picture, name and
 * points, and sets a click that opens that product's detail page by id.
 */
package com.tortemex.campus.adapter;

import android.app.Activity;
import android.view.View;

import com.tortemex.campus.activitys.PointsDetailActivity1;
import com.tortemex.campus.mode.PointsProductListItem;
import com.tortemex.campus.requestor.PointsProductListRequestor;
import com.tortemex.campus.utils.AsyImageLoader;
import com.tortemex.util.ui.OnSingleClickListener;

/**
 * Rows of a point column: picture, name and points, read from the requestor's data list. A tap
 * opens the product.
 */
public class PointsListAdapter extends VideoListAdapter {

	public PointsListAdapter(Activity activity, AsyImageLoader imageFetcher, PointsProductListRequestor requestor) {
		super(activity, imageFetcher, requestor);
	}

	@Override
	protected void bind(View row, Object data) {
		// The cast assumes the requestor's list holds ProductItem objects; any other type throws
		// ClassCastException.
		final PointsProductListItem.ProductItem item = (PointsProductListItem.ProductItem) data;
		// The points value gets the 积分 suffix, so 120 shows as 120积分.
		show(row, item.mImg, item.mName, item.mPoints + "积分");
		row.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The final item is captured per bind, so a recycled row opens the product it
				// currently shows.
				mActivity.startActivity(PointsDetailActivity1.getIntent(mActivity, item.mId));
			}
		});
	}
}
