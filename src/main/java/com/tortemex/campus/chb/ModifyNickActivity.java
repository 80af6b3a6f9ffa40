/*
 * Lets the user change a nickname: the send button in the navigation bar trims the text field,
 * shows a toast if TextUtil.isValidate rejects it, and otherwise posts uid and nickname with an
 * OAuth signature. On success it reopens MainActivity with show_tab 3, which MainActivity's
 * onNewIntent reads to pick the tab; an error reply shows the server's errstr.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.ui.LineEditText;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyNickActivity extends BaseActivity {
	private LineEditText mEditText;
	private Context mContext;
	private String uid, mNickName;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_nick);
	}

	@Override
	public void initData() {
		mContext = this;
		SharedPreferenceUtils.getInstance(mContext);
		uid = SharedPreferenceUtils.getString("uid");
		// The user id from ClientInfoConfig replaces the preference value read on the line before,
		// so requests use ClientInfoConfig's id.
		uid = ClientInfoConfig.getInstance(mContext).getUserId();
	}

	@Override
	public void initViews() {
		mEditText = (LineEditText) findViewById(R.id.nick_et);
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.nick_name));
		navgationbar.setBackItem(this);
		View settingItem = getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(settingItem);
		settingItem.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The text is trimmed before validation, so input made only of spaces is checked
				// as an empty string.
				mNickName = mEditText.getText().toString().trim();
				if (!TextUtil.isValidate(mNickName)) {
					ToastUtils.show(mContext, getString(R.string.please_input_nick));
				} else {
					modifyNicknameRequest(uid, mNickName);
				}
			}
		});
	}

	protected void modifyNicknameRequest(String uid, String nickName) {
		String url = "https://203.0.113.10:8000/serviceuser/upNickname";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair uidPair = new BasicNameValuePair("uid", uid);
		NameValuePair nicknamePair = new BasicNameValuePair("nickname", nickName);
		params.add(uidPair);
		params.add(nicknamePair);

		// 签名
		String key = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair oauthSignaturePair = new BasicNameValuePair("oauth_signature", key);
		params.add(oauthSignaturePair);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity newsEntity) {
				if (newsEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					Intent intent = new Intent(mContext, MainActivity.class);
					// The show_tab extra of 3 makes MainActivity switch its tab host straight to
					// the fourth tab.
					intent.putExtra("show_tab", 3);
					startActivity(intent);
				} else {
					ToastUtils.show(mContext, newsEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException exception) {
				// A network or parse failure shows a generic request-failed message and leaves the
				// screen open.
				ToastUtils.show(mContext, getString(R.string.request_failed));

			}

		}.setReturnClass(NewsEntity.class));
		mRequest.execute();

	}

}
