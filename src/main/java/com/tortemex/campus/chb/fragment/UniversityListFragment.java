/*
 * Lists the universities for a region code and records the one the user taps as their school. The
 * region code comes from the fragment arguments. Each refresh empties the list and calls
 * universityListRequest, whose success replaces modules with the server list before onLoad runs. A
 * tap saves the chosen id and name into UserInfo and SharedPreferenceUtils, then upDataSchool
 * posts them with the user's id and token and closes the activity when the server reports success.
 * modules backs every adapter method, with a single row type for all items.
 */
package com.tortemex.campus.chb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.UserInfo;
import com.tortemex.campus.chb.SharedPreferenceUtils;
import com.tortemex.campus.chb.entities.CommonEntity;
import com.tortemex.campus.chb.entities.UniversalEntity;
import com.tortemex.campus.chb.entities.UniversalInfo;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UniversityListFragment extends BaseListviewFragment {
	/**
	 * Backs the adapter; it is cleared on refresh and replaced wholesale by each successful list
	 * request.
	 */
	private ArrayList<UniversalInfo> modules;
	private Activity mActivity;
	private UniversalInfo module;
	/**
	 * Overwritten in onCreate from the "code" argument, so this default only holds before then.
	 */
	private String code = "0";
	private String university_id;
	private String universityname;
	private UserInfo userInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public static UniversityListFragment newInstanse() {
		return new UniversityListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() returns null when no Bundle was set, so the fragment must be created with
		// a Bundle; a Bundle without the "code" key leaves code null.
		code = getArguments().getString("code");
		modules = new ArrayList<UniversalInfo>();
		userInfo = UserInfo.getInstance();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Clearing first leaves the list empty while the request is in flight, and it stays empty
		// if the request fails.
		modules.clear();
		universityListRequest(code);
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		loadAll();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The click position is one past the index into modules, so position 1 picks
		// modules.get(0); appending "" turns the id into a string.
		university_id = modules.get(position - 1).getId() + "";
		universityname = modules.get(position - 1).getName() + "";
		userInfo.setSchool_temp(universityname);
		// The instance is obtained with the current activity before the static putString calls
		// store the id and name.
		SharedPreferenceUtils.getInstance(getActivity());
		SharedPreferenceUtils.putString("universityid", university_id);
		SharedPreferenceUtils.putString("universityname", universityname);
		String uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
		String token = ClientInfoConfig.getInstance(getActivity()).getToken();
		upDataSchool(uid, token, university_id, universityname);
	}

	@Override
	public int getAdapterCount() {
		// Returns 0 while modules is still null, before onCreate has created it.
		return modules != null ? modules.size() : 0;
	}

	@Override
	public int getListItemViewType(int position) {
		return 0;
	}

	@Override
	public int getItemViewTypeCount() {
		return 1;
	}

	@Override
	public Object getAdapterItem(int position) {
		return modules.get(position);
	}

	class ViewHolder {
		public TextView region_name_tv;
	}

	@Override
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new row is inflated and its TextView cached in a ViewHolder tag
		// only when no convertView is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_list_region, null);
			holder = new ViewHolder();
			holder.region_name_tv = (TextView) convertView
					.findViewById(R.id.region_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		module = modules.get(position);
		holder.region_name_tv.setText(module.getName());
		return convertView;
	}

	@Override
	public View addHeaderView() {
		return null;
	}

	/**
	 * 获取学校列表
	 */
	protected void universityListRequest(String regioncode) {
		// Signed form POST with appkey, method, format and region code; the sign header is
		// computed from the same list that is sent as the body.
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair4 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair pair5 = new BasicNameValuePair("method",
				"mzc.university.list");
		NameValuePair pair6 = new BasicNameValuePair("format", "json");
		NameValuePair pair1 = new BasicNameValuePair("regioncode", regioncode);
		params.add(pair4);
		params.add(pair5);
		params.add(pair6);
		params.add(pair1);
		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<UniversalEntity>() {

			@Override
			public void onSuccess(UniversalEntity mUniversalEntity) {
				if (mUniversalEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// The server list replaces modules rather than being appended to it, so the
					// adapter count follows the latest response.
					modules = mUniversalEntity.getInfo();
				} else {
					ToastUtils.show(getActivity(), mUniversalEntity.getErrstr());
				}
				// onLoad runs on both the success and failure paths, and on success it runs after
				// modules has been replaced.
				onLoad();

			}

			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "请求失败！");
				onLoad();
			}
		}.setReturnClass(UniversalEntity.class));
		mRequest.execute();

	}

	/**
	 * 更新学校
	 */
	public void upDataSchool(String userid, String token, String universityid,
			String universityname) {
		// Sends the chosen university id and name with the user id and token; the sign covers
		// these seven pairs in the order they are added.
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair1 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair pair2 = new BasicNameValuePair("method",
				"mzc.user.update");
		NameValuePair pair3 = new BasicNameValuePair("format", "json");
		NameValuePair pair4 = new BasicNameValuePair("userid", userid);
		NameValuePair pair5 = new BasicNameValuePair("token", token);
		NameValuePair pair6 = new BasicNameValuePair("universityid",
				universityid);
		NameValuePair pair7 = new BasicNameValuePair("universityname",
				universityname);
		params.add(pair1);
		params.add(pair2);
		params.add(pair3);
		params.add(pair4);
		params.add(pair5);
		params.add(pair6);
		params.add(pair7);
		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<CommonEntity>() {

			@Override
			public void onSuccess(CommonEntity mCommonEntity) {
				// Only a success errno shows a message and finishes the activity; other errno
				// values leave the page open with no message.
				if (mCommonEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					ToastUtils.show(getActivity(), "更新成功");
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "更新失败");
			}
		}.setReturnClass(CommonEntity.class));
		mRequest.execute();
	}

}
