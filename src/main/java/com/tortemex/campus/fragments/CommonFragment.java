/*
 * Shows the detail page of one club activity, identified by the id passed to getInstance, and lets
 * the user enroll in it. setupModel builds a ClubCommonRequestor from that id, onCreateView sizes
 * the views and starts the request, and the result comes back through onSuccess or onFailed.
 * Success fills the views in updateDatas. A failed result switches the StateView to its error
 * state, and a retry from that state requests again. The enroll button calls LoginJson, which
 * posts a signed form and shows a toast with the server's answer.
 */
package com.tortemex.campus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.LoginEntity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.mode.CommonItem;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.requestor.ClubCommonRequestor;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.util.Utility;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.StateView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fragment registers itself as the click listener for its own enroll button, so onClick only
 * ever sees that button.
 */
public class CommonFragment extends ClubBaseFragment implements View.OnClickListener {
	private ClubCommonRequestor mCommonRequestor;
	/**
	 * Key under which the requestor is registered in mModelManageQueue.
	 */
	private static final String KEY_MODEL_REQUESTOR = "requestor";
	private static final String KEY_CID = "cid";

	private RelativeLayout topLayout;
	private TextView mClubName;
	private TextView mClubDes;
	private TextView mClubDescript1;
	private TextView mClubTime;
	private TextView mClubAddr;
	private TextView mClubOrganizer;
	private TextView mClubConnectPerson;
	private TextView mClubPhone;
	private TextView mClubDescript2;
	private TextView mClubTarget;
	private ImageView mClubImg;
	private ImageView mClubImage1;
	private ImageView mClubImage2;
	private LinearLayout sectionLayout;
	private TextView mSectionText;
	private StateView mStateView;


	private Button mClubLogin;
	/**
	 * Activity id read from the arguments; it is used both to build the requestor and as the "aid"
	 * field when enrolling.
	 */
	private String mCid;

	/**
	 * Passes the id through the arguments Bundle rather than a constructor, so the id is still
	 * there when the system re-creates the fragment.
	 */
	public static CommonFragment getInstance(String cid) {
		CommonFragment detailFragment = new CommonFragment();
		Bundle arg = new Bundle();
		arg.putString(KEY_CID, cid);
		detailFragment.setArguments(arg);
		return detailFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the id before super.onCreate, so it is already set by the time setupModel builds
		// the requestor from it. A null here would reach the requestor unchanged.
		mCid = getArguments().getString(KEY_CID);
		super.onCreate(new Bundle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The view starts in the processing state and stays there until onSuccess or onFailed
		// replaces it.
		mImageFetcher.setLoadingImage(R.drawable.default_image_little);
		View layout = inflater.inflate(R.layout.common_fragment, container,
				false);
		mStateView = (StateView) layout.findViewById(R.id.stateview);
		mStateView.setState(mProcessingRequestState);
		topLayout = (RelativeLayout) layout.findViewById(R.id.common_list_layout);
		mClubName = (TextView) layout.findViewById(R.id.common_tv_above);
		mClubDes = (TextView) layout.findViewById(R.id.common_tv_bottom);
		mClubDescript1 = (TextView) layout.findViewById(R.id.common_tv_deso);
		mClubTime = (TextView) layout.findViewById(R.id.common_tv_time);
		mClubAddr = (TextView) layout.findViewById(R.id.common_tv_addr);
		mClubOrganizer = (TextView) layout.findViewById(R.id.common_tv_organizer);
		mClubConnectPerson = (TextView) layout.findViewById(R.id.common_tv_contactperson);
		mClubPhone = (TextView) layout.findViewById(R.id.common_tv_phone);
		mClubDescript2 = (TextView) layout.findViewById(R.id.common_tv_dest);
		mClubTarget = (TextView) layout.findViewById(R.id.common_tv_des2);
		mClubImg = (ImageView) layout.findViewById(R.id.common_iv_bg);
		mClubImage1 = (ImageView) layout.findViewById(R.id.common_iv_imgo);
		mClubImage2 = (ImageView) layout.findViewById(R.id.common_iv_imgt);
		sectionLayout = (LinearLayout) layout.findViewById(R.id.section_left_layout);
		mSectionText = (TextView)layout.findViewById(R.id.section_text);
		ViewGroup.LayoutParams topParams = topLayout.getLayoutParams();
		// The banner is half the screen width tall; for a 1080-pixel-wide screen that is 540.
		topParams.height = Utility.getScreenWidth(getActivity())/2;
		topLayout.setLayoutParams(topParams);

		ViewGroup.LayoutParams image1Params = mClubImage1.getLayoutParams();
		// The division runs before the multiplication, so the width is truncated first:
		// 1080/5=216, times 3 gives 648, and 1084 gives the same 648.
		image1Params.height = Utility.getScreenWidth(getActivity())/5*3;
		mClubImage1.setLayoutParams(image1Params);

		ViewGroup.LayoutParams image2Params = mClubImage2.getLayoutParams();
		image2Params.height = Utility.getScreenWidth(getActivity())/5*3;
		mClubImage2.setLayoutParams(image2Params);

		mClubLogin = (Button)layout.findViewById(R.id.common_login_btn);
		mClubLogin.setOnClickListener(this);



		// The request is started on every view creation, so mCommonRequestor must already exist at
		// this point.
		mCommonRequestor.request();

		return layout;
	}
	
	@Override
	public void onSuccess(AbstractModel requestor) {
		BaseClubRequestor.VShareRequestResult resultStatus = ((BaseClubRequestor) requestor)
				.getLastRequestResult();
		// A response that arrived but was not SUCCESS is handled like a failure and shows the
		// error state instead of the data.
		if (resultStatus != BaseClubRequestor.VShareRequestResult.SUCCESS) {
			onFailed(requestor, AbstractModel.ERROR_RESULT);
		} else {
			mStateView.dismiss();
			updateDatas();
		}
	}

	private synchronized void updateDatas() {
		// Every field of the item is turned into view content. Image URLs that are null or empty
		// hide their view, and the other images still load.
		CommonItem mCommonItem = mCommonRequestor.getCommonItem();
		if(mCommonItem.mClubImg!=null&&!mCommonItem.mClubImg.equals("")){
			mClubImg.setVisibility(View.VISIBLE);
			mAsyImageLoader.loadImage(mClubImg,mCommonItem.mClubImg,true);
		}else{
			mClubImg.setVisibility(View.GONE);
		}
		if(mCommonItem.mClubImage1!=null&&!mCommonItem.mClubImage1.equals("")){
			mClubImage1.setVisibility(View.VISIBLE);
			mAsyImageLoader.loadImage(mClubImage1,mCommonItem.mClubImage1,true);
		}else{
			mClubImage1.setVisibility(View.GONE);
		}
		if(mCommonItem.mClubImage2!=null&&!mCommonItem.mClubImage2.equals("")){
			mClubImage2.setVisibility(View.VISIBLE);
			mAsyImageLoader.loadImage(mClubImage2,mCommonItem.mClubImage2,true);
		}else{
			mClubImage2.setVisibility(View.GONE);
		}

		// Appending "" turns a null field into the text "null", which isNull then treats as empty,
		// so one check covers null, "" and a literal "null".
		if(isNull(mCommonItem.mClubName+"")){
			mClubName.setVisibility(View.GONE);
		}else {
			mClubName.setVisibility(View.VISIBLE);
			mClubName.setText(mCommonItem.mClubName+"");
		}

		if(isNull(mCommonItem.mClubDes+"")){
			// INVISIBLE rather than GONE keeps the description's space in the layout, so the views
			// below it do not move up.
			mClubDes.setVisibility(View.INVISIBLE);
		}else {
			mClubDes.setVisibility(View.VISIBLE);
			mClubDes.setText(mCommonItem.mClubDes+"");
			// LinkMovementMethod makes links inside the text tappable.
			mClubDes.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if(isNull(mCommonItem.mClubDescript1+"")){
			mClubDescript1.setVisibility(View.GONE);
		}else{
			mClubDescript1.setVisibility(View.VISIBLE);
			mClubDescript1.setText(mCommonItem.mClubDescript1+"");
			mClubDescript1.setMovementMethod(LinkMovementMethod.getInstance());
		}

	
		// When these fields are null the labels keep whatever text the layout gave them.
		if(mCommonItem.mClubTime!=null){
			mClubTime.setText("时间:" + mCommonItem.mClubTime);
		}

		mClubAddr.setText("地点:" + mCommonItem.mClubAddr);

		if(mCommonItem.mClubOrganizer!=null){
			mClubOrganizer.setText("主办单位:" + mCommonItem.mClubOrganizer);
		}

		if(mCommonItem.mClubContact!=null){
			mClubConnectPerson.setText("联系人:"+mCommonItem.mClubContact);
		}

		if(mCommonItem.mClubPhone!=null){
			mClubPhone.setText("电话:"+mCommonItem.mClubPhone);
		}

		if(isNull(mCommonItem.mClubDescript2+"")){
			mClubDescript2.setVisibility(View.GONE);
		}else{
			mClubDescript2.setVisibility(View.VISIBLE);
			mClubDescript2.setText(mCommonItem.mClubDescript2+"");
			mClubDescript2.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// Without a target the whole section header is hidden along with the text.
		if(isNull(mCommonItem.mClubTarget+"")){
			sectionLayout.setVisibility(View.GONE);
			mClubTarget.setVisibility(View.GONE);
		}else{
			mSectionText.setText("服务对象");
			mClubTarget.setText(mCommonItem.mClubTarget+"");
		}
		// The enroll button is shown only when mClubCaneroll is exactly 1; any other value hides
		// it.
		if(mCommonRequestor.getCommonItem().mClubCaneroll == 1){
			mClubLogin.setVisibility(View.VISIBLE);
		}else{
			mClubLogin.setVisibility(View.GONE);
		}

		mStateView.dismiss();

	}

	/**
	 * Expects a non-null string. Every caller passes a concatenation with "", which is never null.
	 */
	private boolean isNull(String item){
		if(item.equals("")||item.equals("null")) return true;
		return false;
	}

	
	@Override
	public void onFailed(AbstractModel model, int errorCode){
		// The error state offers the retry action that onActionTrigger handles.
		mStateView.setState(mErrorRequestState);
	}
	
	@Override
	public void onActionTrigger(int actionId) {
		// 201: refresh requested from the state view
		if (actionId == ErrorRequestState.ACTION_RETRY) {
			// Goes back to the processing state before requesting again, so the error view does
			// not stay up while the new request is running.
			mStateView.setState(mProcessingRequestState);
			mCommonRequestor.request();
		}
	}

	@Override
	protected void setupModel() {
		// The fragment passes itself as the listener, so the requestor's results arrive in
		// onSuccess and onFailed. Registering the requestor under a key hands it to the base
		// class's queue.
		mCommonRequestor = new ClubCommonRequestor(getActivity(), this, mCid);
		mModelManageQueue.addTaskModel(KEY_MODEL_REQUESTOR,
				mCommonRequestor);
	}

	@Override
	protected void setImageCacheParams() {
		// Cached images are a third of mWidth, e.g. 360 for a width of 1080.
		mImageSize = mWidth / 3;
		mImageCacheDir = "moneylist";
	}

	@Override
	public void onClick(View v) {
		// Enrollment is attempted only when mClubIsOver is 0; any other value just shows a toast.
		if(mCommonRequestor.getCommonItem().mClubIsOver==0){
			LoginJson();
		}else {
			Toast.makeText(getActivity(),"报名已结束!",Toast.LENGTH_SHORT).show();
		}

	}



	/**
	 * Builds six form fields, signs them and posts them. The result is reported only through
	 * toasts.
	 */
	protected void LoginJson() {
		String url = "https://203.0.113.80:8000/service";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair paramApp1 = new BasicNameValuePair("aid", mCid);
		NameValuePair paramApp2 = new BasicNameValuePair("appkey", "YOUR_APP_KEY");
		NameValuePair paramApp3 = new BasicNameValuePair("format", "json");
		NameValuePair paramApp4 = new BasicNameValuePair("method", "mzc.activity.enroll");
		NameValuePair paramApp5;
		// A missing token or user id is sent as an empty value rather than being left out, so the
		// field list and the signature input always keep the same six names.
		if(ClientInfoConfig.getInstance(getActivity()).getToken()==null){
			paramApp5 = new BasicNameValuePair("token", "");
		}else{
			paramApp5 = new BasicNameValuePair("token", ClientInfoConfig.getInstance(getActivity()).getToken());
		}
		NameValuePair paramApp6 ;
		if(ClientInfoConfig.getInstance(getActivity()).getUserId()==null){
			paramApp6 = new BasicNameValuePair("userid", "");
		}else{
			paramApp6 = new BasicNameValuePair("userid", ClientInfoConfig.getInstance(getActivity()).getUserId());
		}

		params.add(paramApp1);
		params.add(paramApp2);
		params.add(paramApp3);
		params.add(paramApp4);
		params.add(paramApp5);
		params.add(paramApp6);
		// The signature is computed over the same list that is sent as the body, so the list must
		// not change after this line.
		String sign = OauthSign.getSign(params);

		// the answer may come after the user has left this screen, when getActivity() is null
		final Context context = getActivity().getApplicationContext();
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		// The signature travels in a "sign" header, trimmed of surrounding whitespace, while the
		// fields travel as the URL-encoded body.
		mRequest.addHeader("sign",sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<LoginEntity>() {
			@Override
			public void onSuccess(LoginEntity loginEntity) {
				// Only the success errno counts as enrolled; any other errno shows the server's
				// own errstr text.
				if (loginEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					ToastUtils.show(context, "报名成功！");
				} else {
					ToastUtils.show(context, loginEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException result) {
				// Transport or parse failures are logged and reported with a fixed message.
				Trace.e(result.getMessage());
				ToastUtils.show(context, "登录失败！");
			}
		}.setReturnClass(LoginEntity.class));
		mRequest.execute();
	}

}
