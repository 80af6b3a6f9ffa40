/*
 * Shows the user-agreement layout under a navigation bar titled 用户协议, which means "user
 * agreement". The bar is the chb.ui NavgationbarView, and its back item is bound to this activity
 * through setBackItem.
 */
package com.tortemex.campus.activitys;

import android.os.Bundle;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.ui.NavgationbarView;

public class UserAgreementActivity extends ClubBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		NavgationbarView nav = (NavgationbarView) findViewById(R.id.navgationbar);
		nav.setTitle("用户协议");
		nav.setBackItem(this);
	}

}
