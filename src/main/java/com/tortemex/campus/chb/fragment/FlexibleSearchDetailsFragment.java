/*
 * Shows one user's photos as a paged list fetched from a signed service call, with like, comment
 * and complaint actions on each row. onResume calls onRefresh, which resets to page 1 and calls
 * flexibleDetailRequest. onLoadMore asks for the next page while the last response reported a
 * non-zero nextpage. The requests and the list rows share the modules list, the isLoad flag that
 * keeps one page request in flight, and searchInfo, whose nickname and avatar are drawn on every
 * row. likeRequest sends a like for one row and, on success, updates that row in place and redraws
 * the adapter.
 */
package com.tortemex.campus.chb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.tortemex.campus.chb.CommentActivity;
import com.tortemex.campus.chb.ComplainActivity;
import com.tortemex.campus.chb.IFlexibleCallBack;
import com.tortemex.campus.chb.LoginActivity;
import com.tortemex.campus.chb.SharedPreferenceUtils;
import com.tortemex.campus.chb.entities.FlexibleDetailSearchEntity;
import com.tortemex.campus.chb.entities.FlexibleDetailSearchInfo;
import com.tortemex.campus.chb.entities.FlexibleDetailSearchList;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.ui.CircleImageView;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FlexibleSearchDetailsFragment extends BaseListviewFragment {

	/**
	 * Set in onAttach by casting the host activity, so a host that does not implement
	 * IFlexibleCallBack makes attaching throw ClassCastException.
	 */
	private IFlexibleCallBack mFlexibleCallBack;

	public static FlexibleSearchDetailsFragment newInstance() {
		return new FlexibleSearchDetailsFragment();
	}

	/**
	 * Read from the "aid" argument in onCreate and sent as the "uid" parameter of every page
	 * request.
	 */
	private String aid;
	/**
	 * 1-based number of the last requested page; onRefresh resets it to 1 and onLoadMore
	 * increments it.
	 */
	private int page = 1;
	/**
	 * Next-page value from the latest successful response, or 0 when the response had none;
	 * onLoadMore treats 0 as the end of the list.
	 */
	private int nextpage = 0;
	private ArrayList<FlexibleDetailSearchList> modules;
	private View headerView;
	private Activity mActivity;
	/**
	 * True from the start of flexibleDetailRequest until its callback runs; onRefresh and
	 * onLoadMore do nothing while it is set.
	 */
	private boolean isLoad = false;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private FlexibleDetailSearchInfo searchInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getArguments().getString("aid");
		modules = new ArrayList<FlexibleDetailSearchList>();
		// Photo options show the loading drawable while loading, for empty URIs and on failure,
		// cache in memory and on disk, and decode at RGB_565, which uses two bytes per pixel
		// instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		// Avatar options show the circular placeholder only for empty URIs and failures; nothing
		// is set while loading.
		options2 = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_loading_circle)
		.showImageOnFail(R.drawable.ic_loading_circle)
		.resetViewBeforeLoading(true).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.build();
	}
	/**
	 * Refreshing on every resume reloads page 1 when the user returns from the comment, complaint
	 * or login screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mFlexibleCallBack = (IFlexibleCallBack) activity;
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		if (isLoad) {
			return;
		}
		// Old rows are dropped before the request, so page 1 replaces the list instead of being
		// appended to it.
		page = 1;
		modules.clear();
		flexibleDetailRequest(aid, page);
	}

	@Override
	public void onLoadMore() {
		// Example: after a response with nextpage 3 this requests page 3; after a response with no
		// nextpage (stored as 0) loadAll is called instead. While a request is running neither
		// branch runs.
		if (nextpage != 0 && !isLoad) {
			page+=1;
			flexibleDetailRequest(aid, page);
		} else if (!isLoad) {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private ViewHolder holder;

	/**
	 * Holds a row's child views so a recycled row is filled without repeating findViewById.
	 */
	class ViewHolder {
		ViewGroup mLinearLayout;
		ImageView mImageView1;
		TextView info_tv;
		TextView image_desc_tv;
		TextView praise_tv;
		TextView comment_tv;
		//头像
		CircleImageView icon_iv;
		//昵称
		TextView name_tv;
		//更多
		ImageView more_iv;
		ImageView mImageView3;
	}

	@Override
	public int getAdapterCount() {
		return modules.size();
	}

	@Override
	public int getListItemViewType(int position) {

		// There is a single row layout, so every position is type 0, matching the type count of 1.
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
	public View getViewAtPosition(final int position, View convertView,
			ViewGroup parent) {
		// Views are inflated and looked up only for new rows; recycled rows carry their holder as
		// the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_list_flexible, null);
			holder = new ViewHolder();
			holder.mLinearLayout = (ViewGroup) convertView
					.findViewById(R.id.consult_item_layout);
			holder.mImageView1 = (ImageView) convertView
					.findViewById(R.id.b_one);
			holder.icon_iv = (CircleImageView) convertView.findViewById(R.id.icon_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.image_desc_tv = (TextView) convertView.findViewById(R.id.image_desc_tv);
			holder.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
			holder.comment_tv = (TextView) convertView.findViewById(R.id.commit_tv);
			holder.more_iv = (ImageView) convertView.findViewById(R.id.more_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FlexibleDetailSearchList module = modules.get(position);
		// The nickname comes from the page response's info, so it is the same on every row.
		if(searchInfo != null){
			holder.name_tv.setText(searchInfo.getNickname());
		}
		// Counts are shown as the entity gives them; for example a like value of "5" shows "赞(5)".
		holder.praise_tv.setText("赞("+module.getLike()+")");
		holder.comment_tv.setText("评论("+module.getComment()+")");
		holder.image_desc_tv.setText(module.getDescription());
		// getResources needs the fragment to be attached; when it is not, the row keeps whatever
		// icon it already had.
		if (isAdded()) {
			if (module.getIslike() == 1) {// 已赞过
				Drawable img_off = getResources().getDrawable(
						R.drawable.ic_like_read);
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// drawable's minimum size.
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				holder.praise_tv.setCompoundDrawables(img_off, null, null, null);
			} else {
				// 未赞过
				Drawable img_off = getResources().getDrawable(
						R.drawable.ic_like_drak);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				holder.praise_tv.setCompoundDrawables(img_off, null, null, null);
			}
		}
		holder.praise_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is looked up again at click time, and only a row with islike 0 sends a
				// like request.
				FlexibleDetailSearchList mModule = modules.get(position);
				if (mModule.getIslike() == 0) {// 未赞过
					likeRequest(mModule);
				} else {
					ToastUtils.show(mActivity, "已赞过");
				}
			}
		});
		holder.comment_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlexibleDetailSearchList module = modules
						.get(position);
				Bundle mBundle = new Bundle();
				mBundle.putString("id", module.getId());
				mBundle.putString("type", "2");
				Intent intent = new Intent(mActivity, CommentActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		holder.more_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu has one item, so which is 0 for its only choice.
				final String[] mItems = {  "投诉该照片"};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mActivity);
				builder.setItems(mItems,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									FlexibleDetailSearchList module = modules
											.get(position);
									// Called for its side effect only; the return value is ignored
									// before the static getString and putString calls.
									SharedPreferenceUtils.getInstance(mActivity);
									String uid = SharedPreferenceUtils
											.getString("uid");
									// The photo id is saved in shared preferences instead of the
									// intent, and it is saved even when the user is sent to log in
									// first.
									SharedPreferenceUtils.putString("pid",
											module.getId());
									// Logged-in users open the complaint screen directly; others
									// open LoginActivity with flag 3.
									if (TextUtil.isValidate(uid)) {
										Intent intent = new Intent(
												mActivity,
												ComplainActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent(
												mActivity,
												LoginActivity.class);
										intent.putExtra("flag", 3);
										startActivity(intent);
									}
								}
							}
						});
				builder.create().show();
			
			}
		});
		// Tagging the view with its URL lets the completion listener ignore a bitmap whose URL no
		// longer matches the tag.
		holder.mImageView1.setTag(module.getImageurl());
		imageLoader.displayImage(module.getImageurl(),
				holder.mImageView1, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUrl,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUrl, view, loadedImage);
						if (imageUrl.equals(holder.mImageView1.getTag())) {
							holder.mImageView1.setImageBitmap(loadedImage);
						}
					}
				});
		imageLoader.displayImage(searchInfo.getAvatar(),
				holder.icon_iv, options2);

		return convertView;
	}

	@Override
	public View addHeaderView() {
		// Returning null adds no header to the list.
		return null;
	}

	@Override
	public void onDestroy() {
		// Resets the from-H5 flag that likeRequest sets to 1 before it sends a logged-out user to
		// log in.
		ClientInfoConfig.getInstance(getActivity()).setFromH5(0);
		super.onDestroy();
	}

	// 下面是从服务器请求数据并把他解析出来

	protected void flexibleDetailRequest(String aid, final int page) {
		// Set first, so onRefresh and onLoadMore ignore calls until the callback clears it on
		// success or failure.
		isLoad = true;
		String uid = ClientInfoConfig.getInstance(getActivity())
				.getUserId();
		if (!TextUtil.isValidate(uid)) {
			
		}
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair4 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair pair5 = new BasicNameValuePair("method",
				"mzc.showpic.image.detail.search");
		NameValuePair pair6 = new BasicNameValuePair("format", "json");
		NameValuePair pair1 = new BasicNameValuePair("uid", aid);
		NameValuePair pair2 = new BasicNameValuePair("page", page+"");
		NameValuePair pair3 = new BasicNameValuePair("limit", "10");
		params.add(pair4);
		params.add(pair5);
		params.add(pair6);
		params.add(pair1);
		params.add(pair2);
		params.add(pair3);
		// The signature is computed over the parameters in the order they were added and sent as
		// the "sign" header, while the same parameters go in the form body.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<FlexibleDetailSearchEntity>() {

			@Override
			public void onFailure(AppException exception) {
				// isLoad is cleared before onLoad so that the list can request again after a
				// failure.
				isLoad = false;
				ToastUtils.show(mActivity,
						mActivity.getString(R.string.request_failed));
				onLoad();
			}

			@Override
			public void onSuccess(FlexibleDetailSearchEntity flexibleDetailEntity) {
				isLoad = false;
				if (flexibleDetailEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					searchInfo = flexibleDetailEntity.getInfo();
					// A missing nextpage becomes 0, so the next onLoadMore calls loadAll instead
					// of requesting a page.
					if (flexibleDetailEntity.getInfo().getNextpage() != null) {
						nextpage = flexibleDetailEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					List<FlexibleDetailSearchList> list = flexibleDetailEntity.getInfo().getList();
					// A null list still ends loading through onLoad; searchInfo and nextpage have
					// already been updated.
					if(list == null) {
						onLoad();
						return;
					}
					// Rows are appended, so a refresh depends on onRefresh having cleared modules
					// first.
					modules.addAll(list);
					
				} else {
					// Any other errno leaves modules, searchInfo and nextpage as they were and
					// shows the failure toast.
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				onLoad();
			}
		}.setReturnClass(FlexibleDetailSearchEntity.class));
		mRequest.execute();
	}

	protected void likeRequest(final FlexibleDetailSearchList mModule) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pair1 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair pair2 = new BasicNameValuePair("format", "json");
		NameValuePair pair3 = new BasicNameValuePair("id", mModule.getId());
		NameValuePair pair4 = new BasicNameValuePair("method",
				"mzc.showpic.like");

		// A logged-out user gets the from-H5 flag set to 1 and is sent to login; no like request
		// is sent, and the pairs built above are added only in the logged-in branch.
		if (TextUtils
				.isEmpty(ClientInfoConfig.getInstance(getActivity())
						.getUserId())) {
			ClientInfoConfig.getInstance(getActivity()).setFromH5(1);
			// 未登录跳转至登录
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("flag",3);
			startActivity(intent);
		} else {
			NameValuePair pair5 = new BasicNameValuePair("token",
					ClientInfoConfig.getInstance(getActivity())
					.getToken()+"");
			NameValuePair pair6 = new BasicNameValuePair("type", 2+"");
			NameValuePair pair7 = new BasicNameValuePair("userid",
				ClientInfoConfig.getInstance(getActivity())
					.getUserId()+"");
			params.add(pair1);
			params.add(pair2);
			params.add(pair3);
			params.add(pair4);
			params.add(pair5);
			params.add(pair6);
			params.add(pair7);
			// Signed the same way as the page request: over the parameters in insertion order,
			// sent as a header.
			String sign = OauthSign.getSign(params);
			Request mRequest = new Request(url, Request.RequestMethod.POST);
			mRequest.addHeader("sign", sign.trim());
			mRequest.setUrlEncodedFormEntity(params);
			mRequest.setCallback(new JsonCallback<NewsEntity>() {

				@Override
				public void onFailure(AppException exception) {
					ToastUtils.show(mActivity, "点赞失败");
				}

				@Override
				public void onSuccess(NewsEntity newsEntity) {
					if (newsEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
						// The row object is updated in place; for example a like value of "7"
						// becomes "8", and islike 1 switches the praise icon to the liked one when
						// the adapter redraws.
						mModule.setIslike(1);
						mModule.setLike(Integer.parseInt(mModule.getLike())+1 +"");
						adapter.notifyDataSetChanged();
					} else if (newsEntity.getErrno() == 104) {
						ToastUtils.show(mActivity, "已赞过");
					} else {
						
						ToastUtils.show(mActivity, "点赞失败");
					}
				}
			}.setReturnClass(NewsEntity.class));
			mRequest.execute();
		}
	}
}
