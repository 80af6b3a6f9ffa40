/*
 * Second-login screen. The phone number is checked with CheckMobileRequestor, an SMS code is
 * requested while a 60-second countdown locks the button, and then login posts the number, the
 * code and device details. On success the returned agreement and session go into ClientInfoConfig,
 * and MZoneActivity replaces this screen. Network calls run on plain threads and report back
 * through MzoneHandler messages 1 to 5 or through runOnUiThread, because toasts and activity
 * starts belong on the main thread. The other buttons fetch the session again, query remaining
 * data or a bill using the stored agreement and session, or open a web page.
 */
package com.tortemex.campus.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.net.HttpsUtil;
import com.tortemex.campus.requestor.CheckMobileRequestor;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.NavgationbarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MzoneLoginActivity extends ClubBaseActivity implements View.OnClickListener{

	private EditText phoneNum,codeNum;
	private WebView web;
	private TextView getCode;
	/**
	 * Kept in a field so the listener's onSuccess can read the result through getCommonItem; each
	 * tap on the code button replaces it.
	 */
	CheckMobileRequestor checkRequestor;
	/**
	 * Runs for 60000 ms in all, with a tick every 1000 ms.
	 */
	private MyCount myCount = new MyCount(60000, 1000);
	/**
	 * An inner class rather than a static one, so it can reach getCode and getResources.
	 */
	class MyCount extends CountDownTimer {     
	    public MyCount(long millisInFuture, long countDownInterval) {     
	        super(millisInFuture, countDownInterval);     
	    }     

	    @Override     
	    public void onFinish() {     
	        // Re-enables the button when the countdown runs out or is stopped in onPause.
	        getCode.setEnabled(true);     
	        getCode.setText("获取验证码");
	        getCode.setTextColor(getResources().getColor(R.color.getcode));
	    }     

	    @Override     
	    public void onTick(long millisUntilFinished) {     
	        // The button stays disabled while ticking, so it cannot send another code request
	        // during the countdown.
	        getCode.setEnabled(false);
	        getCode.setTextColor(getResources().getColor(R.color.nick_line_color));
	        // Integer division truncates, so 59500 ms left shows as "59获取验证码".
	        getCode.setText(millisUntilFinished /1000+"" +"获取验证码");     
	    }     
	}  
	
	/**
	 * Stops the countdown so no ticks touch the views while paused, and gives the button back as
	 * onFinish does.
	 */
	protected void onPause() {
		myCount.cancel();
		// cancel does not call onFinish, so it is invoked directly to reset the button.
		myCount.onFinish();
    	super.onPause();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzone_login);
        // Created before any click can start a worker thread that posts to it. Built on the main
        // thread, it delivers messages on the main looper.
        mzoneHandler = new MzoneHandler(this);
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        View divider = navgationbar.findViewById(R.id.divider_navigation);
        divider.setVisibility(View.VISIBLE);
        navgationbar.setBackItem(this);
        navgationbar.setTitle("二次登录");
        getCode = (TextView) findViewById(R.id.mzone_code_btn);
        getCode.setOnClickListener(this);
        findViewById(R.id.mzone_login_btn).setOnClickListener(this);
        findViewById(R.id.mzone_session_btn).setOnClickListener(this);
        findViewById(R.id.mzone_check_btn).setOnClickListener(this);
        findViewById(R.id.mzone_dinggou_btn1).setOnClickListener(this);
        findViewById(R.id.mzone_dinggou_btn2).setOnClickListener(this);
        phoneNum = (EditText) findViewById(R.id.mzone_phone_num);
        codeNum = (EditText) findViewById(R.id.mzone_randcode);
    }
	
	/**
	 * Static, holding only a weak reference, so queued messages do not keep a finished activity
	 * alive. A message is dropped if the activity has already been collected.
	 */
	static class MzoneHandler extends Handler {
		WeakReference<Activity> mActivityReference;
        MzoneHandler(Activity activity) {
        	mActivityReference= new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
        	final Activity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                case 1:
                	// The finished login screen is removed, so Back from MZoneActivity does not
                	// return here.
                	activity.startActivity(MZoneActivity.getIntent(activity, ""));
                	activity.finish();
                    break;
                case 2:
                	ToastUtils.show(activity, "短信验证码下发成功！");
                	break;
                case 3:
                	ToastUtils.show(activity, "短信验证码下发失败！");
                	break;
                case 4:
                	ToastUtils.show(activity, "验证码或手机号有误");
                	break;
                case 5:
                	ToastUtils.show(activity, "登陆失败！");
                	break;

                default:
                    break;
                }
            }
        }
    }

	private MzoneHandler mzoneHandler = null;
	/**
	 * Posts the number and app name. A "100" code starts the countdown and sends message 2, and
	 * any other code sends message 3.
	 */
	private void getRandCode(final String phoneNum){
		List<NameValuePair> pairs = new LinkedList<NameValuePair>(); 
	    pairs.add(new BasicNameValuePair("telno_app", phoneNum));
	    pairs.add(new BasicNameValuePair("name_app", "MzoneClub"));
	    new Thread(new Runnable() {
	    	@Override
	    	public void run() {
	    		try {
					String json = HttpsUtil.randcodeHttpsPost("https://wap.cq.10086.cn/pagehandler.jsp?listener=sendRandomPwd", pairs);
					// An empty or non-JSON body throws JSONException, which the catch below prints
					// without telling the user.
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.optString("code");
					if (code.equals("100")) {
						myCount.start();
						mzoneHandler.sendEmptyMessage(2);
					} else {
						mzoneHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
	    	}
		}).start();
		
		
	}
	
	/**
	 * Sends the number, the code, the device id, the package versionName and fixed channel and app
	 * names. versionName stays null if the package lookup fails and is sent that way. getDeviceId
	 * needs the READ_PHONE_STATE permission.
	 */
	private void login(String phonenum, String randCode){
		 TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
				    Context.TELEPHONY_SERVICE);
		final String imei = telephonyManager.getDeviceId();
        final String pkName = this.getPackageName();
        String versionName = null;
		try {
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		List<NameValuePair> pairs = new LinkedList<NameValuePair>(); 
	    pairs.add(new BasicNameValuePair("telno_app", phonenum));
	    pairs.add(new BasicNameValuePair("randcode_app", randCode));
	    pairs.add(new BasicNameValuePair("versionName", versionName));
	    pairs.add(new BasicNameValuePair("imei",imei));
	    pairs.add(new BasicNameValuePair("channel", "MzoneClub"));
	    pairs.add(new BasicNameValuePair("name_app", "MzoneClub"));
	    new Thread(new Runnable() {
	    	@Override
	    	public void run() {
	    		try {
					String json = HttpsUtil.loginHttpsPost("https://wap.cq.10086.cn/pagehandler.jsp?listener=bandingSerialNumber", pairs);
					// An empty body sends no message, so the screen stays as it is.
					if (!TextUtils.isEmpty(json)) {
						JSONObject jsonObject = new JSONObject(json);
						String code = jsonObject.optString("code");
						// optString returns "" for a missing key, so the equals calls below never
						// see null. "100" leads to message 1, "0" to message 4, and anything else,
						// including "", to message 5.
						if (!TextUtils.isEmpty(code) && code.equals("100")) {
							// Saved before message 1 is sent, so that MZoneActivity, which that
							// message starts, finds them.
							ClientInfoConfig.getInstance(getBaseContext()).setAgreement(jsonObject.optString("agreement_app"));
							ClientInfoConfig.getInstance(getBaseContext()).setSession(jsonObject.optString("session_app"));
							mzoneHandler.sendEmptyMessage(1);
						} else if (code.equals("0")) {
							mzoneHandler.sendEmptyMessage(4);
						} else {
							mzoneHandler.sendEmptyMessage(5);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
	    	}
		}).start();
	    
		
	}
	
	/**
	 * Posts the stored agreement with the stored session. The reply is not read and failures are
	 * only printed.
	 */
	private void checkLiuLiang(){		
		List<NameValuePair> pairs = new LinkedList<NameValuePair>(); 
		pairs.add(new BasicNameValuePair("agreement_app", ClientInfoConfig.getInstance(getBaseContext()).getAgreement()));
		pairs.add(new BasicNameValuePair("name_app", "MzoneClub"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpsUtil.selectHttpsPost("https://wap.cq.10086.cn/services/inquiry/remaining.jsp", pairs, ClientInfoConfig.getInstance(getBaseContext()).getSession());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Same request as MZoneActivity.getSession but through sessionHttpsPost. On a failure code the
	 * user gets a toast, posted to the UI thread.
	 */
	private void getSession(){
		List<NameValuePair> pairs = new LinkedList<NameValuePair>(); 
		pairs.add(new BasicNameValuePair("agreement_app", ClientInfoConfig.getInstance(getBaseContext()).getAgreement()));
		pairs.add(new BasicNameValuePair("name_app", "MzoneClub"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = HttpsUtil.sessionHttpsPost("https://wap.cq.10086.cn/sessionhandler.jsp?listener=getSessionId", pairs);
					if (!TextUtils.isEmpty(json)) {
						JSONObject jsonObject = new JSONObject(json);
						String code = jsonObject.optString("code");
						if (!TextUtils.isEmpty(code) && code.equals("100")) {
							ClientInfoConfig.getInstance(getBaseContext()).setSession(jsonObject.optString("session_app"));
						} else {
							// Code "0" asks the user to log in again; any other code, including
							// "", shows the generic failure text.
							final String message = code.equals("0") ? "请重新登陆" : "获取失败！";
							// Toasts must be shown on the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Posts the agreement, the app name and fixed month and feeInfo values together with the
	 * stored session. The reply is discarded.
	 */
	private void getDingGou1(){
		List<NameValuePair> pairs = new LinkedList<NameValuePair>(); 
		pairs.add(new BasicNameValuePair("agreement_app", ClientInfoConfig.getInstance(getBaseContext()).getAgreement()));
		pairs.add(new BasicNameValuePair("name_app", "MzoneClub"));
		pairs.add(new BasicNameValuePair("month", "201502"));
		pairs.add(new BasicNameValuePair("feeInfo", "605"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpsUtil.dinggouHttpPost("https://wap.cq.10086.cn/services/inquiry/billInquiry.jsp", pairs, ClientInfoConfig.getInstance(getBaseContext()).getSession());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Sends only a qtype pair, without agreement or app name, together with the stored session.
	 */
	private void getDingGou2(){
		List<NameValuePair> pairs = new LinkedList<NameValuePair>(); 
		pairs.add(new BasicNameValuePair("qtype", "sp"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpsUtil.dinggouHttpPost("https://wap.cq.10086.cn/services/inquiry/privilege.jsp", pairs, ClientInfoConfig.getInstance(getBaseContext()).getSession());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void finish() {
		sActivityStack.size();
        super.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mzone_code_btn:
			// The length and digit checks apply only when TextUtil.isValidate returns true. For
			// example, a 10-digit entry gets the first toast, and an 11-character entry with a
			// letter gets the second.
			if (TextUtil.isValidate(phoneNum.getText().toString())&&phoneNum.getText().toString().length() != 11) {
				ToastUtils.show(getBaseContext(), "您输入的手机号有误，请重新输入");
				break;
			} else if (TextUtil.isValidate(phoneNum.getText().toString())&&!phoneNum.getText().toString().matches("[0-9]+")) {
				ToastUtils.show(getBaseContext(), "您输入的手机号格式有误，请重新输入");
				break;
			}
			
			if (!TextUtils.isEmpty(phoneNum.getText().toString())) {
				 // Captured so the code is sent to the number that passed the check, not to the
				 // field as edited since.
				 final String checked = phoneNum.getText().toString();
				 checkRequestor = new CheckMobileRequestor(getBaseContext(), new AbstractModel.OnModelProcessListener() {

					@Override
					public void onProgress(AbstractModel model, int progress) {
						
					}

					@Override
					public void onSuccess(AbstractModel model) {
						// "1" marks a mobile number of the supported operator
						if (checkRequestor.getCommonItem().mClubName.equals("1")) {
							// The number that passed the check, not the field as edited since.
							getRandCode(checked);
						} else {
							ToastUtils.show(getBaseContext(), "请输入重庆移动手机号！");
						}
					}
					@Override
					public void onFailed(AbstractModel model, int errorCode) {
						ToastUtils.show(getBaseContext(), "网络错误！");
					}
				}, phoneNum.getText().toString());
				 // Asynchronous; the result comes back through the listener above.
				 checkRequestor.request();
			 } else {
				 ToastUtils.show(getBaseContext(), "号码输入有误");
			 }
			break;
		case R.id.mzone_login_btn:
			if (!TextUtils.isEmpty(phoneNum.getText().toString()) && !TextUtils.isEmpty(codeNum.getText().toString())) {
				// Only emptiness is checked here; the number format is not tested again before
				// login.
				login(phoneNum.getText().toString(), codeNum.getText().toString());
			} else {
				Toast.makeText(getBaseContext(), "请输入手机号和短信验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mzone_session_btn:
			getSession();
			break;
		case R.id.mzone_check_btn:
			checkLiuLiang();
			break;
		case R.id.mzone_dinggou_btn1:
			getDingGou1();
			break;
		case R.id.mzone_dinggou_btn2:
			// Opens a fixed URL in WebH5Activity, with a fixed second argument.
			startActivity(WebH5Activity.getIntent(getBaseContext(), "http://203.0.113.10:6300/zt/xyzc/index", "hello"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a form of appkey, method, format, phone and type, signs it with OauthSign, sends the
	 * signature in the "sign" header and the form as a URL-encoded body. The reply is parsed as
	 * NewsEntity.
	 */
	protected void sendCodeRequest(String phone,String type){
		String url = "https://203.0.113.20:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair4 = new BasicNameValuePair("appkey", "YOUR_APP_KEY");
		NameValuePair pair5 = new BasicNameValuePair("method", "mzc.authenticode.send");
		NameValuePair pair6 = new BasicNameValuePair("format", "json");
		NameValuePair pair1 = new BasicNameValuePair("phone", phone);
		NameValuePair pair2 = new BasicNameValuePair("type", type);
		params.add(pair4);
		params.add(pair5);
		params.add(pair6);
		params.add(pair1);
		params.add(pair2);
		// Computed after every parameter has been added; a parameter added after this line would
		// not be covered by the signature.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity result) {
				Trace.d(result.getErrstr());
				// Only this errno starts the countdown. Any other value is only logged, with no
				// toast.
				if(result.getErrno()==Constants.REQUEST_SUCCESS_CODE){
					myCount.start();
				}
				
			}
			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(MzoneLoginActivity.this, "请求失败");
			}
		}
		.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}
}
