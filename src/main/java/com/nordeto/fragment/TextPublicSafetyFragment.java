/*
 * Runs a four-second countdown on screen and then sends a panic report with the device's location
 * to the institute's server. It places a phone call based on the server's reply. onCreate checks
 * for Google Play Services and for an enabled location provider. It then asks for location
 * permission, connects the location client and sets isLoadPanicScreen. onActivityCreated starts
 * the timer only if that flag is set. onLocationChanged stores each fix under the "latitude" and
 * "longitude" preferences, and onFinish reads them back when it builds the request. The cancel
 * button stops the timer before onFinish can run. mCounter is shared between the timer ticks and
 * the animation listener, which uses it to choose its final steps.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.Activity_Emergency_Mode;
import com.nordeto.ui.BaseActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 * This class sends the location of device to the Server using webservice.
 *
 */
@SuppressWarnings("all")
public class TextPublicSafetyFragment extends Fragment implements LocationListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
	    GoogleApiClient.OnConnectionFailedListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {

	public static final String TAG = CallPublicSafetyFragment.class.getSimpleName();

	/**
	 * An empty string means no coordinate has been set in memory yet. onFinish tests for "" and
	 * then falls back to the stored preferences.
	 */
	private String mLatitude = "", mLongitude = "";
	LocationManager locationManager;
	private GoogleApiClient mLocationClient;
	private LocationRequest mLocationRequest;
	private TextView CountTextView;
	private Button CounterCancelButton;
	private Dialog mProgressDialog;
	/**
	 * These fields are written only inside onTick's reverse-geocoding block.
	 */
	private String address, city, state, country, postalCode;

	AnimationSet mAnimationSet;
	View mView;
	/**
	 * Holds the digit currently shown. The animation-end listener reacts only to "1" and "0", so
	 * the starting value "100" triggers neither branch.
	 */
	String mCounter = "100";
	String mPanicType = "";
	/**
	 * Set after the first pass through onFinish's guarded block, whether or not a request was
	 * sent. An exception thrown before that point leaves it false.
	 */
	boolean isTimefinish = false;
	private CountDownTimer countDownTimer;
	
	
	/**
	 * Gates the countdown in onActivityCreated. It is set only when Play Services are available
	 * and at least one location provider is enabled.
	 */
	Boolean isLoadPanicScreen = false;

	
	
	
	
	/**
	 * 
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The panic type stored earlier. The response handler later parses it as an int and places
		// a call only for 1, 2 or 3.
		mPanicType = Preferences.getPreference(getActivity(), "PANIC_ENTRY");
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean mob = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// If Play Services are missing, an install dialog is shown instead. isLoadPanicScreen
		// stays false, so no countdown or report follows.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (status != ConnectionResult.SUCCESS) {
			if (Consts.IS_DEBUG)
			    Log.e("Log", "Google Play Service not installed");

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

			alertDialogBuilder.setTitle("Google Play Services").setMessage("The Google Plus requires Google Play Services to be installed.").setCancelable(false)
			        .setPositiveButton("Install", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int id) {
					        dialog.dismiss();
					        // Tries the Play Store app with a web URL first, then with a market
					        // URI, and finally any app that can open the web URL. Each fallback
					        // runs only when the previous startActivity throws
					        // ActivityNotFoundException.
					        try {
						        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
						        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
						        rateIntent.setPackage("com.android.vending");
						        startActivity(rateIntent);
					        } catch (ActivityNotFoundException e1) {
						        try {
							        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
							        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							        rateIntent.setPackage("com.android.vending");
							        startActivity(rateIntent);
						        } catch (android.content.ActivityNotFoundException anfe) {
							        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
							        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							        startActivity(rateIntent);
						        }
					        }
				        }
			        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int id) {
					        dialog.cancel();
					        if (getActivity() != null)
					        	getActivity().onBackPressed();
				        }
			        });

			AlertDialog alert = alertDialogBuilder.create();
			alert.show();

		} else {
			// With both GPS and network location off, a dialog is shown. Either of its buttons
			// leaves this screen, so the panic flow has to be started again.
			if (!gps && !mob) {
				if (gps && mob) {
					if (getActivity() != null)
						getActivity().onBackPressed();
				} else {
					if (Consts.IS_DEBUG)
					    Log.e("Log", "gps : " + gps + " Mob : " + mob);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

					// set dialog message
					alertDialogBuilder
					        .setTitle("GPS")
					 
					        .setMessage(
					                "The GPS is turned off. Please click 'Settings' and turn it on again, to enable proper function of GeoPro App, Thank you.")
					        .setCancelable(false)
					        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
							        dialog.dismiss();

							        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							        startActivity(settingsIntent);
							        // The fragment backs out right after opening the location
							        // settings screen.
							        if (getActivity() != null)
								        getActivity().onBackPressed();
						        }
					        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
							        dialog.cancel();

							        if (getActivity() != null)
								        getActivity().onBackPressed();
						        }
					        });
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();
				}
			} else {
				if (Consts.IS_DEBUG)
				    Log.e("Log", "gps : " + gps + " Mob : " + mob);
				// Without a location permission, ask for it; the countdown runs either way, and
				// the report then takes the stored location.
				if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
						&& ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
					// Uses request code 0. The result arrives in onRequestPermissionsResult, which
					// retries onConnected whatever the user chose.
					requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
				}
				// Connecting is asynchronous. Location updates start only in onConnected, so fixes
				// may arrive while the countdown is already running.
				mLocationClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API)
						.build();
				mLocationClient.connect();
				
				isLoadPanicScreen = true;
				

			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates the layout that holds the counter, the notice texts and the cancel button.
		mView = inflater.inflate(R.layout.fragment_call_safety_panic, container, false);

		
		
		
		CountTextView = (TextView) mView.findViewById(R.id.CountTextView);
		CounterCancelButton = (Button) mView.findViewById(R.id.CounterCancelButton);
		CounterCancelButton.setOnClickListener(this);

		//Here I am changing color dynamically
		CountTextView.setTextColor(((BaseActivity)getActivity()).getTextColorAsBackground());
		((TextView) mView.findViewById(R.id.NoticeTextView)).setTextColor(((BaseActivity)getActivity()).getTextColorAsBackground());
		((TextView) mView.findViewById(R.id.textView_callsafetytext)).setTextColor(((BaseActivity)getActivity()).getTextColorAsBackground());
		CounterCancelButton.setTextColor(((BaseActivity)getActivity()).getTextColor());
		// setBackground is only available from API 16
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			CounterCancelButton.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity)getActivity()).getBackgroundColor()));
		else 
			CounterCancelButton.setBackground(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity)getActivity()).getBackgroundColor()));
		// Builds one tick's animation: a fade-in combined with a slide to the right by half the
		// display width, both lasting 1000 ms. This matches the timer's one-second tick interval.
		// Passing true makes the two parts share one interpolator.
		mAnimationSet = new AnimationSet(true);
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1000);
		mAnimationSet.addAnimation(anim);
		TranslateAnimation trAnimation = new TranslateAnimation(0, CommonUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay()).x/2 , 0, 0);
		trAnimation.setDuration(1000);
		mAnimationSet.addAnimation(trAnimation);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				CountTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				CountTextView.setVisibility(View.GONE);
				// After the tick that showed "1" ends, a shorter 800 ms copy runs with this same
				// listener and shows "0". When that copy ends, the "0" branch runs instead. It
				// centres the text with a left margin of half the display width and leaves it
				// visible. mAnimationSet is replaced here, so any later startAnimation on it uses
				// the 800 ms version.
				if (mCounter.equals("1")) {
					mAnimationSet = new AnimationSet(true);
					AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(800);
					mAnimationSet.addAnimation(anim);
					TranslateAnimation trAnimation = new TranslateAnimation(0, CommonUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay()).x/2, 0, 0);
					trAnimation.setDuration(800);
					mAnimationSet.addAnimation(trAnimation);
					mAnimationSet.setAnimationListener(this);
					CountTextView.startAnimation(mAnimationSet);
					mCounter = "0";
					CountTextView.setText(mCounter);
				} else if (mCounter.equals("0")) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) CountTextView.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					layoutParams.leftMargin = CommonUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay()).x / 2;
					CountTextView.setLayoutParams(layoutParams);
					CountTextView.setVisibility(View.VISIBLE);
				}
			}
		});
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Cancelling the timer before it finishes means onFinish never runs, so no request is
		// sent. The dialog names the institution stored under CUSTOM_WELCOME.
		if (v == CounterCancelButton) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setCancelable(false);
			alert.setTitle("Alert Cancelled");
			alert.setMessage("Your incident has not been reported to " + (Preferences.getPreference(getActivity(), PrefEntity.CUSTOM_WELCOME)));
			alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (getActivity() != null)
						getActivity().onBackPressed();
				}
			});

			AlertDialog dialog = alert.create();
			dialog.show();
		}
	}

	/**
	 * Opens the emergency mode screen and leaves this one.
	 */
	private void emergencyMode() {
		if (getActivity() != null) {
			// Starts the emergency screen first and then backs out of this fragment's host. Each
			// step is skipped if the fragment is already detached.
			startActivity(new Intent(getActivity(), Activity_Emergency_Mode.class));
		}

		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isLoadPanicScreen) {
			// Counts down 4000 ms in 1000 ms ticks, then calls onFinish once. Each tick takes the
			// first character of the remaining milliseconds as the digit to show. For example,
			// 2987 ms left becomes "2".
			countDownTimer = new CountDownTimer(4000, 1000) {

				public void onTick(long millisUntilFinished) {

					mCounter = String
					        .valueOf(millisUntilFinished).substring(0,1);
					CountTextView.setText(mCounter);

					Location oldlocation = null;
					if (oldlocation != null) {
						String[] separated = CommonUtils.getLatLng(getActivity(),oldlocation).split(",");
						mLatitude = separated[0];
						mLongitude = separated[1];
						Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
						try {
							List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude), 1);
							address = addresses.get(0).getAddressLine(0);
							city = addresses.get(0).getLocality();
							state = addresses.get(0).getAdminArea();
							country = addresses.get(0).getCountryName();
							postalCode = addresses.get(0).getPostalCode();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Preferences.setPreference(getActivity(), "latitude",  String
						        .valueOf(mLatitude));
						Preferences.setPreference(getActivity(), "longitude", String
						        .valueOf(mLongitude));
					}
					// Replays the fade-and-slide animation on every tick. The listener hides the
					// text again at the end of each run.
					CountTextView.startAnimation(mAnimationSet);
				}
	
				public void onFinish() {
	
					// Marks the count as finished. The animation listener's "0" branch depends on
					// this value.
					mCounter = "0";
					try {
						if (!isTimefinish) {
		
							if (CommonUtils.isNetworkAvailable(getActivity())) {
		
								if (getActivity() != null) {
									// The progress dialog cannot be dismissed by the user. Only
									// the response or error listener closes it.
									mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity)getActivity()).getBackgroundColor(),  ((BaseActivity)getActivity()).getTextColor());
									mProgressDialog.show();
									mProgressDialog.setCancelable(false);
									mProgressDialog.setCanceledOnTouchOutside(false);
	
									// LinkedHashMap iterates in insertion order, so the parameters
									// come out as api_name, inst_id, udid, panictype, latitude,
									// longitude and macaddress.
									LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
									mParams.put("api_name", "PanicbuttonIns");
									mParams.put("inst_id", Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));
	
									// A device id is sent only if it is non-null, non-empty and
									// not the literal text "null". Otherwise a fixed id is sent.
									if (CommonUtils.getDevId(getActivity()) != null && CommonUtils.getDevId(getActivity()).compareTo("") != 0 && CommonUtils.getDevId(getActivity()).compareTo("null") != 0)
										mParams.put("udid", CommonUtils.getDevId(getActivity()));
									else
										mParams.put("udid", "00000000");
		
									mParams.put("panictype", mPanicType);
		
									// Coordinates fall back in stages. The in-memory field is used
									// first, then the value onLocationChanged last stored, then a
									// fixed default string. For example, with no fix in memory and
									// a stored latitude of "51.5", "51.5" is sent. If the
									// preference is also empty, the default is sent instead.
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
	
									// The fixed default is sent unless Wi-Fi is enabled and
									// Consts.CURRENT_MAC_ADRESS holds a non-empty value.
									String mGetBassId = "00:00:00:00:00:00";
									WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
									if (wifi.isWifiEnabled()) {
									    mGetBassId = Consts.CURRENT_MAC_ADRESS;
									    if (mGetBassId == null || mGetBassId.compareTo("") == 0)
										mGetBassId = "00:00:00:00:00:00";
									} 
									mParams.put("macaddress", mGetBassId);
	
									// The parameters are encoded into the URL itself, appended to
									// the institute's stored server URL. The request is a POST,
									// but this StringRequest sets no body.
									String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
		
									StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											// A reply that comes after the screen is gone is dropped.
											if (getActivity() == null)
												return;
	
											if (mProgressDialog != null && mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}
	
											try {
												JSONObject jsonObject = new JSONObject(response);
												// Expects a reply shaped like
												// {"Insert":[{"last_insert_id":…, "success":…,
												// "contact":…}]}. The insert id is stored as
												// ID_PANIC before success is checked. A missing key
												// throws and is handled by the catch below.
												JSONArray jsonArray = jsonObject.getJSONArray("Insert");
	
												Preferences.setPreference(getActivity(), "ID_PANIC", jsonArray.getJSONObject(0).getString("last_insert_id"));
												if (jsonArray.getJSONObject(0).getString("success").equalsIgnoreCase("1")) {
	
													// Cases 1, 2 and 3 behave the same way: they call
													// the number the server returned and then open
													// emergency mode. For any other number, no call is
													// placed and the screen stays open with the dialog
													// dismissed. A non-numeric type throws
													// NumberFormatException, which leads to the catch
													// branch.
													switch (Integer.parseInt(mPanicType)) {
													case 1:
														Intent intentCallFire = new Intent(Intent.ACTION_CALL);
														intentCallFire.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString("contact")));
														startActivity(intentCallFire);
														emergencyMode();
														break;
													case 2:
														Intent intentCallPolice = new Intent(Intent.ACTION_CALL);
														intentCallPolice.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString("contact")));
														startActivity(intentCallPolice);
														emergencyMode();
														break;
													case 3:
														Intent intentCallEMS = new Intent(Intent.ACTION_CALL);
														intentCallEMS.setData(Uri.parse("tel:" + jsonArray.getJSONObject(0).getString("contact")));
														startActivity(intentCallEMS);
														emergencyMode();
														break;
													}
												} else {
	
													// When the server does not report success, the
													// fallback is to call 911 directly and leave the
													// screen.
													Intent intentCallFire = new Intent(Intent.ACTION_CALL);
													intentCallFire.setData(Uri.parse("tel:911"));
													startActivity(intentCallFire);
	
													if (getActivity() != null) {
														getActivity().onBackPressed();
													}
	
												}
	
											} catch (Exception e) {
												e.printStackTrace();
												// Reached on malformed JSON, a missing key, or any
												// exception thrown in the success handling above.
												Intent intentCallFire = new Intent(Intent.ACTION_CALL);
												intentCallFire.setData(Uri.parse("tel:911"));
												startActivity(intentCallFire);
	
												if (getActivity() != null) {
													getActivity().onBackPressed();
												}
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// The error is logged before the detached check, so it
											// is recorded even when the screen is already gone.
											VolleyLog.e("", "Error: " + error.getMessage());
											if (getActivity() == null)
												return;
											if (mProgressDialog != null && mProgressDialog.isShowing()) {
												mProgressDialog.dismiss();
											}
		
											new ToastUtils(getActivity()).showToast( getString(R.string.something_wrong_alert));
											// Without a reply, as on a failed one, 911 is called directly and the
											// screen is left.
											Intent intentCallFire = new Intent(Intent.ACTION_CALL);
											intentCallFire.setData(Uri.parse("tel:911"));
											startActivity(intentCallFire);
											getActivity().onBackPressed();
										}
									});
		
									// Adding request to request queue
									AppController.getInstance().addToRequestQueue(strReq, "PANIC_PRESSED");
		
								}
							} else {
								// Without a network, only a toast is shown and no call is placed.
								// isTimefinish is still set afterwards.
								new ToastUtils(getActivity()).showToast( getResources().getString( R.string.check_internet_alert));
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops location updates and the timer when the view is torn down. The timer's callbacks
		// touch CountTextView and getActivity(), so they must not fire after this point.
		if (mLocationClient != null && mLocationClient.isConnected()) {
			stopLocationUpdates();
		}

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null && mLocationClient.isConnected()) {
			stopLocationUpdates();
		}
		// The client is disconnected here, after any remaining updates are removed. It is null
		// when Play Services were missing or no location provider was on.
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	

	/**
	 * 
	 * @see Interface - onAsynctaskCompletedListener
	 * 
	 * */
	@Override
	public void onTaskCompleted(String result, int Request_id) {

	}

	/**
	 * 
	 * @see Interface - ConnectionCallbacks
	 * */
	@Override
	public void onConnected(Bundle bundle) {

		// This method is also called from onRequestPermissionsResult with a null bundle. The
		// connected check skips the work until the client's real onConnected callback arrives.
		// Updates are requested at high accuracy every 1000 ms, and only if a location permission
		// is held.
		if (mLocationClient != null && mLocationClient.isConnected()) {
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(1000);
			
			// Checking when user disallow permission it doesn't break the code 
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
					|| ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
				// Notice: This below code is not doing request for permission
				LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
			}
		}
	}

	/**
	 * Starts the location updates once a location permission is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Ignores the request code and the grant results. onConnected checks the permissions again
		// itself.
		onConnected(null);
	}

	/**
	 * 
	 * @see Interface - ConnectionCallbacks
	 * */
	@Override
	public void onConnectionSuspended(int i) {
	}

	/**
	 * 
	 * @see Interface - LocationListener
	 * */
	@Override
	public void onLocationChanged(Location location) {
		// Writes the fix to the same preference keys that onFinish reads when its in-memory
		// coordinates are empty.
		if (location != null) {

			Preferences.setPreference(getActivity(), "latitude", String
			        .valueOf(location.getLatitude()));
			Preferences.setPreference(getActivity(), "longitude", String
			        .valueOf(location.getLongitude()));
		}
	}

	/**
	 * 
	 * @see Interface - OnConnectionFailedListener
	 * */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}

	/**
	 * Remove location updates
	 */
	protected void stopLocationUpdates() {
		// Detaches this fragment as the listener registered in onConnected. Callers check that the
		// client is connected first.
		LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
	}
}
