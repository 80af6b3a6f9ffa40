/*
 * Plays a network video full page. getIntent packs a title and an address into extras, and
 * initViews reads them back to set the navigation bar title and the VideoView source, then starts
 * playback with a MediaController attached.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.ui.NavgationbarView;

/**
 * 视频播放页：标题栏显示标题，VideoView 播放网络视频
 */
public class VideoPlayActivity02 extends BaseActivity {

	/**
	 * These extra keys must match the ones initViews reads.
	 */
	public static Intent getIntent(Context context, String title, String videourl) {
		Intent intent = new Intent(context, VideoPlayActivity02.class);
		intent.putExtra("title", title);
		intent.putExtra("videourl", videourl);
		return intent;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.act_video_play);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getIntent().getStringExtra("title"));
		navgationbar.setBackItem(this);

		VideoView videoView = (VideoView) findViewById(R.id.video_vv);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videourl")));
		// Playback starts immediately; the attached MediaController gives the user pause and seek
		// controls.
		videoView.start();
	}
}
