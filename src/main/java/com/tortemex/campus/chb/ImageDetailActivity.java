/*
 * Loads one news item by newsId and shows it in an ImageDetailFragment. initData reads newsId and
 * title from the extras and starts a signed POST straight away, while initViews only wires the
 * back item. The fragment is created only after a response whose errno matches the success code.
 * On any other response or a network failure, the container stays empty and a toast is shown.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.NewsDetailEntity;
import com.tortemex.campus.chb.fragment.ImageDetailFragment;
import com.tortemex.campus.chb.ui.NavgationbarView02;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 大图的详情页面
 * 
 */
public class ImageDetailActivity extends BaseActivity {
	private Context mContext;
	private String newsId;
	private String title;

	@Override
	public void setContentView() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_image);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_navigationbar_image_detail);
	}

	@Override
	public void initData() {
		mContext = this;
		if (getIntent().getExtras() != null) {
			newsId = getIntent().getExtras().getString("newsId");
			title = getIntent().getExtras().getString("title");
			// No request is made when the activity starts without extras.
			newsDetailRequest(newsId);
		}
	}

	@Override
	public void initViews() {
		NavgationbarView02 navgationbar = (NavgationbarView02) findViewById(R.id.navgationbar);
		navgationbar.setBackItem(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void newsDetailRequest(final String newsId) {
		SharedPreferenceUtils.getInstance(mContext);
		SharedPreferenceUtils.getString("uid");
		String uid = ClientInfoConfig.getInstance(mContext).getUserId();
		// A viewer without a valid user id is sent as uid "0".
		if (!TextUtil.isValidate(uid)) {
			uid = 0 + "";
		}
		String url = "https://203.0.113.10:8000/service";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.news.get");
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		NameValuePair newsIdPair = new BasicNameValuePair("newsId", newsId);
		NameValuePair uidPair = new BasicNameValuePair("uid", uid);
		// All five pairs are added before signing, because the sign is computed over this list and
		// the same list is sent as the form body; a pair added after getSign would not be covered.
		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(newsIdPair);
		params.add(uidPair);
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		// The signature travels as a header, trimmed of surrounding whitespace.
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsDetailEntity>() {
			@Override
			public void onSuccess(NewsDetailEntity newsDeailEntity) {
				if (newsDeailEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					ImageDetailFragment mDetailFragment = ImageDetailFragment.newInstance();
					Bundle mBundle = new Bundle();
					mBundle.putString("newsId", newsId);
					mBundle.putSerializable("object", newsDeailEntity);
					mDetailFragment.setArguments(mBundle);
					// commitAllowingStateLoss lets the callback attach the fragment even if it
					// arrives after the activity has saved its state.
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.zz, mDetailFragment)
							.commitAllowingStateLoss();
				} else {
					ToastUtils.show(mContext, getString(R.string.request_failed));
				}
				
			}

			@Override
			public void onFailure(AppException error) {
					ToastUtils.show(mContext, getString(R.string.request_failed));
			}
		}.setReturnClass(NewsDetailEntity.class));
		mRequest.execute();
	}

	
}
