package com.tortemex.campus.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortemex.campus.Await;
import com.tortemex.campus.main.Start;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.*;
import com.tortemex.campus.chb.fragment.BaseListviewFragment;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubs.StandIns;
import stubs.campus.Campus;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The phone already bound to the seeded user, which several screens are compared against.
	 */
	static final String PHONE = "13983000001";
	Campus campus;
	JsonObject user;

	@Before
	public void setUp() {
		campus = StandIns.campus();
		// The session and the user record carry the same token; avatarUploadsAndFailureToasts
		// later changes only the record's token to make the next request fail.
		ClientInfoConfig session = ClientInfoConfig.getInstance(RuntimeEnvironment.getApplication());
		session.setUserId("1");
		session.setToken("seed-token-1");
		user = campus.find("users", "userid", "1");
		user.addProperty("token", "seed-token-1");
		user.addProperty("password", "abc123");
		user.addProperty("nickname", "小明");
		user.addProperty("phone", PHONE);
	}

	/**
	 * setup() runs the activity through create, start and resume until it is visible, so views can
	 * be read and clicked as soon as this returns.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup();
	}

	static Intent started(Activity from, Class<?> c) {
		// Takes the next started intent off the shadow's queue, so each started activity can be
		// checked only once; Robolectric does not launch it, so callers open the returned intent
		// themselves.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void tap(View v) {
		// Moving the shadow clock one second ahead and draining the main looper before the click
		// lets posted work from the previous step run, and keeps successive clicks a second apart.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		ShadowLooper.idleMainLooper();
		v.performClick();
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** The right item of the navigation bar (nav_send). */
	static void send(Activity a) {
		tap(((ViewGroup) a.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
	}

	static void toast(String text) {
		// Only the latest toast is compared, so a toast with the same text left over from an
		// earlier step also satisfies the wait; noNoticesToasts103 resets the toasts for this
		// reason.
		Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String s(JsonObject o, String key) {
		// Returns null for an absent key, which lets tests assert that a field was never written.
		return o.has(key) ? o.get(key).getAsString() : null;
	}

	static BaseListviewFragment list(FragmentActivity a) {
		return (BaseListviewFragment) a.getSupportFragmentManager().findFragmentById(R.id.list_fl);
	}

	static View footer(BaseListviewFragment f) {
		// The list view's adapter wraps the data rows with the XListView header at position 0 and
		// the footer last, so count - 1 is the footer.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) f.listView.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, f.listView);
	}

	/** PersonInfoActivity once mzc.user.get has answered. */
	static ActivityController<PersonInfoActivity> personInfo() {
		ActivityController<PersonInfoActivity> c = open(PersonInfoActivity.class, null);
		// mibao_tv stays empty until the user request has answered, so non-empty text means the
		// screen has loaded.
		Await.until(() -> !text(c.get(), R.id.mibao_tv).isEmpty());
		return c;
	}

	@Test
	public void personInfoShowsEditsAndSaves() {
		user.addProperty("signature", "好好学习");
		// Gender 1 is shown as 男; picking dialog item 1 later stores gender 2, shown as 女.
		user.addProperty("gender", 1);
		ActivityController<PersonInfoActivity> c = personInfo();
		PersonInfoActivity a = c.get();
		assertEquals("小明", text(a, R.id.nick_et));
		assertEquals("好好学习", text(a, R.id.sign_et));
		assertEquals("男", text(a, R.id.gender_tv));
		assertEquals(PHONE, text(a, R.id.mobile_tv));

		tap(a, R.id.gender_ll);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(a, R.id.data_ll);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 4 is saved as 5, and the saved string
		// has no zero padding.
		date.updateDate(2001, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(a, R.id.name_et, "王小明");
		send(a);
		toast("更新成功");
		assertEquals("王小明", s(user, "name"));
		assertEquals(2, user.get("gender").getAsInt());
		assertEquals("2001-5-6", s(user, "birthday"));

		// Destroying the screen and opening a new one shows that the values come back from the
		// stored record, not from the old views.
		c.pause().stop().destroy();
		a = personInfo().get();
		assertEquals("王小明", text(a, R.id.name_et));
		assertEquals("女", text(a, R.id.gender_tv));
		assertEquals("2001-5-6", text(a, R.id.date_tv));
	}

	static File png(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 40x40 bitmap written as PNG gives a file that decodes as an image.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Picks a photo from the gallery and lets the crop screen write its output. */
	static void pickAvatar(PersonInfoActivity a) throws Exception {
		tap(a, R.id.icon_ll);
		// Item 0 of the avatar dialog starts the gallery pick, as the ACTION_GET_CONTENT check
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity sa = shadowOf(a);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = png(new File(a.getCacheDir(), "photo.png"));
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent names its output file in EXTRA_OUTPUT; writing a PNG there before
		// returning RESULT_OK plays the crop screen's part.
		png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void avatarUploadsAndFailureToasts() throws Exception {
		user.remove("pic");
		PersonInfoActivity a = personInfo().get();
		pickAvatar(a);
		Await.until(() -> user.has("pic"));
		ImageView icon = (ImageView) a.findViewById(R.id.icon_iv);
		Await.until(() -> icon.getDrawable() instanceof BitmapDrawable);
		// A fresh screen is opened and awaited before the session's image url is compared with the
		// uploaded pic.
		personInfo();
		assertEquals(s(user, "pic"), ClientInfoConfig.getInstance(a).getUserImgurl());

		// The record's token now differs from the session's, so the next upload is expected to
		// fail, toast and leave pic unchanged.
		user.addProperty("token", "stale");
		String pic = s(user, "pic");
		pickAvatar(a);
		toast("更新失败");
		assertEquals(pic, s(user, "pic"));
	}

	@Test
	public void schoolChosenFromRegionAndList() {
		user.remove("universityname");
		ActivityController<PersonInfoActivity> pc = personInfo();
		tap(pc.get(), R.id.school_ll);
		Intent i = started(pc.get(), RegionListActivity.class);
		pc.pause().stop();
		RegionListActivity r = open(RegionListActivity.class, i).get();
		BaseListviewFragment regions = list(r);
		Await.until(() -> regions.getAdapterCount() == 3);
		// Position 0 is the list header, so position 1 is the first region, whose code is passed
		// on as the extra.
		regions.listView.performItemClick(null, 1, 0);
		i = started(r, UniversityListActivity.class);
		assertEquals("500000", i.getStringExtra("code"));

		ActivityController<UniversityListActivity> uc = open(UniversityListActivity.class, i);
		BaseListviewFragment schools = list(uc.get());
		Await.until(() -> schools.getAdapterCount() == 2);
		View footer = footer(schools);
		// Both schools are already loaded, so a footer tap shows the all-loaded hint.
		tap(footer);
		assertEquals("已全部加载", ((TextView) footer.findViewById(R.id.footer_hint_text)).getText().toString());
		// Position 2 is the second school after the header, which is saved as universityid "2".
		schools.listView.performItemClick(null, 2, 0);
		toast("更新成功");
		assertTrue(uc.get().isFinishing());
		uc.pause();
		// Picking a school finishes the university list and, once it pauses, the region list as
		// well.
		assertTrue(r.isFinishing());
		assertEquals("西南大学", s(user, "universityname"));
		assertEquals("2", s(user, "universityid"));
		pc.restart().start().resume();
		assertEquals("西南大学", text(pc.get(), R.id.school_tv));

		user.remove("universityname");
		// Sending from the nav bar of a new university list with the same intent also stores the
		// school, which was cleared just before.
		send(open(UniversityListActivity.class, i).get());
		Await.until(() -> "西南大学".equals(s(user, "universityname")));
	}

	@Test
	public void firstPhoneBoundWithCodeAfterWrongCodeRefused() {
		String phone = "13983000091";
		user.remove("phone");
		ActivityController<PersonInfoActivity> pc = personInfo();
		// With no phone on the record the screen shows 未绑定, and a mobile tap leads to
		// UnbindPhoneActivity rather than BindPhoneActivity.
		assertEquals("未绑定", text(pc.get(), R.id.mobile_tv));
		tap(pc.get(), R.id.mobile_ll);
		Intent i = started(pc.get(), UnbindPhoneActivity.class);
		pc.pause().stop();
		UnbindPhoneActivity u = open(UnbindPhoneActivity.class, i).get();
		type(u, R.id.pd_01_et, phone);
		tap(u, R.id.code_tv);
		toast("验证码已发送");
		// A made-up seven-digit code must be refused without storing a phone; the real code is
		// then read from the outbox for that number.
		type(u, R.id.pd_02_et, "1234567");
		tap(u, R.id.sure_bind_tv);
		toast("验证码错误或已过期");
		assertFalse(user.has("phone"));
		type(u, R.id.pd_02_et, campus.outbox(phone));
		tap(u, R.id.sure_bind_tv);
		Await.until(u::isFinishing);
		assertEquals(phone, s(user, "phone"));
		pc.restart().start().resume().windowFocusChanged(true);
		assertEquals(phone, text(pc.get(), R.id.mobile_tv));
	}

	@Test
	public void boundPhoneChangedThroughTheChain() {
		String phone = "13983000092";
		ActivityController<PersonInfoActivity> pc = personInfo();
		tap(pc.get(), R.id.mobile_ll);
		// With a phone bound, the change runs through BindPhoneActivity, then
		// NewBindPhoneActivity, which is given old_mobile, then NewBindCodeActivity.
		Intent i = started(pc.get(), BindPhoneActivity.class);
		pc.pause().stop();
		BindPhoneActivity b = open(BindPhoneActivity.class, i).get();
		assertEquals("您绑定的手机号:" + PHONE, text(b, R.id.bindPhone_tv));
		tap(b, R.id.sure_tv);
		i = started(b, NewBindPhoneActivity.class);
		assertEquals(PHONE, i.getStringExtra("old_mobile"));
		NewBindPhoneActivity n = open(NewBindPhoneActivity.class, i).get();
		type(n, R.id.new_phone_et, phone);
		tap(n, R.id.sure_tv);
		ActivityController<NewBindCodeActivity> cc = open(NewBindCodeActivity.class, started(n, NewBindCodeActivity.class));
		assertEquals("您绑定的手机号:" + phone, text(cc.get(), R.id.bindPhone_tv));
		tap(cc.get(), R.id.code_tv);
		toast("验证码已发送");
		type(cc.get(), R.id.new_phone_et, campus.outbox(phone));
		tap(cc.get(), R.id.sure_tv);
		Await.until(cc.get()::isFinishing);
		cc.pause();
		// Once the code screen has finished and paused, both earlier screens of the chain are
		// finishing too.
		assertTrue(b.isFinishing() && n.isFinishing());
		assertEquals(13, shadowOf(b).getResultCode()); // set before finish hands it on
		assertEquals(phone, s(user, "phone"));
		pc.restart().start().resume().windowFocusChanged(true);
		assertEquals(phone, text(pc.get(), R.id.mobile_tv));
	}

	@Test
	public void securityQuestionsBound() {
		user.remove("questionid1");
		campus.list("securityquestions").add(Campus.obj("id", 9, "desc", "您的班级是？")); // more than eight
		PersonInfoActivity a = personInfo().get();
		assertEquals("未绑定", text(a, R.id.mibao_tv));
		tap(a, R.id.mibao_ll);
		BindSecurityQuestionActivity q = open(BindSecurityQuestionActivity.class,
				started(a, BindSecurityQuestionActivity.class)).get();
		Spinner s1 = (Spinner) q.findViewById(R.id.spinner1), s2 = (Spinner) q.findViewById(R.id.spinner2);
		// The added question makes nine entries in each spinner.
		Await.until(() -> s1.getCount() == 9 && s2.getCount() == 9);
		assertEquals("您小学班主任的名字是？", s1.getItemAtPosition(2));
		// Selected positions are stored as position plus one: position 2 becomes questionid "3"
		// and position 5 becomes "6".
		s1.setSelection(2);
		s2.setSelection(5);
		type(q, R.id.textView_answer, "李老师");
		type(q, R.id.textView_answer2, "旺财");
		tap(q, R.id.sure_bt);
		Await.until(q::isFinishing);
		assertEquals("3 李老师 6 旺财", s(user, "questionid1") + " " + s(user, "answer1") + " "
				+ s(user, "questionid2") + " " + s(user, "answer2"));
		assertEquals("已绑定", text(personInfo().get(), R.id.mibao_tv));
	}

	@Test
	public void passwordChecksItsFourFields() {
		ModifyPasswordActivity m = open(ModifyPasswordActivity.class, null).get();
		// Each row sets all three fields and names the expected toast; filling one more field per
		// row makes each check fire in turn, from an empty old password to a mismatched repeat.
		String[][] steps = {{"", "", "", "请输入密码"}, {"abc123", "", "", "请输入新密码"},
				{"abc123", "xyz789", "", "请再次输入密码"}, {"abc123", "xyz789", "xyz788", "两次输入密码不同"}};
		for (String[] s : steps) {
			type(m, R.id.input_et01, s[0]);
			type(m, R.id.input_et02, s[1]);
			type(m, R.id.input_et03, s[2]);
			send(m);
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the four refused tries may change the stored password.
		assertEquals("abc123", s(user, "password"));
	}

	@Test
	public void passwordChangedAndNewOneLogsIn() {
		PersonInfoActivity a = personInfo().get();
		tap(a, R.id.modify_pd);
		ModifyPasswordActivity m = open(ModifyPasswordActivity.class, started(a, ModifyPasswordActivity.class)).get();
		type(m, R.id.input_et01, "abc123");
		type(m, R.id.input_et02, "xyz789");
		type(m, R.id.input_et03, "xyz789");
		send(m);
		Await.until(m::isFinishing);
		assertEquals("xyz789", s(user, "password"));

		// A login with the new password finishing the login screen shows that the change took
		// effect.
		LoginActivity l = open(LoginActivity.class, new Intent().putExtra("flag", 0)).get();
		type(l, R.id.mobile_et, PHONE);
		type(l, R.id.pd_et, "xyz789");
		tap(l, R.id.login_bt);
		Await.until(l::isFinishing);
	}

	@Test
	public void nicknameChangedBackToUserCentre() {
		ModifyNickActivity n = open(ModifyNickActivity.class, null).get();
		send(n);
		assertEquals(n.getString(R.string.please_input_nick), ShadowToast.getTextOfLatestToast());
		// Surrounding spaces are typed to check that the nickname is saved trimmed.
		type(n, R.id.nick_et, " 小明同学 ");
		send(n);
		// The start is awaited first because started() asserts at once; the main screen is
		// expected to open on tab 3.
		Await.until(() -> shadowOf(n).peekNextStartedActivity() != null);
		assertEquals(3, started(n, MainActivity.class).getIntExtra("show_tab", -1));
		assertEquals("小明同学", s(user, "nickname"));
	}

	@Test
	public void noticesPageMarkReadAndOpen() {
		// Marks every notice unread so that the read flags after loading can be checked.
		for (JsonElement e : campus.list("notices")) e.getAsJsonObject().addProperty("read", 0);
		NoticeActivity a = open(NoticeActivity.class, null).get();
		BaseListviewFragment notices = list(a);
		// The first page holds ten notices; a footer tap loads the eleventh, and after that every
		// notice is marked read.
		Await.until(() -> notices.getAdapterCount() == 10);
		tap(footer(notices));
		Await.until(() -> notices.getAdapterCount() == 11);
		for (JsonElement e : campus.list("notices")) assertEquals(1, e.getAsJsonObject().get("read").getAsInt());

		notices.listView.performItemClick(null, 1, 0);
		NoticeDetailActivity d = open(NoticeDetailActivity.class, started(a, NoticeDetailActivity.class)).get();
		assertEquals("毕业生信息核对", text(d, R.id.mNoticeTitle));
		assertEquals("2026-09-11 09:00", text(d, R.id.mNoticeTime));
		assertEquals("毕业生信息核对，详情请留意学院通知。", text(d, R.id.mNoticeContent));
	}

	@Test
	public void noNoticesToasts103() {
		// User 99 is added only if missing and has no notices, so the screen answers with the
		// no-notices toast.
		if (campus.find("users", "userid", "99") == null) {
			campus.list("users").add(Campus.obj("userid", 99, "token", "t99"));
		}
		ClientInfoConfig.getInstance(RuntimeEnvironment.getApplication()).setUserId("99");
		ClientInfoConfig.getInstance(RuntimeEnvironment.getApplication()).setToken("t99");
		open(NoticeActivity.class, null);
		toast("暂无通知");
		// Resetting stops the second wait from being met by the first toast; the second screen is
		// created, started, stopped and destroyed but still expected to toast.
		ShadowToast.reset();
		Robolectric.buildActivity(NoticeActivity.class).create().start().stop().destroy();
		toast("暂无通知");
	}

	@Test
	public void phoneBindAnsweredAfterTheScreenClosed() {
		user.remove("phone");
		ActivityController<UnbindPhoneActivity> u = open(UnbindPhoneActivity.class, null);
		type(u.get(), R.id.pd_01_et, "13983000094");
		tap(u.get(), R.id.code_tv);
		toast("验证码已发送");
		type(u.get(), R.id.pd_02_et, campus.outbox("13983000094"));
		tap(u.get(), R.id.sure_bind_tv);
		// The screen is destroyed right after the bind tap, yet once Start.busy() reports false
		// the phone must still be stored.
		u.pause().stop().destroy();
		Await.until(() -> !Start.busy());
		assertEquals("13983000094", s(user, "phone"));
	}
}
