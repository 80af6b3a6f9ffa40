/*
 * Registers an account by phone number in two steps. First a verification code is requested for
 * the number. Then the number, the password encoded with RSAUtil2 and the code are sent in a
 * registration request. After a code is sent, the 60-second MyCount timer disables the get-code
 * button and shows the seconds left; onPause or the end of the countdown restores it. On
 * successful registration, the returned user id and token are stored in ClientInfoConfig and a
 * login page carrying the token is loaded in the embedded WebView. The screen then either finishes
 * or opens RegisterSuccessActivity, depending on ClientInfoConfig's H5 flag.
 */
package com.tortemex.campus.chb.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.R;
import com.tortemex.campus.activitys.UserAgreementActivity;
import com.tortemex.campus.chb.RegisterSuccessActivity;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.entities.RegisterResultEntity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Utility;
import com.tortemex.campus.net.RSAUtil2;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterByMobileFragment extends BaseFragment {

	private View rootView;
	private EditText check_et;
	private EditText mobile_et;
	private Button getcode_tv;
	// 60-second countdown before another code can be requested
	private MyCount myCount = new MyCount(60000, 1000);
	private EditText pd_et;
	private WebView login_webview;
	private Button sure_bt;

	@Override
	public void onPause() {
		// cancel() stops the ticks, and the direct onFinish() call restores the button's enabled
		// state, colour and text. Leaving the screen mid-countdown therefore leaves the button
		// ready again.
		myCount.cancel();
		myCount.onFinish();
		super.onPause();
	}
	
	public static RegisterByMobileFragment newInstance(){
		return new RegisterByMobileFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. It is detached from its old parent
		// first, because adding a view that still has a parent throws IllegalStateException.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fr_register_mobile,
					null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		login_webview = (WebView) rootView.findViewById(R.id.login_webview);
		mobile_et = (EditText) rootView.findViewById(R.id.mobile_et);
		pd_et = (EditText) rootView.findViewById(R.id.pd_et);
		getcode_tv = (Button) rootView.findViewById(R.id.getcode_tv);
		check_et = (EditText) rootView.findViewById(R.id.check_et);

		sure_bt = (Button) rootView.findViewById(R.id.sure_bt);
		
		TextView legal_tv = (TextView) rootView.findViewById(R.id.tv_legal_mobile);
		// The paint's flags are replaced with the underline flag so the agreement link text is
		// drawn underlined.
		legal_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		getcode_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = mobile_et.getText().toString().trim();
				int contentLength = mobile_et.getText().length();
				// Each branch requires isValidate, so input it rejects always falls to the last
				// toast. Example: "1380013800" (10 digits) hits the length check, and
				// "1380013800a" hits the digits check. "13800138000" passes both; the untrimmed
				// length is then at least 11, so the code is requested.
				if (TextUtil.isValidate(mobile)
						&& (mobile.length() != 11)) {
					ToastUtils.show(getActivity(), "您输入的账号有误，请重新输入");
				} else if (TextUtil.isValidate(mobile)
						&& !mobile.matches("[0-9]+")) {
					ToastUtils.show(getActivity(), "您输入的账号格式有误，请重新输入");
				} else if (TextUtil.isValidate(mobile)
						&& (contentLength >= 11)) {
					// The code request is sent with type "1".
					sendCodeRequest(mobile, "1");
				} else {
					ToastUtils.show(getActivity(), "您输入的号码有误");
				}
			}
		});

		sure_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = mobile_et.getText().toString().trim();
				String password = pd_et.getText().toString().trim();
				String check_code = check_et.getText().toString().trim();
				// The fields are checked in order: phone, password, then code. Only the first
				// empty one gets a toast, and no request is sent until all three pass.
				if (!TextUtil.isValidate(mobile)) {
					ToastUtils.show(getActivity(), "手机号码不能为空！");
				} else if (!TextUtil.isValidate(password)) {
					ToastUtils.show(getActivity(), "密码不能为空！");
				} else if (!TextUtil.isValidate(check_code)) {
					ToastUtils.show(getActivity(), "验证码不能为空！");
				} else {
					// Only the password is passed through RSAUtil2.rsaCoder; the phone number and
					// code are sent as typed, trimmed.
					String newStr = RSAUtil2.rsaCoder(password);
					registerPhoneRequest(mobile, newStr, check_code);
				}
			}
		});
		legal_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserAgreementActivity.class);
				startActivity(intent);
				
			}
		});

		return rootView;
	}

	protected void sendCodeRequest(String phone, String type) {
		String url = "https://203.0.113.10:8000/service";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.authenticode.send");
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		NameValuePair phonePair = new BasicNameValuePair("phone", phone);
		NameValuePair typePair = new BasicNameValuePair("type", type);

		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(phonePair);
		params.add(typePair);

		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity result) {
				// The response can arrive after the fragment has left its activity. In that case
				// getActivity() is null, and the callback returns before showing a toast.
				if (getActivity() == null) return;
				Trace.d(result.getErrstr());
				ToastUtils.show(getActivity(), result.getErrstr());
				// The server's message is shown on every response. The countdown starts only on
				// success, so a rejected number leaves the button usable.
				if (result.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					myCount.start();
				}
			}

			@Override
			public void onFailure(AppException result) {
				if (getActivity() == null) return;
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "请求失败");
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}

	protected void registerPhoneRequest(String phone, String password,
			String authenticode) {
		String url = "https://203.0.113.10:8000/service";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.user.register.phone");
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		NameValuePair phonePair = new BasicNameValuePair("phone", phone);
		NameValuePair passwordPair = new BasicNameValuePair("password",
				password);
		NameValuePair authenticodePair = new BasicNameValuePair("authenticode",
				authenticode);
		// The device id from Utility is sent with the registration as the imei field.
		NameValuePair imeiPair = new BasicNameValuePair("imei",
				Utility.getDeviceId(getActivity()));

		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(phonePair);
		params.add(passwordPair);
		params.add(authenticodePair);
		params.add(imeiPair);

		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<RegisterResultEntity>() {
			@Override
			public void onSuccess(
					RegisterResultEntity mRegisterResultEntity) {
				switch (mRegisterResultEntity.getErrno()) {
				case Constants.REQUEST_SUCCESS_CODE:
					// The token from the registration response becomes the ticks query value of
					// the login page loaded in the embedded WebView.
					login_webview.loadUrl("https://login.example/user/login?ticks="
							+ mRegisterResultEntity.getInfo().getToken());
					DetailWebViewClient webViewClient = new DetailWebViewClient();
					login_webview.setWebViewClient(webViewClient);
					// Storing the id and token here is what NoticeListFragment later reads when it
					// signs its requests.
					ClientInfoConfig.getInstance(getActivity()).setUserId(
							mRegisterResultEntity.getInfo().getUserid() + "");
					ClientInfoConfig.getInstance(getActivity()).setToken(
							mRegisterResultEntity.getInfo().getToken());
					ToastUtils.show(getActivity(),
							mRegisterResultEntity.getErrstr());
					// When the H5 flag is 2, the hosting activity is closed. Otherwise the success
					// screen is opened on top.
					if (ClientInfoConfig.getInstance(getActivity()).getFromH5() == 2) {
						getActivity().finish();
					} else {
						startActivity(new Intent(getActivity(),
								RegisterSuccessActivity.class));
					}
					break;
				// Any non-success errno only shows the server's message; nothing is stored and the
				// form stays as filled.
				default:
					ToastUtils.show(getActivity(),
							mRegisterResultEntity.getErrstr());
					break;
				}
			}

			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "请求失败");
			}
		}.setReturnClass(RegisterResultEntity.class));
		mRequest.execute();
	}

	public class DetailWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		/**
		 * This and the remaining overrides only call the WebViewClient defaults.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Both callbacks check for a null button, since the timer can fire before onCreateView has
	 * found it.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (getcode_tv != null) {
				getcode_tv.setEnabled(true);
				getcode_tv.setTextColor(getResources().getColor(
						R.color.getcode));
				getcode_tv.setText("获取验证码");

			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

			if (getcode_tv != null) {
				getcode_tv.setEnabled(false);
				getcode_tv.setTextColor(getResources().getColor(
						R.color.nick_line_color));

				// The shown number is whole seconds left, rounded down. Example: 59000 ms left
				// shows 59, and 58400 ms shows 58.
				getcode_tv.setText(String.valueOf(millisUntilFinished / 1000)
						+ "获取验证码");

			}
		}
	}

}
