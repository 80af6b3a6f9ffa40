/*
 * Repeatedly drains the paused main looper and checks a condition every 20 ms, failing the test
 * with an AssertionError if the condition stays false for 15 seconds.
 */
package com.tortemex.campus;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Polls a condition while running the (paused) main looper. */
public class Await {
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 15 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
