/*
 * Decides at launch whether to show the two-image guide or go straight to MainActivity, using a
 * launch counter kept under the key WelcomeActivity in the preferences file of the same name. The
 * first launch writes 1 and shows the guide; each later launch increments the count and opens
 * MainActivity at once. Tapping the first image reveals the second, and tapping the second opens
 * MainActivity.
 */
package com.tortemex.campus.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.MainActivity;
import com.tortemex.campus.utils.ClientInfoConfig;

public class WelcomeActivity extends  ClubBaseActivity  implements View.OnClickListener{
    private ImageView mImageView1,mImageView2;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        {
            super.onCreate(savedInstanceState);
              sharedPreferences = this.getSharedPreferences("WelcomeActivity", MODE_PRIVATE);
            editor=sharedPreferences.edit();
            ClientInfoConfig.getInstance(getBaseContext()).setOnPush(true);
            // Whether the key exists is the first-run test; the value is only a count, so a stored
            // 3 becomes 4 on this launch.
            if(sharedPreferences.contains("WelcomeActivity")){
                setContentView(R.layout.activity_guide);
                int num= sharedPreferences.getInt("WelcomeActivity",0);
                editor.putInt("WelcomeActivity",++num);
                editor.commit();
                openMainActivity();
            }else{
                editor.putInt("WelcomeActivity",1);
                editor.commit();
                setContentView(R.layout.activity_guide);
                initView();
                setListener();
            }
        }
    }
    private void setListener() {
        mImageView1.setOnClickListener(this);
        mImageView2.setOnClickListener(this);
    }
    private void initView() {
        mImageView1= (ImageView) findViewById(R.id.iv_welcome1);
        mImageView2= (ImageView) findViewById(R.id.iv_welcome2);
    }
    /**
     * Starts MainActivity, writes isFirstIn false to a separate first_pref file, then finishes, so
     * back from MainActivity does not return here. This replaces the sharedPreferences field with
     * that other file.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        sharedPreferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.commit();
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_welcome1:
                // Swaps the guide images: the second is shown and the first removed, so the next
                // tap lands on the second image.
                mImageView2.setVisibility(View.VISIBLE);
                mImageView1.setVisibility(View.GONE);
                break;
            case R.id.iv_welcome2:
                openMainActivity();
                break;
        }
    }
}
