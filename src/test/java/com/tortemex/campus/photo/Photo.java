package com.tortemex.campus.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.utils.ClientInfoConfig;

import org.robolectric.RuntimeEnvironment;

/** Helpers for the photo-sharing tests: session, list rows, texts, started screens. */
class Photo {
	static void session(String uid, String token) {
		ClientInfoConfig c = ClientInfoConfig.getInstance(RuntimeEnvironment.getApplication());
		c.setUserId(uid);
		c.setToken(token);
	}

	static void login() {
		session("1", "seed-token-1");
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview01);
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Waits for at least n data rows. */
	static ListView rows(Activity a, int n) {
		Await.until(() -> list(a) != null && rows(list(a)) >= n);
		return list(a);
	}

	/** A fresh view of data row i, bound by the list's own adapter. */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The data row whose view shows the text under id. */
	static int find(ListView lv, int id, String text) {
		for (int i = 0; i < rows(lv); i++) if (text.equals(text(row(lv, i), id))) return i;
		throw new AssertionError("no row with " + text);
	}

	static void click(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i + lv.getHeaderViewsCount(), i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the screen to start c (e.g. from a worker thread), skipping other started intents. */
	static Intent awaitStarted(Activity a, Class<?> c) {
		Intent[] found = new Intent[1];
		Await.until(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(c.getName())) throw new AssertionError("not started: " + c + " but " + i);
		return i;
	}
}
