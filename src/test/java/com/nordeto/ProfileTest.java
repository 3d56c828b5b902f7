/*
 * Tests the profile reached from the dashboard for user 1 at institute 69, with the preferences a
 * registration would leave. Each test opens the dashboard, taps the profile control and passes the
 * PIN screen that the dashboard starts. The PIN activity's result code is handed back to the
 * dashboard by the test itself. After that the tests check the pre-filled form, saving it to the
 * backend, the zone picker, and the noise-detection switch with its help dialog.
 */
package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.nordeto.fragment.OCCShieldDashboardFragment;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.ProfileAlertActivity;
import com.nordeto.ui.SelectZoneDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

public class ProfileTest extends AppTestCase {

	/** The seed user 1 as its registration on this device left the prefs. */
	@Before
	public void registered() throws Exception {
		// These permissions are granted before any activity starts, so permission checks in the
		// profile flow find them already granted.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "seed-device-1");
		String server = backend.url() + "/api/911_cellular.php?";
		// The entries alternate key and value, and the loop below stores them two at a time.
		String[] prefs = {PrefEntity.INSTITUTE_ID, "69", PrefEntity.INSTITUTE_SERVER_URL, server, PrefEntity.USER_ID, "1",
				"application_name", "interface5", PrefEntity.ZONE_ID, "1", PrefEntity.ZONE_NAME, "North Campus",
				"first_name", "Alex", "last_name", "Morgan", "DOBS", "4/12/1998", "MOBILE_NOS", "(555) 010-9999",
				"EMAILS", "alex.morgan@northfield.example", "PIN_NOS", "1234", "mobile_carrier_id", "1",
				"mobile_carrier_name", "Verizon", "HEIGHTS", "5.10", "GENDERS", "Female", "EYE_COLORS", "Brown",
				"BLOOD_TYPES", "AB-", "CONTACT_NAME", "Sam Morgan:: :: ", "CONTACT_NUMBER", "5550177:: :: ",
				PrefEntity.COLOR_HEADER_R, "13", PrefEntity.COLOR_HEADER_G, "71", PrefEntity.COLOR_HEADER_B, "161",
				PrefEntity.COLOR_TEXT_R, "255", PrefEntity.COLOR_TEXT_G, "255", PrefEntity.COLOR_TEXT_B, "255"};
		for (int i = 0; i < prefs.length; i += 2)
			Preferences.setPreference(app, prefs[i], prefs[i + 1]);
		Preferences.setPreference(app, PrefEntity.IS_LOGIN, true);
		// The zone list is fetched from the backend's getZone call for institute 69 and stored as
		// raw text. The Scanner's "\A" delimiter makes the whole stream one token, and the try
		// block closes the stream afterwards.
		try (InputStream zones = new URL(server + "api_name=getZone&inst_id=69").openStream()) {
			Preferences.setPreference(app, "zone_array_list", new Scanner(zones, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** A wrong PIN is refused; Cancel leaves the profile for the dashboard. */
	@Test
	public void profileAsksForThePinAndCancelReturnsToTheDashboard() throws Exception {
		MainDashBoardActivity dashboard = openProfile();
		Intent pin = nextStarted();
		assertEquals(ProfileAlertActivity.class.getName(), pin.getComponent().getClassName());
		ProfileAlertActivity alert = Robolectric.buildActivity(ProfileAlertActivity.class, pin).setup().get();

		((EditText) alert.findViewById(R.id.edt_registration_pin)).setText("4321");
		alert.findViewById(R.id.Continue).performClick();
		assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
		// After a wrong PIN the screen stays open so the user can try again.
		assertFalse(alert.isFinishing());

		alert.findViewById(R.id.Cancel).performClick();
		assertTrue(alert.isFinishing());
		// The result is delivered by hand, with the PIN intent as the request, as the system would
		// deliver it to the dashboard.
		shadowOf(dashboard).receiveResult(pin, shadowOf(alert).getResultCode(), null);
		idleFor(10);
		assertFalse(dashboard.isFinishing());
		assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.myMainLinearLayout)
				instanceof OCCShieldDashboardFragment);
	}

	/** With the PIN the form shows the stored profile; Save sends it, stored picks included, and returns. */
	@Test
	public void savingTheProfileSendsTheStoredValuesAndReturns() throws Exception {
		MainDashBoardActivity dashboard = openProfile();
		unlock(dashboard);
		assertEquals("Alex", text(dashboard, R.id.edt_registration_first_name));
		assertEquals("Verizon", text(dashboard, R.id.edt_registration_mobile_carrier));
		assertEquals("North Campus", text(dashboard, R.id.edt_registration_notification_group));
		// The four fields are joined with spaces so one assertion checks them all together.
		assertEquals("5.10 Female Brown AB-", text(dashboard, R.id.edt_registration_height) + " "
				+ text(dashboard, R.id.edt_registration_gender) + " " + text(dashboard, R.id.edt_registration_eye_color)
				+ " " + text(dashboard, R.id.edt_blood_type));

		((EditText) dashboard.findViewById(R.id.edt_registration_weight)).setText("150");
		dashboard.findViewById(R.id.btn_registration_continue).performClick();
		// The weight is awaited as the sign that the save has reached the server. The other fields
		// are read after that.
		waitFor(() -> "150".equals(backend.user("1").get("weight")));
		Map<String, Object> user = backend.user("1");
		assertEquals("Alex Morgan", user.get("fullname"));
		// The carrier is sent as its stored id, "1", not as its name.
		assertEquals("1", user.get("mob_carrier"));
		// The stored blood type "AB-" is sent to the server as "AB neg".
		assertEquals("5.10|Female|Brown|AB neg", user.get("height") + "|" + user.get("gender") + "|"
				+ user.get("eyecolor") + "|" + user.get("blood_type"));
		waitFor(() -> dashboard.getSupportFragmentManager().findFragmentById(R.id.myMainLinearLayout)
				instanceof OCCShieldDashboardFragment);
	}

	/** The notification-group field opens the zone list once; the zones ticked there show in the field. */
	@Test
	public void notificationGroupOpensTheZoneListOnceAndShowsTheChoice() throws Exception {
		MainDashBoardActivity dashboard = openProfile();
		unlock(dashboard);
		// Focusing the field, without a click, is enough to open the zone list.
		dashboard.findViewById(R.id.edt_registration_notification_group).requestFocus();
		Intent zones = nextStarted();
		assertEquals(SelectZoneDialogActivity.class.getName(), zones.getComponent().getClassName());
		// A second nextStarted returning null shows the zone list was started only once.
		assertNull(nextStarted());

		ActivityController<SelectZoneDialogActivity> list = Robolectric.buildActivity(SelectZoneDialogActivity.class, zones).setup();
		ListView rows = (ListView) list.get().findViewById(R.id.lv_select_zone);
		// The ListView is filled so that getChildAt can reach its rows.
		shadowOf(rows).populateItems();
		// Row 1 is the second zone. The first zone, stored in the preferences, is still ticked.
		rows.getChildAt(1).findViewById(R.id.ll_institute_zone).performClick();
		list.pause();
		assertTrue(list.get().isFinishing());
		shadowOf(dashboard).receiveResult(zones, shadowOf(list.get()).getResultCode(), null);
		// The field lists the zone already stored and the newly ticked one, and the stored ids
		// follow the same order: "1,2".
		assertEquals("North Campus,South Campus", text(dashboard, R.id.edt_registration_notification_group));
		assertEquals("1,2", Preferences.getPreference(app, PrefEntity.ZONE_ID));
	}

	/** Where the institute allows it (admin_val "1"), the switch starts and stops noise detection; "?" explains it. */
	@Test
	public void noiseSwitchStartsAndStopsNoiseDetection() throws Exception {
		// With admin_val set to "1", the switch is offered.
		Preferences.setPreference(app, "admin_val", "1");
		MainDashBoardActivity dashboard = openProfile();
		unlock(dashboard);
		Switch noise = (Switch) dashboard.findViewById(R.id.mySwitch);
		noise.performClick();
		// The first click starts the noise service and the second stops it. The service is
		// identified by its class name as a string.
		assertEquals("com.nordeto.service.BackgroundNoise", shadowOf(app).getNextStartedService().getComponent().getClassName());
		noise.performClick();
		assertEquals("com.nordeto.service.BackgroundNoise", shadowOf(app).getNextStoppedService().getComponent().getClassName());

		dashboard.findViewById(R.id.tv_questionmark).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(texts(info.getWindow().getDecorView()).contains("Noise detection"));
		info.findViewById(R.id.btn_cancle).performClick();
		assertFalse(info.isShowing());
	}

	/** The dashboard, its profile control tapped: the profile shows and asks for the PIN. */
	private MainDashBoardActivity openProfile() throws Exception {
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class).setup().get();
		// Any dialog the dashboard shows while starting must close before the profile control is
		// tapped, and again after the tap.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		dashboard.findViewById(R.id.iv_profile).performClick();
		idleFor(10);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		idleFor(200);
		return dashboard;
	}

	/** The right PIN on the PIN screen. */
	private void unlock(MainDashBoardActivity dashboard) {
		Intent pin = nextStarted();
		ProfileAlertActivity alert = Robolectric.buildActivity(ProfileAlertActivity.class, pin).setup().get();
		((EditText) alert.findViewById(R.id.edt_registration_pin)).setText("1234");
		alert.findViewById(R.id.Continue).performClick();
		shadowOf(dashboard).receiveResult(pin, shadowOf(alert).getResultCode(), null);
		// The code is checked after it is handed over, so an assertion failure here still follows
		// the same delivery path as the other tests.
		assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
	}

	/**
	 * The view is cast to EditText, so this helper works only for EditText ids.
	 */
	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
