/*
 * Watches microphone amplitude and the accelerometer in the background, and sends a panic request
 * to the institute server when a short burst of loud sound is heard while the device is nearly
 * still. onCreate reads the interval settings and registers an accelerometer listener that keeps a
 * filtered acceleration in mAccel. It also starts a five-second timer that samples amplitude every
 * half second and restarts itself when it finishes. onStartCommand rereads the threshold and,
 * while mRunning is false, calls start(). start() opens the sound meter, takes a wake lock and
 * listens to call state, and it stops the service if music or a YouTube process is running.
 * callForHelp builds a request with location, device id and Wi-Fi MAC and queues it through
 * Volley.
 */
package com.nordeto.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.SoundMeter;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.GPSTracker;
import com.nordeto.utils.ToastUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundNoise extends Service {

	private static String TAG = BackgroundNoise.class.getName();

	/**
	 * Screen-dim wake lock taken in start() and released in stop(). The isHeld checks let repeated
	 * start or stop calls avoid a double acquire or release.
	 */
	private PowerManager.WakeLock mWakeLock;
	private SoundMeter mSensor;
	/**
	 * Set in onStartCommand before start() and cleared in stop(), so later start commands skip
	 * start() until stop() has run.
	 */
	private boolean mRunning = false;
	private Context mContext;

	/**
	 * Amplitude limit taken from the decible_level preference and reread on every start command.
	 */
	private int mThreshold;
	private TextView mStatusView;

	private boolean mNoiselevel = false;
	/**
	 * Number of consecutive loud samples in startNoiseCheck. A quiet sample resets it to 0.
	 */
	private int mNoiseCount = 0;

	private Handler mHandler = new Handler();
	private CountDownTimer mCountDownTimer, mCountDownTimersleep, mNoiseCheckTimer;
	/**
	 * Both are in seconds and are read from preferences in onCreate. parseInt throws on a
	 * non-numeric value, which fails service creation.
	 */
	private int POLL_INTERVAL, Noise_INTERVAl;
	Timer timer;
	boolean isEmergencyModeActivated = false;
	private String mLatitude = "";
	private String mLongitude = "";
	GPSTracker myGpsTracker;
	String mPanicType = "";
	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	/**
	 * The previous magnitude. Together with mAccelCurrent it gives the change for each event that
	 * feeds mAccel.
	 */
	private float mAccelLast;
	double latitude;
	double longitude;
	TextView tv_acc_value;
	PhoneStateListener callStateListener;

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			Log.i("Noise", "runnable mSleepTask");
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		String temp_noise_interval = Preferences.getPreference(this, "run_feature_every_seconds");
		POLL_INTERVAL = Integer.parseInt(temp_noise_interval);
		String noise_interval = Preferences.getPreference(this, "run_feature_for_seconds");
		Noise_INTERVAl = Integer.parseInt(noise_interval);
		mSensor = new SoundMeter();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but acquired only while start() has the sound meter running.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert");
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The listener is registered here and unregistered in onDestroy.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// Both magnitudes start at standard gravity, so the first event on a still device gives a
		// change near zero rather than about 9.8.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		// Sampling begins at once. mThreshold is assigned later, in onStartCommand.
		startNoiseCheck();

	}

	/**
	 * Idle window that lasts Noise_INTERVAl seconds with one-second ticks that only log the
	 * amplitude. It then hands over to demonoisecheck, so the two timers alternate.
	 */
	private void sleepTimmer() {

		Log.e("milis for sleep----", TimeUnit.SECONDS.toMillis(POLL_INTERVAL) + "");
		mCountDownTimersleep = new CountDownTimer(TimeUnit.SECONDS.toMillis(Noise_INTERVAl), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				Log.e("sleep", "sleep");
				double amp = mSensor.getAmplitude();
				Log.e("Ampli---", amp + "");

			}

			@Override
			public void onFinish() {
				demonoisecheck();

			}
		};
		mCountDownTimersleep.start();
	}
/**
 * Listening window of Noise_INTERVAl seconds. Each second a loud sample sets mNoiselevel, and the
 * first quiet sample after a loud one calls for help. With a threshold of 60, samples 70 then 40
 * call for help, while 40 then 40 do nothing.
 */
private void demonoisecheck(){
	start();
	Log.e("milis for demonoise ----", TimeUnit.SECONDS.toMillis(Noise_INTERVAl) + "");
	mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(Noise_INTERVAl), 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			Log.e("millisUntilFinished value for noise feature", "millisUntilFinished value for noise feature" + millisUntilFinished / 1000);
			double amp = mSensor.getAmplitude();
			Log.e("Ampli---", amp + "");
			if (amp > mThreshold) {
				mNoiselevel = true;
				Log.e("mThreshold high", "mThreshold high" + POLL_INTERVAL);
			} else if (mNoiselevel) {
				callForHelp();
				mNoiselevel = false;
			} else {
				Log.e("Noise else part", "Noise else part");
			}
		}

		@Override
		public void onFinish() {
			// Releases the meter and wake lock before the idle window. start() is called again
			// when demonoisecheck next runs.
			stop();
			sleepTimmer();
		}
	};
	mCountDownTimer.start();

}
	private void startNoiseCheck() {
		// Five seconds at 500 ms ticks gives about ten samples per cycle. onFinish restarts the
		// timer, so sampling continues until onDestroy cancels it.
		mNoiseCheckTimer = new CountDownTimer(5000, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
				double amp = mSensor.getAmplitude();
				Log.i("Ampli---", amp + "");
				if (amp > mThreshold) {
					mNoiseCount++;
				} else {
					// A quiet sample ends a run of loud samples, and only a run of exactly one
					// counts. With a threshold of 60, samples 70 then 40 give a count of 1 and may
					// call for help, while 70, 70, 40 give a count of 2 and do not.
					if (mNoiseCount == 0 || mNoiseCount >= 2) {
						Log.e("Noise else part", "Noise else part");
					} else {
						// The burst calls for help only when the filtered acceleration mAccel is
						// at most 1.
						if (mAccel <= 1) {
							Log.i("Device has shaken", "Device has shaken");
							callForHelp();
						}
					}
					// Reset after every quiet sample, so each burst is counted from zero.
					mNoiseCount = 0;

				}
				Log.e("mNoiseCount -- ", mNoiseCount + "");
			}

			@Override
			public void onFinish() {
				// restarts this timer
				start();
			}
		};
		mNoiseCheckTimer.start();
	}

	private void start() {
		Log.i("start", "start");

		// getAmplitude in the timers reads from the meter started here.
		mSensor.start();

		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		callStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					stopSelf();
					Log.e("service stop from ringing", "service stop from ringing");
				}

				if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					stopSelf();
					Log.e("service stop", "service stop");
				}

				if (state == TelephonyManager.CALL_STATE_IDLE) {
					Intent i = new Intent(BackgroundNoise.this, BackgroundNoise.class);
					startService(i);
					Log.e("service start", "service start");

				}
			}
		};
		// A new listener is registered on every start call and removed in onDestroy; ringing or
		// off-hook stops the service and idle starts it again.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		final AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// While music plays, the service stops itself and returns before the process check.
		// onDestroy then releases the meter and wake lock through stop().
		if (manager.isMusicActive()) {
			Log.e("Music is active", "Music is active");
			Toast.makeText(getApplicationContext(), "Music  is running", Toast.LENGTH_LONG).show();
			stopSelf();
			Log.e("service stop from music", "service stop from music");
			return;
		} else {
			Log.e("Music is deactive", "Music is deactive");
			// This start command goes to the service that is already running. Because mRunning is
			// already true, onStartCommand only rereads the threshold.
			Intent i = new Intent(BackgroundNoise.this, BackgroundNoise.class);
			startService(i);
			Log.e("service start from music", "service start from music");
		}

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		for (int i = 0; i < procInfos.size(); i++) {
			// Any non-YouTube process before it triggers a start command; a YouTube process stops
			// the service, and no start follows.
			if (procInfos.get(i).processName.equals("com.google.android.youtube")) {
				Toast.makeText(getApplicationContext(), "youtube is running", Toast.LENGTH_LONG).show();
				stopSelf();
				Log.e("service stop from youtube", "service stop from youtube");
				Log.e("Youtube is running", "Youtube is running");
				return;
			} else {
				Intent iservice = new Intent(BackgroundNoise.this, BackgroundNoise.class);
				startService(iservice);
			}
		}

		Log.i("POLL_INTERVAL---", POLL_INTERVAL + "");
	}

	@Override
	public void onDestroy() {
		// Undoes the setup from onCreate and start(): it stops the meter and wake lock, cancels
		// the sampling timer and unregisters the sensor and call listeners.
		stop();
		mNoiseCheckTimer.cancel();
		mSensorManager.unregisterListener(mSensorListener);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	}

	private void stop() {

		Log.i("Noise", "==== Stop Noise Monitoring===");

		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		mSensor.stop();

		// Clearing the flag lets the next start command run start() again.
		mRunning = false;

	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on every start command, so a changed decible_level takes effect on the next start.
		initializeApplicationConstants();

		if (!mRunning) {
			mRunning = true;
			start();
		}

		return START_STICKY;
	}

	private void initializeApplicationConstants() {
		// Set Noise Threshold
		mThreshold = Integer.parseInt(Preferences.getPreference(this, "decible_level"));
		System.out.println("mThreshold value is::: " + mThreshold);
	}

	public void callForHelp() {
		// Each detected burst sends a separate request.
		emrgencycall();
		Log.v("Log for high frequency", "Log for high frequency");
	}

	public void emrgencycall() {

		// With no network, no request is built and only a toast is shown.
		if (CommonUtils.isNetworkAvailable(this)) {
			myGpsTracker = new GPSTracker(this);
			// Read for the response switch, while the panictype parameter sent is fixed at 4.
			mPanicType = Preferences.getPreference(this, "PANIC_ENTRY");
			if (this != null) {
				isEmergencyModeActivated = true;
				String URL = "";
				final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
				mParams.put("api_name", "PanicbuttonIns");
				mParams.put("inst_id", Preferences.getPreference(this, PrefEntity.INSTITUTE_ID));

				// A device id that is null, empty or the literal text null is replaced with a
				// zeroed placeholder.
				if (CommonUtils.getDevId(this) == null || CommonUtils.getDevId(this).compareTo("") == 0 || CommonUtils.getDevId(this).compareTo("null") == 0) {
					mParams.put("udid", "00000000");
				} else {
					mParams.put("udid", CommonUtils.getDevId(this));
				}
				mParams.put("panictype", "4");

				// Empty coordinates are filled first from the preferences that
				// BackgroundLocationService writes, then from a zero placeholder.
				if (mLatitude.compareTo("") == 0) {
					mLatitude = Preferences.getPreference(this, "latitude");
				}

				if (mLongitude.compareTo("") == 0) {
					mLongitude = Preferences.getPreference(this, "longitude");
				}

				if (mLatitude.compareTo("") == 0) {
					mLatitude = "00.0000";
				}

				if (mLongitude.compareTo("") == 0) {
					mLongitude = "00.0000";
				}

				// The parameters carry the coordinates read from GPSTracker.
				latitude = myGpsTracker.getLatitude();
				longitude = myGpsTracker.getLongitude();

				mLatitude = String.valueOf(latitude);
				mLongitude = String.valueOf(longitude);

				mParams.put("latitude", mLatitude);
				mParams.put("longitude", mLongitude);

				Log.v("current location ::::::", mLatitude + "," + mLongitude);

				// The zeroed MAC stays unless Wi-Fi is on and Consts.CURRENT_MAC_ADRESS holds a
				// non-empty value.
				String mGetBassId = "00:00:00:00:00:00";
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

				if (wifi.isWifiEnabled()) {
					mGetBassId = Consts.CURRENT_MAC_ADRESS;
					if (mGetBassId == null || mGetBassId.compareTo("") == 0) {
						mGetBassId = "00:00:00:00:00:00";
					}
				}

				mParams.put("macaddress", mGetBassId);

				// The institute server URL and the ordered parameters are combined by
				// CommonUtils.getParamsToUrl, and the result is sent as a POST.
				URL = CommonUtils.getParamsToUrl(Preferences.getPreference(this, PrefEntity.INSTITUTE_SERVER_URL), mParams);
				Log.v("Panic calleed URL", URL);
				StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						isEmergencyModeActivated = true;
						try {
							if (Consts.IS_DEBUG) {
								Log.d("Log", "Responce : " + response);
							}
							// Expects an Insert array whose first object holds last_insert_id and
							// success. Any parse failure is caught and only printed.
							JSONObject obj = new JSONObject(response);
							JSONArray myPanicArray = obj.getJSONArray("Insert");
							// The insert id is stored as ID_PANIC before success is checked.
							Preferences.setPreference(BackgroundNoise.this, "ID_PANIC", myPanicArray.getJSONObject(0).getString("last_insert_id"));
							if (myPanicArray.getJSONObject(0).getInt("success") == 1) {
								// A non-numeric PANIC_ENTRY makes parseInt throw here, and the
								// exception lands in the catch below.
								switch (Integer.parseInt(mPanicType)) {

								default:
									break;
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("", "Error: " + error.getMessage());
						// A failed request only shows a toast and is not retried here.
						new ToastUtils(BackgroundNoise.this).showToast(getString(R.string.something_wrong_alert));
					}
				});
				// The request goes into the shared AppController queue under the PANIC_PRESSED
				// tag.
				AppController.getInstance().addToRequestQueue(strReq, "PANIC_PRESSED");
			}

		} else {
			new ToastUtils(this).showToast(getResources().getString(R.string.check_internet_alert));
		}
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector, which is about 9.8 at rest.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Each event keeps 90 percent of the previous value and adds the new change. With no
			// further change, mAccel decays, for example 2.0, then 1.8, then 1.62.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			String value = String.valueOf(delta);
			// The raw change for each event is stored as delta_value every time the sensor
			// reports.
			Preferences.setPreference(BackgroundNoise.this, "delta_value", value);
			Log.e("mAccel value", "mAccel value" + mAccel);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

}
