/*
 * School picker screen: it passes the code extra from its intent to UniversityListFragment, which
 * fills the list area, and a send button in the navigation bar submits the chosen school. The
 * submit handler reads the university id and name from shared preferences plus the user id and
 * token from ClientInfoConfig. universalRequest then posts them as a signed update call and toasts
 * the server's message. The activity calls finishAll whenever it pauses.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.CommonEntity;
import com.tortemex.campus.chb.fragment.UniversityListFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.lzh.MiddleActivity;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UniversityListActivity extends MiddleActivity {
	/**导航栏*/
	private NavgationbarView navgationbar;
	/**获取学校列表的fragment*/
	private UniversityListFragment mUniversityListFragment;
	
	private Context mContext;
	
	private String code;

	@Override
	public void setContentView() {
		// A custom title feature must be requested before setContentView, and the title layout can
		// be set with setFeatureInt only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //自定义标题栏
		setContentView(R.layout.act_university_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar);
		
	}

	@Override
	public void initData() {
		mContext = this;
		// Without extras, code stays null, and the fragment then receives a null code argument.
		if(getIntent().getExtras() != null){
			code = getIntent().getExtras().getString("code");
		}
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("选择学校");
		navgationbar.setBackItem(this);
		//保存按钮样式
		View settingItem = getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(settingItem);
		//提交所选的学校
		settingItem.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {	
				SharedPreferenceUtils mSharedPreferenceUtils = SharedPreferenceUtils.getInstance(mContext);
				String uid = ClientInfoConfig.getInstance(mContext).getUserId();
				String token = ClientInfoConfig.getInstance(mContext).getToken();
				String universityid = mSharedPreferenceUtils.getString("universityid");
				String universityname = mSharedPreferenceUtils.getString("universityname");
				// Only the stored name is checked: when TextUtil.isValidate rejects it, the user
				// is prompted to pick a school, and the id is sent as stored without a check of
				// its own.
				if(TextUtil.isValidate(universityname)){
					universalRequest(uid,token,universityid,universityname);
				}else{
					ToastUtils.show(mContext, "请先选择学校");
				}
			}
		});
		
		mUniversityListFragment = UniversityListFragment.newInstanse();
		Bundle mBundle = new Bundle();
		mBundle.putString("code", code);
		mUniversityListFragment.setArguments(mBundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.list_fl, mUniversityListFragment).commit();
		
	}

	/**
	 * 上传大学信息
	 * @param userid  用户id
	 * @param token 用户token
	 * @param universityid  大学id
	 * @param universityname 大学名称
	 */
	protected void universalRequest(String userid, String token,String universityid, String universityname) {
		String url = "https://203.0.113.80:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkeyPair = new BasicNameValuePair("appkey", "YOUR_APP_KEY");
		NameValuePair methodPair = new BasicNameValuePair("method", "mzc.user.update");
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		NameValuePair useridPair = new BasicNameValuePair("userid", userid);
		NameValuePair tokenPair = new BasicNameValuePair("token", token);
		NameValuePair universityidPair = new BasicNameValuePair("universityid", universityid);
		NameValuePair universitynamePair = new BasicNameValuePair("universityname", universityname);
		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(useridPair);
		params.add(tokenPair);
		params.add(universityidPair);
		params.add(universitynamePair);
		// The sign is computed over all seven fields and sent trimmed as a sign header rather than
		// as a form field, so every field above must be added before this call.
		String sign = OauthSign.getSign(params);
		
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<CommonEntity>() {
			@Override
			public void onSuccess(CommonEntity mCommonEntity) {
				// Success and error errno values both toast errstr from the response; only
				// onFailure shows the fixed failure message.
				if(mCommonEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE){//成功
					ToastUtils.show(mContext, mCommonEntity.getErrstr());
				}else{
					//其他错误
					ToastUtils.show(mContext, mCommonEntity.getErrstr());	
				}
			}
			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(mContext, "登录失败！");
			}
		}.setReturnClass(CommonEntity.class));
		mRequest.execute();
	}
	
	
	  @Override 
	  protected void onPause() {  		
		  // finishAll runs before super.onPause on every pause, including when the user leaves for
		  // another screen.
		  finishAll();
		  super.onPause(); 
	  }
	 
	  @Override 
	  protected void onStop() { 
		  super.onStop(); 
	  }
	  
}
