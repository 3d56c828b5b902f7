package com.nordeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

/**
 * Runs each test against a fresh backend stand-in on a loopback port, with the app's setting
 * (system property nordeto.backend) pointing its network classes at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendStandIn backend;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		backend = BackendStandIn.start();
		// Set only after the backend has started, since its url carries the port it chose.
		// stopBackend clears it so no later test sees it.
		System.setProperty("nordeto.backend", backend.url());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		System.clearProperty("nordeto.backend");
		backend.stop();
	}

	/** Runs the main looper until the condition holds: Volley and AsyncTask answer from their own threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// A ten-second cap, so a condition that never holds fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs what the worker threads have posted back to the main looper before the check,
			// so their callbacks can make the condition true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 10 s");
			// A 20 ms pause gives the worker threads time to progress between checks.
			Thread.sleep(20);
		}
	}

	/** Lets the fake clock run on, as the user waits. */
	protected void idleFor(long millis) {
		// Advances the main looper's fake clock by millis and runs everything that falls due, such
		// as postDelayed callbacks. Real time does not pass.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** A GPS fix, as the device's location provider reports it. */
	protected void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The activity the app started last, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** A left swipe across the view, as a finger makes it. */
	protected static void swipeLeft(View view) {
		// All three events share the down time t. The move and the up come 50 and 100 ms later,
		// and x goes 400, 250, 100 at y 100: a 300-pixel drag to the left.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// A view that is invisible or gone hides its whole subtree, so its children are skipped as
		// well.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		// TextViews with empty text add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The shown TextView with exactly this text, or null. */
	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// Searches depth first in child order, so the first match wins when several views show the
		// same text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
