package com.nordeto.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordeto.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static helpers shared by the screens and services.
 */
public class CommonUtils {

	/** Corner radius of the round button backgrounds, in dp. */
	private static final float CORNER_RADIUS_DP = 8;

	/** true when a network connection is up. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Appends the parameters to the base URL (which ends in '?') as k=v pairs joined by '&', in
	 * insertion order, with URL-encoded values. A null value is sent empty.
	 */
	public static String getParamsToUrl(String url, LinkedHashMap<String, String> params) {
		StringBuilder builder = new StringBuilder(url);
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first)
				builder.append('&');
			first = false;
			// Only values are encoded. Keys are appended as given. {a="x y", b=null} on "u?" gives
			// "u?a=x+y&b=".
			builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
		}
		return builder.toString();
	}

	private static String encode(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the platform, so this branch is not reached in
			// practice.
			return value;
		}
	}

	/** The device id (Settings.Secure.ANDROID_ID); may be null. */
	public static String getDevId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Height of the theme's action bar in px. */
	public static int getActionBarBarHeight(Context context) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		// 0 when the theme does not define actionBarSize.
		return 0;
	}

	/** Rounded-rectangle background in the given colour. */
	public static Drawable getCustomRoundShapeDrawable(int color) {
		// Uses the system display metrics rather than a context's. 8 dp at density 2.0 gives a 16
		// px radius.
		return roundShape(color, CORNER_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density);
	}

	/** Rounded-rectangle background in the given colour, sized for the context's display. */
	public static Drawable getCustomColorRoundShapeDrawable(Context context, int color) {
		return roundShape(color, CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density);
	}

	private static Drawable roundShape(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/** Shows an alert with the message and an OK button; cancelable says whether Back closes it. */
	public static void displayIntenetAlert(Context context, String message, boolean cancelable) {
		// Showing a dialog needs an Activity context. An application context throws a
		// BadTokenException.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * A transparent progress dialog (layout dialog_progress) whose spinner takes the background
	 * colour and whose texts take the text colour. Not shown yet.
	 */
	public static Dialog getCustomProgressBar(Context context, int backgroundColor, int textColor) {
		Dialog dialog = new Dialog(context, R.style.TransparentProgressDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		// android.R.id.content is the frame holding the inflated layout, so the whole dialog tree
		// is tinted.
		tint(dialog.findViewById(android.R.id.content), backgroundColor, textColor);
		return dialog;
	}

	private static void tint(View view, int backgroundColor, int textColor) {
		// SRC_IN keeps the drawable's shape and replaces its colour. A ProgressBar without an
		// indeterminate drawable is left untouched.
		if (view instanceof ProgressBar && ((ProgressBar) view).getIndeterminateDrawable() != null) {
			((ProgressBar) view).getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
		} else if (view instanceof TextView) {
			((TextView) view).setTextColor(textColor);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				tint(group.getChildAt(i), backgroundColor, textColor);
			}
		}
	}

	/** true when the field holds some non-blank text. */
	public static boolean isEditValid(EditText editText) {
		// Whitespace alone counts as empty: "   " gives false.
		return editText.getText().toString().trim().length() > 0;
	}

	public static boolean isEmailValid(String email) {
		// email must not be null, or matcher throws.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Whole minutes of the remaining time (stored as "min_remaining"). */
	public static long formatTimehour(long millis) {
		// 125000 ms gives 2.
		return millis / 1000 / 60;
	}

	/** Seconds past the whole minutes of the remaining time (stored as "sec_remaining"). */
	public static long formatTimemin(long millis) {
		// 125000 ms gives 5.
		return millis / 1000 % 60;
	}

	/** Size of the display in px. */
	public static Point getDisplaySize(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/** "latitude,longitude" of the location. */
	public static String getLatLng(Context context, Location location) {
		// Double-to-text switches to exponent form below 0.001 in magnitude, so 0.0001 appears as
		// "1.0E-4".
		return location.getLatitude() + "," + location.getLongitude();
	}
}
