/*
 * Shows the comments on an item chosen by the id and type intent extras and lets the user post a
 * new one. The list lives in a CommnetListFragment that receives id and type as arguments. The
 * send button checks the trimmed text and the user id from ClientInfoConfig: it sends the comment
 * when the user is signed in and otherwise opens LoginActivity with the from-H5 flag set. After a
 * successful post the list refreshes and the input clears, and the part02_fl view is toggled both
 * there and through the isEmpty callback.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.fragment.CommnetListFragment;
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

/**
 * @Description: 评论
 * 
 */
public class CommentActivity extends BaseActivity implements
		ICommentResultCallBack {

	private NavgationbarView navgationbar;

	/** 评论列表 */
	private CommnetListFragment mListFragment;

	/** id */
	private String id;

	/** type */
	private String type;

	/** 评论输入框 */
	private EditText input_et;

	/** 发送 */
	private Button send_bt;

	/**
	 * Set to the application context in initData; used for toasts and as the context of the login
	 * intent.
	 */
	private Context mContext;

	/**
	 * 用户id
	 */
	private String uid;

	@Override
	public void setContentView() {

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar);
	}

	@Override
	public void initData() {
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getString("id");
			type = getIntent().getExtras().getString("type");
		}
		mContext = getApplicationContext();

	}

	@Override
	public void initViews() {

		// 标题栏
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.comment));
		navgationbar.setBackItem(this);

		// 初始化评论列表
		mListFragment = CommnetListFragment.newInstanse();
		Bundle mBundle = new Bundle();
		mBundle.putString("id", id);
		mBundle.putString("type", type);

		mListFragment.setArguments(mBundle);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.list_fl, mListFragment).commit();
		input_et = (EditText) findViewById(R.id.input_et);

		// 发送提交评论
		send_bt = (Button) findViewById(R.id.send_bt);
		send_bt.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				String input_temp = input_et.getText().toString().trim();
				// Empty or blank input, since the text is trimmed first, gets the please-input
				// toast instead of a request.
				if (TextUtil.isValidate(input_temp)) {

					SharedPreferenceUtils.getInstance(mContext);
					String uid = SharedPreferenceUtils
							.getString("uid");
					// This value replaces the preference read just above, so ClientInfoConfig
					// alone decides whether the user counts as signed in.
					uid = ClientInfoConfig.getInstance(getBaseContext()).getUserId();
					if (TextUtil.isValidate(uid)) {
						sendCommentRequest(id, type, uid, input_temp);

					} else {
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						// The flag is set before login opens and is reset to 0 in onDestroy.
						ClientInfoConfig.getInstance(getBaseContext()).setFromH5(1);
						startActivity(intent);
					}

				} else {
					ToastUtils.show(mContext, getString(R.string.please_input_comment));
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		ClientInfoConfig.getInstance(getBaseContext()).setFromH5(0);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferenceUtils.getInstance(mContext);
		uid = SharedPreferenceUtils.getString("uid");
		uid = ClientInfoConfig.getInstance(getBaseContext()).getUserId();
	}

	/**
	 * 发送评论
	 */
	protected void sendCommentRequest(String id, String type, String uid,
			String comment) {

		String url = "https://203.0.113.10:8000/service";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair commentPair = new BasicNameValuePair("comment", comment);
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		// String concatenation turns a missing id into the text "null" rather than dropping the
		// parameter.
		NameValuePair idPair = new BasicNameValuePair("id", id + "");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.showpic.comment");
		// The sign-in check is repeated here before any pair is added to the list, so a signed-out
		// user is sent to login with flag 3 and no request is made.
		if(TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserId())){
			
			ClientInfoConfig.getInstance(getBaseContext()).setFromH5(1);
			Intent intent = new Intent(getBaseContext(), LoginActivity.class);
			intent.putExtra("flag", 3);
			startActivity(intent);
			return;
		}
		NameValuePair tokenPair = new BasicNameValuePair("token",""+ ClientInfoConfig.getInstance(getBaseContext()).getToken());
		NameValuePair typePair = new BasicNameValuePair("type", "" + type);
		NameValuePair useridPair = new BasicNameValuePair("userid", ""+ ClientInfoConfig.getInstance(getBaseContext()).getUserId());

		// 添加到列表
		params.add(appkeyPair);
		// Pairs are added in alphabetical key order: appkey, comment, format, id, method, token,
		// type, userid.
		params.add(commentPair);
		params.add(formatPair);
		params.add(idPair);
		params.add(methodPair);
		params.add(tokenPair);
		params.add(typePair);
		params.add(useridPair);

		// 获得sign签名
		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity newsEntity) {

				// Any other errno does nothing: no refresh, no toast, and the typed text stays.
				if (newsEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// 评论添加刷新
					mListFragment.onRefresh();

					// 清空输入内容
					input_et.setText("");
					// Net effect of the next steps: part02_fl is shown when the reply has no info
					// and hidden when it has some.
					findViewById(R.id.part02_fl).setVisibility(View.GONE);
					if (newsEntity != null && newsEntity.getInfo() == null) {

						findViewById(R.id.part02_fl).setVisibility(
								View.VISIBLE);

					} else if (newsEntity != null
							&& newsEntity.getInfo() != null) {
						findViewById(R.id.part02_fl).setVisibility(View.GONE);
					}
					// Both branches show errstr, so the server message is displayed either way; a
					// null errstr appears as "null".
					if (newsEntity != null
							&& !"".equals(newsEntity.getErrstr())) {
						ToastUtils.show(
								mContext,
								newsEntity.getErrstr()
										+ "");
					} else {
						ToastUtils.show(
								mContext,
								newsEntity.getErrstr()
										+ "");
					}

				}
			}

			@Override
			public void onFailure(AppException result) {
				// Failures keep the typed comment, so the user can press send again.
				ToastUtils.show(mContext,
						getString(R.string.request_failed));

			}
		}.setReturnClass(NewsEntity.class));

		mRequest.execute();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent. The new id and type are used by later
		// sends, but this method does not pass them to mListFragment.
		setIntent(intent);
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getString("id");
			type = getIntent().getExtras().getString("type");
		}
	}

	@Override
	public void isEmpty(Boolean isEmtpy) {

		// Called through ICommentResultCallBack: true shows part02_fl and false hides it.
		if (isEmtpy) {
			findViewById(R.id.part02_fl).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.part02_fl).setVisibility(View.GONE);
		}
	}

}
