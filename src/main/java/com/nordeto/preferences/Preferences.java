package com.nordeto.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordeto.Consts;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Static helpers over the app's SharedPreferences file (Consts.PREFRENCES_FILE_NAME). The same key
 * is written with different types in different places, so every getter reads whatever is stored
 * and converts it instead of using the typed getters. Lists are kept under their own derived key
 * (key + "_array", a JSON array) so that a String stored under the plain key stays readable.
 */
public class Preferences {

	private static final String ARRAY_SUFFIX = "_array";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(Consts.PREFRENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	/** Stored value of any type, or null when the key is missing. */
	private static Object getValue(Context context, String key) {
		return getPrefs(context).getAll().get(key);
	}

	public static void setPreference(Context context, String key, String value) {
		// commit writes to disk before returning, so the value survives even if the process dies
		// right after.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void setPreference(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	/** The stored value as text; "" when missing (never null). */
	public static String getPreference(Context context, String key) {
		Object value = getValue(context, key);
		// Any stored type is turned into text: Boolean true gives "true", and Long 5 gives "5".
		return value == null ? "" : String.valueOf(value);
	}

	/** false when missing; a stored String counts as true when it reads "true". */
	public static boolean getPreference_boolean(Context context, String key) {
		Object value = getValue(context, key);
		if (value instanceof Boolean)
			return (Boolean) value;
		// The comparison ignores case after trimming: " TRUE " reads true, "yes" reads false.
		return value != null && Boolean.parseBoolean(String.valueOf(value).trim());
	}

	public static void setPreference_int(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	/** 0 when missing or not a number; a stored String number is parsed. */
	public static int getPreference_int(Context context, String key) {
		// The long is narrowed to its low 32 bits, so a stored 4294967297 reads as 1.
		return (int) getPreference_long(context, key);
	}

	public static void setPreference_long(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	/** 0 when missing or not a number; a stored String number is parsed. */
	public static long getPreference_long(Context context, String key) {
		Object value = getValue(context, key);
		// Number also covers Float, which is truncated: 2.9 reads as 2.
		if (value instanceof Number)
			return ((Number) value).longValue();
		try {
			// A string that is not a whole number, such as "12.5", reads as 0.
			return value == null ? 0L : Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** Stores the list, in order, as a JSON array under key + "_array". */
	public static void setPreferenceArray(Context context, String key, ArrayList<String> values) {
		JSONArray array = new JSONArray();
		for (String value : values) {
			// A null entry is stored as JSON null and read back as null.
			array.put(value);
		}
		// An empty list is stored as "[]" and reads back as an empty list.
		getPrefs(context).edit().putString(key + ARRAY_SUFFIX, array.toString()).commit();
	}

	/** The list stored by setPreferenceArray; a new empty list when none is stored. */
	public static ArrayList<String> getPreferenceArray(Context context, String key) {
		ArrayList<String> values = new ArrayList<String>();
		// If something other than a String is stored under the derived key, getString throws
		// ClassCastException.
		String stored = getPrefs(context).getString(key + ARRAY_SUFFIX, null);
		if (stored == null)
			return values;
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				values.add(array.isNull(i) ? null : array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return values;
	}
}
