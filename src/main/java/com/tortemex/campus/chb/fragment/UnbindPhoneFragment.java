/*
 * Sends a verification code to a typed mobile number, then submits the number with that code to
 * bind it to the logged-in user. The code button validates the number and calls sendCodeRequest,
 * which posts a signed form request. Only a success errno starts MyCount, which disables the
 * button and shows a seconds countdown for a minute before restoring it. The confirm button checks
 * both fields, reads the user id and token from ClientInfoConfig and calls bingPhoneRequest. When
 * that request succeeds, the host activity closes and the number is stored in UserInfo. onPause
 * stops the timer and resets the button.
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

/**
 * 绑定手机页面
 */
public class UnbindPhoneFragment extends BaseFragment {
	private int flag = 0;
	/**
	 * Counts down 60000 ms in 1000 ms steps, so onTick runs about once a second for a minute; the
	 * same instance is restarted by each successful code request.
	 */
	private MyCount myCount = new MyCount(60000, 1000);
	private EditText pd_01_et;
	private EditText pd_02_et;
	private TextView code_tv;
	private TextView sure_bind_tv;
	private View rootView;// 缓存Fragment view

	@Override
	public void onPause() {
		// CountDownTimer.cancel does not call onFinish, so onFinish is called by hand to re-enable
		// and relabel the code button when the page is left mid-countdown.
		myCount.cancel();
		myCount.onFinish();
		super.onPause();
	}

	public static UnbindPhoneFragment newInstance() {
		return new UnbindPhoneFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the fields and listeners below
		// are rebound onto the same view each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.binding_phone1, null);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		pd_01_et = (EditText) rootView.findViewById(R.id.pd_01_et);
		pd_02_et = (EditText) rootView.findViewById(R.id.pd_02_et);
		code_tv = (TextView) rootView.findViewById(R.id.code_tv);
		sure_bind_tv = (TextView) rootView.findViewById(R.id.sure_bind_tv);
		code_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = pd_01_et.getText().toString().trim();

				// Checks run in order: a number that isValidate accepts must have exactly 11
				// characters, then only digits; e.g. 10 digits hits the first toast, and 11
				// characters with a letter hits the second.
				if (TextUtil.isValidate(mobile) && mobile.length() != 11) {
					ToastUtils.show(getActivity(), "您输入的账号有误，请重新输入");
				} else if (TextUtil.isValidate(mobile)
						&& !mobile.matches("[0-9]+")) {
					ToastUtils.show(getActivity(), "您输入的账号格式有误，请重新输入");
				} else {
					// A number that isValidate rejects falls through both checks above and gets
					// the generic message here.
					if (TextUtil.isValidate(mobile)) {

						// The type value "4" is sent unchanged as the request's type field.
						sendCodeRequest(mobile, "4");
					} else {
						ToastUtils.show(getActivity(), "您输入的号码有误");
					}
				}
			}
		});
		sure_bind_tv.setOnClickListener(new View.OnClickListener() {
			private String uid;
			private String token;

			@Override
			public void onClick(View v) {
				String mobile = pd_01_et.getText().toString().trim();
				String authenticode = pd_02_et.getText().toString().trim();
				if (!TextUtil.isValidate(mobile)) {
					ToastUtils.show(getActivity(), "手机号不能为空");
				} else if (!TextUtil.isValidate(authenticode)) {
					ToastUtils.show(getActivity(), "验证码不能为空");
				} else {
					// User id and token are read from ClientInfoConfig at click time, after both
					// fields have passed the empty checks.
					uid = ClientInfoConfig.getInstance(getActivity())
							.getUserId();
					token = ClientInfoConfig.getInstance(getActivity())
							.getToken();
					bingPhoneRequest(uid, token, mobile, authenticode);
				}

			}

		});
		return rootView;
	}

	/**
	 * 绑定手机请求
	 */
	protected void bingPhoneRequest(String userid, String token,
			final String phone, String authenticode) {
		// Builds a signed form POST: the common appkey, method and format pairs come first, then
		// user id, token, phone and code.
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair4 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair pair5 = new BasicNameValuePair("method",
				"mzc.user.phone.bind");
		NameValuePair pair6 = new BasicNameValuePair("format", "json");

		NameValuePair pair1 = new BasicNameValuePair("userid", userid);
		NameValuePair pair2 = new BasicNameValuePair("token", token);
		NameValuePair pair3 = new BasicNameValuePair("phone", phone);
		NameValuePair pair7 = new BasicNameValuePair("authenticode",
				authenticode);
		params.add(pair4);
		params.add(pair5);
		params.add(pair6);
		params.add(pair1);
		params.add(pair2);
		params.add(pair3);
		params.add(pair7);
		// The sign is computed from the list as it stands here and sent as a header, while the
		// same list becomes the form body; a pair added after this call would be sent but not
		// covered by the sign.
		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<CommonEntity>() {

			@Override
			public void onSuccess(CommonEntity mCommonEntity) {
				// The response can arrive after the fragment has left its activity; returning
				// early avoids using a null activity.
				if (getActivity() == null) return;
				// On success the host activity finishes and the bound number is kept in UserInfo's
				// temp mobile field; any other errno shows the server's error string and leaves
				// the page open.
				if (mCommonEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					if (ClientInfoConfig.getInstance(getActivity())
							.getFromH5() == 4) {
						getActivity().finish();
					} else {
						getActivity().finish();
					}
					UserInfo userInfo = UserInfo.getInstance();
					userInfo.setMobile_temp(phone);
				} else {
					ToastUtils.show(getActivity(), mCommonEntity.getErrstr());
				}

			}

			@Override
			public void onFailure(AppException result) {
				if (getActivity() == null) return;
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "登录失败！");
			}
		}.setReturnClass(CommonEntity.class));
		mRequest.execute();
	}

	/**
	 * Posts the phone and type with the common appkey, method and format pairs, signed the same
	 * way as the bind request.
	 */
	protected void sendCodeRequest(String phone, String type) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair4 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair pair5 = new BasicNameValuePair("method",
				"mzc.authenticode.send");
		NameValuePair pair6 = new BasicNameValuePair("format", "json");

		NameValuePair pair1 = new BasicNameValuePair("phone", phone);
		NameValuePair pair2 = new BasicNameValuePair("type", type);
		params.add(pair4);
		params.add(pair5);
		params.add(pair6);
		params.add(pair1);
		params.add(pair2);
		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity result) {
				if (getActivity() == null) return;
				Trace.d(result.getErrstr());
				// The server's message is shown for every response, success or not, and the
				// countdown starts only when errno equals the success code.
				ToastUtils.show(getActivity(), result.getErrstr());
				if (result.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					myCount.start();
				}
			}

			@Override
			public void onFailure(AppException result) {
				if (getActivity() == null) return;
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "请求失败！");
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}

	/**
	 * Drives the code button's state: each tick disables it and puts the remaining seconds before
	 * the label, and onFinish re-enables it with the plain label.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// code_tv is null until onCreateView has run, so both callbacks skip UI work before
			// then.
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
				code_tv.setTextColor(getResources().getColor(
						R.color.nick_line_color));
				// Integer division drops the fraction, e.g. 42500 ms left shows 42 before the
				// label text.
				code_tv.setText(millisUntilFinished / 1000 + "获取验证码");
			}
		}
	}
}
