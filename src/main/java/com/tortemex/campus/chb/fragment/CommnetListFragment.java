/*
 * Shows the comments for one item in a paged list. onCreate reads the item id and type from the
 * arguments, onRefresh resets to page 1 and clears the list, and onLoadMore asks for the next page
 * only while the server reported one. getCommnentListRequest posts a signed form to the comment
 * service, appends each returned page to modules and calls onLoad to redraw. The hosting activity
 * must implement ICommentResultCallBack, which is told whether the result is empty.
 */
package com.tortemex.campus.chb.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.tortemex.campus.chb.ICommentResultCallBack;
import com.tortemex.campus.chb.entities.CommentList;
import com.tortemex.campus.chb.entities.CommentListEntity;
import com.tortemex.campus.chb.ui.CircleImageView;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommnetListFragment extends BaseListviewFragment {
	private Activity mActivity;
	private ICommentResultCallBack mICommentResultCallBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// The cast throws ClassCastException if the hosting activity does not implement
		// ICommentResultCallBack.
		this.mICommentResultCallBack = (ICommentResultCallBack) activity;

	}

	public static CommnetListFragment newInstanse() {
		return new CommnetListFragment();
	}
	
	public CommnetListFragment() {
	}
	/**
	 * Holds the row last bound in getViewAtPosition; it is overwritten for each row rather than
	 * kept per position.
	 */
	private CommentList module;
	private DisplayImageOptions options;

	private String id;
	private String type;
	/**
	 * Sent as the userid whenever no valid stored user id exists.
	 */
	private String uid = "0";
	public ArrayList<CommentList> modules;
	/**
	 * Page number of the last request, starting at 1; onRefresh resets it and onLoadMore
	 * increments it before each request.
	 */
	private int page = 1;
	/**
	 * Next page reported by the last successful response. 0 means none is left, including when the
	 * response omitted it, and then onLoadMore calls loadAll instead of requesting.
	 */
	private int nextpage = 0;
	private String count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set before onCreate, or this throws NullPointerException. A
		// missing key leaves the value null, which later goes out as the text "null".
		id = getArguments().getString("id");
		type = getArguments().getString("type");

		modules = new ArrayList<CommentList>();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading_circle)
				.showImageForEmptyUri(R.drawable.ic_loading_circle)
				.showImageOnFail(R.drawable.ic_loading_circle)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		page = 1;
		// Clearing before the request makes page 1 replace the old rows instead of appending to
		// them; the list stays empty until the response arrives.
		modules.clear();
		getCommnentListRequest(id, type, page);
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// If the last response gave any nextpage, page goes from 1 to 2 and page 2 is fetched; the
		// reported nextpage value itself is never used as the page number.
		if (nextpage!=0) {
			page++;
			getCommnentListRequest(id, type, page);
		} else {
			loadAll();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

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

	class ViewHolder {
		public TextView name_tv;
		public TextView desc_tv;
		CircleImageView icon_iv;
		ViewGroup consult_item_layout;
	}

	@Override
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row layout only when no recycled view is given and caches its child views
		// in a ViewHolder tag; recycled views reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_list_comment, null);

			holder = new ViewHolder();
			holder.consult_item_layout = (ViewGroup) convertView
					.findViewById(R.id.consult_item_layout);

			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
			holder.icon_iv = (CircleImageView) convertView
					.findViewById(R.id.icon_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		module = modules.get(position);
		holder.name_tv.setText(module.getNickname());
		holder.desc_tv.setText(module.getComment());

		if (module.getAvatar()!=null) {
			imageLoader.displayImage(module.getAvatar(), holder.icon_iv, options);
		}
		return convertView;
	}

	@Override
	public View addHeaderView() {
		return null;
	}

	protected void getCommnentListRequest(final String id, String type, int page) {
		// The uid is read again on each request and falls back to "0" when the stored id fails
		// TextUtil.isValidate.
		uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
		if (!TextUtil.isValidate(uid)) {
			uid = "0";
		}
		Trace.d("打印评论参数" + id +"type"+ type);
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkey = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair format = new BasicNameValuePair("format", "json");
		NameValuePair param_id = new BasicNameValuePair("id",id+"");
		NameValuePair param_limit = new BasicNameValuePair("limit","10");
		NameValuePair param_method = new BasicNameValuePair("method",
				"mzc.showpic.comment.list");

		NameValuePair param_page = new BasicNameValuePair("page",
				page + "");
		NameValuePair param_token = new BasicNameValuePair("token",
				ClientInfoConfig.getInstance(getActivity()).getToken() + "");
		NameValuePair param_type = new BasicNameValuePair("type",""+type);
		NameValuePair param_uid = new BasicNameValuePair("userid", uid + "");

		params.add(appkey);
		params.add(format);
		params.add(param_id);
		params.add(param_limit);
		params.add(param_method);
		params.add(param_page);
		params.add(param_token);
		params.add(param_type);
		params.add(param_uid);

		// The sign header is computed from the same list that is then sent as the form body, so
		// both carry identical parameters.
		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<CommentListEntity>() {

			@Override
			public void onSuccess(CommentListEntity commentListEntity) {
				if (commentListEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// A missing nextpage is stored as 0, which ends paging at the next onLoadMore.
					if (commentListEntity.getInfo().getNextpage() != null) {
						nextpage = commentListEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					
					ArrayList<CommentList> list = commentListEntity.getInfo()
							.getList();
					// A success with a null list reports empty and returns early after onLoad,
					// leaving earlier pages in place.
					if (list==null) {
						mICommentResultCallBack.isEmpty(true);
						onLoad();
						return;
					} else {
						modules.addAll(list);
					}
					
				
				} else if (commentListEntity.getErrno() == Constants.REQUEST_SUCCESS_NO_FOUND_CODE) {
					// The not-found code reports empty and any other error code reports not empty;
					// neither branch changes modules.
					Trace.d("传的isEmtpytrue");
					mICommentResultCallBack.isEmpty(true);
				} else {
					Trace.d("传的isEmtpyfalse");
					mICommentResultCallBack.isEmpty(false);
				}

				onLoad();
			}

			@Override
			public void onFailure(AppException exception) {
				// The toast uses mActivity, and onLoad still runs so the indicators stop; page
				// keeps its incremented value.
				ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				onLoad();
			}
		}.setReturnClass(CommentListEntity.class));
		mRequest.execute();
	}

}
