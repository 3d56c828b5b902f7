/*
 * Drives the organization screen under Robolectric: filtering the institute list, picking an
 * institute and its zones, and checking what Continue stores in preferences and which screen it
 * starts. Each test builds a fresh SelectOrganizationActivity and waits for its institute adapter.
 * Some tests pass replies straight to onTaskCompleted to check how they are parsed.
 */
package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.RegisterActivity;
import com.nordeto.ui.SelectOrganizationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelectOrganizationTest extends AppTestCase {

	/**
	 * Runs before each test, so the location permissions are already held when setup() creates and
	 * resumes the activity.
	 */
	@Before
	public void locationAllowed() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Search, tap the institute, tick two of its zones, Continue: its details are stored and registration opens. */
	@Test
	public void choosingAnInstituteAndZonesLeadsToRegistration() throws Exception {
		SelectOrganizationActivity activity = Robolectric.buildActivity(SelectOrganizationActivity.class).setup().get();
		ListView institutes = (ListView) activity.findViewById(R.id.lv_organizations);
		// Rows are read only once the adapter is non-null; before that, getAdapter().getCount()
		// would throw a NullPointerException.
		waitFor(() -> institutes.getAdapter() != null);

		EditText search = (EditText) activity.findViewById(R.id.edt_serach);
		search.setText("lake");
		// "lake" matches no listed institute, so the filtered adapter is empty.
		assertEquals(0, institutes.getAdapter().getCount());
		search.setText("north");
		shadowOf(institutes).populateItems();
		assertEquals("[Northfield University]", texts(institutes).toString());

		// Tapping row 0, the only match, stores the institute id at once, before any wait.
		shadowOf(institutes).performItemClick(0);
		assertEquals("69", Preferences.getPreference(app, PrefEntity.INSTITUTE_ID));
		ListView zones = (ListView) activity.findViewById(R.id.lv_notification_groups);
		waitFor(() -> zones.getAdapter() != null);
		shadowOf(zones).populateItems();
		assertEquals("[North Campus, South Campus, Residence Halls]", texts(zones).toString());
		// Rows 0 and 2 are ticked, so Continue must store "1,3" and "North Campus,Residence
		// Halls": list order, commas, no spaces.
		zones.getChildAt(0).findViewById(R.id.ll_institute_zone).performClick();
		zones.getChildAt(2).findViewById(R.id.ll_institute_zone).performClick();

		activity.findViewById(R.id.btn_continue).performClick();
		// The started activity is polled for rather than checked at once, since it need not exist
		// when performClick returns.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("1,3", Preferences.getPreference(app, PrefEntity.ZONE_ID));
		assertEquals("North Campus,Residence Halls", Preferences.getPreference(app, PrefEntity.ZONE_NAME));
		assertEquals("13 71 161", Preferences.getPreference(app, PrefEntity.COLOR_HEADER_R) + " "
				+ Preferences.getPreference(app, PrefEntity.COLOR_HEADER_G) + " "
				+ Preferences.getPreference(app, PrefEntity.COLOR_HEADER_B));
		// admin_val is awaited rather than asserted, as it may be written after the registration
		// screen has started.
		waitFor(() -> Preferences.getPreference(app, "admin_val").equals("1"));
	}

	/**
	 * Continue with no institute tapped shows a toast and starts nothing, even though the list has
	 * loaded.
	 */
	@Test
	public void continueWithoutAnInstituteAsksForOne() throws Exception {
		SelectOrganizationActivity activity = Robolectric.buildActivity(SelectOrganizationActivity.class).setup().get();
		ListView institutes = (ListView) activity.findViewById(R.id.lv_organizations);
		waitFor(() -> institutes.getAdapter() != null);

		activity.findViewById(R.id.btn_continue).performClick();
		assertEquals("Kindly select institute", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	/** The old chat counter answer is stored as the int that the dashboard's badge reads. */
	@Test
	public void chatCounterIsStoredAsAnInt() {
		SelectOrganizationActivity activity = Robolectric.buildActivity(SelectOrganizationActivity.class).setup().get();
		// The reply is passed in with code 17, and "3" arrives as a string. getInt would throw if
		// the value were stored as a String, and returns the default 0 if it is absent.
		activity.onTaskCompleted("[{\"chat\":\"3\"}]", 17);
		assertEquals(3, app.getSharedPreferences(Consts.PREFRENCES_FILE_NAME, 0).getInt("notification_chat_count", 0));
	}

	/** An institute listed without its app settings is still listed. */
	@Test
	public void instituteWithoutAppSettingsIsListed() throws Exception {
		SelectOrganizationActivity activity = Robolectric.buildActivity(SelectOrganizationActivity.class).setup().get();
		ListView institutes = (ListView) activity.findViewById(R.id.lv_organizations);
		waitFor(() -> institutes.getAdapter() != null);
		// The first array entry carries only success, and the second lacks the app setting keys.
		// Afterwards the list shows just this institute, so the reply replaces the earlier list.
		activity.onTaskCompleted("{\"AllInstitution_name\":[{\"success\":\"1\"},{\"inst_id\":\"69\","
				+ "\"inst_name\":\"Eastbrook College\",\"mass_notification_system\":\"1\"}]}", 1);
		shadowOf(institutes).populateItems();
		assertEquals("[Eastbrook College]", texts(institutes).toString());
	}

	/** A zone row that scrolling hands to another zone leaves the first zone ticked. */
	@Test
	public void reusedZoneRowKeepsTheTick() throws Exception {
		SelectOrganizationActivity activity = Robolectric.buildActivity(SelectOrganizationActivity.class).setup().get();
		ListView institutes = (ListView) activity.findViewById(R.id.lv_organizations);
		waitFor(() -> institutes.getAdapter() != null);
		shadowOf(institutes).populateItems();
		shadowOf(institutes).performItemClick(0);
		ListView zones = (ListView) activity.findViewById(R.id.lv_notification_groups);
		waitFor(() -> zones.getAdapter() != null);

		ListAdapter adapter = zones.getAdapter();
		View row = adapter.getView(0, null, zones);
		row.findViewById(R.id.ll_institute_zone).performClick();
		// Passing the same row as convertView rebinds it to zone 1, as a scrolling ListView would.
		adapter.getView(1, row, zones);
		// A new row for zone 0 must still be checked, so the tick has to be kept per zone and not
		// in the recycled view.
		assertTrue(((CheckBox) adapter.getView(0, null, zones).findViewById(R.id.cb_check_status)).isChecked());
	}
}
