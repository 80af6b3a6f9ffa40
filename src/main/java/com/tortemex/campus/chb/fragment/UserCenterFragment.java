/*
 * A user-center screen that shows either login/register buttons or the signed-in user's nickname,
 * avatar and unread-notice dot, and routes each menu row to a screen or to login. On each resume
 * it reads the stored uid and token, shows cached name and avatar at once, and then refreshes them
 * through a signed POST whose reply updates both the views and the stored profile. Changing the
 * avatar runs in a fixed chain: a gallery or camera result, then a crop, then on a worker thread
 * decoding, rotating and saving, and finally a multipart upload that shows the new bitmap on the
 * UI thread. The uid and token read in onResume are shared by the click handlers and the upload.
 * The crop target file is set when the crop intent is built and is read when the crop result
 * arrives.
 */
package com.tortemex.campus.chb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.activitys.MZoneActivity;
import com.tortemex.campus.activitys.MzoneLoginActivity;
import com.tortemex.campus.chb.LoginActivity;
import com.tortemex.campus.chb.NoticeActivity;
import com.tortemex.campus.chb.PersonInfoActivity;
import com.tortemex.campus.chb.RegisiterActivity;
import com.tortemex.campus.chb.SetActivity;
import com.tortemex.campus.chb.entities.UserCenterEntity;
import com.tortemex.campus.chb.entities.UserCenterInfo;
import com.tortemex.campus.chb.ui.CircleImageView;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.CameraHelper;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.ContentUriUtils;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.PictureUtils;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.AsyImageLoader;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.utils.HttpsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Inflates its view once and keeps it across view recreation, so every view field and listener is
 * bound a single time.
 */
public class UserCenterFragment extends BaseFragment {

	/**
	 * Set in onAttach and used as the context for intents, toasts and ClientInfoConfig, and for
	 * runOnUiThread after an upload.
	 */
	private Activity mActivity;
	private AsyImageLoader mAsyImageLoader;
	private View rootView;
	private View mLoginRegisterLL;
	private TextView mNickName;
	/**
	 * Profile info from the latest successful user-center reply; it stays null until the first one
	 * arrives.
	 */
	private UserCenterInfo module;

	// 选择城市
	protected static final int REQUEST_CODE_SELECT_CITY = 100;
	// 选择图库
	protected static final int REQUEST_CODE_SELECT_PHOTO = 200;
	// 拍照
	protected static final int REQUEST_CODE_CAMERA_PHOTO = 201;

	/**
	 * Request code for the crop started after a gallery pick.
	 */
	protected static final int REQUEST_CODE_CROP_IMAGE_SELECT = 202;

	/**
	 * Request code for the crop started after a camera photo; the crop result handler also uses it
	 * to choose mFileCamera as the fallback path.
	 */
	protected static final int REQUEST_CODE_CROP_IMAGE_CAMERA = 203;
	/**
	 * mFileCamera is read when the camera result arrives. mFileCrop is replaced each time a crop
	 * intent is built. mFileSelect holds the gallery pick, so the crop handler can fall back to
	 * it.
	 */
	private File mFileCamera;
	private File mFileCrop;
	private File mFileSelect;
	private ImageView mReadPoint;
	/**
	 * Refreshed in every onResume. Click handlers test it with TextUtil.isValidate to choose
	 * between the target screen and login.
	 */
	private String uid;
	private String token;
	/**
	 * Written on the worker thread by handlePickedImage and then handed to upPic.
	 */
	private Bitmap myBitmap;
	private CircleImageView icon_show_tv;
	private ImageView mUserCenterSet;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept view is detached from its old container
		// before it is returned again.
		if (rootView != null) {

			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

			return rootView;
		}

		mAsyImageLoader = new AsyImageLoader(getActivity());

		rootView = inflater.inflate(R.layout.fr_user_center, null);

		icon_show_tv = (CircleImageView) rootView
				.findViewById(R.id.icon_show_tv);
		mLoginRegisterLL = rootView.findViewById(R.id.mLoginRegisterLL);
		mNickName = (TextView) rootView.findViewById(R.id.mNickName);
		mReadPoint = (ImageView) rootView.findViewById(R.id.mReadPoint);

		View my_flexible_rl = rootView.findViewById(R.id.my_flexible_rl);
		View my_collection_rl = rootView.findViewById(R.id.my_collection_rl);
		View my_notice_rl = rootView.findViewById(R.id.my_notice_rl);
		rootView.findViewById(R.id.my_appstore_rl);
		View mLogin_bt = rootView.findViewById(R.id.mLogin_bt);
		View mRegister_bt = rootView.findViewById(R.id.mRegister_bt);

		mUserCenterSet = (ImageView) rootView.findViewById(R.id.mUserCenterSet);
		// The settings icon opens SetActivity whether or not a user is logged in.
		mUserCenterSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, SetActivity.class));
			}
		});

		mLogin_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goLogin();
			}

		});
		mRegister_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, RegisiterActivity.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
			}

		});

		// The profile row opens PersonInfoActivity only when a valid uid is stored; otherwise it
		// sends the user to login.
		my_flexible_rl.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				if (TextUtil.isValidate(uid)) {
					startActivity(new Intent(mActivity, PersonInfoActivity.class));
				} else {
					goLogin();
				}
			}
		});

		my_collection_rl.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				if (TextUtil.isValidate(uid)) {
					// A logged-in user with an empty stored agreement goes to MzoneLoginActivity
					// first; otherwise the user goes straight to MZoneActivity.
					if (TextUtils.isEmpty(ClientInfoConfig.getInstance(mActivity).getAgreement())) {
						
						startActivity(new Intent(mActivity, MzoneLoginActivity.class));
					}else {
						startActivity(new Intent(mActivity, MZoneActivity.class));
					}
				}else {
					goLogin();
				}
				
			}
		});

		my_notice_rl.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				if (TextUtil.isValidate(uid)) {
					startActivity(new Intent(mActivity, NoticeActivity.class));
					// The dot is hidden as soon as notices are opened. The next user-center reply
					// sets it again from its newnotice value.
					mReadPoint.setVisibility(View.GONE);
				} else {
					goLogin();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read on every resume, so returning from login or settings updates the screen without
		// recreating the fragment.
		uid = ClientInfoConfig.getInstance(getActivity()).getUserId();
		token = ClientInfoConfig.getInstance(getActivity()).getToken();
		Trace.d("uid" + uid);

		if (TextUtil.isValidate(uid)) {
			System.out.println("uid" + uid);
			// The cached name shows at once. Both branches still request the profile, and a
			// successful reply makes the nickname visible even when no name was cached.
			if (!TextUtils.isEmpty(ClientInfoConfig.getInstance(mActivity)
					.getUserName())) {
				mLoginRegisterLL.setVisibility(View.GONE);
				mNickName.setVisibility(View.VISIBLE);
				mNickName.setText(""
						+ ClientInfoConfig.getInstance(mActivity)
								.getUserName());

				userCenterRequest(uid, token);
			} else {

				mLoginRegisterLL.setVisibility(View.GONE);
				mNickName.setVisibility(View.GONE);
				userCenterRequest(uid, token);
			}
			
			// The cached avatar URL is shown before the network reply, which may replace it.
			if (!TextUtils.isEmpty(ClientInfoConfig.getInstance(mActivity)
					.getUserImgurl())) {
				mAsyImageLoader.loadImage(icon_show_tv, ""
						+ ClientInfoConfig.getInstance(mActivity)
								.getUserImgurl(), true);
			}
			

		} else {
			// Logged-out state: placeholder avatar, login/register buttons shown, nickname and
			// notice dot hidden.
			icon_show_tv.setImageDrawable(getResources().getDrawable(R.drawable.ic_loading_circle));
			mLoginRegisterLL.setVisibility(View.VISIBLE);
			mNickName.setVisibility(View.GONE);
			mReadPoint.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK)
			return;
		// A camera result may carry null data because the photo goes to mFileCamera. For every
		// other code, null data ends handling here.
		if (REQUEST_CODE_CAMERA_PHOTO != requestCode && data == null) {
			return;
		}

		switch (requestCode) {

		case REQUEST_CODE_SELECT_CITY:
			break;

		case REQUEST_CODE_SELECT_PHOTO:
			Uri originalUri = data.getData();
			String filePath = ContentUriUtils.getPath(mActivity, originalUri);
			mFileSelect = new File(filePath);
			startActivityForResult(buildCropImageIntent(mFileSelect),
					REQUEST_CODE_CROP_IMAGE_SELECT);
			break;

		case REQUEST_CODE_CAMERA_PHOTO:
			// The camera file lives on external storage, so no crop starts unless that storage is
			// mounted.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return;
			}
			Intent intent = buildCropImageIntent(mFileCamera);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_CAMERA);
			break;

		case REQUEST_CODE_CROP_IMAGE_SELECT:
		case REQUEST_CODE_CROP_IMAGE_CAMERA:
			// Path choice: use the URI the crop returned; else the crop output file if it exists;
			// else the uncropped source. For example, a camera crop with no URI and no crop file
			// falls back to mFileCamera's path.
			Uri uri = data.getData();
			final String finalPath;
			if (uri != null) {
				finalPath = ContentUriUtils.getPath(mActivity, uri);
			} else {
				if (mFileCrop.exists()) {
					finalPath = mFileCrop.getAbsolutePath();
				} else if (requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA) {
					finalPath = mFileCamera.getAbsolutePath();
				} else {
					finalPath = mFileSelect.getAbsolutePath();
				}
			}

			// Decoding, rotating, saving and uploading run off the main thread; only the final
			// bitmap display is posted back.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handlePickedImage(finalPath);
				}
			}).start();
			break;
		}
	}

	/**
	 * 剪切图片
	 * 
	 * @param file
	 * @return
	 */
	private Intent buildCropImageIntent(File file) {
		// Asks the crop activity for a square 1:1 crop scaled to 200x200. It requests the result
		// as returned data and also writes it to a new output file.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		// Replaced on every call, so the crop result reads the file for the most recent crop
		// request.
		mFileCrop = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
		intent.putExtra("output", Uri.fromFile(mFileCrop));

		return intent;
	}

	/**
	 * 处理选中后的图片
	 * 
	 * @param finalPath
	 */
	private void handlePickedImage(String finalPath) {

		myBitmap = PictureUtils.getBitmap(finalPath);
		// If the angle from PictureUtils.getAngle is nonzero, the bitmap is redrawn through a
		// rotation matrix. For example, a 400x300 bitmap rotated by 90 becomes 300x400.
		int degress = PictureUtils.getAngle(finalPath);
		if (degress != 0) {
			Matrix m = new Matrix();
			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();
			m.setRotate(degress);
			myBitmap = Bitmap
					.createBitmap(myBitmap, 0, 0, width, height, m, true);
		}
		// Saved to the fixed USER_ICON_FILE path. The upload sends that file as the "pic" part and
		// deletes it after a successful reply.
		PictureUtils.savePic(myBitmap, Constants.USER_ICON_FILE);
		upPic(uid, token, Constants.USER_ICON_FILE, myBitmap);
	}

	/**
	 * 用户中心请求
	 * 
	 * @param token
	 * @param userid
	 */
	protected void userCenterRequest(String userid, String token) {
		String url = "https://203.0.113.10:8000/service";
		// The parameters are signed in list order (appkey, format, method, token, userid). The
		// same list is sent as the form body, so any parameter added after getSign would not be
		// covered by the "sign" header.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair nvp4 = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair nvp6 = new BasicNameValuePair("format", "json");
		NameValuePair nvp5 = new BasicNameValuePair("method",
				"mzc.user.center");
		NameValuePair nvp2 = new BasicNameValuePair("token", token);
		NameValuePair nvp1 = new BasicNameValuePair("userid", userid);
		params.add(nvp4);
		params.add(nvp6);
		params.add(nvp5);
		params.add(nvp2);
		params.add(nvp1);
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<UserCenterEntity>() {

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
			}

			@Override
			public void onSuccess(UserCenterEntity userCenterEntity) {
				// Only the success errno updates the screen and the stored profile. Other errno
				// values change nothing, and transport failures show a toast.
				if (userCenterEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					module = userCenterEntity.getInfo();

					// The avatar URL is stored so the next onResume can show it before this
					// request completes.
					if (TextUtil.isValidate(module.getAvatar())) {
						mAsyImageLoader.loadImage(icon_show_tv,
								module.getAvatar(), true);
						ClientInfoConfig.getInstance(mActivity).setUserImgurl(
								"" + module.getAvatar());
					}
					mLoginRegisterLL.setVisibility(View.GONE);
					mNickName.setVisibility(View.VISIBLE);
					// The stored user name always follows the reply: the nickname when valid,
					// otherwise an empty string, which makes the next onResume take the branch
					// without a cached name.
					if (TextUtil.isValidate(module.getNickname())) {
						mNickName.setText(module.getNickname());
						ClientInfoConfig.getInstance(mActivity).setUserName(
								"" + module.getNickname());
					} else {
						mNickName.setText("");
						ClientInfoConfig.getInstance(mActivity).setUserName(
								"");
					}
					// A newnotice value of 1 shows the unread dot; any other value hides it.
					if (module.getNewnotice() == 1) {
						mReadPoint.setVisibility(View.VISIBLE);
					}else {
						mReadPoint.setVisibility(View.INVISIBLE);
					}
					
				}

			}

		}.setReturnClass(UserCenterEntity.class));
		mRequest.execute();
	}

	/**
	 * 登录功能
	 */
	private void goLogin() {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		intent.putExtra("flag", 0);
		startActivity(intent);
	}

	/**
	 * Uploads on its own thread. The text fields go both in the multipart body from getParams and
	 * as a name-value list to HttpsUtil. The errno of the JSON reply decides between showing the
	 * new avatar and the failure toast, and any exception is printed and the upload ends.
	 */
	public void upPic(final String userid, final String token,
			final String filePath, final Bitmap myBitmap) {
		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<NameValuePair> params_name = new ArrayList<NameValuePair>();
					NameValuePair nvp4 = new BasicNameValuePair("appkey",
							"YOUR_APP_KEY");
					NameValuePair nvp5 = new BasicNameValuePair("method",
							"mzc.user.image.update");
					NameValuePair nvp6 = new BasicNameValuePair("format",
							"json");
					NameValuePair nvp1 = new BasicNameValuePair("userid", userid);
					NameValuePair nvp2 = new BasicNameValuePair("token", token);
					params_name.add(nvp4);
					params_name.add(nvp5);
					params_name.add(nvp6);
					params_name.add(nvp1);
					params_name.add(nvp2);
					String result_json = HttpsUtil.uploadFilePost("https://203.0.113.10:8000/service",
							getParams(userid, token, filePath), params_name);
					JSONObject jsonObject = new JSONObject(result_json);
					int errno = jsonObject.getInt("errno");
					if (errno == Constants.REQUEST_SUCCESS_CODE) {
						new File(Constants.USER_ICON_FILE).delete();
						// View changes must run on the main thread, so the bitmap is posted
						// through the activity.
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								icon_show_tv.setImageBitmap(myBitmap);
							}
						});
					} else {
						ToastUtils.show(getActivity(),"更新失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the multipart body: the five text fields sorted by key (appkey, format, method,
	 * token, userid), followed by the file at filePath as the "pic" part.
	 */
	private MultipartEntityBuilder getParams(String userid, String token,
			String filePath) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", "YOUR_APP_KEY");
		params.put("method", "mzc.user.image.update");
		params.put("userid", userid);
		params.put("token", token);
		params.put("format", "json");

		List<Map.Entry<String, String>> entryList = new ArrayList<Map.Entry<String, String>>(
				params.entrySet());
		if (null != params && params.size() > 0) {
			Comparator<Map.Entry<String, String>> keyComparator = new Comparator<Map.Entry<String, String>>() {
				public int compare(Map.Entry<String, String> mapping1,
						Map.Entry<String, String> mapping2) {
					return mapping1.getKey().compareTo(mapping2.getKey());
				}
			};
			Collections.sort(entryList, keyComparator);
		}

		MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
		// Uses the browser-compatible multipart mode from httpmime for the part headers.
		mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			for (Map.Entry<String, String> entry : entryList) {
				mpEntity.addTextBody(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FileBody pic = new FileBody(new File(filePath));
		mpEntity.addPart("pic", pic);
		return mpEntity;
	}

}
