// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps is not served).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker on a {@link GoogleMap}, made by {@link GoogleMap#addMarker(MarkerOptions)}. */
public final class Marker {

    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** The marker's image, or null for the default marker (not in the library). */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /** Shows this marker's info window, as a tap on it does; a marker without a title has none. */
    public void showInfoWindow() {
        if (mTitle != null) {
            mMap.showInfoWindow(this);
        }
    }
}
