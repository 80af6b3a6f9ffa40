/*
 * The home screen: ad pictures from AdListRequestor, a row of course-alarm cards rebuilt from the
 * alarm table on each resume, and a button that opens HomePageActivity. There is one card per
 * stored alarm in time order, plus a blank last card that opens ClockCreateActivity. The ad
 * request starts in onCreateView, and its result is drawn in onSuccess.
 */
package com.tortemex.campus.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.activitys.ClockCreateActivity;
import com.tortemex.campus.activitys.HomePageActivity;
import com.tortemex.campus.adapter.HorizListAdapter;
import com.tortemex.campus.clock.Alarm;
import com.tortemex.campus.clock.Alarms;
import com.tortemex.campus.mode.AdListItem;
import com.tortemex.campus.mode.ClockHomeItem;
import com.tortemex.campus.requestor.AdListRequestor;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.OnSingleClickListener;

import java.util.ArrayList;

/**
 * 首页：广告图片、课程提醒卡片（最后一张空卡片新建提醒）和全部功能入口
 */
public class HomePageFragment extends ClubBaseFragment {
	private static final String KEY_MODEL_REQUESTOR = "requestor";
	private AdListRequestor mAdListRequestor;
	private LinearLayout mAdLayout;
	private LinearLayout mClockLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fr_home_page, container, false);
		mAdLayout = (LinearLayout) layout.findViewById(R.id.home_ad_ll);
		mClockLayout = (LinearLayout) layout.findViewById(R.id.home_clock_ll);
		layout.findViewById(R.id.home_more_btn).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				startActivity(new Intent(getActivity(), HomePageActivity.class));
			}
		});
		// mAdListRequestor comes from setupModel. A new request is sent each time the view is
		// created.
		mAdListRequestor.request();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on resume makes alarms added or changed in another activity show up on
		// return.
		showClocks();
	}

	/** 课程提醒：已保存的闹钟各一张卡片，最后是空卡片 */
	private void showClocks() {
		ArrayList<ClockHomeItem> list = new ArrayList<ClockHomeItem>();
		// Rows come sorted by hour and then minutes.
		Cursor cursor = Alarms.getAlarmsCursor(getActivity().getContentResolver());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Alarm alarm = new Alarm(cursor);
				ClockHomeItem item = new ClockHomeItem();
				item.id = alarm.id;
				item.course = alarm.course;
				item.teacher = alarm.teacher;
				item.addr = alarm.addr;
				item.hour = alarm.hour;
				item.minutes = alarm.minutes;
				list.add(item);
			}
			cursor.close();
		}
		// The blank item always sits at the last position, which is the one given the create
		// listener below.
		list.add(new ClockHomeItem());
		HorizListAdapter adapter = new HorizListAdapter(getActivity(), list);
		// Clearing first keeps repeated resumes from stacking duplicate cards.
		mClockLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh card, which goes straight into
			// the LinearLayout without view recycling.
			View card = adapter.getView(i, null, mClockLayout);
			if (i == adapter.getCount() - 1) {
				card.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						startActivity(new Intent(getActivity(), ClockCreateActivity.class));
					}
				});
			}
			mClockLayout.addView(card);
		}
	}

	@Override
	public void onSuccess(AbstractModel model) {
		AdListItem ads = mAdListRequestor.getAdListItem();
		// A failed request or a missing column list leaves the ads already shown in place.
		if (mAdListRequestor.getLastRequestResult() != BaseClubRequestor.VShareRequestResult.SUCCESS
				|| ads.mColumnList == null) {
			return;
		}
		// One view per picture across all columns, in order; columns with no content are skipped.
		// Two columns with 3 and 2 pictures give 5 views.
		mAdLayout.removeAllViews();
		for (AdListItem.AdItem column : ads.mColumnList) {
			if (column.mConent == null) {
				continue;
			}
			for (AdListItem.AdItem.AdPic pic : column.mConent) {
				// Inflating with the parent but without attaching lets the layout params apply
				// before addView.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_ad, mAdLayout, false);
				mAsyImageLoader.loadImage((ImageView) view.findViewById(R.id.ad_iv), pic.mUrl, true);
				((TextView) view.findViewById(R.id.ad_title_tv)).setText(pic.mTitle);
				mAdLayout.addView(view);
			}
		}
	}

	@Override
	protected void setupModel() {
		mAdListRequestor = new AdListRequestor(getActivity(), this);
		mModelManageQueue.addTaskModel(KEY_MODEL_REQUESTOR, mAdListRequestor);
	}

	@Override
	protected void setImageCacheParams() {
		mImageSize = mWidth;
		// Images are cached at the fragment width under the "home" folder.
		mImageCacheDir = "home";
	}
}
