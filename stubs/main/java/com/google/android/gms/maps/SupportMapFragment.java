// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (play-services-maps is not served).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Support fragment that holds a map; it can be declared in a layout with
 * {@code <fragment class="com.google.android.gms.maps.SupportMapFragment">}. No map is drawn: its
 * view is an empty frame, and its {@link GoogleMap} keeps the markers and camera it is given.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Hands this fragment's map to the callback on the main thread, after the current message, as
     * the library does once the map is ready. Every call hands over the same map.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this here; the library throws off the main thread.
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
