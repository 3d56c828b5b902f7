// Stand-in for the Google Play services app behind GooglePlayServicesUtil: a Robolectric shadow that finds it installed.
package com.nordeto.shadows;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Google Play services is installed and up to date. */
@Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, unlike the library.
        return ConnectionResult.SUCCESS;
    }
}
