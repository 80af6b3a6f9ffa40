/*
 * Shows a paged list of notices for the user whose id and token are held in ClientInfoConfig. Each
 * page is fetched from the service and appended to modules, which backs every adapter method here.
 * Refresh starts again at page 1 with an empty list. Load-more asks for another page only while
 * the last successful response reported a next page. Tapping a row opens NoticeDetailActivity with
 * that notice's title, add time and content.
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
import com.tortemex.campus.chb.NoticeDetailActivity;
import com.tortemex.campus.chb.entities.NoticeEntity;
import com.tortemex.campus.chb.entities.NoticeList;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoticeListFragment extends BaseListviewFragment {

	private Activity mActivity;
	private NoticeList module;
	/**
	 * Backing list for the adapter methods below. The request callback appends to it and onRefresh
	 * clears it, so rows keep server order across pages.
	 */
	public ArrayList<NoticeList> modules;
	/**
	 * Number of the last page requested; onRefresh resets it to 1 and onLoadMore raises it by one
	 * before each further request.
	 */
	private int page = 1;
	/**
	 * Next-page value from the last successful response, or 0 when the response had none; 0 makes
	 * onLoadMore call loadAll() instead of requesting.
	 */
	private int nextpage = 0;
	/**
	 * Both are overwritten from ClientInfoConfig at the start of every request, so the initial
	 * values are only used if no request has run yet.
	 */
	private String uid = "0";
	private String token = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public static NoticeListFragment newInstanse() {
		return new NoticeListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modules = new ArrayList<NoticeList>();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Page and list are reset before the request so the response rebuilds the list from page 1
		// rather than appending to stale rows.
		page = 1;
		modules.clear();
		getNoticeListRequest(page);
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// Example: page 1 returned nextpage 2, so page becomes 2 and page 2 is requested. A later
		// response without a next page sets nextpage to 0, and the next load-more ends in
		// loadAll().
		if (nextpage != 0) {
			page++;
			getNoticeListRequest(page);
		} else {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is one ahead of the index in modules, so position 1 opens modules[0].
		// The two string concatenations turn a null title or time into text instead of passing
		// null.
		if(modules!=null &&modules.size()>0){
			startActivity(NoticeDetailActivity.getInstance(mActivity, 
					""+modules.get(position-1).getTitle(), "" + modules.get(position-1).getAddtime(),
					modules.get(position-1).getContent()));
		}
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
		// Views are inflated only when the list offers no recycled view. The holder stored as the
		// tag lets recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.fr_notice_item, null);
			holder = new ViewHolder();
			holder.mNoticeTitle = (TextView) convertView
					.findViewById(R.id.mNoticeTitle);
			holder.mNoticeTime = (TextView) convertView
					.findViewById(R.id.mNoticeTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// module is only scratch for binding this row; it holds whichever row was bound last.
		module = modules.get(position);
		holder.mNoticeTitle.setText(module.getTitle());
		holder.mNoticeTime.setText(module.getAddtime());
		return convertView;
	}

	class ViewHolder {
		public TextView mNoticeTime;
		public TextView mNoticeTitle;
	}

	@Override
	public View addHeaderView() {
		return null;
	}

	protected void getNoticeListRequest(int page) {
		// The id and token are read at call time, so a login or registration that changes
		// ClientInfoConfig takes effect on the next page request.
		uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
		token = ClientInfoConfig.getInstance(getActivity()).getToken();
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.user.notice.list");
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		NameValuePair useridPair = new BasicNameValuePair("userid", uid);
		NameValuePair tokenPair = new BasicNameValuePair("token", token);
		NameValuePair setreadPair = new BasicNameValuePair("setread", "1");
		NameValuePair pagePair = new BasicNameValuePair("page", page + "");
		params.add(appkeyPair);
		params.add(methodPair);
		params.add(formatPair);
		params.add(useridPair);
		params.add(tokenPair);
		params.add(setreadPair);
		params.add(pagePair);

		// The signature is computed over the same seven pairs that are sent as the form body, and
		// it goes in the sign header.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NoticeEntity>() {
			@Override
			public void onSuccess(final NoticeEntity mNoticeEntity) {
				if (mNoticeEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// A missing next-page value is treated like 0, which marks the last page for
					// onLoadMore.
					if (mNoticeEntity.getInfo().getNextpage() != null) {
						nextpage = mNoticeEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					ArrayList<NoticeList> list = mNoticeEntity.getInfo()
							.getList();
					if (list != null) {
						// Rows are appended, not replaced, so each page extends the list that
						// onRefresh emptied. A null list adds nothing but still updates nextpage.
						modules.addAll(list);
					}
				} else if (mNoticeEntity.getErrno() == Constants.REQUEST_SUCCESS_NO_FOUND_CODE) {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.notice_no_found));
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				// onLoad() runs after every success outcome, whether the list was updated or an
				// error toast was shown. The failure path below also calls it.
				onLoad();
			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				onLoad();
			}
		}.setReturnClass(NoticeEntity.class));
		mRequest.execute();
	}
}
