package com.nordeto.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date-picker dialog. The arguments carry "year", "month" and "day" to start from; the picked date
 * goes to the listener given to the constructor.
 */
public class CustomDialogFragment extends DialogFragment {

	private DatePickerDialog.OnDateSetListener mListener;

	public CustomDialogFragment(DatePickerDialog.OnDateSetListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before the dialog is shown, or getArguments() is null. "month" is
		// zero-based, as DatePickerDialog expects.
		Bundle args = getArguments();
		return new DatePickerDialog(getActivity(), mListener, args.getInt("year"), args.getInt("month"), args.getInt("day"));
	}
}
