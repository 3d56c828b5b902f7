package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.service.BackgroundCounterService;
import com.nordeto.ui.MainDashBoardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Friend Watch from the dashboard: the intro, the one-time safety check-in, the safety timer run
 * by BackgroundCounterService and its stop with the PIN.
 */
public class FriendWatchTest extends AppTestCase {

	/**
	 * Built once by openFriendWatch and reused, so each later call taps the tile on the same
	 * dashboard.
	 */
	private ActivityController<MainDashBoardActivity> mDashboardController;
	private MainDashBoardActivity mDashboard;
	/**
	 * Set only by runStartedService; stopServiceAsTheSystem destroys it, so a stop before any
	 * start fails on null.
	 */
	private ServiceController<BackgroundCounterService> mService;

	/** The seed user (PIN 1234, one emergency contact) signed in at institute 69, on the seed device. */
	@Before
	public void signedIn() {
		// ANDROID_ID is what the check-in sends as udid; checkInSendsStoredLocation expects this
		// value back.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "seed-device-1");
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, "69");
		Preferences.setPreference(app, PrefEntity.USER_ID, "1");
		// The URL ends in "?" because request parameters are appended straight after it.
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/911_cellular.php?");
		Preferences.setPreference(app, "application_name", "interface5");
		// Key/value pairs: the loop below steps by 2, so the array must keep an even length.
		String[] colours = {PrefEntity.COLOR_HEADER_R, "13", PrefEntity.COLOR_HEADER_G, "71", PrefEntity.COLOR_HEADER_B, "161",
				PrefEntity.COLOR_TEXT_R, "255", PrefEntity.COLOR_TEXT_G, "255", PrefEntity.COLOR_TEXT_B, "255"};
		for (int i = 0; i < colours.length; i += 2)
			Preferences.setPreference(app, colours[i], colours[i + 1]);
		Preferences.setPreference(app, PrefEntity.PIN_NOS, "1234");
		// True here lets the other tests reach Friend Watch without the intro; the intro test sets
		// it to false.
		Preferences.setPreference(app, "popup_message", true);
		// Fine location is granted so that the countdown and the service can register location
		// listeners, which the stop tests count.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// the device has a notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		// process-wide state a previous test may have left
		Consts.IS_FRIEND_WATCH_ALREADY_RUNNING = false;
		BackgroundCounterService.ISTimerRunning = false;
	}

	/** Intro until "Don't show again"; the stored description, the durations and the "?" help. */
	@Test
	public void introUntilDontShowAgainThenDescriptionDurationsAndHelp() throws Exception {
		// False makes the intro show on each opening until "Don't show again" is tapped.
		Preferences.setPreference(app, "popup_message", false);
		Preferences.setPreference(app, "describe_activity", "Evening run around the lake");

		openFriendWatch();
		Dialog intro = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Friend Watch", app.getString(R.string.friendwatch_alert), "Don't show this again",
				"Don't show again", "Continue"), texts(intro.getWindow().getDecorView()));
		// Continue only closes this intro. The next opening shows a new one.
		intro.findViewById(R.id.Continue).performClick();
		assertFalse(intro.isShowing());

		// Back returns to the service menu, where the Friend Watch tile can be tapped again.
		mDashboard.onBackPressed();
		openFriendWatch();
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(intro, again);
		again.findViewById(R.id.DontShowAgain).performClick();
		assertFalse(again.isShowing());

		mDashboard.onBackPressed();
		openFriendWatch();
		// A third opening shows no intro, so the latest dialog has no "Don't show again" button.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.DontShowAgain));

		// The description field is filled from the stored describe_activity.
		assertEquals("Evening run around the lake", ((EditText) mDashboard.findViewById(R.id.DiscribeEditText)).getText().toString());
		Spinner durations = (Spinner) mDashboard.findViewById(R.id.TimeSpinner);
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < durations.getCount(); i++)
			items.add(durations.getItemAtPosition(i));
		// The order matters: twentyMinutesRunsTwentyMinutes selects index 3, which is "20
		// Minutes".
		assertEquals(Arrays.asList("5 Minutes", "10 Minutes", "15 Minutes", "20 Minutes", "30 Minutes", "45 Minutes", "1 Hour"), items);

		mDashboard.findViewById(R.id.ibChooseFrequQuestionMark).performClick();
		assertEquals(Arrays.asList("Safety check-in allows you to broadcast your current location to emergency contacts "
				+ "through SMS. There is no tracking, just a one-time location ping", "OK"),
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	/** Safety Check-In sends the stored location and the device; the server alerts the user's contact. */
	@Test
	public void checkInSendsStoredLocation() throws Exception {
		Preferences.setPreference(app, "latitude", "40.7128");
		Preferences.setPreference(app, "longitude", "-74.006");
		openFriendWatch();

		mDashboard.findViewById(R.id.CheckInButton).performClick();
		// The reply is asynchronous, so the toast appears only after the backend answers.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Message successfully sent to your emergency contacts.", ShadowToast.getTextOfLatestToast());
		Map<String, Object> checkIn = backend.checkIns().get(0);
		assertEquals(Arrays.asList("seed-device-1", "40.7128", "-74.006", true),
				Arrays.asList(checkIn.get("udid"), checkIn.get("latitude"), checkIn.get("longitude"), checkIn.get("sent")));
	}

	/** A device the server knows no contacts for gets the failure toast; offline nothing is sent. */
	@Test
	public void checkInFailsForUnknownDeviceAndOffline() throws Exception {
		// The server has no contacts for this id, so it answers with a failure. The toast text is
		// matched exactly as the app spells it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "unknown-device");
		openFriendWatch();
		mDashboard.findViewById(R.id.CheckInButton).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Message failed to sent.", ShadowToast.getTextOfLatestToast());

		// A null active network counts as offline. The check-in is refused before any request, so
		// the backend count stays at 1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		mDashboard.findViewById(R.id.CheckInButton).performClick();
		assertEquals(app.getString(R.string.check_internet_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.checkIns().size());
	}

	/** A check-in whose screen is closed before the reply: its progress dialog goes with it, and the reply is dropped. */
	@Test
	public void checkInClosedBeforeTheReplyDropsIt() throws Exception {
		Preferences.setPreference(app, "latitude", "40.7128");
		openFriendWatch();
		// The click and the destroy must both stay inside this block, or the reply can land first.
		synchronized (backend) { // the stand-in answers once the screen is gone
			mDashboard.findViewById(R.id.CheckInButton).performClick();
			mDashboardController.pause().stop().destroy();
		}
		// Destroying the screen also dismisses its progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The request has reached the backend. Waiting in real time and then running the main
		// looper gives a late reply the chance to show a toast, and none may appear.
		waitFor(() -> backend.checkIns().size() == 1);
		Thread.sleep(500);
		idleFor(10);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Start stores the description and duration, opens the countdown and the service's cron; the
	 * service's ticks show on the countdown, which reopening Friend Watch goes back to.
	 */
	@Test
	public void startTimerOpensCronAndCountdown() throws Exception {
		openFriendWatch();
		((EditText) mDashboard.findViewById(R.id.DiscribeEditText)).setText("Walking home");
		mDashboard.findViewById(R.id.StartTimerButton).performClick();
		idleFor(10);
		assertTrue(screen().contains("Friend Watch is running"));
		assertEquals("Walking home", Preferences.getPreference(app, "describe_activity"));
		// With no selection changed, the first spinner item is stored as its label text.
		assertEquals("5 Minutes", Preferences.getPreference(app, "safetycheck_times"));
		// the user leaves the app and comes back before the first tick: the countdown listens once
		mDashboardController.pause().resume();
		// Pause and resume must not register a second receiver. Exactly one receiver listens for
		// the timer updates.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Consts.TIMER_UPDATE_LISTENER)).size());

		// The app only asks for the service to start; the test runs it here from that intent.
		String cronId = runStartedService();
		assertEquals(Arrays.asList("open", "5"), Arrays.asList(backend.cron(cronId).get("state"), backend.cron(cronId).get("timeduration")));
		idleFor(1000);
		// One second after the start of a 5-minute timer: 5:00 - 0:01 = 4:59.
		assertEquals("4:59", countdown());

		mDashboard.onBackPressed();
		// Back leaves Friend Watch for the menu while the timer keeps running.
		assertTrue(mDashboard.findViewById(R.id.rv_service_type_menu).isShown());
		openFriendWatch();
		idleFor(1000);
		// Reopening shows the running countdown one second later, and it still has a single
		// receiver.
		assertEquals("4:58", countdown());
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Consts.TIMER_UPDATE_LISTENER)).size());
	}

	/**
	 * The running timer posts the location every 120 s, notifies at 3:00 and 1:00 and ends with the
	 * dialog and the expiry post; nothing is posted after the end.
	 */
	@Test
	public void timerPostsLocationNotifiesAndEnds() throws Exception {
		Preferences.setPreference(app, "describe_activity", "Walking home");
		openFriendWatch();
		String cronId = startTimer();
		fix(40.715, -74.0065);
		// The location updates repeat every 120 s, so 120 s of looper time covers one of them.
		idleFor(120000);
		// the post at 120 s carries the fix (whether the one at 0 s reached the cron depends on its id's reply)
		waitFor(() -> "40.715".equals(((Map<?, ?>) locations(cronId).get(locations(cronId).size() - 1)).get("latitude")));
		// 5:00 - 2:00 = 3:00, which is when the first notification comes.
		assertEquals("3:00", countdown());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Safety Check", shadowOf(notifications).getAllNotifications().get(0).tickerText);

		// Cleared so that the count of 1 below can only be the 1:00 notification.
		notifications.cancelAll();
		idleFor(120000);
		assertEquals("1:00", countdown());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		idleFor(60000);
		// At zero the countdown shows "00:00", not the m:ss form used while running.
		assertEquals("00:00", countdown());
		assertEquals(Arrays.asList(app.getString(R.string.app_name), app.getString(R.string.alert_msg), "Ok"),
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// The expiry post closes the cron as "expired" and carries the stored description.
		waitFor(() -> "expired".equals(backend.cron(cronId).get("state")));
		assertEquals("Walking home", backend.cron(cronId).get("describe_activity"));
		// 240 s covers two more 120 s update periods. The sleep gives any late request time to
		// reach the backend, and none may arrive.
		idleFor(240000);
		Thread.sleep(500);
		assertEquals(0, backend.cron(cronId).get("refused"));
	}

	/** The stored PIN and Stop end the service, its posts and the location updates, and close the cron. */
	@Test
	public void stopButtonWithPinStopsTimerAndReturnsToDashboard() throws Exception {
		openFriendWatch();
		String cronId = startTimer();
		idleFor(5000);

		((EditText) mDashboard.findViewById(R.id.edGetPin)).setText("1234");
		mDashboard.findViewById(R.id.btnStop).performClick();
		// The app only requests the stop. Destroying the service here ends its posts and releases
		// its location listener.
		stopServiceAsTheSystem();
		waitFor(() -> "Stopped...".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(mDashboard.findViewById(R.id.rv_service_type_menu).isShown());
		assertEquals("closed", backend.cron(cronId).get("state"));
		assertTrue(locationManagerListeners().isEmpty());

		// Two more 120 s periods with no post after the stop.
		idleFor(240000);
		Thread.sleep(500);
		assertEquals(0, backend.cron(cronId).get("refused"));
		openFriendWatch();
		// Reopening shows the setup again, not the countdown.
		assertTrue(screen().contains("Start Timer"));
	}

	/** The keyboard's Done with the stored PIN stops as Stop does; Friend Watch then opens its setup again. */
	@Test
	public void keyboardDoneWithPinStopsTimerAndFriendWatchStartsAfresh() throws Exception {
		openFriendWatch();
		String cronId = startTimer();
		idleFor(5000);

		EditText pin = (EditText) mDashboard.findViewById(R.id.edGetPin);
		pin.setText("1234");
		// Done on the PIN field is handled as the Stop button is.
		pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// the countdown's own location updates end at once, the service's when it is destroyed
		assertEquals(1, locationManagerListeners().size());
		stopServiceAsTheSystem();
		assertTrue(locationManagerListeners().isEmpty());
		waitFor(() -> "Stopped...".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(mDashboard.findViewById(R.id.rv_service_type_menu).isShown());
		assertEquals("closed", backend.cron(cronId).get("state"));

		openFriendWatch();
		assertTrue(screen().contains("Start Timer"));
	}

	/** A wrong 4-digit PIN and a PIN of another length leave the timer running. */
	@Test
	public void wrongPinAndInvalidPinKeepTheTimerRunning() throws Exception {
		openFriendWatch();
		startTimer();
		EditText pin = (EditText) mDashboard.findViewById(R.id.edGetPin);

		pin.setText("9999");
		mDashboard.findViewById(R.id.btnStop).performClick();
		assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
		// A wrong PIN clears the field.
		assertEquals("", pin.getText().toString());

		// Two digits are rejected as invalid before the PIN is compared.
		pin.setText("12");
		pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());

		// Neither attempt asked for the service to stop.
		assertNull(shadowOf(app).getNextStoppedService());
		idleFor(1000);
		assertEquals("4:59", countdown());
	}

	/** "20 Minutes" (matched without regard to case) runs a 20-minute timer and cron. */
	@Test
	public void twentyMinutesRunsTwentyMinutes() throws Exception {
		openFriendWatch();
		((Spinner) mDashboard.findViewById(R.id.TimeSpinner)).setSelection(3);
		idleFor(10);
		String cronId = startTimer();
		assertEquals("20", backend.cron(cronId).get("timeduration"));
		idleFor(1000);
		// 20:00 - 0:01 = 19:59.
		assertEquals("19:59", countdown());
	}

	/** Opens the dashboard once, then taps its Friend Watch tile. */
	private void openFriendWatch() {
		if (mDashboard == null) {
			mDashboardController = Robolectric.buildActivity(MainDashBoardActivity.class).setup();
			mDashboard = mDashboardController.get();
		}
		idleFor(100);
		// find returns the view that shows the label; the click goes to its parent.
		View tile = find(mDashboard.findViewById(R.id.rv_service_type_menu), "Friend Watch");
		((View) tile.getParent()).performClick();
		idleFor(100);
	}

	/** Start Timer, then the service runs; returns the cron id. */
	private String startTimer() throws Exception {
		mDashboard.findViewById(R.id.StartTimerButton).performClick();
		idleFor(10);
		return runStartedService();
	}

	/** The service the app started runs and opens its cron; returns the cron id. */
	private String runStartedService() throws Exception {
		// getNextStartedService consumes the intent, so each start can be run only once.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundCounterService.class.getName(), started.getComponent().getClassName());
		mService = Robolectric.buildService(BackgroundCounterService.class, started).create().startCommand(0, 1);
		// The cron id is stored only once the backend replies, and it is empty until then.
		waitFor(() -> !Preferences.getPreference(app, PrefEntity.CRON_ID).isEmpty());
		return Preferences.getPreference(app, PrefEntity.CRON_ID);
	}

	/** The app asked to stop the service: the system destroys it. */
	private void stopServiceAsTheSystem() {
		// getNextStoppedService is null if the app never asked to stop, and the call then fails.
		assertEquals(BackgroundCounterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		mService.destroy();
	}

	private String countdown() {
		return ((TextView) mDashboard.findViewById(R.id.TimerTextView)).getText().toString();
	}

	private List<String> screen() {
		return texts(mDashboard.findViewById(R.id.myMainLinearLayout));
	}

	private List<?> locations(String cronId) {
		return (List<?>) backend.cron(cronId).get("locations");
	}

	private List<android.location.LocationListener> locationManagerListeners() {
		return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners();
	}
}
