/*
 * Detail screen for one photo-sharing activity, identified by aid, with a button that starts a
 * photo upload. The aid and title come from the launching intent and are saved to preferences, or
 * are read back from them when the screen starts without extras. Tapping the photo button, when a
 * user is logged in and the activity is not marked over, offers gallery or camera. The chosen
 * image goes through the system crop screen; then a background thread rotates it upright, saves it
 * to a fixed file and opens FlexibleUploadActivity with that path and the aid. changeState marks
 * the activity as over and swaps the button icon.
 */
package com.tortemex.campus.chb;

import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.ImageView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.FlexibleDetailsFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.untils.CameraHelper;
import com.tortemex.campus.chb.untils.ContentUriUtils;
import com.tortemex.campus.chb.untils.PictureUtils;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.io.File;

public class FlexibleDetailActivity extends BaseActivity implements View.OnClickListener, IFlexibleCallBack{
	/** 请求码，从相册中获取 */
	protected static final int REQUEST_CODE_SELECT_PHOTO = 200;

	/** 请求码，从相机中获取 */
	protected static final int REQUEST_CODE_CAMERA_PHOTO = 201;

	/** 请求码，从相册中得到的图片裁剪 */
	protected static final int REQUEST_CODE_CROP_IMAGE_SELECT = 202;

	/** 请求码,拍照后裁剪 */
	protected static final int REQUEST_CODE_CROP_IMAGE_CAMERA = 203;

	/** 请求码,城市获取 */
	protected static final int REQUEST_CODE_SELECT_CITY = 100;

	/** 照相返回文件,通过uri指定照片的保存位置 */
	private File mFileCamera;

	/** 裁剪返回文件,uri  */
	private File mFileCrop;

	/** 从相册选取的图片数据文件 */
	private File mFileSelect;

	/**标题，id*/
	private String title,aid;
	/*** 晒图主页面 */
	private FlexibleDetailsFragment mFlexibleDetailsFragment;
	/*** 跳到晒图发布界面 */
	private ImageView photo_iv;
	/*** 上下文 */
	private Context mContext;
	/*** 用户的uid */
	private String uid;
	/*** 当前活动是否结束 */
	private int isover;
	/**
	 * Decoded image being prepared for upload. handlePickedImage writes it on a background thread.
	 */
	private Bitmap myBitmap;

	@Override
	public void setContentView() {
		//使用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_flexible_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar);

	}

	@Override
	public void initData() {
		mContext=this;
		//如果是从首页传来的
		if (getIntent().getExtras()!=null) {
			// Extras present: take aid and title from them and store them, so a later launch
			// without extras can restore the same detail.
			aid = getIntent().getExtras().getString("aid");
			title = getIntent().getExtras().getString("title");
			SharedPreferenceUtils.getInstance(mContext);
			SharedPreferenceUtils.putString("aid", aid);
			SharedPreferenceUtils.putString("title", title);
		}else{
			SharedPreferenceUtils.getInstance(mContext);
			// No extras: fall back to the values stored by the last launch that had them.
			aid=SharedPreferenceUtils.getString("aid");
			title=SharedPreferenceUtils.getString("title");
		}
		
		
	}

	@Override
	public void initViews() {
		//初始化nav标题
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(title);
		navgationbar.setBackItem(this);

		//晒图细节主页面
		mFlexibleDetailsFragment = FlexibleDetailsFragment.newInstance();
		Bundle mBundle=new Bundle();
		mBundle.putString("aid", aid);
		mFlexibleDetailsFragment.setArguments(mBundle);
		// 将页面填充到FrameLayout里面
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.list_fl, mFlexibleDetailsFragment).commit();

		//晒图上传界面
		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		photo_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_iv:
			SharedPreferenceUtils.getInstance(mContext);
			uid=SharedPreferenceUtils.getString("uid");
			// The preference value is replaced at once, so only the client config's user id
			// decides between uploading and logging in.
			uid = ClientInfoConfig.getInstance(mContext).getUserId();
			
			//判断uid，uid!=null跳到界面，uid==null请登录
			if (TextUtil.isValidate(uid)) {
				Trace.d("打印uid"+uid);
				// isover stays 0 until changeState(1) is received. After that, this instance shows
				// a game-over toast instead of the picker.
				if (isover==0) {
					// 上传方式选择自定义由系统提供
					String[] mItems = { "手机相册", "相机拍照", "取消"  };
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setItems(mItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item indexes follow mItems: 0 opens a picker for images, 1 the
							// camera, 2 only closes the dialog.
							switch (which) {
							case 0:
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
								// 1 表示图片类型的文件
								mFileCamera = CameraHelper
										.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
								// The camera writes its photo to mFileCamera, which the crop step
								// and the later fallbacks read.
								intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(mFileCamera));
								startActivityForResult(intent_camera,
										REQUEST_CODE_CAMERA_PHOTO);
								break;
							case 2:
								dialog.dismiss();
								break;
							}
						}
					});
					builder.create().show();
				}else {
					ToastUtils.show(mContext, getString(R.string.game_over));
				}
			}else {
				Intent intent = new Intent(mContext,LoginActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}


	/** 选取图片、拍照或裁剪完成后的回调 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera request is let through with null data because its photo is read from
		// mFileCamera. Every other request needs a returned intent.
		if (resultCode == RESULT_OK && (REQUEST_CODE_CAMERA_PHOTO == requestCode || data != null)) {
			String path = null;
			switch (requestCode) {
			// 从相册中选取完图片后开始切图
			case REQUEST_CODE_SELECT_PHOTO:
				Uri originalUri = data.getData(); // 获得图片的uri
				// data.getData 返回的可能是 content://media/external/images/media/817
				// 而不是图片的实际路径,这里把路径统一转化为file:///storage/emulated/0/DCIM/Camera/***.jpg 形式
				path = ContentUriUtils.getPath(this, originalUri);
				// The gallery URI is turned into a file path first because the crop intent is
				// built from a File.
				mFileSelect = new File(path);
				startActivityForResult(buildCropImageIntent(mFileSelect), REQUEST_CODE_CROP_IMAGE_SELECT);
				break;
				// 由相机进行拍照，完成开始切图
			case REQUEST_CODE_CAMERA_PHOTO:
				// The crop starts only when external storage is mounted; otherwise nothing further
				// happens.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					startActivityForResult(buildCropImageIntent(mFileCamera), REQUEST_CODE_CROP_IMAGE_CAMERA);
				}
				break;

				// 从相册中选取完图片开始切图
			case REQUEST_CODE_CROP_IMAGE_SELECT:
				// 由相机进行拍照，完成开始切图
			case REQUEST_CODE_CROP_IMAGE_CAMERA:
				// Both crop results share this branch. Path order: the returned data URI, else the
				// crop output file if it was written, else the uncropped camera photo or gallery
				// file, depending on which crop was requested.
				final Uri uri = data.getData();
				if (uri != null) {
					path = ContentUriUtils.getPath(this, uri);
				} else if (mFileCrop.exists()) {
					path = mFileCrop.getAbsolutePath();
				} else if (requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA) {
					path = mFileCamera.getAbsolutePath();
				} else {
					path = mFileSelect.getAbsolutePath();
				}
				
				final String finalPath = path;

				// Decoding, rotating and saving run off the UI thread, and the upload screen is
				// also started from that thread.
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
	}

	/**
	 * 用于产生裁剪图片的Intent
	 * 
	 * @param file
	 * @return
	 */
	private Intent buildCropImageIntent(File file) {
		// Asks the system crop activity for a square 1:1 crop scaled to 350 x 350, returned as
		// data and written to a fresh mFileCrop. Each call replaces mFileCrop, so it always refers
		// to the latest crop request.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		mFileCrop = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
		intent.putExtra("output", Uri.fromFile(mFileCrop));
		return intent;
	}
	/**
	 * 按拍摄角度旋转图片并保存，然后跳转到晒图上传界面
	 * @param fileName
	 */
	private void handlePickedImage(String fileName) {

		// 根据路径获取相应的bitmap
		myBitmap = PictureUtils.getBitmap(fileName);
		int angle = PictureUtils.getAngle(fileName);
		if (angle != 0) {
			// 旋转Bitmap
			Matrix m = new Matrix();
			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();
			m.setRotate(angle);
			// Rotating by 90 or 270 swaps the dimensions, e.g. a 400 x 300 bitmap comes back 300 x
			// 400. Filtering is turned on.
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, m, true);
			
		}
		
		// 保存上传的图片
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "up.png";
		// Every upload is saved to the same up.png in external storage, overwriting the previous
		// one.
		PictureUtils.savePic(myBitmap, path);
		
		//跳转到晒图上传界面
		 Bundle bundle = new Bundle();
		 bundle.putString("aid", aid);
		 bundle.putString("path", path);
		 Intent intent = new Intent(mContext,FlexibleUploadActivity.class);
		 intent.putExtras(bundle);
		 startActivity(intent);
	}

	@Override
	public void changeState(int isover) {
		// Only 1 sets isover and the selected icon. Any other value restores the normal icon but
		// leaves isover unchanged.
		if (isover==1) {
			this.isover = isover;
			photo_iv.setImageResource(R.drawable.show_publish_event_icon_selected);
		}else {
			photo_iv.setImageResource(R.drawable.show_publish_event_selector);
		}
	}


}
