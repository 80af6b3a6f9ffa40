/*
 * Feedback screen: the send button in the navigation bar reads the text box and posts text that
 * TextUtil.isValidate accepts as a signed form request carrying the stored token and user id. A
 * success code closes the screen; other outcomes leave it open with a toast.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.FeedEntity;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户反馈页面
 */
public class FeedBackActivity extends BaseActivity {
	private Context mContext;
	/**反馈内容输入框*/
	private EditText mfeedkacket ;
	/**
	 * Last trimmed text taken from the input box, refreshed on every send tap.
	 */
	private String desc;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_feedback);
	}

	@Override
	public void initData() {
		// Activity context used for the client config lookups and every toast.
		mContext = this;
	}

	@Override
	public void initViews() {

		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		FrameLayout layout = (FrameLayout) findViewById(R.id.layout_nav_item_right);
		navgationbar.setTitle(getString(R.string.feedback));
		navgationbar.setBackItem(this);
		
		View settingItem = getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(settingItem);
		settingItem.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				// The input view is looked up on each tap rather than once in initViews.
				mfeedkacket = (EditText) findViewById(R.id.mfeedkacket);
				desc = mfeedkacket.getText().toString().trim();
				// Text that is rejected shows a prompt and sends nothing.
				if (!TextUtil.isValidate(desc)) {
					ToastUtils.show(FeedBackActivity.this, "请输入描述信息！");
				}else {
					FeedbackJson(desc);
				}
			}
		});

	}

	/**
	 * 向后台提交反馈请求
	 */
	protected void FeedbackJson(String content) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair contentPair = new BasicNameValuePair("content", content);
		NameValuePair formatPair = new BasicNameValuePair("format",
				"json");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.comment.feedback");
		// Token and user id come straight from the client config. Unlike the complaint screen, no
		// login check runs before posting.
		NameValuePair tokenPair = new BasicNameValuePair("token",
				ClientInfoConfig.getInstance(mContext).getToken());
		NameValuePair useridPair = new BasicNameValuePair("userid",
				ClientInfoConfig.getInstance(mContext).getUserId());
		params.add(appkeyPair);
		params.add(contentPair);
		params.add(formatPair);
		params.add(methodPair);
		params.add(tokenPair);
		params.add(useridPair);
		// The parameter list is signed first and then sent unchanged as the form body, so both
		// steps see the same six pairs.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<FeedEntity>() {

			@Override
			public void onSuccess(FeedEntity feedEntity) {
				if (feedEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					ToastUtils.show(mContext, getString(R.string.send_success));
					finish();
				} else {
					// Prefixing an empty string turns a null errstr into the text "null" instead
					// of passing null to the toast.
					ToastUtils.show(mContext, "" + feedEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException exception) {
				Trace.d(""+exception.getStatus());
				// An IOException status gets the network-error text; every other failure status
				// gets the generic send-failed text.
				if (exception.getStatus() == AppException.EnumException.IOException) {
					ToastUtils.show(mContext, getString(R.string.net_work_error));
				}else {
					ToastUtils.show(mContext, getString(R.string.send_failed));
				}
			}
		}.setReturnClass(FeedEntity.class) );

		mRequest.execute();
	}

}
