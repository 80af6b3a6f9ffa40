/*
 * Robolectric tests for the four main tabs and the background service. They drive the app through
 * helpers inherited from MainTestBase: launch, tab, tap, started, login, and the campus stub.
 * started is given an expected activity class and hands back the intent that started it. The
 * campus stub's named lists (ads, activities, notices) serve both as expected values and as the
 * place where tests add records before launching. Screens load asynchronously, so results are
 * awaited with Await.until instead of being asserted at once.
 */
package com.tortemex.campus.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.activitys.ClockCreateActivity;
import com.tortemex.campus.activitys.ClubCommonActivity;
import com.tortemex.campus.activitys.ClubListActivity;
import com.tortemex.campus.activitys.HomePageActivity;
import com.tortemex.campus.activitys.MzoneLoginActivity;
import com.tortemex.campus.activitys.SelectLocationActivity;
import com.tortemex.campus.activitys.WebH5Activity;
import com.tortemex.campus.chb.FlexibleActivity;
import com.tortemex.campus.clock.Alarm;
import com.tortemex.campus.clock.Alarms;
import com.tortemex.campus.chb.LoginActivity;
import com.tortemex.campus.chb.ModifyNickActivity;
import com.tortemex.campus.chb.MyCollectionActivity;
import com.tortemex.campus.chb.MyFlexibleActivity;
import com.tortemex.campus.chb.NewsActivity;
import com.tortemex.campus.chb.NoticeActivity;
import com.tortemex.campus.chb.PactActivity;
import com.tortemex.campus.chb.PersonInfoActivity;
import com.tortemex.campus.chb.RegisiterActivity;
import com.tortemex.campus.push.CampusService;
import com.tortemex.campus.utils.ClientInfoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.campus.Campus;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends MainTestBase {

	/**
	 * Reads the text of the TextView with this id under a row or tab view; a view of another type
	 * fails the cast.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheAdsAndClassAlarmsAndOpensClockCreateAndTheFeatures() {
		// The alarm is stored before launch() so the home tab finds it when it first builds its
		// clock list.
		Alarm alarm = new Alarm();
		alarm.course = "高等数学";
		Alarms.addAlarm(app, alarm);
		View home = tab(launch(), 0);
		ViewGroup ads = (ViewGroup) home.findViewById(R.id.home_ad_ll);
		// Ads arrive asynchronously; waiting until the child count equals the stub's ads list size
		// expects exactly one view per ad.
		Await.until(() -> ads.getChildCount() == campus.list("ads").size());
		assertEquals(campus.list("ads").get(0).getAsJsonObject().get("title").getAsString(), text(ads.getChildAt(0), R.id.ad_title_tv));
		ViewGroup clocks = (ViewGroup) home.findViewById(R.id.home_clock_ll);
		// The added alarm is expected second to last, because the last child is the entry that
		// opens ClockCreateActivity, which is tapped next.
		assertEquals("高等数学", text(clocks.getChildAt(clocks.getChildCount() - 2), R.id.tv_yuwen));
		tap(clocks.getChildAt(clocks.getChildCount() - 1));
		started(ClockCreateActivity.class);
		tap(home.findViewById(R.id.home_more_btn));
		started(HomePageActivity.class);
	}

	@Test
	public void activitiesListTheClubActivitiesAndOpenThem() {
		ListView list = (ListView) tab(launch(), 1).findViewById(R.id.club_list_lv);
		// The count is two more than the stub's activities because the HeaderViewListAdapter adds
		// header or footer views.
		Await.until(() -> list.getAdapter().getCount() == campus.list("activities").size() + 2);
		// Matched by index to the loop: the first entry must open the web page screen and the
		// second the club screen.
		String[] opens = {WebH5Activity.class.getName(), ClubCommonActivity.class.getName()};
		for (int i = 0; i < 2; i++) {
			// Rows come from the wrapped adapter, so index i is the i-th activity and is not
			// shifted by the header views.
			View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
			JsonElement name = campus.list("activities").get(i).getAsJsonObject().get("name");
			assertEquals(name.getAsString(), text(row, R.id.club_tv_above));
			tap(row.findViewById(R.id.club_iv_bg));
			// getNextStartedActivity removes the intent it returns, so each pass checks only the
			// activity started by its own tap.
			assertEquals(opens[i], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		// The same list is reached a second way: btn7 on HomePageActivity starts ClubListActivity,
		// which is then built from that very intent so it sees the same extras.
		HomePageActivity hub = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		tap(hub, R.id.btn7);
		ClubListActivity clubs = Robolectric.buildActivity(ClubListActivity.class, started(ClubListActivity.class)).setup().get();
		assertEquals("活动", text(clubs, R.id.text_title));
		ListView again = (ListView) clubs.findViewById(R.id.club_list_lv);
		Await.until(() -> again.getAdapter().getCount() == campus.list("activities").size() + 2);
	}

	/**
	 * Overload that reads a TextView directly from an activity's content.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void userCentreShowsLoginOrTheUserWithTheNoticeDot() {
		// Logged out, the login/register panel is shown and both buttons pass flag 0; the default
		// of -1 in getIntExtra makes a missing extra fail the check.
		login(false);
		View uc = tab(launch(), 2);
		assertTrue(uc.findViewById(R.id.mLoginRegisterLL).isShown());
		tap(uc.findViewById(R.id.mLogin_bt));
		assertEquals(0, started(LoginActivity.class).getIntExtra("flag", -1));
		tap(uc.findViewById(R.id.mRegister_bt));
		assertEquals(0, started(RegisiterActivity.class).getIntExtra("flag", -1));

		// Logged in, with an unread notice added before relaunch: the nickname loads
		// asynchronously, the panel hides and the unread dot becomes visible.
		login(true);
		unreadNotice();
		View me = tab(launch(), 2);
		Await.until(() -> text(me, R.id.mNickName).equals("小明"));
		assertFalse(me.findViewById(R.id.mLoginRegisterLL).isShown());
		assertEquals(View.VISIBLE, me.findViewById(R.id.mReadPoint).getVisibility());
		// Each row is paired with the screen its tap is expected to start.
		tap(me.findViewById(R.id.my_flexible_rl));
		started(PersonInfoActivity.class);
		tap(me.findViewById(R.id.my_collection_rl));
		started(MzoneLoginActivity.class);
		tap(me.findViewById(R.id.my_notice_rl));
		started(NoticeActivity.class);
	}

	void unreadNotice() {
		// Appends a notice with read set to 0 to the stub's notices list, so later loads see one
		// unread notice.
		campus.list("notices").add(Campus.obj("id", 99, "userid", 1, "title", "停电通知", "content", "周六停电", "addtime", "2026-12-17", "read", 0));
	}

	@Test
	public void moreOpensTheScreensAndAsksForALoginWhereNeeded() {
		// Logged out, the flexible and news entries open directly, while each of the three ids in
		// needLogin diverts to LoginActivity.
		login(false);
		View more = tab(launch(), 3);
		tap(more.findViewById(R.id.seting_flexible_rl));
		started(FlexibleActivity.class);
		tap(more.findViewById(R.id.seting_news_rl));
		started(NewsActivity.class);
		int[] needLogin = {R.id.seting_myflexible_rl, R.id.seting_collection_rl, R.id.seting_nick_rl};
		for (int id : needLogin) {
			tap(more.findViewById(id));
			started(LoginActivity.class);
		}
		tap(more.findViewById(R.id.seting_pact_rl));
		// PactActivity is built from the started intent to check that its WebView loads the legal
		// page bundled in the app's assets.
		PactActivity pact = Robolectric.buildActivity(PactActivity.class, started(PactActivity.class)).setup().get();
		assertEquals("file:///android_asset/user_legal.htm", shadowOf((android.webkit.WebView) pact.findViewById(R.id.webView)).getLastLoadedUrl());

		// The same tab view is tapped again after login without relaunching, so the login check
		// happens at each tap; needLogin[i] pairs with opens[i].
		login(true);
		Class<?>[] opens = {MyFlexibleActivity.class, MyCollectionActivity.class, ModifyNickActivity.class};
		for (int i = 0; i < 3; i++) {
			tap(more.findViewById(needLogin[i]));
			started(opens[i]);
		}
	}

	@Test
	public void moreOpensTheLocationChoiceAndShowsTheSavedCity() {
		View more = tab(launch(), 3);
		tap(more.findViewById(R.id.seting_location_rl));
		// Choosing the Chongqing option in the location screen is expected to store the city the
		// tab shows.
		tap(Robolectric.buildActivity(SelectLocationActivity.class, started(SelectLocationActivity.class)).setup().get(), R.id.chongqing);
		// The city label is checked only after this pause/resume cycle of the main activity, which
		// lets the tab show the newly stored value.
		controller.pause().resume();
		assertEquals("重庆", text(more, R.id.seting_city_tv));
	}

	@Test
	public void serviceNotifiesOfUnreadNoticesWhenLoggedInAndPushIsOn() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		login(false);
		launch();
		// Launching the main screen starts CampusService.
		assertEquals(CampusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// When run with no user logged in, the service is expected to stop itself; startCommand(0,
		// 1) passes no flags and start id 1.
		ServiceController<CampusService> idle = Robolectric.buildService(CampusService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(idle.get()).isStoppedBySelf());

		// With a user logged in, push turned on and an unread notice, the service stops itself
		// only after its work, hence the wait; the notification it posts must open NoticeActivity
		// through its content intent.
		login(true);
		ClientInfoConfig.getInstance(app).setOnPush(true);
		unreadNotice();
		ServiceController<CampusService> s = Robolectric.buildService(CampusService.class).create().startCommand(0, 1);
		Await.until(() -> shadowOf(s.get()).isStoppedBySelf());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NoticeActivity.class.getName(), open.getComponent().getClassName());
	}
}
