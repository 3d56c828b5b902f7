/*
 * Starts BackgroundLocationService on each broadcast it receives, including the repeating alarm
 * set by BkgServiceScheduleReceiver, but only while the IS_LOGIN preference is true; each start
 * resets that service's tick counter.
 */
package com.nordeto.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;

public class BkgStartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Preferences.getPreference_boolean(context, PrefEntity.IS_LOGIN)) {
			Intent bkgService = new Intent(context, BackgroundLocationService.class);
			context.startService(bkgService);
		}
	}
}
