/*
 * Lists the photos the logged-in user has liked, ten per page, and opens the photo's activity
 * screen on tap. It fills the abstract list hooks of BaseListviewFragment: refresh and load-more
 * drive collectionRequest, which appends each page's rows to modules. The row, count and item
 * hooks all read from modules. nextpage, taken from each reply, decides whether load-more fetches
 * another page or calls loadAll.
 */
package com.tortemex.campus.chb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.FlexibleDetailActivity;
import com.tortemex.campus.chb.entities.FlexibleDetailEntity;
import com.tortemex.campus.chb.entities.FlexibleDetailList;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的收藏：登录用户赞过的照片，点击进入照片所属的活动
 */
public class MyCollectionFragment extends BaseListviewFragment {
	/**
	 * Kept from onAttach and used as the Context for inflating rows, toasts, intents and
	 * ClientInfoConfig.
	 */
	private Activity mActivity;
	/**
	 * Holds every loaded row in server order across pages; it is cleared only by onRefresh.
	 */
	private ArrayList<FlexibleDetailList> modules;
	/**
	 * The last page requested, starting at 1.
	 */
	private int page = 1;
	/**
	 * Next page number from the last successful reply; 0 means none, including when the server
	 * omits it.
	 */
	private int nextpage = 0;
	/**
	 * options is for the photo and options2 for the avatar; both cache in memory and on disk.
	 */
	private DisplayImageOptions options, options2;

	public static MyCollectionFragment newInstance() {
		return new MyCollectionFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modules = new ArrayList<FlexibleDetailList>();
		// The photo shows ic_loading both while it loads and if it fails.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The avatar has no stub and shows the circle placeholder only on failure.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_loading_circle).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and drops old rows before the request, so the refreshed list is not
		// appended to stale data.
		page = 1;
		modules.clear();
		collectionRequest(page);
	}

	@Override
	public void onLoadMore() {
		// Example: if page 1's reply gives nextpage 2, load-more asks for page 2 and appends it;
		// if a reply gives 0 or nothing, load-more calls loadAll instead of sending a request.
		if (nextpage != 0) {
			page++;
			collectionRequest(page);
		} else {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position is one ahead of the modules index, so position 1 opens
		// modules.get(0).
		FlexibleDetailList module = modules.get(position - 1);
		Intent intent = new Intent(mActivity, FlexibleDetailActivity.class);
		intent.putExtra("aid", module.getAid());
		intent.putExtra("title", module.getTitle());
		startActivity(intent);
	}

	@Override
	public View getViewAtPosition(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and every field is set again below, so no value from an
		// earlier row remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_flexible, null);
		}
		FlexibleDetailList module = modules.get(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(module.getNickname());
		((TextView) convertView.findViewById(R.id.image_desc_tv)).setText(module.getDescription());
		((TextView) convertView.findViewById(R.id.praise_tv)).setText("赞(" + module.getLike() + ")");
		((TextView) convertView.findViewById(R.id.commit_tv)).setText("评论(" + module.getComment() + ")");
		((View) convertView.findViewById(R.id.more_iv).getParent()).setVisibility(View.GONE);
		// The more button's parent is hidden in every row, so this list offers no per-item menu.
		imageLoader.displayImage(module.getImageurl(), (ImageView) convertView.findViewById(R.id.b_one), options);
		imageLoader.displayImage(module.getAvatar(), (ImageView) convertView.findViewById(R.id.icon_iv), options2);
		return convertView;
	}

	@Override
	public int getAdapterCount() {
		return modules.size();
	}

	/**
	 * Every row uses the same layout, so there is one view type, numbered 0.
	 */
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
	public View addHeaderView() {
		// Returning null adds no header.
		return null;
	}

	/** 分页获取赞过的照片 */
	protected void collectionRequest(int page) {
		// The stored user id and token identify whose likes are listed.
		ClientInfoConfig config = ClientInfoConfig.getInstance(mActivity);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("method", "mzc.showpic.like.list"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("userid", config.getUserId()));
		params.add(new BasicNameValuePair("token", config.getToken()));
		params.add(new BasicNameValuePair("page", page + ""));
		// The page size is fixed at ten rows.
		params.add(new BasicNameValuePair("limit", "10"));
		Request mRequest = new Request("https://203.0.113.10:8000/service", Request.RequestMethod.POST);
		// The sign is computed over the same pairs posted as the form.
		mRequest.addHeader("sign", OauthSign.getSign(params).trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<FlexibleDetailEntity>() {
			@Override
			public void onSuccess(FlexibleDetailEntity entity) {
				// On the success code, the rows are appended and nextpage is updated. An empty or
				// missing list adds nothing but still updates nextpage.
				if (entity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					Integer next = entity.getInfo().getNextpage();
					// A null nextpage is treated as 0, so the next load-more calls loadAll instead
					// of asking for another page.
					nextpage = next != null ? next : 0;
					List<FlexibleDetailList> list = entity.getInfo().getList();
					if (list != null) {
						modules.addAll(list);
					}
				} else if (entity.getErrno() == Constants.REQUEST_SUCCESS_NO_FOUND_CODE) {
					// The not-found code means the user has no liked photos yet. It is shown as a
					// message, not as a failure, and nextpage is left unchanged.
					ToastUtils.show(mActivity, "还没有收藏");
				} else {
					ToastUtils.show(mActivity, getString(R.string.request_failed));
				}
				// onLoad runs on every outcome of both callbacks, so whatever it does after a
				// request happens even when the request fails.
				onLoad();
			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, getString(R.string.request_failed));
				onLoad();
			}
		}.setReturnClass(FlexibleDetailEntity.class));
		mRequest.execute();
	}
}
