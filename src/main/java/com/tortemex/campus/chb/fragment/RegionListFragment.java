/*
 * Lists regions at level 1 and, on a tap, opens UniversityListActivity with the chosen region's
 * code. Refresh sends one signed request to the service. On success the response's region list
 * becomes modules, which every adapter method reads. There is no paging, so load-more goes
 * straight to loadAll().
 */
package com.tortemex.campus.chb.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.tortemex.campus.chb.UniversityListActivity;
import com.tortemex.campus.chb.entities.RegionListEntity;
import com.tortemex.campus.chb.entities.RegionListEntityInfo;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegionListFragment extends BaseListviewFragment {

	private Activity mActivity;
	private RegionListEntityInfo module;
	/**
	 * Adapter source. The success callback replaces this reference with the list from the
	 * response, so getAdapterCount and getViewAtPosition read that list from then on.
	 */
	private ArrayList<RegionListEntityInfo> modules;
	private String id;
	private int page = 1;
	private int nextpage = 0;
	private DisplayImageOptions options;
	private String uid = "0";
	private String type;
	private String count;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public static RegionListFragment newInstanse() {
		return new RegionListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modules = new ArrayList<RegionListEntityInfo>();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Clearing empties the current list before the request, so a failed request leaves the
		// screen empty rather than showing old regions.
		modules.clear();
		regionListRequest("1");
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// Every load-more calls loadAll(), because the region request has no page parameter.
		loadAll();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// As in the other list screens, the click position is one ahead of the index, so position
		// 1 reads modules[0]. Its code is passed to UniversityListActivity under the extra key
		// "code".
		String code = modules.get(position-1).getCode();
		
		Intent intent=new Intent(mActivity,UniversityListActivity.class);
		intent.putExtra("code", code);
		startActivity(intent);
	}

	@Override
	public int getAdapterCount() {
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

	@Override
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only for new rows; recycled rows reuse the TextView cached in the
		// holder tag.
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

	class ViewHolder {
		public TextView region_name_tv;
	}

	@Override
	public View addHeaderView() {
		return null;
	}

	protected void regionListRequest(String level) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.region.list");
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		NameValuePair levelPair = new BasicNameValuePair("level", level);
		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(levelPair);

		// The signature covers the four form pairs and is sent trimmed in the sign header. This is
		// the same signing scheme as the other service calls here.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<RegionListEntity>() {

			@Override
			public void onSuccess(RegionListEntity mRegionListEntity) {

				if (mRegionListEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {

					// The response list is taken as is, not appended, so one successful request
					// defines the whole list.
					modules = mRegionListEntity.getInfo();

				} else {
					// On any non-success errno, the server's error text is shown as given.
					ToastUtils.show(getActivity(),
							mRegionListEntity.getErrstr());
				}
				// onLoad() runs on both success and error codes, and the failure callback below
				// also calls it.
				onLoad();
			}

			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(getActivity(), "请求失败！");
				onLoad();
			}
		}.setReturnClass(RegionListEntity.class));
		mRequest.execute();
	}
	
}
