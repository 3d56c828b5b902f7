package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BasicMapDemoActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.NotificationList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Services & Tips in both layouts, the shuttle screens and the crime and live maps. */
public class ServicesTipsTest extends ServicesTestCase {

	/** Grid: request transport asks for the institute's transport number and dials it. */
	@Test
	public void gridRequestTransportDialsTheContact() throws Exception {
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Services & Tips");
		tap(dashboard, "Request Transport");

		// A one-element array lets the lambda keep the intent it polled, because locals captured
		// by a lambda must be effectively final.
		Intent[] call = new Intent[1];
		waitFor(() -> (call[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_CALL, call[0].getAction());
		assertEquals("tel:5550144", call[0].getDataString());
	}

	/** Tiles: an institute without a transport number dials nothing. */
	@Test
	public void tileRequestTransportWithoutContactDialsNothing() throws Exception {
		MainDashBoardActivity dashboard = servicesTile(R.id.iv_define_request_transport);
		// The latest dialog is the progress shown while the contact number is fetched. Waiting for
		// it to close means the answer has been handled before checking that nothing was dialled.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());

		assertEquals(1, backend.calls("request_transport_contact_num"));
		assertNull(nextStarted());
	}

	/** Grid: the crime map opens the map screen, or the browser once the setting says external. */
	@Test
	public void gridCrimeMapOpensTheMapOrTheBrowser() throws Exception {
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Services & Tips");
		tap(dashboard, "Crime Map");
		Intent map = nextStarted();
		assertEquals(BasicMapDemoActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Crime Map", map.getStringExtra("title"));

		// The setting changes on the server only, so the dashboard sees it after it fetches
		// settings again.
		backend.setAppSetting("69", "crime_map_url_opt", "external");
		dashboard.onBackPressed();
		// Going back refetches the settings, which makes updateapp's second call; tapping before
		// that would still use the map screen.
		waitFor(() -> find(dashboard.getWindow().getDecorView(), "Services & Tips") != null
				&& backend.calls("updateapp") == 2 && !ShadowDialog.getLatestDialog().isShowing());
		tap(dashboard, "Services & Tips");
		tap(dashboard, "Crime Map");
		viewStarted(backend.url() + "/files/info.html");
	}

	/** Tiles: an external https crime map opens as it is stored. */
	@Test
	public void tileCrimeMapOpensHttpsUrlAsStored() throws Exception {
		// Set before the dashboard starts, so the first settings fetch already carries it.
		backend.setAppSetting("70", "crime_map_url", "https://maps.lakeside.example/crime");
		MainDashBoardActivity dashboard = servicesTile(R.id.iv_crime_map);

		viewStarted("https://maps.lakeside.example/crime");
	}

	/** Grid: an external shuttle opens its page in the browser. */
	@Test
	public void gridExternalShuttleOpensTheBrowser() throws Exception {
		backend.setAppSetting("69", "shuttle_view", "external");
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Services & Tips");
		tap(dashboard, "Campus Shuttle");

		viewStarted(backend.url() + "/files/info.html");
	}

	/** Grid: an external shuttle or crime map stored without a scheme opens as http. */
	@Test
	public void gridExternalPagesWithoutASchemeOpenAsHttp() throws Exception {
		backend.setAppSetting("69", "shuttle_view", "external");
		backend.setAppSetting("69", "shuttle_url", "shuttle.northfield.example/live");
		backend.setAppSetting("69", "crime_map_url_opt", "external");
		backend.setAppSetting("69", "crime_map_url", "maps.northfield.example/crime");
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Services & Tips");
		tap(dashboard, "Campus Shuttle");
		viewStarted("http://shuttle.northfield.example/live");
		tap(dashboard, "Crime Map");
		viewStarted("http://maps.northfield.example/crime");
	}

	/** Grid bell: a newer record without a type before one with it still opens the list. */
	@Test
	public void gridBellOpensTheListWhenARecordLacksItsType() throws Exception {
		backend.addNotification("1", "ireport", "Your report was answered");
		// Added after the ireport record. Only "ireport" may end up in notification_type; the
		// record without a type adds nothing.
		backend.addNotification("1", null, "Shelter in place");
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Services & Tips");
		// The bell is looked up in the view of the fragment held in myMainLinearLayout.
		dashboard.getSupportFragmentManager().findFragmentById(R.id.myMainLinearLayout).getView()
				.findViewById(R.id.iv_notification).performClick();
		idleFor(100);

		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		assertEquals(NotificationList.class.getName(), started[0].getComponent().getClassName());
		assertEquals(Arrays.asList("ireport"), Preferences.getPreferenceArray(app, "notification_type"));
	}

	/** The route request fails after a rotation: only the new shuttle screen says so. */
	@Test
	public void shuttleRequestFailingAfterRotationIsDropped() throws Exception {
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Services & Tips");
		// A socket on a free port that is never read from makes the route request fail. It is
		// closed only after recreate(), so the failure arrives after the rotation.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("nordeto.backend", "http://127.0.0.1:" + silent.getLocalPort());
			tap(dashboard, "Campus Shuttle");
			dashboard.recreate();
		}
		// Waits for the first toast, then gives any second toast from the old screen 500 ms of
		// real time and a main looper pass to appear.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		Thread.sleep(500);
		idleFor(100);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Route, location and its info, then the next three pickups after now (22:00), past midnight. */
	@Test
	public void shuttleSearchShowsNextThreePickupsPastMidnight() throws Exception {
		// Saved here and restored in finally, so later tests keep the default zone.
		TimeZone zone = TimeZone.getDefault();
		try {
			// Pickups are counted from local time. Setting the clock to 22:00 makes the three next
			// times wrap past midnight: 10:30 PM, 12:15 AM, 01:45 AM.
			TimeZone.setDefault(zoneWhereItIsNow(22, 0));
			MainDashBoardActivity dashboard = shuttle();
			pick(dashboard.findViewById(R.id.SelectBusRouteEditText), "Night Owl");
			pick(dashboard.findViewById(R.id.SelectBusLocationEditText), "Residence Halls");
			assertEquals(Arrays.asList("Night Owl", "Residence Halls", "Front of Hall B", "Search", "Back", "Shuttle"),
					texts(dashboard));

			tap(dashboard, "Search");
			assertEquals(Arrays.asList("10:30 PM", "12:15 AM", "01:45 AM", "View Live", "Back", "Shuttle Stops"),
					texts(dashboard));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Search asks for a route first, then for a bus stop location. */
	@Test
	public void searchWithNothingPickedAsksForRouteThenBus() throws Exception {
		MainDashBoardActivity dashboard = shuttle();
		tap(dashboard, "Search");
		// The route is checked before the location, so with nothing picked only the route message
		// shows.
		assertEquals("Plaease select bus route", ShadowToast.getTextOfLatestToast());

		pick(dashboard.findViewById(R.id.SelectBusRouteEditText), "Campus Loop");
		tap(dashboard, "Search");
		assertEquals("Plaease select bus", ShadowToast.getTextOfLatestToast());
	}

	/** View live: the live map places the bus from busCurrentLocation every 5 s until it closes. */
	@Test
	public void viewLiveTracksTheBusEveryFiveSecondsUntilClosed() throws Exception {
		MainDashBoardActivity dashboard = stops("Night Owl", "Residence Halls");
		tap(dashboard, "View Live");
		Intent live = nextStarted();
		assertEquals("2", live.getStringExtra("busid"));

		ActivityController<BasicMapDemoActivity> controller = Robolectric.buildActivity(BasicMapDemoActivity.class, live).setup();
		GoogleMap map = map(controller.get());
		// The bus marker is the second one; the camera must be centred on it.
		waitFor(() -> map.getMarkers().size() == 2);
		assertEquals(Arrays.asList("Back", "Live Tracking"), texts(controller.get()));
		Marker bus = map.getMarkers().get(1);
		assertEquals(new LatLng(40.7110, -74.0082), bus.getPosition());
		assertEquals(R.drawable.bus_tracker_small, bus.getIcon().getResourceId());
		assertEquals(bus.getPosition(), map.getCameraPosition().target);

		// After 5 s the second poll adds a third marker.
		idleFor(5000);
		waitFor(() -> map.getMarkers().size() == 3);
		controller.pause().stop().destroy();
		// Another 10 s idle and 500 ms of real time after destroy would allow two more polls.
		// Exactly 2 calls shows polling stopped when the screen closed.
		idleFor(10000);
		Thread.sleep(500);
		assertEquals(2, backend.calls("busCurrentLocation"));
	}

	/** View live as a link opens the live page, titled as the bus route map. */
	@Test
	public void viewLiveLinkOpensTheLivePage() throws Exception {
		// With link_to_url the live page loads in the dashboard's wvSupport web view instead of
		// the live map screen.
		backend.setAppSetting("69", "live_view_opt", "link_to_url");
		MainDashBoardActivity dashboard = stops("Campus Loop", "Main Library");
		tap(dashboard, "View Live");

		assertEquals("Bus Route Map", dashboard.tvScreenTitle.getText().toString());
		assertEquals(backend.url() + "/files/info.html",
				shadowOf((WebView) dashboard.findViewById(R.id.wvSupport)).getLastLoadedUrl());
	}

	/** Crime map: one coloured marker per report with its window, the user's own position, the camera. */
	@Test
	public void crimeMapShowsEachReportOnceWithItsWindow() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The user's fixed position, which must appear as both the first marker and the "You"
		// marker.
		fix(40.7125, -74.0061);
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Services & Tips");
		tap(dashboard, "Crime Map");

		BasicMapDemoActivity crimeMap = Robolectric.buildActivity(BasicMapDemoActivity.class, nextStarted()).setup().get();
		GoogleMap map = map(crimeMap);
		// Five markers: the user's blue pin, three reports titled "0" to "2" with hues red, yellow
		// and blue, and "You". A single crime_map call shows no report is fetched twice.
		waitFor(() -> map.getMarkers().size() >= 5);
		assertEquals(Arrays.asList("Back", "Crime Map"), texts(crimeMap));
		List<Marker> markers = map.getMarkers();
		assertEquals(5, markers.size());
		assertEquals(1, backend.calls("crime_map"));
		assertEquals(new LatLng(40.7125, -74.0061), markers.get(0).getPosition());
		assertEquals(R.drawable.blue_pin, markers.get(0).getIcon().getResourceId());
		assertEquals(Arrays.asList("0", "1", "2"), Arrays.asList(markers.get(1).getTitle(), markers.get(2).getTitle(),
				markers.get(3).getTitle()));
		assertEquals(new LatLng(40.7150, -74.0065), markers.get(2).getPosition());
		assertEquals(BitmapDescriptorFactory.HUE_RED, markers.get(1).getIcon().getHue(), 0);
		assertEquals(BitmapDescriptorFactory.HUE_YELLOW, markers.get(2).getIcon().getHue(), 0);
		assertEquals(BitmapDescriptorFactory.HUE_BLUE, markers.get(3).getIcon().getHue(), 0);
		assertEquals(new LatLng(40.7118, -74.0077), map.getCameraPosition().target);
		assertEquals(15f, map.getCameraPosition().zoom, 0);

		markers.get(2).showInfoWindow();
		assertEquals(Arrays.asList("Vandalism", "Window broken at the parking garage", "03-12-2017"),
				texts(map.getInfoWindow()));
		markers.get(4).showInfoWindow();
		assertEquals(Arrays.asList("You", "Your current location"), texts(map.getInfoWindow()));
		assertEquals(new LatLng(40.7125, -74.0061), markers.get(4).getPosition());
	}

	/** Crime map of an institute without reports: asked for once the map is ready, the user's own position, marked "You". */
	@Test
	public void crimeMapWithoutReportsMarksTheUser() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		fix(40.7125, -74.0061);
		dashboard("70", "student_shield");
		Intent crime = new Intent(app, BasicMapDemoActivity.class).putExtra("title", "Crime Map");
		// Started without setup(), and held for 500 ms of real time. No crime_map call may happen
		// before map() lets the map become ready.
		BasicMapDemoActivity crimeMap = Robolectric.buildActivity(BasicMapDemoActivity.class, crime).create().start().resume().get();
		Thread.sleep(500);
		assertEquals(0, backend.calls("crime_map"));
		GoogleMap map = map(crimeMap);

		// Without reports only the user's two markers appear, "You" second.
		waitFor(() -> map.getMarkers().size() == 2);
		assertEquals("You", map.getMarkers().get(1).getTitle());
		assertEquals(new LatLng(40.7125, -74.0061), map.getMarkers().get(1).getPosition());
	}

	/** The dashboard's Services & Tips, then its shuttle screen once the routes have come. */
	private MainDashBoardActivity shuttle() throws Exception {
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Services & Tips");
		tap(dashboard, "Campus Shuttle");
		waitFor(() -> dashboard.findViewById(R.id.SelectBusLocationEditText).getVisibility() == View.VISIBLE);
		return dashboard;
	}

	/** The pickup times of the route's location. */
	private MainDashBoardActivity stops(String route, String location) throws Exception {
		MainDashBoardActivity dashboard = shuttle();
		pick(dashboard.findViewById(R.id.SelectBusRouteEditText), route);
		pick(dashboard.findViewById(R.id.SelectBusLocationEditText), location);
		tap(dashboard, "Search");
		return dashboard;
	}

	/** Touches the picker field and picks the item from its dialog, then waits for what it asks. */
	private void pick(View field, String item) throws Exception {
		long t = SystemClock.uptimeMillis();
		// A down and an up at (5, 5) with the same time is the touch that opens the picker dialog.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = picker.getListView().getAdapter();
		// Clicks every item equal to the text; with no match nothing is clicked, and the picker
		// stays open.
		for (int i = 0; i < items.getCount(); i++)
			if (item.equals(items.getItem(i)))
				shadowOf(picker).clickOnItem(i);
		// Runs the click's posted work, then waits for the dialog of the request it started to
		// close.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog last = ShadowDialog.getLatestDialog();
		waitFor(() -> !last.isShowing());
	}

	/** The map the screen's map fragment holds. */
	private static GoogleMap map(BasicMapDemoActivity screen) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	/** A time zone in which the clock now reads hour:minute. */
	private static TimeZone zoneWhereItIsNow(int hour, int minute) {
		long day = 24 * 3600000L;
		// The offset is the target time of day minus the current UTC time of day, modulo a day. At
		// 15:00 UTC and 22:00 wanted: 79,200,000 − 54,000,000 = +25,200,000 ms (+7 h).
		long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day, day);
		// Offsets over 12 h become negative, keeping the zone within ±12 h and the value within
		// int. At 02:00 UTC, 22:00 gives 20 h, so −4 h.
		return new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test");
	}
}
