/*
 * Lets the user describe a picked photo and send it together with the item's aid. initData takes
 * aid and the image path from the launch extras and the user id from ClientInfoConfig, and
 * initViews shows the image and turns the right navigation item into a send button. Sending needs
 * a non-blank description and an existing file. It then runs an HttpMultipartPost whose success
 * callback closes the screen.
 */
package com.tortemex.campus.chb;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.FilePostEntity;
import com.tortemex.campus.chb.ui.LineEditText;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.untils.HttpMultipartPost;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 晒图频道，照片上传
 * 
 */
public class FlexibleUploadActivity extends BaseActivity {
	private String uid;
	private String path;
	private String aid;
	private LineEditText mEditText;
	private String desc;
	private Context mContext;
	private TextView text_num_tv;
	private static final String TAG = FlexibleUploadActivity.class.getSimpleName();

	@Override
	public void setContentView() {
		setContentView(R.layout.act_flexible_upload);
	}

	@Override
	public void initData() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			aid = mBundle.getString("aid");
		}
		path = getIntent().getExtras().getString("path");
		mContext = this;
		SharedPreferenceUtils.getInstance(mContext);
		uid = SharedPreferenceUtils.getString("uid");
		uid = ClientInfoConfig.getInstance(getBaseContext()).getUserId();
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		FrameLayout mRightItem = (FrameLayout) findViewById(R.id.layout_nav_item_right);
		navgationbar.setTitle("发布照片");
		navgationbar.setBackItem(this);	
		mRightItem.setBackgroundResource(R.drawable.ic_send);
		mRightItem.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The description is trimmed first, so text made only of spaces counts as empty
				// and shows a toast instead of uploading.
				desc = mEditText.getText().toString().trim();
				if (!TextUtil.isValidate(desc)) {
					ToastUtils.show(mContext, "请输入描述信息！");
				} else {
					uploadRequest(uid, aid, desc, path);
				}		
			}
		});
		ImageView show_iv = (ImageView) findViewById(R.id.shwo_iv);
		mEditText = (LineEditText) findViewById(R.id.line_et);
		text_num_tv = (TextView) findViewById(R.id.text_num_tv);
		mEditText.setHint("描述下你的照片...");
		mEditText.addTextChangedListener(new mTextWatcher());
		if (path != null) {
			ImageLoader.getInstance().displayImage("file://" + path, show_iv);
		}
		
	}
	protected void uploadRequest(String uid,String aid,String desc,String path) {
	String url = "https://203.0.113.10:8000/service";
	// The entity carries uid, the endpoint URL, aid and the description; the image itself goes to
	// HttpMultipartPost by path.
	FilePostEntity mPostEntity = new FilePostEntity(uid, url,aid,desc);
	final File file = new File(path);
	// A missing file, for example up.png removed since it was saved, only shows a toast.
	if (file.exists()) {
		HttpMultipartPost httppost = new HttpMultipartPost(mContext,
				path, mPostEntity, new IUploadCallBack() {
					
					@Override
					public void success() {
						FlexibleUploadActivity.this.finish();
						
					}
					
					@Override
					public void failed() {
						
					}
				});
		httppost.execute();
	} else {
		ToastUtils.show(mContext, "文件不存在！");
	}
}
	class mTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the current length over 40, so 12 characters give "12/40"; it only counts and
			// does not cut the text.
			text_num_tv.setText(s.length() + "/" + 40);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
