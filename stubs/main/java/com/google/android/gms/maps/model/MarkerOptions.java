// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (play-services-maps is not served).
package com.google.android.gms.maps.model;

/** Builder of a marker: position, title, snippet and icon. */
public final class MarkerOptions {

    // Read by Marker.
    LatLng mPosition;
    String mTitle;
    String mSnippet;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    /** The marker's image; null keeps the default marker. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

}
