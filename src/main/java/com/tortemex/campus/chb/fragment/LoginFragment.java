/*
 * Handles sign-in with a phone number and password, plus links to the register and find-password
 * screens. A click on login trims and checks both fields, RSA-encrypts the password and posts a
 * signed mzc.user.login form. When errno is the success code, the returned token starts the web
 * session in the hidden WebView, and both the user id and token are stored in ClientInfoConfig.
 * The host activity is then finished.
 */
package com.tortemex.campus.chb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.FindPasswordActivity;
import com.tortemex.campus.chb.RegisiterActivity;
import com.tortemex.campus.chb.entities.LoginEntity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.net.RSAUtil2;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录页面：手机号 + 密码
 */
public class LoginFragment extends BaseFragment {

	private View rootView;
	private EditText mobile_et;
	private EditText pd_et;
	private WebView login_webview;

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is cached in rootView and reused when the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fr_login, null);
		}
		// Android will not add a view that already has a parent, so a reused view is first removed
		// from its old container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		login_webview = (WebView) rootView.findViewById(R.id.login_webview);
		mobile_et = (EditText) rootView.findViewById(R.id.mobile_et);
		pd_et = (EditText) rootView.findViewById(R.id.pd_et);

		rootView.findViewById(R.id.login_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = mobile_et.getText().toString().trim();
				String password = pd_et.getText().toString().trim();
				// The phone number is checked before the password, so with both fields empty only
				// the phone message is shown.
				if (!TextUtil.isValidate(mobile)) {
					ToastUtils.show(getActivity(), "手机号码不能为空！");
				} else if (!TextUtil.isValidate(password)) {
					ToastUtils.show(getActivity(), "密码不能为空！");
				} else {
					// Only the encrypted form of the trimmed password is sent; the plain text
					// stays on the device.
					loginRequest(mobile, RSAUtil2.rsaCoder(password));
				}
			}
		});
		rootView.findViewById(R.id.register_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RegisiterActivity.class));
			}
		});
		rootView.findViewById(R.id.findpd_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FindPasswordActivity.class));
			}
		});
		return rootView;
	}

	/**
	 * Builds the five form pairs, signs them, posts them and handles the reply asynchronously
	 * through the JsonCallback.
	 */
	protected void loginRequest(String phone, String password) {
		String url = "https://203.0.113.10:8000/service";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("method", "mzc.user.login"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", password));

		// The sign covers exactly the pairs sent in the body, so a pair added after this line
		// would be posted without being part of the signature.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<LoginEntity>() {
			@Override
			public void onSuccess(LoginEntity mLoginEntity) {
				// The server's errstr is toasted for every reply, whether or not the login
				// succeeded.
				ToastUtils.show(getActivity(), mLoginEntity.getErrstr());
				if (mLoginEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// 用令牌登录网页端的会话
					login_webview.loadUrl("https://login.example/user/login?ticks="
							+ mLoginEntity.getInfo().getToken());
					// The user id and token are stored together. Other screens, such as the
					// settings entries, treat a valid stored user id as being logged in.
					ClientInfoConfig.getInstance(getActivity()).setUserId(
							mLoginEntity.getInfo().getUserid());
					ClientInfoConfig.getInstance(getActivity()).setToken(
							mLoginEntity.getInfo().getToken());
					// The activity finishes only on success, so after a failed login the user
					// stays on this screen to try again.
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(AppException result) {
				// Network or parse failures are logged, and the user sees only a generic "request
				// failed" toast.
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "请求失败");
			}
		}.setReturnClass(LoginEntity.class));
		mRequest.execute();
	}
}
