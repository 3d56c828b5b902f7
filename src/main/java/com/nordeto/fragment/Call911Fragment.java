/*
 * Runs a short countdown on an emergency screen and then reports the alert to a server and places
 * a phone call. onCreate checks Play Services and the location providers, then connects a fused
 * location client whose fixes are written to the "latitude" and "longitude" preferences.
 * onCreateView builds the digit animation. onActivityCreated starts the countdown only if onCreate
 * set isLoadPanicScreen, so the calls must come in that order. When the countdown finishes, it
 * posts the panic type, ids, coordinates and MAC address, and the reply decides which number is
 * dialed and whether EmergencyModeFragment replaces this screen.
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
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own fused-location listener and API client callback, so every location and
 * connection event arrives on this object and writes into the shared preferences or the fields
 * below.
 */
public class Call911Fragment extends Fragment implements LocationListener,View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener ,CommonAsyncTask.onAsynctaskCompletedListener<String>{

	public static final String TAG = CallPublicSafetyFragment.class.getSimpleName();
	/**
	 * Both start empty and are only read in onFinish, where an empty value falls back to the
	 * stored preference and then to a fixed zero string.
	 */
	private String mLatitude = "", mLongitude = "";
	View mView;
	/**
	 * mCounter holds the single digit on screen; the animation listener tests it for "1" and "0"
	 * to decide whether to play one more animation or pin the label. mPanicType is parsed as an
	 * int when the server reply arrives.
	 */
	String mCounter = "100" , mPanicType = "";
	private TextView CountTextView;
	private Button CounterCancelButton;
	private String address , city  , state , country , postalCode;
	private CountDownTimer countDownTimer;
	AnimationSet mAnimationSet;
	/**
	 * Set at the end of the onFinish body so the report and call block runs at most once, even
	 * when it stopped early because there was no network.
	 */
	boolean isTimefinish = false ;
	/**
	 * True only when at least one location provider was enabled in onCreate; when it stays false
	 * the countdown never starts and nothing is sent.
	 */
	Boolean isLoadPanicScreen = false;
	/**
	 * Shown just before the request is queued and dismissed by whichever Volley callback runs
	 * first.
	 */
	private Dialog mProgressDialog;

    private LocationRequest mLocationRequest;
    /**
     * Built and connected only in the provider-enabled branch of onCreate, so it can be null;
     * every use below checks for that.
     */
    private GoogleApiClient mLocationClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The panic type is read here and again in onCreateView; the value read later is the one
		// sent and switched on.
		mPanicType = Preferences.getPreference(getActivity(), "PANIC_ENTRY");
        // Assigns the package-private field declared further down; it is used only to ask whether
        // the GPS and network providers are enabled.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isMobEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Check whether Google Play Services is installed
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // The dialog does not return early, so the provider check below still runs and the
        // location client may still be built behind the dialog.
        if(status!=ConnectionResult.SUCCESS) { // Google Play Services are not available
            if (Consts.IS_DEBUG) {
                Log.e("Log", "Google Play Service not installed");
            }
            // Not cancelable, so the user must pick Install or No before going on.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Google Play Services")
                    .setMessage("The Google Plus requires Google Play Services to be installed.")
                    .setCancelable(false)
                    .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Open the store page to install Play Services
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                intent.setPackage("com.android.vending");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.google.android.gms"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    intent.setPackage("com.android.vending");
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e1) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    startActivity(intent);
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        // Declining closes the dialog and pops this screen, since location cannot
                        // be collected without Play Services.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    })
                    .create()
                    .show();
        }

        // With both providers off, isLoadPanicScreen stays false, so no countdown or report
        // follows whichever button is pressed.
        if(!isGpsEnabled && !isMobEnabled) { // Means Gps is off
            if(Consts.IS_DEBUG) { Log.e("Log", "gps : " + isGpsEnabled + " Mob : " + isMobEnabled); }
            new AlertDialog.Builder(getActivity())
                    .setTitle("GPS")
                    .setMessage("The GPS is turned off. Please click 'Settings' and turn it on again, to enable proper function of GeoPro App, Thank you.")
                    .setCancelable(false)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            //Show the settings screen to enable GPS
                            Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mIntent);
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if(getActivity() != null) {getActivity().onBackPressed();}
                        }
                    })
                    .create()
                    .show();
        } else if(isGpsEnabled || isMobEnabled) { // Means Gps is On
            if (Consts.IS_DEBUG) { Log.e("Log", "gps : " + isGpsEnabled + " Mob : " + isMobEnabled); }

            // Permission is requested only when neither fine nor coarse is granted; the client
            // still connects, and onConnected checks again before registering for updates.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED
                    &&ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                //Ask for location; the countdown runs either way, with the stored location
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
            // Connection is asynchronous: onConnected or onConnectionFailed is called later on
            // this fragment, often after the countdown has begun.
            mLocationClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mLocationClient.connect();
            isLoadPanicScreen = true;

        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Fragment's own onCreateView returns no view, so its result is ignored and the inflated
		// layout is returned.
		super.onCreateView(inflater, container, savedInstanceState);

		mPanicType = Preferences.getPreference(getActivity(), "PANIC_ENTRY");
		((BaseActivity)getActivity()).tvScreenBack.setVisibility(View.GONE);

            mView = inflater.inflate(R.layout.fragment_call_safety_panic, container, false);

            CountTextView = (TextView) mView.findViewById(R.id.CountTextView);
            CounterCancelButton = (Button) mView.findViewById(R.id.CounterCancelButton);
            CounterCancelButton.setOnClickListener(this);

            // Text and button colors come from the host activity so that the screen follows its
            // theme.
            CountTextView.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
            ((TextView) mView.findViewById(R.id.NoticeTextView)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
            ((TextView) mView.findViewById(R.id.textView_callsafetytext)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());

            CounterCancelButton.setTextColor(((BaseActivity) getActivity()).getTextColor());
            // setBackground only exists from API 16 (Jelly Bean), so older devices use the older
            // setBackgroundDrawable with the same rounded drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                CounterCancelButton.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
            } else {
                CounterCancelButton.setBackground(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
            }

            // The set runs a fade from transparent to opaque and a slide to the right together for
            // 800 ms, and the true argument makes both share one interpolator. For example, on a
            // display 1080 px wide the digit moves 540 px while fading in.
            mAnimationSet = new AnimationSet(true);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(800);
            mAnimationSet.addAnimation(anim);

            // Controls movement of the animation
            Animation trAnimation = new TranslateAnimation(0, CommonUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay()).x / 2, 0, 0);
            trAnimation.setDuration(800);
            mAnimationSet.addAnimation(trAnimation);

            // Added an AnimationListener so that I can take action when the animation comes to the end.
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
                    // Hides the digit after each pass so that the next tick's animation starts
                    // from a blank label.
                    CountTextView.setVisibility(View.GONE);

                    // After the "1" pass ends, a new set with this same listener animates a final
                    // "0". Setting mCounter to "0" sends the next end event to the branch below,
                    // so this runs once.
                    if (mCounter.equals("1")) {
                        mAnimationSet = new AnimationSet(true);
                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(800);
                        mAnimationSet.addAnimation(anim);
                        Animation trAnimation = new TranslateAnimation(0, CommonUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay()).x / 2, 0, 0);
                        trAnimation.setDuration(800);
                        mAnimationSet.addAnimation(trAnimation);
                        mAnimationSet.setAnimationListener(this);

                        CountTextView.startAnimation(mAnimationSet);
                        // Text is set right after startAnimation; the first frame is drawn later,
                        // so the animation shows "0" and not "1".
                        mCounter = "0";
                        CountTextView.setText(mCounter);

                    } else if (mCounter.equals("0")) {

                        // The cast assumes the label sits in a RelativeLayout; other parent types
                        // would throw here.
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

		// Stopping the timer means onFinish never runs, so a cancelled alert sends no request and
		// dials no number.
		if (v == CounterCancelButton) {

			if (countDownTimer != null) {
				countDownTimer.cancel();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setCancelable(false);
			alert.setTitle("Alert Cancelled");
			// The message appends the CUSTOM_WELCOME preference value as the name of the receiver
			// of the report.
			alert.setMessage("Your incident has not been reported to " +Preferences.getPreference(getActivity(), PrefEntity.CUSTOM_WELCOME));
			// Continue is the only button and the dialog is not cancelable, so leaving always goes
			// back through the host.
			alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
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
	 * Keeps its manager and transaction in the host's public fields, so the host must be a
	 * MainDashBoardActivity. Nothing happens if the fragment is already detached.
	 */
	private void emergencyMode() {
		if (getActivity() != null) {
			((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
			EmergencyModeFragment mEmergencyModeFragment = new EmergencyModeFragment();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			((MainDashBoardActivity) getActivity()).mFragmentManager.popBackStack();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mEmergencyModeFragment, EmergencyModeFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(EmergencyModeFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((BaseActivity) getActivity()).tvScreenTitle.setText("Emergency");

        if(isLoadPanicScreen) {
            // Runs for 4000 ms with a tick about every second, which gives digits 3, 2 and 1
            // before onFinish.
            countDownTimer = new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Keeps only the first digit of the remaining time. For example, 2987 ms gives
                    // "2" and 3999 ms gives "3".
                    mCounter = String.valueOf(millisUntilFinished).substring(0, 1);
                    CountTextView.setText(mCounter);

                    Location currentLocation = null;
                    if (currentLocation != null) {
                        String mLatLong = CommonUtils.getLatLng(getActivity(), currentLocation);
                        String[] separated = mLatLong.split(",");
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

                        Preferences.setPreference(getActivity(), "latitude", String.valueOf(mLatitude));
                        Preferences.setPreference(getActivity(), "longitude", String.valueOf(mLongitude));
                    }
                    // Restarts the shared set each tick; after the "1" tick, the set is the one
                    // rebuilt by the listener's "1" branch.
                    CountTextView.startAnimation(mAnimationSet);
                }

                public void onFinish() {
                    // Set to "0" so a late animation end event follows the pinning branch and not
                    // the "1" branch.
                    mCounter = "0";

                    try {

                        if (!isTimefinish) {

                            // Without a network only a toast is shown; no call is dialed and the
                            // flag below still blocks a second try.
                            if (CommonUtils.isNetworkAvailable(getActivity())) {

                                if (getActivity() != null) {
                                    // The progress dialog cannot be dismissed by touch or back
                                    // press, so the user waits for one of the two Volley
                                    // callbacks.
                                    mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
                                    mProgressDialog.show();
                                    mProgressDialog.setCancelable(false);
                                    mProgressDialog.setCanceledOnTouchOutside(false);

                                    // A LinkedHashMap keeps insertion order, so the parameters go
                                    // to the URL builder in the order they are put here.
                                    LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
                                    mParams.put("api_name", "PanicbuttonIns");
                                    mParams.put("inst_id", Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));
                                    // The device id is sent only when it is not null, not empty
                                    // and not the text "null"; otherwise the fixed "00000000" is
                                    // sent.
                                    if (CommonUtils.getDevId(getActivity()) != null && CommonUtils.getDevId(getActivity()).compareTo("") != 0 && CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
                                        mParams.put("udid", CommonUtils.getDevId(getActivity()));
                                        Log.v("uid is", CommonUtils.getDevId(getActivity()));
                                    } else {
                                        mParams.put("udid", "00000000");
                                    }

                                    mParams.put("panictype", mPanicType);
                                    // Fallback order per coordinate: the field, then the stored
                                    // preference written by onLocationChanged, then "00.0000". For
                                    // example, an empty field with a stored "40.71" sends "40.71".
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

                                    // The default MAC string is kept when Wi-Fi is off or when the
                                    // value kept in Consts is null or empty.
                                    String mGetBassId = "00:00:00:00:00:00";
                                    //get MAC Address
                                    WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    if (wifi.isWifiEnabled()) {
                                        mGetBassId = Consts.CURRENT_MAC_ADRESS;
                                        if (mGetBassId == null || mGetBassId.compareTo("") == 0) {
                                            mGetBassId = "00:00:00:00:00:00";
                                        }
                                    }

                                    mParams.put("macaddress", mGetBassId);
                                    Log.e("Current Mac Address", mGetBassId);


                                    // The parameters are given to the URL builder together with
                                    // the server URL from preferences, even though the request
                                    // method is POST.
                                    final String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
                                    StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // A reply that comes after the screen is gone is dropped.
                                            if (getActivity() == null) return;
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            try {
                                                if (Consts.IS_DEBUG) {
                                                    Log.d("Log", "Response : " + response);
                                                }
                                                // Expects an object with an "Insert" array. The
                                                // first element's last_insert_id is stored as
                                                // ID_PANIC before success is checked, so it is saved
                                                // even when success is not "1".
                                                JSONObject jsonObj = new JSONObject(response);
                                                JSONArray jsonArray = jsonObj.getJSONArray("Insert");

                                                Preferences.setPreference(getActivity(), "ID_PANIC", jsonArray.getJSONObject(0).getString("last_insert_id"));

                                                // success is compared as text without regard to
                                                // case.
                                                if (jsonArray.getJSONObject(0).getString("success").equalsIgnoreCase("1")) {
                                                    Log.d("Log", "Response : " + response);
                                                    // Types 1, 2 and 3 all dial the "contact" number
                                                    // from the reply and then switch to emergency mode;
                                                    // any other number does neither. A panic type that
                                                    // is not a number throws and lands in the catch
                                                    // below.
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
                                                        default:
                                                            break;
                                                    }
                                                } else {
                                                    // When success is not "1", the host's back action
                                                    // runs before emergencyMode, which then pops the
                                                    // back stack once more and shows
                                                    // EmergencyModeFragment.
                                                    Intent intentCallFire = new Intent(Intent.ACTION_CALL);
                                                    intentCallFire.setData(Uri.parse("tel:" + "911"));
                                                    startActivity(intentCallFire);
                                                    if (getActivity() != null) {
                                                        getActivity().onBackPressed();
                                                    }
                                                    emergencyMode();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Intent intentCallFire = new Intent(Intent.ACTION_CALL);
                                                intentCallFire.setData(Uri.parse("tel:" + "911"));
                                                startActivity(intentCallFire);
                                                if (getActivity() != null) {
                                                    getActivity().onBackPressed();
                                                }
                                                emergencyMode();
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Returns early for a detached fragment, since
                                            // getString and startActivity below need an activity.
                                            if (getActivity() == null) return;
                                            VolleyLog.e("", "Error: " + error.getMessage());
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            // On a network or server error the user sees a toast,
                                            // 911 is dialed and the screen is popped; unlike the
                                            // response path, emergency mode is not opened.
                                            new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                                            Intent intentCallFire = new Intent(Intent.ACTION_CALL);
                                            intentCallFire.setData(Uri.parse("tel:" + "911"));
                                            startActivity(intentCallFire);
                                            getActivity().onBackPressed();
                                        }
                                    });
                                    // Queued on the app-wide Volley queue under the tag
                                    // "PANIC_PRESSED".
                                    AppController.getInstance().addToRequestQueue(strReq, "PANIC_PRESSED");
                                }

                            } else {
                                new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
                            }

                            // Set whether the request was queued or the network was missing.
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
        // Stops updates and the timer when the view goes, so later ticks and fixes do not touch a
        // destroyed view.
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
        // Updates may already have been removed in onDestroyView; this call repeats the removal
        // before disconnecting.
        if(mLocationClient != null && mLocationClient.isConnected()){
            stopLocationUpdates();
        }
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTaskCompleted(String result, int Request_id) {

    }

    /**
     * Removes this fragment as the fused listener; both callers check that the client is connected
     * first.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Set in onCreate and used only there.
     */
    LocationManager locationManager;

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for high-accuracy fixes about every 1000 ms, and registers only if fine or coarse
        // permission is now granted. Otherwise it waits for onRequestPermissionsResult to call
        // this again.
        if (mLocationClient!=null && mLocationClient.isConnected()) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(1000); // milliseconds

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores the code and the results; onConnected itself checks the connection and the
        // permissions again before registering.
        onConnected(null);
    }

    @Override
    public void onLocationChanged(Location location) {

        // Executes when location changed

        if (location != null) {
            Preferences.setPreference(getActivity(), "latitude", String.valueOf(location.getLatitude()));
            Preferences.setPreference(getActivity(), "longitude", String.valueOf(location.getLongitude()));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

}
