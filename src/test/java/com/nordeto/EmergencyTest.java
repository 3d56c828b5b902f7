package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordeto.fragment.Call911Fragment;
import com.nordeto.fragment.CallPublicSafetyFragment;
import com.nordeto.fragment.ChatFragment;
import com.nordeto.fragment.EmergencyModeFragment;
import com.nordeto.fragment.GetEmrgencyFragment;
import com.nordeto.fragment.OCCShieldDashboardFragment;
import com.nordeto.fragment.TextPublicSafetyFragment;
import com.nordeto.fragment.WhatEmergencyFragment;
import com.nordeto.model.Incidents_typesAdapter;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.Activity_Emergency_Mode;
import com.nordeto.ui.MainDashBoardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Get help, the panic countdown and call, and emergency mode. WhatEmergencyFragment and
 * TextPublicSafetyFragment are opened by nothing in the app: they are started in the dashboard's
 * container as a caller would.
 */
public class EmergencyTest extends AppTestCase {

	private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
	/** What every screen asks for at its start (BaseActivity), phone calls among them. */
	private static final String[] STARTUP = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
			Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/** The same and location: what a user who allows everything has granted. */
	private static final String[] STARTUP_AND_LOCATION = {Manifest.permission.CAMERA,
			Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, LOCATION};

	/**
	 * View animations run as on a device, only while drawn (the dashboard here is not): the
	 * countdown's digit animates on every tick, and running those frames would run the clock on.
	 */
	@Before
	public void animateOnlyWhenDrawn() {
		ShadowView.setUseRealViewAnimations(true);
	}

	// ------------------------------------------------------------------ the panic's start

	/** Get Help at a small school: each control opens the countdown in its own mode, for that panic only. */
	@Test
	public void getHelpAtSmallSchoolCallsCampusSafetyOr911() throws Exception {
		signIn("70");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);

		assertEquals(Uri.parse("tel:5550211"), panicFromGetHelp(R.id.iv_call_campus_safety).getData());
		assertEquals("callcampussafety", panic().get("api_name"));

		ActivityController<MainDashBoardActivity> controller = dashboard();
		assertEquals(Uri.parse("tel:911"), panicFromGetHelp(controller, R.id.iv_call_911).getData());
		// Back from the call, emergency mode reports the panic just sent.
		controller.pause().resume();
		waitFor(() -> shown(controller.get()) instanceof EmergencyModeFragment);
		assertEquals("PanicbuttonIns", panic().get("api_name"));
		waitFor(() -> reports(Preferences.getPreference(app, "ID_PANIC")).size() == 1);

		// A later panic, straight from a large school's dashboard, calls the number the server gives.
		signIn("69");
		MainDashBoardActivity dashboard = dashboard().get();
		dashboard.findViewById(R.id.getHelpButton).performClick();
		waitFor(() -> shown(dashboard) instanceof CallPublicSafetyFragment);
		assertEquals(Uri.parse("tel:5550100"), countdownCall().getData());
		assertEquals("PanicbuttonIns", panic().get("api_name"));
	}

	/** The countdown lists the incident types, then sends the panic with the latest fix and calls. */
	@Test
	public void callPublicSafetySendsTheLatestFixAndCalls() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		ActivityController<MainDashBoardActivity> controller = dashboard();
		MainDashBoardActivity dashboard = controller.get();
		dashboard.findViewById(R.id.getHelpButton).performClick();
		ListView types = awaitIncidentTypes(dashboard);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals("[Assault, Theft, Medical emergency, Fire]", names(types).toString());
		assertEquals("4", text(dashboard, R.id.CountTextView));

		// One second takes the countdown from 4 to 3.
		idleFor(1000);
		assertEquals("3", text(dashboard, R.id.CountTextView));
		// The fix arrives with 3 s left; the panic must carry it, not one from before.
		fix(40.7484, -73.9857);
		idleFor(16);
		// Nothing is started before the countdown ends.
		assertNull(shadowOf(app).peekNextStartedActivity());

		assertEquals(Uri.parse("tel:5550100"), countdownCall().getData());
		Map<String, Object> panic = panic();
		// The same value that choosing campus police stores as PANIC_ENTRY.
		assertEquals("3", panic.get("panictype"));
		assertEquals("40.7484", panic.get("latitude"));
		assertEquals("-73.9857", panic.get("longitude"));

		controller.pause().resume();
		waitFor(() -> shown(dashboard) instanceof EmergencyModeFragment);
	}

	/** Cancel stops the countdown: the user is told nothing was reported, and nothing is. */
	@Test
	public void cancelReportsNothing() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		MainDashBoardActivity dashboard = dashboard().get();
		dashboard.findViewById(R.id.getHelpButton).performClick();
		awaitIncidentTypes(dashboard);

		dashboard.findViewById(R.id.CounterCancelButton).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Your incident has not been reported to Northfield University Public Safety",
				shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 5 s is past the 4 s countdown, so a call would have been placed had Cancel not stopped
		// it.
		idleFor(5000);

		assertTrue(shown(dashboard) instanceof OCCShieldDashboardFragment);
		assertNull(shadowOf(app).getNextStartedActivity());
		// An empty ID_PANIC means no panic was stored.
		assertEquals("", Preferences.getPreference(app, "ID_PANIC"));
	}

	/** A reply the screens can't use (an institute the server doesn't know) dials 911 and leaves. */
	@Test
	public void aFailedReplyDials911() throws Exception {
		// The server doesn't know institute 99, so every reply fails.
		signIn("99");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		MainDashBoardActivity dashboard = dashboard().get();
		for (Fragment screen : new Fragment[] {new CallPublicSafetyFragment(), new Call911Fragment(),
				new TextPublicSafetyFragment()}) {
			// Stored before each screen, so every screen starts from the same entry whatever the
			// previous one left.
			Preferences.setPreference(app, "PANIC_ENTRY", "3");
			open(dashboard, screen);
			if (screen instanceof CallPublicSafetyFragment) // its incident types fail first, as in the 4 s a user waits
				waitFor(() -> app.getString(R.string.something_wrong_alert).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(screen.getClass().getSimpleName(), Uri.parse("tel:911"), countdownCall().getData());
			waitFor(() -> shown(dashboard) instanceof OCCShieldDashboardFragment);
		}
	}

	// ------------------------------------------------------------------ emergency mode

	/**
	 * Emergency mode reports the panic live every 3 s and sends each fix; Back and a wrong PIN
	 * leave it on, the stored PIN deactivates it.
	 */
	@Test
	public void emergencyModeReportsUntilThePinDeactivatesIt() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		MainDashBoardActivity dashboard = emergencyModeFromDashboard().get();
		String panicId = Preferences.getPreference(app, "ID_PANIC");

		assertLiveReportsAndFixes(panicId);

		dashboard.onBackPressed();
		assertTrue(shown(dashboard) instanceof EmergencyModeFragment);
		// A wrong PIN clears the field and keeps emergency mode on.
		enterPin(dashboard, "9999");
		assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(dashboard, R.id.edEmergencyPin));
		assertTrue(shown(dashboard) instanceof EmergencyModeFragment);

		enterPin(dashboard, "1234");
		waitFor(() -> shown(dashboard) instanceof OCCShieldDashboardFragment);
		assertEquals("Deactivated", backend.panicRecord(panicId).get("status"));
	}

	/** Once the server ends a panic the reports stop; the next emergency mode reports again. */
	@Test
	public void emergencyModeStopsReportingWhenTheServerEndsThePanic() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		emergencyModeFromDashboard();
		String first = Preferences.getPreference(app, "ID_PANIC");
		waitFor(() -> reports(first).size() == 1);
		// The first report's reply must arrive before the panic is ended, or that report could
		// already see it ended and the count below would be off by one.
		settle();
		backend.endPanic(first);
		idleFor(3000);
		waitFor(() -> reports(first).size() == 2);
		settle();
		// After the end, the second report is the last: three more 3 s ticks pass and no report is
		// added.
		idleFor(9000);
		settle();
		assertEquals(2, reports(first).size());

		emergencyModeFromDashboard();
		String second = Preferences.getPreference(app, "ID_PANIC");
		// Each emergency mode starts a new panic with its own id.
		assertFalse(first.equals(second));
		idleFor(3000);
		// A new panic reports again, at 0 and at 3 s, so the stop applied only to the ended panic.
		waitFor(() -> reports(second).size() == 2);
	}

	/** Without location, emergency mode asks for it and can still be deactivated with the PIN. */
	@Test
	public void emergencyModeWithoutLocationAsksForItAndStillDeactivates() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP);
		MainDashBoardActivity dashboard = emergencyModeFromDashboard().get();
		String panicId = Preferences.getPreference(app, "ID_PANIC");

		// The user allows location when asked.
		ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
		assertEquals(LOCATION, request.requestedPermissions[0]);
		shadowOf(app).grantPermissions(LOCATION);
		dashboard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		fix(40.7411, -73.9897);
		// A short idle lets the fix reach the screen before it is checked.
		idleFor(16);
		waitFor(() -> locations(panicId).size() == 1);

		enterPin(dashboard, "1234");
		waitFor(() -> shown(dashboard) instanceof OCCShieldDashboardFragment);
		assertEquals("Deactivated", backend.panicRecord(panicId).get("status"));
	}

	// ------------------------------------------------------------------ the other screens

	/** "What is your emergency?": campus police, 911, and the text chat with the stored location. */
	@Test
	public void whatEmergencyOpensEachWay() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		MainDashBoardActivity dashboard = dashboard().get();
		open(dashboard, new WhatEmergencyFragment());
		assertEquals("What is your emergency?", dashboard.tvScreenTitle.getText().toString());

		dashboard.findViewById(R.id.iv_define_campuspolice).performClick();
		idleFor(100);
		waitFor(() -> shown(dashboard) instanceof CallPublicSafetyFragment);
		assertEquals("3", Preferences.getPreference(app, "PANIC_ENTRY"));
		fix(40.7411, -73.9897);
		idleFor(16);
		dashboard.onBackPressed();
		waitFor(() -> shown(dashboard) instanceof WhatEmergencyFragment);

		dashboard.findViewById(R.id.iv_select_call_911).performClick();
		idleFor(100);
		waitFor(() -> shown(dashboard) instanceof Call911Fragment);
		assertEquals("2", Preferences.getPreference(app, "PANIC_ENTRY"));
		dashboard.onBackPressed();
		waitFor(() -> shown(dashboard) instanceof WhatEmergencyFragment);

		dashboard.findViewById(R.id.iv_select_text).performClick();
		idleFor(100);
		waitFor(() -> shown(dashboard) instanceof ChatFragment);
		// The chat URL carries the institute and user from sign-in and the fix last sent.
		assertEquals(backend.url() + "/ireport_chat_app_view.php?inst_id=69&userid=1&lat=40.7411&long=-73.9897",
				shown(dashboard).getArguments().getString("URL"));
	}

	/** Call 911 from "What is your emergency?": the countdown, the panic, the call, emergency mode. */
	@Test
	public void call911SendsThePanicCallsAndEntersEmergencyMode() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		MainDashBoardActivity dashboard = dashboard().get();
		open(dashboard, new WhatEmergencyFragment());
		dashboard.findViewById(R.id.iv_select_call_911).performClick();
		idleFor(100);
		waitFor(() -> shown(dashboard) instanceof Call911Fragment);

		assertEquals(Uri.parse("tel:5550100"), countdownCall().getData());
		assertEquals("2", panic().get("panictype"));
		waitFor(() -> shown(dashboard) instanceof EmergencyModeFragment);
	}

	/**
	 * Text public safety sends the panic and calls, then the emergency-mode activity reports it
	 * every 3 s and sends each fix; Back and a wrong PIN leave it on, and it closes when the server
	 * ends the panic.
	 */
	@Test
	public void textPublicSafetyThenEmergencyModeActivity() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		ActivityController<Activity_Emergency_Mode> controller =
				Robolectric.buildActivity(Activity_Emergency_Mode.class, textPublicSafety()).setup();
		Activity_Emergency_Mode emergency = controller.get();
		String panicId = Preferences.getPreference(app, "ID_PANIC");

		assertLiveReportsAndFixes(panicId);

		emergency.onBackPressed();
		// Back doesn't close the emergency-mode activity.
		assertFalse(emergency.isFinishing());
		enterPin(emergency, "9999");
		assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
		assertFalse(emergency.isFinishing());

		backend.endPanic(panicId);
		idleFor(3000);
		// Three live reports were counted earlier; the fourth is the one sent after the end, and
		// the next tick closes the activity.
		waitFor(() -> reports(panicId).size() == 4);
		settle();
		idleFor(3000);
		assertTrue(emergency.isFinishing());
		controller.destroy();
	}

	/**
	 * Location taken away during the call: the emergency-mode activity asks for it, and the PIN
	 * deactivates it.
	 */
	@Test
	public void emergencyModeActivityWithoutLocationAsksForItAndDeactivates() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		Intent intent = textPublicSafety();
		// Location is denied only after the panic was sent, so that just the emergency-mode
		// activity runs without it.
		shadowOf(app).denyPermissions(LOCATION);
		ActivityController<Activity_Emergency_Mode> controller =
				Robolectric.buildActivity(Activity_Emergency_Mode.class, intent).setup();
		Activity_Emergency_Mode emergency = controller.get();
		String panicId = Preferences.getPreference(app, "ID_PANIC");

		// The activity asks for location itself, even though the panic was sent with it.
		assertEquals(LOCATION, shadowOf(emergency).getLastRequestedPermission().requestedPermissions[0]);
		enterPin(emergency, "1234");
		waitFor(emergency::isFinishing);
		assertEquals("Deactivated", backend.panicRecord(panicId).get("status"));
		controller.destroy();
	}

	// ------------------------------------------------------------------ when things go wrong

	/** Without location, the 911 and text screens ask for it and still count down, report and call. */
	@Test
	public void panicScreensWithoutLocationAskForItAndStillReport() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP);
		// With no fix, the screens send the stored latitude, as the last assertion checks.
		Preferences.setPreference(app, "latitude", "40.7411");
		for (Fragment screen : new Fragment[] {new Call911Fragment(), new TextPublicSafetyFragment()}) {
			Preferences.setPreference(app, "PANIC_ENTRY", "2");
			MainDashBoardActivity dashboard = dashboard().get();
			open(dashboard, screen);
			assertEquals(LOCATION, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
			// The permission request is itself a started activity; cleared here, the next one read
			// is the call.
			shadowOf(app).clearNextStartedActivities(); // the permission screen
			idleFor(5000);
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			// Started activities are read latest first, so for the text screen the emergency-mode
			// activity comes before the call.
			Intent call = nextStarted();
			if (screen instanceof TextPublicSafetyFragment) // the emergency-mode activity, started after the call
				call = nextStarted();
			assertEquals(Uri.parse("tel:5550100"), call.getData());
			assertEquals("40.7411", panic().get("latitude"));
		}
	}

	/** A panic request that gets no reply (a page the server lacks) dials 911 and leaves, as a failed reply does. */
	@Test
	public void aPanicRequestWithoutReplyDials911() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		MainDashBoardActivity dashboard = dashboard().get();
		// The trailing "?" keeps the form of the server URL stored at sign-in.
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/gone.php?");
		for (Fragment screen : new Fragment[] {new CallPublicSafetyFragment(), new Call911Fragment(),
				new TextPublicSafetyFragment()}) {
			Preferences.setPreference(app, "PANIC_ENTRY", "3");
			open(dashboard, screen);
			assertEquals(screen.getClass().getSimpleName(), Uri.parse("tel:911"), countdownCall().getData());
			waitFor(() -> shown(dashboard) instanceof OCCShieldDashboardFragment);
		}
	}

	/** A screen closed while its requests are out drops their replies: no call and no crash. */
	@Test
	public void aPanicScreenClosedBeforeTheReplyDropsIt() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		for (Fragment screen : new Fragment[] {new CallPublicSafetyFragment(), new Call911Fragment(),
				new TextPublicSafetyFragment()}) {
			Preferences.setPreference(app, "PANIC_ENTRY", "3");
			ActivityController<MainDashBoardActivity> controller = dashboard();
			int panics = backend.panics().size();
			// Holding the backend's lock keeps it from answering until the screen has been
			// destroyed, so every reply arrives at a screen that is gone.
			synchronized (backend) { // the stand-in answers once the screen is gone
				open(controller.get(), screen);
				idleFor(5000);
				controller.pause().stop().destroy();
			}
			// Waiting for exactly one more panic shows the request went out and was answered, so
			// an empty result below means the reply was dropped rather than never sent.
			waitFor(() -> backend.panics().size() == panics + 1);
			// The lock is released and the panic is stored, but the reply still has to reach the
			// main looper; the pause lets it be posted and the idle runs it.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(screen.getClass().getSimpleName(), shadowOf(app).getNextStartedActivity());
		}
	}

	/** A deactivation without the server's answer leaves emergency mode on and reporting; the PIN then deactivates it. */
	@Test
	public void emergencyModeStaysOnUntilTheServerAnswersTheDeactivation() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		MainDashBoardActivity dashboard = emergencyModeFromDashboard().get();
		String panicId = Preferences.getPreference(app, "ID_PANIC");
		waitFor(() -> reports(panicId).size() == 1);
		settle();

		// A page the server lacks makes the deactivation fail: emergency mode stays on and keeps
		// reporting.
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/gone.php?");
		enterPin(dashboard, "1234");
		settle();
		assertTrue(shown(dashboard) instanceof EmergencyModeFragment);
		assertEquals(app.getString(R.string.something_wrong_alert), ShadowToast.getTextOfLatestToast());

		// The working server URL again, so the next report and the PIN go through.
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/911_cellular.php?");
		idleFor(3000);
		waitFor(() -> reports(panicId).size() == 2);
		settle();
		enterPin(dashboard, "1234");
		waitFor(() -> shown(dashboard) instanceof OCCShieldDashboardFragment);
		// The failed deactivation added no report; only the one that succeeded shows as
		// Deactivated.
		assertEquals("[Live, Live, Deactivated]", reports(panicId).toString());
	}

	/** Emergency mode closed by the system ends its location updates, also within its first 3 s. */
	@Test
	public void emergencyModeEndsItsLocationUpdatesWithTheScreen() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		ActivityController<MainDashBoardActivity> controller = emergencyModeFromDashboard();
		// By 3 s emergency mode has registered for location updates.
		idleFor(3000);
		assertEquals(1, locationListeners().size());
		controller.pause().stop().destroy();
		assertTrue(locationListeners().isEmpty());

		// Destroyed within its first 3 s, emergency mode must not register updates when its
		// delayed start comes due.
		emergencyModeFromDashboard().pause().stop().destroy();
		idleFor(3000);
		assertTrue(locationListeners().isEmpty());
	}

	private List<android.location.LocationListener> locationListeners() {
		return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners();
	}

	// ------------------------------------------------------------------ helpers

	/** What choosing the institute and registering left stored: seed user 1, PIN 1234. */
	private void signIn(String instituteId) {
		// Only institute 70 is set up as the small school; every other id gets the large school's
		// name and application.
		boolean small = "70".equals(instituteId);
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, instituteId);
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/911_cellular.php?");
		Preferences.setPreference(app, PrefEntity.SERVER_URL, backend.url() + "/");
		Preferences.setPreference(app, PrefEntity.CUSTOM_WELCOME,
				small ? "Lakeside Campus Security" : "Northfield University Public Safety");
		Preferences.setPreference(app, PrefEntity.APPLICATION_NAME, small ? "student_shield" : "interface5");
		Preferences.setPreference(app, PrefEntity.USER_ID, "1");
		Preferences.setPreference(app, PrefEntity.PIN_NOS, "1234");
	}

	/** The dashboard, resumed but not drawn, once it has loaded the institute's settings. */
	private ActivityController<MainDashBoardActivity> dashboard() throws Exception {
		ActivityController<MainDashBoardActivity> controller =
				Robolectric.buildActivity(MainDashBoardActivity.class).create().start().postCreate(null).resume();
		// The dashboard shows a dialog while it loads the institute's settings; it is ready once
		// that dialog is hidden.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return controller;
	}

	private Intent panicFromGetHelp(int control) throws Exception {
		return panicFromGetHelp(dashboard(), control);
	}

	/** Get Help on the dashboard, then the control: the call the countdown ends in. */
	private Intent panicFromGetHelp(ActivityController<MainDashBoardActivity> controller, int control) throws Exception {
		MainDashBoardActivity dashboard = controller.get();
		dashboard.findViewById(R.id.getHelpButton).performClick();
		waitFor(() -> shown(dashboard) instanceof GetEmrgencyFragment);
		dashboard.findViewById(control).performClick();
		waitFor(() -> shown(dashboard) instanceof CallPublicSafetyFragment);
		return countdownCall();
	}

	/** A panic from the dashboard's Get Help; back from the call, emergency mode is on. */
	private ActivityController<MainDashBoardActivity> emergencyModeFromDashboard() throws Exception {
		ActivityController<MainDashBoardActivity> controller = dashboard();
		controller.get().findViewById(R.id.getHelpButton).performClick();
		// The call itself isn't checked here; it only has to be placed.
		countdownCall();
		// Pausing and resuming stands for the user coming back from the call.
		controller.pause().resume();
		waitFor(() -> shown(controller.get()) instanceof EmergencyModeFragment);
		return controller;
	}

	/** Text public safety in the dashboard's container: after the call, the activity it starts. */
	private Intent textPublicSafety() throws Exception {
		MainDashBoardActivity dashboard = dashboard().get();
		Preferences.setPreference(app, "PANIC_ENTRY", "3");
		open(dashboard, new TextPublicSafetyFragment());
		idleFor(5000);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The call, then the emergency-mode activity (started activities are read latest first).
		Intent intent = nextStarted();
		assertEquals(Activity_Emergency_Mode.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.parse("tel:5550100"), nextStarted().getData());
		waitFor(() -> shown(dashboard) instanceof OCCShieldDashboardFragment);
		return intent;
	}

	/** Starts a screen in the dashboard's container, on the back stack, as a caller would. */
	private void open(MainDashBoardActivity dashboard, Fragment screen) throws Exception {
		dashboard.getSupportFragmentManager().beginTransaction()
				.replace(R.id.myMainLinearLayout, screen, screen.getClass().getSimpleName())
				.addToBackStack(screen.getClass().getSimpleName()).commit();
		// Compared by identity, so only this instance being shown counts, not an earlier screen of
		// the same class.
		waitFor(() -> shown(dashboard) == screen);
	}

	/** Lets the 4 s countdown run out: the call placed once the server has answered. */
	private Intent countdownCall() throws Exception {
		// 5 s is longer than the 4 s countdown, so the countdown has always run out.
		idleFor(5000);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call;
	}

	private ListView awaitIncidentTypes(MainDashBoardActivity dashboard) throws Exception {
		waitFor(() -> shown(dashboard) instanceof CallPublicSafetyFragment);
		ListView types = (ListView) dashboard.findViewById(R.id.lv_incidents_types);
		waitFor(() -> types.getAdapter() != null);
		return types;
	}

	/** Live reports at 0, 3 and 6 s: one per tick; then two fixes, each sent in turn. */
	private void assertLiveReportsAndFixes(String panicId) throws Exception {
		// 6 s of ticks gives the reports at 0, 3 and 6 s; three or more are awaited because a
		// later tick may already be on its way.
		idleFor(6000);
		waitFor(() -> reports(panicId).size() >= 3);
		settle();
		assertEquals("[Live, Live, Live]", reports(panicId).toString());
		fix(40.7411, -73.9897);
		idleFor(16);
		fix(40.7420, -73.9880);
		idleFor(16);
		waitFor(() -> locations(panicId).size() == 2);
		assertEquals("40.7411 -73.9897", where(locations(panicId).get(0)));
		// The stored values print without trailing zeros: 40.7420 reads 40.742 and -73.9880 reads
		// -73.988.
		assertEquals("40.742 -73.988", where(locations(panicId).get(1)));
	}

	private static void enterPin(Activity screen, String pin) {
		((EditText) screen.findViewById(R.id.edEmergencyPin)).setText(pin);
		screen.findViewById(R.id.btnDeactiveEmergency).performClick();
	}

	private Map<String, Object> panic() {
		return backend.panicRecord(Preferences.getPreference(app, "ID_PANIC"));
	}

	@SuppressWarnings("unchecked")
	private List<Object> reports(String panicId) {
		Map<String, Object> panic = backend.panicRecord(panicId);
		// No record yet gives an empty list, so polling can start before the panic reaches the
		// server.
		return panic == null ? Collections.emptyList() : (List<Object>) panic.get("reports");
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> locations(String panicId) {
		return (List<Map<String, Object>>) (List<?>) backend.panicRecord(panicId).get("locations");
	}

	private static String where(Map<String, Object> location) {
		return location.get("latitude") + " " + location.get("longitude");
	}

	private static Fragment shown(MainDashBoardActivity dashboard) {
		return dashboard.getSupportFragmentManager().findFragmentById(R.id.myMainLinearLayout);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView types) {
		List<String> names = new ArrayList<String>();
		Incidents_typesAdapter adapter = (Incidents_typesAdapter) types.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(adapter.getItem(i).getIncident_name());
		return names;
	}

	/** Lets the requests the screens have sent in the background answer, and the answers arrive. */
	private void settle() throws Exception {
		ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool is idle only when no task is running and none is queued; the looper idle then
		// runs the replies that were posted to the main thread.
		waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------ location services off

	/** With location services off, emergency mode's delayed start passes and the PIN deactivates it. */
	@Test
	public void emergencyModeActivityWithLocationOffStillDeactivates() throws Exception {
		signIn("69");
		shadowOf(app).grantPermissions(STARTUP_AND_LOCATION);
		Intent intent = textPublicSafety();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off, so there is no source of fixes at all.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<Activity_Emergency_Mode> controller =
				Robolectric.buildActivity(Activity_Emergency_Mode.class, intent).setup();
		Activity_Emergency_Mode emergency = controller.get();
		String panicId = Preferences.getPreference(app, "ID_PANIC");

		// 3 s covers emergency mode's delayed start, so the PIN is entered after it has run with
		// no provider on.
		idleFor(3000);
		enterPin(emergency, "1234");
		waitFor(emergency::isFinishing);
		assertEquals("Deactivated", backend.panicRecord(panicId).get("status"));
		controller.destroy();
	}
}
