/*
 * Shows three pages in a ChildViewPager driven by a SlideTabbarCircleView, with a StateView on top
 * for the processing and error states. onCreate inflates the layout and calls initView, which sets
 * up the navigation bar and the state view before initViewpager attaches the fragments and keeps
 * tabs and pages in step in both directions. Requestor results arrive through onSuccess and
 * onFailed. A result other than SUCCESS is passed on to onFailed, which stores the requestor and
 * shows the error state, and the retry action in that state sends the stored request again.
 * getSession fetches a session id on a worker thread and saves it into ClientInfoConfig.
 */
package com.tortemex.campus.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.adapter.PagerSliderCircleAdapter;
import com.tortemex.campus.fragments.MZoneBillFragment;
import com.tortemex.campus.fragments.MZoneSearchFragment;
import com.tortemex.campus.fragments.MZoneWebFragment;
import com.tortemex.campus.net.HttpsUtil;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.widget.ChildViewPager;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.campus.widget.state.ProcessingRequestState;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.NavgationbarView;
import com.tortemex.util.ui.SlideTabbarCircleView;
import com.tortemex.util.ui.StateView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 套餐余量查询、账单查询和流量购买页面。
 */
public class MZoneActivity extends ClubBaseActivity implements StateView.State.OnStateActionListener{

	private static final String TAG = MZoneActivity.class.getSimpleName();
	
    private ViewPager mViewPager;
    private RelativeLayout topLayout;
    
    private static final String KEY_MODEL_REQUESTOR = "requestor";
    /**
     * Extra name under which getIntent stores the club id.
     */
    private static final String KEY_CLUBID = "clubId";
    private ProcessingRequestState mProcessState;
    private ErrorRequestState mErrorState;
    private StateView mStateView;
    /**
     * Set only by onFailed and read by onActionTrigger on retry; it stays null until a failure has
     * been recorded.
     */
    private BaseClubRequestor mFailedRequestor;
    
    private TextView tvTopTitle;
    private TextView tvTopDes;
    private ImageView ivTopBg;
    
    /**
     * Tab labels. The order must match the fragments added in initViewpager, because a tab's index
     * is passed straight to setCurrentItem.
     */
    public static final String[] COLUMN_TITLE = new String[] { "套餐余量", "账单查询","流量购买"};
    
    private ArrayList<Fragment> fragments;
    /**
     * Static, so it is shared by every instance and outlives the activity. It holds the last
     * non-empty raw body from getSession and is written from that method's worker thread.
     */
    private static String sessionResponse = "";
    
    /**
     * MzoneLoginActivity calls this with an empty club id after a successful login.
     */
    public static Intent getIntent(Context activity, String clubId) {
        Intent intent = new Intent(activity, MZoneActivity.class);
        intent.putExtra(KEY_CLUBID, clubId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there depends on it.
        setContentView(R.layout.club_lecture);
        initView();
    }

    private void initView() {
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        View divider = navgationbar.findViewById(R.id.divider_navigation);
        divider.setVisibility(View.VISIBLE);
        navgationbar.setBackItem(this);
        navgationbar.setTitle("套餐查询");
        
        mStateView = (StateView) findViewById(R.id.stateview);
        mStateView.setVisibility(View.VISIBLE);
        
        mProcessState = new ProcessingRequestState(this);
        mErrorState = new ErrorRequestState(this,this);
        // Setting the processing state and dismissing it at once leaves the pages visible at
        // start, with both state objects already built for reuse.
        mStateView.setState(mProcessState);
        mStateView.dismiss();
        initViewpager();
    }
	
    @SuppressLint("ResourceAsColor")
	private void initViewpager(){
        // The position in this list is the page index: 0 is search, 1 is bill and 2 is web.
        LinkedList<Fragment> subPageFragments = new LinkedList<Fragment>();
        MZoneSearchFragment searchFragment = new MZoneSearchFragment();
        MZoneBillFragment billFragment = new MZoneBillFragment();
        MZoneWebFragment webFragment = new MZoneWebFragment();
        subPageFragments.add(searchFragment);
        subPageFragments.add(billFragment);
        subPageFragments.add(webFragment);
        final SlideTabbarCircleView slideTabbar = (SlideTabbarCircleView) findViewById(R.id.tab_slidebar);
        final ChildViewPager pager = (ChildViewPager) findViewById(R.id.pager_content);
        slideTabbar.setHintBackground(R.drawable.background_slidebar_hint1);
        slideTabbar.setNormalTextSizeFromDimen(getResources().getDimensionPixelSize(R.dimen.font_slidebar));
        slideTabbar.setActiveTextSizeFromDimen(getResources().getDimensionPixelSize(R.dimen.font_slidebar));
        slideTabbar.setBackground(R.drawable.club_tab_unpressed);
        slideTabbar.setNormalTextColor(R.color.font_slidebar_nag);
        slideTabbar.setActiveTextColor(R.color.font_slidebar_pos);
        
        // The adapter also gets the tab bar and serves as the page-change listener, so a swipe
        // updates the tabs. The tab listener below covers the other direction.
        PagerSliderCircleAdapter mAdapter = new PagerSliderCircleAdapter(getSupportFragmentManager(), subPageFragments, slideTabbar);
        pager.setAdapter(mAdapter);
        pager.setOnPageChangeListener(mAdapter);

        slideTabbar.addTabsByTabs(new SlideTabbarCircleView.OnTabSelectedListener() {
            @Override
            public void onSelected(int which) {
                // For example, tapping the second title (index 1) shows billFragment.
                pager.setCurrentItem(which);
            }
        }, COLUMN_TITLE);
    }
    
	@Override
	public void onActionTrigger(int actionId) {
		// 201: retry action from the error state
		if(actionId == ErrorRequestState.ACTION_RETRY) {
            // Retry switches back to the processing state and sends the failed request again.
            mStateView.setState(mProcessState);
            mFailedRequestor.request();
        } 
	}
	
	@Override
	public void onSuccess(AbstractModel model) {
		// Assumes every model reported here is a BaseClubRequestor; any other type throws
		// ClassCastException.
		BaseClubRequestor requestor = ((BaseClubRequestor) model);
		if(requestor.getLastRequestResult() != BaseClubRequestor.VShareRequestResult.SUCCESS) {
			// A request that completed but returned a non-SUCCESS result is treated like a failure
			// with ERROR_RESULT, so it also gets the retry screen.
			onFailed(model, AbstractModel.ERROR_RESULT);
		} else {
			mStateView.dismiss();
		}
	}
	
	/**
	 * Posts the stored agreement and a fixed app name on a new thread. A non-empty reply is cached
	 * raw, and when its code is "100" the session_app value goes into ClientInfoConfig. Network
	 * and JSON exceptions are printed and nothing is shown to the user.
	 */
	private void getSession(){
		List<NameValuePair> pairs = new LinkedList<NameValuePair>(); 
		pairs.add(new BasicNameValuePair("agreement_app", ClientInfoConfig.getInstance(getBaseContext()).getAgreement()));
		pairs.add(new BasicNameValuePair("name_app", "MzoneClub"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String sessionResponse = HttpsUtil.sessionHttpsPost2("https://wap.cq.10086.cn/sessionhandler.jsp?listener=getSessionId", pairs);
					if (!TextUtils.isEmpty(sessionResponse)) {
						// The local variable shadows the static field, so the class name is needed
						// to write the field.
						MZoneActivity.sessionResponse = sessionResponse;
						JSONObject jsonObject = new JSONObject(sessionResponse);
						String code = jsonObject.optString("code");
						if (!TextUtils.isEmpty(code)) {
							if (code.equals("100")) {
								String sessionApp = jsonObject.optString("session_app");
								ClientInfoConfig.getInstance(getBaseContext()).setSession(sessionApp);
							} else if (code.equals("0")) {
							}
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}).start();
	}
	
	@Override
	public void onFailed(AbstractModel model, int errorCode) {
		// The error code is not used; only the requestor is kept so that retry can resend it.
		mFailedRequestor = (BaseClubRequestor) model;
		mStateView.setState(mErrorState);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
}
