package com.tortemex.campus.photo;

import static com.tortemex.campus.photo.Photo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.CommentActivity;
import com.tortemex.campus.chb.ComplainActivity;
import com.tortemex.campus.chb.FlexibleDetailActivity;
import com.tortemex.campus.chb.FlexibleSearchActivity;
import com.tortemex.campus.chb.FlexibleSearchDetailActivity;
import com.tortemex.campus.chb.FlexibleUploadActivity;
import com.tortemex.campus.chb.LoginActivity;
import com.tortemex.campus.chb.SharedPreferenceUtils;
import com.tortemex.campus.main.Start;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;
import stubs.campus.Campus;

@RunWith(RobolectricTestRunner.class)
public class PhotoActionTest {
	/**
	 * Set in setUp and read afterwards to check what the app's requests stored.
	 */
	Campus campus;

	@Before
	public void setUp() {
		campus = StandIns.campus();
		login();
	}

	/**
	 * Returns the controller after setup, so callers can pause and resume the screen to make it
	 * reload.
	 */
	static ActivityController<FlexibleDetailActivity> detail(String aid) {
		return Robolectric.buildActivity(FlexibleDetailActivity.class, new Intent().putExtra("aid", aid).putExtra("title", "晒图")).setup();
	}

	/**
	 * Counts like records matching both photo id and user id; a result still at 1 after a repeated
	 * like shows nothing was added.
	 */
	int likes(String id, String userid) {
		int n = 0;
		for (Object o : campus.list("showpic_likes"))
			if (((JsonObject) o).get("id").getAsString().equals(id) && ((JsonObject) o).get("userid").getAsString().equals(userid)) n++;
		return n;
	}

	static void tap(View v) {
		// Spaces consecutive taps one second apart in the app's view of time before clicking.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
	}

	@Test
	public void likeAPhotoAfterLoggingIn() {
		// Empty user id and token act as signed out, so the like tap opens LoginActivity with flag
		// 3 instead of liking.
		session("", "");
		FlexibleDetailActivity a = detail("2").get();
		ListView lv = rows(a, 2);
		int i = find(lv, R.id.image_desc_tv, "学士服合影");
		tap(row(lv, i).findViewById(R.id.praise_tv));
		assertEquals(3, started(a, LoginActivity.class).getIntExtra("flag", 0));
		// After signing in, the same row index now likes photo 4: the count reaches 2 and exactly
		// one record is stored for user 1.
		login();
		tap(row(lv, i).findViewById(R.id.praise_tv));
		Await.until(() -> "赞(2)".equals(text(row(lv, i), R.id.praise_tv)));
		assertEquals(1, likes("4", "1"));
		// A third tap on an already liked photo only shows the refusal toast.
		tap(row(lv, i).findViewById(R.id.praise_tv));
		assertEquals("已赞过", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentOnAPhoto() {
		FlexibleDetailActivity d = detail("1").get();
		ListView lv = rows(d, 3);
		tap(row(lv, find(lv, R.id.image_desc_tv, "图书馆前的草坪")).findViewById(R.id.commit_tv));
		Intent i = started(d, CommentActivity.class);
		assertEquals("2", i.getStringExtra("id"));
		ActivityController<CommentActivity> cc = Robolectric.buildActivity(CommentActivity.class, i).setup();
		CommentActivity a = cc.get();
		// Sending is tried only once the part02_fl panel is visible.
		Await.until(() -> a.findViewById(R.id.part02_fl).getVisibility() == View.VISIBLE);
		// With empty input, the please_input_comment toast appears and nothing is sent.
		tap(a.findViewById(R.id.send_bt));
		assertEquals(a.getString(R.string.please_input_comment), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.input_et)).setText("拍得不错");
		tap(a.findViewById(R.id.send_bt));
		// A successful send lists the comment under user 1's nickname, hides the panel, and stores
		// it against photo 2.
		ListView comments = rows(a, 1);
		assertEquals("拍得不错", text(row(comments, 0), R.id.desc_tv));
		assertEquals("小明", text(row(comments, 0), R.id.name_tv));
		assertEquals(View.GONE, a.findViewById(R.id.part02_fl).getVisibility());
		assertEquals("2", campus.find("showpic_comments", "comment", "拍得不错").get("pid").getAsString());
		// A new intent reuses the same screen, and the next comment must be stored against photo 1
		// from that intent rather than the first one.
		cc.newIntent(new Intent().putExtra("id", "1").putExtra("type", "2")); // brought back for another photo
		((EditText) a.findViewById(R.id.input_et)).setText("也很好");
		tap(a.findViewById(R.id.send_bt));
		Await.until(() -> campus.find("showpic_comments", "comment", "也很好") != null);
		assertEquals("1", campus.find("showpic_comments", "comment", "也很好").get("pid").getAsString());
	}

	@Test
	public void cameraPhotoIsCroppedAfterTheScreenIsRebuilt() {
		// Mounted storage and the MediaScanner provider are set up before the camera path runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Start.MediaScanner.class, MediaStore.AUTHORITY);
		ActivityController<FlexibleSearchDetailActivity> dc = Robolectric.buildActivity(FlexibleSearchDetailActivity.class,
				new Intent().putExtra("aid", "22")).setup();
		rows(dc.get(), 2);
		tap(dc.get().findViewById(R.id.photo_iv));
		// Item 1 of the picture dialog starts the camera; item 0, used in the upload test, picks
		// from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(dc.get()).getNextStartedActivityForResult().intent;
		// The crop intent built after the rebuild must still carry the camera's EXTRA_OUTPUT uri
		// as its data, so that uri has to survive recreation.
		dc.recreate(); // the system rebuilds the screen while the camera is in front
		shadowOf(dc.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(dc.get()).getNextStartedActivityForResult().intent;
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	@Test
	public void reportAPhoto() {
		FlexibleDetailActivity d = detail("1").get();
		ListView lv = rows(d, 3);
		tap(row(lv, find(lv, R.id.image_desc_tv, "樱花开了")).findViewById(R.id.more_iv));
		// Item 0 of the more dialog opens ComplainActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ComplainActivity a = Robolectric.buildActivity(ComplainActivity.class, started(d, ComplainActivity.class)).setup().get();
		ListView reasons = (ListView) a.findViewById(R.id.complain_list);
		// Picking reasons at positions 0 and 2 is expected to store "1,3", one-based and
		// comma-joined.
		for (int r : new int[] {0, 2}) reasons.getAdapter().getView(r, null, reasons).performClick();
		// The right navigation item's first child submits, and the screen finishing marks success.
		tap(((ViewGroup) a.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
		Await.until(a::isFinishing);
		JsonObject c = campus.find("showpic_complaints", "pid", "1");
		assertEquals("1,3", c.get("reason").getAsString());
		assertEquals("1", c.get("userid").getAsString());
	}

	@Test
	public void uploadAPhotoToAnOpenActivity() throws Exception {
		ActivityController<FlexibleDetailActivity> dc = detail("2");
		FlexibleDetailActivity d = dc.get();
		tap(d.findViewById(R.id.photo_iv));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File f = File.createTempFile("pick", ".png");
		// A copy of a seed picture stands in as the gallery pick.
		Files.copy(Paths.get("stubs/data/files/showpic/p4.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Intent crop = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The upload screen may be started off the main thread after cropping, so awaitStarted
		// polls for it.
		shadowOf(d).receiveResult(crop, Activity.RESULT_OK, new Intent());
		FlexibleUploadActivity u = Robolectric.buildActivity(FlexibleUploadActivity.class, awaitStarted(d, FlexibleUploadActivity.class)).setup().get();
		((EditText) u.findViewById(R.id.line_et)).setText("毕业快乐");
		u.findViewById(R.id.layout_nav_item_right).performClick();
		Await.until(u::isFinishing);
		JsonObject img = campus.find("showpic_images", "description", "毕业快乐");
		assertEquals("2", img.get("aid").getAsString());
		assertEquals("1", img.get("userid").getAsString());
		// Pausing and resuming reloads the detail list, which must now show three photos with the
		// new one first.
		dc.pause().resume();
		Await.until(() -> rows(list(d)) == 3 && "毕业快乐".equals(text(row(list(d), 0), R.id.image_desc_tv)));
	}

	@Test
	public void failedUploadKeepsTheScreenOpen() throws Exception {
		File f = File.createTempFile("upload", ".png");
		Files.copy(Paths.get("stubs/data/files/showpic/p1.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Intent i = new Intent().putExtra("aid", "1").putExtra("path", f.getPath());
		FlexibleUploadActivity u = Robolectric.buildActivity(FlexibleUploadActivity.class, i).setup().get();
		// An empty description is refused with a toast before any request.
		u.findViewById(R.id.layout_nav_item_right).performClick();
		assertEquals("请输入描述信息！", ShadowToast.getTextOfLatestToast());
		((EditText) u.findViewById(R.id.line_et)).setText("晚了一步");
		u.findViewById(R.id.layout_nav_item_right).performClick();
		// The failed upload shows a toast, keeps the screen open, and stores no image.
		Await.until(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(u.isFinishing());
		assertNull(campus.find("showpic_images", "description", "晚了一步"));
	}

	@Test
	public void searchByNicknameActsOnTheTappedPhoto() {
		FlexibleSearchActivity a = Robolectric.buildActivity(FlexibleSearchActivity.class).setup().get();
		EditText box = (EditText) a.findViewById(R.id.search_edt);
		View noResult = a.findViewById(R.id.rel_textview);
		// An empty query shows a toast, an unknown nickname shows the no-result view, and a known
		// one shows one row and hides that view.
		tap(a.findViewById(R.id.search_btn));
		assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
		box.setText("不存在的人");
		tap(a.findViewById(R.id.search_btn));
		Await.until(() -> noResult.getVisibility() == View.VISIBLE);
		box.setText("阿杰");
		tap(a.findViewById(R.id.search_btn));
		ListView lv = rows(a, 1);
		assertEquals(View.GONE, noResult.getVisibility());
		assertEquals("阿杰", text(row(lv, 0), R.id.name_tv));
		click(lv, 0);
		// The tapped result opens the search detail screen with aid 22.
		Intent i = started(a, FlexibleSearchDetailActivity.class);
		assertEquals("22", i.getStringExtra("aid"));
		ActivityController<FlexibleSearchDetailActivity> dc = Robolectric.buildActivity(FlexibleSearchDetailActivity.class, i).setup();
		FlexibleSearchDetailActivity d = dc.get();
		ListView photos = rows(d, 2);
		int p = find(photos, R.id.image_desc_tv, "图书馆前的草坪");
		tap(row(photos, p).findViewById(R.id.praise_tv));
		Await.until(() -> "赞(1)".equals(text(row(photos, p), R.id.praise_tv)));
		assertEquals(1, likes("2", "1"));
		// The repeated like is refused even after the resume reloads the list, so the count stays
		// at 1.
		dc.pause().resume();
		Await.until(() -> rows(list(d)) == 2);
		tap(row(photos, p).findViewById(R.id.praise_tv));
		Await.until(() -> "已赞过".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, likes("2", "1"));
		// Comment and report from the same row both act on photo 2; the report passes its pid
		// through SharedPreferenceUtils instead of the intent.
		tap(row(photos, p).findViewById(R.id.commit_tv));
		assertEquals("2", started(d, CommentActivity.class).getStringExtra("id"));
		tap(row(photos, p).findViewById(R.id.more_iv));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNotNull(started(d, ComplainActivity.class));
		assertEquals("2", SharedPreferenceUtils.getString("pid"));
	}
}
