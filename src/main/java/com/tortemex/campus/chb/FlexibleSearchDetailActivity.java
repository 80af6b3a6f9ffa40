/*
 * Shows the detail list for the item named by aid and lets a logged-in user submit a photo for it.
 * initData fixes aid and title, either from the launch extras or from the values stored by the
 * last launch, and initViews hands aid to a FlexibleSearchDetailsFragment. Tapping photo_iv leads
 * to the gallery or the camera and then to a square crop, each step chained through
 * onActivityResult by its own request code. The cropped image is rotated and saved on a worker
 * thread and passed by path to FlexibleUploadActivity. The camera, source and crop File fields
 * carry state across these steps and are kept over recreation.
 */
package com.tortemex.campus.chb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.widget.ImageView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.fragment.FlexibleSearchDetailsFragment;
import com.tortemex.campus.chb.ui.NavgationbarView;
import com.tortemex.campus.chb.untils.CameraHelper;
import com.tortemex.campus.chb.untils.ContentUriUtils;
import com.tortemex.campus.chb.untils.PictureUtils;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.io.File;

/**
 * 晒图频道详情页面
 * 
 */
public class FlexibleSearchDetailActivity extends BaseActivity implements
		OnClickListener, IFlexibleCallBack {
	private ImageView photo_iv;
	private Context mContext;
	private FlexibleSearchDetailsFragment mFlexibleDetailsFragment;
	private String aid;
	private String uid;
	private String title;
	/**
	 * 0 while photos may be submitted; once changeState sets it to 1, a tap only shows the
	 * game_over message.
	 */
	private int isover;
	protected static final int REQUEST_CODE_SELECT_CITY = 100;
	protected static final int REQUEST_CODE_SELECT_PHOTO = 200;
	protected static final int REQUEST_CODE_CAMERA_PHOTO = 201;
	protected static final int REQUEST_CODE_CROP_IMAGE_SELECT = 202;
	protected static final int REQUEST_CODE_CROP_IMAGE_CAMERA = 203;
	private Bitmap myBitmap;
	/**
	 * Output file handed to the camera, read back when the camera result arrives because that
	 * result may carry no data.
	 */
	private File mFileCamera;
	private File mFileSelect;
	/**
	 * Crop output target, replaced each time buildCropImageIntent runs; the crop result falls back
	 * to it when no URI is returned.
	 */
	private File mFileCrop;

	@Override
	public void setContentView() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_flexible_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_navigationbar);
	}

	@Override
	public void initData() {
		mContext = this;
		// With extras, aid and title are stored for later; without them the last stored pair is
		// used, so a launch with no extras reopens the same item.
		if (getIntent().getExtras() != null) {
			aid = getIntent().getExtras().getString("aid");
			title = getIntent().getExtras().getString("title");
			// getInstance is called before each use of the static put and get calls.
			SharedPreferenceUtils.getInstance(mContext);
			SharedPreferenceUtils.putString("aid", aid);
			SharedPreferenceUtils.putString("title", title);
		}else{
			SharedPreferenceUtils.getInstance(mContext);
			aid = SharedPreferenceUtils.getString("aid");
			title = SharedPreferenceUtils.getString("title");
		}

	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle("晒图");
		navgationbar.setBackItem(this);
		// The fragment reads aid from its arguments, which are set here before the transaction
		// commits.
		mFlexibleDetailsFragment = FlexibleSearchDetailsFragment.newInstance();
		Bundle mBundle = new Bundle();
		mBundle.putString("aid", aid);
		mFlexibleDetailsFragment.setArguments(mBundle);
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.list_fl, mFlexibleDetailsFragment).commit();
		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		photo_iv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_iv:
			SharedPreferenceUtils.getInstance(mContext);
			uid = SharedPreferenceUtils.getString("uid");
			uid = ClientInfoConfig.getInstance(mContext).getUserId();	
			// Without a valid user id the tap opens LoginActivity with flag 1 instead of the
			// picker.
			if (TextUtil.isValidate(uid)) {
				Trace.d("打印uid" + uid);
				if (isover == 0) {
					String[] mItems = { "手机相册", "相机拍照", "取消" };
					Builder builder = new AlertDialog.Builder(mContext);
					builder.setItems(mItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// Index 0 asks any openable image provider for content; its result
							// comes back as REQUEST_CODE_SELECT_PHOTO with the chosen URI in data.
							case 0:
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								startActivityForResult(intent,
										REQUEST_CODE_SELECT_PHOTO);
								break;
							case 1:
								// 拍照结果保存到指定文件
								Intent intent_camera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// A fresh file is created for each shot and the camera writes
								// there, so onActivityResult reads mFileCamera rather than the
								// returned intent.
								mFileCamera = CameraHelper
										.getOutputMediaFile(CameraHelper.MEDIA_TYPE_IMAGE);
								intent_camera.putExtra(
										MediaStore.EXTRA_OUTPUT,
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
				} else {
					ToastUtils.show(mContext, getString(R.string.game_over));
				}
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		
			break;
		default:
			break;
		}
	}

	/** 拍照、裁剪期间页面可能被系统重建，保留文件路径 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("camera", mFileCamera);
		outState.putSerializable("select", mFileSelect);
		outState.putSerializable("crop", mFileCrop);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mFileCamera = (File) savedInstanceState.getSerializable("camera");
		mFileSelect = (File) savedInstanceState.getSerializable("select");
		mFileCrop = (File) savedInstanceState.getSerializable("crop");
	}

	/***
	 * 处理结果统一交由FlexibleUploadActivity 处理
	 * 
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed step ends the chain silently and leaves the page unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// The camera result is let through even when data is null, because the image is already in
		// mFileCamera; every other request code needs data.
		if (REQUEST_CODE_CAMERA_PHOTO == requestCode || data != null) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PHOTO:
				Uri originalUri = data.getData();

				// The content URI is resolved to a file path so the crop intent can be built from
				// a File.
				String filePath = ContentUriUtils.getPath(this, originalUri);

				mFileSelect = new File(filePath);
				startActivityForResult(
						buildCropImageIntent(mFileSelect),
						REQUEST_CODE_CROP_IMAGE_SELECT);
				break;
			case REQUEST_CODE_CAMERA_PHOTO:
				// The shot is only cropped when external storage is mounted; otherwise it is
				// dropped without a message.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 判断存储卡是否可用，存储照片文件

					startActivityForResult(
							buildCropImageIntent(mFileCamera),
							REQUEST_CODE_CROP_IMAGE_CAMERA);
				}

				break;
			// 裁剪照片文件并保存
			case REQUEST_CODE_CROP_IMAGE_SELECT:
			case REQUEST_CODE_CROP_IMAGE_CAMERA:
				// The path is chosen in this order: the URI the cropper returned, then the crop
				// output file if it exists, then the uncropped source for this request code. For
				// example, a camera crop with no output falls back to mFileCamera.
				String fileName = null;
				Uri uri = data.getData();
				if (uri != null) {
					fileName = ContentUriUtils.getPath(this, uri);

				} else {
					if (mFileCrop.exists()) {
						fileName = mFileCrop.getAbsolutePath();
					} else {
						if (requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA) {
							fileName = mFileCamera.getAbsolutePath();
						} else {
							fileName = mFileSelect.getAbsolutePath();
						}

					}

				}
				final String finalPath = fileName;
				// Decoding, rotating and saving run off the main thread.
				new Thread(new Runnable() {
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
	 * Requests a square crop (aspect 1:1) scaled to 350×350, asking both for inline data and for a
	 * write to a new mFileCrop. The crop result branch later checks the mFileCrop set here.
	 */
	private Intent buildCropImageIntent(File file) {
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
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCrop));
		return intent;
	}

	/**
	 * Rotates by the angle PictureUtils reports; for example, 90 on a 400×300 bitmap gives
	 * 300×400. It then always writes to up.png in the external storage root, replacing the
	 * previous pick, and opens FlexibleUploadActivity with aid and that path.
	 */
	private void handlePickedImage(String fileName) {
		myBitmap = PictureUtils.getBitmap(fileName);
		int angle = PictureUtils.getAngle(fileName);
		if (angle != 0) {
			Matrix m = new Matrix();
			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();
			m.setRotate(angle); // 旋转angle度
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, m,
					true);// 从新生成图片

		}
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "up.png";

		PictureUtils.savePic(myBitmap, path);
		Bundle bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("path", path);
		 Intent intent = new Intent(mContext,FlexibleUploadActivity.class);
		 intent.putExtras(bundle);
		 startActivity(intent);

	}

	@Override
	public void changeState(int isover) {
		// Only 1 changes isover; any other value just restores the selector icon and leaves isover
		// as it was.
		if (1 == isover) {
			this.isover = isover;
			photo_iv.setImageResource(R.drawable.show_publish_event_icon_selected);
		} else {
			photo_iv.setImageResource(R.drawable.show_publish_event_selector);
		}
	}

}
