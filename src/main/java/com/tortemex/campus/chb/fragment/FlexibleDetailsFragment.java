/*
 * Shows a paged list of photo entries for one activity id, under a header with the activity's
 * description and date range. Each resume triggers a refresh, and load more fetches the next page.
 * flexibleDetailRequest posts a signed form, appends the returned rows to modules, fills the
 * header and reports the activity's over-state to the host through IFlexibleCallBack. The isLoad
 * flag keeps refresh and load more from starting a second request while one is pending. Each row
 * offers like, comment and complain actions; a successful like updates the row's model in place
 * and redraws the list.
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
import com.tortemex.campus.chb.entities.FlexibleDetailEntity;
import com.tortemex.campus.chb.entities.FlexibleDetailList;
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

/**
 * Supplies the row views, header and paging hooks that BaseListviewFragment calls; modules is the
 * single backing list for every adapter callback here.
 */
public class FlexibleDetailsFragment extends BaseListviewFragment {
	/**
	 * Read from the arguments in onCreate and sent with every page request.
	 */
	private String aid;
	/**
	 * One-based page number: reset to 1 on refresh and incremented before each load-more request.
	 */
	private int page = 1;
	private String desc, startTime, endTime;
	/**
	 * Overwritten from each successful response and passed to the host through changeState.
	 */
	private Integer isOver = 0;//活动是否结束，默认为0
	private TextView desc_tv, flexible_time_tv;
	/**
	 * Set in onAttach by casting the host activity, so a host that does not implement
	 * IFlexibleCallBack fails there with a ClassCastException.
	 */
	private IFlexibleCallBack mFlexibleCallBack;
	private Activity mActivity;
	private ArrayList<FlexibleDetailList> modules;
	private View headerView;
	/**
	 * Zero means there is no further page; it is set from the response's nextpage, or to 0 when
	 * that is absent.
	 */
	private int nextpage = 0;
	/**
	 * True from the start of a page request until either callback runs, so onRefresh and
	 * onLoadMore ignore calls while it is set.
	 */
	private boolean isLoad=false;
	/**
	 * A single shared field, reassigned by every getViewAtPosition call.
	 */
	private ViewHolder holder;
	/**
	 * options is used for the photos and options2 for the avatars.
	 */
	private DisplayImageOptions options, options2;
	public static FlexibleDetailsFragment newInstance() {
		return new FlexibleDetailsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding "aid"; with no arguments,
		// getArguments returns null and this line throws.
		aid = getArguments().getString("aid");
		modules = new ArrayList<FlexibleDetailList>();
		
		// Uses the loading drawable while loading, for an empty URI and on failure, and caches in
		// memory and on disc; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_loading)
		.showImageForEmptyUri(R.drawable.ic_loading)
		.showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
		.cacheOnDisc(true).resetViewBeforeLoading(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.build();
		// The avatar options set no loading placeholder, only the empty-URI and failure images.
		options2 = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_loading_circle)
		.showImageOnFail(R.drawable.ic_loading_circle).
		resetViewBeforeLoading(true).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume reloads page 1 after returning from the comment, complain or
		// login screens.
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
		// The list is cleared before the request, so it stays empty until the response arrives.
		if (!isLoad) {
			page = 1;
			modules.clear();
			flexibleDetailRequest(aid, page);
		}
	}

	@Override
	public void onLoadMore() {

		// For example, if page 1 returned a nonzero nextpage, page becomes 2 and is fetched; if
		// nextpage is 0, loadAll is called instead of a request.
		if (nextpage != 0&&!isLoad) {
			page++;
			flexibleDetailRequest(aid, page);
		}else if (!isLoad) {
			loadAll();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public int getAdapterCount() {
		return modules.size();
	}

	@Override
	public int getListItemViewType(int position) {
		// Every row uses one layout, matching the type count of 1 below.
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
		// Inflates only when no recycled view is given, and stores the holder as the view's tag
		// for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_list_flexible, null);
			holder = new ViewHolder();
			holder.mLinearLayout = (ViewGroup) convertView
					.findViewById(R.id.consult_item_layout);
			holder.mImageView1 = (ImageView) convertView
					.findViewById(R.id.b_one);
			holder.icon_iv=(CircleImageView) convertView.findViewById(R.id.icon_iv);
			holder.name_tv=(TextView) convertView.findViewById(R.id.name_tv);
			holder.image_desc_tv=(TextView) convertView.findViewById(R.id.image_desc_tv);
			holder.praise_tv=(TextView) convertView.findViewById(R.id.praise_tv);
			holder.comment_tv=(TextView) convertView.findViewById(R.id.commit_tv);
			holder.more_iv=(ImageView) convertView.findViewById(R.id.more_iv);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		final FlexibleDetailList module = modules.get(position);
		holder.name_tv.setText(module.getNickname());
		holder.praise_tv.setText("赞("+module.getLike()+")");
		holder.comment_tv.setText("评论("+module.getComment()+")");
		holder.image_desc_tv.setText(module.getDescription());
		// getResources needs the fragment to be attached, so the like icon is set only while
		// isAdded holds.
		if (isAdded()) {
			if (module.getIslike() == 1) {
				Drawable img_off = this.getResources().getDrawable(
						R.drawable.ic_like_read);
				// setCompoundDrawables draws a drawable at its own bounds, so without setBounds
				// the icon would have empty bounds and not appear.
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				holder.praise_tv.setCompoundDrawables(img_off, null, null, null);
			} else {
				Drawable img_off = this.getResources().getDrawable(
						R.drawable.ic_like_drak);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				holder.praise_tv.setCompoundDrawables(img_off, null, null, null);
			}
		}
		holder.praise_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks up the row at click time by the captured position; only a row with islike
				// 0 sends a request.
				FlexibleDetailList mModule = modules.get(position);
				if (mModule.getIslike() == 0) {
					likeRequest(mModule);
				} else {
					ToastUtils.show(mActivity, "已赞过");
				}
			}
		});
		holder.comment_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlexibleDetailList mModule = modules.get(position);
				Bundle mBundle = new Bundle();
				// Type "2" is the same value likeRequest sends as its type parameter.
				mBundle.putString("id", mModule.getId());
				mBundle.putString("type", "2");
				Intent intent = new Intent(mActivity, CommentActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		holder.more_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog has a single item, so only index 0 is handled.
				final CharSequence[] items = { "投诉该照片" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							FlexibleDetailList mModule = modules.get(position);
							String uid = SharedPreferenceUtils.getInstance(mActivity).getString(
									"uid");
							// The photo id is passed through shared preferences under "pid", not
							// as an intent extra, and it is stored whether or not the user is
							// logged in.
							SharedPreferenceUtils.putString("pid", mModule.getId());
							// Without a valid stored uid, the user is sent to LoginActivity with
							// flag 3 instead of the complaint screen.
							if(TextUtil.isValidate(uid)){
								Intent intent = new Intent(mActivity, ComplainActivity.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(mActivity, LoginActivity.class);
								intent.putExtra("flag", 3);
								startActivity(intent);
							}
							
							break;
						}
					}
				});
				builder.create().show();
				
			}
		});
		// Tagging the view with the URL lets the completion callback skip a bitmap that arrives
		// after the view was rebound to another row.
		holder.mImageView1.setTag(module.getImageurl());
		imageLoader.displayImage(module.getImageurl(), holder.mImageView1,
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView1.getTag())) {
							holder.mImageView1.setImageBitmap(loadedImage);
						}
					}
				});
		imageLoader.displayImage(module.getAvatar(),
				holder.icon_iv, options2);
		return convertView;
	}

	@Override
	public View addHeaderView() {
		// The header is inflated once and then reused; desc_tv and flexible_time_tv are assigned
		// only here, so this must run before a successful response is handled.
		if (headerView == null) {
			headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.include__flexible_details_header, null);
			desc_tv = (TextView) headerView.findViewById(R.id.desc_tv);
			flexible_time_tv = (TextView) headerView
					.findViewById(R.id.flexible_time_tv);
		}
		return headerView;
	}

	@Override
	public void onDestroy() {
		// Resets the fromH5 flag that likeRequest sets to 1 before sending the user to log in.
		ClientInfoConfig.getInstance(getActivity()).setFromH5(0);
		super.onDestroy();
	}

	class ViewHolder {
		ImageView mImageView1, mImageView3;
		TextView info_tv,praise_tv,comment_tv;
		TextView name_tv,image_desc_tv;
		ImageView more_iv;
		ViewGroup mLinearLayout;
		CircleImageView icon_iv;
	}

	/**
	 * Posts a signed form for one page of up to 10 rows for the given aid.
	 */
	protected void flexibleDetailRequest(String aid, int page) {
		isLoad=true;
		String uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
		// A user who is not logged in is sent as userid "0".
		if (!TextUtil.isValidate(uid)) {
			uid = "0";
		}
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair mNameValuePair4 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair mNameValuePair5 = new BasicNameValuePair("method",
				"mzc.showpic.image.list");
		NameValuePair mNameValuePair6 = new BasicNameValuePair("format", "json");
		NameValuePair mNameValuePair1 = new BasicNameValuePair("aid", aid);
		NameValuePair mNameValuePair2 = new BasicNameValuePair("page", page
				+ "");
		NameValuePair mNameValuePair3 = new BasicNameValuePair("limit", "10");
		NameValuePair mNameValuePair7 = new BasicNameValuePair("userid", uid
				+ "");
		params.add(mNameValuePair4);
		params.add(mNameValuePair5);
		params.add(mNameValuePair6);
		params.add(mNameValuePair1);
		params.add(mNameValuePair2);
		params.add(mNameValuePair3);
		params.add(mNameValuePair7);
		// The signature is computed over all seven parameters and sent as a header, so every
		// parameter must be added before this line.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<FlexibleDetailEntity>() {

			@Override
			public void onSuccess(FlexibleDetailEntity flexibleDetailEntity) {
				isLoad=false;
				if (flexibleDetailEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					desc = flexibleDetailEntity.getInfo().getDescription();
					// Nextpage may be null; it is mapped to 0 so that onLoadMore treats it as the
					// last page.
					if (flexibleDetailEntity.getInfo().getNextpage() != null) {
						nextpage = flexibleDetailEntity.getInfo().getNextpage();
					} else {
						nextpage = 0;
					}
					startTime = flexibleDetailEntity.getInfo().getStartTime();
					endTime = flexibleDetailEntity.getInfo().getEndTime();
					isOver = flexibleDetailEntity.getInfo().getIsOver();
					List<FlexibleDetailList> list = flexibleDetailEntity
							.getInfo().getList();
					// An empty result still ends the loading state through onLoad, but the header
					// and changeState are skipped for that response.
					if (list == null) {
						onLoad();
						return;
					}
					// Appends rather than replaces; refresh has already cleared the list, so page
					// N rows follow page N-1.
					modules.addAll(list);
					if (TextUtil.isValidate(desc)) {
						desc_tv.setText(desc);
					}
					// Both times must be valid; otherwise the date line keeps its previous text.
					if (TextUtil.isValidate(startTime)
							&& TextUtil.isValidate(endTime)) {
						flexible_time_tv.setText("活动日期：" + startTime + "——"
								+ endTime);
					}
					mFlexibleCallBack.changeState(isOver);
				} else {
					ToastUtils.show(mActivity,
							mActivity.getString(R.string.request_failed));
				}
				// Ends the loading state after success and after a nonzero errno alike.
				onLoad();
			}
			

			@Override
			public void onFailure(AppException exception) {
				// Clearing the flag here lets a later refresh or load more retry.
				isLoad=false;
				ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				onLoad();
			}

		}.setReturnClass(FlexibleDetailEntity.class));
		mRequest.execute();
	}

	/**
	 * Sends a like for one photo, or routes a user who is not logged in to the login screen.
	 */
	protected void likeRequest(final FlexibleDetailList mModule) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair mNameValuePair1 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair mNameValuePair2 = new BasicNameValuePair("format", "json");
		NameValuePair mNameValuePair3 = new BasicNameValuePair("id",
				mModule.getId());
		NameValuePair mNameValuePair4 = new BasicNameValuePair("method",
				"mzc.showpic.like");
		// The login check runs before the token and user id are read; fromH5 is set to 1 and
		// onDestroy resets it.
		if (TextUtils.isEmpty(ClientInfoConfig.getInstance(getActivity())
				.getUserId())) {
			ClientInfoConfig.getInstance(getActivity()).setFromH5(1);
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("flag", 3);
			startActivity(intent);
			return;
		}
		NameValuePair mNameValuePair5 = new BasicNameValuePair("token",
				ClientInfoConfig.getInstance(getActivity()).getToken() + "");
		NameValuePair mNameValuePair6 = new BasicNameValuePair("type",
				"2");
		NameValuePair mNameValuePair7 = new BasicNameValuePair("userid",
				ClientInfoConfig.getInstance(getActivity()).getUserId() + "");
		params.add(mNameValuePair1);
		params.add(mNameValuePair2);
		params.add(mNameValuePair3);
		params.add(mNameValuePair4);
		params.add(mNameValuePair5);
		params.add(mNameValuePair6);
		params.add(mNameValuePair7);
		// The signature covers all seven parameters built above, including the token.
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {
			@Override
			public void onSuccess(NewsEntity newsEntity) {
				if (newsEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// Updates the row locally instead of reloading; for example, a like count of
					// "7" becomes "8". parseInt throws if the count is not a number.
					mModule.setIslike(1);
					mModule.setLike((Integer.parseInt(mModule.getLike()) + 1)+"");
					adapter.notifyDataSetChanged();
				} else if (newsEntity.getErrno() == 104) {
					ToastUtils.show(mActivity, "已赞过");
				} else {
					ToastUtils.show(mActivity, "点赞失败");
				}
			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, "点赞失败");
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}
}
