/*
 * Tests the launcher and main screen through MainTestBase's launch, tap, tab and started helpers.
 * The cases cover the first-run guide and later direct starts, the tab bar titles, and the
 * show_tab intent that returns to tab 0. They also cover pressing back twice to exit, the update
 * dialog, a forced download that installs, a cancelled download, and the no-network check.
 */
package com.tortemex.campus.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.activitys.WelcomeActivity;
import com.tortemex.campus.chb.MainActivity;
import com.tortemex.campus.chb.SetActivity;
import com.tortemex.campus.chb.ui.NavgationbarView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainTestBase {

	@Test
	public void firstRunShowsTheGuideThenLaterRunsGoStraightOn() {
		// On the first run nothing is stored in the WelcomeActivity preferences yet, so the guide
		// is shown.
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View guide1 = w.findViewById(R.id.iv_welcome1), guide2 = w.findViewById(R.id.iv_welcome2);
		assertTrue(guide1.isShown());
		assertFalse(guide2.isShown());
		// The first guide tap reveals the second image and starts nothing.
		tap(guide1);
		assertTrue(guide2.isShown());
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(guide2);
		started(MainActivity.class);
		assertTrue(w.isFinishing());

		// The first pass stored the guide flag, so a second launch goes straight to MainActivity
		// and finishes.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		started(MainActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void tabsSetTheTitleAndBackTwiceLeaves() throws Exception {
		MainActivity main = launch();
		NavgationbarView bar = (NavgationbarView) main.findViewById(R.id.navgationbar);
		TextView title = (TextView) bar.findViewById(R.id.text_title);
		// On tab 0 the navigation bar is hidden; each of tabs 1 to 3 shows it with its own title.
		assertEquals(View.GONE, bar.getVisibility());
		String[] titles = {"活动", "我的", "更多"};
		for (int i = 1; i <= 3; i++) {
			assertNotNull(tab(main, i));
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertEquals(titles[i - 1], title.getText().toString());
		}
		// The right nav button on tab 3 opens the settings screen.
		tap(((android.view.ViewGroup) main.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
		started(SetActivity.class);

		// Delivering show_tab 0 to the running activity switches back to tab 0, which hides the
		// bar again.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("show_tab", 0));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, ((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());

		// The first back only shows a toast. After waiting more than three seconds of real time,
		// the next back counts as a first press again, so only the third back finishes.
		main.onBackPressed();
		assertEquals("再按一次将退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		Thread.sleep(3100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerVersionAsksWithTheDialog() {
		launch();
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("更新提示", dialog.getTitle().toString());
		// The dialog's message is the explanation of the versions row for os "1".
		assertEquals(campus.find("versions", "os", "1").get("explanation").getAsString(), dialog.getMessage().toString());
		assertEquals("下载", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void installOneDownloadsAtOnceAndInstalls() {
		// With install set to "1", the download starts at once without asking.
		campus.find("versions", "os", "1").addProperty("install", "1");
		File apk = new File(Environment.getExternalStorageDirectory(), "demo.apk");
		// Deleting the file first means the length check proves a fresh download.
		apk.delete();
		Dialog before = ShadowDialog.getLatestDialog();
		launch();
		// Waits for a ProgressDialog newer than any dialog from earlier tests.
		Await.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		Await.until(() -> !progress.isShowing());
		assertEquals(new File("stubs/data/files/update.apk").length(), apk.length());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void cancelledDownloadInstallsNothing() {
		File apk = new File(Environment.getExternalStorageDirectory(), "demo.apk");
		apk.delete();
		// Calls downloadApk directly, then presses the dialog's positive button.
		launch().downloadApk("https://203.0.113.10:8000/files/update.apk");
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消下载
		// Start.busy stays true while a thread runs the app's code, so this waits for the download
		// thread to end.
		Await.until(() -> !Start.busy());
		assertEquals(new File("stubs/data/files/update.apk").length(), apk.length());
		// The test expects the whole file on storage but no install intent.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noNetworkIsReportedAlsoWithoutTheToast() {
		MainActivity main = launch();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the check called with false returns false.
		assertFalse(main.isConnectingToInternet(false));
	}
}
