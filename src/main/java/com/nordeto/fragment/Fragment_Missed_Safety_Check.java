/*
 * Runs a safety-check countdown screen. On creation it turns the stored duration label into
 * milliseconds, starts BackgroundCounterService unless a timer already runs, and connects a
 * GoogleApiClient whose fused location updates keep mLatitude and mLongitude current. A
 * BroadcastReceiver, registered in onResume and removed in onPause, shows the service's ticks and
 * opens an alert dialog when the time reaches zero. Entering the stored PIN, by button or by the
 * keyboard Done action, stops location updates and the service, then posts a SaftyCron request.
 * onTaskCompleted saves the returned cronid and leaves the screen.
 */
package com.nordeto.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.nordeto.service.BackgroundCounterService;
import com.nordeto.ui.BaseActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the fused LocationListener, as the client's connection callbacks, and as the async-task
 * listener, so both Volley stop requests can finish through onTaskCompleted with
 * RUN_CRON_ASYNCTASK_ID.
 */
public class Fragment_Missed_Safety_Check extends Fragment implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {
    public static final String TAG = Fragment_Missed_Safety_Check.class.getSimpleName();

    private Button btnStop;
    private EditText edGetPin;
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * An empty string means no fix has arrived yet; the stop flows then fill it from the stored
     * "latitude" preference before sending. mLongitude follows the same rule.
     */
    private String mLatitude = "";
    boolean isTimefinish = false;
    private String mLongitude = "";
    String stMessage = "Safety Alert Activated";


    /**
     * Set true in onCreateView and false in onDestroy; onConnected only starts updates while it is
     * true, so a connection finishing after destroy does not request updates.
     */
    boolean mUpdatesRequested = false;
    long Minutes;
    long Seconds;

    /**
     * longDuration holds the chosen countdown in milliseconds. It stays 0 on a fresh instance when
     * the stored label matches none of the known choices.
     */
    long sec, mint, longDuration, milliseconds;
    TextView txtTimer;
    String mDuration;
    LocationManager locationManager;
    /**
     * Both stop paths pass this id to onTaskCompleted, and it is the only id that method acts on.
     */
    private final int RUN_CRON_ASYNCTASK_ID = 17;
    CommonAsyncTask RegisterTask;

    /**
     * Shared by both stop paths and by CallSafetyCheckInApi's callbacks; every callback, onPause
     * and onDestroy checks isShowing before dismissing, so a double dismiss is avoided.
     */
    Dialog mProgressDialog;
    /**
     * Lets onPause unregister only after a registration in onResume has succeeded.
     */
    private boolean mReceiverRegistered;

    public Fragment_Missed_Safety_Check() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_missed_safety_check, container, false);

        // Initialize Elements
        btnStop = (Button) view.findViewById(R.id.btnStop);
        txtTimer = (TextView) view.findViewById(R.id.TimerTextView);
        edGetPin = (EditText) view.findViewById(R.id.edGetPin);

        // Check Play Services
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // The client is built only when Play services report SUCCESS. Otherwise mLocationClient
        // stays null, and later uses either check for null or run inside a try block.
        if (resp == ConnectionResult.SUCCESS) {
            Log.e("Connection Sucess", "Connection Sucess");
            mLocationClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // Connect the client.
            mLocationClient.connect();

        }

        // The hosting activity must be a BaseActivity, since the theme colours are read from it
        // through this cast.
        btnStop.setTextColor(((BaseActivity) getActivity()).getTextColor());
        ((TextView) view.findViewById(R.id.txtSecureCheck)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        txtTimer.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) view.findViewById(R.id.lblCheckIn)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        // setBackground only exists from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable with the same rounded shape.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            btnStop.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
        } else {
            btnStop.setBackground(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
        }

        // The stored label is matched case-insensitively and turned into milliseconds at 60,000
        // per minute. For example, "15 Minutes" gives 15 × 60,000 = 900000 and "1 Hour" gives
        // 3600000.
        mDuration = Preferences.getPreference(getActivity(), "safetycheck_times");
        if (mDuration.equalsIgnoreCase("5 Minutes")) {
            longDuration = 300000;
        } else if (mDuration.equalsIgnoreCase("10 Minutes")) {
            longDuration = 600000;
        } else if (mDuration.equalsIgnoreCase("30 Minutes")) {
            longDuration = 1800000;
        } else if (mDuration.equalsIgnoreCase("1 Hour")) {
            longDuration = 3600000;
        } else if (mDuration.equalsIgnoreCase("15 Minutes")) {
            longDuration = 900000;
        } else if (mDuration.equalsIgnoreCase("20 minutes")) {
            longDuration = 1200000;
        } else if (mDuration.equalsIgnoreCase("45 Minutes")) {
            longDuration = 2700000;
        }

        // set miliseconds per user seclected time
        Preferences.setPreference_long(getActivity(), "safetycheck_mili_times", longDuration);

        try {
            // The extras are built on a blank intent and copied onto the service intent:
            // start_time carries the duration in milliseconds and first_time is true.
            Intent mIntent = new Intent();
            mIntent.putExtra("start_time", longDuration);
            mIntent.putExtra("first_time", true);
            // The static ISTimerRunning flag keeps a recreated screen from restarting a countdown
            // that is already running; the service then keeps its own remaining time.
            if (!BackgroundCounterService.ISTimerRunning) {
                Intent i = new Intent(getActivity(), BackgroundCounterService.class);
                i.putExtras(mIntent.getExtras());
                getActivity().startService(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // This request only sets priority. startPeriodicUpdates replaces it with one that also
        // sets a one-second interval.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mUpdatesRequested = true;
        // The client was only just asked to connect. If it is not yet connected,
        // startPeriodicUpdates does nothing, and onConnected makes the same call once the
        // connection completes.
        if (servicesConnected()) {
            startPeriodicUpdates();
        }


        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edGetPin.getText().toString();
                // The input must equal the stored "PIN_NOS" preference exactly. A mismatch whose
                // length is not 4 shows "Invalid PIN", and a 4-character mismatch shows "Wrong
                // PIN". Both cases clear the field.
                if (password.equals(Preferences.getPreference(getActivity(), "PIN_NOS"))) {
                    // stop service
                    Log.e("Location Connected", "" + (mLocationClient != null && mLocationClient.isConnected()));
                    // stopLocationUpdates also disconnects the client, so the later isConnected
                    // checks in this handler find it disconnected and skip their work.
                    if (mLocationClient != null && mLocationClient.isConnected()) {
                        stopLocationUpdates();

                    }
                    try {
                        // The service is stopped only while its flag says a timer runs. This path
                        // clears both friend-watch flags, including
                        // IS_FRIEND_WATCH_START_SECOND_TIME, which onConnected reads before
                        // starting updates.
                        if (BackgroundCounterService.ISTimerRunning) {
                            Intent i = new Intent(getActivity(), BackgroundCounterService.class);
                            getActivity().stopService(i);
                        }
                        Consts.IS_FRIEND_WATCH_START_SECOND_TIME=false;
                        Consts.IS_FRIEND_WATCH_ALREADY_RUNNING=false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            if (servicesConnected()) {
                                stopPeriodicUpdates();
                            }
                            if (mLocationClient != null && mLocationClient.isConnected()) {

                                mLocationClient.disconnect();
                            }
                            // The progress bar cannot be cancelled, so the user waits for the
                            // server. The success listener, the error listener and onTaskCompleted
                            // each dismiss it.
                            mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
                            mProgressDialog.show();
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
                            mParams.put("api_name", "SaftyCron");
                            // getDevId is used only when it is non-null, non-empty and not the
                            // text "null"; otherwise a fixed udid string is sent.
                            if (CommonUtils.getDevId(getActivity()) != null && CommonUtils.getDevId(getActivity()).compareTo("") != 0 && CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
                                mParams.put("udid", CommonUtils.getDevId(getActivity()));
                            } else {
                                mParams.put("udid", "00000000");
                            }
                            // The duration is sent in whole minutes. For example, 900000 becomes
                            // the string "900000", is parsed as 900000, and 900000 / 1000 / 60
                            // gives 15. Every mapped duration fits in an int.
                            mParams.put("timeduration", String.valueOf(Integer.parseInt(String.valueOf(longDuration)) / 1000 / 60));
                            mParams.put("status", "0");
                            // Only empty fields are filled from the stored preferences, and the
                            // filled values stay in the fields afterward, so a live fix recorded
                            // by onLocationChanged always takes precedence.
                            if (mLatitude.compareTo("") == 0) {
                                mLatitude = Preferences.getPreference(getActivity(), "latitude");
                            }
                            if (mLongitude.compareTo("") == 0) {
                                mLongitude = Preferences.getPreference(getActivity(), "longitude");
                            }
                            mParams.put("latitude", mLatitude);
                            mParams.put("longitude", mLongitude);
                            // The current cron id is sent back to the server, and onTaskCompleted
                            // overwrites it with the cronid in the response.
                            mParams.put("cronid", Preferences.getPreference(getActivity(), PrefEntity.CRON_ID));
                            // The target URL is built from the stored server URL plus these
                            // parameters, and the request is sent as a POST to that URL.
                            String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);

                            // Volley delivers this callback on the main thread, so the dialog and
                            // views can be touched directly. The raw response is then parsed by
                            // onTaskCompleted.
                            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    onTaskCompleted(response, RUN_CRON_ASYNCTASK_ID);

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network or server error leaves the service stopped and the
                                    // screen open, showing only a generic message.
                                    VolleyLog.e("", "Error: " + error.getMessage());
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));

                                }
                            });
                            AppController.getInstance().addToRequestQueue(strReq, "RUN_CRON");

                        } else {
                            new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Hiding the keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edGetPin.getWindowToken(), 0);
                } else if (password.length() != 4) {
                    new ToastUtils(getActivity()).showToast("Invalid PIN");
                    edGetPin.setText("");
                } else {
                    new ToastUtils(getActivity()).showToast("Wrong PIN");
                    edGetPin.setText("");
                }
            }
        });

        // The keyboard Done action repeats the button flow with some differences. It does not call
        // stopPeriodicUpdates or disconnect before sending, it uses a standard ProgressDialog, and
        // it clears only IS_FRIEND_WATCH_ALREADY_RUNNING.
        edGetPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only IME_ACTION_DONE is handled. Returning false marks the action as not
                // consumed, so the input method still runs its default handling afterward.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        String password = edGetPin.getText().toString();
                        if (password.equals(Preferences.getPreference(getActivity(), "PIN_NOS"))) {
                            if (mLocationClient != null && mLocationClient.isConnected()) {
                                stopLocationUpdates();
                            }
                            try {
                                if (BackgroundCounterService.ISTimerRunning) {
                                    Intent i = new Intent(getActivity(), BackgroundCounterService.class);
                                    getActivity().stopService(i);
                                }
                                Consts.IS_FRIEND_WATCH_ALREADY_RUNNING=false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (CommonUtils.isNetworkAvailable(getActivity())) {
                                    // An indeterminate ProgressDialog showing the loading text. It
                                    // is made non-cancelable, as in the button path.
                                    mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true);
                                    mProgressDialog.setCancelable(false);
                                    mProgressDialog.setCanceledOnTouchOutside(false);
                                    LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
                                    mParams.put("api_name", "SaftyCron");
                                    if (CommonUtils.getDevId(getActivity()) != null && CommonUtils.getDevId(getActivity()).compareTo("") != 0 && CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
                                        mParams.put("udid", CommonUtils.getDevId(getActivity()));
                                    } else {
                                        mParams.put("udid", "00000000");
                                    }
                                    // Same minutes conversion as the button path; for example,
                                    // 1800000 gives 30.
                                    mParams.put("timeduration", String.valueOf(Integer.parseInt(String.valueOf(longDuration)) / 1000 / 60));
                                    mParams.put("status", "0");
                                    if (mLatitude.compareTo("") == 0) {
                                        mLatitude = Preferences.getPreference(getActivity(), "latitude");
                                    }
                                    if (mLongitude.compareTo("") == 0) {
                                        mLongitude = Preferences.getPreference(getActivity(), "longitude");
                                    }
                                    mParams.put("latitude", mLatitude);
                                    mParams.put("longitude", mLongitude);
                                    mParams.put("cronid", Preferences.getPreference(getActivity(), PrefEntity.CRON_ID));
                                    String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);

                                    StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            onTaskCompleted(response, RUN_CRON_ASYNCTASK_ID);

                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            VolleyLog.e("", "Error: " + error.getMessage());
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));

                                        }
                                    });
                                    AppController.getInstance().addToRequestQueue(strReq, "RUN_CRON");

                                } else {
                                    new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Hiding the keyboard
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edGetPin.getWindowToken(), 0);
                        } else if (password.length() != 4) {
                            new ToastUtils(getActivity()).showToast("Invalid PIN");
                            edGetPin.setText("");
                        } else {
                            new ToastUtils(getActivity()).showToast("Wrong PIN");
                            edGetPin.setText("");
                        }
                        break;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Receives the service's ticks on Consts.TIMER_UPDATE_LISTENER. The remaining milliseconds are
     * read from "tic_tic_time", and a missing extra reads as 0, which takes the zero branch.
     */
    BroadcastReceiver CountdownBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                Bundle data = intent.getExtras();
                // Ticks that arrive after the fragment has detached, or that carry no extras, are
                // ignored.
                if (data != null && getActivity() != null) {
                    long time = data.getLong("tic_tic_time", 0);
                    // Formatted remaining parts are saved as "min_remaining" and "sec_remaining".
                    // The text shown on screen comes from the "time_logs" preference, not from the
                    // tick value itself.
                    Preferences.setPreference(getActivity(), "min_remaining", String.valueOf(CommonUtils.formatTimehour(time)));

                    Preferences.setPreference(getActivity(), "sec_remaining", String.valueOf(CommonUtils.formatTimemin(time)));
                    // At zero the "time_logs" text is replaced at once by "00:00" and the alert
                    // dialog opens. A second zero tick would open another dialog.
                    if (time > 0) {
                        txtTimer.setText(Preferences.getPreference(getActivity(), "time_logs"));

                    } else {

                        txtTimer.setText(Preferences.getPreference(getActivity(), "time_logs"));
                        txtTimer.setText("00:00");
                        showDialog();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so the result code is set even when handling the tick throws.
                setResultCode(Activity.RESULT_OK);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // With no countdown running, the PIN field and the timer text are reset, so a finished
            // or stopped run leaves no old values on screen.
            if (!BackgroundCounterService.ISTimerRunning) {
                edGetPin.setText("");
                txtTimer.setText("00:00");
            }
            // The receiver is registered on each resume and removed on each pause, so ticks only
            // update the screen while it is in the foreground.
            IntentFilter timerFilter = new IntentFilter(Consts.TIMER_UPDATE_LISTENER);
            // From Android 13 on, a receiver of the app's own broadcasts must say it is not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(CountdownBroadcastListener, timerFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(CountdownBroadcastListener, timerFilter);
            }
            // The flag is set only after registration succeeds; any exception is swallowed and
            // leaves the flag false.
            mReceiverRegistered = true;
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // A dialog left showing when the screen goes to the background is closed here. The
            // pending request's listeners then see it is not showing and skip their own dismiss.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

            }

            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // flag avoids that call.
            if (mReceiverRegistered) {

                getActivity().unregisterReceiver(CountdownBroadcastListener);
                mReceiverRegistered = false;

            }
        } catch (Exception e) {

        }

    }

    /**
     * Connection failures are ignored. No location updates arrive in that case, and the stop flows
     * fall back to the stored coordinates.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs on every successful connect, including the reconnects from onStart. Updates start
        // only while IS_FRIEND_WATCH_START_SECOND_TIME is false and mUpdatesRequested is true.
        if (!Consts.IS_FRIEND_WATCH_START_SECOND_TIME) {
            if (mUpdatesRequested) {
                startPeriodicUpdates();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Builds a non-cancelable, untitled alert showing the app name and alert_msg. Only the OK
     * button closes it, and the "don't show again" button is hidden.
     */
    private void showDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_aleart);

        TextView TitleTextView = (TextView) dialog.findViewById(R.id.TitleTextView);
        TitleTextView.setText(getString(R.string.app_name));

        TextView mTextView = (TextView) dialog.findViewById(R.id.intro);
        mTextView.setText(getString(R.string.alert_msg));

        Button Continue = (Button) dialog.findViewById(R.id.Continue);
        Continue.setText("Ok");
        Continue.setTypeface(null, Typeface.BOLD);
        // if continue button is clicked, close the custom dialog
        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        ((Button) dialog.findViewById(R.id.DontShowAgain)).setVisibility(View.GONE);

        dialog.show();


    }

    @Override
    public void onStart() {

        super.onStart();
        // Reconnects each time the fragment starts. Paired with the disconnect in onStop, this
        // limits location updates to the time the screen is visible.
        if (mLocationClient != null) {
            mLocationClient.connect();
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        try {
            // When Play services were unavailable mLocationClient is null; the resulting exception
            // is caught by the surrounding try block and ignored.
            if (mLocationClient.isConnected()) {
                stopPeriodicUpdates();
            }
            mLocationClient.disconnect();
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Clearing the flag before disconnecting keeps a late onConnected from starting
            // updates on a destroyed screen.
            mUpdatesRequested = false;
            mLocationClient.disconnect();
        } catch (Exception e) {

        }

    }

    /**
     * Returns true only if Play services report SUCCESS. If the availability check itself throws,
     * the initial value true is returned.
     */
    private boolean servicesConnected() {
        boolean isconnect = true;
        try {
            int resultCode =
                    GooglePlayServicesUtil.
                            isGooglePlayServicesAvailable(getActivity());

            if (resultCode == ConnectionResult.SUCCESS) {
                isconnect = true;

            } else {
                isconnect = false;
            }
        } catch (Exception e) {
        }
        return isconnect;
    }

    /**
     * Acts only when the client is connected. It replaces mLocationRequest with a high-accuracy
     * request at a 1000 ms interval, and asks for updates only when fine or coarse location
     * permission is already granted. No permission prompt is shown here.
     */
    private void startPeriodicUpdates() {
        try {
            if (mLocationClient != null && mLocationClient.isConnected()) {

                // Create the LocationRequest object
                mLocationRequest = LocationRequest.create();
                // Use high accuracy
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Set the update interval to 1 second
                mLocationRequest.setInterval(1000);

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates to stopLocationUpdates, which also disconnects the client, and swallows any
     * exception.
     */
    private void stopPeriodicUpdates() {
        try {
            if (mLocationClient != null && mLocationClient.isConnected()) {

                stopLocationUpdates();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null fixes are skipped. Each fix overwrites both strings, and these are the coordinates the
     * stop flows send.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Remember the latest coordinates
        if (location != null) {

            mLatitude = String.valueOf(location.getLatitude());
            mLongitude = String.valueOf(location.getLongitude());
        }
    }

    /**
     * Posts a SafetyCheckIn request built only from stored preferences: coordinates, duration,
     * activity description and device id. The response JSON's "success" field decides which
     * message the user sees.
     */
    public void CallSafetyCheckInApi() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
            mParams.put("api_name", "SafetyCheckIn");

            // These locals shadow the fields, so the check-in uses the stored "latitude" and
            // "longitude" preferences rather than the latest live fix.
            String mLatitude = Preferences.getPreference(getActivity(), "latitude");
            String mLongitude = Preferences.getPreference(getActivity(), "longitude");
            mParams.put("latitude", mLatitude);
            mParams.put("longitude", mLongitude);

            // Uses the milliseconds saved in onCreateView, converted to minutes; for example,
            // 2700000 gives 45.
            mParams.put("timeduration", String.valueOf(Integer.parseInt(String.valueOf(Preferences.getPreference_long(getActivity(), "safetycheck_mili_times"))) / 1000 / 60));
            mParams.put("describe_activity", Preferences.getPreference(getActivity(), "describe_activity"));
            if (CommonUtils.getDevId(getActivity()) != null && CommonUtils.getDevId(getActivity()).compareTo("") != 0 && CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
                mParams.put("udid", CommonUtils.getDevId(getActivity()));
            } else {
                mParams.put("udid", "00000000");
            }
            String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
            Log.e("SafetyCheckIn Url is::", URL);
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // This method never shows mProgressDialog itself. It only closes one that
                        // may still be open from another flow.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();

                        }
                        // The body is trimmed before parsing. A "success" value of "1" reports
                        // delivery to the emergency contacts, and any other value reports failure.
                        // Bad or missing JSON leads to the generic error toast.
                        JSONObject mJsonObject = new JSONObject(response.trim());
                        if (mJsonObject.getString("success").equals("1")) {
                            new ToastUtils(getActivity()).showToast("Message successfully sent to your emergency contacts.");
                        } else {
                            new ToastUtils(getActivity()).showToast("Message failed to sent.");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));

                }
            });
            AppController.getInstance().addToRequestQueue(strReq, "SAFETY_CHECK_IN");
        } else {
            new ToastUtils(getActivity()).showToast(getActivity().getString(R.string.check_internet_alert));
        }
    }

    /**
     * Handles only RUN_CRON_ASYNCTASK_ID. It saves the response's cronid, clears the PIN and pops
     * the screen. If "cronid" is missing or the body is not JSON, the catch shows a generic error
     * and the screen stays open.
     */
    @Override
    public void onTaskCompleted(String result, int Request_id) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (Request_id == RUN_CRON_ASYNCTASK_ID) {
                JSONObject jsonObject = new JSONObject(result);
                Preferences.setPreference(getActivity(), PrefEntity.CRON_ID, jsonObject.getString("cronid"));
                new ToastUtils(getActivity()).showToast("Stopped...");
                edGetPin.setText("");
                // Leaves the safety-check screen through the activity's back handling, but only
                // while the fragment is still attached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }

                // The stop flows normally disconnect the client before sending, so this guard
                // usually finds it disconnected and skips the call.
                if (mLocationClient != null && mLocationClient.isConnected()) {
                    stopLocationUpdates();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
            }
        }


    }

    /**
     * Callers must ensure mLocationClient is non-null and connected. Updates are removed before
     * the disconnect, and afterward the client reports not connected until onStart connects it
     * again.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mLocationClient, this);
        mLocationClient.disconnect();
        Log.e("Location After Connected", "" + mLocationClient.isConnected());
    }
}
