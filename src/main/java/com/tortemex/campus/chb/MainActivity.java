/*
 * Hosts the app's four-tab main screen, keeps a radio-button bar and the navigation bar in step
 * with the tab host, and handles app updates and profile-picture changes. On start it launches a
 * background service and asks the server whether a newer version exists. It then either downloads
 * the package at once or asks the user first, and the download progress drives a dialog and starts
 * installation at 100 percent. A picked or captured photo goes through a crop activity, then on a
 * worker thread is rotated upright, saved to a fixed file and posted as a multipart upload. The
 * mFile fields carry file paths from one activity result to the next.
 */
package com.tortemex.campus.chb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.FileCallback;
import com.privira.net.callback.IProgressListener;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.VersionEntity;
import com.tortemex.campus.chb.fragment.SetingFragment;
import com.tortemex.campus.chb.fragment.UserCenterFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.untils.CameraHelper;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.ContentUriUtils;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.PictureUtils;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.chb.untils.VersionUtils;
import com.tortemex.campus.fragments.ClubActivityFragment;
import com.tortemex.campus.fragments.HomePageFragment;
import com.tortemex.campus.push.CampusService;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.utils.HttpsUtil;
import com.tortemex.util.ui.OnSingleClickListener;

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

public class MainActivity extends BaseActivity {
	private Context mContext;
	public NavgationbarView navgationbar;
	/**
	 * Index of the tab to show; it starts at 0 and is replaced by the "show_tab" extra of a new
	 * intent.
	 */
	private int show_tab = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult routes on them, and the two crop
	 * codes share one branch that differs only in which fallback file it uses.
	 */
	protected static final int REQUEST_CODE_SELECT_CITY = 100;
	protected static final int REQUEST_CODE_SELECT_PHOTO = 200;
	protected static final int REQUEST_CODE_CAMERA_PHOTO = 201;
	protected static final int REQUEST_CODE_CROP_IMAGE_SELECT = 202;
	protected static final int REQUEST_CODE_CROP_IMAGE_CAMERA = 203;
	/**
	 * Files passed between activity results: the picked gallery image, the camera image, and the
	 * crop output that buildCropImageIntent names before the crop starts.
	 */
	private File mFileSelect, mFileCamera, mFileCrop;
	private Bitmap myBitmap;
	private RadioGroup mTabRg;
	private FragmentTabHost mTabHost;
	private ProgressDialog pBar;
	/**
	 * Last download percentage, 0 to 100, computed in the progress listener.
	 */
	private int precent = 0;
	/**
	 * Set when the user cancels the download dialog, so the progress listener skips installation.
	 */
	private boolean exitDownload = false;
	private FrameLayout mRightItem;
	/**
	 * Tab fragments in tab order; index i becomes the tab whose tag and indicator are i, so the
	 * four radio buttons map to indices 0 to 3.
	 */
	private final Class[] fragments = { HomePageFragment.class,
			ClubActivityFragment.class, UserCenterFragment.class,
			SetingFragment.class };

	@Override
	public void setContentView() {
		// Starts CampusService each time the content view is set; on a service that is already
		// running, startService only delivers another start request.
		Intent intent = new Intent(getBaseContext(), CampusService.class);
		startService(intent);
		setContentView(R.layout.act_main);
	}

	@Override
	public void initData() {
		mContext = this;
		// mContext is assigned first because checkVersion and its callbacks use it.
		checkVersion();
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		mRightItem = (FrameLayout) findViewById(R.id.layout_nav_item_right);
		navgationbar.setTitle("");
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// FragmentTabHost must be set up with the fragment manager and the container id before any
		// addTab call.
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		TabHost.TabSpec tabSpec = null;
		int count = fragments.length;
		for (int i = 0; i < count; i++) {
			// Tag and indicator are both the index as text; the visible tab bar is the RadioGroup
			// below, which switches tabs by index.
			tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			mTabHost.addTab(tabSpec, fragments[i], null);
		}

		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button selects its tab and adjusts the navigation bar: the first hides it,
				// the second and third set a title and clear the right-hand items, and the fourth
				// adds a settings button that opens SetActivity.
				switch (checkedId) {
				case R.id.tab_rb_1:
					navgationbar.setVisibility(View.GONE);
					mRightItem.removeAllViews();
					mTabHost.setCurrentTab(0);

					break;
				case R.id.tab_rb_2:
					navgationbar.setVisibility(View.VISIBLE);
					navgationbar.setTitle("活动");
					mRightItem.removeAllViews();
					mTabHost.setCurrentTab(1);

					break;
				case R.id.tab_rb_3:
					navgationbar.setVisibility(View.VISIBLE);
					navgationbar.setTitle("我的");
					mRightItem.removeAllViews();
					mTabHost.setCurrentTab(2);

					break;
				case R.id.tab_rb_4:
					navgationbar.setVisibility(View.VISIBLE);
					mTabHost.setCurrentTab(3);
					navgationbar.setTitle("更多");
					View settingItem = getLayoutInflater().inflate(
							R.layout.nav_setting, null);
					navgationbar.setRightItem(settingItem);
					settingItem.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void onSingleClick(View v) {
							startActivity(new Intent(mContext, SetActivity.class));
						}
					});
					break;

				default:
					break;
				}
			}
		});
		// Shows the tab held in show_tab, which is 0 on first creation.
		mTabHost.setCurrentTab(show_tab);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new extras instead of those that first
		// started the activity.
		setIntent(intent);
		if (getIntent().getExtras() != null) {
			show_tab = getIntent().getExtras().getInt("show_tab");
		}
		// Index 3 switches the tab host directly without touching the radio buttons; other indices
		// check the radio button at that child index, which runs onCheckedChanged to switch the
		// tab and update the navigation bar.
		if (show_tab == 3) {
			mTabHost.setCurrentTab(show_tab);
		} else {
			((RadioButton) mTabRg.getChildAt(show_tab)).setChecked(true);
		}

	}

	/**
	 * Time in milliseconds of the last back press that did not exit; 0 until the first press.
	 */
	private long firstTime;

	@Override
	public void onBackPressed() {
		// Two presses within 3000 ms exit: a press at 10000 stores the time and shows the hint, a
		// press at 12000 gives 2000 < 3000 and finishes, while one at 14000 starts a new window.
		if ((System.currentTimeMillis() - firstTime) < 3000) {
			finish();
		} else {
			firstTime = System.currentTimeMillis();
			ToastUtils.show(mContext, "再按一次将退出程序");
		}
	}

	/**
	 * 向服务器发送版本检测请求
	 */
	protected void checkVersion() {

		String url = "https://203.0.113.10:8000/service";
		// The same four pairs are signed by OauthSign.getSign for the sign header and sent as the
		// form body.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair appkeyPair = new BasicNameValuePair("appkey",
				"YOUR_APP_KEY");
		NameValuePair formatPair = new BasicNameValuePair("format", "json");
		NameValuePair methodPair = new BasicNameValuePair("method",
				"mzc.version.check");
		NameValuePair osPair = new BasicNameValuePair("os", "1");
		params.add(appkeyPair);
		params.add(formatPair);
		params.add(methodPair);
		params.add(osPair);

		// 签名
		String sign = OauthSign.getSign(params);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.addHeader("sign", sign.trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<VersionEntity>() {

			@Override
			public void onSuccess(VersionEntity versionEntity) {
				// Only an errno equal to REQUEST_SUCCESS_CODE is acted on; other replies and
				// onFailure do nothing.
				if (versionEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
					// 获取软件版本号
					int versionCode = VersionUtils.getVersionCode(mContext);
					if (versionEntity != null && versionEntity.getInfo() != null) {
						// The server version string is parsed as an integer and compared with the
						// installed version code: installed 12 and server "13" leads to an update,
						// while "12" or lower does nothing.
						String serverVersion = versionEntity.getInfo()
								.getOfficialid();
						// 版本判断
						if (versionCode < Integer.parseInt(serverVersion)) {
							// 最新版本url
							String url = versionEntity.getInfo().getUrl();
							String explanation = versionEntity.getInfo()
									.getExplanation();
							// An install value of "1" starts the download without asking; any
							// other value shows a dialog with the explanation text.
							if (versionEntity.getInfo().getInstall()
									.equals("1")) {
								downloadApk(url);
							} else {
								showNoticeDialog(url, explanation);
							}

						}
					}

				}
			}

			@Override
			public void onFailure(AppException exception) {

			}

		}.setReturnClass(VersionEntity.class));
		mRequest.execute();
	}

	/**
	 * 提示更新dialog
	 * 
	 * @param apkUrl
	 *            下载链接
	 */
	private void showNoticeDialog(final String apkUrl, String explanation) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新提示");
		builder.setMessage(explanation);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the cancel flag left by an earlier download so that this one can install
				// when it reaches 100 percent.
				exitDownload = false;
				downloadApk(apkUrl);
				dialog.dismiss();

			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create();
		builder.show();
	}

	/**
	 * 下载apk
	 */
	public void downloadApk(String apkUrl) {
		// Each call builds a new non-cancelable dialog scaled 0 to 100; its only button sets
		// exitDownload and finishes the activity.
		pBar = new ProgressDialog(this);
		pBar.setMessage("正在下载中...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_horizontal));
		pBar.setMax(100);
		pBar.setCancelable(false);
		pBar.setButton("取消下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				exitDownload = true;
				finish();
			}
		});
		pBar.show();
		// The package is written to demo.apk in the external storage root; installApk opens the
		// same path, so the two names must change together.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "demo.apk";
		Request request = new Request(apkUrl);
		// Request header
		request.addHeader("Content-Type", "*/*");
		request.setCallback(new FileCallback() {
			@Override
			public void onSuccess(String path) {
				Trace.d(path);
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e(e.getMessage());
			}
		}.setPath(path));
		request.setProgressListener(new IProgressListener() {
			@Override
			public void onProgressUpdate(int curPos, int contentLength) {
				Trace.d("downloading: " + curPos + "/" + contentLength);
				// Percent from bytes: 512000 of 2048000 gives 0.25 * 100 = 25; the double cast
				// avoids integer division, which would give 0 until the last byte.
				precent = (int) (((double) curPos / contentLength) * 100);
				pBar.setProgress(precent);
				// 下载完成，未点取消下载时安装
				if (precent == 100 && !exitDownload) {
					pBar.cancel();
					installApk();
				}
			}
		});
		request.execute();

	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		// Opens the package installer through ACTION_VIEW on the file URI with the Android package
		// MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "demo.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A camera result may carry no intent, so only the camera code passes with null data;
		// every other code needs data.
		if (REQUEST_CODE_CAMERA_PHOTO != requestCode && data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_SELECT_PHOTO:
			Uri originalUri = data.getData();
			// The gallery's content URI is resolved to a file path so that the crop intent can be
			// given a file URI.
			String filePath = ContentUriUtils.getPath(mContext, originalUri);
			mFileSelect = new File(filePath);

			Intent intent = buildCropImageIntent(mFileSelect);
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_SELECT);
			break;

		case REQUEST_CODE_CAMERA_PHOTO:
			// The camera file is cropped only when external storage is mounted; otherwise nothing
			// happens.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent2 = buildCropImageIntent(mFileCamera);
				startActivityForResult(intent2, REQUEST_CODE_CROP_IMAGE_CAMERA);
			}

			break;
		case REQUEST_CODE_CROP_IMAGE_SELECT:
		case REQUEST_CODE_CROP_IMAGE_CAMERA:

			Uri uri = data.getData();
			String fileName = null;
			// A crop app may return a URI or only write its output file, so the fallbacks are the
			// crop output if it exists, then the uncropped camera or gallery file, chosen by
			// request code.
			if (uri != null) {
				fileName = ContentUriUtils.getPath(mContext, uri);
			} else {
				if (mFileCrop.exists()) {
					fileName = mFileCrop.getAbsolutePath();
				} else if (requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA) {
					fileName = mFileCamera.getAbsolutePath();

				} else {
					fileName = mFileSelect.getAbsolutePath();
				}
			}

			final String finalPath = fileName;

			// Decoding, rotation and upload run off the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					handlePickedImage(finalPath);
				}
			}).start();

			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param file
	 * @return
	 */
	private Intent buildCropImageIntent(File file) {
		// Requests a square 1:1 crop scaled to 200x200 pixels, returned in the intent and also
		// written to a new media file that is kept in mFileCrop for the result handler.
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
		intent.putExtra("output", Uri.fromFile(mFileCrop));
		return intent;
	}

	/**
	 * 图片处理
	 * 
	 * @param filePath
	 */
	private void handlePickedImage(final String filePath) {
		// Decodes the file and reads its rotation; a nonzero angle such as 90 rebuilds the bitmap
		// through a rotation matrix, so a 400x300 image comes out 300x400.
		myBitmap = PictureUtils.getBitmap(filePath);
		int angle = PictureUtils.getAngle(filePath);

		if (angle != 0) {

			// 旋转图片
			Matrix m = new Matrix();
			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();
			m.setRotate(angle); // 旋转angle度
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, m,
					true);// 从新生成图片
		}
		// The possibly rotated bitmap is saved to USER_ICON_FILE, and that file, not the picked
		// one, is what gets uploaded.
		PictureUtils.savePic(myBitmap, Constants.USER_ICON_FILE);
		upPic(ClientInfoConfig.getInstance(mContext).getUserId(),
				ClientInfoConfig.getInstance(mContext).getToken(),
				Constants.USER_ICON_FILE, myBitmap);
	}

	/**
	 * 上传头像
	 * 
	 * @param userid
	 * @param token
	 * @param filePath
	 * @param myBitmap
	 */
	public void upPic(final String userid, final String token,
			final String filePath, Bitmap myBitmap) {
		// The upload runs on its own thread; the five pairs below and the multipart builder from
		// getParams carry the same fields and are passed together to HttpsUtil.uploadFilePost.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<NameValuePair> paramName = new ArrayList<NameValuePair>();
					NameValuePair appkeyPair = new BasicNameValuePair("appkey",
							"YOUR_APP_KEY");
					NameValuePair methodPair = new BasicNameValuePair("method",
							"mzc.user.image.update");
					NameValuePair formatPair = new BasicNameValuePair("format", "json");
					NameValuePair useridPair = new BasicNameValuePair("userid",
							userid);
					NameValuePair tokenPair = new BasicNameValuePair("token", token);
					paramName.add(appkeyPair);
					paramName.add(methodPair);
					paramName.add(formatPair);
					paramName.add(useridPair);
					paramName.add(tokenPair);
					String url = "https://203.0.113.10:8000/service";
					String resultjson = HttpsUtil.uploadFilePost(url,
							getParams( userid, token,
									filePath), paramName);

					// The reply is parsed as JSON: errno 100 deletes the saved icon file, other
					// codes show a failure toast, and any exception, including malformed JSON, is
					// only printed.
					JSONObject json = new JSONObject(resultjson);
					int code = json.getInt("errno");
					if (code == 100) {
						File file = new File(Constants.USER_ICON_FILE);
						file.delete();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});

					} else {
						ToastUtils.show(mContext, "更新失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}).start();

	}


	private MultipartEntityBuilder getParams(String userid, String token,
			String filePath) {
		// Fields are collected in a HashMap, whose iteration order is unspecified, then sorted by
		// key, so the text parts go out as appkey, format, method, token, userid.
		Map<String, String> params = new HashMap<String, String>();

		params.put("appkey", "YOUR_APP_KEY");
		params.put("method", "mzc.user.image.update");
		params.put("userid", userid);
		params.put("token", token);
		params.put("format", "json");

		List<Map.Entry<String, String>> lst = new ArrayList<Map.Entry<String, String>>(
				params.entrySet());
		if (params != null && params.size() > 0) {
			Comparator<Map.Entry<String, String>> c = new Comparator<Map.Entry<String, String>>() {
				public int compare(Map.Entry<String, String> o1,
						Map.Entry<String, String> o2) {
					return (o1.getKey()).compareTo(o2.getKey());
				}
			};
			Collections.sort(lst, c);

		}
		MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
		mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			for (Map.Entry<String, String> param : lst) {
				mpEntity.addTextBody(param.getKey(), param.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The image is added last, as the part named "pic", after all the text fields.
		mpEntity.addPart("pic", new FileBody(new File(filePath)));
		return mpEntity;

	}

}
