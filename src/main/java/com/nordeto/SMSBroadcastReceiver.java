/*
 * Reacts to each broadcast it gets by showing the action in a toast, and stops the BackgroundNoise
 * service when the action is SMS received. For every action, it then starts that service again
 * 7000 ms later.
 */
package com.nordeto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.nordeto.service.BackgroundNoise;

public class SMSBroadcastReceiver extends BroadcastReceiver {
	private final static String TAG = "SMSBroadcastReceiver";
	/**
	 * The handler is created along with the receiver, so it posts to the looper of the thread that
	 * builds the receiver.
	 */
	private Handler mHandler = new Handler();

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private static final int POLL_INTERVAL = 3000;
	Runnable mPollTask;

	public void onReceive(Context context, Intent intent) {
		Log.v("Message OReceive", "Message OReceive" + intent.getAction());
		Toast.makeText(context, "Message Recevied" + intent.getAction(),
				Toast.LENGTH_LONG).show();
		// Other actions skip the stop, but the delayed start below still runs for them.
		if (SMS_RECEIVED.equals(intent.getAction())) {
			Intent myIntent = new Intent(context, BackgroundNoise.class);
			context.stopService(myIntent);
		}
		// Restart the background noise service after a delay; the broadcast stays open until then,
		// which keeps the process alive for it.
		final PendingResult result = goAsync();
		mHandler.postDelayed(new Runnable() {

			public void run() {
				Intent myIntent = new Intent(context, BackgroundNoise.class);
				context.startService(myIntent);
				// Ends the pending broadcast begun by goAsync. It must be called exactly once,
				// after the start request.
				result.finish();
			}
		}, 7000);

	}
}
