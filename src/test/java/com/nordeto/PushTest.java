package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.nordeto.firebase.MyFirebaseMessagingService;
import com.nordeto.fragment.ChatFragment;
import com.nordeto.fragment.WhatToDoFragment;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BasicMapDemoActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.MassNotificationDetails;
import com.nordeto.ui.NewEmergencyArrivedActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pushes as GCM's receiver and Firebase deliver them, and the new-emergency popup. */
public class PushTest extends AppTestCase {

	/** The push services' AsyncTasks, run when a test lets them. */
	private final PausedExecutorService mTasks = new PausedExecutorService();

	@Before
	public void signedIn() {
		// AsyncTasks queue in mTasks instead of running on their own, so each test decides when
		// the push services' lookups run and what has happened by each assertion.
		ShadowPausedAsyncTask.overrideExecutor(mTasks);
		Preferences.setPreference(app, PrefEntity.IS_LOGIN, true);
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, "69");
		Preferences.setPreference(app, PrefEntity.USER_ID, "1");
		Preferences.setPreference(app, PrefEntity.ZONE_ID, "1");
		Preferences.setPreference(app, "application_name", "interface5");
		// Expected chat URLs are backend.url() + "/ireport_chat_app_view.php...", which relies on
		// this trailing slash.
		Preferences.setPreference(app, PrefEntity.SERVER_URL, backend.url() + "/");
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/911_cellular.php?");
		// These flags are static and survive from one test to the next, so each test starts with
		// them cleared.
		Consts.IS_EMERGENCY_ARRIVED = false;
		Consts.IS_USER_WANTS_TO_OPEN = false;
	}

	/** An ireport chat push refreshes the list and counter, and its notification opens the chat. */
	@Test
	public void gcmChatPushRefreshesTheListAndOpensTheChat() throws Exception {
		// The list refresh has to return this entry for notification_type to hold "ireport"
		// afterwards.
		backend.addNotification("1", "ireport", "Officer replied");
		gcm(push("ireport", "Officer replied", "chat", "1"));
		runTasks();

		assertEquals(Collections.singletonList("ireport"), Preferences.getPreferenceArray(app, "notification_type"));
		assertEquals(1, Preferences.getPreference_int(app, "notification_chat_count"));
		Intent open = opens("Officer replied");
		assertEquals(MainDashBoardActivity.class.getName(), open.getComponent().getClassName());
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class, open).setup().get();
		ChatFragment chat = (ChatFragment) dashboard.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
		// inst_id and userid are the INSTITUTE_ID 69 and USER_ID 1 set in signedIn.
		assertEquals(backend.url() + "/ireport_chat_app_view.php?inst_id=69&userid=1", chat.getArguments().getString("URL"));
	}

	/**
	 * With the app in front an emergency push opens the popup; in another app's task, or with the
	 * app's own task left behind another app, either service notifies.
	 */
	@Test
	public void emergencyOpensThePopupInFrontElseNotifies() throws Exception {
		// Only this single task is reported, and its top activity decides between the popup and a
		// notification.
		inFront("com.nordeto");
		gcm(push("emergency", "Shelter in place"));
		// The popup starts during the push itself, with no runTasks call, and nothing is notified.
		assertEquals(NewEmergencyArrivedActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(Consts.IS_EMERGENCY_ARRIVED);
		assertNull(notification());

		inFront("com.android.launcher");
		gcm(push("emergency", "Shelter in place"));
		runTasks();
		assertEquals("emergency", opens("Shelter in place").getStringExtra("Identity"));

		// the user went Home: the app's own task is still the top one it is shown
		inFront("com.nordeto");
		// The top task is still the app's, but its process is reported as cached; both services
		// then treat the app as behind another app.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		gcm(push("emergency", "Evacuate now"));
		runTasks();
		assertEquals("emergency", opens("Evacuate now").getStringExtra("Identity"));
		firebase(data("emergency", "Lockdown lifted"));
		runTasks();
		assertEquals("emergency", opens("Lockdown lifted").getStringExtra("Identity"));
		// Neither the GCM push nor the Firebase push in the cached case started the popup.
		assertNull(nextStarted());
	}

	/** With no task at all (the app closed), either service's emergency notification opens what to do. */
	@Test
	public void emergencyPushToAClosedAppNotifiesAndOpensWhatToDo() throws Exception {
		// No inFront call here, so the task list is empty, as for a closed app.
		gcm(push("emergency", "Shelter in place"));
		runTasks();
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class, opens("Shelter in place")).setup().get();
		// The dashboard shows WhatToDoFragment under ChatFragment.TAG, the tag it uses for the
		// content fragment.
		assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG) instanceof WhatToDoFragment);

		firebase(data("emergency", "Evacuate now"));
		runTasks();
		dashboard = Robolectric.buildActivity(MainDashBoardActivity.class, opens("Evacuate now")).setup().get();
		assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG) instanceof WhatToDoFragment);
	}

	/** With the server unreachable, either service's push still notifies; the failed lookups change nothing. */
	@Test
	public void pushesNotifyWithTheServerUnreachable() throws Exception {
		backend.stop();
		gcm(push("crime", "Theft reported near the library"));
		runTasks();
		assertEquals(BasicMapDemoActivity.class.getName(), opens("Theft reported near the library").getComponent().getClassName());
		gcm(push("mass_notification", "Campus closed today"));
		runTasks();
		assertEquals(MassNotificationDetails.class.getName(), opens("Campus closed today").getComponent().getClassName());
		firebase(data("crime", "Theft reported"));
		runTasks();
		assertEquals(BasicMapDemoActivity.class.getName(), opens("Theft reported").getComponent().getClassName());
		// The failed list refreshes stored no notification types.
		assertTrue(Preferences.getPreferenceArray(app, "notification_type").isEmpty());
	}

	/** A crime push's notification opens the crime map. */
	@Test
	public void gcmCrimePushOpensTheCrimeMap() throws Exception {
		gcm(push("crime", "Theft reported near the library"));
		runTasks();
		Intent open = opens("Theft reported near the library");
		assertEquals(BasicMapDemoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Crime Map", open.getStringExtra("title"));
	}

	/**
	 * A mass notification push's details screen shows the pushed alert, and the list refresh lands,
	 * whichever of the list and detail lookups answers first.
	 */
	@Test
	public void gcmMassNotificationShowsItsDetailsWhicheverTaskAnswersFirst() throws Exception {
		// Runs the same push twice: first the tasks in queued order, then reversed.
		for (boolean listFirst : new boolean[] {true, false}) {
			List<Runnable> tasks = new ArrayList<>();
			// Replaces the @Before executor so the queued tasks can be reordered before they run.
			ShadowPausedAsyncTask.overrideExecutor(tasks::add);
			String text = listFirst ? "Campus closed today" : "Campus open tomorrow";
			backend.addNotification("1", "mass_notification", text);
			gcm(push("mass_notification", text));
			if (!listFirst)
				Collections.reverse(tasks);
			for (Runnable task : tasks) {
				task.run();
				// Each task's answer is handled on the main thread before the next task starts, so
				// the order chosen above is the order the answers land.
				shadowOf(Looper.getMainLooper()).idle();
			}

			MassNotificationDetails details = Robolectric.buildActivity(MassNotificationDetails.class, opens(text)).setup().get();
			TextView shown = details.findViewById(R.id.tv_massnotiifaction_detais);
			// The details text may arrive after setup, so this waits instead of reading once.
			waitFor(() -> shown.getText().toString().equals(text));
		}
		// One entry per round: the list refresh landed in both orders.
		assertEquals(Arrays.asList("mass_notification", "mass_notification"), Preferences.getPreferenceArray(app, "notification_type"));
	}

	/** GCM's registration callback keeps the id as gcm_id. */
	@Test
	public void gcmRegistrationKeepsTheId() {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42");
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(registration);
		assertEquals("reg-42", Preferences.getPreference(app, PrefEntity.GCM_REG_ID));
	}

	/** A Firebase chat push opens that report's chat; emergency and crime route as with GCM. */
	@Test
	public void firebaseRoutesByType() throws Exception {
		// ireport_id 12 is appended to the chat URL.
		firebase(data("ireport", "New message", "chat", "1", "ireport_id", "12"));
		runTasks();
		Intent open = opens("New message");
		assertEquals("chat", open.getStringExtra("Identity"));
		assertEquals(backend.url() + "/ireport_chat_app_view.php?inst_id=69&userid=1&ireport_id=12", open.getStringExtra("URL"));

		inFront("com.nordeto");
		firebase(data("emergency", "Shelter in place"));
		assertEquals(NewEmergencyArrivedActivity.class.getName(), nextStarted().getComponent().getClassName());

		firebase(data("crime", "Theft reported"));
		runTasks();
		assertEquals(BasicMapDemoActivity.class.getName(), opens("Theft reported").getComponent().getClassName());
	}

	/** A Firebase mass notification keeps its id, text and date (on the 24-hour clock), which the details screen shows. */
	@Test
	public void firebaseMassNotificationShowsItsTextAndDate() throws Exception {
		// Stored "2017-03-05 02:30:00" is shown month-day-year as "03-05-2017 02:30:00", with the
		// time unchanged.
		firebase(data("mass_notification", "Campus alert", "extra_text", "Classes resume at noon",
				"date", "2017-03-05 02:30:00"));
		runTasks();
		Intent open = opens("Campus alert");
		// "7" is the notification_id that data() puts in every message.
		assertEquals("7", Preferences.getPreference(app, "notification_id"));
		MassNotificationDetails details = Robolectric.buildActivity(MassNotificationDetails.class, open).setup().get();
		assertEquals("Classes resume at noon", ((TextView) details.findViewById(R.id.tv_massnotiifaction_detais)).getText().toString());
		assertEquals("03-05-2017 02:30:00", ((TextView) details.findViewById(R.id.tv_time_date)).getText().toString());

		// 14:30 must stay 14:30, not become 02:30, which checks the 24-hour clock.
		firebase(data("mass_notification", "Campus alert", "extra_text", "Classes end early", "date", "2017-03-05 14:30:00"));
		runTasks();
		details = Robolectric.buildActivity(MassNotificationDetails.class, opens("Campus alert")).setup().get();
		assertEquals("03-05-2017 14:30:00", ((TextView) details.findViewById(R.id.tv_time_date)).getText().toString());
	}

	/**
	 * Another type asks push_notification_extra: when the zone's newest notification has an
	 * attachment, either service notifies and the tap opens the iReport chat; else it stays quiet,
	 * and an answer without the field says "No Additional Details". A message lacking
	 * notification_id is dropped.
	 */
	@Test
	public void otherTypeNotifiesOfAnAttachmentAndIncompleteMessagesAreDropped() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String chat = backend.url() + "/ireport_chat_app_view.php?inst_id=69&userid=1";
		gcm(push("general", "Reminder"));
		runTasks();
		// Both services notify here, and the tap carries the chat URL for institute 69 and user 1.
		assertEquals(chat, shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("URL"));
		// Every push notification is read from id 99, so this clears it before the next push.
		notifications.cancelAll();
		firebase(data("general", "Reminder"));
		runTasks();
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(MainDashBoardActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("chat", open.getStringExtra("Identity"));
		assertEquals(chat, open.getStringExtra("URL"));
		notifications.cancelAll();

		// With this entry as the zone's newest notification, the push stays quiet and only the
		// chat count changes.
		backend.addNotification("1", "general", "Reminder");
		firebase(data("general", "Reminder"));
		runTasks();
		assertNull(notification());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, Preferences.getPreference_int(app, "notification_chat_count"));

		// The answer for institute 70 lacks the field, which gives the toast and no notification.
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, "70");
		gcm(push("general", "Reminder"));
		runTasks();
		assertEquals("No Additional Details", ShadowToast.getTextOfLatestToast());
		assertNull(notification());

		Map<String, String> incomplete = data("crime", "Theft reported");
		// Without notification_id the message is dropped before anything is shown.
		incomplete.remove("notification_id");
		firebase(incomplete);
		runTasks();
		assertNull(notification());
	}

	/** "Open" on the popup makes the dashboard show what to do when it comes back to the front. */
	@Test
	public void popupOpenShowsWhatToDoOnTheDashboard() throws Exception {
		MainDashBoardActivity dashboard = answerEmergencyPopup(R.id.btn_alert_dialog_open);
		assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG) instanceof WhatToDoFragment);
	}

	/** "Not now" only closes the popup: the dashboard stays as it was. */
	@Test
	public void popupNotNowJustCloses() throws Exception {
		MainDashBoardActivity dashboard = answerEmergencyPopup(R.id.btn_alert_dialog_not_now);
		assertNull(dashboard.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG));
		assertFalse(Consts.IS_EMERGENCY_ARRIVED);
	}

	/**
	 * An emergency push while the app is in front: the popup over the paused dashboard closes on
	 * the button; returns the dashboard, back in front.
	 */
	private MainDashBoardActivity answerEmergencyPopup(int button) {
		inFront("com.nordeto");
		ActivityController<MainDashBoardActivity> dashboard = Robolectric.buildActivity(MainDashBoardActivity.class).setup();
		gcm(push("emergency", "Shelter in place"));
		// The popup covers the dashboard, so the dashboard is paused as the system would do.
		dashboard.pause();
		NewEmergencyArrivedActivity popup = popup();
		popup.findViewById(button).performClick();
		assertTrue(popup.isFinishing());

		dashboard.resume();
		// Runs what the dashboard posted on resuming before its fragments are read.
		shadowOf(Looper.getMainLooper()).idle();
		return dashboard.get();
	}

	/** The new-emergency popup the push opened. */
	private NewEmergencyArrivedActivity popup() {
		Intent started = nextStarted();
		assertEquals(NewEmergencyArrivedActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(NewEmergencyArrivedActivity.class, started).setup().get();
	}

	/** Runs the app's AsyncTasks one by one, each answer handled on the main thread before the next starts. */
	private void runTasks() {
		// Idles first so main-thread work queued before any task has run is handled. Each task's
		// answer is then handled by the next idle, and the loop ends once no task is left.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (mTasks.runNext());
	}

	/** A GCM message with its type, text and further extras. */
	private static Intent push(String type, String message, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("message", message);
		// Extras come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/** Delivers the message as GCM's receiver does. */
	private void gcm(Intent message) {
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(message);
	}

	/** A Firebase data message with its type, text, notification_id 7 and further fields. */
	private static Map<String, String> data(String type, String message, String... fields) {
		Map<String, String> data = new HashMap<>();
		data.put("type", type);
		data.put("message", message);
		// Defaults; later fields with the same key replace them.
		data.put("chat", "0");
		data.put("notification_id", "7");
		for (int i = 0; i < fields.length; i += 2)
			data.put(fields[i], fields[i + 1]);
		return data;
	}

	/** Hands the data message to the service as Firebase does, on a worker thread. */
	private void firebase(Map<String, String> data) throws Exception {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		Throwable[] thrown = new Throwable[1];
		// A throw on the worker would not fail the test by itself, so it is caught, and join lets
		// it be rethrown here.
		Thread worker = new Thread(() -> {
			try {
				service.onMessageReceived(new RemoteMessage(data));
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		worker.start();
		worker.join();
		if (thrown[0] != null)
			throw new AssertionError("onMessageReceived threw", thrown[0]);
	}

	/** The package of the activity on top of the foreground task. */
	private void inFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** The push notification shown, or null. */
	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99);
	}

	/** The screen the shown push notification, with this text, opens when tapped. */
	private Intent opens(String text) {
		Notification notification = notification();
		// The text check makes sure the notification is this push's, not one left from an earlier
		// push.
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		return shadowOf(notification.contentIntent).getSavedIntent();
	}
}
