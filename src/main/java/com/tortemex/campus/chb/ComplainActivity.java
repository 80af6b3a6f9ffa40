/*
 * Complaint screen: the user ticks complaint types from a string-array resource, types a
 * description, or both, and the send button in the navigation bar posts them as one signed form
 * request. initData must run before initViews, because initViews hands mContext and the loaded
 * complain_infos to the adapter. The adapter's row clicks and the send handler share the
 * isSelected map, which is the only record of which types are ticked. When no user is logged in,
 * sending opens the login screen instead of posting.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 投诉页面
 */
public class ComplainActivity extends BaseActivity {
	/** 投诉类型list */
	private ListView complain_list;
	/**
	 * Free-text detail of the complaint, trimmed and sent as the detail parameter.
	 */
	private EditText desc_et;
	/** 投诉类型 */
	private String[] complain_infos = new String[5];
	private String pid;
	/** 用户id */
	private String uid;

	/** 是否被选中 */
	private HashMap<Integer, Boolean> isSelected;
	/**
	 * Application context assigned in initData. The adapter's inflater and every toast on this
	 * screen use it.
	 */
	private Context mContext;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_complain);
	}

	@Override
	public void initData() {
		pid = SharedPreferenceUtils.getString("pid");
		SharedPreferenceUtils.getInstance(mContext);
		uid = SharedPreferenceUtils.getString("uid");
		// Assigned after the preference reads. initViews and the request callbacks depend on it
		// being set.
		mContext = getApplicationContext();
		isSelected = new HashMap<Integer, Boolean>();
		// Replaces the five-slot default array. Its length sets the number of rows, and row
		// position p is sent to the server as reason code p + 1.
		complain_infos = getResources().getStringArray(R.array.complain_info);
	}

	@Override
	public void initViews() {
		desc_et = (EditText) findViewById(R.id.desc_et);
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.complain));
		navgationbar.setBackItem(this);

		View settingItem = getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(settingItem);
		settingItem.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				String desc = desc_et.getText().toString().trim();
				String temp = "";

				// Unticked rows stay in the map with false, so a non-empty map does not mean
				// anything is ticked. Only entries whose value is true add to temp.
				if (isSelected.size() != 0) {
					// 遍历map集合
					Iterator itor = isSelected.keySet().iterator();
					while (itor.hasNext()) {
						Integer key = (Integer) itor.next();
						Boolean value = isSelected.get(key);
						if (value) {
							// Codes are 1-based: if rows 0 and 2 are ticked, temp becomes "1,3,"
							// (in the map's iteration order) before the trailing comma is cut
							// below.
							temp += (key + 1) + ",";
						}
					}
				}

				// Sending needs either a description or at least one ticked type. With neither,
				// only a toast is shown.
				if (TextUtil.isValidate(desc) || TextUtil.isValidate(temp)) {// 内容或者选项      选一个就可以向后台发送请求
					Trace.d(temp);
					// Drops the trailing comma. When only text was entered, temp stays empty and
					// an empty reason is sent.
					if (temp.length() > 0)
						temp = temp.substring(0, temp.length() - 1);
					Trace.d("send===" + temp);
					Trace.d("da yin pid" + pid + "temp" + temp + "uid" + uid
							+ "desc" + desc);
					ComplaintRequest(pid, temp, uid, desc);
				} else {
					ToastUtils.show(mContext, "请先选择或输入");
				}
			}
		});
		complain_list = (ListView) findViewById(R.id.complain_list);
		complain_list
				.setAdapter(new ComplainAdapter(mContext, complain_infos));
	}

	/**
	 * 投诉的请求
	 */
	protected void ComplaintRequest(String pid, String reason, String uid,
			String detail) {
		String url = "https://203.0.113.10:8000/service";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair detailPair = new BasicNameValuePair("detail", detail);
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.showpic.complaint");

		// 登陆过吗？
		if (TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext())
				.getUserId())) {
			// Without a stored user id nothing is posted: the user is sent to LoginActivity with
			// flag 3 and setFromH5(1) is recorded, so the send button must be tapped again after
			// login.
			ClientInfoConfig.getInstance(getBaseContext()).setFromH5(1);
			Intent intentLogin = new Intent(getBaseContext(),
					LoginActivity.class);
			// 参数三
			intentLogin.putExtra("flag", 3);
			startActivity(intentLogin);
		} else {
			NameValuePair pidPair = new BasicNameValuePair("pid", pid);
			NameValuePair reasonPair = new BasicNameValuePair("reason",
					reason);
			NameValuePair tokenPair = new BasicNameValuePair("token", ""
					+ ClientInfoConfig.getInstance(getBaseContext()).getToken());
			NameValuePair useridPair = new BasicNameValuePair("userid", ""
					+ ClientInfoConfig.getInstance(getBaseContext())
							.getUserId());

			// The same list is signed by OauthSign.getSign and then sent as the form body, so any
			// parameter change must be made before the signature is computed.
			params.add(appkeyPair);
			params.add(detailPair);
			params.add(formatPair);
			params.add(methodPair);
			params.add(pidPair);
			params.add(reasonPair);
			params.add(tokenPair);
			params.add(useridPair);

			String sign = OauthSign.getSign(params);
			Request mRequest = new Request(url, Request.RequestMethod.POST);
			mRequest.addHeader("sign", sign.trim());
			mRequest.setUrlEncodedFormEntity(params);
			mRequest.setCallback(new JsonCallback<NewsEntity>() {
				@Override
				public void onSuccess(NewsEntity newsEntity) {
					Trace.d("" +newsEntity.getErrno());
					// Only the success code closes the screen. Any other errno shows the server's
					// errstr and leaves the form filled in for another try.
					if (newsEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
						ToastUtils.show(mContext,getString(R.string.complain_succed));
						finish();
					} else {
						ToastUtils.show(mContext, newsEntity.getErrstr());
					}
				}

				@Override
				public void onFailure(AppException exception) {
					// Any AppException reported by the request shows the same failure toast, and
					// the form stays open.
					ToastUtils.show(mContext,getString(R.string.complain_failed));
				}
			}.setReturnClass(NewsEntity.class));
			mRequest.execute();
		}

	}

	/**
	 * Lists the complaint types and writes row taps into the outer activity's isSelected map.
	 */
	class ComplainAdapter extends BaseAdapter {
		private String[] complain_infos = new String[5];
		private Context mContext;

		public ComplainAdapter(Context context, String[] complainArray) {
			this.complain_infos = complainArray;
			mContext = context;
		}

		@Override
		public int getCount() {
			return complain_infos.length;
		}

		@Override
		public Object getItem(int position) {
			return complain_infos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_item_complain, null);

				holder.info_tv = (TextView) convertView
						.findViewById(R.id.info_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.info_tv.setText(complain_infos[position]);

			// The listener is re-attached on every bind, so its captured position always matches
			// the row currently shown. A first tap stores true; later taps flip the stored value
			// and mirror it onto the row's checkbox.
			convertView.setOnClickListener(new ListView.OnClickListener() {
				public void onClick(View v) {
					CheckBox myCheckBox = (CheckBox) v
							.findViewById(R.id.item_checkbox);
					if (isSelected.containsKey(position)) {
						isSelected.put(position, !isSelected.get(position));
						myCheckBox.setChecked(isSelected.get(position));

					} else {
						Trace.d("bao cun key"+position);
						isSelected.put(position, true);
						myCheckBox.setChecked(true);
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			private TextView info_tv;
		}
	}
}
