/*
 * Lets a signed-in user pick two security questions from a list supplied by the server and bind
 * them with answers. The user id and token come from ClientInfoConfig in initData. Each onResume
 * requests the question list, and a successful reply fills two parallel arrays and gives both
 * spinners an adapter over the same descriptions. Spinner selections copy the chosen question ids
 * into fields that the confirm button reads; once its checks pass, bindQuestions posts the ids
 * with answers processed by RSAUtil2, and the screen finishes when the server reports success.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.CommonEntity;
import com.tortemex.campus.chb.entities.QuestionListEntity;
import com.tortemex.campus.chb.entities.QuestionListEntityInfo;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.lzh.MiddleActivity;
import com.tortemex.campus.net.RSAUtil2;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定密保问题
 *
 */
public class BindSecurityQuestionActivity extends MiddleActivity {

	// 问题列表数据
	private ArrayList<QuestionListEntityInfo> questionList = new ArrayList<QuestionListEntityInfo>();
	
	  // 答案
    private EditText textView_answer;
    private EditText textView_answer2; 
    private Context mContext; 
    private String uid;
    private String token;
       
    //绑定密保问题-- 问题列表接口 -- 获取问题
    private String[] question_array = new String[8]; //存放问题
    /**
     * Parallel to question_array: index i of each array describes the same question. Both start
     * with 8 slots and are replaced by arrays sized to the list on every successful fetch.
     */
    private int[] question_id_array = new int[8]; //存放问题id
    //问题选择
    private Spinner spinner1;
    private Spinner spinner2;
    @SuppressWarnings("unused")
	private String questionid1;
    /**
     * Holds 0 until spinner1's listener reports a selection; questionid2_id behaves the same way
     * with spinner2.
     */
    private int questionid1_id;
    @SuppressWarnings("unused")
	private String questionid2;
    private int questionid2_id;
	
    //确认按钮
    private Button sure_bt;
    
	@Override
	public void setContentView() {

		// The custom title feature has to be requested before the content view is set, and its
		// layout can only be supplied afterwards, hence this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_binding_encrypted);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar);

	}

	@Override
	public void initData() {
		mContext = this;
		uid = ClientInfoConfig
				.getInstance(mContext).getUserId();
		
		token = ClientInfoConfig
				.getInstance(mContext).getToken();
	}

	@Override
	public void initViews() {

		// 返回
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("绑定密保");
		navgationbar.setBackItem(this);
		
	 
		
		
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		
		
		// 答案
	    textView_answer = (EditText) findViewById(R.id.textView_answer);
	    textView_answer2 = (EditText) findViewById(R.id.textView_answer2);

		//确认
		sure_bt = (Button) findViewById(R.id.sure_bt);
		sure_bt.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	
		    	
		    	String answer1_temp = textView_answer.getText().toString();
		    	String answer2_temp = textView_answer2.getText().toString();
		    	
		    	// Checks run in the order question 1, question 2, answer 1, answer 2; the first
		    	// that fails shows its own toast and nothing is sent. The ids are turned into
		    	// strings so the same validator used on the answers can check them.
		    	if(!TextUtil.isValidate(questionid1_id+""))
				{
					ToastUtils.show(mContext, "请选择问题1");
				}else{
					if(!TextUtil.isValidate(questionid2_id+""))
					{
						ToastUtils.show(mContext, "请选择问题2");
					}else{
						if(!TextUtil.isValidate(answer1_temp))
						{
							ToastUtils.show(mContext, "请输入答案1");
						}else{
							if(!TextUtil.isValidate(answer2_temp))
							{
								ToastUtils.show(mContext, "请输入答案2");
							}else{
								
								// Only the answers pass through RSAUtil2.rsaCoder; the question
								// ids are sent as plain numbers.
								bindQuestions(uid,token,questionid1_id,RSAUtil2.rsaCoder(answer1_temp),questionid2_id,RSAUtil2.rsaCoder(answer2_temp));
								
							 
							}
						}
					}
				}
				
			    
			   
		    }
		});
		
	}

	@Override
	protected void onResume() { 
 		super.onResume(); 
 		// Runs on every return to the screen, so the list is fetched again and both spinners get
 		// fresh adapters each time.
 		securityquestionListRequest(uid,token); 
	}
	@Override
	protected void onPause() {
		finishAll();
		super.onPause();
	}

	/**
     * 绑定密保问题-- 问题列表接口
     */
    protected void securityquestionListRequest(String userid,String token) {

       
        String url = "https://203.0.113.10:8000/service";

        
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
         

		NameValuePair appkeyPair = new BasicNameValuePair("appkey", "YOUR_APP_KEY");
        NameValuePair methodPair = new BasicNameValuePair("method", "mzc.user.all.securityquestion.list");
        NameValuePair formatPair = new BasicNameValuePair("format", "json");

        NameValuePair useridPair = new BasicNameValuePair("userid", userid);
		NameValuePair tokenPair = new BasicNameValuePair("token", token);

        // 添加到列表
		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(useridPair);
		params.add(tokenPair);
		

		

		// 获得sign签名
		String sign = OauthSign.getSign(params);

		// The sign header carries OauthSign's signature of the same params list that becomes the
		// form body, so any new parameter must be added to the list before the signature is
		// computed.
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
        mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<QuestionListEntity>() {

			@Override
			public void onSuccess(
					QuestionListEntity mQuestionListEntity) {

				// Any other errno leaves the spinners and arrays as they were and shows no message
				// to the user.
				if (mQuestionListEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) { 
					
					
					questionList = mQuestionListEntity.getInfo();
					// Example: a reply with three questions makes both arrays length three, with
					// question_array[0] holding the first question's description and
					// question_id_array[0] its id.
					question_array = new String[questionList.size()];
					question_id_array = new int[questionList.size()];
					
					
					for(int i=0;i<questionList.size();i++)
					{
						
						question_array[i] = questionList.get(i).getDesc();
						
						question_id_array[i] = questionList.get(i).getId();
					}
					

					Resources res = getResources();
					String[] languages = res.getStringArray(R.array.languages);

					//添加适配器
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
							R.layout.simple_spinner_item, question_array);
					
					//自定义样式
					adapter.setDropDownViewResource(R.layout.drop_down_item);
					

					
					//添加适配器
					spinner1.setAdapter(adapter);
			        
					spinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {   

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int pos, long id) {
							
							// pos is valid for both arrays because the adapter lists
							// question_array in order, so each description stays paired with its
							// id.
							questionid1 = question_array[pos];
							questionid1_id = question_id_array[pos];
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}  
			        });
					
					
					
					// spinner2 gets its own adapter over the same descriptions, so both spinners
					// offer the same set of questions.
					ArrayAdapter<String> adapter02 = new ArrayAdapter<String>(mContext,
							R.layout.simple_spinner_item,  question_array);

					//自定义样式
					adapter02.setDropDownViewResource(R.layout.drop_down_item);
					

					//添加适配器
					spinner2.setAdapter(adapter02);
			       
					spinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {   

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int pos, long id) {
							
							questionid2 = question_array[pos];
							questionid2_id = question_id_array[pos];
							 
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}  
			        });

				}
			}

			@Override
			public void onFailure(AppException result) {
				// Failures are logged and reported with a generic toast; the spinners keep
				// whatever adapters they had.
				Trace.e(result.getMessage());
 				ToastUtils.show(mContext, "获取失败");
			}
		}.setReturnClass(QuestionListEntity.class));

		
		mRequest.execute();

    }
    
    
    

    /**
     * 绑定密保问题
     */
    protected void bindQuestions(String userid,String token,int questionid1,String answer1,int questionid2,String answer2) {

       
        String url = "https://203.0.113.10:8000/service";

        
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
         

		NameValuePair appkeyPair = new BasicNameValuePair("appkey", "YOUR_APP_KEY");
        // Unlike the list request, this call adds both question ids and both answers after the
        // common appkey, method, format, userid and token fields.
        NameValuePair methodPair = new BasicNameValuePair("method", "mzc.user.securityquestion.bind");
        NameValuePair formatPair = new BasicNameValuePair("format", "json");

        NameValuePair useridPair = new BasicNameValuePair("userid", userid);
		NameValuePair tokenPair = new BasicNameValuePair("token", token);
		
		// The ids are sent as their decimal text, so 5 becomes "5"; the answers arrive here
		// already processed by the caller.
		NameValuePair questionid1Pair = new BasicNameValuePair("questionid1",  questionid1+"");
        NameValuePair answer1Pair = new BasicNameValuePair("answer1", answer1);
        
        NameValuePair questionid2Pair = new BasicNameValuePair("questionid2",  questionid2+"");
        NameValuePair answer2Pair = new BasicNameValuePair("answer2", answer2);
		
        // 添加到列表
		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(useridPair);
		params.add(tokenPair);
		params.add(questionid1Pair);
		params.add(answer1Pair);
		params.add(questionid2Pair);
		params.add(answer2Pair);
		

		

		// 获得sign签名
		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
        mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<CommonEntity>() {

			@Override
			public void onSuccess(
					CommonEntity mCommonEntity) {

				// On success the server's errstr is shown and the screen finishes. On any other
				// errno the same message is shown but the screen stays open, so the user can
				// change the choices and retry.
				if (mCommonEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) { 
					
					ToastUtils.show(mContext,
							mCommonEntity.getErrstr());
					
					finish();
				} else {
					ToastUtils.show(mContext,
							mCommonEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
 				ToastUtils.show(mContext, "请求失败！");
					
			}
		}.setReturnClass(CommonEntity.class));

		
		mRequest.execute();
    
    
    }     
    
}
