/*
 * Runs a four-second panic countdown and then reports the panic to the institute's server and
 * places a phone call based on the reply. onCreate checks Google Play Services and the location
 * providers and, only when they are usable, connects a GoogleApiClient whose fused location
 * updates are stored as "latitude" and "longitude" preferences. onActivityCreated loads the
 * incident-type list and starts the CountDownTimer, whose ticks drive the animated count in
 * onCreateView. When the timer finishes, a Volley POST carries the panic parameters. The reply
 * picks the number to dial. Because isEmergencyModeActivated is set before the call starts, the
 * next onResume swaps this screen for EmergencyModeFragment. The cancel button stops the timer
 * before it can send anything.
 */
package com.nordeto.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.asynctask.CommonAsyncTask;
import com.nordeto.model.Incidents_typesAdapter;
import com.nordeto.model.Incidents_typesModel;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, location, GoogleApiClient and async-task listener, so every callback
 * shares the fields below on the main thread.
 */
public class CallPublicSafetyFragment extends Fragment implements LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {

	public static final String TAG = CallPublicSafetyFragment.class.getSimpleName();

	private TextView CountTextView;

	AnimationSet mAnimationSet;

	private Button CounterCancelButton;
	LinearLayout llIncidentsTypeOne,llIncidentsTypeTwo,llCallingForHelp;
	private TextView tvIncidentNameOne,tvIncidentNameTwo,tvIncidentIdOne,tvIncidentIdTwo;
	private String mLatitude = "", mLongitude = "", address, city, state, country, postalCode;
	/**
	 * Digit shown in CountTextView, kept as a string; the animation listener compares it with "1"
	 * and "0" to decide the last two frames.
	 */
	String mCounter = "100";
	/**
	 * Panic type read from the "PANIC_ENTRY" preference; it is sent as "panictype" and later
	 * parsed as an int to pick the number to dial.
	 */
	String mPanicType = "";
	private CountDownTimer countDownTimer;
	/**
	 * Set after the first onFinish pass, so a second run of that code cannot send the panic twice.
	 */
	boolean isTimefinish = false;
	/**
	 * True only when Play Services is present and at least one location provider is on;
	 * onActivityCreated starts the countdown only then.
	 */
	Boolean   isLoadPanicScreen = false;
	/**
	 * Set just before the panic request is sent; onResume checks it to move to emergency mode,
	 * typically after the phone call returns the user here.
	 */
	boolean isEmergencyModeActivated = false;
	// GetEmrgencyFragment's choice for this panic, read once in onCreate.
	boolean isFromGetEmergency, isCallCampusSafety;

	// GPS
	private GoogleApiClient mLocationClient;
	LocationManager locationManager;
	Location currentLocation;
	private LocationRequest mLocationRequest;

	View mView;
	private Dialog mProgressDialog;
	private ListView lvIncident_types;
	/**
	 * Backing list for the incident-type adapter; it is cleared and refilled only when a non-empty
	 * "incident_types" array arrives.
	 */
	ArrayList<Incidents_typesModel> myList = new ArrayList<Incidents_typesModel>();
	private String incident_id;
	FrameLayout handle_animation,parent_animation;
	private ImageView callForHelp;
	/**
	 * Request id handed to onTaskCompleted so it knows the result is the incident-type list.
	 */
	private final int POST_INCIDENT = 10;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// mPanicType must be read before the countdown starts, because onFinish sends it and
		// parses it as the panic type.
		mPanicType = Preferences.getPreference(getActivity(), "PANIC_ENTRY");
		// GetEmrgencyFragment sets these flags for the one panic it opens; clearing them keeps
		// them from steering later panics opened elsewhere.
		isFromGetEmergency = Preferences.getPreference_boolean(getActivity(), "is_from_getemrgency");
		isCallCampusSafety = Preferences.getPreference_boolean(getActivity(), "call_campus_safety");
		Preferences.setPreference(getActivity(), "is_from_getemrgency", false);
		Preferences.setPreference(getActivity(), "call_campus_safety", false);

		// Both providers are checked only to decide whether to connect; the fused client itself
		// chooses among them.
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isMobEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Anything other than SUCCESS shows a blocking dialog, and the location client is never
		// built, so no countdown starts.
		int availableCode=GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (availableCode != ConnectionResult.SUCCESS) {
			//handle failure case
			if(Consts.IS_DEBUG){Log.e("Log","Google Play Service not installed");}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Google Play Services")
			.setMessage("The Google Plus requires Google Play Services to be installed.")
			.setCancelable(false)
			.setPositiveButton("Install", new DialogInterface.OnClickListener() {
				// Tries the Play Store app with the web URL first, then the market scheme, and
				// last the web URL with no package, so a device without the store still opens a
				// browser.
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						intent.setPackage("com.android.vending");
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							intent.setPackage("com.android.vending");
							startActivity(intent);
						} catch (ActivityNotFoundException e1) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							startActivity(intent);
						}
					}
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				// Declining leaves the panic screen, since the countdown cannot run without the
				// location client.
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
			}).create().show();
		}

		// Google Play service available
		else {
			if (!isGpsEnabled && !isMobEnabled) {
				if (isGpsEnabled && isMobEnabled) {
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				} else {
					if(Consts.IS_DEBUG){Log.e("Log","gps : " + isGpsEnabled + " Mob : " + isMobEnabled);}
					// Shown when neither GPS nor network location is on. Both buttons leave the
					// screen, so the user has to reopen the panic after enabling location.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("GPS")
					.setMessage(
						"The GPS is turned off. Please click 'Settings' and turn it on again, to enable proper function of NovaSafe App, Thank you.")
						.setCancelable(false)
						.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

								// NEW_TASK with CLEAR_TASK opens location settings as a separate
								// task; the fragment then backs out, so it is not left waiting for
								// the user.
								Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(mIntent);
								if (getActivity() != null) {
									getActivity().onBackPressed();
								}
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (getActivity() != null) {
									getActivity().onBackPressed();
								}
							}
						}).create().show();
				}
			} else {
				if(Consts.IS_DEBUG){Log.e("Log","gps : " + isGpsEnabled + " Mob : " + isMobEnabled);}
				// The client reports back through onConnected or onConnectionFailed on this
				// fragment, and location updates are only requested once it connects.
				mLocationClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
				mLocationClient.connect();
				isLoadPanicScreen = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Read again here so the value is current when the view is rebuilt without a fresh
		// onCreate.
		mPanicType = Preferences.getPreference(getActivity(), "PANIC_ENTRY");


		((BaseActivity) getActivity()).tvScreenBack.setVisibility(View.GONE);

		mView = inflater.inflate(R.layout.new_fragment_call_safety_panic, container, false);

		tvIncidentIdOne=(TextView)mView.findViewById(R.id.tv_incident_id_one);
		tvIncidentNameOne=(TextView)mView.findViewById(R.id.tv_incident_name_one);
		CountTextView = (TextView) mView.findViewById(R.id.CountTextView);
		llCallingForHelp=(LinearLayout)mView.findViewById(R.id.ll_calling_for_help);
		lvIncident_types=(ListView)mView.findViewById(R.id.lv_incidents_types);
		callForHelp=(ImageView)mView.findViewById(R.id.iv_calling_for_help);
		handle_animation=(FrameLayout)mView.findViewById(R.id.fl_animation);
		parent_animation=(FrameLayout)mView.findViewById(R.id.parent_animation);

		CounterCancelButton = (Button) this.mView.findViewById(R.id.CounterCancelButton);
		CounterCancelButton.setOnClickListener(this);

		// Text colours come from the hosting BaseActivity theme, so this fragment must be attached
		// to a BaseActivity or these casts fail.
		CountTextView.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
		((TextView) this.mView.findViewById(R.id.NoticeTextView)).setTextColor(
			((BaseActivity) getActivity()).getTextColorAsBackground());

		((TextView) this.mView.findViewById(R.id.textView_callsafetytext)).setTextColor(
			((BaseActivity) getActivity()).getTextColorAsBackground());

		// setBackground exists only from Jelly Bean on, so older devices use the deprecated
		// setBackgroundDrawable with the same round drawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			CounterCancelButton.setBackgroundDrawable(CommonUtils
					.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
		} else {
			CounterCancelButton.setBackground(CommonUtils
					.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
		}


		// A one-second fade-in combined with a slide to the right by half the display width; on a
		// display 1080 pixels wide, the count slides 540 pixels. It is replayed on every countdown
		// tick.
		mAnimationSet = new AnimationSet(true);
		Animation anim = new AlphaAnimation(0, 1); // 0 --> alpha value...( 0 =
		// invisible and 1 = fully visible
		// )
		anim.setDuration(1000);
		mAnimationSet.addAnimation(anim);

		// The x offset is in pixels from the current position, so the text ends half a screen to
		// the right of where it starts.
		Animation trAnimation = new TranslateAnimation(0, CommonUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay()).x / 2, 0, 0);
		trAnimation.setDuration(1000);
		mAnimationSet.addAnimation(trAnimation);

		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The count is shown for the length of each slide and hidden at its end, which
				// makes each digit flash and move.
				CountTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				CountTextView.setVisibility(View.GONE);

				// After the tick that shows "1", a shorter 800 ms copy of the animation is built,
				// with this same listener, to show "0". Its own end then takes the "0" branch
				// below.
				if (mCounter.equals("" + 1)) {
					mAnimationSet = new AnimationSet(true);
					Animation anim1 = new AlphaAnimation(0, 1); // 0 -->
					// alpha value...(0
					// = invisible
					// and 1 = fully
					// visible )
					anim1.setDuration(800);
					mAnimationSet.addAnimation(anim1);

					Animation trAnimation = new TranslateAnimation(0, CommonUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay()).x / 2, 0, 0);
					trAnimation.setDuration(800);
					mAnimationSet.addAnimation(trAnimation);
					mAnimationSet.setAnimationListener(this);
					CountTextView.startAnimation(mAnimationSet);

					// Setting mCounter to "0" here means the next onAnimationEnd takes the other
					// branch rather than looping back into this one.
					mCounter = "" + 0;

					CountTextView.setText("" + 0);
				} else if (mCounter.equals("" + 0)) {

					// The final "0" stays visible: the text is centred in its RelativeLayout and
					// shifted right by half the display width.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) CountTextView.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					layoutParams.leftMargin = CommonUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay()).x / 2;
					CountTextView.setLayoutParams(layoutParams);
					CountTextView.setVisibility(View.VISIBLE);
				}
			}
		});
		return this.mView;
	}

	@Override
	public void onClick(View v) {
		// Cancelling the timer before it finishes means onFinish never runs, so no panic request
		// is sent. If the timer has already finished, the request is already queued and the dialog
		// only informs the user.
		if (v == CounterCancelButton) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setCancelable(false);
			alert.setTitle("Alert Cancelled");
			// The recipient's name in the message comes from the CUSTOM_WELCOME preference.
			alert.setMessage("Your incident has not been reported to " + Preferences.getPreference(getActivity(), PrefEntity.CUSTOM_WELCOME));

			alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
			});

			AlertDialog dialog = alert.create();
			dialog.show();
		}
	}

	/**
	 * Location updates stop first so the fused client no longer calls back into a fragment that is
	 * being replaced.
	 */
	private void emergencyMode() {
		if (mLocationClient != null && mLocationClient.isConnected()) {
			stopLocationUpdates();
		}

		// Opening Emergency Mode
		if (getActivity() != null) {
			((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();

			// The current back-stack entry is popped before the replace, so pressing back from
			// emergency mode does not return to the finished countdown.
			EmergencyModeFragment mEmergencyModeFragment = new EmergencyModeFragment();

			((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
			((MainDashBoardActivity) getActivity()).mFragmentManager.popBackStack();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mEmergencyModeFragment, EmergencyModeFragment.TAG);

			((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(EmergencyModeFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.GONE);
		// The incident list stays hidden until onTaskCompleted receives at least one incident
		// type.
		lvIncident_types.setVisibility(View.GONE);

		// The incident-type request and the countdown start together. Both requests use the
		// mProgressDialog field, so whichever assigns it last is the one the reply handlers
		// dismiss.
		getDataInList();

		if (isLoadPanicScreen) {
			// Four seconds with one-second ticks. Each tick updates the digit and restarts the
			// animation, and onFinish sends the panic.
			countDownTimer = new CountDownTimer(1000 * 4, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// The digit is the first character of the remaining milliseconds; for example,
					// 2987 ms remaining shows "2".
					mCounter = String.valueOf(millisUntilFinished).substring(0, 1);

					Log.e("mCounter value",""+mCounter);

					CountTextView.setText(mCounter);

					currentLocation = null;

					if (currentLocation != null) {
						String[] separated = CommonUtils.getLatLng(getActivity(), currentLocation).split(",");

						mLatitude = separated[0];
						mLongitude = separated[1];

						Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
						try {
							List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude),
								1);
							address = addresses.get(0).getFeatureName();
							city = addresses.get(0).getLocality();
							state = addresses.get(0).getAdminArea();
							country = addresses.get(0).getCountryName();
							postalCode = addresses.get(0).getPostalCode();

							Log.e("Address", address);
							Log.e("city", city);
							Log.e("state", state);
							Log.e("country", country);

						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						Preferences.setPreference(getActivity(), "latitude", String.valueOf(mLatitude));
						Preferences.setPreference(getActivity(), "longitude", String.valueOf(mLongitude));
					}

					// Restarting the set each tick triggers onAnimationStart and onAnimationEnd
					// again, and those drive the visibility and the final "1" to "0" step.
					CountTextView.startAnimation(mAnimationSet);
				}

				@Override
				public void onFinish() {

					mCounter = "0";

					try {

						// Ensures only one panic request, even if onFinish runs again.
						if (!isTimefinish) {
							if (CommonUtils.isNetworkAvailable(getActivity())) {

								if (getActivity() != null) {

									// Set before the request is queued, so if the activity resumes
									// while the reply is pending, onResume already moves to
									// emergency mode.
									isEmergencyModeActivated = true;
									mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(),
										((BaseActivity) getActivity()).getBackgroundColor(),
										((BaseActivity) getActivity()).getTextColor());

									mProgressDialog.show();
									mProgressDialog.setCancelable(false);
									mProgressDialog.setCanceledOnTouchOutside(false);

									LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

									// When call_campus_safety is enabled and the
									// panic entry is 3, call API
									// api_name=callcampussafety.

									if (isCallCampusSafety
										&& Preferences.getPreference(getActivity(), "PANIC_ENTRY").equalsIgnoreCase("3")) {
										mParams.put("api_name", "callcampussafety");
									} else {
										mParams.put("api_name", "PanicbuttonIns");
									}

									mParams.put("inst_id", Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));

									// getDevId is called up to four times; a null, empty or
									// literal "null" value is replaced with a fixed string, so the
									// "udid" parameter is always present.
									if (CommonUtils.getDevId(getActivity()) != null
										&& CommonUtils.getDevId(getActivity()).compareTo("") != 0
										&& CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
										mParams.put("udid", CommonUtils.getDevId(getActivity()));
									} else {
										mParams.put("udid", "00000000");
									}

									mParams.put("panictype", mPanicType);

									// Coordinates fall back first to the last values stored by
									// onLocationChanged and then to a fixed placeholder, so
									// latitude and longitude are always sent.
									if (mLatitude.compareTo("") == 0) {
										mLatitude = Preferences.getPreference(getActivity(), "latitude");
									}
									if (mLongitude.compareTo("") == 0) {
										mLongitude = Preferences.getPreference(getActivity(), "longitude");
									}

									if (mLatitude.compareTo("") == 0) {
										mLatitude = "00.0000";
									}
									if (mLongitude.compareTo("") == 0) {
										mLongitude = "00.0000";
									}

									mParams.put("latitude", mLatitude);
									mParams.put("longitude", mLongitude);

									// incident_type is added only when incident_id holds text, so
									// the server gets no empty value for it.
									if(!TextUtils.isEmpty(incident_id))
										mParams.put("incident_type",incident_id);

									// Pass mac address
									String mGetBassId = "00:00:00:00:00:00";

									// The MAC value from Consts is sent only while Wi-Fi is
									// enabled and the value is non-empty; otherwise a fixed
									// placeholder is sent.
									WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
									if (wifi.isWifiEnabled()) {
										mGetBassId = Consts.CURRENT_MAC_ADRESS;
										if (mGetBassId == null || mGetBassId.compareTo("") == 0) {
											mGetBassId = "00:00:00:00:00:00";
										}
									}

									mParams.put("macaddress", mGetBassId);

									// Getting URL
									String URL = CommonUtils.getParamsToUrl(
										Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL),
										mParams);

									// Volley delivers this reply on the main thread, so it can
									// show dialogs, write preferences and start activities
									// directly.
									StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											// A reply that comes after the screen is gone is dropped.
											if (getActivity() == null) return;
											// The flag is set again here so the move to emergency
											// mode still happens on the next resume after the call
											// screen closes.
											isEmergencyModeActivated = true;
											if (mProgressDialog != null && mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}
											try {
												if (Consts.IS_DEBUG) {
													Log.d("Log", "Responce : " + response);
												}

												// For panics opened from GetEmrgencyFragment, only
												// the inserted id is saved and 911 is dialled; the
												// reply's "success" and "contact" are not read.
												if (isFromGetEmergency) {
													// Emergency mode reports this panic.
													Preferences.setPreference(getActivity(), "ID_PANIC", new JSONObject(response)
														.getJSONArray("Insert").getJSONObject(0).getString("last_insert_id"));
													Intent intentCallFire = new Intent(Intent.ACTION_CALL);
													intentCallFire.setData(Uri.parse("tel:911"));
													startActivity(intentCallFire);
												} else {
													// The reply is expected to hold an "Insert" array
													// whose first object has "last_insert_id", "success"
													// and "contact". A missing key throws JSONException,
													// which the catch below turns into a 911 call.
													JSONArray jsonArray = new JSONObject(response).getJSONArray("Insert");
													Preferences.setPreference(getActivity(), "ID_PANIC", jsonArray
														.getJSONObject(0).getString("last_insert_id"));

													// On success, panic types 1, 2 and 3 all dial the
													// "contact" number from the reply. Any other type
													// places no call and leaves the screen as it is.
													if (jsonArray.getJSONObject(0).getInt("success") == 1) {

														// A non-numeric panic type throws
														// NumberFormatException here, which also falls to
														// the catch and dials 911.
														switch (Integer.parseInt(mPanicType)) {

															// Call
															// type F1
															case 1: {
																// ACTION_CALL places the call directly rather than
																// opening the dialer, which needs the CALL_PHONE
																// permission at run time.
																Intent intentCallFire = new Intent(Intent.ACTION_CALL);
																intentCallFire.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString(
																	"contact")));

																startActivity(intentCallFire);
																break;
															}

															// Call
															// type F2
															case 2: {
																Intent intentCallPolice = new Intent(Intent.ACTION_CALL);
																intentCallPolice.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString(
																	"contact")));
																startActivity(intentCallPolice);

																break;
															}
															// Call
															// type F3
															case 3: {
																Intent intentCallEMS = new Intent(Intent.ACTION_CALL);
																intentCallEMS.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString(
																	"contact")));
																startActivity(intentCallEMS);
																break;
															}

															default:
																break;
														}
													} else {
														// On API failure, call 911
														// and go back.
														Intent intentCallFire = new Intent(Intent.ACTION_CALL);
														intentCallFire.setData(Uri.parse("tel:911"));
														startActivity(intentCallFire);
														if (getActivity() != null) {
															getActivity().onBackPressed();
														}

													}
												}
											} catch (Exception e) {

												e.printStackTrace();

												try {

													// Any failure while reading the reply ends in the
													// same 911 call and back navigation. A second
													// failure while doing that is only logged.
													Intent intentCallFire = new Intent(Intent.ACTION_CALL);
													intentCallFire.setData(Uri.parse("tel:911"));
													startActivity(intentCallFire);
													if (getActivity() != null) {
														getActivity().onBackPressed();
													}

												} catch (Exception e2) {
													e2.printStackTrace();
												}
											}

										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// A failure that arrives after the screen is gone is
											// dropped, since every step below needs the activity.
											if (getActivity() == null) return;
											VolleyLog.e("", "Error: " + error.getMessage());
											if (mProgressDialog != null && mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}

											// Transport errors are treated like a failed reply: a
											// toast, a 911 call, then back.
											new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
											// On API failure, call 911 and go back.
											Intent intentCallFire = new Intent(Intent.ACTION_CALL);
											intentCallFire.setData(Uri.parse("tel:911"));
											startActivity(intentCallFire);
											getActivity().onBackPressed();
										}
									});

									// Queued under the "PANIC_PRESSED" tag in the app-wide Volley
									// queue.
									AppController.getInstance().addToRequestQueue(strReq, "PANIC_PRESSED");
								}
							} else {
								// With no network, only a toast is shown. isTimefinish is still
								// set, so the panic is not retried on this screen.
								new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
							}
							isTimefinish = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Location updates and the timer stop with the view, so neither touches views that no
		// longer exist.
		if (mLocationClient != null && mLocationClient.isConnected()) {
			stopLocationUpdates();
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The client is disconnected only here, when the fragment itself is destroyed, not when
		// its view goes.
		if (mLocationClient != null && mLocationClient.isConnected()) {
			stopLocationUpdates();
		}
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume once the panic has been sent, so the return from the phone call
		// lands in emergency mode.
		if (isEmergencyModeActivated) {
			emergencyMode();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onTaskCompleted(String result, int Request_id) {
		if (Consts.IS_DEBUG) {
			Log.d("Log", "Result : " + result);
		}
		// Only the incident-type reply is handled; any other request id is ignored.
		if (Request_id == POST_INCIDENT) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				Log.e("jsonObject",""+jsonObject);
				JSONArray array=jsonObject.getJSONArray("incident_types");
				Log.e("array",""+array.length());

				// An empty array leaves the earlier list and its visibility as they were.
				if (array.length()>0) {
					myList.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jObject=array.getJSONObject(i);
						Incidents_typesModel ld=new Incidents_typesModel();
						Log.e("incident_id value",jsonObject.optString("incident_id"));
						// Missing ids or names become empty strings through optString instead of
						// throwing.
						ld.setIncident_id(jObject.optString("incident_id", ""));
						ld.setIncident_name(jObject.optString("incident_name",""));
						myList.add(ld);
					}

					// A new adapter is built for each reply, so the list always shows the latest
					// server contents.
					Incidents_typesAdapter adapter = new Incidents_typesAdapter(getActivity(),myList);
					Log.e("Size of adapter",""+adapter.getCount());
					lvIncident_types.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					lvIncident_types.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Updates are requested every second at high accuracy, and only if fine or coarse location
		// permission is already granted. Without either, no updates arrive and the stored
		// coordinates are used.
		if (mLocationClient != null && mLocationClient.isConnected()) {
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(1000);

			if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				|| (ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// A null location leaves the stored coordinates unchanged, but it still replaces
		// currentLocation.
		if (location != null) {
			Preferences.setPreference(getActivity(), "latitude", String.valueOf(location.getLatitude()));
			Preferences.setPreference(getActivity(), "longitude", String.valueOf(location.getLongitude()));
		}
		currentLocation = location;
	}

	/**
	 * Fetches the institute's incident types and passes the raw reply to onTaskCompleted with
	 * POST_INCIDENT. Network errors only show a toast and leave the list hidden.
	 */
	private void getDataInList() {
		try {


			if (CommonUtils.isNetworkAvailable(getActivity())) {
				mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(),
						((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
				mProgressDialog.show();
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);

				// The institute id goes into the query string; the POST carries no body.
				String url = "http://service.example/api/911_cellular.php?api_name=getincidenttypes&inst_id=" + Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID);
				StringRequest strReq = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// A reply that comes after the screen is gone is dropped.
								if (getActivity() == null) return;
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								onTaskCompleted(response, POST_INCIDENT);
							}
						}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) return;
						VolleyLog.e("", "Error: " + error.getMessage());
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
					}
				});

				// Adding request to request queue
				AppController.getInstance().addToRequestQueue(strReq, "RUN_CRON");
			} else {
				new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slides the handle down 5.2 times its own height over seven seconds. When the slide ends, it
	 * sends the same panic request that the countdown sends.
	 */
	public void SlideToDown() {
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 5.2f);
		handle_animation.startAnimation(slide);

		slide.setDuration(7000);
		// fillAfter keeps the handle at its end position until onAnimationEnd clears the
		// animation.
		slide.setFillAfter(true);
		// Animation listener to know when the animation ends
		slide.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before the request, so the handle returns to its
				// laid-out position.
				handle_animation.clearAnimation();
				if (CommonUtils.isNetworkAvailable(getActivity())) {

					if (getActivity() != null) {

						isEmergencyModeActivated = true;
						mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(),
								((BaseActivity) getActivity()).getBackgroundColor(),
								((BaseActivity) getActivity()).getTextColor());

						mProgressDialog.show();
						mProgressDialog.setCancelable(false);
						mProgressDialog.setCanceledOnTouchOutside(false);

						LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

						// When call_campus_safety is enabled and the
						// panic entry is 3, call API
						// api_name=callcampussafety.

						if (Preferences.getPreference_boolean(getActivity(), "call_campus_safety")
								&& Preferences.getPreference(getActivity(), "PANIC_ENTRY").equalsIgnoreCase("3")) {
							mParams.put("api_name", "callcampussafety");
						} else {
							mParams.put("api_name", "PanicbuttonIns");
						}

						mParams.put("inst_id", Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));

						if (CommonUtils.getDevId(getActivity()) != null
								&& CommonUtils.getDevId(getActivity()).compareTo("") != 0
								&& CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
							mParams.put("udid", CommonUtils.getDevId(getActivity()));
						} else {
							mParams.put("udid", "00000000");
						}

						mParams.put("panictype", mPanicType);

						if (mLatitude.compareTo("") == 0) {
							mLatitude = Preferences.getPreference(getActivity(), "latitude");
						}
						if (mLongitude.compareTo("") == 0) {
							mLongitude = Preferences.getPreference(getActivity(), "longitude");
						}

						if (mLatitude.compareTo("") == 0) {
							mLatitude = "00.0000";
						}
						if (mLongitude.compareTo("") == 0) {
							mLongitude = "00.0000";
						}

						mParams.put("latitude", mLatitude);
						mParams.put("longitude", mLongitude);

						if(!TextUtils.isEmpty(incident_id))
							mParams.put("incident_type",incident_id);

						// Pass mac address
						String mGetBassId = "00:00:00:00:00:00";

						// The Wi-Fi service is taken from the application context here, unlike the
						// countdown path, which uses the activity.
						WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						if (wifi.isWifiEnabled()) {
							mGetBassId = Consts.CURRENT_MAC_ADRESS;
							if (mGetBassId == null || mGetBassId.compareTo("") == 0) {
								mGetBassId = "00:00:00:00:00:00";
							}
						}

						mParams.put("macaddress", mGetBassId);

						// Getting URL
						String URL = CommonUtils.getParamsToUrl(
								Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL),
								mParams);

						StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								isEmergencyModeActivated = true;
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								try {
									if (Consts.IS_DEBUG) {
										Log.d("Log", "Responce : " + response);
									}

									// When the GetEmrgencyFragment preference is set, 911 is
									// dialled without reading the reply or storing a panic id.
									if (Preferences.getPreference_boolean(getActivity(),
											"is_from_getemrgency")) {
										Intent intentCallFire = new Intent(Intent.ACTION_CALL);
										intentCallFire.setData(Uri.parse("tel:911"));
										startActivity(intentCallFire);
									} else {
										JSONArray jsonArray = new JSONObject(response).getJSONArray("Insert");
										Preferences.setPreference(getActivity(), "ID_PANIC", jsonArray
												.getJSONObject(0).getString("last_insert_id"));

										if (jsonArray.getJSONObject(0).getInt("success") == 1) {

											switch (Integer.parseInt(mPanicType)) {

												// Call
												// type F1
												case 1: {
													Intent intentCallFire = new Intent(Intent.ACTION_CALL);
													intentCallFire.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString(
															"contact")));

													startActivity(intentCallFire);
													break;
												}

												// Call
												// type F2
												case 2: {
													Intent intentCallPolice = new Intent(Intent.ACTION_CALL);
													intentCallPolice.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString(
															"contact")));
													startActivity(intentCallPolice);

													break;
												}
												// Call
												// type F3
												case 3: {
													Intent intentCallEMS = new Intent(Intent.ACTION_CALL);
													intentCallEMS.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString(
															"contact")));
													startActivity(intentCallEMS);
													break;
												}

												default:
													break;
											}
										} else {
											// On API failure, go back
											// and call 911.
											if (getActivity() != null) {
												getActivity().onBackPressed();
											}
											Intent intentCallFire = new Intent(Intent.ACTION_CALL);
											intentCallFire.setData(Uri.parse("tel:911"));
											startActivity(intentCallFire);

										}
									}
								} catch (Exception e) {

									e.printStackTrace();

									try {

										if (getActivity() != null) {
											getActivity().onBackPressed();
										}
										Intent intentCallFire = new Intent(Intent.ACTION_CALL);
										intentCallFire.setData(Uri.parse("tel:911"));
										startActivity(intentCallFire);

									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Here a transport error only dismisses the dialog and shows a
								// toast; unlike the countdown path, no call is placed.
								VolleyLog.e("", "Error: " + error.getMessage());
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}

								new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
							}
						});

						AppController.getInstance().addToRequestQueue(strReq, "PANIC_PRESSED");
					}
				} else {
					new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
				}
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});

	}

	/**
	 * Must be called only while mLocationClient is connected, which is why every caller checks
	 * isConnected first.
	 */
	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
	}
}
