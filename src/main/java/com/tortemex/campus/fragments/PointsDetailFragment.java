/*
 * Shows one points product: its picture, name, points and description. getInstance stores the
 * product ID in the arguments, and setupModel reads it back to build the requestor. onCreateView
 * shows the processing state and starts the request. onSuccess either fills the views or falls
 * back to onFailed, and the retry action sends the request again.
 */
package com.tortemex.campus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.mode.PointsDetailItem;
import com.tortemex.campus.mode.PointsProductListItem;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.requestor.PointsDetailRequestor;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.StateView;

/**
 * One point product: picture, name, points and description.
 */
public class PointsDetailFragment extends ClubBaseFragment {
	private static final String KEY_MODEL_REQUESTOR = "requestor";
	private static final String KEY_ID = "id";

	private PointsDetailRequestor mRequestor;
	private StateView mStateView;
	private View mLayout;

	/**
	 * setupModel reads the ID from the arguments, which only this factory sets, so create
	 * instances here and not through the bare constructor.
	 */
	public static PointsDetailFragment getInstance(int id) {
		PointsDetailFragment fragment = new PointsDetailFragment();
		Bundle arg = new Bundle();
		arg.putInt(KEY_ID, id);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mLayout is kept so onSuccess can find the detail views after the request returns.
		mLayout = inflater.inflate(R.layout.points_detail, container, false);
		mStateView = (StateView) mLayout.findViewById(R.id.stateview);
		mStateView.setState(mProcessingRequestState);
		mRequestor.request();
		return mLayout;
	}

	@Override
	public void onSuccess(AbstractModel requestor) {
		// The product is read before the result check, so the model item must be a
		// PointsDetailItem even when the request failed.
		PointsProductListItem.ProductItem product = ((PointsDetailItem) mRequestor.getItem()).mProduct;
		// A failed result and a missing product are treated the same way and show the error state.
		if (mRequestor.getLastRequestResult() != BaseClubRequestor.VShareRequestResult.SUCCESS || product == null) {
			onFailed(requestor, AbstractModel.ERROR_RESULT);
			return;
		}
		mStateView.dismiss();
		mAsyImageLoader.loadImage((ImageView) mLayout.findViewById(R.id.points_img), product.mImg, true);
		((TextView) mLayout.findViewById(R.id.points_name)).setText(product.mName);
		((TextView) mLayout.findViewById(R.id.points_value)).setText(product.mPoints + "积分");
		((TextView) mLayout.findViewById(R.id.points_descript)).setText(product.mDescript);
	}

	@Override
	public void onFailed(AbstractModel model, int errorCode) {
		// The error code is ignored; any failure shows the same error state with its retry action.
		mStateView.setState(mErrorRequestState);
	}

	@Override
	public void onActionTrigger(int actionId) {
		if (actionId == ErrorRequestState.ACTION_RETRY) {
			mStateView.setState(mProcessingRequestState);
			mRequestor.request();
		}
	}

	@Override
	protected void setupModel() {
		// getArguments() must hold the ID put there by getInstance.
		mRequestor = new PointsDetailRequestor(getActivity(), this, getArguments().getInt(KEY_ID));
		mModelManageQueue.addTaskModel(KEY_MODEL_REQUESTOR, mRequestor);
	}

	@Override
	protected void setImageCacheParams() {
		mImageSize = mWidth;
		// Images are cached at the fragment width under the "pointdetail" folder.
		mImageCacheDir = "pointdetail";
	}
}
