/*
 * Runs a safety-check countdown as a sticky background service and reports its progress to a
 * server whose address comes from the INSTITUTE_SERVER_URL preference. A start intent carries the
 * milliseconds left, and startTimer may first post status "1", saving the cronid the server
 * returns. It then starts two countdowns: MyCounts, which stores and broadcasts the remaining
 * time, and MyLocationsUpdateCounts, which posts status "2" every 120000 ms. When MyCounts ends,
 * reportTimerExpired posts status "-1". A fused location client, connected on each start, writes
 * latitude and longitude into preferences, and every post reads them from there.
 */
package com.nordeto.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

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
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Timers and run state are static fields, so they belong to the class rather than to one service
 * instance, and stopTimer called on any instance cancels the same countdowns.
 */
public class BackgroundCounterService extends Service implements

GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {


    private static final int RUN_CRON_ASYNCTASK_ID = 17;
    private static final int LOCATION_UPDATES_RUN_CRON_ASYNCTASK_ID = 20;
    /**
     * Boolean extra: when true, startTimer sends the opening status "1" post; the restart intent
     * built in onTaskRemoved sets it to false.
     */
    public static final String IS_FIRST_TIME = "first_time";
    public static MyCounts counter;
    public static MyLocationsUpdateCounts mMyLocationsUpdateCounts;
    /**
     * Long extra with the countdown length in milliseconds; startTimer reads it twice, once for
     * each timer.
     */
    public static final String START_TIME_KEY = "start_time";
    /**
     * Long extra on each TIMER_UPDATE_LISTENER broadcast: the milliseconds left, or 0 when the
     * countdown has ended.
     */
    public static final String TIC_TIC_TIME_KEY = "tic_tic_time";
    public static final String TAG = "BackgroundDownloadService";
    long seconds;
    String output;
    /* Notify ID */
    static int notifyID = 215;
    /**
     * Updated on each MyCounts tick, so it can trail the true remaining time by up to one tick
     * interval; onTaskRemoved restarts the countdown from this value.
     */
    public static long remainingTimeInMillis = 0;
    /**
     * startTimer sets this true after both timers start, and stopTimer sets it false when it
     * cancels the countdown; MyCounts.onFinish reports expiry only while it is true.
     */
    public static boolean ISTimerRunning = false;
    /**
     * Holds the last intent that startTimer accepted, which is always one with extras.
     */
    static Intent mIntent = null;
    private LocationRequest locationrequest;
    /**
     * Static, so the next onStartCommand can find the client built by an earlier start and
     * disconnect it.
     */
    private static GoogleApiClient locationclient;
    static Intent myIntent;

    @Override
    public void onCreate() {
        super.onCreate();



    }

    /**
     * A null intent, which a sticky restart by the system can deliver, skips the timer, but the
     * location client is still rebuilt and connected.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        if (intent != null)
            startTimer(intent);

        myIntent=intent;

        // A new location client is built only when Play services report SUCCESS; for any other
        // result the existing client is left alone and no new updates are requested.
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resp == ConnectionResult.SUCCESS) {

            // A client of an earlier start is disconnected before the new one replaces it.
            if (locationclient != null)
                locationclient.disconnect();
            locationclient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            // connect returns before the connection is made; updates are requested later, in
            // onConnected.
            locationclient.connect();

        }

        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // call may pass a null intent.
        return START_STICKY;
    }

    /**
     * Either timer may be null. ISTimerRunning is cleared only when the main countdown exists, and
     * any exception is printed instead of thrown.
     */
    public void stopTimer() {
        try {

            // The location posts end with the countdown.
            if(null!=mMyLocationsUpdateCounts) {
                mMyLocationsUpdateCounts.cancel();
            }

            if (counter != null) {
                counter.cancel();
                ISTimerRunning=false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An intent without extras is ignored entirely, and any countdown already running keeps going.
     */
    public void startTimer(Intent time) {

        if (time.getExtras() != null) {

            // Without a network the opening post is skipped, but the countdown below still starts.
            if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                if (time.getExtras().getBoolean(IS_FIRST_TIME)) {
                    LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

                    mParams.put("api_name", "SaftyCron");
                    // A device id that is null, empty or the literal text "null" is replaced by a
                    // fixed default udid.
                    if (null != CommonUtils.getDevId(getApplicationContext())
                            && CommonUtils.getDevId(getApplicationContext()).compareTo("") != 0
                            && CommonUtils.getDevId(getApplicationContext()).compareTo("null") != 0) {
                        mParams.put("udid", CommonUtils.getDevId(getApplicationContext()));
                    } else {
                        mParams.put("udid", "00000000");
                    }
                    // The stored total is in milliseconds and is sent as whole minutes, rounded
                    // down: 900000 ms gives 900000 / 1000 / 60 = 15, and 150000 ms gives 2.
                    mParams.put("timeduration", String.valueOf(Integer.parseInt(String.valueOf(Preferences.getPreference_long(getApplicationContext(), "safetycheck_mili_times"))) / 1000 / 60));
                    mParams.put("status", "1");

                    String mLatitude = Preferences.getPreference(getApplicationContext(), "latitude");
                    String mLongitude = Preferences.getPreference(getApplicationContext(), "longitude");
                    mParams.put("latitude", mLatitude);
                    mParams.put("longitude", mLongitude);
                    Log.e("Post servivce", Preferences.getPreference(getApplicationContext(), PrefEntity.CRON_ID));
                    // A cronid of -1 marks the opening post; the response listener below saves the
                    // id the server returns, and the status 2 and -1 posts send it.
                    mParams.put("cronid", "-1");

                    Log.e("", Preferences.getPreference(getApplicationContext(), "describe_activity"));

                    // The parameter map and the server URL preference are passed to
                    // CommonUtils.getParamsToUrl, and the POST goes to the URL it returns.
                    String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getApplicationContext(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
                    if (Consts.IS_DEBUG) {
                        Log.e("Log", "URL : " + URL);
                    }


                    StringRequest strReq = new StringRequest(Request.Method.POST, URL, new
                            Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        if (Consts.IS_DEBUG) {
                                            Log.e("Log", "Response : " + response);
                                        }

                                        JSONObject jsonObject = new JSONObject(response);
                                        // A reply with no cronid still overwrites the stored id
                                        // with optString's default. A reply that is not JSON
                                        // throws, the exception is only printed, and the old id
                                        // stays.
                                        Preferences.setPreference(getApplicationContext(), PrefEntity.CRON_ID, jsonObject.optString("cronid"));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("", "Error: " + error.getMessage());

                            // A failed request only shows a toast; the countdown starts
                            // regardless.
                            new ToastUtils(getApplicationContext()).showToast(getApplicationContext().getString(R.string.something_wrong_alert));
                        }
                    });
                    // This request is queued under its own tag, separate from the tag shared by
                    // the status 2 and -1 posts.
                    AppController.getInstance().addToRequestQueue(strReq, "RUN_CRONE_ID_SERVICE");
                }
            }

            // START_TIME_KEY holds the remaining countdown length in milliseconds, and it defaults
            // to 0 when missing. The counter ticks once per second. A countdown already running
            // is cancelled first, so only the new one ticks.
            stopTimer();
            counter = new MyCounts(time.getLongExtra(START_TIME_KEY, 0), Consts.COUNTER_INTERVAL);
            counter.start();

            // Uses the same countdown length, but ticks every 120000 ms, and each tick posts
            // status "2".
            mMyLocationsUpdateCounts=new MyLocationsUpdateCounts(time.getLongExtra(START_TIME_KEY, 0),120000);
            mMyLocationsUpdateCounts.start();

            // The intent and the running flag are set only after both timers start. onFinish and
            // onTaskRemoved read mIntent.
            mIntent = time;
            ISTimerRunning = true;
        }
    }

    public static String stMessage = "Safety Alert Activated";

    /**
     * Plays the default notification sound and posts notification notifyID; tapping it opens
     * MainDashBoardActivity with notification_key set to "safetycheck".
     */
    private void notifyWhenStartTimer() {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(getApplicationContext(), MainDashBoardActivity.class);
        notificationIntent.putExtra("notification_key", "safetycheck");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 49 with FLAG_CANCEL_CURRENT cancels any earlier pending intent of this
        // kind, so only the newest notification's intent stays valid.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 49, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
        r.play();

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setContentIntent(contentIntent);

        mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
        mNotifyBuilder.setTicker("Safety Check");
        mNotifyBuilder.setContentText("Your safety check timer is running low. Enter your secure PIN to confirm your safe");
        // setAutoCancel removes the notification once the user taps it.
        mNotifyBuilder.setAutoCancel(true);

        Notification notification = mNotifyBuilder.build();

        mNotificationManager.notify(notifyID, notification);
    }


    /**
     * Returning true makes the system call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onDestroy() {
        // Updates are removed while the client is still connected (a client still connecting
        // has none), and only then is it disconnected.
        if(locationclient != null){
            if (locationclient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(locationclient, mLocationListener);
            locationclient.disconnect();
        }
        // The countdowns are cancelled after the location client is released, so after this no
        // tick writes preferences or sends a post.
        super.onDestroy();
        try {
            this.stopTimer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binding returns no interface; the service is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Drives the visible countdown: each tick stores and broadcasts the remaining time, and
     * onFinish zeroes the stored time and either reports expiry or stops.
     */
    public class MyCounts extends CountDownTimer {

        public MyCounts(long totalTime, long millisintervel) {
            super(totalTime, millisintervel);
        }


        @Override
        public void onFinish() {
            try
            {
                // The zeroed time values are written before any network step, so readers of these
                // preferences see the finished state even if the report fails.
                Preferences.setPreference(getApplicationContext(), "time_logs", "00:00");
                Preferences.setPreference(getApplicationContext(), "min_remaining", String.valueOf(CommonUtils.formatTimehour(0L)));
                Preferences.setPreference(getApplicationContext(), "sec_remaining", String.valueOf(CommonUtils.formatTimemin(0L)));


                Intent i = new Intent();
                i.setAction(Consts.TIMER_UPDATE_LISTENER);
                i.putExtra(TIC_TIC_TIME_KEY, 0l);

                // Ordered broadcast with sendTimeReceiver as the final receiver; the extra value 0
                // tells listeners the countdown has ended.
                getApplicationContext().sendOrderedBroadcast(i, null, sendTimeReceiver, null, 0, null, null);


                // With a network, expiry is reported only for a countdown still marked as running,
                // and then the timers stop. Without one, no report is sent, timer_start_1_time is
                // cleared and the timers stop.
                if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    if (mIntent.getExtras() != null && ISTimerRunning) {
                        reportTimerExpired();
                        stopTimer();
                    }
                } else {
                    new ToastUtils(getApplicationContext()).showToast(getApplicationContext().getResources().getString(R.string.check_internet_alert));
                    Preferences.setPreference(getApplicationContext(), "timer_start_1_time", false);
                    stopTimer();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Saved first, so onTaskRemoved can resume from the latest tick.
            remainingTimeInMillis=millisUntilFinished;
            Preferences.setPreference(getApplicationContext(), "min_remaining", String.valueOf(CommonUtils.formatTimehour(millisUntilFinished)));
            Preferences.setPreference(getApplicationContext(), "sec_remaining", String.valueOf(CommonUtils.formatTimemin(millisUntilFinished)));

            // The modulo drops whole hours. For example, 3725000 ms gives 125000, which is 2
            // minutes and 5 seconds, logged as "2:05"; 185400 ms gives 3 minutes and 5 seconds.
            long Minutes = (millisUntilFinished % 3600000) / 60000;
            long Seconds = ((millisUntilFinished % 3600000) % 60000) / 1000;

            String Seconds_ =String.valueOf(Seconds);

            // warn the user when three and one minute remain
            if((Minutes+":"+Seconds).equals("3:0")){
                Log.e("inside", "NOTIFICATION 3");
                notifyWhenStartTimer();
            }
            if((Minutes+":"+Seconds).equals("1:0")){

                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // The three-minute notification is cancelled before the one-minute one is posted
                // under the same notifyID.
                mNotificationManager.cancel(notifyID);
                notifyWhenStartTimer();
            }

            // Seconds below ten are padded with a zero, so time_logs reads like "3:05"; minutes
            // are never padded.
            if (Seconds< 10) {
                Seconds_ = "0" + String.valueOf(Seconds);
                Preferences.setPreference(getApplicationContext(), "time_logs", Minutes + ":" + Seconds_);
            } else
                Preferences.setPreference(getApplicationContext(), "time_logs", Minutes + ":" + Seconds);

            try
            {
                // Each tick is broadcast under TIMER_UPDATE_LISTENER with the milliseconds left.
                // If the broadcast fails, the error is printed and the preference writes from this
                // tick remain.
                Intent i = new Intent();
                i.setAction(Consts.TIMER_UPDATE_LISTENER);
                i.putExtra(TIC_TIC_TIME_KEY, millisUntilFinished);

                getApplicationContext().sendOrderedBroadcast(i, null, sendTimeReceiver, null, 0, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts status "-1" with the stored cronid and the describe_activity text, and only logs the
     * reply. Every exception, including one from building the parameters, is caught and printed,
     * so onFinish still goes on to stopTimer.
     */
    private void reportTimerExpired()
    {

        try{

            if (CommonUtils.isNetworkAvailable(getApplicationContext())) {

                LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
                mParams.put("api_name", "SaftyCron");
                if (null != CommonUtils.getDevId(getApplicationContext())
                        && CommonUtils.getDevId(getApplicationContext()).compareTo("") != 0
                        && CommonUtils.getDevId(getApplicationContext()).compareTo("null") != 0) {
                    mParams.put("udid", CommonUtils.getDevId(getApplicationContext()));
                } else {
                    mParams.put("udid", "00000000");
                }
                mParams.put("timeduration", String.valueOf(Integer.parseInt(String.valueOf(Preferences.getPreference_long(getApplicationContext(), "safetycheck_mili_times"))) / 1000 / 60));
                mParams.put("status", "-1");
                String mLatitude = Preferences.getPreference(getApplicationContext(), "latitude");
                String mLongitude = Preferences.getPreference(getApplicationContext(), "longitude");
                mParams.put("latitude", mLatitude);
                mParams.put("longitude", mLongitude);
                Log.e("Post time", "" + Preferences.getPreference(getApplicationContext(), PrefEntity.CRON_ID));
                // Sends whatever the CRON_ID preference holds, which is the id saved from the
                // opening post's reply when that reply arrived.
                mParams.put("cronid", Preferences.getPreference(getApplicationContext(), PrefEntity.CRON_ID));
                mParams.put("describe_activity", Preferences.getPreference(getApplicationContext(), "describe_activity"));

                String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getApplicationContext(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
                if (Consts.IS_DEBUG) {
                    Log.e("Log", "URL : " + URL);
                }

                StringRequest strReq = new StringRequest(Request.Method.POST, URL, new
                        Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Consts.IS_DEBUG) {
                                    Log.e("Log", "Response : " + response);
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("", "Error: " + error.getMessage());

                        new ToastUtils(getApplicationContext()).showToast(getApplicationContext().getString(R.string.something_wrong_alert));
                    }
                });
                AppController.getInstance().addToRequestQueue(strReq, "LOCATION_UPDATES_RUN_CRON");
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }

    }

    /**
     * Acts as the final receiver of each ordered timer broadcast, so it runs after all other
     * receivers and reads the result code they leave.
     */
    static BroadcastReceiver sendTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {

                getResultCode();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs when the user removes the app's task. If a countdown was started, location updates stop
     * and an alarm restarts this service two seconds later with the time left.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try{
            if(mIntent.getExtras() != null){

                long elapsedTime;

                long TotalTime= Preferences.getPreference_long(getApplicationContext(), "safetycheck_mili_times");

                elapsedTime =TotalTime-remainingTimeInMillis;

                if(locationclient != null && locationclient.isConnected()){
                    stopLocationUpdates();
                }

                // restart the service shortly with the remaining time
                Intent restartExtras = new Intent();
                // IS_FIRST_TIME false stops the restart from sending another status 1 post and
                // resetting cronid. For example, a total of 900000 ms with 420000 ms left at the
                // last tick restarts as a 420000 ms countdown.
                restartExtras.putExtra(BackgroundCounterService.START_TIME_KEY, remainingTimeInMillis);
                restartExtras.putExtra(BackgroundCounterService.IS_FIRST_TIME, false);

                Intent restartIntent = new Intent(getApplicationContext(), BackgroundCounterService.class);
                // Only the extras are copied onto an explicit intent that targets this service.
                restartIntent.putExtras(restartExtras.getExtras());
                Calendar cur_cal = Calendar.getInstance();
                // Request code 30 with FLAG_UPDATE_CURRENT reuses one pending intent, updating its
                // extras if the task is removed again before the alarm fires.
                PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 30, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires at wall-clock time now plus 2000 ms and wakes the device if it
                // is asleep.
                alarm.set(AlarmManager.RTC_WAKEUP, cur_cal.getTimeInMillis()+(2*1000), pintent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Requests high-accuracy updates about every 60000 ms, but only when fine or coarse location
     * permission is granted; otherwise no updates are requested and the posts reuse the stored
     * coordinates.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        if (locationclient != null && locationclient.isConnected()) {
            locationrequest = LocationRequest.create();

            locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationrequest.setInterval(60000);

            if (ActivityCompat.checkSelfPermission(BackgroundCounterService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(BackgroundCounterService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(locationclient,
                        locationrequest, mLocationListener);
            }
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Each fix overwrites the latitude and longitude preferences with string values, and the
     * status 1, 2 and -1 posts read them when they are built.
     */
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if(location != null && getApplicationContext() != null) {
                Preferences.setPreference(getApplicationContext(), "latitude", String.valueOf(location.getLatitude()));
                Preferences.setPreference(getApplicationContext(), "longitude", String.valueOf(location.getLongitude()));
            }
        }
    };

    /**
     * A failed connection is ignored, so no location updates arrive until a later start builds a
     * new client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Both callers, onTaskRemoved and onDestroy, check that locationclient is connected before
     * removing updates.
     */
    public void stopLocationUpdates(){
        LocationServices.FusedLocationApi.removeLocationUpdates(
                locationclient, mLocationListener);
    }

    /**
     * Its ticks post status "2" with the latest coordinates; onFinish does nothing, because the
     * expiry post comes from MyCounts.
     */
    public class MyLocationsUpdateCounts extends CountDownTimer {

        public MyLocationsUpdateCounts(long totalTime, long millisintervel) {
            super(totalTime, millisintervel);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {

            try
            {

                // Without a network this tick's post is skipped and not queued; the next tick
                // tries again.
                if (CommonUtils.isNetworkAvailable(getApplicationContext())) {

                    LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
                    mParams.put("api_name", "SaftyCron");
                    if (null != CommonUtils.getDevId(getApplicationContext())
                            && CommonUtils.getDevId(getApplicationContext()).compareTo("") != 0
                            && CommonUtils.getDevId(getApplicationContext()).compareTo("null") != 0) {
                        mParams.put("udid", CommonUtils.getDevId(getApplicationContext()));
                    } else {
                        mParams.put("udid", "00000000");
                    }
                    mParams.put("timeduration", String.valueOf(Integer.parseInt(String.valueOf(Preferences.getPreference_long(getApplicationContext(), "safetycheck_mili_times"))) / 1000 / 60));
                    mParams.put("status", "2");
                    String mLatitude = Preferences.getPreference(getApplicationContext(), "latitude");
                    String mLongitude = Preferences.getPreference(getApplicationContext(), "longitude");
                    mParams.put("latitude", mLatitude);
                    mParams.put("longitude", mLongitude);
                    Log.e("Post time", "" + Preferences.getPreference(getApplicationContext(), PrefEntity.CRON_ID));
                    mParams.put("cronid", Preferences.getPreference(getApplicationContext(), PrefEntity.CRON_ID));
                    mParams.put("describe_activity", Preferences.getPreference(getApplicationContext(), "describe_activity"));

                    String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getApplicationContext(), PrefEntity.INSTITUTE_SERVER_URL), mParams);

                    if (Consts.IS_DEBUG) {
                        Log.e("Log", "URL : " + URL);
                    }

                    StringRequest strReq = new StringRequest(Request.Method.POST, URL, new
                            Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (Consts.IS_DEBUG) {
                                        Log.e("Log", "Response : " + response);
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("", "Error: " + error.getMessage());

                            new ToastUtils(getApplicationContext()).showToast(getApplicationContext().getString(R.string.something_wrong_alert));
                        }
                    });
                    // Shares its request tag with the expiry post from reportTimerExpired.
                    AppController.getInstance().addToRequestQueue(strReq, "LOCATION_UPDATES_RUN_CRON");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
