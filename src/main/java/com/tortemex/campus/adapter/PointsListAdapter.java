package com.tortemex.campus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.activitys.PointsDetailActivity1;
import com.tortemex.campus.mode.PointsProductListItem;
import com.tortemex.campus.requestor.PointsProductListRequestor;
import com.tortemex.campus.utils.AsyImageLoader;
import com.tortemex.util.ui.OnSingleClickListener;

/**
 * Rows of a point column: picture, name and points, read from the requestor's data list. A tap
 * opens the product.
 */
public class PointsListAdapter extends BaseAdapter {

	private Activity mActivity;
	private AsyImageLoader mImageFetcher;
	private PointsProductListRequestor mRequestor;

	public PointsListAdapter(Activity activity, AsyImageLoader imageFetcher, PointsProductListRequestor requestor) {
		super();
		this.mActivity = activity;
		this.mImageFetcher = imageFetcher;
		this.mRequestor = requestor;
	}

	@Override
	public int getCount() {
		return mRequestor.getDataList().size();
	}

	@Override
	public Object getItem(int position) {
		return mRequestor.getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.media_list_item, null);
		}
		final PointsProductListItem.ProductItem item = (PointsProductListItem.ProductItem) getItem(position);
		mImageFetcher.loadImage((ImageView) convertView.findViewById(R.id.media_img), item.mImg, true);
		((TextView) convertView.findViewById(R.id.media_title)).setText(item.mName);
		((TextView) convertView.findViewById(R.id.media_desc)).setText(item.mPoints + "积分");
		convertView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				mActivity.startActivity(PointsDetailActivity1.getIntent(mActivity, item.mId));
			}
		});
		return convertView;
	}
}
