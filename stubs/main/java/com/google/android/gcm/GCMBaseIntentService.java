// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (not served by any registry).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * IntentService that receives what the GCM broadcast receiver hands it and dispatches it to the
 * app's callbacks. Nothing delivers pushes here: a caller delivers an intent the way the receiver
 * would, by starting the service with it or by calling {@link #onHandleIntent(Intent)}.
 * <ul>
 * <li>action "com.google.android.c2dm.intent.RECEIVE" with the message as extras:
 * {@link #onMessage}</li>
 * <li>action "com.google.android.c2dm.intent.REGISTRATION" with extra "registration_id": the id
 * is stored for {@link GCMRegistrar#getRegistrationId} and {@link #onRegistered} is called; with
 * extra "unregistered": the stored id is cleared and passed to {@link #onUnregistered}; with extra
 * "error": {@link #onError}</li>
 * </ul>
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        mSenderIds = senderIds;
    }

    /** The sender ids given to the constructor. */
    protected String[] getSenderIds(Context context) {
        return mSenderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** Public here (protected in the library) so that a caller can deliver an intent on its own thread. */
    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            // Deleted-messages notices also reach onMessage here, unlike the library, which calls
            // onDeletedMessages for them.
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldRegId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldRegId);
            } else if (intent.getStringExtra("error") != null) {
                // Every error goes to onError here; the library first retries
                // SERVICE_NOT_AVAILABLE itself.
                onError(context, intent.getStringExtra("error"));
            }
        }
    }
}
