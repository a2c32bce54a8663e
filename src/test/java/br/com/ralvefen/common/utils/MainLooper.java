/*
 * Polls a condition and runs the main looper in between, failing after ten seconds.
 */
package br.com.ralvefen.common.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper, where Volley and AsyncTask deliver their results, until a condition holds.
 */
public class MainLooper {

	public static void runUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;

		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause lets background threads make progress before the queued main-thread tasks
			// run.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
