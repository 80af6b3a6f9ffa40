/*
 * Backs a list view with the requestor's data list, reading it on every call rather than copying
 * it. getView inflates media_list_item only when no recycled row is supplied, then passes the row
 * to bind. bind fills the row through the shared show helper and sets a click listener; the
 * default version handles VideoItem data and plays it.
 */
package com.tortemex.campus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.VideoPlayActivity02;
import com.tortemex.campus.mode.VideoListItem;
import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.campus.utils.AsyImageLoader;
import com.tortemex.util.ui.OnSingleClickListener;

/**
 * Rows of a video column: picture, title and length, read from the requestor's data list. A tap
 * plays the video. Subclasses show other items in the same row by overriding bind.
 */
public class VideoListAdapter extends BaseAdapter {

	protected Activity mActivity;
	private AsyImageLoader mImageFetcher;
	private BaseClubPageRequestor mRequestor;

	public VideoListAdapter(Activity activity, AsyImageLoader imageFetcher, BaseClubPageRequestor requestor) {
		super();
		this.mActivity = activity;
		this.mImageFetcher = imageFetcher;
		this.mRequestor = requestor;
	}

	@Override
	public int getCount() {
		// The count follows whatever the requestor holds right now, but the list view still
		// redraws only after notifyDataSetChanged.
		return mRequestor.getDataList().size();
	}

	@Override
	public Object getItem(int position) {
		return mRequestor.getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old picture, texts and listener until bind overwrites all of
		// them.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.media_list_item, null);
		}
		bind(convertView, getItem(position));
		return convertView;
	}

	protected void bind(View row, Object data) {
		VideoListItem.VideoItem item = (VideoListItem.VideoItem) data;
		show(row, item.mImg, item.mTitle, item.mTimeLength);
		// A new listener per bind captures the current item, so a reused row plays the video it
		// now shows.
		row.setOnClickListener(new OnVideoItemClick(mActivity, item));
	}

	/** Fills a media_list_item row: picture, title and the line below it. */
	protected void show(View row, String img, String title, String desc) {
		mImageFetcher.loadImage((ImageView) row.findViewById(R.id.media_img), img, true);
		((TextView) row.findViewById(R.id.media_title)).setText(title);
		((TextView) row.findViewById(R.id.media_desc)).setText(desc);
	}

	/**
	 * Plays one video.
	 */
	public static class OnVideoItemClick extends OnSingleClickListener {
		private Activity mActivity;
		private VideoListItem.VideoItem mItem;

		public OnVideoItemClick(Activity activity, VideoListItem.VideoItem item) {
			super();
			this.mActivity = activity;
			this.mItem = item;
		}

		@Override
		public void onSingleClick(View v) {
			// Title and source become the player's title and videourl extras.
			mActivity.startActivity(VideoPlayActivity02.getIntent(mActivity, mItem.mTitle, mItem.mSource));
		}
	}
}
