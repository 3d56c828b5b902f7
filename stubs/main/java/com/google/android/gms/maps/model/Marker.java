// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps is not served).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker on a {@link GoogleMap}, made by {@link GoogleMap#addMarker(MarkerOptions)}. */
public final class Marker {

    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        // Later option changes show through here, unlike in the library.
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    /** The marker's image, or null for the default marker (not in the library). */
    public BitmapDescriptor getIcon() {
        return mOptions.mIcon;
    }

    /** Shows this marker's info window, as a tap on it does; a marker without a title has none. */
    public void showInfoWindow() {
        if (mOptions.mTitle != null) {
            mMap.showInfoWindow(this);
        }
    }
}
