package com.tortemex.campus.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.campus.activitys.WelcomeActivity;
import com.tortemex.campus.chb.MainActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

/**
 * The start: with the stand-ins running, launches WelcomeActivity as the launcher would, plays the taps
 * (-Dtaps="..."; each a view id name, a text on the screen, or "back")
 * and prints each screen's title and visible texts. It does the host's part: it opens the activities,
 * services and dialogs the app starts, and closes what the app finishes.
 *   mvn -q test -Dtest=Start [-Dtaps="iv_welcome1 iv_welcome2 以后再说 tab_rb_2 tab_rb_3 tab_rb_4"]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final String PATH = "iv_welcome1 iv_welcome2 以后再说 tab_rb_2 tab_rb_3 tab_rb_4";
	final Application app = RuntimeEnvironment.getApplication();
	final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	int toasts, notes;

	@Test
	public void start() throws Exception {
		StandIns.start();
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class));
		settle();
		for (String tap : System.getProperty("taps", PATH).trim().split("\\s+")) {
			if (stack.isEmpty()) break;
			System.out.println("\n>>> " + tap);
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			tap(tap);
			settle();
		}
	}

	void tap(String tap) {
		Activity a = stack.peek().get();
		if (tap.equals("back")) { a.onBackPressed(); return; }
		View root = dialog() != null ? dialog().getWindow().getDecorView() : a.getWindow().getDecorView();
		int id = a.getResources().getIdentifier(tap, "id", a.getPackageName());
		View v = find(root, id, tap);
		if (v == null) v = find(a.getWindow().getDecorView(), id, tap);
		if (v == null) { System.out.println("(nothing to tap: " + tap + ")"); return; }
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	static View find(View v, int id, String text) {
		if (!v.isShown()) return null;
		if (id != 0 && v.getId() == id) return v;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, text);
				if (f != null) return f;
			}
		return null;
	}

	/** Runs the app until it waits for nothing, doing the host's part for what it started. */
	void settle() throws Exception {
		boolean changed = true;
		while (changed) {
			for (int i = 0; i < 500 && busy(); i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20); }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			changed = busy(); // idling may have sent a request
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, next).create().startCommand(0, 1);
				changed = true;
			}
			while ((next = shadowOf(app).getNextStartedActivity()) != null) { open(next); changed = true; }
			while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
				stack.pop().pause().stop().destroy();
				if (!stack.isEmpty()) stack.peek().restart().start().resume();
				changed = true;
			}
		}
		show();
	}

	static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("Request")) return true;
		return false;
	}

	void open(Intent intent) {
		if (intent.getComponent() == null) { System.out.println("(the system would handle: " + intent + ")"); return; }
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			for (ActivityController<? extends Activity> c : stack)
				if (cls == MainActivity.class && c.get().getClass() == cls) { // singleTask: clear the top, deliver the intent
					while (stack.peek() != c) stack.pop().pause().stop().destroy();
					c.newIntent(intent);
					return;
				}
			if (!stack.isEmpty()) stack.peek().pause().stop();
			stack.push(Robolectric.buildActivity(cls, intent).setup());
		} catch (Exception e) {
			System.out.println("(could not open " + intent.getComponent().getShortClassName() + ": " + e + ")");
		}
	}

	/** The dialog showing over the top screen, if any. */
	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		Context owner = d == null ? null : d.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
		return d != null && d.isShowing() && owner == stack.peek().get() ? d : null;
	}

	void show() {
		if (stack.isEmpty()) { System.out.println("== (the app has closed)"); return; }
		Activity a = stack.peek().get();
		TextView title = (TextView) find(a.getWindow().getDecorView(), com.tortemex.campus.R.id.text_title, "\u0000");
		System.out.println("== " + a.getClass().getSimpleName() + ": " + (title != null ? title.getText() : a.getTitle()));
		System.out.println("   " + texts(a.getWindow().getDecorView(), new ArrayList<String>()));
		if (dialog() != null) System.out.println("   dialog: " + texts(dialog().getWindow().getDecorView(), new ArrayList<String>()));
		if (ShadowToast.shownToastCount() > toasts) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (; notes < all.size(); notes++)
			System.out.println("   notification: " + all.get(notes).extras.get(Notification.EXTRA_TEXT));
	}

	static List<String> texts(View v, List<String> out) {
		if (!v.isShown() || v.getHeight() == 0) return out;
		CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v instanceof ImageView ? v.getContentDescription() : null;
		if (v instanceof EditText && t.length() == 0 && ((EditText) v).getHint() != null) t = "[" + ((EditText) v).getHint() + "]";
		if (t != null && t.length() > 0) out.add(v instanceof ImageView ? "[" + t + "]" : t.toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
