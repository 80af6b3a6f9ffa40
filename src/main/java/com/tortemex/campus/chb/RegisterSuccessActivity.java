/*
 * Shown after registration succeeds. It hides the navigation bar's back item and offers two
 * choices, editing personal info or going to the main screen. Each choice starts the matching
 * activity and finishes this one, and pausing calls finishAll.
 */
package com.tortemex.campus.chb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.lzh.MiddleActivity;
import com.tortemex.util.ui.OnSingleClickListener;

public class RegisterSuccessActivity extends MiddleActivity {

	private NavgationbarView navgationbar;
	private Context mContext;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_register_success);
	}

	@Override
	public void initData() {
		// mContext is the activity itself and serves as the context for the two Intents below.
		mContext = this;
	}

	@SuppressLint("InflateParams")
	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) this.findViewById(R.id.navgationbar);
		navgationbar.setTitle("注册");
		navgationbar.setBackItem(this);
		
		/*
		 * 覆盖默认backItem
		 * */
		View leftView = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
		// The replacement left item has an empty click handler and is invisible, so the bar shows
		// no working back item.
		leftView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
			}
		});
		leftView.setVisibility(View.INVISIBLE);
		// setLeftItem replaces the back item installed by setBackItem just above.
		navgationbar.setLeftItem(leftView);
		

		TextView mModifyInfoBt = (TextView) this.findViewById(R.id.mModifyInfoBt);
		TextView mGoMain = (TextView) this.findViewById(R.id.mGoMain);
		
		
		mModifyInfoBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(mContext, PersonInfoActivity.class));
				// finish follows startActivity, so this screen is removed while the profile screen
				// opens.
				finish();
				
			}
		});
		
		
		
		mGoMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MainActivity.class));
				// The same order applies here: the main screen is started, then this screen is
				// finished.
				finish();
			}
		});
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Here finishAll runs after super.onPause, on every pause of the screen.
		finishAll();
	}
	
	
	
}
