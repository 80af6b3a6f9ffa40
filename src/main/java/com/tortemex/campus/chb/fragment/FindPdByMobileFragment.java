/*
 * Resets a password by phone. The get-code button checks the number and asks the service to text a
 * code, and on a success code a 60-second countdown disables that button. The confirm button
 * checks that every field is filled and that both passwords match, encrypts the password with
 * RSAUtil2, and posts the phone, code and ciphertext. Both requests are signed over their
 * parameter list, and the callbacks do nothing once the fragment has left its activity; a
 * successful reset finishes the activity.
 */
package com.tortemex.campus.chb.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.net.RSAUtil2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *	通过手机找回密码
 */
public class FindPdByMobileFragment extends BaseFragment {
	
	private EditText mobile_et;
	private EditText check_et;
	private EditText input_pd_et01;
	private EditText input_pd_et02;
	
	private Button getcode_bt;
	private Button sure_bt;
	private View  rootView;
	
	/**
	 * Counts down 60 000 ms in 1 000 ms ticks, so the button label shows whole seconds left, from
	 * roughly 60 down.
	 */
	private MyCount myCount = new MyCount(60 * 1000, 1000);
	
	@Override
	public void onPause() {
		// cancel stops the ticks but does not call onFinish, so calling it by hand is what
		// re-enables the button instead of leaving it disabled on the last tick's text.
		myCount.cancel();
		myCount.onFinish();
		super.onPause();
	}
	
	public FindPdByMobileFragment() {
	}
	
	public static FindPdByMobileFragment newInstance() {
		return new FindPdByMobileFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//第一步，复用rootView，若它已有父布局则先从父布局中移除
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fr_findpassword_tel, null);
		}
		// Without this, returning a view that still has a parent would throw IllegalStateException
		// when it is added again.
		ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
		if(mViewGroup!=null){
			mViewGroup.removeView(rootView);
		}
		
		//第二步，初始化布局里面的控件
		mobile_et = (EditText)rootView.findViewById(R.id.mobile_et);
		check_et = (EditText)rootView.findViewById(R.id.check_et);
		sure_bt = (Button)rootView.findViewById(R.id.sure_bt);
		input_pd_et01 = (EditText)rootView.findViewById(R.id.input_pd_et01);
		input_pd_et02 = (EditText)rootView.findViewById(R.id.input_pd_et02);
		getcode_bt = (Button)rootView.findViewById(R.id.getcode_tv);
		
		//第三步，设置按钮的点击事件
		getcode_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String mobile = mobile_et.getText().toString().trim();
				// An empty or invalid number falls through every branch and sends nothing;
				// otherwise it must be exactly 11 characters, all digits, so a 10-digit entry gets
				// the first toast.
				if (TextUtil.isValidate(mobile)&&mobile.length()!=11) {
					ToastUtils.show(getActivity(), "您输入的账号有误，请重新输入");
				} else if (TextUtil.isValidate(mobile)&&!mobile.matches("[0-9]+")) {
					ToastUtils.show(getActivity(), "您输入的账号格式有误，请重新输入");
				} else if (TextUtil.isValidate(mobile)) {
					sendCodeRequest(mobile, "3");
				}
			}
		});
		
		sure_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the get-code handler, this phone value is not trimmed or length-checked,
				// so it goes out as typed.
				String mobile = mobile_et.getText().toString();
				String check_temp = check_et.getText().toString();
				String pd_temp_01 = input_pd_et01.getText().toString();
				String pd_temp_02 = input_pd_et02.getText().toString();
				
				if (!TextUtil.isValidate(mobile)) {
					ToastUtils.show(getActivity(), "手机号不能为空");
					return;
				} 
				if (!TextUtil.isValidate(check_temp)) {
					ToastUtils.show(getActivity(), "验证码不能为空");
					return;
				}
				if (!TextUtil.isValidate(pd_temp_01)) {
					ToastUtils.show(getActivity(), "密码不能为空");
					return;
				}
				if (!TextUtil.isValidate(pd_temp_02)) {
					ToastUtils.show(getActivity(), "确认密码不能为空");
					return;
				}
				// The passwords must match exactly; only the confirmation value is encrypted and
				// sent, and after this check it equals the first.
				if (!pd_temp_01.equals(pd_temp_02)) {
					ToastUtils.show(getActivity(), "两次输入密码不同");
					return;
				}
				
				getPasswordByPhone(mobile, RSAUtil2.rsaCoder(pd_temp_02), check_temp);
			}
		});
		return rootView;
	}
	
	protected void sendCodeRequest(final String phone, String type) {

		String url = "https://203.0.113.10:8000/service";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair param = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");

		NameValuePair param2 = new BasicNameValuePair("method",
				"mzc.authenticode.send");
		NameValuePair format = new BasicNameValuePair("format", "json");
		
		NameValuePair param3 = new BasicNameValuePair("phone", phone);
		NameValuePair param4 = new BasicNameValuePair("type", type);

		params.add(param);
		params.add(param2);
		params.add(format);
		params.add(param3);
		params.add(param4);


		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity result) {
				// Returns at once if the fragment is detached, since getActivity is then null and
				// the toast would have no context.
				if (getActivity() == null) return;
				Trace.d(result.getErrstr());
				ToastUtils.show(getActivity(),result.getErrstr());
				// The countdown starts only on the success code; other codes only show the
				// server's error text.
				if (result.getErrno()==Constants.REQUEST_SUCCESS_CODE) {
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
	
	
	protected void getPasswordByPhone(String phone, String password,String authenticode) {

		String url = "https://203.0.113.10:8000/service";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair param = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");

		NameValuePair param2 = new BasicNameValuePair("method",
				"mzc.user.resetpassword.phone");
		NameValuePair format = new BasicNameValuePair("format", "json");
		
		NameValuePair param3 = new BasicNameValuePair("phone", phone);
		NameValuePair param4 = new BasicNameValuePair("password", password);
		NameValuePair param5 = new BasicNameValuePair("authenticode", authenticode);

		params.add(param);
		params.add(param2);
		params.add(format);
		params.add(param3);
		params.add(param4);
		params.add(param5);

		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity result) {
				if (getActivity() == null) return;
				Trace.d(result.getErrstr());
				ToastUtils.show(getActivity(),result.getErrstr());
				// Only a success code closes the screen; otherwise the server text stays shown and
				// the user can retry.
				if (result.getErrno()==Constants.REQUEST_SUCCESS_CODE) {
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(AppException result) {
				if (getActivity() == null) return;
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "下发失败");
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}
	
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button to enabled with its normal colour and label; onPause also calls
			// this directly.
			getcode_bt.setEnabled(true);
			getcode_bt.setTextColor(getResources().getColor(R.color.getcode));

			getcode_bt.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick disables the button and puts the whole seconds left before the label, so
			// 42 500 ms shows 42.
			getcode_bt.setEnabled(false);
			getcode_bt.setTextColor(getResources().getColor(
					R.color.nick_line_color));
			getcode_bt.setText(millisUntilFinished / 1000 + "获取验证码");
		}
	}
}
