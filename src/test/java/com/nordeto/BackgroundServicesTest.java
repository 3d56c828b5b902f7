package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.service.BackgroundCounterService;
import com.nordeto.service.BackgroundLocationService;
import com.nordeto.service.BackgroundNoise;
import com.nordeto.service.BkgStartServiceReceiver;
import com.nordeto.shadows.ShadowMicrophone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** What the system and the device start: boot, the location alarm, noise detection, an SMS. */
public class BackgroundServicesTest extends AppTestCase {

	/** Loud and quiet microphone levels for institute 69's 70 dB: 80 dB and 40 dB. */
	private static final int LOUD = 10000, QUIET = 100;

	private Sensor mAccelerometer;

	@Before
	public void signedIn() {
		Preferences.setPreference(app, PrefEntity.IS_LOGIN, true);
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, "69");
		Preferences.setPreference(app, PrefEntity.USER_ID, "1");
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/911_cellular.php?");
		// Institute 69's situational_awareness settings, as the organization screen stores them.
		Preferences.setPreference(app, "decible_level", "70");
		Preferences.setPreference(app, "run_feature_every_seconds", "60");
		Preferences.setPreference(app, "run_feature_for_seconds", "10");
		// Location permission is granted before any service starts, so the location service can
		// get fixes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** On boot a signed-in user gets the two-minute alarm that starts the location service; a signed-out one none. */
	@Test
	public void bootSetsTheLocationAlarmForASignedInUser() throws Exception {
		// Signed out first: this boot must schedule no alarm.
		Preferences.setPreference(app, PrefEntity.IS_LOGIN, false);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarms().getNextScheduledAlarm());

		Preferences.setPreference(app, PrefEntity.IS_LOGIN, true);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// 2 * 60 * 1000 = 120000 ms, the alarm's repeat interval.
		assertEquals(2 * 60 * 1000L, alarm.interval);
		assertEquals(BkgStartServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	/** The alarm starts the location service, which stores fused fixes and stops itself after its 20 ticks. */
	@Test
	public void alarmRunsTheLocationServiceUntilItsTicksAreDone() throws Exception {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Fires the alarm by broadcasting the intent its PendingIntent holds, as the alarm manager
		// would.
		broadcast(shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundLocationService.class.getName(), start.getComponent().getClassName());

		Robolectric.buildService(BackgroundLocationService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Idled before and after so the service's location request is registered and the fix is
		// then delivered.
		fix(41.5, -72.25);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("41.5", Preferences.getPreference(app, "latitude"));
		assertEquals("-72.25", Preferences.getPreference(app, "longitude"));

		// The stop must not have come by 20.9 s and must have come by 21 s. This 100 ms window
		// pins the service's run time.
		idleFor(20900);
		assertNull(shadowOf(app).getNextStoppedService());
		idleFor(100);
		assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// After the stop a new fix must leave the stored position as it was.
		fix(40.0, -70.0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("41.5", Preferences.getPreference(app, "latitude"));
	}

	/** A second start while the location service runs gives it its 20 ticks from then. */
	@Test
	public void aSecondStartRunsTheLocationServiceItsTicksFromThen() {
		ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
		// The second start at 10 s moves the stop to 10 + 21 = 31 s, not 21 s.
		idleFor(10000);
		service.startCommand(0, 2);
		idleFor(20900);
		assertNull(shadowOf(app).getNextStoppedService());
		idleFor(100);
		assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * The countdown's restart after its task is removed replaces the running countdown, and a
	 * stop before its location client has connected ends it all.
	 */
	@Test
	public void countdownRestartedAfterItsTaskIsRemovedStopsWhole() {
		// 300000 ms = 5 minutes, both the stored safety-check time and the start time.
		Preferences.setPreference_long(app, "safetycheck_mili_times", 300000L);
		Intent start = new Intent(app, BackgroundCounterService.class).putExtra(BackgroundCounterService.START_TIME_KEY, 300000L)
				.putExtra(BackgroundCounterService.IS_FIRST_TIME, false);
		ServiceController<BackgroundCounterService> countdown = Robolectric.buildService(BackgroundCounterService.class, start).create().startCommand(0, 1);
		idleFor(10000);
		// The removal schedules the restart through an alarm. Its saved intent is then handed to
		// onStartCommand by hand, as start id 2.
		countdown.get().onTaskRemoved(null);
		// the restart's start command, then a stop before its new location client has connected
		countdown.get().onStartCommand(shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent(), 0, 2);
		// Destroyed at once, before the restarted location client can connect.
		countdown.destroy();
		// If time_logs is unchanged 5 s later, nothing is still counting down.
		String left = Preferences.getPreference(app, "time_logs");
		idleFor(5000);
		assertEquals(left, Preferences.getPreference(app, "time_logs"));
	}

	/** One loud sample, then a quiet one with the device still, sends a panic (type 4) with the location. */
	@Test
	public void screamThenSilenceWithTheDeviceStillSendsAPanic() throws Exception {
		// The fix is stored before detection starts, so the panic carries it.
		fix(41.5, -72.25);
		shadowOf(Looper.getMainLooper()).idle();
		startNoiseDetection();
		sample(LOUD);
		sample(QUIET);
		// ID_PANIC is stored only once the server has answered the panic.
		waitFor(() -> !Preferences.getPreference(app, "ID_PANIC").isEmpty());

		Map<String, Object> panic = backend.panics().get(0);
		assertEquals(Preferences.getPreference(app, "ID_PANIC"), panic.get("panic_id"));
		assertEquals("4", panic.get("panictype"));
		assertEquals("41.5", panic.get("latitude"));
		assertEquals("-72.25", panic.get("longitude"));
	}

	/** A longer noise, or a quiet that follows a shake, sends nothing; only the later scream with the device still does. */
	@Test
	public void longNoiseOrAShakenDeviceSendsNoPanic() throws Exception {
		startNoiseDetection();
		// Two loud samples in a row are a longer noise and must not count as a scream.
		sample(LOUD);
		sample(LOUD);
		sample(QUIET);

		sample(LOUD);
		// A shake between the scream and the quiet sample cancels the panic.
		accelerate(15, 15, 15);
		sample(QUIET);
		Thread.sleep(500); // time for a panic request to arrive, had one been sent
		assertTrue(backend.panics().isEmpty());

		// Lying still again before the scream that must count.
		accelerate(0, 0, SensorManager.GRAVITY_EARTH);
		sample(LOUD);
		sample(QUIET);
		waitFor(() -> !Preferences.getPreference(app, "ID_PANIC").isEmpty());
		// Only that last scream sent a panic.
		assertEquals(1, backend.panics().size());
	}

	/**
	 * Switched off right after a loud sample, noise detection samples no more, so sends no panic;
	 * its motion and call listeners go too, and a call then doesn't start it again.
	 */
	@Test
	public void stoppedNoiseDetectionNeitherSamplesNorRestartsOnACall() throws Exception {
		ServiceController<BackgroundNoise> noise = startNoiseDetection();
		sample(LOUD);
		// Destroyed right after the loud sample, before the quiet one that would complete the
		// pattern.
		noise.destroy();
		sample(QUIET);
		Thread.sleep(500); // time for a panic request to arrive, had one been sent
		assertTrue(backend.panics().isEmpty());
		// The destroy must also unregister every accelerometer listener.
		assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());

		// Cleared so that only a start caused by the call could show up.
		shadowOf(app).clearStartedServices();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing then idle is a whole call. With detection stopped, it must start nothing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** With music playing noise detection stops itself, and its look at the running apps starts it no more. */
	@Test
	public void musicPlayingStopsNoiseDetection() {
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		assertTrue(shadowOf(startNoiseDetection().get()).isStoppedBySelf());
		// the call listener's report of the idle phone, on registering, is the one start
		assertNotNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** An SMS stops noise detection, says so, and starts it again 7 s later. */
	@Test
	public void smsPausesNoiseDetectionFor7Seconds() throws Exception {
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		// The toast shows the fixed text followed directly by the broadcast action, with no
		// separator.
		assertEquals("Message Recevied" + "android.provider.Telephony.SMS_RECEIVED", ShadowToast.getTextOfLatestToast());
		assertEquals(BackgroundNoise.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// The restart must not have come by 6.9 s and must have come by 7 s.
		idleFor(6900);
		assertNull(shadowOf(app).getNextStartedService());
		idleFor(100);
		assertEquals(BackgroundNoise.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Sends the broadcast as the system does, to the receivers the manifest declares for it. */
	private void broadcast(Intent intent) throws Exception {
		app.sendBroadcast(intent);
		// Idled so the receivers run before the caller checks their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Starts BackgroundNoise as the profile switch does, on a device with an accelerometer lying still; returns it. */
	private ServiceController<BackgroundNoise> startNoiseDetection() {
		// A new accelerometer for each start, which accelerate() then reads from.
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(mAccelerometer);
		// Quiet before the service starts, so its first samples are not loud.
		ShadowMicrophone.setLevel(QUIET);
		ServiceController<BackgroundNoise> noise = Robolectric.buildService(BackgroundNoise.class, new Intent(app, BackgroundNoise.class)).create().startCommand(0, 1);
		// Gravity on z alone, 9.81 m/s², is a device lying flat and still.
		accelerate(0, 0, SensorManager.GRAVITY_EARTH);
		shadowOf(Looper.getMainLooper()).idle();
		return noise;
	}

	/** The accelerometer reads this acceleration. */
	private void accelerate(float x, float y, float z) {
		// The event goes to every registered listener, so it reaches nothing once detection has
		// unregistered.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(new float[] {x, y, z})
						.setTimestamp(System.nanoTime()).build());
	}

	/** The microphone hears this level until the next 500 ms sample. */
	private void sample(int level) {
		ShadowMicrophone.setLevel(level);
		// 500 ms is one sample period, so each call is exactly one sample.
		idleFor(500);
	}
}
