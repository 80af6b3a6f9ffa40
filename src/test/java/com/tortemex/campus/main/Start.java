package com.tortemex.campus.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.campus.activitys.WelcomeActivity;
import com.tortemex.campus.chb.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

/**
 * The start: with the stand-ins running, launches WelcomeActivity as the launcher would, plays the taps
 * (-Dtaps="..."; each a view id name, a text on the screen, name=text, name=@sms:PHONE, "back", "alarm"
 * or "relaunch") and prints each screen's title and visible texts. It does the host's part: it opens the
 * activities, services and dialogs the app starts, closes what the app finishes and hands on its result,
 * and answers the gallery, the camera and the crop screen with a picture.
 *   mvn -q test -Dtest=Start [-Dtaps="iv_welcome1 iv_welcome2 以后再说 tab_rb_2 tab_rb_3 tab_rb_4"]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final String PATH = "iv_welcome1 iv_welcome2 以后再说 tab_rb_2 tab_rb_3 tab_rb_4";
	final Application app = RuntimeEnvironment.getApplication();
	static final File PICTURE = new File("stubs/data/files/showpic/p1.png");
	final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
	final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	final Map<Activity, IntentForResult> asked = new HashMap<>(); // each screen and the start that opened it
	final Set<Notification> shown = new HashSet<>();
	int toasts;

	@Test
	public void start() throws Exception {
		StandIns.start();
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
		open(new IntentForResult(launcher, -1));
		settle();
		for (String tap : System.getProperty("taps", PATH).trim().split("\\s+")) {
			if (stack.isEmpty()) break;
			System.out.println("\n>>> " + tap);
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			tap(tap);
			settle();
		}
	}

	void tap(String tap) throws Exception {
		Activity a = stack.peek().get();
		if (tap.equals("back")) { a.onBackPressed(); return; }
		if (tap.equals("alarm")) { alarm(); return; }
		if (tap.equals("relaunch")) { // the user closes every screen and starts the app again; its data stays
			while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
			open(new IntentForResult(launcher, -1));
			return;
		}
		String[] typed = tap.split("=", 2); // name=text types text into the view with that id
		int id = a.getResources().getIdentifier(typed[0], "id", a.getPackageName());
		View v = null;
		for (View root : windows()) if (v == null) v = find(root, id, tap);
		if (v == null) { System.out.println("(nothing to tap: " + tap + ")"); return; }
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View hit = null; // a finger on it lands on the top clickable view there, or on the list row; the nearest first
		for (View p = v; typed.length == 1 && hit == null && p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			hit = under(p, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		if (hit != null) v = hit;
		if (!v.isEnabled()) System.out.println("(" + typed[0] + " is disabled)");
		else if (typed.length == 2) ((TextView) v).setText(typed[1].startsWith("@sms:") ? StandIns.campus().outbox(typed[1].substring(5)) : typed[1]);
		else if (!v.isClickable() && v.getParent() instanceof AbsListView) { // a finger on a list row
			AbsListView list = (AbsListView) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else v.performClick();
	}

	/** What a finger at (x, y) in the window lands on within view: the top clickable view there, or a list row. */
	static View under(View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		if (!view.isShown() || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			View child = under(((ViewGroup) view).getChildAt(i), x, y);
			if (child != null) return child;
		}
		return view.isClickable() || view.getParent() instanceof AbsListView ? view : null;
	}

	/** Moves the clock to the next alarm set with AlarmManager and fires it. */
	void alarm() {
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = am.peekNextScheduledAlarm();
		if (next == null) { System.out.println("(no alarm set)"); return; }
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next.getTriggerAtMs() - ShadowSystem.currentTimeMillis())));
		am.fireAlarm(next);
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
			for (int i = 0, quiet = 0; i < 500 && quiet < 3; i++) { // a thread just started may show no frame yet
				quiet = busy() ? 0 : quiet + 1;
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			changed = busy(); // idling may have sent a request
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, next).create().startCommand(0, 1);
				changed = true;
			}
			IntentForResult started;
			while (!stack.isEmpty() && (started = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null) { open(started); changed = true; }
			while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
				Activity done = stack.pop().pause().stop().destroy().get();
				if (!stack.isEmpty()) back(stack.peek(), asked.remove(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				changed = true;
			}
		}
		show();
	}

	/** The main looper has work due, or a thread other than this one runs the app's code. */
	public static boolean busy() {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) return true;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : t.getValue())
				if (t.getKey() != Thread.currentThread() && f.getClassName().matches("com\\.(tortemex|privira)\\..*")) return true;
		return false;
	}

	void open(IntentForResult r) throws Exception {
		Intent intent = r.intent;
		if (intent.getComponent() == null) { if (!picture(r)) System.out.println("(the system would handle: " + intent + ")"); return; }
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			for (ActivityController<? extends Activity> c : stack)
				if (cls == MainActivity.class && c.get().getClass() == cls) { // singleTask: clear the top, deliver the intent
					boolean below = stack.peek() != c;
					while (stack.peek() != c) stack.pop().pause().stop().destroy();
					c.newIntent(intent);
					if (below) back(c, null, 0, null);
					return;
				}
			if (!stack.isEmpty()) stack.peek().pause().stop();
			stack.push(Robolectric.buildActivity(cls, intent).setup());
			asked.put(stack.peek().get(), r);
		} catch (Exception e) {
			System.out.println("(could not open " + intent.getComponent().getShortClassName() + ": " + e + ")");
		}
	}

	/** Brings a stopped screen back: the result of the start it made, if it asked for one, then resumed with window focus. */
	static void back(ActivityController<? extends Activity> c, IntentForResult r, int resultCode, Intent data) {
		c.restart().start();
		if (r != null && r.requestCode >= 0) shadowOf(c.get()).callOnActivityResult(r.requestCode, resultCode, data);
		c.resume().windowFocusChanged(true);
	}

	/** Answers the gallery, the camera and the crop screen as a phone's would, with a picture from stubs/data/files. */
	boolean picture(IntentForResult r) throws Exception {
		String action = String.valueOf(r.intent.getAction());
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = new Intent();
		if (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK)) {
			if (!"image/*".equals(r.intent.getType())) return false;
			data.setData(Uri.fromFile(PICTURE));
		} else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("com.android.camera.action.CROP")) {
			if (out != null) Files.copy(PICTURE.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) data = null;
		} else return false;
		back(stack.peek().pause().stop(), r, Activity.RESULT_OK, data);
		return true;
	}

	/** The phone's media provider, as far as the platform's MediaStore.scanFile calls it: the scanned file's Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle found = new Bundle();
			found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return found;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The shown windows of the top screen, the top one first: its dialogs and pop-ups, then the screen itself. */
	List<View> windows() {
		List<View> out = new ArrayList<>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context owner = v.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
			// a screen's own window has the application's context; its dialogs and pop-ups have the screen's
			if (v.isShown() && (owner == stack.peek().get() || v == stack.peek().get().getWindow().getDecorView())) out.add(0, v);
		}
		return out;
	}

	void show() {
		if (stack.isEmpty()) { System.out.println("== (the app has closed)"); return; }
		Activity a = stack.peek().get();
		View screen = a.getWindow().getDecorView();
		TextView title = (TextView) find(screen, com.tortemex.campus.R.id.text_title, "\u0000");
		System.out.println("== " + a.getClass().getSimpleName() + ": " + (title != null ? title.getText() : a.getTitle()));
		System.out.println("   " + texts(screen, new ArrayList<String>()));
		for (View w : windows()) if (w != screen) System.out.println("   dialog: " + texts(w, new ArrayList<String>()));
		if (ShadowToast.shownToastCount() > toasts) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (shown.add(n)) System.out.println("   notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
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
