/*
 * Shows and edits the signed-in user's profile: a signed POST fetch fills the form, and tapping
 * the navigation bar's right item sends the edited fields back as an update. Changing the avatar
 * runs a chain of activity results: a gallery pick or camera shot, then a system crop, then
 * background work that decodes, rotates, saves and uploads the image as a multipart request. Form
 * text is copied into the shared UserInfo singleton on pause, stop and focus gain, and read back
 * on resume, so edits outlast visits to the phone, school and security-question screens. onDestroy
 * blanks that cache. The camera, pick and crop files are kept in the saved instance state so the
 * chain can finish after the activity is rebuilt.
 */
package com.tortemex.campus.chb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.Request.RequestMethod;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.Trace;
import com.tortemex.campus.R;
import com.tortemex.campus.UserInfo;
import com.tortemex.campus.chb.entities.CommonEntity;
import com.tortemex.campus.chb.entities.UserEntity;
import com.tortemex.campus.chb.ui.CircleImageView;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.CameraHelper;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.ContentUriUtils;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.PictureUtils;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.utils.HttpsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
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

/** 个人信息修改 */
public class PersonInfoActivity extends BaseActivity {
	private View icon_ll, mobile_ll, mibao_ll, modify_pd, gender_ll, data_ll,
			school_ll;
	private TextView mibao_tv, school_tv, data_tv, gender_tv, mobile_tv;
	private Context mContext;
	private CircleImageView icon_iv;
	private EditText nick_et, sign_et, name_et, shenfen_et, xueyuan_et,
			zhuanye_et, goYear_et;
	/**
	 * Taken from ClientInfoConfig in initData and sent with every fetch, update and upload; an
	 * empty uid turns avatar taps into no-ops.
	 */
	private String uid, token;

	/**
	 * Avatar chain codes: 200 (pick) leads to 202 (crop of the pick), and 201 (camera) leads to
	 * 203 (crop of the photo).
	 */
	protected static final int REQUEST_CODE_CAMERA_PHOTO = 201;
	protected static final int REQUEST_CODE_SELECT_CITY = 100;
	protected static final int REQUEST_CODE_SELECT_PHOTO = 200;
	protected static final int REQUEST_CODE_CROP_IMAGE_SELECT = 202;
	protected static final int REQUEST_CODE_CROP_IMAGE_CAMERA = 203;

	/**
	 * Camera target, chosen before the camera starts; it is also the crop source for 203 and the
	 * fallback path when that crop yields nothing.
	 */
	private File mFileCamera;
	private File mFileSelect;
	/**
	 * Replaced by every buildCropImageIntent call, so it always names the output of the most
	 * recent crop request.
	 */
	private File mFileCrop;

	/**
	 * Written on a worker thread by handlePickedImage, then shown after a successful upload and
	 * again on each window-focus gain.
	 */
	private Bitmap myBitmap;

	private int gender_temp;// 0 表示未选择 男，1表示选择了男 ，2 表示选择了女
	private UserInfo userInfo;
	/**
	 * Initial value for the date picker: today at first, with the month zero-based as Calendar
	 * gives it, then the last picked date so the dialog reopens there.
	 */
	private int mYear, mMonth, mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) { // 拍照、裁剪期间页面被系统重建
			// Without these, a rebuilt activity would reach onActivityResult with null file fields
			// and could not find the photo, pick or crop output.
			mFileCamera = (File) savedInstanceState.getSerializable("camera");
			mFileSelect = (File) savedInstanceState.getSerializable("select");
			mFileCrop = (File) savedInstanceState.getSerializable("crop");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("camera", mFileCamera);
		outState.putSerializable("select", mFileSelect);
		outState.putSerializable("crop", mFileCrop);
	}

	@Override
	public void setContentView() {
		// Android requires the custom-title feature to be requested before setContentView;
		// setFeatureInt then places the navigation bar layout in the title area.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.personal_information);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_navigationbar);
	}

	@Override
	public void initData() {
		mContext = this;
		// Sets result code 12 up front, so the caller receives it however the screen is left.
		setResult(12);
		SharedPreferenceUtils.getInstance(mContext);
		uid = SharedPreferenceUtils.getString("uid");
		token = SharedPreferenceUtils.getString("token");

		// These ClientInfoConfig values overwrite the preference reads above, so they are the ones
		// every request uses.
		uid = ClientInfoConfig.getInstance(mContext).getUserId();
		token = ClientInfoConfig.getInstance(mContext).getToken();

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Asynchronous: the form is filled later by the request's callback, not here.
		userInfoRequest(uid, token);
		userInfo = UserInfo.getInstance();// 得到单例
	}

	@Override
	public void initViews() {

		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("个人信息");
		navgationbar.setBackItem(this);
		View settingItem = getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(settingItem);
		settingItem.setOnClickListener(new OnSingleClickListener() {
			// A listener field, so it keeps its value between taps; when gender_tv shows neither 男
			// nor 女 (such as 未选择), it stays 0 on the first tap or keeps the value from an earlier
			// tap.
			private int gender_temp2;

			@Override
			public void onSingleClick(View v) {
				// All form values are read at tap time, so the request reflects whatever the views
				// show when the item is pressed.
				String nick_temp = nick_et.getText().toString();
				String sign_temp = sign_et.getText().toString();
				String name_temp = name_et.getText().toString();
				String Sgender_temp = gender_tv.getText().toString();
				if (Sgender_temp.equals("男")) {
					gender_temp2 = 1;
				} else if (Sgender_temp.equals("女")) {
					gender_temp2 = 2;
				}
				String data_temp = data_tv.getText().toString();
				String shenfen_temp = shenfen_et.getText().toString();
				String school_temp = school_tv.getText().toString();
				String xueyuan_temp = xueyuan_et.getText().toString();
				String zhuanye_temp = zhuanye_et.getText().toString();
				String goYear_temp = goYear_et.getText().toString();

				String url = "https://203.0.113.10:8000/service";
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				NameValuePair appkey = new BasicNameValuePair("appkey",
						"YOUR_APP_KEY");
				NameValuePair method = new BasicNameValuePair("method",
						"mzc.user.update");
				NameValuePair format = new BasicNameValuePair("format",
						"json");
				NameValuePair userid = new BasicNameValuePair("userid",
						uid);
				NameValuePair token1 = new BasicNameValuePair("token",
						token);
				NameValuePair nickname = new BasicNameValuePair(
						"nickname", nick_temp);
				NameValuePair name = new BasicNameValuePair("name",
						name_temp);
				NameValuePair gender = new BasicNameValuePair("gender",
						"" + gender_temp2);
				NameValuePair birthday = new BasicNameValuePair(
						"birthday", data_temp);
				NameValuePair idcard = new BasicNameValuePair("idcard",
						shenfen_temp);
				NameValuePair universityname = new BasicNameValuePair(
						"universityname", school_temp);
				NameValuePair facultie = new BasicNameValuePair(
						"facultie", xueyuan_temp);
				NameValuePair entranceyear = new BasicNameValuePair(
						"entranceyear", goYear_temp);
				NameValuePair signature = new BasicNameValuePair(
						"signature", sign_temp);
				NameValuePair majorcode = new BasicNameValuePair(
						"majorcode", zhuanye_temp);

				// Keys go in ascending order (appkey, birthday, entranceyear, facultie, format,
				// gender, idcard, majorcode, method, name, nickname, signature, token,
				// universityname, userid), matching the order getParams gets by sorting; optional
				// fields that TextUtil.isValidate rejects are left out.
				params.add(appkey);
				if (TextUtil.isValidate(data_temp)) {
					params.add(birthday);
				}
				if (TextUtil.isValidate(goYear_temp)) {
					params.add(entranceyear);
				}
				if (TextUtil.isValidate(xueyuan_temp)) {
					params.add(facultie);
				}
				params.add(format);
				if (TextUtil.isValidate(gender_temp + "")) {
					params.add(gender);
				}
				// The ID-card field is also skipped while it shows the placeholder 未填写.
				if (TextUtil.isValidate(shenfen_temp)
						&& !shenfen_temp.equals("未填写")) {
					params.add(idcard);
				}
				if (TextUtil.isValidate(zhuanye_temp)) {
					params.add(majorcode);
				}
				params.add(method);
				if (TextUtil.isValidate(name_temp)) {
					params.add(name);
				}
				if (TextUtil.isValidate(nick_temp)) {
					params.add(nickname);
				}
				if (TextUtil.isValidate(sign_temp)) {
					params.add(signature);
				}
				params.add(token1);
				if (TextUtil.isValidate(school_temp)) {
					params.add(universityname);
				}
				params.add(userid);

				// The signature is computed over the same list that becomes the url-encoded body,
				// and it is sent trimmed in the "sign" header.
				String sign = OauthSign.getSign(params);
				Request mRequest = new Request(url, RequestMethod.POST);
				mRequest.addHeader("sign", sign.trim());
				mRequest.setUrlEncodedFormEntity(params);
				mRequest.setCallback(new JsonCallback<CommonEntity>() {

					@Override
					public void onSuccess(CommonEntity mCommonEntity) {
						// Success means errno equals Constants.REQUEST_SUCCESS_CODE; the screen
						// closes only when getFromH5() is 3, otherwise it stays open after the
						// toast, and any other errno shows the server's errstr.
						if (mCommonEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
							ToastUtils.show(mContext, "更新成功");

							if (ClientInfoConfig.getInstance(PersonInfoActivity.this)
									.getFromH5() == 3) {
								finish();
							}
						} else {
							ToastUtils.show(mContext, ""
									+ mCommonEntity.getErrstr());
						}

					}

					@Override
					public void onFailure(AppException result) {
						Trace.e(result.getMessage());
						ToastUtils.show(mContext, "更新失败");
					}
				}.setReturnClass(CommonEntity.class));

				mRequest.execute();

			}
		});

		// These lookups run after the submit listener is created, which works because the listener
		// reads the views only when tapped.
		icon_ll = findViewById(R.id.icon_ll);
		icon_iv = (CircleImageView) findViewById(R.id.icon_iv);
		nick_et = (EditText) findViewById(R.id.nick_et);
		sign_et = (EditText) findViewById(R.id.sign_et);
		name_et = (EditText) findViewById(R.id.name_et);
		mobile_ll = findViewById(R.id.mobile_ll);
		school_ll = findViewById(R.id.school_ll);
		mobile_ll = findViewById(R.id.mobile_ll);
		mibao_ll = findViewById(R.id.mibao_ll);
		gender_ll = findViewById(R.id.gender_ll);
		data_ll = findViewById(R.id.data_ll);
		data_tv = (TextView) findViewById(R.id.date_tv);
		shenfen_et = (EditText) findViewById(R.id.shenfen_et);
		gender_tv = (TextView) findViewById(R.id.gender_tv);
		school_tv = (TextView) findViewById(R.id.school_tv);
		xueyuan_et = (EditText) findViewById(R.id.xueyuan_et);
		zhuanye_et = (EditText) findViewById(R.id.zhuanye_et);
		goYear_et = (EditText) findViewById(R.id.goYear_et);
		mibao_tv = (TextView) findViewById(R.id.mibao_tv);
		mobile_tv = (TextView) findViewById(R.id.mobile_tv);
		modify_pd = findViewById(R.id.modify_pd);

		// 上传头像
		icon_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Avatar changes need a user id, because the upload is keyed by it.
				if (!TextUtil.isValidate(uid)) {
					return;
				}
				String[] mItems = { "手机相册", "相机拍照", "取消" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// ACTION_GET_CONTENT with CATEGORY_OPENABLE returns a content URI,
							// which onActivityResult turns into a file path before cropping.
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent,
									REQUEST_CODE_SELECT_PHOTO);
							break;
						case 1:
							Intent intent_camera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The output file is fixed before launch because with EXTRA_OUTPUT the
							// camera may return no data Intent; onActivityResult therefore lets
							// the camera code through with null data and reads mFileCamera.
							mFileCamera = CameraHelper
									.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
							intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(mFileCamera));
							startActivityForResult(intent_camera,
									REQUEST_CODE_CAMERA_PHOTO);
							break;
						case 2:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}

				});
				builder.create().show();
			}
		});

		// 跳转到修改电话号码页面
		mobile_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a number is shown (non-empty and not 未绑定), BindPhoneActivity opens with
				// that number; otherwise UnbindPhoneActivity opens.
				if (TextUtil.isValidate(mobile_tv.getText().toString())
						&& !mobile_tv.getText().toString().equals("未绑定")) {
					Intent intent = new Intent(mContext, BindPhoneActivity.class);
					intent.putExtra("mobile", mobile_tv.getText().toString());
					startActivity(intent);
				} else {
					startActivity(new Intent(mContext, UnbindPhoneActivity.class));
				}
			}
		});

		// 跳转到选择学校页面
		school_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RegionListActivity.class));
			}
		});
		// 跳转到绑定密保问题
		mibao_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						BindSecurityQuestionActivity.class));
			}
		});
		// 跳转到修改密码页面
		modify_pd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						ModifyPasswordActivity.class));
			}
		});
		// 修改性别
		gender_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] mItems = { "男", "女", "取消" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(mItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Choices map to 1 for 男 and 2 for 女; 取消 leaves the current text as it
							// is.
							gender_temp = 1;
							gender_tv.setText("男");
							break;
						case 1:
							gender_temp = 2;
							gender_tv.setText("女");
							break;
						case 2:
							dialog.cancel();
							break;
						default:
							break;
						}
					}
				});
				builder.create().show();
				// show() returns at once, so this stores the text gender_tv had before the user
				// picks.
				userInfo.setGender_temp(gender_tv.getText().toString());

			}
		});

		// 选择日期
		data_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts at mYear/mMonth/mDay; onDateSet stores the choice so the next
				// opening starts there, and updateDiaplay writes it to data_tv.
				new DatePickerDialog(mContext, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDiaplay();
					}

				}, mYear, mMonth, mDay).show();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新本界面
		loadUserInfo();

	}

	// 用户信息查询
	protected void userInfoRequest(String userid, String token) {
		String url = "https://203.0.113.10:8000/service";
		// Read request carrying only the app key, method, format, user id and token, signed and
		// sent the same way as the update.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkey = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair method = new BasicNameValuePair("method",
				"mzc.user.get");
		NameValuePair format = new BasicNameValuePair("format",
				"json");
		NameValuePair userid1 = new BasicNameValuePair("userid", userid);
		NameValuePair token1 = new BasicNameValuePair("token", token);
		params.add(appkey);
		params.add(method);
		params.add(format);
		params.add(userid1);
		params.add(token1);
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<UserEntity>() {
			@Override
			public void onSuccess(UserEntity mUserEntity) {
				if (mUserEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// Each value is copied only when TextUtil.isValidate accepts it, so an empty
					// server field leaves the view's current text; picture URL and nickname are
					// also stored in ClientInfoConfig.
					if (TextUtil.isValidate(mUserEntity.getInfo().getPic())) {
						ImageLoader.getInstance().displayImage(
								mUserEntity.getInfo().getPic(), icon_iv);
						ClientInfoConfig.getInstance(getBaseContext()).setUserImgurl(""+mUserEntity.getInfo().getPic());
					}
					if (TextUtil
							.isValidate(mUserEntity.getInfo().getNickname())) {
						nick_et.setText(mUserEntity.getInfo().getNickname());
						ClientInfoConfig.getInstance(getBaseContext()).setUserName(""+mUserEntity.getInfo().getNickname());
					}
					if (TextUtil.isValidate(mUserEntity.getInfo()
							.getSignature())) {
						sign_et.setText(mUserEntity.getInfo().getSignature());
					}
					if (TextUtil.isValidate(mUserEntity.getInfo().getPhone()
							+ "")) {
						// A phone value of "0" means no number is bound and is shown as 未绑定.
						if (mUserEntity.getInfo().getPhone().equals("0")) {
							mobile_tv.setText("未绑定");
						} else {
							mobile_tv.setText(mUserEntity.getInfo()
									.getPhone() + "");
						}
					}
					if (TextUtil.isValidate(mUserEntity.getInfo().getName())) {
						name_et.setText(mUserEntity.getInfo().getName());
					}
					if (TextUtil.isValidate(mUserEntity.getInfo().getGender()
							+ "")) {
						// 1 shows 男, 2 shows 女, and any other number shows 未选择.
						if (mUserEntity.getInfo().getGender() == 1) {
							gender_tv.setText("男");
						} else if (mUserEntity.getInfo().getGender() == 2) {
							gender_tv.setText("女");
						} else {
							gender_tv.setText("未选择");
						}
					}
					if (TextUtil.isValidate(mUserEntity.getInfo().getBirthday())) {
						data_tv.setText(mUserEntity.getInfo().getBirthday());
					}
					if (TextUtil.isValidate(mUserEntity.getInfo().getIdcard())) {
						shenfen_et.setText(mUserEntity.getInfo().getIdcard());
					}
					if (TextUtil.isValidate(mUserEntity.getInfo()
							.getUniversityname())) {
						school_tv.setText(mUserEntity.getInfo()
								.getUniversityname());
					}
					if (TextUtil.isValidate(mUserEntity.getInfo().getFacultie())) {
						xueyuan_et.setText(mUserEntity.getInfo().getFacultie());
					}
					if (TextUtil.isValidate(mUserEntity.getInfo()
							.getMajorcode())) {
						zhuanye_et.setText(mUserEntity.getInfo().getMajorcode());
					}
					if (TextUtil.isValidate(mUserEntity.getInfo()
							.getEntranceyear() + "")) {
						goYear_et.setText(mUserEntity.getInfo()
								.getEntranceyear() + "");
					}
					// The security-question row counts as bound exactly when the first question
					// description passes TextUtil.isValidate.
					if (TextUtil.isValidate(mUserEntity.getInfo()
							.getQuestiondesc1())) {
						mibao_tv.setText("已绑定");
					} else {
						mibao_tv.setText("未绑定");
					}

				} else {
					ToastUtils.show(mContext, "" + mUserEntity.getErrstr());
				}

			}

			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
				ToastUtils.show(mContext, "请求失败");
			}
		}.setReturnClass(UserEntity.class));
		mRequest.execute();

	}

	// 选择头像和剪切图片
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results end the chain here.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Every step except the camera reads the data Intent; the camera's image sits in
		// mFileCamera instead.
		if (REQUEST_CODE_CAMERA_PHOTO != requestCode && null == data) {
			return;
		}

		switch (requestCode) {

		case REQUEST_CODE_SELECT_PHOTO:

			// The picked URI is resolved to a file path, kept in mFileSelect, and handed to the
			// crop step under code 202.
			Uri uri_select = data.getData();
			String file_path_select = ContentUriUtils.getPath(mContext,
					uri_select);
			mFileSelect = new File(file_path_select);
			startActivityForResult(buildCropImageIntent(mFileSelect),
					REQUEST_CODE_CROP_IMAGE_SELECT);
			break;

		case REQUEST_CODE_CAMERA_PHOTO:

			// The camera photo goes on to cropping only while external storage is mounted;
			// otherwise the chain ends without feedback.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				startActivityForResult(buildCropImageIntent(mFileCamera),
						REQUEST_CODE_CROP_IMAGE_CAMERA);
			}
			break;

		case REQUEST_CODE_CROP_IMAGE_SELECT:
		case REQUEST_CODE_CROP_IMAGE_CAMERA:

			// Path order: a URI in the returned Intent, else the crop output file if it exists,
			// else the uncropped source (mFileCamera for 203, mFileSelect for 202). For example, a
			// cropper that wrote to mFileCrop but returned no URI yields mFileCrop's path.
			final String new_path_CROP;
			if (data.getData() != null) {
				new_path_CROP = ContentUriUtils.getPath(mContext, data.getData());
			} else if (mFileCrop.exists()) {
				new_path_CROP = mFileCrop.getAbsolutePath();
			} else if (REQUEST_CODE_CROP_IMAGE_CAMERA == requestCode) {
				new_path_CROP = mFileCamera.getAbsolutePath();
			} else {
				new_path_CROP = mFileSelect.getAbsolutePath();
			}
			// The path is cached in userInfo before the slow work starts.
			userInfo.setPic_temp(new_path_CROP);

			// Decoding, rotating and saving run off the UI thread; handlePickedImage then starts
			// the upload on a thread of its own.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handlePickedImage(new_path_CROP);
				}
			}).start();

			break;
		default:

			break;
		}

	}

	private Intent buildCropImageIntent(File file) {
		// Asks for a square (1:1) crop scaled to 200 by 200, requests returned data, and points
		// EXTRA_OUTPUT at a new mFileCrop, which onActivityResult checks if no URI comes back.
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

		mFileCrop = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCrop));
		return intent;
	}

	private void handlePickedImage(String imagePath) {
		// Runs on the worker thread, so myBitmap is set off the UI thread; a null bitmap from
		// PictureUtils would fail at getWidth when the angle is non-zero.
		myBitmap = PictureUtils.getBitmap(imagePath);
		int angle = PictureUtils.getAngle(imagePath);
		if (angle != 0) {
			Matrix m = new Matrix();
			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();
			m.setRotate(angle); // 旋转angle度
			// With a rotation matrix, createBitmap sizes the result to the rotated bounds, so a
			// 90-degree turn makes a 200-by-300 image 300 by 200.
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, m,
					true);// 从新生成图片
		}
		// The image is written to the fixed Constants.USER_ICON_FILE path, which is the file upPic
		// uploads and later deletes.
		PictureUtils.savePic(myBitmap, Constants.USER_ICON_FILE);
		upPic(uid, token, Constants.USER_ICON_FILE, myBitmap);
	}

	// 更换用户头像
	public void upPic(final String userid, final String token,
			final String filePath, final Bitmap myBitmap) {

		// Network and JSON work runs on its own thread; each result is moved to the UI thread with
		// runOnUiThread before views or toasts are touched.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<NameValuePair> params_name = new ArrayList<NameValuePair>();

					NameValuePair appkey = new BasicNameValuePair(
							"appkey", "YOUR_APP_KEY");
					NameValuePair method = new BasicNameValuePair(
							"method", "mzc.user.image.update");
					NameValuePair format = new BasicNameValuePair(
							"format", "json");
					NameValuePair userid2 = new BasicNameValuePair(
							"userid", userid);
					NameValuePair token2 = new BasicNameValuePair(
							"token", token);

					params_name.add(appkey);
					params_name.add(method);
					params_name.add(format);
					params_name.add(userid2);
					params_name.add(token2);

					String result_json = HttpsUtil.uploadFilePost(
							"https://203.0.113.10:8000/service", getParams(userid, token, filePath),
							params_name);
					JSONObject result_jsonO = new JSONObject(result_json);
					int errno = result_jsonO.getInt("errno");
					// Only the success errno deletes the local file and shows the new bitmap; any
					// other errno, and any exception (network, JSON parse, missing errno), shows
					// 更新失败.
					if (errno == Constants.REQUEST_SUCCESS_CODE) {
						// 删除上传用的头像文件
						File file = new File(Constants.USER_ICON_FILE);
						file.delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								icon_iv.setImageBitmap(myBitmap);
								icon_iv.refreshDrawableState();
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(mContext, "更新失败");
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show(mContext, "更新失败");
						}
					});
				}
			}
		}).start();
	}

	private MultipartEntityBuilder getParams(String userid, String token,
			String filePath) {
		// A HashMap has no defined order, so the entries are sorted by key below and the text
		// parts come out as appkey, format, method, token, userid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", "YOUR_APP_KEY");
		params.put("method", "mzc.user.image.update");
		params.put("userid", userid);
		params.put("token", token);
		params.put("format", "json");
		// 参数排序
		List<Map.Entry<String, String>> entryList = new ArrayList<Map.Entry<String, String>>(
				params.entrySet());
		if (params != null && params.size() > 0) {
			Comparator<Map.Entry<String, String>> comparator = new Comparator<Map.Entry<String, String>>() {
				@Override
				public int compare(Map.Entry<String, String> lhs,
						Map.Entry<String, String> rhs) {
					return lhs.getKey().compareTo(rhs.getKey());
				}

			};
			Collections.sort(entryList, comparator);
		}
		MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
		mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			for (Map.Entry<String, String> entry : entryList) {
				mpEntity.addTextBody(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The image file goes last under the part name "pic".
		mpEntity.addPart("pic", new FileBody(new File(filePath)));
		return mpEntity;
	}

	/** 日期变化时更新 */
	private void updateDiaplay() {
		StringBuffer stringBuffer = new StringBuffer();
		// Calendar months are zero-based, hence +1; values are not zero-padded, so month index 0
		// prints as 1.
		stringBuffer.append(mYear).append("-").append(mMonth + 1).append("-")
				.append(mDay);
		data_tv.setText(stringBuffer);
	}

	// 暂存User信息
	public void downUserInfo() {
		// Snapshots the current text of all twelve views into the shared cache, including
		// placeholder texts such as 未绑定.
		userInfo.setNick_temp(nick_et.getText().toString());
		userInfo.setSign_temp(sign_et.getText().toString());
		userInfo.setMobile_temp(mobile_tv.getText().toString());
		userInfo.setName_temp(name_et.getText().toString());
		userInfo.setGender_temp(gender_tv.getText().toString());
		userInfo.setData_temp(data_tv.getText().toString());
		userInfo.setShenfen_temp(shenfen_et.getText().toString());
		userInfo.setSchool_temp(school_tv.getText().toString());
		userInfo.setXueyuan_temp(xueyuan_et.getText().toString());
		userInfo.setZhuanye_temp(zhuanye_et.getText().toString());
		userInfo.setGoYear_temp(goYear_et.getText().toString() + "");
		userInfo.setMibao_temp(mibao_tv.getText().toString());
	}

	// 加载User信息
	public void loadUserInfo() {
		// Restores eight fields only, and skips empty cached values so they never blank a view;
		// gender, date and security status are not restored here, and the phone is restored in
		// onWindowFocusChanged.
		if (TextUtil.isValidate(userInfo.getNick_temp())) {
			nick_et.setText(userInfo.getNick_temp());
		}
		if (TextUtil.isValidate(userInfo.getSign_temp())) {
			sign_et.setText(userInfo.getSign_temp());
		}
		if (TextUtil.isValidate(userInfo.getName_temp())) {
			name_et.setText(userInfo.getName_temp());
		}
		if (TextUtil.isValidate(userInfo.getSchool_temp())) {
			school_tv.setText(userInfo.getSchool_temp());
		}
		if (TextUtil.isValidate(userInfo.getXueyuan_temp())) {
			xueyuan_et.setText(userInfo.getXueyuan_temp());
		}
		if (TextUtil.isValidate(userInfo.getZhuanye_temp())) {
			zhuanye_et.setText(userInfo.getZhuanye_temp());
		}
		if (TextUtil.isValidate(userInfo.getGoYear_temp())) {
			goYear_et.setText(userInfo.getGoYear_temp());
		}
		if (TextUtil.isValidate(userInfo.getShenfen_temp())) {
			shenfen_et.setText(userInfo.getShenfen_temp());
		}
	}

	/** 画面暂停时执行 */
	@Override
	protected void onPause() {
		super.onPause();
		downUserInfo();
	}

	/** 离开画面时执行 */
	@Override
	protected void onStop() {
		super.onStop();
		// Snapshots again because the views may have changed between onPause and onStop.
		downUserInfo();
	}

	/** 画面结束时执行 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after onStop, so the snapshot taken there is replaced by blanks and a new instance
		// starts from server data.
		downUserInfo1("");
	}

	/**
	 * 将暂存的User信息全部设为给定值
	 */
	public void downUserInfo1(String value) {
		// Writes the value into all twelve cached fields that downUserInfo fills.
		userInfo.setNick_temp(value);
		userInfo.setSign_temp(value);
		userInfo.setMobile_temp(value);
		userInfo.setName_temp(value);
		userInfo.setGender_temp(value);
		userInfo.setData_temp(value);
		userInfo.setShenfen_temp(value);
		userInfo.setSchool_temp(value);
		userInfo.setXueyuan_temp(value);
		userInfo.setZhuanye_temp(value);
		userInfo.setGoYear_temp(value);
		userInfo.setMibao_temp(value);
	}

	/** 画面获取焦点时执行 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// After a crop and upload, the focus gain that follows brings back the processed
			// bitmap even before the upload finishes.
			if (myBitmap != null) {
				System.out.println("----------替换头像");
				icon_iv.setImageBitmap(myBitmap);
				icon_iv.refreshDrawableState();
			}
			// The cached phone is applied before the snapshot below, so that snapshot stores it
			// unchanged.
			if (TextUtil.isValidate(userInfo.getMobile_temp())) {
				mobile_tv.setText(userInfo.getMobile_temp());
			}
			downUserInfo();// 暂存操作
		}
	}
}
