/*
 * Resets a password through security questions that are looked up by nickname. Tapping the
 * question button posts the nickname to the service. If the reply carries both questions, they are
 * shown in question_ll. The confirm button checks the answers, the nickname and that the two
 * passwords match. It then runs the password and answers through RSAUtil2.rsaCoder and posts the
 * reset, which finishes the host activity on success. Both requests are signed the same way, and
 * lifecycle callbacks hide the question panel.
 */
package com.tortemex.campus.chb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.ChangePsEntity;
import com.tortemex.campus.chb.entities.QuestionEntity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.net.RSAUtil2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPdByNickNameFragment extends BaseFragment {

	/**
	 * Inflated once and reused by later onCreateView calls, so the widget fields and the text
	 * typed into them survive view recreation.
	 */
	private View rootView; // 缓存Fragment view

	private Button getQuestion_bt;
	private LinearLayout question_ll;
	private TextView question1_tv;
	private TextView question2_tv;

	private EditText answer1_et;
	private EditText answer2_et;
	private EditText psWord_et;
	private EditText psWord_et2;
	private EditText nickname_et;
	// 确认按钮
	private Button load_bt;

	public static FindPdByNickNameFragment newInstance() {
		return new FindPdByNickNameFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated without a parent so the fragment container can attach whichever instance
			// onCreateView returns.
			rootView = inflater.inflate(R.layout.fr_findpassword_name,
					null);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Lookups run on every onCreateView call, but on the cached view they return the same
		// widgets each time, and the listeners are simply replaced.
		getQuestion_bt = (Button) rootView.findViewById(R.id.bt_getquestion);
		question_ll = (LinearLayout) rootView.findViewById(R.id.ll_question);
		question1_tv = (TextView) rootView.findViewById(R.id.tv_question1);
		question2_tv = (TextView) rootView.findViewById(R.id.tv_question2);

		answer1_et = (EditText) rootView.findViewById(R.id.et_answer1);
		answer2_et = (EditText) rootView.findViewById(R.id.et_answer2);
		psWord_et = (EditText) rootView.findViewById(R.id.et_newPsWord);
		psWord_et2 = (EditText) rootView.findViewById(R.id.et_newPsWord2);
		nickname_et = (EditText) rootView.findViewById(R.id.et_nickname);

		load_bt = (Button) rootView.findViewById(R.id.bt_load);

		getQuestion_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtil.isValidate(nickname_et.getText().toString())) {
					// The nickname is sent untrimmed here, while the confirm handler trims it, so
					// " bob " is sent with its spaces in this request.
					getQuestionRequest(nickname_et.getText().toString());
				} else {
					ToastUtils.show(getActivity(), "未输入昵称");
				}

			}
		});

		load_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String nickname = nickname_et.getText().toString().trim();
				String password1 = psWord_et.getText().toString().trim();
				String password2 = psWord_et2.getText().toString().trim();
				String answer1 = answer1_et.getText().toString().trim();
				String answer2 = answer2_et.getText().toString().trim();

				// Checks run in this order and only the first failure is shown. Two blank
				// passwords are equal and pass the match check.
				if (!TextUtil.isValidate(answer1) ||! TextUtil.isValidate(answer2)) {
					ToastUtils.show(getActivity(), "未输入答案");
				} else if (!TextUtil.isValidate(nickname)) {
					ToastUtils.show(getActivity(), "未输入昵称");
				} else if (!password1.equals(password2)) {
					ToastUtils.show(getActivity(), "两次密码输入不一致");
				} else {
					// Only password2 is encoded, which equals password1 after the check above. The
					// nickname is sent unencoded.
					password2 = RSAUtil2.rsaCoder(password2);
					answer1 = RSAUtil2.rsaCoder(answer1);
					answer2 = RSAUtil2.rsaCoder(answer2);

					sendQuestionToFindPs(nickname, password2, answer1, answer2);
				}
			}

		});

		return rootView;
	}

	/**
	 * Posts the nickname with the security-question method and fills the two question views from
	 * the JSON reply.
	 */
	protected void getQuestionRequest(String nickName) {
		String url = "https://203.0.113.10:8000/service";

		ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();

		NameValuePair params4 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair params5 = new BasicNameValuePair("method",
				"mzc.user.securityquestion.get");
		NameValuePair params6 = new BasicNameValuePair("format",
				"json");
		NameValuePair params1 = new BasicNameValuePair("nickname", nickName);

		formparams.add(params4);
		formparams.add(params5);
		formparams.add(params6);
		formparams.add(params1);

		// The sign header is computed over the same list that becomes the form body, so the list
		// must not change after this line.
		String sign = OauthSign.getSign(formparams);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());

		mRequest.setUrlEncodedFormEntity(formparams);

		mRequest.setCallback(new JsonCallback<QuestionEntity>() {

			@Override
			public void onSuccess(QuestionEntity result) {
				// The reply can arrive after the fragment is detached, and getActivity() is then
				// null. Returning early keeps the toasts from using a null context.
				if (getActivity() == null) return;
				Trace.d(result.getErrstr());

				// The panel appears only when errno equals the success code and info has both
				// questions. If, say, question2 fails TextUtil.isValidate, a toast is shown and
				// the panel stays hidden.
				if (result.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					if (result.getInfo() != null
							&& TextUtil
									.isValidate(result.getInfo().getQuestion1())
							&& TextUtil.isValidate(result.getInfo()
									.getQuestion2())) {
						question1_tv.setText(result.getInfo().getQuestion1());
						System.out.println("question1"
								+ result.getInfo().getQuestion1());

						question2_tv.setText(result.getInfo().getQuestion2());
						System.out.println("question2"
								+ result.getInfo().getQuestion2());

						question_ll.setVisibility(View.VISIBLE);

					} else {
						ToastUtils.show(getActivity(), "未绑定密保");
					}

				} else {
					// The empty-string prefix turns a null errstr into the text "null" instead of
					// passing null to the toast.
					ToastUtils.show(getActivity(), "" + result.getErrstr());
				}

			}

			@Override
			public void onFailure(AppException result) {
				if (getActivity() == null) return;
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "请求失败！");
			}
		}.setReturnClass(QuestionEntity.class));

		mRequest.execute();

	}

	/**
	 * 提交答案
	 */
	protected void sendQuestionToFindPs(String nickname, String password,
			String answer1, String answer2) {

		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();

		NameValuePair params1 = new BasicNameValuePair("answer1", answer1);
		NameValuePair params2 = new BasicNameValuePair("answer2", answer2);
		NameValuePair params3 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair params4 = new BasicNameValuePair("format",
				"json");
		NameValuePair params5 = new BasicNameValuePair("method",
				"mzc.user.resetpassword.securityquestion");
		NameValuePair params6 = new BasicNameValuePair("nickname", nickname);
		NameValuePair params7 = new BasicNameValuePair("password", password);

		formparams.add(params1);
		formparams.add(params2);
		formparams.add(params3);
		formparams.add(params4);
		formparams.add(params5);
		formparams.add(params6);
		formparams.add(params7);

		String sign = OauthSign.getSign(formparams);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());

		mRequest.setUrlEncodedFormEntity(formparams);

		mRequest.setCallback(new JsonCallback<ChangePsEntity>() {

			@Override
			public void onSuccess(ChangePsEntity result) {
				if (getActivity() == null) return;
				Trace.d(result.getErrstr());
				if (result.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// A successful reset closes the host activity rather than returning to the
					// question step.
					getActivity().finish();
				} else {
					// A non-success errno keeps the screen open and shows the server's errstr.
					ToastUtils.show(getActivity(), "" + result.getErrstr());
				}

			}

			@Override
			public void onFailure(AppException result) {
				if (getActivity() == null) return;
				Trace.e(result.getMessage());
				// Transport or parse failures reach here instead of onSuccess and show a fixed
				// message.
				ToastUtils.show(getActivity(), "下发失败");
			}
		}.setReturnClass(ChangePsEntity.class));

		mRequest.execute();
	}
	
	/**
	 * Hiding the panel on stop, pause and view destruction means the user must fetch the questions
	 * again after leaving the screen. The question text and the typed answers stay in the cached
	 * widgets.
	 */
	@Override
	public void onStop() {
		super.onStop();
		question_ll.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPause runs before onStop, so the panel is already hidden by the time onStop repeats
		// the call.
		question_ll.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		question_ll.setVisibility(View.GONE);
	}

}
