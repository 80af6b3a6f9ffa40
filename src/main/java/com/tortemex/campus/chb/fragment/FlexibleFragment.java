/*
 * Shows a paged list of entries fetched from a remote service and opens a detail screen for the
 * entry a user taps. A refresh resets to page 1 and clears modules; a load-more asks for the next
 * page only while the last answer reported a nonzero nextpage, and otherwise calls loadAll.
 * FlexibleRequest sends a signed POST and, on success, appends the page's entries to modules,
 * which backs the adapter methods and getViewAtPosition. The isLoad flag is shared by refresh,
 * load-more and the request callbacks so that only one request runs at a time. Each row shows a
 * title, a join count, a photo count, an end marker and up to three images.
 */
package com.tortemex.campus.chb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.FlexibleDetailActivity;
import com.tortemex.campus.chb.entities.FlexibleEntity;
import com.tortemex.campus.chb.entities.FlexibleList;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FlexibleFragment extends BaseListviewFragment {
	/**
	 * Set in onAttach and used as the context for inflating rows, showing toasts and building
	 * intents, so these need the fragment to be attached.
	 */
	private Activity mActivity;
	/**
	 * Holds the entry most recently bound in getViewAtPosition; it is reassigned on every call.
	 */
	private FlexibleList module;
	public ArrayList<FlexibleList> modules;// 返回数据放这里
	public ArrayList<FlexibleList> list;// 临时保存
	/**
	 * True from the moment FlexibleRequest sends until onSuccess or onFailure runs.
	 */
	private boolean isLoad = false;
	/**
	 * One-based page number sent to the service: reset to 1 on refresh and raised by one before
	 * each load-more request.
	 */
	private int page = 1;
	/**
	 * Copied from the last successful answer, or 0 when that answer had none; 0 makes onLoadMore
	 * call loadAll instead of fetching.
	 */
	private int nextpage = 0;
	/**
	 * Built in onCreate: one placeholder drawable for loading, empty URI and failure, with memory
	 * and disc caching.
	 */
	private DisplayImageOptions options;
	private String count;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public static FlexibleFragment newInstance() {
		return new FlexibleFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both lists must exist before onRefresh clears modules or a response appends to it.
		modules = new ArrayList<FlexibleList>();
		list = new ArrayList<FlexibleList>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// While a request is in flight no second one is sent, and the rows and page it adds to stay.
		if (!isLoad) {
			page = 1;
			modules.clear();
			FlexibleRequest(page);
		}
		// onLoad runs right away whether or not a request was sent, and runs again when the
		// request ends.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// Example: if the answer to page 2 carried nextpage 3, page becomes 3 and is requested; if
		// it carried none, nextpage is 0 and loadAll runs; while isLoad is true, nothing happens.
		if (nextpage != 0 && !isLoad) {
			page++;
			FlexibleRequest(page);
		} else if (!isLoad) {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		goFlexibleDetail(modules.get(position - 1));
	}

	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ViewGroup mLinearLayout;
		public TextView title_01_tv, join_num_tv, pic_num_tv;
		TextView info_tv;
		ImageView isOver_iv;
		ImageView mImageView1, mImageView2, mImageView3;
	}

	@Override
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_list_k, null);
			holder = new ViewHolder();
			holder.mLinearLayout = (ViewGroup) convertView
					.findViewById(R.id.consult_item_layout);
			holder.title_01_tv = (TextView) convertView
					.findViewById(R.id.title_01_tv);
			holder.join_num_tv = (TextView) convertView
					.findViewById(R.id.join_num_tv);
			holder.pic_num_tv = (TextView) convertView.findViewById(R.id.pic_num_tv);
			holder.isOver_iv = (ImageView) convertView.findViewById(R.id.isOver_iv);
			holder.mImageView1 = (ImageView) convertView.findViewById(R.id.c_one);
			holder.mImageView2 = (ImageView) convertView.findViewById(R.id.c_two);
			holder.mImageView3= (ImageView) convertView.findViewById(R.id.c_three);
			convertView.setTag(holder);
			// Row height scales with screen width at 250 per 720: a width of 1080 gives 1080 /
			// 720f * 250 = 375.
			holder.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (Utility
							.getScreenWidth(mActivity) / 720f * 250)));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position must be below modules.size(), as getAdapterCount reports.
		module = modules.get(position);
		holder.title_01_tv.setText(module.getTitle());

		// A null, empty or "0" count shows a fixed no-one-joined text; any other value is shown
		// followed by a suffix.
		if (module.getJoinNum() == null || "".equals(module.getJoinNum())
				|| "0".equals(module.getJoinNum())) {
			holder.join_num_tv.setText("暂时无人参加");
		} else {
			holder.join_num_tv.setText(module.getJoinNum() + "人参加");
		}
		holder.pic_num_tv.setText(module.getPicNum() + "张照片");
		// Both branches set visibility, since a recycled row may still carry the previous entry's
		// state; only 1 shows the marker.
		if(module.getIsOver()==1){
			holder.isOver_iv.setVisibility(View.VISIBLE);
		}else{
			holder.isOver_iv.setVisibility(View.GONE);
		}
		
		// Every slot first shows the placeholder, so one this item leaves unused keeps no picture
		// of the item the recycled row showed before.
		imageLoader.displayImage(null, holder.mImageView1, options);
		imageLoader.displayImage(null, holder.mImageView2, options);
		imageLoader.displayImage(null, holder.mImageView3, options);
		if (module.getImages() != null) {
			// Only one to three images are loaded; a null list or any other count leaves the
			// placeholders.
			switch (module.getImages().size()) {
			case 1:
				// The URL is stored as the view's tag before loading, so the listener can tell
				// whether the row still shows this entry.
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0),
						holder.mImageView1, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// A load finishing after the row was rebound to another entry has
								// a different URI from the tag and is dropped.
								if (imageUri.equals(holder.mImageView1
										.getTag())) {
									holder.mImageView1
											.setImageBitmap(loadedImage);
								}
							}
						});
				break;
			case 2:
				// Two images fill the first two slots, each with the same tag check as the
				// one-image case.
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0),
						holder.mImageView1, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView1
										.getTag())) {
									holder.mImageView1
											.setImageBitmap(loadedImage);
								}
							}
						});
				holder.mImageView2.setTag(module.getImages().get(1));
				imageLoader.displayImage(module.getImages().get(1),
						holder.mImageView2, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView2
										.getTag())) {
									holder.mImageView2
											.setImageBitmap(loadedImage);
								}
							}
						});
				break;
			case 3:
				// Three images fill all slots, each slot guarded by its own tag check.
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0),
						holder.mImageView1, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView1
										.getTag())) {
									holder.mImageView1
											.setImageBitmap(loadedImage);
								}
							}
						});
				holder.mImageView2.setTag(module.getImages().get(1));
				imageLoader.displayImage(module.getImages().get(1),
						holder.mImageView2, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView2
										.getTag())) {
									holder.mImageView2
											.setImageBitmap(loadedImage);
								}
							}
						});
				holder.mImageView3.setTag(module.getImages().get(2));
				imageLoader.displayImage(module.getImages().get(2),
						holder.mImageView3, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								if (imageUri.equals(holder.mImageView3
										.getTag())) {
									holder.mImageView3
											.setImageBitmap(loadedImage);
								}
							}
						});
				break;

			default:
				break;
			}

		}

		return convertView;
	}

	@Override
	public int getListItemViewType(int position) {
		// Always 0, matching the single type that getItemViewTypeCount reports.
		return 0;
	}

	@Override
	public int getItemViewTypeCount() {
		return 1;
	}

	@Override
	public int getAdapterCount() {
		// Reports 0 rather than failing when modules is null.
		return modules != null ? modules.size() : 0;
	}

	@Override
	public Object getAdapterItem(int position) {
		return modules.get(position);
	}

	@Override
	public View addHeaderView() {
		return null;
	}

	private void goFlexibleDetail(FlexibleList mFlexibleList) {
		Intent intent = new Intent(mActivity, FlexibleDetailActivity.class);
		intent.putExtra("aid", mFlexibleList.getId());
		 intent.putExtra("title", mFlexibleList.getTitle());
		startActivity(intent);
	}

	// 请求数据,返回到list中，再添加到modules中
	protected void FlexibleRequest(int page) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Set before sending so refresh and load-more skip new requests until the answer or the failure clears it.
		isLoad = true;

		// Five parameters are sent; limit asks for five entries per page.
		NameValuePair p4 = new BasicNameValuePair("appkey", "YOUR_APP_KEY");
		NameValuePair p5 = new BasicNameValuePair("method", "mzc.showpic.list");
		NameValuePair p6 = new BasicNameValuePair("format", "json");
		NameValuePair p2 = new BasicNameValuePair("page", String.valueOf(page));
		NameValuePair p3 = new BasicNameValuePair("limit", "5");
		params.add(p4);
		params.add(p5);
		params.add(p6);
		params.add(p2);
		params.add(p3);

		// The signature covers the same list that is then form-encoded, so params must not change
		// after this point; it travels in the sign header with surrounding whitespace trimmed.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url,
				Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);

		// setReturnClass tells the callback to parse the JSON body into a FlexibleEntity.
		mRequest.setCallback(new JsonCallback<FlexibleEntity>() {

			@Override
			public void onSuccess(FlexibleEntity flexibleEntity) {
				// Cleared first in both outcomes, so a later refresh or load-more can send again.
				isLoad = false;
				if (flexibleEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// A missing nextpage becomes 0, which ends load-more fetching.
					if (flexibleEntity.getInfo().getNextpage() != null) {
						nextpage = flexibleEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					// A null page list adds nothing but still counts as success and still updates
					// nextpage.
					list = flexibleEntity.getInfo().getList();
					if (list != null) {
						modules.addAll(list);
					}
				} else {
					// An errno other than REQUEST_SUCCESS_CODE leaves modules and nextpage as they
					// were and shows a failure toast.
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				onLoad();
			}

			@Override
			public void onFailure(AppException exception) {
				isLoad = false;
				Trace.d("" + exception.getStatus());
				// An IOException status shows a network error; any other status shows the generic
				// failure text.
				if (exception.getStatus() == AppException.EnumException.IOException) {
					ToastUtils.show(mActivity, mActivity.getString(R.string.net_work_error));
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				onLoad();
			}
		}.setReturnClass(FlexibleEntity.class));
		mRequest.execute();
	}
}
