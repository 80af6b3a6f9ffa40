package com.tortemex.campus.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tortemex.campus.R;
import com.tortemex.campus.activitys.WelcomeActivity;
import com.tortemex.campus.chb.MainActivity;
import com.tortemex.campus.utils.ClientInfoConfig;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.StandIns;
import stubs.campus.Campus;

/** Starts the stand-ins, and the app from its launcher; taps and reads what was started. */
public class MainTestBase {
	final Application app = RuntimeEnvironment.getApplication();
	final Campus campus = StandIns.campus();
	ActivityController<MainActivity> controller;

	@Before
	public void startStandIns() {
		StandIns.start();
		campus.find("versions", "os", "1").addProperty("install", "0");
		campus.find("versions", "os", "1").addProperty("officialid", "2");
	}

	void login(boolean in) {
		ClientInfoConfig.getInstance(app).setUserId(in ? "1" : "");
		ClientInfoConfig.getInstance(app).setToken(in ? "seed-token-1" : "");
	}

	/** A later run of the launcher: WelcomeActivity goes straight on to MainActivity. */
	MainActivity launch() {
		app.getSharedPreferences("WelcomeActivity", 0).edit().putInt("WelcomeActivity", 1).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		controller = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		return controller.get();
	}

	static void tap(View v) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** The view of the main screen's fragment for tab 0..3, after tapping its radio button. */
	static View tab(MainActivity main, int index) {
		tap(main, new int[] {R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4}[index]);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("" + index);
		return f.getView();
	}

	/** The intent the app started last, checked to open the given screen. */
	Intent started(Class<?> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}
}
