/*
 * Robolectric tests for the mobile-zone screens: login by SMS code, the allowance balance list,
 * the bill list, the data-plan web page and the adapter's data-size formatting. setUp starts
 * StandIns and grants READ_PHONE_STATE before each test. session() writes an agreement and a
 * session straight into the operator maps and into ClientInfoConfig, so a test can begin logged
 * in, with an expiry of 0, or with credentials that are later refused. Loads are asynchronous, so
 * results are awaited, and rows() flattens list rows into strings compared with expected lists.
 */
package com.tortemex.campus.mzone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.campus.Await;
import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.activitys.MZoneActivity;
import com.tortemex.campus.activitys.MzoneLoginActivity;
import com.tortemex.campus.adapter.MZoneSearchAdapter;
import com.tortemex.campus.fragments.MZoneBillFragment;
import com.tortemex.campus.fragments.MZoneSearchFragment;
import com.tortemex.campus.mode.MzoneSearchItem;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.widget.ChildViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIns;
import stubs.operator.Operator;

@RunWith(RobolectricTestRunner.class)
public class MzoneTest {
	/**
	 * The number every written session and agreement is tied to, and the one the login test enters
	 * as valid.
	 */
	static final String PHONE = "13983000001";
	final Application app = RuntimeEnvironment.getApplication();
	final ClientInfoConfig config = ClientInfoConfig.getInstance(app);

	@Before
	public void setUp() {
		StandIns.start();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** An agreement and a session in the operator's store, as its log-in makes them. */
	String session(long expiry) {
		Operator op = StandIns.operator();
		// nanoTime suffixes keep the keys distinct between calls, so a second session() in one
		// test does not reuse the first one's keys.
		String agreement = "agr-" + System.nanoTime(), session = "ses-" + System.nanoTime();
		// The map writes are made while holding the StandIns.campus() monitor, so they do not
		// interleave with other code holding that monitor.
		synchronized (StandIns.campus()) {
			op.agreements.put(agreement, PHONE);
			// A session value is the phone and its expiry: the bill test passes 0 to have the
			// first query refused, and Long.MAX_VALUE for a session that stays usable.
			op.sessions.put(session, new Object[] {PHONE, expiry});
		}
		config.setAgreement(agreement);
		config.setSession(session);
		return session;
	}

	void toast(String text) {
		// Waits until the latest toast has exactly this text, since messages can follow a reply
		// that arrives later.
		Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(View row, int id) {
		View v = row.findViewById(id);
		// Hidden views read as empty, so expected row strings leave out any part the row does not
		// show.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	@Test
	public void loginChecksTheNumberSendsTheCodeAndOpensThePlan() {
		ActivityController<MzoneLoginActivity> screen = Robolectric.buildActivity(MzoneLoginActivity.class).setup();
		MzoneLoginActivity a = screen.get();
		EditText phone = (EditText) a.findViewById(R.id.mzone_phone_num), code = (EditText) a.findViewById(R.id.mzone_randcode);
		TextView get = (TextView) a.findViewById(R.id.mzone_code_btn);
		// Each pair is an input and the toast it must produce: a number too short, one with a
		// letter, an empty one, and a well-formed number the screen refuses.
		for (String[] c : new String[][] {{"1398300", "您输入的手机号有误，请重新输入"}, {"1398300000a", "您输入的手机号格式有误，请重新输入"},
				{"", "号码输入有误"}, {"13900000000", "请输入重庆移动手机号！"}}) {
			phone.setText(c[0]);
			get.performClick();
			toast(c[1]);
		}
		phone.setText(PHONE);
		get.performClick();
		toast("短信验证码下发成功！");
		// The code button stays disabled while the countdown runs.
		assertFalse(get.isEnabled());
		// the user leaves to read the SMS and comes back: the countdown is over, the button usable
		screen.pause().resume();
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());
		// The code the SMS would carry is read from the outbox for PHONE.
		String sms = StandIns.campus().outbox(PHONE);
		// Picks a code sure to be wrong: 111111 if the real one is 000000, otherwise 000000.
		code.setText(sms.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.mzone_login_btn).performClick();
		toast("验证码或手机号有误");
		code.setText(sms);
		a.findViewById(R.id.mzone_login_btn).performClick();
		// A correct code finishes the screen, leaves a known agreement and a live session in the
		// operator maps, and opens MZoneActivity.
		Await.until(a::isFinishing);
		assertEquals(PHONE, StandIns.operator().agreements.get(config.getAgreement()));
		assertNotNull(StandIns.operator().sessions.get(config.getSession()));
		assertEquals(MZoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static List<String> rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Starts after the header views so only data rows are read; a row with a numberbar is an
		// allowance row, and one without is a bill row.
		for (int i = list.getHeaderViewsCount(); i < ad.getCount(); i++) {
			View r = ad.getView(i, null, list);
			Object bar = r.findViewById(R.id.numberbar);
			// Bill rows flatten to their title parts, a space and the amount; allowance rows
			// flatten to name, total, remaining amount and the bar's private mProgress, read by
			// reflection.
			rows.add(bar == null ? text(r, R.id.bill_title) + text(r, R.id.bill_title2) + " " + text(r, R.id.money) + text(r, R.id.money2)
					: text(r, R.id.search_left) + " " + text(r, R.id.search_time) + " " + text(r, R.id.search_right2)
					+ text(r, R.id.search_right3) + " " + ReflectionHelpers.getField(bar, "mProgress"));
		}
		return rows;
	}

	@Test
	public void balanceShowsEachAllowanceWithUnitsAndProgress() {
		session(Long.MAX_VALUE);
		MZoneActivity a = Robolectric.buildActivity(MZoneActivity.class).setup().get();
		// The list and its adapter appear only after the fragment loads, so both are awaited.
		Await.until(() -> a.findViewById(R.id.search_list) != null && ((ListView) a.findViewById(R.id.search_list)).getAdapter() != null);
		ListView list = (ListView) a.findViewById(R.id.search_list);
		// Progress is the used share in percent, truncated: the MMS row has 30 in total with 28
		// left, so 2 used and 2/30 = 6.67 shows as 6; WLAN has 2.0GB with 500.0MB left, so 1.5GB
		// used gives 75.
		List<String> shown = Arrays.asList("本地主叫(语音) 共100.0分钟 70.0分钟 30", "国内长途(语音) 共50.0分钟 40.0分钟 20",
				"短信包(短信) 共100.0条 77.0条 23", "彩信包(彩信) 共30.0条 28.0条 6",
				"GPRS套餐(GPRS流量) 共500.0MB 350.0MB 30", "WLAN套餐(WLAN流量) 共2.0GB 500.0MB 75");
		assertEquals(shown, rows(list));
		// A refresh must bring back the same six rows.
		refresh(a, MZoneSearchFragment.class, list);
		assertEquals(shown, rows(list));
	}

	/** The fragment's refresh action (201) once its list is shown: the list comes again, with one header. */
	static void refresh(MZoneActivity a, Class<?> type, ListView list) {
		// The current adapter is kept so the wait can detect a new one replacing it.
		ListAdapter shown = list.getAdapter();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) ((ClubBaseFragment) f).onActionTrigger(201);
		Await.until(() -> list.getAdapter() != shown);
		// Exactly one header after the reload shows that refreshing adds no extra header view.
		assertEquals(1, list.getHeaderViewsCount());
	}

	@Test
	public void billShowsLinesInYuanAndRetriesARefusedQuery() {
		// With expiry 0 the first bill query fails, and the state view shows its retry button.
		session(0);
		MZoneActivity a = Robolectric.buildActivity(MZoneActivity.class).setup().get();
		Await.until(() -> a.findViewById(R.id.bill_list) != null);
		ListView list = (ListView) a.findViewById(R.id.bill_list);
		View state = ((View) list.getParent()).findViewById(R.id.stateview);
		Await.until(() -> state.findViewById(R.id.btn_state_retry) != null);
		// A valid session is written before the retry so the second query is accepted.
		session(Long.MAX_VALUE);
		state.findViewById(R.id.btn_state_retry).performClick();
		Await.until(() -> list.getAdapter() != null);
		assertEquals(View.GONE, state.getVisibility());
		// Amounts are in yuan with one decimal, and each group total equals the sum of its "--"
		// lines: 18.0 + 5.0 = 23.0, and 12.5 alone.
		assertEquals(Arrays.asList("套餐及固定费 23.0", "--动感地带套餐 18.0", "--来电显示 5.0", "上网费 12.5", "--GPRS流量费 12.5"), rows(list));
		refresh(a, MZoneBillFragment.class, list);
		// After the refresh the five lines come back once, not doubled.
		assertEquals(5, rows(list).size());
	}

	@Test
	public void dataPlanPageSendsTheSessionOnlyToTheOperatorAndRenewsIt() {
		String old = session(Long.MAX_VALUE);
		MZoneActivity a = Robolectric.buildActivity(MZoneActivity.class).setup().get();
		((ChildViewPager) a.findViewById(R.id.pager_content)).setCurrentItem(2);
		Await.until(() -> a.findViewById(R.id.web_webview) != null);
		WebView web = (WebView) a.findViewById(R.id.web_webview);
		ShadowWebView sw = shadowOf(web);
		assertEquals("https://wap.cq.10086.cn/app?service=page/app.productAccept.4GLlJyb&listener=initPage", sw.getLastLoadedUrl());
		// The first load carries the current session in the Session_App header.
		assertEquals(old, sw.getLastAdditionalHttpHeaders().get("Session_App"));
		// A link to another host loads with no extra headers, so the session is not sent there.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://wap.operator.example/services/x");
		assertNull(sw.getLastAdditionalHttpHeaders());
		// Back on the operator's host, the header is sent again.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, "https://wap.cq.10086.cn/app?service=page/x");
		assertEquals(old, sw.getLastAdditionalHttpHeaders().get("Session_App"));
		// The pagehandler URL with listener=initPage and code=0 starts a renewal: a new session
		// replaces the old one, the page reloads at initPage and the header carries the new value.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, "https://wap.cq.10086.cn/pagehandler.jsp?listener=initPage&code=0");
		Await.until(() -> !old.equals(config.getSession()) && sw.getLastLoadedUrl().contains("initPage"));
		assertEquals(config.getSession(), sw.getLastAdditionalHttpHeaders().get("Session_App"));
		assertNotNull(StandIns.operator().sessions.get(config.getSession()));
		// the renewal is refused (an agreement the operator does not know): the page offers a retry
		config.setAgreement("agr-unknown");
		// This URL uses http rather than https and is still handled as the operator's renewal
		// page, since the refused renewal is what brings up the retry.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://wap.cq.10086.cn/pagehandler.jsp?listener=initPage&code=0");
		View state = ((View) web.getParent()).findViewById(R.id.stateview);
		Await.until(() -> state.isShown() && state.findViewById(R.id.btn_state_retry) != null);
	}

	@Test
	public void dataAmountsScaleByStrictPowersOf1024() {
		List<String> shown = new ArrayList<String>();
		ArrayList<MzoneSearchItem> items = new ArrayList<MzoneSearchItem>();
		// Each pair is a total and a used amount in bytes; the second value shown is total minus
		// used.
		for (String[] tu : new String[][] {{"1000", "0"}, {"1024", "0"}, {"1536", "0"}, {"5242880", "5242780"}, {"3221225472", "1073741824"}}) {
			MzoneSearchItem i = new MzoneSearchItem();
			i.type = "4a";
			i.total = tu[0];
			i.used = tu[1];
			items.add(i);
		}
		MZoneSearchAdapter ad = new MZoneSearchAdapter(app, items);
		for (int i = 0; i < items.size(); i++) {
			// A null convertView and parent make the adapter inflate a fresh row for each item.
			View r = ad.getView(i, null, null);
			shown.add(text(r, R.id.search_time) + " " + text(r, R.id.search_right2) + text(r, R.id.search_right3));
		}
		// A unit steps up only above 1024 of the smaller one: 1024 stays 1024.0B, 1536/1024 =
		// 1.5KB, 5242880 is 5.0MB with 5242880 - 5242780 = 100.0B left, and 3221225472 is 3.0GB
		// with 2147483648 = 2.0GB left.
		assertEquals(Arrays.asList("共1000.0B 1000.0B", "共1024.0B 1024.0B", "共1.5KB 1.5KB", "共5.0MB 100.0B", "共3.0GB 2.0GB"), shown);
	}
}
