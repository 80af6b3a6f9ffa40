/*
 * Drives the account screens end to end under Robolectric: login, registration, password recovery
 * by SMS code and by security questions, logout, and the closing of the activity chain. setUp
 * starts StandIns and clears the ClientInfoConfig session, so each test begins signed out. The
 * helpers open an activity by tapping a link and replaying the intent it started, fill in fields,
 * tap buttons with the main looper drained on both sides, and wait through Await for results that
 * arrive later. Effects are checked against the user records and sent messages read back through
 * StandIns.campus(), along with preferences, toasts and started intents.
 */
package com.tortemex.campus.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortemex.campus.Await;
import com.tortemex.campus.main.Start;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.FindPasswordActivity;
import com.tortemex.campus.chb.LoginActivity;
import com.tortemex.campus.chb.MainActivity;
import com.tortemex.campus.chb.RegisiterActivity;
import com.tortemex.campus.chb.RegisterSuccessActivity;
import com.tortemex.campus.chb.SetActivity;
import com.tortemex.campus.chb.SharedPreferenceUtils;
import com.tortemex.campus.chb.UnbindPhoneActivity;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.time.Duration;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The tests treat this number as the account with userid 1, whose starting password is the one
	 * the logIn test uses.
	 */
	static final String PHONE = "13983000001";
	ClientInfoConfig session;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		session = ClientInfoConfig.getInstance(RuntimeEnvironment.application);
		// An empty user id and token mean signed out; fromH5 goes back to 0 because refusals sets
		// it to 2 to change where registration ends.
		session.setUserId("");
		session.setToken("");
		session.setFromH5(0);
	}

	static ActivityController<LoginActivity> login() {
		// setup() runs create, start and resume, so the form is ready for input when it is
		// returned.
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", 0)).setup();
	}

	/**
	 * Checks that the tapped link started c, then builds c from that very intent so that its
	 * extras reach the new screen; if the link starts nothing, getComponent is called on null and
	 * the test fails there.
	 */
	static <T extends Activity> T open(Class<T> c, Activity from, int link) {
		tap(from, link);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Draining before the click runs pending layout and posted work; draining after it lets the
	 * handlers the click posted run before the caller looks at the result.
	 */
	static void tap(Activity a, int id) {
		ShadowLooper.idleMainLooper();
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void awaitToast(String text) {
		Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static JsonObject user(String key, String value) {
		return StandIns.campus().find("users", key, value);
	}

	/**
	 * Returns "ok" when the login screen finishes, and the latest toast otherwise; toasts are
	 * reset first so that a wrong-password toast left by an earlier call cannot end the wait at
	 * once.
	 */
	static String logIn(String phone, String password) {
		ShadowToast.reset();
		Activity a = login().get();
		type(a, R.id.mobile_et, phone);
		type(a, R.id.pd_et, password);
		tap(a, R.id.login_bt);
		// The wait ends on either outcome, the screen finishing or the wrong-password toast; any
		// other toast leaves it waiting until Await times out.
		Await.until(() -> a.isFinishing() || "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		return a.isFinishing() ? "ok" : ShadowToast.getTextOfLatestToast();
	}

	/** Sends a code from the form's get-code button (which then counts down) and returns the SMS. */
	static String code(Activity a, String phone) {
		// The outbox is read before sending so that the wait below can tell the new message apart
		// from one an earlier call left.
		String before = StandIns.campus().outbox(phone);
		type(a, R.id.mobile_et, phone);
		tap(a, R.id.getcode_tv);
		// Both must hold: a new message in the outbox and the button disabled, which shows that
		// its countdown has started.
		Await.until(() -> !Objects.equals(before, StandIns.campus().outbox(phone))
				&& !a.findViewById(R.id.getcode_tv).isEnabled());
		return StandIns.campus().outbox(phone);
	}

	@Test
	public void logIn() {
		Activity a = login().get();
		type(a, R.id.mobile_et, PHONE);
		type(a, R.id.pd_et, "abc123");
		tap(a, R.id.login_bt);
		Await.until(a::isFinishing);
		// A successful login stores uid 1 and that user's token in preferences and loads the web
		// view with a login URL that carries the token as ticks.
		String token = user("userid", "1").get("token").getAsString();
		assertEquals("1", SharedPreferenceUtils.getString("uid"));
		assertEquals(token, SharedPreferenceUtils.getString("token"));
		assertEquals("https://login.example/user/login?ticks=" + token,
				shadowOf((WebView) a.findViewById(R.id.login_webview)).getLastLoadedUrl());
	}

	@Test
	public void register() {
		RegisiterActivity r = open(RegisiterActivity.class, login().get(), R.id.register_tv);
		String code = code(r, "13983000077");
		type(r, R.id.pd_et, "pw7777");
		type(r, R.id.check_et, code);
		tap(r, R.id.sure_bt);
		// With fromH5 at 0, registration moves on to the success screen; refusals shows that with
		// 2 the screen finishes without starting another one.
		Await.until(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertEquals(RegisterSuccessActivity.class.getName(),
				shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		JsonObject u = user("phone", "13983000077");
		assertEquals("pw7777", u.get("password").getAsString());
		assertEquals(u.get("userid").getAsString(), SharedPreferenceUtils.getString("uid"));
		assertEquals(u.get("token").getAsString(), session.getToken());
		assertEquals("https://login.example/user/login?ticks=" + session.getToken(),
				shadowOf((WebView) r.findViewById(R.id.login_webview)).getLastLoadedUrl());

		// The legal link opens the user agreement screen, whose title bar shows its heading.
		Activity legal = open(com.tortemex.campus.activitys.UserAgreementActivity.class, r, R.id.tv_legal_mobile);
		assertEquals("用户协议", ((TextView) legal.findViewById(R.id.text_title)).getText().toString());
	}

	@Test
	public void findPasswordByPhoneThenByQuestions() {
		Activity f = open(FindPasswordActivity.class, login().get(), R.id.findpd_tv);
		String code = code(f, PHONE);
		// A wrong code is refused with the expired-code toast and the form stays open, so the real
		// code can then be tried on the same screen.
		type(f, R.id.check_et, "000000");
		type(f, R.id.input_pd_et01, "new456");
		type(f, R.id.input_pd_et02, "new456");
		tap(f, R.id.sure_bt);
		awaitToast("验证码错误或已过期");
		assertFalse(f.isFinishing());
		type(f, R.id.check_et, code);
		tap(f, R.id.sure_bt);
		Await.until(f::isFinishing);
		// The old password now fails and the new one works, which shows that the reset was stored.
		assertEquals("密码错误", logIn(PHONE, "abc123"));
		assertEquals("ok", logIn(PHONE, "new456"));

		Activity g = open(FindPasswordActivity.class, login().get(), R.id.findpd_tv);
		tap(g, R.id.findpd_name_rb);
		type(g, R.id.et_nickname, "小明");
		tap(g, R.id.bt_getquestion);
		// The question block appears only after the nickname lookup answers, and both questions
		// are then checked as text.
		Await.until(() -> g.findViewById(R.id.ll_question).getVisibility() == View.VISIBLE);
		assertEquals("您的出生地是？", ((TextView) g.findViewById(R.id.tv_question1)).getText().toString());
		assertEquals("您小学班主任的名字是？", ((TextView) g.findViewById(R.id.tv_question2)).getText().toString());
		type(g, R.id.et_answer1, "重庆");
		type(g, R.id.et_answer2, "李老师");
		type(g, R.id.et_newPsWord, "abc123");
		type(g, R.id.et_newPsWord2, "abc123");
		tap(g, R.id.bt_load);
		// A wrong second answer is refused; changing only that field is enough for the next submit
		// to succeed.
		awaitToast("密保答案错误");
		type(g, R.id.et_answer2, "张老师");
		tap(g, R.id.bt_load);
		Await.until(g::isFinishing);
		assertEquals("密码错误", logIn(PHONE, "new456"));
		assertEquals("ok", logIn(PHONE, "abc123"));

		// the answer comes after the user went back to the phone tab
		Activity h = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		tap(h, R.id.findpd_name_rb);
		type(h, R.id.et_nickname, "小明");
		type(h, R.id.et_answer1, "重庆");
		type(h, R.id.et_answer2, "张老师");
		type(h, R.id.et_newPsWord, "new789");
		type(h, R.id.et_newPsWord2, "new789");
		// These clicks are made without draining the looper, so the switch back to the phone tab
		// happens before the reply to the question submit is handled.
		h.findViewById(R.id.bt_load).performClick();
		h.findViewById(R.id.findpd_tel_rb).performClick();
		// Only Start.busy() going false is awaited here; the login that follows proves the new
		// password was stored anyway.
		Await.until(() -> !Start.busy());
		assertEquals("ok", logIn(PHONE, "new789"));
	}

	@Test
	public void codeButtonsComeBackAfterLeaving() {
		leaveDuringCountdown(RegisiterActivity.class, "13983000055", R.id.mobile_et, R.id.getcode_tv);
		leaveDuringCountdown(FindPasswordActivity.class, PHONE, R.id.mobile_et, R.id.getcode_tv);
		leaveDuringCountdown(UnbindPhoneActivity.class, "13983000055", R.id.pd_01_et, R.id.code_tv);
	}

	/**
	 * For each screen: start a code countdown, pause and resume, then expect the button enabled
	 * again with its original get-code text.
	 */
	static void leaveDuringCountdown(Class<? extends Activity> c, String phone, int phoneField, int button) {
		ActivityController<? extends Activity> a = Robolectric.buildActivity(c).setup();
		type(a.get(), phoneField, phone);
		tap(a.get(), button);
		TextView b = (TextView) a.get().findViewById(button);
		Await.until(() -> !b.isEnabled());
		// No looper draining happens between resume and the checks, so the button must be restored
		// by the pause and resume themselves.
		a.pause().resume();
		assertTrue(b.isEnabled());
		assertEquals("获取验证码", b.getText().toString());
	}

	@Test
	public void logOutFromSettings() {
		// Signs in by writing user 1's id and token straight into the session, without going
		// through the login screen.
		session.setUserId("1");
		session.setToken(user("userid", "1").get("token").getAsString());
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
		tap(m.get(), R.id.tab_rb_3);
		// The profile tab fills the nickname later, so the test waits for that text before
		// checking that the login/register block is hidden.
		Await.until(() -> "小明".equals(((TextView) m.get().findViewById(R.id.mNickName)).getText().toString()));
		assertEquals(View.GONE, m.get().findViewById(R.id.mLoginRegisterLL).getVisibility());
		SetActivity s = open(SetActivity.class, m.get(), R.id.mUserCenterSet);
		assertEquals(View.VISIBLE, s.findViewById(R.id.uc_btn_logout).getVisibility());
		tap(s, R.id.uc_btn_logout);
		assertEquals("", session.getUserId());
		assertEquals("", SharedPreferenceUtils.getString("token"));
		// The intent the logout started is delivered to the existing main activity as a new
		// intent, so that same instance must now show the signed-out state.
		m.pause().newIntent(shadowOf(s).getNextStartedActivity()).resume();
		tap(m.get(), R.id.tab_rb_3);
		assertEquals(View.VISIBLE, m.get().findViewById(R.id.mLoginRegisterLL).getVisibility());
		assertEquals(View.GONE, m.get().findViewById(R.id.mNickName).getVisibility());
		s = Robolectric.buildActivity(SetActivity.class).setup().get();
		// A settings screen opened while signed out keeps the logout button INVISIBLE, so its
		// space stays taken.
		assertEquals(View.INVISIBLE, s.findViewById(R.id.uc_btn_logout).getVisibility());
	}

	@Test
	public void finishAllClosesTheChain() {
		ActivityController<LoginActivity> l = login();
		tap(l.get(), R.id.register_tv);
		Intent toRegister = shadowOf(l.get()).getNextStartedActivity();
		// The login screen finishes once it pauses after starting registration, while
		// registration, below, stays open when it pauses.
		l.pause();
		assertTrue(l.get().isFinishing());
		ActivityController<RegisiterActivity> r = Robolectric.buildActivity(RegisiterActivity.class, toRegister).setup();
		r.pause();
		assertFalse(r.get().isFinishing());
		ActivityController<RegisterSuccessActivity> s = Robolectric.buildActivity(RegisterSuccessActivity.class).setup();
		tap(s.get(), R.id.mGoMain);
		assertEquals(MainActivity.class.getName(),
				shadowOf(s.get()).getNextStartedActivity().getComponent().getClassName());
		// Pausing the success screen after go-main finishes both it and the registration screen,
		// which was built separately from it.
		s.pause();
		assertTrue(s.get().isFinishing());
		assertTrue(r.get().isFinishing());
	}

	@Test
	public void refusals() {
		Activity a = login().get();
		// An empty phone and then an empty password are each refused with a toast, read at once
		// without waiting.
		tap(a, R.id.login_bt);
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.mobile_et, PHONE);
		tap(a, R.id.login_bt);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals("密码错误", logIn(PHONE, "wrong1"));
		// A wrong password leaves the session user id empty.
		assertEquals("", session.getUserId());

		// a code that a newer one replaced is refused; the newer one registers (back to the web page)
		RegisiterActivity r = Robolectric.buildActivity(RegisiterActivity.class).setup().get();
		String stale = code(r, "13983000088");
		// Moving the main looper's clock past a minute lets the first countdown run out before the
		// second code is requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		String fresh = code(r, "13983000088");
		type(r, R.id.pd_et, "pw8888");
		type(r, R.id.check_et, stale);
		tap(r, R.id.sure_bt);
		awaitToast("验证码错误或已过期");
		// The replaced code creates no user record.
		assertNull(user("phone", "13983000088"));
		// With fromH5 at 2, a successful registration finishes the screen and starts nothing else,
		// as the null next activity shows.
		session.setFromH5(2);
		type(r, R.id.check_et, fresh);
		tap(r, R.id.sure_bt);
		Await.until(r::isFinishing);
		assertNull(shadowOf(r).getNextStartedActivity());
		assertEquals(user("phone", "13983000088").get("userid").getAsString(), session.getUserId());
	}
}
