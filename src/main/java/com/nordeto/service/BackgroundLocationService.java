/*
 * Collects fused location fixes for a limited window and stores the latitude and longitude of each
 * fix as preferences. onCreate connects a Google API client when Play Services is available, and
 * onConnected then asks for high-accuracy updates every second if fine or coarse location
 * permission is granted. Each start command resets a counter and posts a Task on a Handler, and
 * the Task re-posts itself every second. After GPS_PING_TOTAL_TIME ticks it removes the location
 * updates and stops the service, and onDestroy then disconnects the client. The Task, the start
 * command and the client callbacks all share the counter, handler and client fields.
 */
package com.nordeto.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.MainDashBoardActivity;

public class BackgroundLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    // Number of one-second ticks before location updates are stopped
    public static final int GPS_PING_TOTAL_TIME = 20;//sec

    // Holds the location client
    private GoogleApiClient locationclient;
    /**
     * Created in onStartCommand, so it is null until the first start command. Task checks it
     * before re-posting.
     */
    private Handler serviceHandler;
    /**
     * One shared Task instance, so removeCallbacks(myTask) can find the pending tick wherever it
     * was posted from.
     */
    private Task myTask = new Task();
    /**
     * Counts the seconds since the last start command. onStartCommand resets it to 0 and Task
     * advances it.
     */
    private int counter;

    private LocationRequest locationrequest;

    /**
     * Runs once per second. It either advances the counter and reschedules itself, or, at the
     * limit, cancels itself, removes updates from a connected client and stops the service.
     */
    class Task implements Runnable {

        @Override
        public void run() {

            if (counter >= GPS_PING_TOTAL_TIME) {
                if (serviceHandler != null) {
                    serviceHandler.removeCallbacks(myTask);
                }

                if (locationclient != null)
                    if (locationclient.isConnected()) {
                        // Updates are only requested while connected, so removal is skipped when
                        // the client is not connected.
                        stopLocationUpdates();

                    }
                // Stopping through an explicit intent to this class ends the service however many
                // start commands it received, which leads to onDestroy.
                Intent mIntent = new Intent(BackgroundLocationService.this,
                        BackgroundLocationService.class);
                stopService(mIntent);

            } else {
                counter++;
                if (serviceHandler != null) {
                    // Re-posting the same Task links the ticks into a chain, so only the first
                    // post comes from onStartCommand.
                    serviceHandler.postDelayed(this, 1000);
                }

            }

        }
    }

    public void onCreate() {
        super.onCreate();
        // Check that Google Play Services is available
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any other result leaves locationclient null and asks for the service to stop.
        if ((resp == ConnectionResult.SUCCESS)) {
            locationclient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // The connection completes asynchronously, and location updates are requested only
            // later, in onConnected.
            locationclient.connect();
        } else {
            // Kill the service if Google Play Services are not available
            stopService(new Intent(this, BackgroundLocationService.class));
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, startId, startId);
        // Each start command restarts the window, so repeated starts extend how long updates run.
        counter = 0;
        // A new handler replaces the old one once its pending tick is removed, so one tick runs
        // at a time.
        if (serviceHandler != null) {
            serviceHandler.removeCallbacks(myTask);
        }
        serviceHandler = new Handler();
        serviceHandler.postDelayed(myTask, 1000);
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        // The service is started, not bound, and returning null refuses binding.
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        // The null check covers the path where Play Services was unavailable and no client was
        // built.
        if (locationclient != null) {
            // Disconnect the client
            locationclient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (locationclient != null) {
            if (locationclient.isConnected()) {

                // A fresh request is built on each connection, with high accuracy and a one-second
                // interval matching the tick rate.
                locationrequest = LocationRequest.create();
                locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationrequest.setInterval(1000);

                // Either permission is enough. With neither, no updates are requested and the
                // service only counts down to its stop.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    LocationServices.FusedLocationApi.requestLocationUpdates(locationclient, locationrequest, this);

                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void callForHelp() {
        Intent it = new Intent(BackgroundLocationService.this, MainDashBoardActivity.class);
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        Log.e("Log for high frequency", "Log for high frequency");
        Toast.makeText(getApplicationContext(), "Noise Thersold Crossed, do here your stuff.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each non-null fix overwrites the stored latitude and longitude strings, which
        // BackgroundNoise reads when its own coordinates are empty.
        if (location != null) {
            Log.e("Location value >>>>>", "Location Request :" + location.getLatitude() + "," + location.getLongitude());
            Preferences.setPreference(this, "latitude", String.valueOf(location.getLatitude()));
            Preferences.setPreference(this, "longitude", String.valueOf(location.getLongitude()));
        }
    }

    /**
     * Removes the updates registered with this service as listener. The caller has already checked
     * that the client exists and is connected.
     */
    public void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(locationclient, BackgroundLocationService.this);
    }
}
