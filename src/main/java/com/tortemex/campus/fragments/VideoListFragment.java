/*
 * Shows a column's videos in a pull-to-refresh list that loads page by page. onCreateView needs
 * mRequestor already set, which setupModel does from the cid argument. Each answer lands in
 * onSuccess or onFailed, and both stop the list's spinners. The first good answer adds the header
 * and adapter; later ones only refresh the adapter, which reads the requestor's growing list. A
 * state view shows progress and errors until the adapter is set.
 */
package com.tortemex.campus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.adapter.VideoListAdapter;
import com.tortemex.campus.mode.VideoListItem;
import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.requestor.VideoListRequestor;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.StateView;

/**
 * The videos of one column: the column's top video above the list, page by page. Subclasses list
 * other columns the same way (createRequestor, createAdapter, addHeader).
 */
public class VideoListFragment extends ClubBaseFragment implements XListView.IXListViewListener {
	private static final String KEY_MODEL_REQUESTOR = "requestor";
	/**
	 * Argument key for the column id; getInstance writes it and setupModel reads it.
	 */
	protected static final String KEY_CID = "cid";

	protected BaseClubPageRequestor mRequestor;
	private StateView mStateView;
	private XListView mListView;
	private VideoListAdapter mAdapter;

	/**
	 * Passes the column id through arguments, so the system can recreate the fragment with it.
	 */
	public static VideoListFragment getInstance(int cid) {
		VideoListFragment fragment = new VideoListFragment();
		Bundle arg = new Bundle();
		arg.putInt(KEY_CID, cid);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_media_list, container, false);
		mStateView = (StateView) layout.findViewById(R.id.stateview);
		mStateView.setState(mProcessingRequestState);
		mListView = (XListView) layout.findViewById(R.id.media_list);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mRequestor.request();
		return layout;
	}

	@Override
	public void onSuccess(AbstractModel requestor) {
		// The requestor reports every parsed answer as a success, so an answer whose errno was not
		// 100 is sent to onFailed here.
		if (mRequestor.getLastRequestResult() != BaseClubRequestor.VShareRequestResult.SUCCESS) {
			onFailed(requestor, AbstractModel.ERROR_RESULT);
			return;
		}
		mStateView.dismiss();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// No adapter yet means this is the first good answer, so the header is added before the
		// adapter is set.
		if (mListView.getAdapter() == null) {
			addHeader();
			mAdapter = createAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// A short page means nothing is left. For example, on page 3 with 25 items, 25 is below 3
		// × 10 = 30, so loading more is switched off; with exactly 30 it stays on.
		if (mRequestor.getDataList().size() < mRequestor.getPageIndex() * BaseClubPageRequestor.PAGE_SIZE) {
			mListView.setLoadAllState();
		}
	}

	protected VideoListAdapter createAdapter() {
		return new VideoListAdapter(getActivity(), mAsyImageLoader, mRequestor);
	}

	protected BaseClubPageRequestor createRequestor(int cid) {
		return new VideoListRequestor(getActivity(), this, cid);
	}

	/** The column's top video above the list. */
	protected void addHeader() {
		// This cast needs the VideoListRequestor from createRequestor; subclasses with another
		// requestor override this method, as PointsListFragment does.
		VideoListItem.VideoItem topItem = ((VideoListRequestor) mRequestor).getTopone();
		if (topItem == null) {
			return;
		}
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.media_list_item, mListView, false);
		mAsyImageLoader.loadImage((ImageView) head.findViewById(R.id.media_img), topItem.mImg, true);
		((TextView) head.findViewById(R.id.media_title)).setText(topItem.mTitle);
		((TextView) head.findViewById(R.id.media_desc)).setText(topItem.mDesc);
		head.setOnClickListener(new VideoListAdapter.OnVideoItemClick(getActivity(), topItem));
		mListView.addHeaderView(head);
	}

	@Override
	public void onFailed(AbstractModel model, int errorCode) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Once the list shows data, a failed refresh or next page leaves it as is; only a failure
		// before any data shows the error state.
		if (mListView.getAdapter() == null) {
			mStateView.setState(mErrorRequestState);
		}
	}

	@Override
	public void onActionTrigger(int actionId) {
		if (actionId == ErrorRequestState.ACTION_RETRY) {
			mStateView.setState(mProcessingRequestState);
			mRequestor.request();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1, and the requestor clears its list when that page
		// arrives.
		mRequestor.request();
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one loaded; its items are appended to the same list.
		mRequestor.requestNextPage();
	}

	@Override
	protected void setupModel() {
		mRequestor = createRequestor(getArguments().getInt(KEY_CID));
		mModelManageQueue.addTaskModel(KEY_MODEL_REQUESTOR, mRequestor);
	}

	@Override
	protected void setImageCacheParams() {
		// Thumbnails are a third of mWidth, cached in their own folder.
		mImageSize = mWidth / 3;
		mImageCacheDir = "videolist";
	}
}
