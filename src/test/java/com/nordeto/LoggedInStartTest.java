/*
 * Starts the splash screen with the login flag, institute and user already stored. It checks that
 * the splash hands over to the dashboard and finishes itself, and that the settings fetch then
 * rewrites the stored title, interface name, help label and school size.
 */
package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.AnimationScreen;
import com.nordeto.ui.MainDashBoardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoggedInStartTest extends AppTestCase {

	/** A registered user's start: getdetails refreshes the institute's settings, and the dashboard opens. */
	@Test
	public void startWhileLoggedInRefreshesTheSettingsAndOpensTheDashboard() throws Exception {
		Preferences.setPreference(app, PrefEntity.IS_LOGIN, true);
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, "69");
		Preferences.setPreference(app, PrefEntity.USER_ID, "1");

		AnimationScreen splash = Robolectric.buildActivity(AnimationScreen.class).setup().get();
		assertEquals(MainDashBoardActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The title is written some time after the dashboard starts, so it is awaited. The other
		// three keys are read only after that, on the assumption that the same refresh writes
		// them.
		waitFor(() -> Preferences.getPreference(app, "custom_app_title").equals("Northfield Safe"));
		assertEquals("interface5", Preferences.getPreference(app, "application_name"));
		assertEquals("Get Help", Preferences.getPreference(app, "get_help_label"));
		assertEquals("large_school", Preferences.getPreference(app, "school_size"));
	}
}
