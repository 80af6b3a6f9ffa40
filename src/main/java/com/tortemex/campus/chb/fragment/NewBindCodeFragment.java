/*
 * Binds the phone number passed in as the mobile argument. The user requests a verification code
 * for it, types the code, and confirms to call the bind service. Tapping code_tv checks mobile and
 * calls sendCodeRequest with type 4; a success response starts a 60-second MyCount countdown that
 * disables code_tv and shows the seconds left. Tapping sure_tv reads the code, fetches uid and
 * token from ClientInfoConfig and calls bingPhoneRequest, which on success finishes the activity
 * and stores the phone in UserInfo. Both requests sign their form parameters and send the
 * signature as a sign header.
 */
package com.tortemex.campus.chb.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.R;
import com.tortemex.campus.UserInfo;
import com.tortemex.campus.chb.entities.CommonEntity;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewBindCodeFragment extends BaseFragment {
	private String mobile;
	private TextView code_tv;
	private TextView bindPhone_tv;
	private EditText new_phone_et;
	private TextView sure_tv;
	private View rootView;
	private int flag = 0;
	private EditText pd_02_et;
	/**
	 * One countdown shared by every send: 60 000 ms in total with a tick every 1000 ms. It starts
	 * only after a successful send.
	 */
	private MyCount myCount = new MyCount(60 * 1000, 1000);

	public static NewBindCodeFragment newInstance() {
		return new NewBindCodeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments holding a mobile string, which the caller must set after newInstance,
		// since newInstance sets none.
		mobile = getArguments().getString("mobile");
	}

	@Override
	public void onPause() {
		// Stops the countdown so its callbacks stop updating code_tv while the fragment is paused.
		myCount.cancel();
		super.onPause();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept. When the view is recreated, it is first removed
		// from its old parent so it can be returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.binding_phone3, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		code_tv = (TextView) rootView.findViewById(R.id.code_tv);
		bindPhone_tv = (TextView) rootView.findViewById(R.id.bindPhone_tv);
		bindPhone_tv.setText("您绑定的手机号:" + mobile);
		sure_tv = (TextView) rootView.findViewById(R.id.sure_tv);
		new_phone_et = (EditText) rootView.findViewById(R.id.new_phone_et);
		code_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: wrong length first, then non-digits, then send. Example: a
				// 10-character mobile is rejected before the digit check. A mobile that fails
				// TextUtil.isValidate skips all three and gets the last toast.
				if (TextUtil.isValidate(mobile)
						&& (mobile.length() != 11)) {
					ToastUtils.show(getActivity(), "您输入的账号有误，请重新输入");
					return;
				} else if (TextUtil.isValidate(mobile)
						&& !(mobile.matches("[0-9]+"))) {
					ToastUtils.show(getActivity(), "您输入的账号格式有误，请重新输入");
					return;
				} else if (TextUtil.isValidate(mobile)) {
					sendCodeRequest(mobile, "4");
				} else
					ToastUtils.show(getActivity(), "您输入的号码有误");
			}
		});
		rootView.findViewById(R.id.sure_tv).setOnClickListener(
				new View.OnClickListener() {
					private String uid;
					private String token;

					@Override
					public void onClick(View v) {
						// Only the typed code comes from this screen; the phone number is the one
						// from the arguments.
						String authenticode = new_phone_et.getText().toString()
								.trim();
						if (!TextUtil.isValidate(mobile)) {
							ToastUtils.show(getActivity(), "手机号不能为空");
							return;
						}
						if (!TextUtil.isValidate(authenticode)) {
							ToastUtils.show(getActivity(), "验证码不能为空");
							return;
						}
						// uid and token are read fresh from ClientInfoConfig on each tap.
						uid = ClientInfoConfig.getInstance(getActivity())
								.getUserId();
						token = ClientInfoConfig.getInstance(getActivity())
								.getToken();
						bingPhoneRequest(uid, token, mobile, authenticode);
					}
				});
		return rootView;
	}

	protected void sendCodeRequest(String phone, String type) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		final NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		final NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.authenticode.send");
		final NameValuePair formatPair = new BasicNameValuePair("format",
				"json");
		final NameValuePair phonePair = new BasicNameValuePair("phone",
				phone);
		final NameValuePair typePair = new BasicNameValuePair("type",
				type);
		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(phonePair);
		params.add(typePair);
		// The signature covers the five pairs in the order added and goes in a trimmed header, not
		// in the form body.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {
			@Override
			public void onSuccess(NewsEntity result) {
				Trace.d(result.getErrstr());
				// The server's errstr is shown for every parsed response, whether or not it
				// reports success.
				ToastUtils.show(getActivity(), result.getErrstr());
				if (result.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					myCount.start();
				}
			}

			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "请求失败！");
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}

	protected void bingPhoneRequest(String userid, String token, String phone,
			String authenticode) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		final NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		final NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.user.phone.bind");
		final NameValuePair formatPair = new BasicNameValuePair("format",
				"json");
		final NameValuePair useridPair = new BasicNameValuePair("userid",
				userid);
		final NameValuePair tokenPair = new BasicNameValuePair("token",
				token);
		final NameValuePair phonePair = new BasicNameValuePair("phone",
				phone);
		final NameValuePair authenticodePair = new BasicNameValuePair(
				"authenticode", authenticode);
		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(useridPair);
		params.add(tokenPair);
		params.add(phonePair);
		params.add(authenticodePair);
		// Signed the same way as sendCodeRequest, here over seven pairs including userid, token
		// and the code.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<CommonEntity>() {
			@Override
			public void onSuccess(CommonEntity mCommonEntity) {
				if (mCommonEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// On the success code the hosting activity closes, and the new phone is kept
					// in UserInfo as the temporary mobile.
					getActivity().finish();
					UserInfo userInfo = UserInfo.getInstance();
					userInfo.setMobile_temp(phone);
				} else {
					ToastUtils.show(getActivity(), mCommonEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "登录失败！");
			}
		}.setReturnClass(CommonEntity.class));
		mRequest.execute();
	}

	/**
	 * Drives the resend button. Each tick disables code_tv and shows the seconds left; onFinish
	 * enables it again with its normal color and label.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// code_tv stays null until onCreateView has run, so the timer leaves the UI alone
			// before that.
			if (code_tv != null) {
				code_tv.setEnabled(true);
				code_tv.setTextColor(getResources()
						.getColor(R.color.getcode));
				code_tv.setText("获取验证码");
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (code_tv != null) {
				code_tv.setEnabled(false);
				code_tv.setTextColor(getResources()
						.getColor(R.color.nick_line_color));
				// Integer division floors the seconds, so 59 500 ms left shows 59.
				code_tv.setText(String.valueOf(millisUntilFinished / 1000)
						+ "获取验证码");
			}
		}
	}
}
