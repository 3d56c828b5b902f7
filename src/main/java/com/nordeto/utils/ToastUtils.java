package com.nordeto.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts in the given context.
 */
public class ToastUtils {

	/**
	 * Kept for the object's whole life. Every toast is made in this one context.
	 */
	private Context mContext;

	public ToastUtils(Context context) {
		mContext = context;
	}

	public void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
}
