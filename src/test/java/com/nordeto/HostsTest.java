/*
 * Drives the organization-selection activity against the test backend. One test waits for the
 * activity's list adapter to fill, lays the list out and reads the row texts. The other grants
 * coarse location, hands the permission result to the activity, sends a location fix and checks
 * that latitude and longitude land in the preferences as strings.
 */
package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.nordeto.preferences.Preferences;
import com.nordeto.ui.SelectOrganizationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class HostsTest extends AppTestCase {

	/** The organization screen the tutorial opens lists the institution the backend serves. */
	@Test
	public void organizationSelectionListsTheBackendsInstitutions() throws Exception {
		final SelectOrganizationActivity activity = Robolectric.buildActivity(SelectOrganizationActivity.class,
				new Intent(app, SelectOrganizationActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_organizations);
		// The adapter is awaited rather than read at once, because it may still be unset or empty
		// right after setup.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// A ListView makes no row views until it is laid out; a 480 by 800 box lets texts(list)
		// find the rows.
		list.layout(0, 0, 480, 800);
		assertEquals(Arrays.asList("Northfield University"), texts(list));
	}

	/** Once the user grants location, the Play services client's fused fixes land in the prefs. */
	@Test
	public void grantedLocationFixesLandInThePrefs() throws Exception {
		SelectOrganizationActivity activity = Robolectric.buildActivity(SelectOrganizationActivity.class).setup().get();
		// The grant is recorded before the callback runs, so any permission check the activity
		// makes inside onRequestPermissionsResult sees it as granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		activity.onRequestPermissionsResult(501, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});

		fix(41.5, -72.25);
		idleFor(1000);

		// The fix's doubles are stored as text, so 41.5 reads back as "41.5" and -72.25 as
		// "-72.25".
		assertEquals("41.5", Preferences.getPreference(app, "latitude"));
		assertEquals("-72.25", Preferences.getPreference(app, "longitude"));
	}
}
