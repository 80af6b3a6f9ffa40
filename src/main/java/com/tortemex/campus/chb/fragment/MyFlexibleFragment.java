/*
 * Shows the user's activities as a paged list, ten per request, and opens a detail screen when a
 * row is tapped. onRefresh resets page to 1, clears modules and requests again. onLoadMore asks
 * for the next page only while the last successful response gave a non-zero nextpage, and
 * otherwise calls loadAll. FlexibleRequest appends each successful page to modules, the one list
 * behind getAdapterCount, getAdapterItem and getViewAtPosition. Each row loads up to three
 * thumbnails and applies a bitmap only while that view's tag still holds its URL.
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
import com.tortemex.campus.chb.SharedPreferenceUtils;
import com.tortemex.campus.chb.entities.FlexibleEntity;
import com.tortemex.campus.chb.entities.FlexibleList;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFlexibleFragment extends BaseListviewFragment {
	private String uid;
	/**
	 * Page number sent to the server; starts at 1 and onRefresh sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Zero means there is no further page; otherwise it holds the nextpage value from the last
	 * successful response, and onLoadMore uses it to decide whether to request more.
	 */
	private int nextpage = 0;
	private String count;
	/**
	 * Scratch reference set by getViewAtPosition to the item of the row being bound.
	 */
	private FlexibleList module;
	/**
	 * Items from all fetched pages in arrival order; created in onCreate, so getAdapterCount
	 * guards against it still being null.
	 */
	public ArrayList<FlexibleList> modules;
	/**
	 * Captured in onAttach and used as the context for inflating, preferences, toasts and intents.
	 */
	private Activity mActivity;
	private DisplayImageOptions options;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public static MyFlexibleFragment newInstance() {
		return new MyFlexibleFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modules = new ArrayList<FlexibleList>();
		// Loading, empty-URI and failure states all show the same loading drawable; bitmaps are
		// cached in memory and on disk and fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// Page 1 with an empty list restarts paging; onLoad is called here and again from the
		// request callbacks.
		page = 1;
		modules.clear();
		FlexibleRequest(page);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// With nextpage 0 no request is sent. Example: page 1 returns nextpage 2, so page becomes
		// 2 and page 2 is requested.
		if (nextpage != 0) {
			page++;
			FlexibleRequest(page);
		} else {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is shifted down by one before indexing modules, so position 1 maps to
		// the first item.
		goFlexibleDetail(modules.get(position - 1));
	}

	@Override
	public View getViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		// A new holder is built only for a freshly inflated row; recycled rows get their holder
		// back from the view tag.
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
			holder.pic_num_tv = (TextView) convertView
					.findViewById(R.id.pic_num_tv);
			holder.mImageView1 = (ImageView) convertView
					.findViewById(R.id.c_one);
			holder.mImageView2 = (ImageView) convertView
					.findViewById(R.id.c_two);
			holder.mImageView3 = (ImageView) convertView
					.findViewById(R.id.c_three);
			convertView.setTag(holder);
			// Row height scales from a 720-pixel-wide basis. On a 1080-pixel-wide screen, 1080 /
			// 720 * 250 = 375 pixels.
			holder.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utility
							.getScreenWidth(mActivity) / 720.0f * 250f)));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		module = modules.get(position);
		holder.title_01_tv.setText(module.getTitle());
		holder.join_num_tv.setText(module.getJoinNum() + "人参加");
		holder.pic_num_tv.setText(module.getPicNum() + "张照片");
		// A recycled row keeps no picture or tag of the activity it showed before.
		holder.mImageView1.setTag(null);
		holder.mImageView2.setTag(null);
		holder.mImageView3.setTag(null);
		holder.mImageView1.setImageDrawable(null);
		holder.mImageView2.setImageDrawable(null);
		holder.mImageView3.setImageDrawable(null);
		if (module.getImages() != null && module.getImages().size() > 0) { // 复用的视图只显示与当前tag一致的图片
			holder.mImageView1.setTag(module.getImages().get(0));
			// loadImage is not handed the view, so the listener sets the bitmap itself. The holder
			// is final so the listener can reach it.
			ImageLoader.getInstance().loadImage(module.getImages().get(0),
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri.equals(holder.mImageView1.getTag())) {
								holder.mImageView1.setImageBitmap(loadedImage);
							}
						}
					});
			// The second and third thumbnails load only when there are that many URLs; with fewer,
			// those views stay empty after the clearing above.
			if (module.getImages().size() > 1) {
			holder.mImageView2.setTag(module.getImages().get(1));
			ImageLoader.getInstance().loadImage(module.getImages().get(1),
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri.equals(holder.mImageView2.getTag())) {
								holder.mImageView2.setImageBitmap(loadedImage);
							}
						}
					});
			}
			if (module.getImages().size() > 2) {
			holder.mImageView3.setTag(module.getImages().get(2));
			ImageLoader.getInstance().loadImage(module.getImages().get(2),
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (imageUri.equals(holder.mImageView3.getTag())) {
								holder.mImageView3.setImageBitmap(loadedImage);
							}
						}
					});
			}
		}
		return convertView;
	}

	/**
	 * Keeps the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		public ViewGroup mLinearLayout;
		TextView info_tv;
		public TextView title_01_tv;
		public TextView join_num_tv;
		public TextView pic_num_tv;
		ImageView mImageView1;
		ImageView mImageView2;
		ImageView mImageView3;
	}

	@Override
	public int getAdapterCount() {
		return modules != null ? modules.size() : 0;
	}

	@Override
	public Object getAdapterItem(int position) {
		return modules.get(position);
	}

	/**
	 * Hands the item's id as aid and its title to FlexibleDetailActivity.
	 */
	private void goFlexibleDetail(FlexibleList mFlexibleList) {
		Intent intent = new Intent(mActivity, FlexibleDetailActivity.class);
		intent.putExtra("aid", mFlexibleList.getId());
		intent.putExtra("title", mFlexibleList.getTitle());
		startActivity(intent);
	}

	/**
	 * Every position uses the one row layout, so the type is always 0 out of a count of 1.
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
	public View addHeaderView() {
		return null;
	}

	/*
	 * 分页获取我的活动列表
	 */
	protected void FlexibleRequest(int page) {
		SharedPreferenceUtils.getInstance(mActivity);
		// The uid is read on each request, so a changed stored uid is picked up on the next page
		// or refresh.
		uid = SharedPreferenceUtils.getString("uid");
		String url = "https://203.0.113.10:8000/serviceuser/myActivity";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		final NameValuePair uidPair = new BasicNameValuePair("uid", uid);
		final NameValuePair pagePair = new BasicNameValuePair("page",
				page + "");
		final NameValuePair limitPair = new BasicNameValuePair("limit",
				"10");
		params.add(uidPair);
		params.add(pagePair);
		params.add(limitPair);
		// The signature covers the URL and the uid, page and limit pairs, and is added only after
		// it is computed, so it does not sign its own pair.
		String mOauthSignatureKey = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair signaturePair = new BasicNameValuePair(
				"oauth_signature", mOauthSignatureKey);
		params.add(signaturePair);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<FlexibleEntity>() {
			@Override
			public void onSuccess(FlexibleEntity flexibleEntity) {
				// On the success code, a null nextpage counts as the last page (0). A null list
				// adds nothing but still updates nextpage.
				if (flexibleEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					if (flexibleEntity.getInfo().getNextpage() != null) {
						nextpage = flexibleEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					ArrayList<FlexibleList> list = flexibleEntity.getInfo()
							.getList();
					if (list != null) {
						modules.addAll(list);
					}
				} else if (flexibleEntity.getErrno() == Constants.REQUEST_SUCCESS_NO_FOUND_CODE) {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.fleible_no_found));
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				// onLoad runs after every response and after a failure, so the list's loading
				// state ends either way.
				onLoad();
			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				onLoad();
			}
		}.setReturnClass(FlexibleEntity.class));
		mRequest.execute();
	}

}
