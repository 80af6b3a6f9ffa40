/*
 * Uploads one file as a signed multipart POST and reports the result through a callback.
 * onPreExecute shows a non-cancelable horizontal progress dialog on the UI thread. doInBackground
 * then computes a signature with getMapSign2 and posts the body from getParams1, with that
 * signature in a sign header. onPostExecute parses the JSON reply, shows a toast, calls success or
 * failed, and closes the dialog. The entity passed in supplies the URL, uid and token, while
 * getParams and getMapSign build a key-sorted variant of the fields and getMapSign1 an HMAC over
 * getParams1's field order.
 */
package com.tortemex.campus.chb.untils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortemex.campus.chb.IUploadCallBack;
import com.tortemex.campus.chb.entities.FilePostEntity;
import com.tortemex.campus.net.HMACCoder;
import com.tortemex.campus.net.HttpsUtil;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private Context context;
	private String filePath;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; onProgressUpdate writes to it in
	 * between.
	 */
	private ProgressDialog pd;

	private long totalSize;
	private IUploadCallBack mIUploadCallBack;

	private FilePostEntity mFilePostEntity;

	public HttpMultipartPost(Context context, String filePath,
			FilePostEntity filePostEntity, IUploadCallBack mIUploadCallBack) {
		this.context = context;
		this.filePath = filePath;
		this.mFilePostEntity = filePostEntity;
		this.mIUploadCallBack = mIUploadCallBack;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传...");
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected String doInBackground(String... args) {
		// The signature covers the same seven fields, in the same order, that getParams1 writes
		// into the body.
		String mapSign = getMapSign2().trim();
		String serverResponse = null;
		try {
			// the upload post: file data in the body, the sign header, over https
			serverResponse = HttpsUtil.post(mFilePostEntity.getUrl(), getParams1().build(), "sign", mapSign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverResponse;
	}

	/**
	 * Seven text parts, each text/plain in UTF-8, come before the file part named upfile. desc
	 * carries the entity's token, while token carries the one from ClientInfoConfig.
	 */
	private MultipartEntityBuilder getParams1() {
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		NameValuePair aid = new BasicNameValuePair("aid", ""
				+ mFilePostEntity.getUid());
		NameValuePair appkey = new BasicNameValuePair("appkey",
				"APP_KEY_PLACEHOLDER");
		NameValuePair desc = new BasicNameValuePair("desc", ""
				+ mFilePostEntity.getToken());
		NameValuePair format = new BasicNameValuePair("format",
				"json");
		NameValuePair method = new BasicNameValuePair("method",
				"mzc.showpic.image.upload");
		NameValuePair token = new BasicNameValuePair("token", ""
				+ ClientInfoConfig.getInstance(context).getToken());
		NameValuePair userid = new BasicNameValuePair("userid", ""
				+ ClientInfoConfig.getInstance(context).getUserId());
		lst.add(aid);
		lst.add(appkey);
		lst.add(desc);
		lst.add(format);
		lst.add(method);
		lst.add(token);
		lst.add(userid);
		MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
		// Browser-compatible mode writes only a Content-Disposition header per part, like an HTML
		// form post.
		mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		ContentType contentType = ContentType.create("text/plain", "UTF-8");
		try {
			for (NameValuePair entry : lst) {
				mpEntity.addTextBody(entry.getName(), entry.getValue(),
						contentType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// FileBody only records the file, so a missing file surfaces when the body is written
		// during the post, inside doInBackground's catch.
		File file = new File(filePath);
		FileBody filebody = new FileBody(file);
		mpEntity.addPart("upfile", filebody);
		return mpEntity;
	}

	/**
	 * Joins the seven fields in insertion order as name=value pairs separated by &, without URL
	 * encoding. It then returns the Base64 of an HMAC over the UTF-8 bytes, or null if that step
	 * throws.
	 */
	public String getMapSign1() {
		StringBuffer oauthSignature = new StringBuffer();
		List<NameValuePair> lst = new ArrayList<NameValuePair>();
		NameValuePair aid = new BasicNameValuePair("aid", ""
				+ mFilePostEntity.getUid());
		NameValuePair appkey = new BasicNameValuePair("appkey",
				"APP_KEY_PLACEHOLDER");
		NameValuePair desc = new BasicNameValuePair("desc", ""
				+ mFilePostEntity.getToken());
		NameValuePair format = new BasicNameValuePair("format",
				"json");
		NameValuePair method = new BasicNameValuePair("method",
				"mzc.showpic.image.upload");
		NameValuePair token = new BasicNameValuePair("token", ""
				+ ClientInfoConfig.getInstance(context).getToken());
		NameValuePair userid = new BasicNameValuePair("userid", ""
				+ ClientInfoConfig.getInstance(context).getUserId());
		lst.add(aid);
		lst.add(appkey);
		lst.add(desc);
		lst.add(format);
		lst.add(method);
		lst.add(token);
		lst.add(userid);
 			if (lst != null && lst.size() > 0) {
				StringBuffer paramBuffer = new StringBuffer();
				NameValuePair param;
				for (int i = 0; i < lst.size(); i++) {
					param = lst.get(i);
					paramBuffer.append(param.getName());
					paramBuffer.append("=");
					paramBuffer.append(param.getValue());
					// Skipping & after the last pair keeps the string from ending in one: a=1 and
					// b=2 give a=1&b=2.
					if (i != lst.size() - 1) {
						paramBuffer.append("&");
					}
				}
				try {
					oauthSignature.append(paramBuffer.toString());
				} catch (Exception e) {
				}
			}
		String str = null;
		try {
			byte[] data = HMACCoder.encryptHMAC(oauthSignature.toString()
					.getBytes("UTF-8"), "HMAC_KEY_PLACEHOLDER");
			str = HMACCoder.encryptBASE64(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Builds the same seven fields, in the same order, as getParams1 and leaves the signature
	 * format to OauthSign.getSign.
	 */
	private String getMapSign2() {
		ArrayList<NameValuePair> lst = new ArrayList<NameValuePair>();
		NameValuePair aid = new BasicNameValuePair("aid", ""
				+ mFilePostEntity.getUid());
		NameValuePair appkey = new BasicNameValuePair("appkey",
				"APP_KEY_PLACEHOLDER");
		NameValuePair desc = new BasicNameValuePair("desc", ""
				+ mFilePostEntity.getToken());
		NameValuePair format = new BasicNameValuePair("format",
				"json");
		NameValuePair method = new BasicNameValuePair("method",
				"mzc.showpic.image.upload");
		NameValuePair token = new BasicNameValuePair("token", ""
				+ ClientInfoConfig.getInstance(context).getToken());
		NameValuePair userid = new BasicNameValuePair("userid", ""
				+ ClientInfoConfig.getInstance(context).getUserId());
		lst.add(aid);
		lst.add(appkey);
		lst.add(desc);
		lst.add(format);
		lst.add(method);
		lst.add(token);
		lst.add(userid);
		return OauthSign.getSign(lst);
	}

	/**
	 * Unlike getParams1, this has six fields and no desc, takes token from the entity, and names
	 * the file part pic.
	 */
	private MultipartEntityBuilder getParams() {
		// 签名参数
		
		 Map<String, String> lst = new HashMap<String, String>();
		 lst.put("appkey", "APP_KEY_PLACEHOLDER");
		 lst.put("method", "mzc.showpic.image.upload");
		 lst.put("userid",
				 ""
						 + ClientInfoConfig.getInstance(context)
						 .getUserId());
		 lst.put("token", ""
				 + mFilePostEntity.getToken());
		 lst.put("format", "json");
		 lst.put("aid", ""+mFilePostEntity.getUid());
		 
		// HashMap iteration order is unspecified, so entries are sorted by key with
		// String.compareTo, giving aid, appkey, format, method, token, userid.
		List<Entry<String, String>> infoIds = new ArrayList<Entry<String, String>>(
				lst.entrySet());
		// 排序
		if (lst != null && lst.size() > 0) {
			Collections.sort(infoIds,
					new Comparator<Map.Entry<String, String>>() {
						public int compare(Entry<String, String> o1,
								Entry<String, String> o2) {
							return (o1.getKey()).compareTo(o2.getKey());
						}
					});
		}
		MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
		mpEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			for (Entry<String, String> entry : infoIds) {
				mpEntity.addTextBody(entry.getKey(), entry.getValue());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		File file = new File(filePath);
		FileBody filebody = new FileBody(file);
		mpEntity.addPart("pic", filebody);
		return mpEntity;
	}

	/**
	 * Signs the same six key-sorted fields as getParams, producing
	 * aid=...&appkey=...&format=json&method=...&token=...&userid=... before the HMAC and Base64
	 * steps. Returns null if those steps throw.
	 */
	public String getMapSign() {
		StringBuffer oauthSignature = new StringBuffer();
		// 签名参数
		Map<String, String> lst = new HashMap<String, String>();
		 lst.put("appkey", "APP_KEY_PLACEHOLDER");
		 lst.put("method", "mzc.showpic.image.upload");
		 lst.put("userid",
		 ""
		 + ClientInfoConfig.getInstance(context)
		 .getUserId());
		 lst.put("token", ""
		 + mFilePostEntity.getToken());
		 lst.put("format", "json");
		 lst.put("aid", ""+mFilePostEntity.getUid());
		List<Entry<String, String>> infoIds = new ArrayList<Entry<String, String>>(
				lst.entrySet());
		// 排序
		if (lst != null && lst.size() > 0) {
			Collections.sort(infoIds,
					new Comparator<Map.Entry<String, String>>() {
						public int compare(Entry<String, String> o1,
								Entry<String, String> o2) {
							return (o1.getKey()).compareTo(o2.getKey());
						}
					});
			StringBuffer paramBuffer = new StringBuffer();
			Entry<String, String> param;
			// lst and infoIds hold the same entries, so bounding the loop by lst.size() walks
			// every sorted entry.
			for (int i = 0; i < lst.size(); i++) {
				param = infoIds.get(i);
				paramBuffer.append(param.getKey());
				paramBuffer.append("=");
				paramBuffer.append(param.getValue());
				if (i != lst.size() - 1) {
					paramBuffer.append("&");
				}
			}
			try {
				oauthSignature.append(paramBuffer.toString());
			} catch (Exception e) {
			}
		}
		String str = null;
		try {
			byte[] data = HMACCoder.encryptHMAC(oauthSignature.toString()
					.getBytes("UTF-8"),"HMAC_KEY_PLACEHOLDER");
			str = HMACCoder.encryptBASE64(data);
			System.out.println("str");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Runs on the UI thread for each publishProgress call and shows the first value on the dialog.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// 进度条
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("result: " + result);
		Trace.d(result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// optInt yields 0 when errno is missing or not numeric, so such replies take the
			// failure branch. On success the toast shows the server's errstr.
			if (jsonObject.optInt("errno") == Constants.REQUEST_SUCCESS_CODE) {
				Toast.makeText(context, "" + jsonObject.optString("errstr"),
						Toast.LENGTH_LONG).show();
				mIUploadCallBack.success();
			} else {
				Toast.makeText(context, "上传失败！", Toast.LENGTH_LONG).show();
				mIUploadCallBack.failed();
			}
		} catch (Exception e) {
			// 无应答或应答不是JSON
			Toast.makeText(context, "上传失败！", Toast.LENGTH_LONG).show();
			mIUploadCallBack.failed();
		}

		// The dialog is dismissed only after the callbacks, so it stays up while they run.
		pd.dismiss();
	}
	/**
	 * Runs instead of onPostExecute after cancel, so neither callback fires.
	 */
	@Override
	protected void onCancelled() {
		System.out.println("cancle");
		
	}
}
