/*
 * Tests the settings screen, which is reached through tab 3's right nav button. The cases cover
 * the cache size display and clearing it, feedback refused when empty and sent otherwise, the
 * about and version rows, and a logout button that shows only when logged in.
 */
package com.tortemex.campus.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.AboutActivity;
import com.tortemex.campus.chb.FeedBackActivity;
import com.tortemex.campus.chb.MainActivity;
import com.tortemex.campus.chb.SetActivity;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MainTestBase {

	/**
	 * Launches the app afresh on each call, opens tab 3, taps the right nav button and builds
	 * SetActivity from the intent that was started.
	 */
	SetActivity settings() {
		MainActivity main = launch();
		tab(main, 3);
		tap(((android.view.ViewGroup) main.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
		return Robolectric.buildActivity(SetActivity.class, started(SetActivity.class)).setup().get();
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		// A file sized with setLength to 1024 * 1024 bytes in the image cache directory is shown
		// as "1.0MB".
		File cache = new File(Constants.IMAGE_LOADER_CASH, "pic");
		cache.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
			f.setLength(1024 * 1024);
		}
		SetActivity set = settings();
		TextView size = (TextView) set.findViewById(R.id.uc_cash_length_tv);
		Await.until(() -> size.getText().toString().equals("1.0MB"));
		// Clearing empties the size label and deletes the cached file.
		tap(set, R.id.uc_clear_case);
		assertEquals("", size.getText().toString());
		assertFalse(cache.exists());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		// Logging in first makes the stored feedback carry userid 1.
		login(true);
		tap(settings(), R.id.uc_feedback_case);
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class, started(FeedBackActivity.class)).setup().get();
		View send = ((android.view.ViewGroup) fb.findViewById(R.id.layout_nav_item_right)).getChildAt(0);
		// An empty description is refused with a toast and nothing is sent.
		tap(send);
		assertEquals("请输入描述信息！", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.mfeedkacket)).setText(" 希望增加夜间模式 ");
		tap(send);
		Await.until(fb::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The row is found by the trimmed text, so the spaces typed around it are dropped before
		// storing.
		JsonObject kept = campus.find("feedbacks", "content", "希望增加夜间模式");
		assertEquals(1, kept.get("userid").getAsInt());
	}

	@Test
	public void aboutAndVersionRows() {
		SetActivity set = settings();
		assertEquals("当前版本 1.0", ((TextView) set.findViewById(R.id.version_tv)).getText().toString());
		tap(set, R.id.mAboutRl);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.text_title)).getText().toString());

		// With officialid "2" from MainTestBase the version row offers an update; after it is set
		// to "1" the row reports the app is current.
		tap(set, R.id.version_rl);
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("更新提示"));
		campus.find("versions", "os", "1").addProperty("officialid", "1");
		tap(set, R.id.version_rl);
		Await.until(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutIsShownOnlyWhenLoggedInAndReturnsToTheHomeTab() {
		login(false);
		// When logged out, the logout button is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, settings().findViewById(R.id.uc_btn_logout).getVisibility());
		login(true);
		SetActivity set = settings();
		View logout = set.findViewById(R.id.uc_btn_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		tap(logout);
		// Logout empties the user id and token, then starts MainActivity with show_tab 0.
		assertEquals("", ClientInfoConfig.getInstance(app).getUserId());
		assertEquals("", ClientInfoConfig.getInstance(app).getToken());
		Intent home = started(MainActivity.class);
		assertEquals(0, home.getIntExtra("show_tab", -1));
	}
}
