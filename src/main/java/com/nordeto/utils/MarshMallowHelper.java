package com.nordeto.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission helper for API 23 and above.
 */
public class MarshMallowHelper {

	/**
	 * Returns true when every given permission is already granted (always on API below 23).
	 * Otherwise requests all of them, in the order given, so the activity's
	 * onRequestPermissionsResult gets one result per permission under requestCode, and returns
	 * false.
	 */
	public boolean isPermissionGranted(Activity activity, int requestCode, String... permissions) {
		// Below API 23 permissions are granted at install time, so there is nothing to ask for at
		// run time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		// The first missing permission ends the loop. An empty list counts as all granted and asks
		// for nothing.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
				return false;
			}
		}
		return true;
	}
}
