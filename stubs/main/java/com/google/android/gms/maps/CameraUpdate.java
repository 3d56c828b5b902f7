// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps is not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move made by {@link CameraUpdateFactory}: a new target and, unless NaN, a new zoom. */
public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
