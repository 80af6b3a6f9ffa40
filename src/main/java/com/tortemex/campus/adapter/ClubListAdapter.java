/*
 * Shows club rows whose data lives in a SchoolActivityRequestor, not in the adapter, so the count
 * and the items are read from that requestor's list on every call. getView inflates or recycles a
 * row, caches its views in a ClubListHolder, binds the first activity of the row's entry and
 * attaches an OnClubItemClick to the image. That listener opens a web page when the activity has a
 * web URL, and the club detail screen otherwise.
 */
package com.tortemex.campus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.activitys.ClubCommonActivity;
import com.tortemex.campus.activitys.WebH5Activity;
import com.tortemex.campus.mode.ClubListItem;
import com.tortemex.campus.requestor.SchoolActivityRequestor;
import com.tortemex.campus.utils.AsyImageLoader;
import com.tortemex.util.Utility;
import com.tortemex.util.ui.OnSingleClickListener;

public class ClubListAdapter extends BaseAdapter {

	private Activity mActivity;
	private AsyImageLoader mImageFetcher;
	/**
	 * Owns the data; the adapter keeps no copy of the list.
	 */
	private SchoolActivityRequestor mClubRequestor;
	
	public ClubListAdapter(Activity activity, AsyImageLoader imageFetcher, SchoolActivityRequestor requestor) {
		super();
		this.mActivity = activity;
		this.mImageFetcher = imageFetcher;
		this.mClubRequestor = requestor;
	}
	@Override
	public int getCount() {
		return mClubRequestor.getDataList().size();
	}

	@Override
	public Object getItem(int position) {
		return mClubRequestor.getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClubListHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout root's own layout params, which is why
			// explicit AbsListView params are set below.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.club_list_item, null);
			holder = new ClubListHolder();
			holder.mLayoutView = (ViewGroup)convertView.findViewById(R.id.club_list_layout);
			holder.mClubImagebg = (ImageView)convertView.findViewById(R.id.club_iv_bg);			
			holder.mAddr = (TextView)convertView.findViewById(R.id.club_tv_right);			
			holder.mTitle = (TextView)convertView.findViewById(R.id.club_tv_above);
			holder.mDetail = (TextView)convertView.findViewById(R.id.club_tv_bottom);
			// The tag keeps the holder for recycling, and the height below is set only on newly
			// inflated rows: a 1080-pixel-wide screen gives 540-pixel rows, with the int cast
			// truncating the float result.
			convertView.setTag(holder);	
			// item height is half of the screen width
			holder.mLayoutView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT , (int)(Utility.getScreenWidth(mActivity)/2f)));
		} else {
			holder = (ClubListHolder)convertView.getTag();
		}		
		SchoolActivityRequestor.VideosListViewItem videosItem = (SchoolActivityRequestor.VideosListViewItem) getItem(position);
		// Only the first element of the entry's list is bound, cast to ClubListItem.ActivityItem.
		ClubListItem.ActivityItem item = (ClubListItem.ActivityItem) videosItem.getVideos().get(0);				
		//load image
		mImageFetcher.loadImage(holder.mClubImagebg, item.mImg, true);
		//set data		
		holder.mAddr.setText("hello");
		holder.mDetail.setText(item.mDesc);
		holder.mTitle.setText(item.mTitle);
		//set on click
		holder.mClubImagebg.setOnClickListener(new OnClubItemClick(mActivity, item));
		return convertView;
	}
	
	private class ClubListHolder {
		private ViewGroup mLayoutView;
		private ImageView mClubImagebg;	
		private TextView mAddr;
		private TextView mTitle;
		private TextView mDetail;				
	}
	
	/**
	 * Static, so it holds only the activity and item passed in, not the adapter.
	 */
	public static class OnClubItemClick extends OnSingleClickListener {
		private Activity mActivity;
		private ClubListItem.ActivityItem mItem;
		
		public OnClubItemClick(Activity activity, ClubListItem.ActivityItem item) {
			super();
			this.mActivity = activity;
			this.mItem = item;
		}

		@Override
		public void onSingleClick(View v) {			
			// A null item or an id of 0 makes the click do nothing.
			if (null != mItem && mItem.mId != 0) {
				// A non-null, non-empty web URL takes precedence over the id; the title is passed
				// as text, so a null title arrives as "null".
				if(mItem.mWebUrl!=null&&!mItem.mWebUrl.equals("")){
					mActivity.startActivity(WebH5Activity.getIntent(mActivity, mItem.mWebUrl, ""+mItem.mTitle));
				}else{
					// jump to club detail					
					mActivity.startActivity(ClubCommonActivity.getIntent(mActivity, mItem.mId+""));					
				}
			}			
		}
	}
}
