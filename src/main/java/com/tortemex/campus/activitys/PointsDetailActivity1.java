/*
 * Hosts a PointsDetailFragment under a navigation bar titled from R.string.title_pointproduct. The
 * static getIntent builds the launching intent with the id extra, which onCreate reads back and
 * passes to the fragment. The bar's back item and the hardware back key take the same exit: they
 * open VSharePointActivity and then finish this activity.
 */
package com.tortemex.campus.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.fragments.PointsDetailFragment;
import com.tortemex.util.ui.NavgationbarView;
import com.tortemex.util.ui.OnSingleClickListener;

public class PointsDetailActivity1 extends ClubBaseActivity {

    private final static String KEY_ID = "id";
    
    /**
     * Launch through this factory, because onCreate reads KEY_ID from getExtras(), and Android
     * returns null there when the intent carries no extras.
     */
    public static Intent getIntent(Context context, int id) {
        Intent it = new Intent(context, PointsDetailActivity1.class);
        it.putExtra(KEY_ID, id);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_single);
        NavgationbarView navigationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        navigationbar.setTitle(getString(R.string.title_pointproduct));
        View view =  LayoutInflater.from(this).inflate(R.layout.nav_back, null);
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
            	// Starts VSharePointActivity as a new screen before finishing this one, rather
            	// than simply popping back to whatever launched it.
            	startActivity(new Intent(getBaseContext(),VSharePointActivity.class));
                PointsDetailActivity1.this.finish();
            }
        });
        navigationbar.setLeftItem(view);
        PointsDetailFragment fragment = PointsDetailFragment.getInstance(getIntent().getExtras().getInt(KEY_ID));
        // The fragment is added to R.id.layout_content, the container inside base_activity_single.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_content, fragment).commit();
    }

    @Override
    public void finish() {
        sActivityStack.size();
        super.finish();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
		switch (keyCode) {
			// Back is handled here without calling super, and flag stays false; only other keys
			// return super's result.
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(getBaseContext(),VSharePointActivity.class));
				finish();
				break;
			default:
				flag =  super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
