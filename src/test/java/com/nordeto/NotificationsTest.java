/*
 * Tests the notification bell, the notification list, the campus-alert details and erasing rows,
 * each against the backend with the signed-in user 1 at institute 69. Three parallel preference
 * lists (type, date, id) link the screens: the list is built from them, and the bell, the chat and
 * the details screen all rewrite them from the server. The test helpers fill those lists, open the
 * list activity and reach a row's inner view. A long press is driven by hand with touch events.
 */
package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordeto.fragment.ChatFragment;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.MassNotificationDetails;
import com.nordeto.ui.NotificationList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationsTest extends AppTestCase {

	/** The lists as the bell's getNotificationRecors answer stores them, newest first. */
	private void stored(List<String> types, List<String> dates, List<String> ids) {
		// The three lists are parallel, so index i of each describes the same row. Each one is
		// passed as a fresh ArrayList instead of the fixed-size Arrays.asList view.
		Preferences.setPreferenceArray(app, "notification_type", new ArrayList<>(types));
		Preferences.setPreferenceArray(app, "notification_date", new ArrayList<>(dates));
		Preferences.setPreferenceArray(app, "notification_id", new ArrayList<>(ids));
	}

	private NotificationList openList() {
		NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
		// Idling with no delay runs the work already posted to the main looper, so the rows are
		// bound before a test reads them.
		idleFor(0);
		return list;
	}

	private static View row(NotificationList list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.lv_notificationlist);
		// Each row contains a view with the same id as the list. That inner view, not the row
		// itself, is the one the clicks and long presses are sent to.
		return rows.getChildAt(position).findViewById(R.id.lv_notificationlist);
	}

	/** The bell: nothing to read gives a toast; otherwise type=reset fetches the lists and opens them. */
	@Test
	public void bellResetsTheCounterAndOpensTheList() throws Exception {
		DashboardTest.signIn(app, backend.url(), "69", "interface5");
		// The report is added before the alert. Because the fetch returns entries newest first,
		// the alert comes first in the stored lists checked below.
		String report = backend.addNotification("1", "ireport", "Your report was answered");
		String alert = backend.addNotification("1", "mass_notification", "Shelter in place");
		// The counter starts at 2 so that the reset to 0 at the end of the test is visible.
		Preferences.setPreference_int(app, "notification_chat_count", 2);
		// While EMPTY_LIST is true, the bell only shows a toast and starts nothing. The test then
		// turns the flag off for the second tap.
		Preferences.setPreference(app, "EMPTY_LIST", true);
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class).setup().get();
		// Waiting for the institute's title means the dashboard's own start-up fetch is done
		// before the bell is tapped.
		waitFor(() -> dashboard.tvScreenTitle.getText().toString().equals("Northfield Safe"));

		dashboard.findViewById(R.id.iv_notification).performClick();
		idleFor(100);
		assertEquals("There are currently no messages to view.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		Preferences.setPreference(app, "EMPTY_LIST", false);
		dashboard.findViewById(R.id.iv_notification).performClick();
		idleFor(100);
		// A lambda can capture only effectively final locals, so a one-slot array carries out the
		// intent that made the condition true.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		assertEquals(NotificationList.class.getName(), started[0].getComponent().getClassName());
		assertEquals(Arrays.asList("mass_notification", "ireport"), Preferences.getPreferenceArray(app, "notification_type"));
		assertEquals(Arrays.asList(alert, report), Preferences.getPreferenceArray(app, "notification_id"));
		assertEquals(0, Preferences.getPreference_int(app, "notification_chat_count"));
	}

	/** Each row shows its kind and its own date; an iReport row opens the chat page on the dashboard. */
	@Test
	public void rowsShowKindAndDateAndIReportOpensTheChat() throws Exception {
		DashboardTest.signIn(app, backend.url(), "69", "interface5");
		// The dates are stored year first with a time of day. The expected row texts show them as
		// month-day-year with the time dropped.
		stored(Arrays.asList("ireport", "mass_notification"),
				Arrays.asList("2017-03-12 09:30:00", "2017-03-09 06:15:00"), Arrays.asList("7", "5"));
		NotificationList list = openList();
		assertEquals(Arrays.asList("iReport Response", "03-12-2017", "Campus Alert", "03-09-2017"), texts(list));

		row(list, 0).performClick();
		Intent chat = nextStarted();
		assertEquals("chat", chat.getStringExtra("Identity"));
		// The URL is built from the backend address and the institute and user ids set by signIn.
		String url = backend.url() + "/ireport_chat_app_view.php?inst_id=69&userid=1";
		assertEquals(url, chat.getStringExtra("URL"));
		// The chat intent is handed to a new dashboard, which puts the chat fragment in the main
		// container and loads the URL into its web view.
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class, chat).setup().get();
		ChatFragment page = (ChatFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.myMainLinearLayout);
		WebView web = (WebView) page.getView().findViewById(R.id.wvSupport);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * A campus alert opens its details, which fetch the alert themselves (the list's own fetch may
	 * land after the screen has read the stored text); "I'm OK", confirmed, answers that alert.
	 */
	@Test
	public void campusAlertShowsItsDetailsAndIAmOkAnswersIt() throws Exception {
		DashboardTest.signIn(app, backend.url(), "69", "interface5");
		String alert = backend.addNotification("1", "mass_notification", "Shelter in place");
		Preferences.setPreference(app, "notification_extra_text", "Fire drill at noon");
		// These single strings are stored under the same names that stored() then uses for lists,
		// so the checks below can show that both forms stay readable.
		Preferences.setPreference(app, "notification_date", "03-09-2017 06:15:00");
		stored(Arrays.asList("mass_notification"), Arrays.asList("2017-03-12 09:30:00"), Arrays.asList(alert));
		NotificationList list = openList();

		row(list, 0).performClick();
		Intent details = nextStarted();
		assertEquals(MassNotificationDetails.class.getName(), details.getComponent().getClassName());
		MassNotificationDetails screen = Robolectric.buildActivity(MassNotificationDetails.class, details).setup().get();
		TextView text = (TextView) screen.findViewById(R.id.tv_massnotiifaction_detais);
		TextView date = (TextView) screen.findViewById(R.id.tv_time_date);
		// The expected text is the server's alert, not the stored extra text, which shows that the
		// details screen fetched the alert itself.
		waitFor(() -> text.getText().toString().equals("Shelter in place"));
		// The details date stays year first with its time, unlike the month-day-year form used in
		// the list rows.
		assertTrue(date.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The single strings and the lists under the same names both stay readable.
		assertEquals(date.getText().toString(), Preferences.getPreference(app, "notification_date"));
		assertEquals(alert, Preferences.getPreference(app, "notification_id"));
		assertEquals(Arrays.asList(alert), Preferences.getPreferenceArray(app, "notification_id"));

		screen.findViewById(R.id.btn_ok).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_update).performClick();
		// The success dialog is recognised by its OK button, since the confirm dialog stays the
		// latest dialog until that one appears.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_OK_sucess) != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your response has been sent."));
		assertTrue(backend.answeredOk(alert));
	}

	/**
	 * A long press offers to erase the row and nothing else; erasing sends delete_notification and
	 * the list refresh then stores the server's lists and counter; erasing the last one empties them.
	 */
	@Test
	public void longPressErasesTheRowAndRefreshesTheLists() throws Exception {
		DashboardTest.signIn(app, backend.url(), "69", "interface5");
		String report = backend.addNotification("1", "ireport", "Your report was answered");
		String alert = backend.addNotification("1", "mass_notification", "Shelter in place");
		// The stored order matches the server's newest-first order, so row 0 is the alert.
		stored(Arrays.asList("mass_notification", "ireport"), Arrays.asList("2017-03-12 09:30:00", "2017-03-09 06:15:00"),
				Arrays.asList(alert, report));
		NotificationList list = openList();

		erase(row(list, 0));
		// Erasing the alert leaves one entry, so the refreshed counter drops to 1. The lists are
		// checked only after that.
		waitFor(() -> Preferences.getPreference_int(app, "notification_chat_count") == 1);
		assertEquals(Arrays.asList("iReport Response", "03-09-2017"), texts(list));
		assertEquals(Arrays.asList("ireport"), Preferences.getPreferenceArray(app, "notification_type"));
		assertEquals(Arrays.asList(report), Preferences.getPreferenceArray(app, "notification_id"));

		erase(row(list, 0));
		// The second erase removes the last entry. Once the type list is empty, the date and id
		// lists must be empty too.
		waitFor(() -> Preferences.getPreferenceArray(app, "notification_type").isEmpty());
		assertEquals(Arrays.asList(), Preferences.getPreferenceArray(app, "notification_date"));
		assertEquals(Arrays.asList(), Preferences.getPreferenceArray(app, "notification_id"));
	}

	/** A long press on the row offers to erase it and nothing else; Yes erases it. */
	private void erase(View row) {
		// The same down time is used for both events so they form one gesture.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling past the long-press timeout, with a 200 ms margin, lets the long click fire
		// before the finger lifts.
		idleFor(ViewConfiguration.getLongPressTimeout() + 200);
		row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idleFor(0);
		// Nothing has started, which means the long press did not also act as a tap and open the
		// row.
		assertNull(nextStarted());
		Dialog erase = ShadowDialog.getLatestDialog();
		assertTrue(texts(erase.getWindow().getDecorView()).contains("Erase this notification?"));
		erase.findViewById(R.id.btn_erase_yes).performClick();
	}

	/**
	 * The newest entry has no type: the chat's and the alert details' counter resets still store
	 * the typed entries.
	 */
	@Test
	public void resetsStoreTheTypedEntriesAfterOneWithoutAType() throws Exception {
		DashboardTest.signIn(app, backend.url(), "69", "interface5");
		backend.addNotification("1", "ireport", "Your report was answered");
		// The entry with no type is added last, so it is the newest.
		backend.addNotification("1", null, "Shelter in place");
		Intent chat = new Intent(app, MainDashBoardActivity.class).putExtra("Identity", "chat")
				.putExtra("URL", backend.url() + "/ireport_chat_app_view.php?inst_id=69&userid=1");
		// The chat intent mirrors the one an iReport row sends. Opening it makes the dashboard run
		// the chat's counter reset, and the stored types then hold only "ireport".
		Robolectric.buildActivity(MainDashBoardActivity.class, chat).setup();
		waitFor(() -> Preferences.getPreferenceArray(app, "notification_type").equals(Arrays.asList("ireport")));

		// Clearing the types means the next wait can pass only if the details screen writes them
		// again.
		Preferences.setPreferenceArray(app, "notification_type", new ArrayList<String>());
		Robolectric.buildActivity(MassNotificationDetails.class).setup();
		waitFor(() -> Preferences.getPreferenceArray(app, "notification_type").equals(Arrays.asList("ireport")));
	}
}
