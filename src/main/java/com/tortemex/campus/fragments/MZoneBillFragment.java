/*
 * Shows the current month's bill items in a list, fetched directly over HTTPS instead of through a
 * model requestor. getDingGou posts the request on a new thread and parses the JSON into a fresh
 * mBillList. It then sends message 0 on success or 1 on any failure to MzoneHandler, which runs on
 * the thread that created it. Message 0 dismisses the StateView and sets a new adapter with a
 * query-time header. Message 1 shows the error state, whose retry calls getDingGou again. The
 * AbstractModel callbacks, setupModel and setImageCacheParams have no body.
 */
package com.tortemex.campus.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.adapter.MZoneBillAdapter;
import com.tortemex.campus.adapter.VideoListAdapter;
import com.tortemex.campus.mode.MzoneBillItem;
import com.tortemex.campus.mode.VideoListItem;
import com.tortemex.campus.net.HttpsUtil;
import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.campus.requestor.VideoListRequestor;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.util.imagecache.ImageWorker;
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

public class MZoneBillFragment extends ClubBaseFragment {
	private static final String KEY_MODEL_REQUESTOR = "requestor";
	private static final String KEY_CID = "cid";
	private HeadViewHolder mHeader;
	private View topView;
	private ListView mListView;
	private StateView mStateView;
	/**
	 * Written by the worker thread and read by the handler when message 0 arrives; each successful
	 * fetch assigns a new list.
	 */
	private ArrayList<MzoneBillItem> mBillList = new ArrayList<MzoneBillItem>();
	private MzoneHandler mMzoneHandler;

	public static MZoneBillFragment getInstance(int cid) {
		MZoneBillFragment listFragment = new MZoneBillFragment();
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
		// The Handler is created in onCreateView, so it is bound to the main thread's Looper and
		// its messages run where the views can be touched.
		mMzoneHandler = new MzoneHandler(getActivity());
		View layout = inflater.inflate(R.layout.mzone_fragment_bill,
				container, false);
		mStateView = (StateView) layout.findViewById(R.id.stateview);
		mStateView.setState(mProcessingRequestState);
		mListView = (ListView) layout.findViewById(R.id.bill_list);
		// Inflated with no parent and kept as a field, so it can be added as a list header later,
		// after the data has arrived.
		topView = LayoutInflater.from(getActivity()).inflate(R.layout.bill_top, null);
		TextView text = (TextView)topView.findViewById(R.id.bill_time);
		// The header records when the query was made, not the billed month.
		text.setText("查询时间:"+getStringDate());
		getDingGou(getStringMonth());
		return layout;
	}
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		return formatter.format(currentTime);
	}

	/**
	 * Produces a six-digit year-and-month key, which getDingGou sends as the "month" field.
	 */
	public static String getStringMonth() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		return formatter.format(currentTime);
	}

	/**
	 * Runs the network call and parsing off the main thread; it touches no views itself and
	 * reports only through mMzoneHandler.
	 */
	private void getDingGou(final String date){
		final List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("agreement_app", ClientInfoConfig.getInstance(getActivity()).getAgreement()));
		params.add(new BasicNameValuePair("name_app", "MzoneClub"));
		params.add(new BasicNameValuePair("month",date));
		params.add(new BasicNameValuePair("feeInfo","605"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = HttpsUtil.dinggouHttpPost("https://wap.operator.example/services/inquiry/billInquiry.jsp", params, ClientInfoConfig.getInstance(getActivity()).getSession());

					// An empty result, a missing code, a code other than "100" and any exception
					// all end in message 1.
					if(!TextUtils.isEmpty(result)){
						JSONObject jsonObject = new JSONObject(result);
						final String code = jsonObject.optString("code");
						if(!TextUtils.isEmpty(code)){
							if(code.equals("100")){
								// a new list: the shown adapter keeps its own until message 0 replaces it
								mBillList = new ArrayList<MzoneBillItem>();
								JSONArray jsonArray = jsonObject.optJSONArray("data");
								// A missing "data" array makes optJSONArray return null, so
								// length() throws and the catch sends message 1. An empty array
								// gives an empty list and message 0.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = (JSONObject) jsonArray.opt(i);
									MzoneBillItem item = new MzoneBillItem();
									item.name = obj.optString("name");
									item.billitemnno = obj.optString("billitemnno");
									item.month = obj.optString("month");
									item.fee = obj.optString("fee");
									mBillList.add(item);
								}
								mMzoneHandler.sendEmptyMessage(0);
							} else {
								mMzoneHandler.sendEmptyMessage(1);
							}
						} else {
							mMzoneHandler.sendEmptyMessage(1);
						}
					} else {
						mMzoneHandler.sendEmptyMessage(1);
					}
				}catch (Exception e){
					e.printStackTrace();
					mMzoneHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	public void onSuccess(AbstractModel model) {
	}

	private synchronized void updateDatas(ArrayList<MzoneBillItem> mList) {
		// An empty list returns early, so the state view, already dismissed by message 0, leaves a
		// blank list with no header.
		if (mList.size()==0)return;
		MZoneBillAdapter adapter = new MZoneBillAdapter(getActivity(), mList);
		// The header count check keeps a retry from adding the same header twice. The header is
		// added before setAdapter.
		if (mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(topView);
		}
		mListView.setAdapter(adapter);
	}

	/**
	 * Fills the video header only for page 1 and only when there is a top item. The image starts
	 * as a placeholder and fades in once loaded.
	 */
	private synchronized void addHeader(BaseClubPageRequestor requestor) {
		VideoListItem.VideoItem topItem = ((VideoListRequestor) requestor).getTopone();
		if (topItem == null || requestor.getPageIndex() != 1) {
			return;
		}
		mHeader.mTitle.setText(topItem.mTitle);
		mHeader.mImg.setImageResource(R.drawable.default_image_large_light);

		mImageFetcher.loadImage(topItem.mImg, new ImageWorker.ImageDrawableCallback() {

			@Override
			public void getImageDrawable(Drawable drawable) {
				ImageWorker.setFadeInDrawable(mHeader.mImg, drawable);
			}

		});
		mHeader.mHeadView.invalidate();
		mHeader.mHeadView.setOnClickListener(new VideoListAdapter.OnVideoItemClick(
				getActivity(), topItem));
		// The header is added only if it is not already a child and no adapter is set yet.
		if (mListView.indexOfChild(mHeader.mHeadView) < 0
				&& mListView.getAdapter() == null) {
			mListView.addHeaderView(mHeader.mHeadView);
		}
	}


	@Override
	public void onFailed(AbstractModel model, int errorCode) {
	}

	@Override
	public void onActionTrigger(int actionId) {
		// 201: refresh requested from the state view
		if (actionId == ErrorRequestState.ACTION_RETRY) {
			mStateView.setState(mProcessingRequestState);
			getDingGou(getStringMonth());
		}
	}

	@Override
	protected void setImageCacheParams() {
	}

	@Override
	protected void setupModel() {
	}

	/**
	 * Holds the header views that addHeader fills in.
	 */
	private class HeadViewHolder {
		public ImageView mImg;
		public TextView mTitle;
		public ViewGroup mHeadView;
	}

	private class MzoneHandler extends Handler {
		/**
		 * A weak reference lets a message that is still queued avoid keeping a closed activity
		 * alive.
		 */
		WeakReference<Activity> mActivityReference;

		MzoneHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			final Activity activity = mActivityReference.get();
			// Once the activity is gone the message is dropped, so no view is touched after the
			// screen has left.
			if (activity != null) {
				switch (msg.what) {
					// 0 means parsed data is waiting in mBillList; 1 means the fetch failed.
					case 0:
						mStateView.dismiss();
						updateDatas(mBillList);
						break;
					case 1:
						mStateView.setState(mErrorRequestState);
						break;
				}
			} else {
				return;
			}
		}

	}
}
