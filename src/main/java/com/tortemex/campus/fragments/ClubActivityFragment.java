/*
 * A paged list of school club activities with pull-to-refresh. setupModel creates the requestor
 * and registers it in the model queue. onCreateView shows the processing state and starts the
 * first request. A pull down calls request again and a pull up calls requestNextPage. The results
 * arrive in onSuccess or onFailed, which update the list footer and the state view.
 */
package com.tortemex.campus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.adapter.ClubListAdapter;
import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.requestor.SchoolActivityRequestor;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.StateView;

/**
 * 社团活动列表，下拉刷新、上拉加载下一页
 */
public class ClubActivityFragment extends ClubBaseFragment implements XListView.IXListViewListener {
	private static final String KEY_MODEL_REQUESTOR = "requestor";
	private SchoolActivityRequestor mRequestor;
	private ClubListAdapter mAdapter;
	private XListView mListView;
	private StateView mStateView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fr_club_activity, container, false);
		mStateView = (StateView) layout.findViewById(R.id.stateview);
		mListView = (XListView) layout.findViewById(R.id.club_list_lv);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The adapter gets the same requestor whose data list is checked in the callbacks below.
		mAdapter = new ClubListAdapter(getActivity(), mAsyImageLoader, mRequestor);
		mListView.setAdapter(mAdapter);
		mStateView.setState(mProcessingRequestState);
		// Relies on mRequestor already having been created in setupModel.
		mRequestor.request();
		return layout;
	}

	@Override
	public void onRefresh() {
		mRequestor.request();
	}

	@Override
	public void onLoadMore() {
		mRequestor.requestNextPage();
	}

	@Override
	public void onSuccess(AbstractModel model) {
		mListView.stopRefresh();
		// A failed result on the first page (index 0) shows the error path. On a later page it is
		// treated as the end of the list, and the rows already shown stay.
		if (mRequestor.getLastRequestResult() != BaseClubRequestor.VShareRequestResult.SUCCESS) {
			if (mRequestor.getPageIndex() == 0) {
				onFailed(model, AbstractModel.ERROR_RESULT);
			} else {
				mListView.setLoadAllState();
			}
			return;
		}
		mStateView.dismiss();
		mAdapter.notifyDataSetChanged();
		// When the list holds fewer than pageIndex * PAGE_SIZE items, the last page came back
		// short, so loading more is turned off; otherwise the footer is reset for another load.
		if (mRequestor.getDataList().size() < mRequestor.getPageIndex() * BaseClubPageRequestor.PAGE_SIZE) {
			mListView.setLoadAllState();
		} else {
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onFailed(AbstractModel model, int errorCode) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The error state only replaces an empty list; when rows are shown, only the refresh and
		// load spinners stop.
		if (mRequestor.getDataList().isEmpty()) {
			mStateView.setState(mErrorRequestState);
		}
	}

	@Override
	public void onActionTrigger(int actionId) {
		// 201: 错误状态页上的重试
		if (actionId == ErrorRequestState.ACTION_RETRY) {
			mStateView.setState(mProcessingRequestState);
			mRequestor.request();
		}
	}

	@Override
	protected void setupModel() {
		mRequestor = new SchoolActivityRequestor(getActivity(), this);
		mModelManageQueue.addTaskModel(KEY_MODEL_REQUESTOR, mRequestor);
	}

	@Override
	protected void setImageCacheParams() {
		// Images are cached at the fragment width under the "clublist" folder.
		mImageSize = mWidth;
		mImageCacheDir = "clublist";
	}
}
