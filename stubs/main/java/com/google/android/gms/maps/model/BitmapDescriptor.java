// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps is not served).
package com.google.android.gms.maps.model;

/** A marker image, made by {@link BitmapDescriptorFactory}: a drawable resource or a default marker hue. */
public final class BitmapDescriptor {

    private final int mResourceId;
    private final float mHue;

    BitmapDescriptor(int resourceId, float hue) {
        mResourceId = resourceId;
        mHue = hue;
    }

    /** The drawable resource, or 0 for a default marker (not in the library). */
    public int getResourceId() {
        return mResourceId;
    }

    /** The default marker's hue, or NaN for a drawable (not in the library). */
    public float getHue() {
        return mHue;
    }
}
