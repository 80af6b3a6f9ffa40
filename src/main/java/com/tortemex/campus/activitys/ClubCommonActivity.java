/*
 * Hosts a single CommonFragment for one club below a navigation bar with a back item. Callers
 * build the launch intent with getIntent, which stores the club id under club_id. onCreate reads
 * that id back and passes it to the fragment, which it places in layout_content.
 */
package com.tortemex.campus.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.fragments.CommonFragment;
import com.tortemex.util.ui.NavgationbarView;

public class ClubCommonActivity extends ClubBaseActivity {
    private static final String KEY_CLUB_ID = "club_id";

    /**
     * Launch this screen through this helper. onCreate calls getExtras() without a null check, so
     * an intent with no extras makes it fail with a NullPointerException.
     */
    public static Intent getIntent(Context activity, String id) {
        Intent intent = new Intent(activity, ClubCommonActivity.class);
        intent.putExtra(KEY_CLUB_ID, id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_single);
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        // Hides the bar's divider line.
        navgationbar.findViewById(R.id.divider_navigation).setVisibility(View.GONE);
        navgationbar.setBackItem(this);
        navgationbar.setTitle("活动");
        CommonFragment mCommonFragment = CommonFragment.getInstance(getIntent().
                getExtras().
                getString(KEY_CLUB_ID));
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.layout_content,
                        mCommonFragment).
                commit();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
