/*
 * Runs the screen shown while a panic is active: it reports the panic's status and the device's
 * position to the institute server until the user enters the right PIN or an hour passes.
 * initialization reads the panic ids from preferences, checks that a location provider is on and
 * connects a Google location client. A one-hour timer posts "Live" every three seconds while the
 * static counter stays 1, and the server's reply to that post sets counter. Each location fix
 * posts the coordinates, the Wi-Fi BSSID and an e-mail flag that a handler raises every five
 * minutes. A matching PIN stops all of this and posts "Deactivated"; a readable reply leaves the
 * screen, any other reply restarts reporting.
 */
package com.nordeto.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.nordeto.ui.BaseActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyModeFragment extends Fragment implements LocationListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {

  public static final String TAG = EmergencyModeFragment.class.getSimpleName();

  /**
   * Static, so the value is shared with any other instance in the same process. Each new screen
   * starts it at 1 (live); a POST_STATUS_ASYNCTASK_ID reply changes it.
   */
  public static int counter = 1;

  /**
   * Set true by the first timer tick or by the three-second start in initialization; onConnected
   * starts location updates only when it is true, so a connection that completes first waits for
   * one of those.
   */
  boolean mUpdatesRequested = false;

  LocationManager locationManager;

  private View viewEmergencyMode;

  /**
   * One slot shared by all four kinds of request, so each new request replaces the reference to
   * the previous task.
   */
  CommonAsyncTask RegisterTask;

  /**
   * Read from preferences once in initialization and sent unchanged with every status or location
   * post.
   */
  String mInstituteId, mPanicId, mPanicType, mZoneId;

  private EditText edPassword;

  private Button btnDeactivate;

  /**
   * Coordinates of the latest fix as text; they start empty until onLocationChanged fills them.
   */
  private String mLatitude = "", mLongitude = "";

  /**
   * Filled by reverse geocoding of each fix; a failed lookup leaves the previous values in place.
   */
  private String address, city, state, country, postalCode;

  private LocationRequest mLocationRequest;

  private Dialog mProgressDialog;

  private CountDownTimer countDownTimer;

  private GoogleApiClient mLocationClient;

  /**
   * Request ids passed to CommonAsyncTask and handed back to onTaskCompleted, which uses them to
   * pick how a reply is read.
   */
  private final int POST_STATUS_ASYNCTASK_ID = 10;
  private final int POST_STATUS_DEACTIVATE_ASYNCTASK_ID = 15;
  private final int POST_LOCATION_ASYNCTASK_ID = 12;

  /**
   * Set on a matching PIN so onResume does not restart the timer; cleared again if the
   * deactivation reply cannot be read.
   */
  boolean isStopButtonPressed = false;

  /**
   * Sent as "sendmail" with every location post: "1" only on the first post after the five-minute
   * runnable fires, "0" otherwise.
   */
  String PanicEmail = "0";
  boolean isEmailBeingOne = false;

  /**
   * Casts the host to BaseActivity for its title bar and colours, so the fragment may only be
   * shown in such an activity.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {

    if (Consts.IS_DEBUG) {
      Log.d("Log", "Fragment Created");
    }
    ((BaseActivity) this.getActivity()).tvScreenBack.setVisibility(View.GONE);

    ((BaseActivity) this.getActivity()).tvScreenTitle
        .setText(getResources().getString(R.string.emergency_mode_title));

    viewEmergencyMode = inflater.inflate(R.layout.activity_emergency_screen, container, false);

    initialization(viewEmergencyMode);

    return viewEmergencyMode;
  }

  // Every five minutes, flag the next location update to request a panic e-mail.
  Handler mHandler = new Handler();
  /**
   * Reposts itself every 300000 ms (five minutes) until verifyPassword or onDestroy removes it; a
   * deactivation the server does not answer posts it again. It only raises a flag; the e-mail
   * request goes out with the next location post.
   */
  Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      isEmailBeingOne = true;
      PanicEmail = "1";
      if (mHandler != null) {
        mHandler.postDelayed(mRunnable, 300000);
      }
    }
  };

  protected void initialization(View viewEmergencyMode) {

    // The first e-mail flag is raised five minutes after the screen is built, then every five
    // minutes after that.
    mHandler.postDelayed(mRunnable, 300000);

    TextView tvEmergencyTitle = (TextView) viewEmergencyMode.findViewById(R.id.emergency_Title);

    tvEmergencyTitle.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());

    edPassword = (EditText) viewEmergencyMode.findViewById(R.id.edEmergencyPin);
    btnDeactivate = (Button) viewEmergencyMode.findViewById(R.id.btnDeactiveEmergency);

    btnDeactivate.setTextColor(((BaseActivity) getActivity()).getTextColor());

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      btnDeactivate.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(
          ((BaseActivity) getActivity()).getBackgroundColor()));
    } else {
      btnDeactivate.setBackground(CommonUtils.getCustomRoundShapeDrawable(
          ((BaseActivity) getActivity()).getBackgroundColor()));
    }

    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

    mPanicId = Preferences.getPreference(getActivity(), "ID_PANIC");
    mPanicType = Preferences.getPreference(getActivity(), "PANIC_ENTRY");
    mZoneId = Preferences.getPreference(getActivity(), PrefEntity.ZONE_ID);
    mInstituteId = Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID);
    mUpdatesRequested = false;
    // A new panic is live until the server says otherwise.
    counter = 1;

    final boolean isGpsEnabled, isMobEnabled;
    isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    isMobEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    // With both providers off, a dialog offers location settings; since the user cannot dismiss
    // it, a button must be chosen, and each button leaves this screen through onBackPressed. With
    // at least one provider on, location reporting is set up.
    if (!isGpsEnabled && !isMobEnabled) {
      if (isGpsEnabled && isMobEnabled) {
        if (getActivity() != null) {
          getActivity().onBackPressed();
        }
      } else {
        if (Consts.IS_DEBUG) {
          Log.e("Log", "gps : " + isGpsEnabled + " Mob : " + isMobEnabled);
        }

        // The intent opens the system location settings in a fresh task, and this screen is left
        // at the same time.
        new AlertDialog.Builder(getActivity()).setTitle("GPS").setMessage(
            "The GPS is turned off." + " Please click 'Settings' and turn it on again,"
                + " to enable proper function of GeoPro App, Thank you.").setCancelable(false)
            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent mIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);

                if (getActivity() != null) {
                  getActivity().onBackPressed();
                }
              }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {

            dialog.cancel();

            if (getActivity() != null) {
              getActivity().onBackPressed();
            }
          }
        }).create().show();
      }
    } else {

      if (Consts.IS_DEBUG) {
        Log.e("Log", "gps : " + isGpsEnabled + " Mob : " + isMobEnabled);
      }

      if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
              != PackageManager.PERMISSION_GRANTED
              && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
              != PackageManager.PERMISSION_GRANTED) {
        // Asks for location; the timer and the PIN controls below are set up either way, and
        // onRequestPermissionsResult starts the updates once it is granted.
        requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
      }
      // The client is built and connected whether or not permission is held yet; onConnected runs
      // when the connection completes.
      mLocationClient =
          new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
              .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

      mLocationClient.connect();
    }

    // Runs for 3600000 ms (one hour) with a tick every 3000 ms, about 1200 ticks. onPause cancels
    // it and onResume calls start() again, which counts the full hour anew from that moment.
    countDownTimer = new CountDownTimer(60 * 60 * 1000, 3 * 1000) {

      @Override
      public void onTick(long millisUntilFinished) {
        mUpdatesRequested = true;

        // counter 1 means the panic is live. If the server's reply to an earlier post set it to,
        // for example, 0, the next tick cancels the timer and no more status posts go out.
        if (counter == 1) {
          if (CommonUtils.isNetworkAvailable(getActivity())) {
            RegisterTask = new CommonAsyncTask(getActivity(), EmergencyModeFragment.this,
                "key", POST_STATUS_ASYNCTASK_ID);
            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
            mParams.put("api_name", "statusapi");
            mParams.put("inst_id", mInstituteId);
            mParams.put("panic_id", mPanicId);
            mParams.put("status_map", "Live");
            if (RegisterTask != null) {
              if (RegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
                RegisterTask.execute(
                    Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL),
                    mParams, "POST");
              }
            }
          } else {
            new ToastUtils(getActivity())
                .showToast(getResources().getString(R.string.check_internet_alert));
          }
        } else {
          // Cancelling from inside onTick ends the countdown, so onFinish and its "Expired" post
          // are not reached.
          countDownTimer.cancel();
        }
      }

      @Override
      public void onFinish() {
        // Reached only when the full hour runs out with counter still 1; it stops location updates
        // and reports the panic as "Expired".
        try {
          stopPeriodicUpdates();
          Log.e("Location remove called", "on finish called");
          mUpdatesRequested = false;

          if (CommonUtils.isNetworkAvailable(getActivity())) {
            RegisterTask = new CommonAsyncTask(getActivity(), EmergencyModeFragment.this,
                "key", POST_STATUS_ASYNCTASK_ID);
            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
            mParams.put("api_name", "statusapi");
            mParams.put("inst_id", mInstituteId);
            mParams.put("panic_id", mPanicId);
            mParams.put("status_map", "Expired");
            if (RegisterTask != null) {
              if (RegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
                RegisterTask.execute(
                    Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL),
                    mParams, "POST");
              }
            }
          } else {
            new ToastUtils(getActivity())
                .showToast(getResources().getString(R.string.check_internet_alert));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    // onResume starts the timer.


    Handler mHandler = new Handler();
    // This is a local Handler, separate from the field, so removing mRunnable from the field's
    // handler does not affect this delayed start.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // A screen closed within the 3000 ms starts nothing.
        if (getActivity() == null) {
          return;
        }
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

    // Returning false leaves the action unconsumed, so the keyboard's own handling of Done still
    // runs after the PIN check.
    edPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          verifyPassword();
        }
        return false;
      }
    });
  }

  /**
   * Asks Location Services for fixes every 200 ms (at most every 100 ms) with balanced accuracy;
   * the request is made only when fine or coarse permission is held, so a call before the grant
   * does nothing and onRequestPermissionsResult calls again.
   */
  private void startPeriodicUpdates() {

    if (mLocationClient != null) {
      Log.d(TAG, "onConnected() " + "Requested-->");
      mLocationRequest = LocationRequest.create();
      mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
      mLocationRequest.setInterval(200);
      mLocationRequest.setFastestInterval(100);

      if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                      || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                      == PackageManager.PERMISSION_GRANTED) {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mLocationClient, mLocationRequest, this);
      }
    } else {
      stopLocationUpdates();
    }
  }

  /*In response to a request to stop updates, send a request to Location Services
       */
  private void stopPeriodicUpdates() {
    stopLocationUpdates();
  }

  /**
   * Only the timer stops here; location updates and the e-mail runnable keep running while the
   * screen is paused.
   */
  @Override
  public void onPause() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // The location client and the five-minute e-mail flag hold this screen; both end with it.
    if (mLocationClient != null && mLocationClient.isConnected()) {
      stopLocationUpdates();
    }
    if (mLocationClient != null) {
      mLocationClient.disconnect();
    }
    mHandler.removeCallbacks(mRunnable);
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();

    // After a matching PIN the timer stays stopped across pause and resume until a failed
    // deactivation restarts it.
    if (!isStopButtonPressed) {
      if (countDownTimer != null) {
        countDownTimer.start();
      }
    }
  }

  @Override
  public void onLocationChanged(Location location) {

    Log.i("", "" + location);

    if (location != null) {

      // The fix is stored as text and parsed back to doubles for the geocoder; only the first
      // result of the lookup is used.
      mLatitude = String.valueOf(location.getLatitude());
      mLongitude = String.valueOf(location.getLongitude());

      Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
      try {
        List<Address> addresses = geocoder.getFromLocation(
            Double.parseDouble(mLatitude),
            Double.parseDouble(mLongitude), 1);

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

        // Each fix starts a new updatePanic post, so with the 200 ms request interval posts follow
        // the rate at which fixes arrive.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
          RegisterTask =
              new CommonAsyncTask(getActivity(), this, "key", POST_LOCATION_ASYNCTASK_ID);
          LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
          mParams.put("api_name", "updatePanic");
          mParams.put("panicid", mPanicId);

          if (mLatitude.compareTo("") == 0) {
            mLatitude = Preferences.getPreference(getActivity(), "latitude");
          }
          if (mLongitude.compareTo("") == 0) {
            mLongitude = Preferences.getPreference(getActivity(), "longitude");
          }
          mParams.put("latitude", mLatitude);
          // The flag is sent and then reset here, so exactly one post carries "1" per five-minute
          // raise; e.g. a raise at 300000 ms sends "1" on the next fix and "0" on every fix after
          // it.
          if(isEmailBeingOne){
            mParams.put("sendmail", PanicEmail);
            isEmailBeingOne = false;
            PanicEmail = "0";
          }else {
            mParams.put("sendmail", PanicEmail);
          }

          mParams.put("longitude", mLongitude);

          //Mac Address....
          String mGetBassId = "00:00:00:00:00:00";
          // The BSSID of the connected access point is sent when Wi-Fi is on and is also stored in
          // Consts.CURRENT_MAC_ADRESS; otherwise the zero address is sent.
          WifiManager wifi = (WifiManager) getActivity().getApplicationContext()
                  .getSystemService(Context.WIFI_SERVICE);
          if (wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();

            Log.e("value of mac_address",String.valueOf(wifiInfo.getBSSID()));

            Consts.CURRENT_MAC_ADRESS = String.valueOf(wifiInfo.getBSSID());
            mGetBassId = Consts.CURRENT_MAC_ADRESS;
            if (mGetBassId == null || mGetBassId.compareTo("") == 0) {
              mGetBassId = "00:00:00:00:00:00";
            }
          }

          mParams.put("mac_address", mGetBassId);

          if (RegisterTask != null) {
            if (RegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
              RegisterTask.execute(
                  Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL),
                  mParams, "POST");
            }
          }
        } else {
          new ToastUtils(getActivity())
              .showToast(getResources().getString(R.string.check_internet_alert));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The grant results are not read: updates start whenever the client is already connected, and
   * startPeriodicUpdates itself rechecks which permissions are held.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (mLocationClient != null && mLocationClient.isConnected()) {
      startPeriodicUpdates();
    }
  }

  /**
   * Pairs with the three-second start in initialization: whichever of the two happens last with
   * both conditions met starts the updates.
   */
  @Override
  public void onConnected(Bundle bundle) {
    if (mUpdatesRequested) {
      startPeriodicUpdates();
    }
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }

  /**
   * Shared by the stop paths: onFinish, onDestroy, the PIN check and the deactivation reply.
   */
  protected void stopLocationUpdates() {
    if (mLocationClient != null) {
      LocationServices.FusedLocationApi.removeLocationUpdates(
          mLocationClient, this);
    }
  }


  /**
   * The entry must equal the stored "PIN_NOS" value exactly. On a match, reporting stops before
   * the "Deactivated" post is sent; without a network only a toast appears and reporting stays
   * stopped.
   */
  public void verifyPassword() {

    if (Preferences.getPreference(getActivity(), "PIN_NOS").compareTo(edPassword.getText().toString()) == 0) {
      isStopButtonPressed = true;

      stopLocationUpdates();
      countDownTimer.cancel();

      if (mHandler != null) {
        mHandler.removeCallbacks(mRunnable);
      }

      try {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
          mProgressDialog =
              CommonUtils.getCustomProgressBar(getActivity(),
                  ((BaseActivity) this.getActivity()).getBackgroundColor(),
                  ((BaseActivity) this.getActivity()).getTextColor());
          // The dialog cannot be dismissed by the user; only the
          // POST_STATUS_DEACTIVATE_ASYNCTASK_ID reply closes it.
          mProgressDialog.show();
          mProgressDialog.setCancelable(false);
          mProgressDialog.setCanceledOnTouchOutside(false);

          RegisterTask =
              new CommonAsyncTask(getActivity(), this, "key",
                  POST_STATUS_DEACTIVATE_ASYNCTASK_ID);
          LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
          mParams.put("api_name", "statusapi");
          mParams.put("inst_id", mInstituteId);
          mParams.put("panic_id", mPanicId);
          mParams.put("status_map", "Deactivated");
          if (RegisterTask != null) {
            if (RegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
              RegisterTask.execute(
                  Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL),
                  mParams, "POST");
            }
          }
        } else {
          new ToastUtils(getActivity())
              .showToast(getResources().getString(R.string.check_internet_alert));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {

      // A wrong PIN clears the field and leaves reporting running.
      new ToastUtils(getActivity()).showToast("Invalid password");

      edPassword.setText("");
    }
  }

  @Override
  public void onTaskCompleted(String result, int Request_id) {
    switch (Request_id) {
      // "Live" and "Expired" posts share this id, and the "success" value of the first
      // InsertUpdateStatusmap entry becomes counter. A reply that cannot be parsed leaves counter
      // unchanged, so ticks keep posting "Live".
      case POST_STATUS_ASYNCTASK_ID:
        try {
          JSONObject mObj = new JSONObject(result);

          JSONArray mJsonArray = mObj.getJSONArray("InsertUpdateStatusmap");

          JSONObject jObj = mJsonArray.getJSONObject(0);

          counter = Integer.parseInt(jObj.getString("success"));

        } catch (Exception e) {
          e.printStackTrace();
        }
        break;

      // The server's answer to a location post is not read.
      case POST_LOCATION_ASYNCTASK_ID:
        break;

      case POST_STATUS_DEACTIVATE_ASYNCTASK_ID:
        try {

          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }

          try {

            stopPeriodicUpdates();

          } catch (Exception e) {

            e.printStackTrace();
          }

          if (getActivity() != null) {
            // Without the server's statusapi answer (failed request or error page) the panic is
            // still live: the screen stays, reports it again and the PIN can be sent again.
            try {
              // Only the presence of the first entry is checked here; its "success" value is not
              // read.
              new JSONObject(result).getJSONArray("InsertUpdateStatusmap").getJSONObject(0);
            } catch (Exception e) {
              new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
              isStopButtonPressed = false;
              // start() counts a fresh hour, and the runnable's next e-mail flag comes five
              // minutes from now.
              countDownTimer.start();
              mHandler.postDelayed(mRunnable, 300000);
              startPeriodicUpdates();
              break;
            }
            // The shared flag is set before onBackPressed, so the back press that follows sees it
            // already true.
            Consts.CAN_GO_BACK_FROM_EMERGENCY_MODE = true;
            getActivity().onBackPressed();
          }

        } catch (Exception e) {
          if (Consts.IS_DEBUG) {
            e.printStackTrace();
          }
        }

        break;

      default:
        break;
    }
  }

}
