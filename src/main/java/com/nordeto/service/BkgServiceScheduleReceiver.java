/*
 * When the user is logged in, schedules a repeating alarm that broadcasts to
 * BkgStartServiceReceiver, which then starts the location service. The repeat period comes from
 * the repeate_time extra and defaults to two minutes. FLAG_CANCEL_CURRENT cancels any earlier
 * PendingIntent with the same intent and request code before this one is created.
 */
package com.nordeto.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;

import java.util.Calendar;

public class BkgServiceScheduleReceiver extends BroadcastReceiver {

	/**
	 * Two minutes in milliseconds, since 2 × 60 × 1000 = 120000. It is overwritten from the intent
	 * on each logged-in receipt.
	 */
	private static long REPEAT_TIME = 2 * 60 * 1000L;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Preferences.getPreference_boolean(context, PrefEntity.IS_LOGIN)) {
			AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent i = new Intent(context, BkgStartServiceReceiver.class);
			PendingIntent pending = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);

			Calendar cal = Calendar.getInstance();

			intent.getIntExtra("starttime", 1);
			cal.add(Calendar.MILLISECOND, (int) System.currentTimeMillis() + 1000);

			REPEAT_TIME = intent.getLongExtra("repeate_time", 2 * 60 * 1000L);

			service.setRepeating(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime(), REPEAT_TIME, pending);

		}
	}
}
