/*
 * Shows the about screen: the layout comes from act_about, and the navigation bar gets the about
 * title and a back item bound to this activity; no data is loaded.
 */
package com.tortemex.campus.chb;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.ui.NavgationbarView;

/**
 * @Description: 关于
 *
 */
public class AboutActivity extends BaseActivity  {

    /**
     * 导航条
     */
    private NavgationbarView navgationbar;

    @Override
    public void setContentView() {
        setContentView(R.layout.act_about);

    }
    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        //关于
        navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        navgationbar.setTitle(getString(R.string.about));
        navgationbar.setBackItem(this);

    }
}
