// Stand-in for the Google Play services app behind LocationServices.FusedLocationApi: a Robolectric shadow feeding it from Android's LocationManager.
package com.nordeto.shadows;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * The FusedLocationApi object (class zzq in play-services-location 16.0.0). Each listener is
 * handed to the application's LocationManager as a GPS_PROVIDER listener on the main looper, so
 * the fixes a run feeds it (ShadowLocationManager.simulateLocation) reach the listener. As in the
 * library, a client that is not connected makes the calls throw IllegalStateException.
 */
@Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
public class ShadowFusedLocationApi {

    private static final Map<LocationListener, android.location.LocationListener> sListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener adapter = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        sListeners.put(listener, adapter);
        // The request's interval and priority are ignored, unlike the library; every GPS fix
        // reaches the listener.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, adapter, Looper.getMainLooper());
        // Null, unlike the library, which returns a PendingResult.
        return null;
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        android.location.LocationListener adapter = sListeners.remove(listener);
        if (adapter != null) {
            locationManager().removeUpdates(adapter);
        }
        return null;
    }

    @Resetter
    public static void reset() {
        sListeners.clear();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
