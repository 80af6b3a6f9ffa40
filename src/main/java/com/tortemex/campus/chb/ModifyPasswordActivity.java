/*
 * Lets a signed-in user change their password. initData loads the user id and token, and initViews
 * puts a send item in the navigation bar. Its click handler checks the three inputs, then calls
 * modifyPdRequest with the old and new passwords passed through RSAUtil2.rsaCoder. That method
 * posts a signed form request and parses the JSON reply as LoginEntity: a success code closes the
 * screen, and any other result shows a toast.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.LoginEntity;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.net.RSAUtil2;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPasswordActivity extends BaseActivity{
	/**
	 * In order, the three inputs hold the current password, the new password and its confirmation.
	 */
	private EditText intput_et_01;
	private EditText intput_et_02;
	private EditText intput_et_03;

	private Context mContext;
	
	private String uid;
	private String  token;
	
	
	@Override
	public void setContentView() {
		setContentView(R.layout.act_modify_password);
	}

	@Override
	public void initData() {
		uid = SharedPreferenceUtils.getString("uid");
		token = SharedPreferenceUtils.getString("token");
		SharedPreferenceUtils.getInstance(mContext);
		// These ClientInfoConfig values replace the ones just read from SharedPreferenceUtils, so
		// they are what the send handler submits.
		uid = ClientInfoConfig.getInstance(mContext).getUserId();
		token = ClientInfoConfig.getInstance(mContext).getToken();
		mContext = this.getApplicationContext();
	}

	@Override
	public void initViews() {
		intput_et_01 = (EditText) this.findViewById(R.id.input_et01);
		intput_et_02 = (EditText) this.findViewById(R.id.input_et02);
		intput_et_03 = (EditText) this.findViewById(R.id.input_et03);
		
		
		
		NavgationbarView navgationbar = (NavgationbarView) this
				.findViewById(R.id.navgationbar);
		navgationbar.setTitle("修改密码");
		navgationbar.setBackItem(this);
		
		
		View settingItem = getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(settingItem);
		settingItem.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				String input_01_temp = intput_et_01.getText().toString();
				String input_02_temp = intput_et_02.getText().toString();
				String input_03_temp = intput_et_03.getText().toString();
				
				// The fields are checked in order, and the first failing check shows its toast and
				// returns. An empty current password is therefore reported even when the other
				// fields are also empty.
				if( !TextUtil.isValidate(input_01_temp)){
					ToastUtils.show(mContext, "请输入密码");
					return;
				}
				
				if( !TextUtil.isValidate(input_02_temp)){
					ToastUtils.show(mContext, "请输入新密码");
					return;
				}
				
				if( !TextUtil.isValidate(input_03_temp)){
					ToastUtils.show(mContext, "请再次输入密码");
					return;
				}
				
				// equals compares exactly, with no trimming or case folding, so "abc" and "abc "
				// differ and nothing is sent.
				if( !input_02_temp.equals(input_03_temp)){
					ToastUtils.show(mContext, "两次输入密码不同");
					return;
				}
				// The confirmation text is sent as the new password; after the check above it is
				// identical to the second field.
				modifyPdRequest(uid,token,RSAUtil2.rsaCoder(input_01_temp),RSAUtil2.rsaCoder(input_03_temp));
				
				
				
			}
		});
	}
	
	/**
	 * 修改密码
	 * @param userid
	 * @param token
	 * @param oldpassword
	 * @param newpassword
	 */
	protected void modifyPdRequest(String userid, String token,
			String oldpassword, String newpassword) {
		     String url = "https://203.0.113.10:8000/service";
		
		    // The same seven parameters are signed and sent as the form body.
		    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair appKey = new BasicNameValuePair("appkey", "mzoneclub.ifeng");
			NameValuePair method = new BasicNameValuePair("method", "mzc.user.password.update");
			NameValuePair format = new BasicNameValuePair("format", "json");
			NameValuePair userIdParams = new BasicNameValuePair("userid", userid);
			NameValuePair tokenParams = new BasicNameValuePair("token", token);
			NameValuePair oldPsdParams = new BasicNameValuePair("oldpassword", oldpassword);
			NameValuePair newPsdParams = new BasicNameValuePair("newpassword", newpassword);
			params.add(appKey);
			params.add(method);
			params.add(format);
			params.add(userIdParams);
			params.add(tokenParams);
			params.add(oldPsdParams);
			params.add(newPsdParams);

			// The sign is computed once, here; a parameter added to the list after this line would
			// be sent but not covered by it.
			String sign = OauthSign.getSign(params);
			
			Request mRequest = new Request(url,Request.RequestMethod.POST);	
			mRequest.addHeader("sign", sign.trim());
			mRequest.setUrlEncodedFormEntity(params);
			
			mRequest.setCallback(new JsonCallback<LoginEntity>() {

				@Override
				public void onSuccess(LoginEntity loginEntity) {
					int errno = loginEntity.getErrno();
					// Only the success code closes the screen. Any other errno keeps the inputs
					// and shows the server's errstr.
					if(errno == Constants.REQUEST_SUCCESS_CODE){
						finish();
						
						
					
					}else{
						ToastUtils.show(mContext, loginEntity.getErrstr());
					}
					
				}

				@Override
				public void onFailure(AppException result) {
					// Request and parsing failures end here: the message is logged and a fixed
					// toast is shown.
					Trace.e(result.getMessage());
					ToastUtils.show(mContext, "登录失败！");
				}
			}.setReturnClass(LoginEntity.class));
			mRequest.execute();
		
	}
}
