/*
 * Shows the activity_bind layout on top of ClubBaseActivity, with no logic of its own.
 */
package com.tortemex.campus.activitys;

import android.os.Bundle;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;

public class PhoneBindActivity extends ClubBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
	}
}
