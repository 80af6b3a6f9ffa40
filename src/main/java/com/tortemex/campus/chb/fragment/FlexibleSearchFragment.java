/*
 * Runs a nickname search against a remote service and shows the matching entries in a
 * pull-to-refresh list, each row with an avatar, a title and up to three pictures. Tapping the
 * search button starts page 1 through firstLoad, which clears modules and calls FlexibleRequest;
 * the request's callback appends the returned rows to modules, stores the server's next-page
 * number and calls onLoad to redraw. Pull-to-refresh reruns page 1 and load-more asks for the
 * following page, both gated by isLoad. The isOnclick flag only gates the button and is cleared
 * when a request finishes. Tapping a row opens a detail screen for that entry.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.FlexibleSearchDetailActivity;
import com.tortemex.campus.chb.entities.FlexibleSearchEntity;
import com.tortemex.campus.chb.entities.FlexibleSearchList;
import com.tortemex.campus.chb.ui.CircleImageView;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own list listener: XListView calls onRefresh and onLoadMore, and row taps arrive in
 * onItemClick.
 */
public class FlexibleSearchFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{

	private Activity mActivity;
	public XListView listView;
	public BaseListAdapter adapter;
	/**
	 * options is used for the three content pictures, options2 for the round avatar.
	 */
	private DisplayImageOptions options,options2;

	/**
	 * Every row the list shows; the adapter reads count, items and views from here, and each
	 * successful page is appended to it.
	 */
	public ArrayList<FlexibleSearchList> modules;
	private FlexibleSearchList module;
	/**
	 * The last page's rows as the server returned them; they are copied into modules and not read
	 * anywhere else.
	 */
	public ArrayList<FlexibleSearchList> list;
	private EditText search_edt;
	private TextView rel_textview;
	private ImageView search_ok;
	private RelativeLayout rel_ll;
	
	/**
	 * True until the first search and while a request is pending; pull-to-refresh and load-more
	 * send nothing while it is true.
	 */
	private boolean isLoad = true;
	/**
	 * Set when the search button starts a search and cleared by either callback, so repeated taps
	 * while that request is pending send nothing more.
	 */
	private boolean isOnclick = false;

	/**
	 * page is the page last requested; nextpage is the server's next-page number, with 0 meaning
	 * there are no further pages.
	 */
	private int page = 1,nextpage = 0;
	private String count;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for inflating rows, showing toasts, reading strings and building the detail intent.
		mActivity = activity;
	}

	public static FlexibleSearchFragment newInstance() {

		return new FlexibleSearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both lists are created here, before onCreateView builds the adapter that reads modules.
		modules = new ArrayList<FlexibleSearchList>();
		list = new ArrayList<FlexibleSearchList>();
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading)
				.showImageOnFail(R.drawable.ic_loading)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		// The avatar is reset to the placeholder before each load and decoded as RGB_565, which
		// takes two bytes per pixel instead of four.
		options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_loading_circle)
				.showImageOnFail(R.drawable.ic_loading_circle)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();
	}

	@Override
	public void onRefresh() {
		Trace.d("onRefresh");
		// The first automatic refresh runs while isLoad is still true, so it does nothing; nothing
		// is fetched until the user searches. A pending request keeps the rows and page it adds to.
		if (!isLoad) {
			page = 1;
			modules.clear();
			// With an empty search box the rows are still cleared and nothing is requested, so the
			// redraw in onLoad shows an empty list.
			if (search_edt!=null&&search_edt.getText().toString()!=null&&!"".equals("" + search_edt.getText().toString())) {
				FlexibleRequest(page,search_edt.getText().toString());
			}
		}
		onLoad();
	}
	/**
	 * Starts a new search from page 1 and redraws right away, so the previous results disappear
	 * before the new ones are appended.
	 */
	private void firstLoad(String nickname) {
		page = 1;
		modules.clear();
		FlexibleRequest(page,nickname);
		onLoad();

	}
	@Override
	public void onLoadMore() {
		Trace.d("onLoadMore");
		// A next page is only requested when the server reported one, no request is pending and
		// the box has text. For example, after page 1 comes back with nextpage 2, page becomes 2.
		// In every other case the footer is put into its all-loaded state instead.
		if (nextpage!=0&&!isLoad&&search_edt.getText().toString()!=null&&!"".equals("" + search_edt.getText().toString())) {
			page++;
			FlexibleRequest(page, search_edt.getText().toString());
		}else {
			loadAll();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's header row takes position 0, so position 1 is index 0 in modules.
		FlexibleSearchList mFlexibleList = modules.get(position-1);
		goFlexibleDetail(mFlexibleList);
	}

	/**
	 * Builds one row, reusing convertView and its ViewHolder when the list recycles a row. Each
	 * image view is tagged with the URL it should show, and a load callback only sets its bitmap
	 * when the URL still matches that tag. A late load for an entry the row no longer shows is
	 * therefore dropped.
	 */
	public View getViewAtPosition(final int position, View convertView,ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_search, null);
			holder = new ViewHolder();
			
			holder.mLinearLayout = (ViewGroup) convertView.findViewById(R.id.consult_item_layout);
			holder.info_iv = (CircleImageView) convertView.findViewById(R.id.icon_iv);
			holder.title_01_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.mImageView1 = (ImageView) convertView.findViewById(R.id.c_one);
			holder.mImageView2 = (ImageView) convertView.findViewById(R.id.c_two);
			holder.mImageView3 = (ImageView) convertView.findViewById(R.id.c_three);
			
			
			convertView.setTag(holder);
			
			// The row height keeps a 720:250 ratio to the screen width; on a 1080-pixel-wide
			// screen, 1080/720*250 gives 375 pixels.
			holder.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(Utility.getScreenWidth(mActivity)/720.0F*250.0F)));
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// module is a shared field that is overwritten on every call, so it holds only the row
		// being bound.
		module = modules.get(position);
		holder.title_01_tv.setText(""+module.getTitle());
		// Appending "" makes a null avatar into the tag "null", so the tag comparison in the
		// callback never works on null.
		holder.info_iv.setTag(module.getAvatar()+"");
		imageLoader.displayImage(module.getAvatar(), holder.info_iv, options2, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (imageUri.equals(holder.info_iv.getTag()+"")) {
					holder.info_iv.setImageBitmap(loadedImage);
				}
			}
		});
		// Every slot first shows the placeholder, so one this entry leaves unused keeps no picture
		// of the entry the recycled row showed before.
		imageLoader.displayImage("", holder.mImageView1, options);
		imageLoader.displayImage("", holder.mImageView2, options);
		imageLoader.displayImage("", holder.mImageView3, options);
		// Entries without an image list keep three placeholders.
		if (module.getImages()!=null) {
			switch (module.getImages().size()) {
			case 1:
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0), holder.mImageView1, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView1.getTag()+"")) {
							holder.mImageView1.setImageBitmap(loadedImage);
						}
					}
				});
				holder.mImageView2.setTag("");
				imageLoader.displayImage("", holder.mImageView2, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView2.getTag()+"")) {
							holder.mImageView2.setImageBitmap(loadedImage);
						}
					}
				});
				holder.mImageView3.setTag("");
				imageLoader.displayImage("", holder.mImageView3, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView3.getTag()+"")) {
							holder.mImageView3.setImageBitmap(loadedImage);
						}
					}
				});
				break;
			case 2:
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0), holder.mImageView1, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView1.getTag()+"")) {
							holder.mImageView1.setImageBitmap(loadedImage);
						}
					}
				});
				holder.mImageView2.setTag(module.getImages().get(1));
				imageLoader.displayImage(module.getImages().get(1), holder.mImageView2, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView2.getTag()+"")) {
							holder.mImageView2.setImageBitmap(loadedImage);
						}
					}
				});
				holder.mImageView3.setTag("");
				imageLoader.displayImage("", holder.mImageView3, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView3.getTag()+"")) {
							holder.mImageView3.setImageBitmap(loadedImage);
						}
					}
				});
				break;
			case 3:
				holder.mImageView1.setTag(module.getImages().get(0));
				imageLoader.displayImage(module.getImages().get(0), holder.mImageView1, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView1.getTag()+"")) {
							holder.mImageView1.setImageBitmap(loadedImage);
						}
					}
				});
				holder.mImageView2.setTag(module.getImages().get(1));
				imageLoader.displayImage(module.getImages().get(1), holder.mImageView2, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView2.getTag()+"")) {
							holder.mImageView2.setImageBitmap(loadedImage);
						}
					}
				});
				holder.mImageView3.setTag(module.getImages().get(2));
				imageLoader.displayImage(module.getImages().get(2), holder.mImageView3, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (imageUri.equals(holder.mImageView3.getTag()+"")) {
							holder.mImageView3.setImageBitmap(loadedImage);
						}
					}
				});
				break;
			
			// Image lists of any other size leave all three slots showing the placeholder.
			default:
				break;
			}
		}
		
		
		return convertView;
	}
	/**
	 * The null check makes the list report zero rows if the adapter asks before onCreate has
	 * created modules.
	 */
	public int getAdapterCount() {
		return modules != null ? modules.size() : 0;
	}
	public Object getAdapterItem(int position) {
		return modules.get(position);
	}
	/**
	 * Passes the entry's id as "aid" and its title as "title" to the detail activity.
	 */
	private void goFlexibleDetail(FlexibleSearchList mFlexibleList){
		Intent consultIntent = new Intent(mActivity, FlexibleSearchDetailActivity.class);
		consultIntent.putExtra("aid", mFlexibleList.getId());
		consultIntent.putExtra("title", mFlexibleList.getTitle());
		startActivity(consultIntent);
	}
	/**
	 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ViewGroup mLinearLayout;
		CircleImageView info_iv;
		public TextView title_01_tv;
		ImageView mImageView1,mImageView2,mImageView3;
	}
	/**
	 * Posts one signed page request for the given nickname; the callbacks append any rows and
	 * redraw through onLoad.
	 */
	protected void FlexibleRequest(int currentPage,String nickname){
		
		
		String url = "https://203.0.113.80:8000/service";
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Raising isLoad here blocks pull-to-refresh and load-more until one of the callbacks
		// clears it.
		isLoad = true;
		
		
		NameValuePair appkey = new BasicNameValuePair("appkey", "YOUR_APP_KEY");
		NameValuePair method = new BasicNameValuePair("method", "mzc.showpic.image.list.search");
		NameValuePair format = new BasicNameValuePair("format", "json");
		NameValuePair page = new BasicNameValuePair("page", currentPage +"");
		// Each page holds at most five entries.
		NameValuePair limit = new BasicNameValuePair("limit", "5");
		// Appending "" sends a null nickname as the text "null".
		NameValuePair mNickName = new BasicNameValuePair("nickname", nickname+"");
		
		params.add(appkey);
		params.add(method);
		params.add(format);
		params.add(page);
		params.add(limit);
		params.add(mNickName);
		
		// The signature covers these same parameters in this order and is sent as a header; the
		// form body carries the same list.
		String sign = OauthSign.getSign(params);

		Request mRequest = new Request(url, Request.RequestMethod.POST);

		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		
		mRequest.setCallback(new JsonCallback<FlexibleSearchEntity>() {

			@Override
			public void onSuccess(FlexibleSearchEntity flexibleEntity) {
				isOnclick = false;
				isLoad = false;
				// Both callbacks first clear isLoad and isOnclick. An error code from the server
				// still arrives in onSuccess, so a response with an error code unlocks the
				// controls just like a failure does.
				if (flexibleEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// A missing next-page value is stored as 0, which makes onLoadMore switch the
					// footer to all-loaded.
					if (flexibleEntity.getInfo().getNextpage()!=null) {
						
						nextpage = flexibleEntity.getInfo().getNextpage();
					}else {
						nextpage = 0; 
					}
					list = flexibleEntity.getInfo().getList();
					if (list != null) {
						// The placeholder layout and the no-result text are hidden once data
						// arrives; a null list shows the no-result text instead.
						rel_ll.setVisibility(View.GONE);
						rel_textview.setVisibility(View.GONE);
						modules.addAll(list);
					} else {
						rel_textview.setVisibility(View.VISIBLE);
					}
					
				} else {
					
					rel_textview.setVisibility(View.VISIBLE);
					ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				}
				
				onLoad();
			}
			
			@Override
			public void onFailure(AppException exception) {
				// allow the search button, refresh and load-more to be used again after a failed request
				isOnclick = false;
				isLoad = false;
				Trace.d(""+exception.getStatus());
				// An IOException status gets the network-error message; every other failure gets
				// the generic one.
				if (exception.getStatus() == AppException.EnumException.IOException) {
					ToastUtils.show(mActivity,mActivity.getString(R.string.net_work_error));
				}else {
					ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
				}
				
				onLoad();
			}
			
		}.setReturnClass(FlexibleSearchEntity.class));
		
		mRequest.execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.baselist1, null);

		listView = (XListView) view.findViewById(R.id.listview01);

		listView.setPullRefreshEnable(true);
		// Load-more is on and fires by itself when the list reaches its end, which calls
		// onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setRefreshTime(getTime());
		listView.setXListViewListener(this);
		adapter = new BaseListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		listView.setDivider(null);
		// This first refresh runs before the search field is looked up below, which is why
		// onRefresh checks search_edt for null.
		listView.autoRefresh();
		
		view.findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		search_edt = (EditText) view.findViewById(R.id.search_edt);
		search_ok = (ImageView) view.findViewById(R.id.search_btn);
		
		rel_textview = (TextView) view.findViewById(R.id.rel_textview);
		// Before the first results arrive, the no-result text is hidden and the placeholder layout
		// is shown.
		rel_textview.setVisibility(View.GONE);
		
		rel_ll = (RelativeLayout) view.findViewById(R.id.rel_ll);
		rel_ll.setVisibility(View.VISIBLE);
		search_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty search only shows a toast and sends no request.
				if (search_edt.getText().toString()==null||"".equals(""+search_edt.getText().toString())) {
					
					ToastUtils.show(mActivity, "搜索内容不能为空！");
				}else {
					if (!isOnclick) {
						isOnclick = true;
						firstLoad(search_edt.getText().toString());
					}

				}
				
			}
		});
		
		Trace.d("xlistview oncreateView()");

		return view;

	}

	/**
	 * Formats the current time as "yyyy-MM-dd HH:mm:ss" for the list's last-refreshed label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Forwards every adapter call to the fragment's own methods, so the fragment decides the row
	 * count, the items and the row views.
	 */
	class BaseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getAdapterCount();
		}

		@Override
		public Object getItem(int position) {
			return getAdapterItem(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return getListItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return getItemViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getViewAtPosition(position, convertView, parent);
		}

	}

	/**
	 * All rows share one view type, so any recycled view is an item_search row with a ViewHolder
	 * tag.
	 */
	public int getListItemViewType(int position) {
		return 0;
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	/**
	 * Redraws the rows from modules, stops both the refresh and load-more indicators and sets the
	 * last-refreshed time. It runs when a request is sent and again when it finishes.
	 */
	public void onLoad() {

		adapter.notifyDataSetChanged();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getTime());
	}
	/**
	 * Called by onLoadMore when there is no next page, a request is pending or the box is empty.
	 */
	public void loadAll() {
		listView.setLoadAllState();
	}
}
