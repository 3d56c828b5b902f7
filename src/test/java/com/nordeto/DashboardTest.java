package com.nordeto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordeto.fragment.CallPublicSafetyFragment;
import com.nordeto.fragment.ChatFragment;
import com.nordeto.fragment.FriendWatchFragment;
import com.nordeto.fragment.GetEmrgencyFragment;
import com.nordeto.fragment.ServicesTipsFragment;
import com.nordeto.fragment.SubmitTipFragment;
import com.nordeto.fragment.WhatToDoCategoryFragment;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.MainDashBoardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;

public class DashboardTest extends AppTestCase {

	/**
	 * Stores what choosing the institute and registering as the seed user left behind: the
	 * institute's addresses and colours, the user id, the dashboard kind and the permissions the
	 * user granted. The labels and the title are left to the dashboard's own settings refresh.
	 */
	static void signIn(Application context, String server, String instId, String applicationName) {
		// Granted before any activity starts, so the dashboard's permission checks pass without a
		// dialog.
		shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Preferences.setPreference(context, PrefEntity.IS_LOGIN, true);
		Preferences.setPreference(context, PrefEntity.INSTITUTE_ID, instId);
		// The server url ends in "/", while the institute url ends in "?".
		Preferences.setPreference(context, PrefEntity.SERVER_URL, server + "/");
		Preferences.setPreference(context, PrefEntity.INSTITUTE_SERVER_URL, server + "/api/911_cellular.php?");
		Preferences.setPreference(context, PrefEntity.USER_ID, "1");
		// The header colour 13, 71, 161 is #0D47A1.
		Preferences.setPreference(context, PrefEntity.COLOR_HEADER_R, "13");
		Preferences.setPreference(context, PrefEntity.COLOR_HEADER_G, "71");
		Preferences.setPreference(context, PrefEntity.COLOR_HEADER_B, "161");
		// White text: 255, 255, 255.
		Preferences.setPreference(context, PrefEntity.COLOR_TEXT_R, "255");
		Preferences.setPreference(context, PrefEntity.COLOR_TEXT_G, "255");
		Preferences.setPreference(context, PrefEntity.COLOR_TEXT_B, "255");
		// The logo is served from the backend's files.
		Preferences.setPreference(context, "android_header_logo", server + "/files/logo.png");
		Preferences.setPreference(context, "application_name", applicationName);
	}

	/** The dashboard, once its updateapp refresh has set the institute's title. */
	private MainDashBoardActivity openDashboard(String title) throws Exception {
		// setup() takes the activity through create, start and resume, and the settings refresh
		// starts then.
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class).setup().get();
		// The title changes only when the refresh has answered, so it marks that the refresh is
		// done.
		waitFor(() -> dashboard.tvScreenTitle.getText().toString().equals(title));
		return dashboard;
	}

	private static Fragment shown(MainDashBoardActivity dashboard) {
		// The fragment now in the main container.
		return dashboard.getSupportFragmentManager().findFragmentById(R.id.myMainLinearLayout);
	}

	/** Taps the view (100 ms later the screen changes), then returns to the dashboard. */
	private void assertOpens(MainDashBoardActivity dashboard, View tile, Class<?> screen) throws Exception {
		tile.performClick();
		// Advances the 100 ms after which the tap replaces the screen.
		idleFor(100);
		waitFor(() -> screen.isInstance(shown(dashboard)));
		dashboard.onBackPressed();
		// Runs what Back posted without moving the clock on.
		idleFor(0);
	}

	private static View touchableWithText(View root, String text) {
		// Only touchable views are matched, so the tile itself is tapped rather than its label.
		for (View v : root.getTouchables()) {
			if (texts(v).contains(text))
				return v;
		}
		// The failure lists every text under the root, to show what was there instead.
		throw new AssertionError("no " + text + " in " + texts(root));
	}

	/** interface5: the refresh fills the title, the tile grid, the logo and colours; each tile opens its screen. */
	@Test
	public void interfaceFiveDashboardShowsTheInstituteAndOpensEachTile() throws Exception {
		signIn(app, backend.url(), "69", "interface5");
		MainDashBoardActivity dashboard = openDashboard("Northfield Safe");

		// In layout order the grid comes before the header, so the title is last.
		assertEquals(Arrays.asList("iReport", "Friend Watch", "Emergency Resources", "Services & Tips", "Get Help",
				"Northfield Safe"), texts(dashboard));
		// The stored header colour, rgb(13, 71, 161).
		assertEquals(Color.rgb(13, 71, 161), ((ColorDrawable) dashboard.viewActionBar.getBackground()).getColor());
		// The header shows the institute's logo (96 x 24, loaded at half size), not the app icon.
		waitFor(() -> dashboard.ivScreenTitle.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) dashboard.ivScreenTitle.getDrawable()).getBitmap().getHeight() == 12);
		assertEquals(View.VISIBLE, dashboard.ivScreenTitle.getVisibility());

		View grid = dashboard.findViewById(R.id.rv_service_type_menu);
		// The labels take the institute's text colour, which reads on the tiles' white.
		assertEquals(Color.parseColor("#0D47A1"), ((TextView) find(grid, "iReport")).getCurrentTextColor());
		List<String> tiles = Arrays.asList("iReport", "Friend Watch", "Emergency Resources", "Services & Tips");
		List<Class<?>> screens = Arrays.<Class<?>>asList(SubmitTipFragment.class, FriendWatchFragment.class,
				WhatToDoCategoryFragment.class, ServicesTipsFragment.class);
		for (int i = 0; i < tiles.size(); i++) {
			assertOpens(dashboard, touchableWithText(grid, tiles.get(i)), screens.get(i));
			// Found again after each return, so the next tap goes to the grid now shown.
			grid = dashboard.findViewById(R.id.rv_service_type_menu);
		}
		assertOpens(dashboard, dashboard.findViewById(R.id.getHelpButton), CallPublicSafetyFragment.class);
	}

	/**
	 * The stored application_name picks the layout: rocky_shield (and unknown names) the rockey
	 * shield tiles, student_shield the dashboard tiles, interface4 the same with the resources tile
	 * in place of iReport. Institute 70 is a small school with an external resources page.
	 */
	@Test
	public void olderLayoutsFollowTheApplicationNameAndOpenTheirTiles() throws Exception {
		signIn(app, backend.url(), "70", "rocky_shield");
		MainDashBoardActivity dashboard = openDashboard("Lakeside Safety");
		// With rocky_shield both the iReport tile and the shuttle tile are shown.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_iReport).getVisibility());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_whereisthesuttle).getVisibility());
		assertEquals(Arrays.asList("iReport", "Services & Tips", "Friend Watch", "Resources", "Get Help", "Lakeside Safety"),
				texts(dashboard));

		assertOpens(dashboard, dashboard.findViewById(R.id.iv_iReport), SubmitTipFragment.class);
		assertOpens(dashboard, dashboard.findViewById(R.id.iv_define_service), ServicesTipsFragment.class);
		assertOpens(dashboard, dashboard.findViewById(R.id.iv_view_friend), FriendWatchFragment.class);
		assertOpens(dashboard, dashboard.findViewById(R.id.iv_gesture_whereisthesuttle), ChatFragment.class);
		assertOpens(dashboard, dashboard.findViewById(R.id.ll_gethelp), GetEmrgencyFragment.class);

		// A new dashboard reads the changed name. The title still comes from the same backend
		// settings.
		Preferences.setPreference(app, "application_name", "student_shield");
		dashboard = openDashboard("Lakeside Safety");
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_iReport).getVisibility());
		assertEquals(View.GONE, dashboard.findViewById(R.id.ll_whereisthesuttle).getVisibility());
		// The service label the last refresh stored.
		assertEquals(Arrays.asList("iReport", "Services", "Friend Watch", "Get Help", "Lakeside Safety"), texts(dashboard));

		Preferences.setPreference(app, "application_name", "interface4");
		dashboard = openDashboard("Lakeside Safety");
		assertEquals(View.GONE, dashboard.findViewById(R.id.ll_iReport).getVisibility());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_whereisthesuttle).getVisibility());
	}

	/** A refresh the server refuses (unknown user) keeps the stored settings and says so. */
	@Test
	public void refusedRefreshKeepsTheStoredSettings() throws Exception {
		signIn(app, backend.url(), "69", "interface5");
		// A user id the backend does not know, so the refresh is refused.
		Preferences.setPreference(app, PrefEntity.USER_ID, "999");
		Preferences.setPreference(app, "custom_app_title", "Northfield");
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class).setup().get();
		// This toast marks the refusal.
		waitFor(() -> "Please try after sometimes".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Northfield", dashboard.tvScreenTitle.getText().toString());
		// The refusal changes no stored setting, not even the user id.
		assertEquals("999", Preferences.getPreference(app, PrefEntity.USER_ID));
	}

	/** The share control offers the store link through a chooser. */
	@Test
	public void shareOffersTheStoreLink() throws Exception {
		signIn(app, backend.url(), "69", "interface5");
		MainDashBoardActivity dashboard = openDashboard("Northfield Safe");
		dashboard.findViewById(R.id.iv_share).performClick();

		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is a label, a newline and the store link.
		assertEquals("PlayStore Link\nhttps://play.google.com/store/apps/details?id=com.nordeto",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The interface5 badge shows the stored count, and shows again on return once it was hidden. */
	@Test
	public void badgeShowsTheStoredCount() throws Exception {
		signIn(app, backend.url(), "69", "interface5");
		ActivityController<MainDashBoardActivity> controller = Robolectric.buildActivity(MainDashBoardActivity.class).setup();
		View badge = controller.get().findViewById(R.id.tv_notification_count);
		// Hidden while no count is stored.
		assertEquals(View.GONE, badge.getVisibility());

		// Two messages arrive while the user is elsewhere.
		controller.pause().stop();
		Preferences.setPreference_int(app, "notification_chat_count", 2);
		controller.restart().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(Arrays.asList("2"), texts(badge));
	}

	/** While the dashboard is up, Wi-Fi broadcasts store the access point's BSSID (only with Wi-Fi on). */
	@Test
	public void wifiBroadcastsStoreTheAccessPoint() throws Exception {
		signIn(app, backend.url(), "69", "interface5");
		// A static field that keeps its value between tests, so it is set to a known value first.
		Consts.CURRENT_MAC_ADRESS = "00:00:00:00:00:00";
		Robolectric.buildActivity(MainDashBoardActivity.class).setup();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("a4:2b:b0:11:22:33");
		shadowOf(wifi).setConnectionInfo(info);

		// With Wi-Fi disabled the broadcast must leave the stored value as it was.
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		// Idled so the registered receiver runs.
		idleFor(0);
		assertEquals("00:00:00:00:00:00", Consts.CURRENT_MAC_ADRESS);

		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		idleFor(0);
		assertEquals("a4:2b:b0:11:22:33", Consts.CURRENT_MAC_ADRESS);
	}

	/** iReport loads the institute's page for this user; a file the page asks for reaches it once picked. */
	@Test
	public void iReportLoadsTheInstitutePageAndHandsItThePickedFile() throws Exception {
		signIn(app, backend.url(), "69", "interface5");
		MainDashBoardActivity dashboard = openDashboard("Northfield Safe");
		touchableWithText(dashboard.findViewById(R.id.rv_service_type_menu), "iReport").performClick();
		idleFor(100);
		SubmitTipFragment tip = (SubmitTipFragment) shown(dashboard);
		WebView page = (WebView) tip.getView().findViewById(R.id.wv_submit_tip);
		// The page url is the server url, then inst_id 69 and userid 1 from the stored settings.
		assertEquals(backend.url() + "/ireport_chat_app_view.php?inst_id=69&userid=1", shadowOf(page).getLastLoadedUrl());
		assertEquals("iReport", dashboard.tvScreenTitle.getText().toString());

		// A one-element array, so the lambda can store the files it is handed.
		Uri[][] picked = new Uri[1][];
		ValueCallback<Uri[]> fileInput = value -> picked[0] = value;
		// Opens the file chooser as the page would.
		shadowOf(page).getWebChromeClient().onShowFileChooser(page, fileInput, null);
		Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The picked file comes back as the result of the GET_CONTENT activity.
		shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

		assertArrayEquals(new Uri[]{photo}, picked[0]);
		// Handling the result must leave iReport on screen.
		assertTrue(shown(dashboard) instanceof SubmitTipFragment);
	}

	/** Opened for a crime alert, which has no screen of its own here, Back leaves the dashboard. */
	@Test
	public void openedForACrimeBackLeaves() throws Exception {
		signIn(app, backend.url(), "69", "interface5");
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class,
				new Intent(app, MainDashBoardActivity.class).putExtra("Identity", "crime")).setup().get();
		dashboard.onBackPressed();
		assertTrue(dashboard.isFinishing());
	}
}
