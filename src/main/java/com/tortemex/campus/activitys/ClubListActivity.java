/*
 * Shows the club activity list: a single-content layout with a titled navigation bar, and a
 * ClubActivityFragment added into its content container when the activity is created.
 */
package com.tortemex.campus.activitys;

import android.os.Bundle;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.fragments.ClubActivityFragment;
import com.tortemex.util.ui.NavgationbarView;

/**
 * 社团活动列表页
 */
public class ClubListActivity extends ClubBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain both navgationbar and layout_content, since the lines below look
        // them up by id.
        setContentView(R.layout.base_activity_single);
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        navgationbar.setBackItem(this);
        navgationbar.setTitle("活动");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_content, new ClubActivityFragment()).commit();
    }
}
