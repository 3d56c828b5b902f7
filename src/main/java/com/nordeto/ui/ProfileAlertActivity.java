/*
 * Shows a title-less PIN prompt that cannot be dismissed by touching outside it (API 11 and up).
 * The entered text is compared exactly with the stored "PIN_NOS". A match hides the keyboard,
 * returns RESULT_OK and closes with a slide-out animation. A mismatch shows a toast and keeps the
 * screen open. Cancel closes without setting a result, so the caller gets Android's default
 * RESULT_CANCELED.
 */
package com.nordeto.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.nordeto.R;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.ToastUtils;

public class ProfileAlertActivity extends Activity
{
	/**
	 * Points at the live instance from onCreate until onDestroy; other code can reach or close the
	 * prompt through it.
	 */
	public static Activity mActivity = null;
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isVisible = false;
	EditText edt_registration_pin;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// is used to disable the touch event outside the activity
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.setFinishOnTouchOutside(false);

		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_profilealert);

		edt_registration_pin=(EditText)findViewById(R.id.edt_registration_pin);

		Button mContinueButton = (Button) findViewById(R.id.Continue);
		mContinueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Exact string match, so case and surrounding spaces must agree with the stored
				// PIN.
				if(edt_registration_pin.getText().toString().equals(Preferences.getPreference(ProfileAlertActivity.this, "PIN_NOS")))
				{
					hideKeyboard();
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
				}
				else
				{
					new ToastUtils(ProfileAlertActivity.this).showToast("Wrong PIN");
				}

			}
		});

		Button mCancelButton = (Button) findViewById(R.id.Cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
			}
		});
	}

	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// If no view has focus, there is no window token to use and the keyboard is left alone.
		if ( view != null )
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mActivity = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isVisible = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
	}
}
