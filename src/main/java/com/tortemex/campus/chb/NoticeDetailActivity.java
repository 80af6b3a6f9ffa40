/*
 * Shows one notice's title, time and content. getInstance packs the three strings into an Intent,
 * and onCreate reads them back under the same static keys.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.util.ui.NavgationbarView;

public class NoticeDetailActivity extends ClubBaseActivity{
	private String titleTxt;
	private String timeTxt;
	private String contentTxt;
	private static String key_title = "title";
	private static String key_time = "time";
	private static String key_content = "content";
	
	/**
	 * Callers should build the launch Intent here so that the keys match what onCreate reads.
	 */
	public static Intent getInstance(Context activity,String title,String time,String content){
		Intent intent = new Intent(activity, NoticeDetailActivity.class);
		intent.putExtra(key_title, title);
		intent.putExtra(key_time, time);
		intent.putExtra(key_content, content);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras is expected to be present, as it is when the Intent comes from getInstance.
		titleTxt =getIntent().getExtras().getString(key_title);
		timeTxt= getIntent().getExtras().getString(key_time);
		contentTxt= getIntent().getExtras().getString(key_content);
		setContentView(R.layout.activity_notice_detail);
		
		NavgationbarView navigationBar = (NavgationbarView) findViewById(R.id.navgationbar);
		// The navigation layout's divider is turned visible for this screen.
		navigationBar.findViewById(R.id.divider_navigation).setVisibility(View.VISIBLE);
		navigationBar.setBackItem(this);
		navigationBar.setTitle("通知");
		
		
		TextView title = (TextView) findViewById(R.id.mNoticeTitle);
		// Each text is set only when it is non-empty; a null or empty value leaves the layout's
		// default text in place.
		if (!TextUtils.isEmpty(titleTxt)) {
			title.setText(titleTxt);
		}
		TextView time = (TextView) findViewById(R.id.mNoticeTime);
		if (!TextUtils.isEmpty(timeTxt)) {
			time.setText(timeTxt);
		}
		TextView content = (TextView) findViewById(R.id.mNoticeContent);
		if (!TextUtils.isEmpty(contentTxt)) {
			content.setText(contentTxt);
		}
	}
}
