/*
 * Fetches a list of package usage items from a remote HTTPS service on a background thread and
 * shows them in a list, under a header that records when the query was made. onCreateView builds
 * the views, stamps the header time and calls checkLiuLiang. The worker thread started there
 * parses the JSON reply into mzoneList and posts message 0 on success or 1 on failure to
 * MzoneHandler. The handler runs on the main thread, where onCreateView created it; it either
 * hides the loading state and calls updateDatas, which binds a fresh adapter, or it shows the
 * error state. A retry action from the error state shows the loading state again and repeats the
 * request.
 */
package com.tortemex.campus.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.adapter.MZoneSearchAdapter;
import com.tortemex.campus.mode.MzoneSearchItem;
import com.tortemex.campus.net.HttpsUtil;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.StateView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 套餐详情
 *
 */
public class MZoneSearchFragment extends ClubBaseFragment {

	private static final String KEY_MODEL_REQUESTOR = "requestor";

	/**
	 * Bundle key under which getInstance stores the cid.
	 */
	private static final String KEY_CID = "cid";
	private StateView mStateView;
	private MzoneHandler mMzoneHandler;
	private ListView mListView;
	/**
	 * The worker thread fills this list and the handler reads it after message 0; each successful
	 * request assigns a new list instead of clearing the old one.
	 */
	private ArrayList<MzoneSearchItem> mzoneList = new ArrayList<MzoneSearchItem>();
	private MZoneSearchAdapter adapter;
	private View topView;

	/**
	 * The cid goes into the arguments bundle so that it survives when the system recreates the
	 * fragment.
	 */
	public static MZoneSearchFragment getInstance(int cid) {
		MZoneSearchFragment listFragment = new MZoneSearchFragment();
		Bundle arg = new Bundle();
		arg.putInt(KEY_CID, cid);
		listFragment.setArguments(arg);
		return listFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler is created here, on the main thread, so its messages run where views may be
		// touched; it keeps only a weak reference to the activity.
		mMzoneHandler = new MzoneHandler(getActivity());
		View layout = inflater.inflate(R.layout.mzone_fragment_search, container, false);
		mStateView = (StateView) layout.findViewById(R.id.stateview);
		// The loading state stays up until the handler reports success or failure.
		mStateView.setState(mProcessingRequestState);
		mListView = (ListView) layout.findViewById(R.id.search_list);
		// The header is inflated with no parent and is attached to the list only in updateDatas,
		// once data has arrived.
		topView = LayoutInflater.from(getActivity()).inflate(R.layout.search_top, null);
		TextView text = (TextView)topView.findViewById(R.id.search_top_time);
		// The time is taken once, when the view is built; a retry does not change the text.
		String stringDate = getStringDate();
		text.setText("查询时间:" + stringDate);
		checkLiuLiang();
		return layout;
	}
	/**
	 * A new formatter is built on each call with the default locale and time zone; month, day,
	 * hour and minute are zero-padded to two digits, and hours use the 24-hour clock.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		return formatter.format(currentTime);
		}
	/**
	 * Carries the worker thread's outcome to the main thread: 0 means mzoneList holds the parsed
	 * items, 1 means the request failed. Messages that arrive after the activity has been
	 * collected are dropped.
	 */
	private class MzoneHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MzoneHandler(Activity activity) {
			this.mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:
					mStateView.dismiss();
					updateDatas(mzoneList);
					break;
				case 1:
					mStateView.setState(mErrorRequestState);
					break;
				}
			}
		}
	}
	
	/**
	 * Posts the agreement value, a fixed app name and the stored session on a new thread, keeping
	 * network work off the main thread. Every path ends in exactly one message: 0 after the list
	 * is parsed, or 1 for an empty reply, a code other than "100", or any exception.
	 */
	private void checkLiuLiang() {
		List <NameValuePair> params = new LinkedList <NameValuePair>();
		params.add(new BasicNameValuePair("agreement_app", ClientInfoConfig.getInstance(getActivity()).getAgreement()));
		params.add(new BasicNameValuePair("name_app", "MzoneClub"));
		
		Thread thread = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					String ret = HttpsUtil.selectHttpsPost("https://wap.cq.10086.cn/services/inquiry/remaining.jsp", params, ClientInfoConfig.getInstance(getActivity()).getSession());
					if (!TextUtils.isEmpty(ret)) {
						JSONObject json = new JSONObject(ret);
						String code = json.optString("code");
						// Only the string code "100" counts as success; a missing code comes back
						// from optString as an empty string and takes the failure branch.
						if (!TextUtils.isEmpty(code) && code.equals("100")) {
							// a new list: the shown adapter keeps its own until message 0 replaces it
							mzoneList = new ArrayList<MzoneSearchItem>();
							JSONArray  array= json.optJSONArray("pac_info");
							// If pac_info is absent, optJSONArray returns null and array.length()
							// throws, and the catch turns that into message 1.
							for (int i = 0; i < array.length(); i++) {
								// The cast throws for any element that is not a JSON object, and
								// that fails the whole request; missing fields become empty
								// strings.
								JSONObject obj = (JSONObject) array.opt(i);
								MzoneSearchItem item = new MzoneSearchItem();
								item.privStatus = obj.optString("PRIV_STATUS");
								item.total = obj.optString("TOTAL");
								item.privTupe = obj.optString("PRIV_TUPE");
								item.remain = obj.optString("REMAIN");
								item.type = obj.optString("TYPE");
								item.privName = obj.optString("PRIV_NAME");
								item.used= obj.optString("USED");
								item.tfflag = obj.optString("TFFLAG");
								mzoneList.add(item);
							}
							// Sent only after the loop finishes, so the handler sees the complete
							// list.
							mMzoneHandler.sendEmptyMessage(0);
						}else {
							mMzoneHandler.sendEmptyMessage(1);
						}
					} else {
						mMzoneHandler.sendEmptyMessage(1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mMzoneHandler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}

	@Override
	protected void setImageCacheParams() {
		
	}

	@Override
	public void onSuccess(AbstractModel model) {
		
	}

	@Override
	public void onFailed(AbstractModel model, int errorCode) {
		
	}

	@Override
	protected void setupModel() {
		
	}
	/**
	 * A new adapter is built on every call instead of updating the old one. The header count check
	 * keeps a retry from adding a second header, and the header is added before setAdapter, which
	 * older ListView versions require.
	 */
	private synchronized void updateDatas(ArrayList<MzoneSearchItem> models) {
		adapter = new MZoneSearchAdapter(getActivity(), models);
		if (mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(topView);
		}
		mListView.setAdapter(adapter);
	}


	@Override
	public void onActionTrigger(int actionId) {
		switch(actionId){
		// Only the retry action is handled; it reissues the request with the same parameters.
		case ErrorRequestState.ACTION_RETRY:
			mStateView.setState(mProcessingRequestState);
			checkLiuLiang();
			break;
		}
	}

	
}
