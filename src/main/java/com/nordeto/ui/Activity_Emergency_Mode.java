/*
 * Keeps a panic alert live on the institute server until it is turned off. On start it reads the
 * panic, institute and zone ids from preferences, connects a Google location client when a
 * location provider is on, and otherwise offers the location settings screen. A one-hour timer
 * posts a "Live" status every three seconds while the shared static counter stays 1, and posts
 * "Expired" when the hour runs out. Each location fix is reverse geocoded and posted as an
 * "updatePanic" request, with an e-mail flag raised every five minutes. A PIN matching the stored
 * one stops the timer, the updates and the e-mail schedule, then posts "Deactivated" and closes
 * once the reply arrives.
 */
package com.nordeto.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.asynctask.CommonAsyncTask;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives fused location fixes, client connection events and the results of every CommonAsyncTask
 * it starts, all on this one instance.
 */
public class Activity_Emergency_Mode extends BaseActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {

	private Button btnDeactivate;
	private EditText edPassword;
	/**
	 * Always the most recently created request; every status or location post builds a new task
	 * and overwrites this field.
	 */
	CommonAsyncTask RegisterTask;
	private Dialog mProgressDialog;
	String mPanicId;
	private CountDownTimer countDownTimer;
	/**
	 * Static, so it is shared by every instance. onTaskCompleted overwrites it with the server's
	 * "success" value, any value other than 1 makes the next timer tick close the screen, and
	 * onDestroy puts it back to 1.
	 */
	public static int counter = 1;
	LocationManager locationManager;
	String mZoneId;
	String mInstituteId;
	String mPanicType;
	/**
	 * onConnected starts location updates only when this is true; timer ticks and the three-second
	 * delayed start both set it.
	 */
	boolean mUpdatesRequested = false;
	private String mLatitude = "";
	private String mLongitude = "";
	/**
	 * The request ids tell onTaskCompleted which request a result belongs to.
	 */
	private final int POST_STATUS_ASYNCTASK_ID = 10;
	private final int POST_STATUS_DEACTIVATE_ASYNCTASK_ID = 15;
	private final int POST_LOCATION_ASYNCTASK_ID = 12;
	private final int LOCATION_PERMISSION_CODE = 503;
	private GoogleApiClient mLocationClient;
	private LocationRequest mLocationRequest;
	/**
	 * Set by a correct PIN so that onResume never restarts the timer after deactivation.
	 */
	boolean isStopButtonPressed = false;
	private String address;
	private String postalCode;
	private String city;
	private String state;
	private String country;

	/**
	 * "1" asks the server to send the panic e-mail. It is carried by exactly one location post
	 * after mRunnable raises it, and then falls back to "0".
	 */
	String PanicEmail="0";
	boolean isEmailBeingOne=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_screen);
		// 300000 ms is five minutes; mRunnable reschedules itself each time it runs, so the e-mail
		// flag is raised every five minutes until the PIN is entered or the screen is destroyed.
		mHandler.postDelayed(mRunnable, 300000);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		edPassword = (EditText) findViewById(R.id.edEmergencyPin);
		btnDeactivate = (Button) findViewById(R.id.btnDeactiveEmergency);
		mPanicId = Preferences.getPreference(Activity_Emergency_Mode.this, "ID_PANIC");
		mPanicType = Preferences.getPreference(Activity_Emergency_Mode.this, "PANIC_ENTRY");
		mZoneId = Preferences.getPreference(Activity_Emergency_Mode.this, PrefEntity.ZONE_ID);
		mInstituteId = Preferences.getPreference(Activity_Emergency_Mode.this, PrefEntity.INSTITUTE_ID);
		mUpdatesRequested = false;
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isMobEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// One enabled provider, GPS or network, is enough to connect the location client.
		if (isGpsEnabled || isMobEnabled) {
			if (Consts.IS_DEBUG)
				Log.e("Log", "gps : " + isGpsEnabled + " Mob : " + isMobEnabled);
			// Without location permission it is asked for; the timer, the delayed start and both
			// deactivate listeners are set up either way, and onRequestPermissionsResult starts
			// the updates once it is granted.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
			}
			// The connection result arrives in onConnected, which starts updates only if a timer
			// tick or the delayed start has already asked for them.
			mLocationClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
			mLocationClient.connect();
		} else if (!isGpsEnabled || !isMobEnabled) {
			// Reached only when both providers are off.
			if (Consts.IS_DEBUG)
				Log.e("Log", "gps : " + isGpsEnabled + " Mob : " + isMobEnabled);
			new AlertDialog.Builder(this).setTitle("GPS").setMessage("The GPS is turned off. Please click 'Settings' and turn it on again, to enable proper function of GeoPro App, Thank you.").setCancelable(false).setPositiveButton("Settings", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.dismiss();
							// Opens the system location settings in a fresh task, clearing the
							// existing task.
							Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

							startActivity(mIntent);
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					}).create().show();
		}
		// 3600000 ms is one hour and 3000 ms is the tick interval, so about 1200 ticks, each
		// posting "Live" while counter is 1.
		countDownTimer = new CountDownTimer(3600000, 3000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mUpdatesRequested = true;
				// For example, a reply whose "success" is "0" sets counter to 0, and the next tick
				// cancels the timer and closes the screen.
				if (counter == 1) {
					if (CommonUtils.isNetworkAvailable(Activity_Emergency_Mode.this)) {
						RegisterTask = new CommonAsyncTask(Activity_Emergency_Mode.this, Activity_Emergency_Mode.this, "key", POST_STATUS_ASYNCTASK_ID);
						LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
						mParams.put("api_name", "statusapi");
						mParams.put("inst_id", mInstituteId);
						mParams.put("panic_id", mPanicId);
						mParams.put("status_map", "Live");
						if (RegisterTask != null && RegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
							RegisterTask.execute(Preferences.getPreference(Activity_Emergency_Mode.this, PrefEntity.INSTITUTE_SERVER_URL), mParams, "POST");
						}
					} else {
						new ToastUtils(Activity_Emergency_Mode.this).showToast(getResources().getString(R.string.check_internet_alert));
					}
				} else {
					countDownTimer.cancel();
					finish();
				}
			}

			@Override
			public void onFinish() {
				// Location updates are removed and "Expired" is posted. The screen closes even
				// when there is no network or the posting throws.
				try {
					stopPeriodicUpdates();
					Log.e("Location remove called", "on finish called");
					mUpdatesRequested = false;
					if (CommonUtils.isNetworkAvailable(Activity_Emergency_Mode.this)) {

						RegisterTask = new CommonAsyncTask(Activity_Emergency_Mode.this, Activity_Emergency_Mode.this, "key", POST_STATUS_ASYNCTASK_ID);
						LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
						mParams.put("api_name", "statusapi");
						mParams.put("inst_id", mInstituteId);
						mParams.put("panic_id", mPanicId);
						mParams.put("status_map", "Expired");
						if (RegisterTask != null && RegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
							RegisterTask.execute(Preferences.getPreference(Activity_Emergency_Mode.this, PrefEntity.INSTITUTE_SERVER_URL), mParams, "POST");
						}
					} else {
						new ToastUtils(Activity_Emergency_Mode.this).showToast(getResources().getString(R.string.check_internet_alert));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		};
		// onResume starts the timer.

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mUpdatesRequested = true;
				startPeriodicUpdates();
			}
		}, 3000);

		btnDeactivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyPassword();
			}
		});
		edPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the keyboard's own handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					verifyPassword();
				}
				return false;
			}
		});

	}

	/**
	 * Requests fused location fixes every 1000 ms at high accuracy. When the client is missing or
	 * not connected, it calls stopLocationUpdates instead.
	 */
	private void startPeriodicUpdates() {
		if (mLocationClient != null && mLocationClient.isConnected()) {
			// A new high-accuracy request with a 1000 ms interval is built on every call.
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(1000L);
			// With neither permission granted nothing is requested; onRequestPermissionsResult
			// calls this again after the dialog.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
			}
		} else {
			stopLocationUpdates();
		}
	}

	/**
	 * Wraps stopLocationUpdates, which skips the call when the client is missing or not connected.
	 */
	private void stopPeriodicUpdates() {
		stopLocationUpdates();
	}


	@Override
	public void onPause() {
		// Pausing stops the status posts. onResume's start() runs the timer again from the full
		// hour, not from where it stopped.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isStopButtonPressed && countDownTimer != null) {
			countDownTimer.start();
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix is logged with an empty tag.
		Log.i("", "" + location);
		if (location != null) {


			mLatitude = String.valueOf(location.getLatitude());
			mLongitude = String.valueOf(location.getLongitude());
			// Asks for one address only. On IOException the address fields keep the values from
			// the previous fix.
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			try {
				List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude), 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0).getAddressLine(0);
					city = addresses.get(0).getLocality();
					state = addresses.get(0).getAdminArea();
					country = addresses.get(0).getCountryName();
					postalCode = addresses.get(0).getPostalCode();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (CommonUtils.isNetworkAvailable(this)) {
					// Its reply, tagged with id 12, is not read by onTaskCompleted.
					RegisterTask = new CommonAsyncTask(this, this, "key", POST_LOCATION_ASYNCTASK_ID);
					LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
					mParams.put("api_name", "updatePanic");
					mParams.put("panicid", mPanicId);
					if (mLatitude.compareTo("") == 0) {
						mLatitude = Preferences.getPreference(this, "latitude");
					}
					if (mLongitude.compareTo("") == 0) {
						mLongitude = Preferences.getPreference(this, "longitude");
					}
					mParams.put("latitude", mLatitude);
					// Both branches send the current PanicEmail value; only the raised branch
					// resets it. For example, once mRunnable sets "1" at minute five, the next fix
					// posts sendmail=1 and later fixes post sendmail=0.
					if (isEmailBeingOne) {
						mParams.put("sendmail", PanicEmail);
						isEmailBeingOne = false;
						PanicEmail = "0";
					} else {
						mParams.put("sendmail", PanicEmail);
					}
					mParams.put("longitude", mLongitude);
					if (RegisterTask != null && RegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
						RegisterTask.execute(Preferences.getPreference(this, PrefEntity.INSTITUTE_SERVER_URL), mParams, "POST");
					}
				} else {
					new ToastUtils(this).showToast(getResources().getString(R.string.check_internet_alert));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant results are not inspected here; startPeriodicUpdates checks the permissions
		// again itself.
		if (requestCode == LOCATION_PERMISSION_CODE && mLocationClient != null && mLocationClient.isConnected())
			startPeriodicUpdates();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Before any tick or the delayed start has run, nothing is requested; the delayed start
		// then calls startPeriodicUpdates itself.
		if (mUpdatesRequested)
			startPeriodicUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// GPS location service connection suspended
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Also called from startPeriodicUpdates when the client is null or not connected, as well as
	 * after a correct PIN; a client that is missing or not connected has no updates to remove.
	 */
	protected void stopLocationUpdates() {
		if (mLocationClient != null && mLocationClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
	}

	public void verifyPassword() {
		// compareTo returning 0 means the entered text equals the stored "PIN_NOS" string exactly.
		if (Preferences.getPreference(Activity_Emergency_Mode.this, "PIN_NOS").compareTo(edPassword.getText().toString()) == 0) {
			// The local stops come first, so a PIN accepted without a network still ends the
			// timer, the updates and the e-mail schedule, even though no "Deactivated" status is
			// sent and the screen stays open.
			isStopButtonPressed = true;
			stopLocationUpdates();
			countDownTimer.cancel();
			if (mHandler != null)
				mHandler.removeCallbacks(mRunnable);
			try {
				if (CommonUtils.isNetworkAvailable(this)) {
					// The progress dialog can't be dismissed by the user; only the reply in
					// onTaskCompleted dismisses it.
					mProgressDialog = CommonUtils.getCustomProgressBar(this, getBackgroundColor(), getTextColor());
					mProgressDialog.show();
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
					RegisterTask = new CommonAsyncTask(this, this, "key", POST_STATUS_DEACTIVATE_ASYNCTASK_ID);
					LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
					mParams.put("api_name", "statusapi");
					mParams.put("inst_id", mInstituteId);
					mParams.put("panic_id", mPanicId);
					mParams.put("status_map", "Deactivated");
					if (RegisterTask != null && RegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
						RegisterTask.execute(Preferences.getPreference(this, PrefEntity.INSTITUTE_SERVER_URL), mParams, "POST");
					}
				} else {
					new ToastUtils(this).showToast(getResources().getString(R.string.check_internet_alert));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			new ToastUtils(this).showToast("Invalid password");
			// A wrong PIN clears the field and leaves emergency mode running.
			edPassword.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		// Every timer, callback and connection is released here. Resetting counter lets the next
		// instance post "Live" again.
		super.onDestroy();
		if (countDownTimer != null)
			countDownTimer.cancel();
		counter = 1;
		if (mHandler != null)
			mHandler.removeCallbacks(mRunnable);
		if (mLocationClient != null) {
			if (mLocationClient.isConnected()) {
				stopPeriodicUpdates();
			}
			mLocationClient.disconnect();
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onTaskCompleted(String result, int Request_id) {

		if (Request_id == POST_STATUS_ASYNCTASK_ID) {
			try {
				// Expects {"InsertUpdateStatusmap":[{"success":"<int>"}]}. Any parse or number
				// failure leaves counter unchanged, so the "Live" posts go on.
				JSONObject mainobj = new JSONObject(result);
				JSONArray statusArray = mainobj.getJSONArray("InsertUpdateStatusmap");
				JSONObject statusObject = statusArray.getJSONObject(0);
				counter = Integer.parseInt(statusObject.getString("success"));
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ee) {
					if (Consts.IS_DEBUG)
						ee.printStackTrace();
				}
			}
		} else if (Request_id == POST_LOCATION_ASYNCTASK_ID) {

		} else if (Request_id == POST_STATUS_DEACTIVATE_ASYNCTASK_ID) {
			// The "Deactivated" reply closes the screen whatever it contains; updates are removed
			// once more before finish.
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				try {
					stopPeriodicUpdates();
				} catch (Exception e) {

					e.printStackTrace();
				}
				finish();
			} catch (Exception e) {
				if (Consts.IS_DEBUG)
					e.printStackTrace();
			}
		}

	}
	/**
	 * Posts mRunnable on the thread that creates the activity.
	 */
	Handler mHandler = new Handler();
	// Every five minutes, mark the next location update to request the panic e-mail
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			isEmailBeingOne=true;
			PanicEmail="1";
			// Removed in verifyPassword and onDestroy, which ends the five-minute cycle.
			if(mHandler!=null)
				mHandler.postDelayed(mRunnable, 300000);
		}
	};

}
