/*
 * Checks once per start whether the signed-in user has new notices, and if so posts a notification
 * that opens the notice page. With push off or no valid user id it stops at once. Otherwise it
 * posts a signed mzc.user.center request with the saved token and user id. Both callbacks end with
 * stopSelf(startId), which stops the service only if no newer start has come in. START_NOT_STICKY
 * keeps the system from restarting it after it is killed.
 */
package com.tortemex.campus.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.NoticeActivity;
import com.tortemex.campus.chb.entities.UserCenterEntity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 推送：开启推送且已登录时查询用户中心，有未读通知就发一条通知（打开我的通知），然后停止
 */
public class CampusService extends Service {
	/**
	 * A fixed id, so a new notice replaces the earlier notification instead of adding another.
	 */
	public static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		ClientInfoConfig config = ClientInfoConfig.getInstance(this);
		if (!config.isOnPush() || !TextUtil.isValidate(config.getUserId())) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("method", "mzc.user.center"));
		params.add(new BasicNameValuePair("token", config.getToken()));
		params.add(new BasicNameValuePair("userid", config.getUserId()));
		Request mRequest = new Request("https://203.0.113.10:8000/service", Request.RequestMethod.POST);
		// The sign covers the same params that form the body, so they must be final before
		// signing.
		mRequest.addHeader("sign", OauthSign.getSign(params).trim());
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<UserCenterEntity>() {
			@Override
			public void onSuccess(UserCenterEntity entity) {
				// Notifies only when errno equals REQUEST_SUCCESS_CODE, info is present and
				// newnotice is exactly 1; any other answer just stops.
				if (entity.getErrno() == Constants.REQUEST_SUCCESS_CODE && entity.getInfo() != null
						&& entity.getInfo().getNewnotice() == 1) {
					showNotice();
				}
				stopSelf(startId);
			}

			@Override
			public void onFailure(AppException exception) {
				stopSelf(startId);
			}
		}.setReturnClass(UserCenterEntity.class));
		mRequest.execute();
		return START_NOT_STICKY;
	}

	private void showNotice() {
		Intent intent = new Intent(this, NoticeActivity.class);
		// FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and updates its extras.
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// setAutoCancel removes the notification when it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.new_notice))
				.setAutoCancel(true)
				.setContentIntent(pending);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, builder.build());
	}
}
