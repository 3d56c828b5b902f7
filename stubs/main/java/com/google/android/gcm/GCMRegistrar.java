// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar (not served by any registry).
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Registration helper of the GCM client library. There is no push service here: the device checks
 * pass, register() sends nothing, and the registration id is the one a registration callback
 * delivered to {@link GCMBaseIntentService} stored ("" until then).
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** The device can use GCM. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is taken as declaring what GCM needs. */
    public static void checkManifest(Context context) {
    }

    /** Asks for a registration id; the answer would come as a REGISTRATION intent, and none comes here. */
    public static void register(Context context, String... senderIds) {
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        // The id survives app updates here; the library drops it when the app version changes.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
