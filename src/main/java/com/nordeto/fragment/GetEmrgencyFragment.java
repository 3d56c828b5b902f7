/*
 * Shows an emergency screen with two tappable images, themes its labels and the host's title bar
 * from stored preferences, and on a tap records which option was chosen before opening
 * CallPublicSafetyFragment. onCreateView inflates and binds the views, and onActivityCreated then
 * adjusts the host's shared title bar. onClick writes three preferences and swaps in the next
 * fragment, which can read those flags. The host is cast without checks to BaseActivity everywhere
 * and to MainDashBoardActivity on clicks, so it must be both.
 */
package com.nordeto.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordeto.R;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;

public class GetEmrgencyFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = GetEmrgencyFragment.class.getSimpleName();
	ImageView ivCallCampusSafety, ivCall911;
	View mView;
	TextView tvCallCampusSafety, tvCall911;

	public GetEmrgencyFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_getemrgency, container,
				false);

		// Views come from the freshly inflated layout; only the two images get this fragment as
		// click listener, so taps on the labels do nothing.
		ivCallCampusSafety = (ImageView) mView
				.findViewById(R.id.iv_call_campus_safety);
		ivCall911 = (ImageView) mView.findViewById(R.id.iv_call_911);
		tvCallCampusSafety = (TextView) mView
				.findViewById(R.id.tv_call_campus_safety);
		tvCall911 = (TextView) mView.findViewById(R.id.tv_call_911);

		ivCallCampusSafety.setOnClickListener(this);
		ivCall911.setOnClickListener(this);

		// Default label color comes from the host activity and is overridden just below in one
		// case.
		tvCallCampusSafety
				.setTextColor(((BaseActivity) getActivity())
						.getTextColorAsBackground());
		tvCall911.setTextColor(((BaseActivity) getActivity())
				.getTextColorAsBackground());

		// The override applies only when application_name is "interface5" and hexa_color_text is
		// non-empty; Color.parseColor throws IllegalArgumentException for a string it cannot
		// parse.
		if (Preferences.getPreference(getActivity(), "application_name")
				.compareTo("interface5") == 0) {
			if (!TextUtils.isEmpty(Preferences.getPreference(
					getActivity(), "hexa_color_text"))) {
				tvCallCampusSafety.setTextColor(Color
						.parseColor(Preferences.getPreference(getActivity(),
								"hexa_color_text")));
				tvCall911.setTextColor(Color.parseColor(Preferences
						.getPreference(getActivity(), "hexa_color_text")));
			}
		}

		// The agency_name preference is used as an image URL for the campus safety image; when it
		// is null or empty the image from the layout stays.
		String url = Preferences.getPreference(getActivity(), "agency_name");
		Log.e("ServiceTypeShuttle url-", url);
		if (!TextUtils.isEmpty(url)) {
			ImageLoader imageLoader = ImageLoader.getInstance(); // Get
																	// singleton
																	// instance
			imageLoader.displayImage(url, ivCallCampusSafety);
		}

		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// The title logo is hidden first and shown again below only if a header logo is stored, so
		// it never shows an empty view.
		super.onActivityCreated(savedInstanceState);
		((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.GONE);
		((BaseActivity) getActivity()).tvScreenBack.setVisibility(View.VISIBLE);

		// The back label keeps its layout color unless back_button_color holds a value.
		if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(),
				"back_button_color"))) {
			((BaseActivity) getActivity()).tvScreenBack
					.setTextColor(Color.parseColor(Preferences.getPreference(
							getActivity(), "back_button_color")));
		}
		((BaseActivity) getActivity()).tvScreenBack
				.setOnClickListener(new View.OnClickListener() {

					// Routes the title bar's back label through the activity's normal back
					// handling, which pops this screen when it was added to the back stack.
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});

		String url = Preferences.getPreference(getActivity(),
				"android_header_logo");
		if (!TextUtils.isEmpty((Preferences.getPreference(getActivity(),
				"android_header_logo")))) {
			((BaseActivity) getActivity()).ivScreenTitle
					.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = ImageLoader.getInstance(); // Get
																	// singleton
																	// instance
			imageLoader.displayImage(url,
					((BaseActivity) getActivity()).ivScreenTitle);
		}
	}

	/**
	 * Views are matched by identity; the two branches differ only in the two boolean flags they
	 * store.
	 */
	@Override
	public void onClick(View v) {
		// Campus safety choice: is_from_getemrgency false and call_campus_safety true, with
		// PANIC_ENTRY set to "3".
		if (v == ivCallCampusSafety) {
			Preferences.setPreference(getActivity(),
					"is_from_getemrgency", false);
			Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
			Preferences.setPreference(getActivity(),
					"call_campus_safety", true);
			((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
					.getSupportFragmentManager();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
					.beginTransaction();
			// The transaction is kept in the activity's fields, replaces the main container with
			// slide animations, and is added to the back stack so back returns to this screen.
			CallPublicSafetyFragment mCallPublicSafetyFragment = new CallPublicSafetyFragment();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction
					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(
					R.id.myMainLinearLayout, mCallPublicSafetyFragment,
					CallPublicSafetyFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction
					.addToBackStack(CallPublicSafetyFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
		} else if (v == ivCall911) {
			// 911 choice stores the opposite flags, is_from_getemrgency true and
			// call_campus_safety false, and the same PANIC_ENTRY "3".
			Preferences.setPreference(getActivity(),
					"is_from_getemrgency", true);
			Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
			Preferences.setPreference(getActivity(),
					"call_campus_safety", false);
			((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
					.getSupportFragmentManager();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
					.beginTransaction();
			// Same navigation as the campus safety branch, so the next screen can tell the two
			// choices apart only by the stored flags.
			CallPublicSafetyFragment mCallPublicSafetyFragment = new CallPublicSafetyFragment();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction
					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(
					R.id.myMainLinearLayout, mCallPublicSafetyFragment,
					CallPublicSafetyFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction
					.addToBackStack(CallPublicSafetyFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
		}
	}
}
