/*
 * Settings screen: on each resume it measures the image cache folder on a worker thread and shows
 * its size in MB, and it wires rows for clearing the image loader's caches, opening the feedback
 * and about screens, checking for updates and logging out. The update path starts in checkVersion,
 * which posts a signed request. When the server reports a newer version, the app either downloads
 * at once or asks first via showNoticeDialog. downloadApk then streams the package to external
 * storage while a progress dialog tracks it. Reaching 100 percent without the cancel flag set
 * hands off to installApk, which launches the installer only when isSignedLikeThisApp confirms the
 * archive's package name and signatures match this app.
 */
package com.tortemex.campus.chb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.FileCallback;
import com.privira.net.callback.IProgressListener;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.UserInfo;
import com.tortemex.campus.chb.entities.VersionEntity;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.ui.OnSingleClickListener;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.DeviceUtils;
import com.tortemex.campus.chb.untils.FileSizeUtil;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.chb.untils.VersionUtils;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置界面，包含清理缓存功能，意见反馈，当前版本
 */
public class SetActivity extends BaseActivity {
	/**导航栏*/
	private NavgationbarView navgationbar;
	
	/**Context*/
	private Context mActivity;
	
	private Switch mSwitch;
	/**缓存大小*/
	private TextView uc_cash_length_tv;
	/**
	 * Latest cache size in MB, written by the worker thread in getCacheSize and read by the UI
	 * runnable it posts.
	 */
	private double cash_length;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_set);
	}

	@Override
	public void initData() {
		// Listeners and initViews use this as their Context; initViews reads it immediately for
		// the version label, so it must be set before initViews runs.
		mActivity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so the label reflects a cache cleared on this screen or
		// filled elsewhere since the last visit.
		getCacheSize();
	}
	
	private void getCacheSize() {
		// Walking the cache directory runs off the main thread, and the TextView is touched only
		// inside runOnUiThread, because views may be changed only from the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 3: 以MB为单位
				cash_length = FileSizeUtil.getFileOrFilesSize(Constants.IMAGE_LOADER_CASH,FileSizeUtil.SIZETYPE_MB);
				Trace.d(cash_length+"缓存大小");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A size of exactly 0 leaves the label blank instead of showing 0.0MB.
						if(cash_length == 0) {
							uc_cash_length_tv.setText("");
						}else{
							uc_cash_length_tv.setText(cash_length+"MB");
						}
					}
				});
			}
		}).start();
	}

	@SuppressLint("NewApi")
	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.set));
		navgationbar.setBackItem(this);
		
		mSwitch = (Switch) findViewById(R.id.mSwitch);
		uc_cash_length_tv = (TextView) findViewById(R.id.uc_cash_length_tv);
		
		View uc_clear_case = findViewById(R.id.uc_clear_case);
		View uc_feedback_case = findViewById(R.id.uc_feedback_case);
		View mAboutRl = findViewById(R.id.mAboutRl);
		//开关
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			}
		});
		//清除缓存
		uc_clear_case.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Both the memory and disk caches are cleared, and the label is blanked right away
				// rather than measured again; the real size is measured at the next onResume.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				uc_cash_length_tv.setText("");
			}
		});
		//反馈
		uc_feedback_case.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				Intent mIntent = new Intent(mActivity, FeedBackActivity.class);
				startActivity(mIntent);
			}
		});
		//版本更新
		findViewById(R.id.version_rl).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				checkVersion();
			}
		});
		TextView version_tv = (TextView) findViewById(R.id.version_tv);
		version_tv.setText("当前版本 "+ VersionUtils.getVersion(mActivity));
		//关于
		mAboutRl.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				startActivity(new Intent(mActivity, AboutActivity.class));
			}
		});
		//退出登录
		   final Button loginOut_bt = (Button)findViewById(R.id.uc_btn_logout);
	    	// Login state is read once while views are set up: a uid accepted by
	    	// TextUtil.isValidate shows the logout button, otherwise INVISIBLE hides it while
	    	// still keeping its space in the layout.
	    	String uid = SharedPreferenceUtils.getString("uid");
	    	if(TextUtil.isValidate(uid)){
	    		//已登录
		    	loginOut_bt.setVisibility(View.VISIBLE);
	    	}else{
	    		//未登录
	    		loginOut_bt.setVisibility(View.INVISIBLE);
	    	}
	    	loginOut_bt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Logging out blanks the stored uid and the user id and token in
					// ClientInfoConfig, then opens MainActivity with show_tab set to 0.
					SharedPreferenceUtils.getInstance(mActivity);
					SharedPreferenceUtils.putString("uid","");
					UserInfo.getInstance();
					ClientInfoConfig.getInstance(mActivity).setUserId("");
					ClientInfoConfig.getInstance(mActivity).setToken("");
					Intent intent = new Intent(mActivity,MainActivity.class);
					intent.putExtra("show_tab", 0);
					startActivity(intent);
				}
	    	});
		}
	
	/**检查是否有新版本*/
	protected void checkVersion() {
		String url = "https://203.0.113.80:8000/serviceindex/checkVersion";
		// Five form fields describe the device and the installed version: os is fixed at 1,
		// platform is the device model, and oscode is the Android release string.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair osPair = new BasicNameValuePair("os", "1");
		NameValuePair platformPair = new BasicNameValuePair("platform", android.os.Build.MODEL);
		NameValuePair oscodePair = new BasicNameValuePair("oscode", android.os.Build.VERSION.RELEASE);
		NameValuePair deviceIdPair = new BasicNameValuePair("deviceId", DeviceUtils.getDevice(mActivity));
		NameValuePair versionPair = new BasicNameValuePair("version", DeviceUtils.getVersionCode(mActivity)+"");
		params.add(osPair);
		params.add(platformPair);
		params.add(oscodePair);
		params.add(deviceIdPair);
		params.add(versionPair);
		// The signature is computed over the URL and the five fields before it is appended, so it
		// never covers itself; the server receives it as the oauth_signature form field.
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair oauthSignaturePair = new BasicNameValuePair("oauth_signature", signatureKey);
		params.add(oauthSignaturePair);
		
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<VersionEntity>() {
			@Override
			public void onSuccess(VersionEntity mVersionEntity) {
				// Only a response whose errno equals the success code is acted on; any other
				// errno, and onFailure, lead to no UI at all.
				if(mVersionEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE){
					int versionCode = VersionUtils.getVersionCode(mActivity);
					String offical = mVersionEntity.getInfo().getOfficialid();
					// officialid is parsed as an int and compared with the local version code:
					// local 12 and official "13" gives 12 < 13, so an update is offered, while an
					// equal or higher local code shows the up-to-date toast.
					if( versionCode < Integer.parseInt(offical)){//有新版本
						final String apkUrl = mVersionEntity.getInfo().getUrl();
						final String info = mVersionEntity.getInfo().getExplanation();
						// An install flag of "1" skips the dialog and downloads at once; any other
						// value shows showNoticeDialog with the server's explanation text.
						if(mVersionEntity.getInfo().getInstall().equals("1")){//直接下载安装
							downloadApk(apkUrl);
						}else{
							showNoticeDialog(apkUrl,info);
						} 
					}else{//本地已经是最新版本
						Toast.makeText(mActivity, "当前为最新版本",Toast.LENGTH_SHORT).show();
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
	 * showNoticeDialog(显示dialog对话框)
	 *
	 */
	private void showNoticeDialog(final String apkUrl,String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("更新提示");
		builder.setMessage(info);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// The cancel flag is reset here and again at the start of downloadApk.
				exitDownload = false;
				downloadApk(apkUrl);
				dialog.dismiss();
			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
	private ProgressDialog pBar;
	private int precent = 0;
	/**
	 * Set by the progress dialog's cancel button and read only by the progress listener, which
	 * skips installApk when it is true; downloadApk resets it for each new download.
	 */
	private boolean exitDownload = false;//是否已点击取消下载的标志位
	/**
	 * downloadApk(下载APK)
	 *
	 */
	public void downloadApk(String apkUrl) {
		exitDownload = false;
		// A fresh non-cancelable dialog is built for each download, so the back key cannot dismiss
		// it and only its button closes it; its max of 100 matches the percentage computed in the
		// progress listener.
		pBar = new ProgressDialog(mActivity);
		pBar.setMessage("正在下载中...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_horizontal));
		pBar.setMax(100);
		pBar.setCancelable(false);
		pBar.setButton("取消下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDownload = true;
			}
		});
		pBar.show();
		// The package is always written to demo.apk in the root of external storage, the same path
		// installApk reads back.
		String filePath= Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"demo.apk";
			Request request = new Request(apkUrl);
			request.addHeader("Content-Type", "*/*");
			request.setCallback(new FileCallback() {
			
			@Override
			public void onSuccess(String path) {
				Trace.d(path);
			}
			
			@Override
			public void onFailure(AppException result) {
				Trace.e(result.getMessage());
			}
		}.setPath(filePath));
		request.setProgressListener(new IProgressListener() {
			@Override
			public void onProgressUpdate(int curPos, int contentLength) {
				Trace.d("downloading: " + curPos + "/"+ contentLength);
				// Percent is curPos divided by contentLength, scaled to 0..100 and truncated: 512
				// of 1024 bytes gives 50, and only a full download reaches exactly 100.
				precent = (int) ((double) curPos / contentLength * 100.0);
				pBar.setProgress(precent);
				// At 100 percent the dialog is closed and installation starts, unless the user
				// pressed the cancel button during the download.
				if(precent == 100 && !exitDownload){
					pBar.cancel();
					installApk();
				}
			}
		});
		request.execute();
	}
	
	private void installApk() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), "demo.apk");
		// The installer is launched only when the downloaded archive passes isSignedLikeThisApp;
		// otherwise an error is logged and nothing else happens.
		if (!isSignedLikeThisApp(this, apkFile)) {
			Trace.e("apk signature does not match installed package");
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK plus the package-archive MIME type hands the file URI to the
		// system installer.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * Returns true only when the archive can be parsed, carries at least one signature, declares
	 * this app's package name, and its signature array equals this app's element by element in the
	 * same order; if this app's own package cannot be found, it returns false.
	 */
	static boolean isSignedLikeThisApp(Context context, File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageArchiveInfo returns null for a file that cannot be parsed as a package,
			// and the null check below turns that into false.
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
