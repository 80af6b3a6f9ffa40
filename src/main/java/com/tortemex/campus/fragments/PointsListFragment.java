/*
 * Lists a point column's products by reusing the video list's flow. The base fragment drives
 * requesting, paging and the adapter, while this subclass swaps in the points requestor and
 * adapter and keeps the list without a header.
 */
package com.tortemex.campus.fragments;

import android.os.Bundle;

import com.tortemex.campus.adapter.PointsListAdapter;
import com.tortemex.campus.adapter.VideoListAdapter;
import com.tortemex.campus.requestor.BaseClubPageRequestor;
import com.tortemex.campus.requestor.PointsProductListRequestor;

/**
 * The products of one point column, page by page (the video column's list, without a top item).
 */
public class PointsListFragment extends VideoListFragment {

	public static PointsListFragment getInstance(int cid) {
		PointsListFragment fragment = new PointsListFragment();
		Bundle arg = new Bundle();
		arg.putInt(KEY_CID, cid);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	protected BaseClubPageRequestor createRequestor(int cid) {
		return new PointsProductListRequestor(getActivity(), this, cid);
	}

	@Override
	protected VideoListAdapter createAdapter() {
		// setupModel fills mRequestor from createRequestor, so here it holds the
		// PointsProductListRequestor made above.
		return new PointsListAdapter(getActivity(), mAsyImageLoader, (PointsProductListRequestor) mRequestor);
	}

	/**
	 * No header: the base addHeader reads a top item from a VideoListRequestor, and this list has
	 * none.
	 */
	@Override
	protected void addHeader() {
	}

	@Override
	protected void setImageCacheParams() {
		mImageSize = mWidth / 3;
		mImageCacheDir = "pointlist";
	}
}
