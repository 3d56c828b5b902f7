// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps is not served).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a {@link SupportMapFragment}. Nothing is drawn: the map keeps the markers, the camera
 * position and the info window it is given, and {@link #getMarkers()} and {@link #getInfoWindow()}
 * (not in the library) let a run read them.
 */
public final class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private InfoWindowAdapter mInfoWindowAdapter;
    private View mInfoWindow;

    GoogleMap() {
    }

    /** Adds a marker made from the options and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    /** Moves the camera; the move ends at once. */
    public void animateCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.mZoom) ? mCameraPosition.zoom : update.mZoom;
        mCameraPosition = new CameraPosition(update.mTarget, zoom);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** Sets the adapter that makes the info windows of markers; null restores the default window. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** The markers on the map, in the order they were added (not in the library). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * The view the adapter made for the info window shown last, or null when the default window
     * (no adapter) was shown or none has been (not in the library).
     */
    public View getInfoWindow() {
        return mInfoWindow;
    }

    /**
     * Shows the marker's info window, as {@link Marker#showInfoWindow()} asks: the adapter's
     * getInfoWindow view, or else its getInfoContents view (not in the library).
     */
    public void showInfoWindow(Marker marker) {
        mInfoWindow = null;
        if (mInfoWindowAdapter != null) {
            View window = mInfoWindowAdapter.getInfoWindow(marker);
            // When both return null, null is kept, as for the library's default window.
            mInfoWindow = window != null ? window : mInfoWindowAdapter.getInfoContents(marker);
        }
    }

    /** Makes the views of info windows. */
    public interface InfoWindowAdapter {

        /** The whole window for the marker, or null to use the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The contents of the window for the marker, or null for the default contents. */
        View getInfoContents(Marker marker);
    }

    /** Told when a marker's info window is clicked. */
    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }
}
