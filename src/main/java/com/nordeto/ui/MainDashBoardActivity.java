/*
 * Hosts the dashboard screen. onCreate reads the installed version name, picks the first fragment
 * for the container myMainLinearLayout from the launching intent's extras (chat, emergency, crime,
 * a service entry, or the default dashboard), and registers a Wi-Fi receiver that onDestroy
 * unregisters. Server calls are Volley StringRequests queued through AppController. The
 * version-check reply is routed into onTaskCompleted, which compares it with current_version and
 * may show the update dialog. onResume swaps in emergency guidance when static flags in Consts say
 * an emergency notification arrived and was opened, and the back, result and dialog methods all
 * work through the shared mFragmentManager.
 */
package com.nordeto.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.asynctask.CommonAsyncTask;
import com.nordeto.fragment.CallPublicSafetyFragment;
import com.nordeto.fragment.ChatFragment;
import com.nordeto.fragment.EmergencyModeFragment;
import com.nordeto.fragment.Fragment_Missed_Safety_Check;
import com.nordeto.fragment.OCCShieldDashboardFragment;
import com.nordeto.fragment.ProfileFragment;
import com.nordeto.fragment.SubmitTipFragment;
import com.nordeto.fragment.WhatToDoCategoryFragment;
import com.nordeto.fragment.WhatToDoFragment;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainDashBoardActivity extends BaseActivity implements
		CommonAsyncTask.onAsynctaskCompletedListener<String> {

	/**
	 * Assigned from getSupportFragmentManager in onCreate and onResume. onBackPressed and
	 * onActivityResult read it, so they rely on onCreate having set it first.
	 */
	public FragmentManager mFragmentManager;

	/**
	 * Holds the most recently begun transaction. Each path begins a fresh one and commits it once,
	 * since a committed transaction cannot be reused.
	 */
	public FragmentTransaction mFragmentTransaction;
	private Dialog progressDialog;

	/**
	 * versionName of the installed package, set in onCreate and compared as a plain string with
	 * latestLiveAppVersion in onTaskCompleted.
	 */
	String current_version;
	String latestLiveAppVersion;
	/**
	 * String form of the chat counter after resetNotificationCounterValue stores it and reads it
	 * back from preferences.
	 */
	String notification_list;
	/**
	 * type, date and notification_id are refilled on each reset reply and sized to the reply's
	 * notifications array. An entry stays null when its object lacks that key.
	 */
	String type[];
	String date[];
	String extra_text[];
	String title[];
	String notification_id[];

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating the dashboard layout.
		setContentView(R.layout.activity_dashboard);
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		current_version = pInfo.versionName;
		if (Consts.IS_DEBUG)
			Log.e("current version is:::::",
					current_version);

		// CHECK FOR INTENT WITH EXTRA FOR CHAT
		if (getIntent() != null && getIntent().getStringExtra("Identity") != null) {

			// RESET NOTIFICATION COUNTER VALUE
			if (getIntent().getStringExtra("Identity").compareTo("chat") == 0) {
				//reset Notification Chat Counter
				resetNotificationCounterValue();
				Log.e("from iReports value", "from iReports value");
				// The chat fragment gets the URL extra from the launching intent, plus an Identity
				// of chat.
				Bundle mBundle = new Bundle();
				mBundle.putString("URL", getIntent().getStringExtra("URL"));
				mBundle.putString("Identity", "chat");

				mFragmentManager = getSupportFragmentManager();
				mFragmentTransaction = mFragmentManager.beginTransaction();
				final ChatFragment chatFragment = new ChatFragment();
				chatFragment.setArguments(mBundle);
				// The four animations are enter, exit, pop-enter and pop-exit. Every transaction
				// in this class uses the same slide-from-right set.
				mFragmentTransaction.setCustomAnimations(
						R.anim.slide_in_right, R.anim.slide_out_left,
						R.anim.slide_in_left, R.anim.slide_out_right);
				// The fragment is added without a back-stack entry, so it is the root of the
				// container and back falls through to the activity.
				mFragmentTransaction.add(R.id.myMainLinearLayout, chatFragment,
						ChatFragment.TAG);
				mFragmentTransaction.commit();
			}

			// CHECK FOR INTENT WITH EXTRA FOR EMERGENCY MODE
			else if (getIntent().getStringExtra("Identity").compareTo("emergency") == 0) {
				// The is_app_active preference chooses between the category list and the plain
				// guide. onResume makes the same choice.
				if (Preferences.getPreference_boolean(this, "is_app_active")) {
					mFragmentManager = getSupportFragmentManager();
					mFragmentTransaction = mFragmentManager.beginTransaction();
					final WhatToDoCategoryFragment whatToDoCategoryFragment = new WhatToDoCategoryFragment();
					mFragmentTransaction.setCustomAnimations(
							R.anim.slide_in_right, R.anim.slide_out_left,
							R.anim.slide_in_left, R.anim.slide_out_right);
					// Both emergency fragments are registered under ChatFragment.TAG, so a lookup
					// by that tag returns whichever fragment was added.
					mFragmentTransaction.add(R.id.myMainLinearLayout,
							whatToDoCategoryFragment, ChatFragment.TAG);
					mFragmentTransaction.commit();
				} else {
					mFragmentManager = getSupportFragmentManager();
					mFragmentTransaction = mFragmentManager.beginTransaction();
					final WhatToDoFragment whatToDoFragment = new WhatToDoFragment();
					mFragmentTransaction.setCustomAnimations(
							R.anim.slide_in_right, R.anim.slide_out_left,
							R.anim.slide_in_left, R.anim.slide_out_right);
					mFragmentTransaction.add(R.id.myMainLinearLayout,
							whatToDoFragment, ChatFragment.TAG);
					mFragmentTransaction.commit();
				}
			}

			// CHECK FOR INTENT WITH EXTRA FOR CRIME VIEW MODE
			else if (getIntent().getStringExtra("Identity").compareTo("crime") == 0) {
				// For crime, only the fragment manager is set and no fragment is added.
				mFragmentManager = getSupportFragmentManager();
			}
		}
		// CHECK FOR INTENT FROM SERVICES
		else if (getIntent() != null
				&& getIntent().getStringExtra("isfromservice") != null) {

			// Stores the PANIC_ENTRY preference for this service entry before the public-safety
			// fragment is shown.
			Preferences.setPreference(this, "PANIC_ENTRY", "3");
			mFragmentManager = getSupportFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();
			CallPublicSafetyFragment mCallPublicSafetyFragment = new CallPublicSafetyFragment();
			mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left, R.anim.slide_in_left,
					R.anim.slide_out_right);
			mFragmentTransaction.add(R.id.myMainLinearLayout,
					mCallPublicSafetyFragment, CallPublicSafetyFragment.TAG);
			// This is the only start path put on the back stack, so the first back press pops the
			// fragment instead of leaving the activity.
			mFragmentTransaction.addToBackStack(CallPublicSafetyFragment.TAG);
			mFragmentTransaction.commit();

		}

		// Start the Dashboard Fragment.
		else {
			mFragmentManager = getSupportFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();
			OCCShieldDashboardFragment mDashboardFragment = new OCCShieldDashboardFragment();
			mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left, R.anim.slide_in_left,
					R.anim.slide_out_right);
			mFragmentTransaction.add(R.id.myMainLinearLayout, mDashboardFragment,
					OCCShieldDashboardFragment.TAG);
			mFragmentTransaction.commit();
		}

		// Registered on every onCreate, which balances the single unregisterReceiver call in
		// onDestroy.
		initializeWiFiListener(this);
	};

	/**
	 * Asks the server for the latest published version. The reply goes to onTaskCompleted with
	 * request id CHECK_APP_VERSION.
	 */
	private void checkappversion() {
        // Without a network only a toast is shown and no request is queued, so onTaskCompleted is
        // never reached.
        if (CommonUtils.isNetworkAvailable(MainDashBoardActivity.this)) {


			String url = "http://version.campusalert.example/api/911_cellular.php"
					+ "?api_name=" + "apiapp_androidversions" + "&" + "latest_version=";

			Log.e("checkversion_url", url);

	 StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Volley delivers responses on the main thread, so the dialog that
                    // onTaskCompleted may show can be created here directly.
                    onTaskCompleted(response,  Consts.CHECK_APP_VERSION);
                }

            }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    // On failure only a toast appears, and latestLiveAppVersion keeps its previous
                    // value.
                    new ToastUtils(MainDashBoardActivity.this)
                            .showToast(getString(R.string.something_wrong_alert));
                }
            });

            AppController.getInstance().addToRequestQueue(strReq, "LATEST_VERSION");

        } else {
            new ToastUtils(MainDashBoardActivity.this).showToast(getResources()
                    .getString(R.string.check_internet_alert));
        }
    }




	// Resetting Notification Chat Counter on Server

	public void resetNotificationCounterValue() {
		// Without a network a toast is shown, and the stored counter and notification lists are
		// left untouched.
		if (CommonUtils.isNetworkAvailable(MainDashBoardActivity.this)) {
			// CREATE URL
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("api_name", "getNotificationRecors");
			mParams.put("inst_id",Preferences.getPreference(this, PrefEntity.INSTITUTE_ID));
			mParams.put("user_id", Preferences.getPreference(this, PrefEntity.USER_ID));
			// The device id is sent only when it is non-null, non-empty and not the literal text
			// "null". getDevId is called again for each of these checks.
			if (CommonUtils.getDevId(MainDashBoardActivity.this) != null && CommonUtils.getDevId(MainDashBoardActivity.this).compareTo("") != 0 && CommonUtils.getDevId(MainDashBoardActivity.this).compareTo("null") != 0){
				mParams.put("udid", CommonUtils.getDevId(MainDashBoardActivity.this));
				Log.e("udid value",CommonUtils.getDevId(MainDashBoardActivity.this));
			}
			else{
				// Otherwise a fixed udid value is sent, so the request still carries every
				// parameter.
				mParams.put("udid","00000000");
			}
			mParams.put("type", "reset");
			// The request goes to the institute server URL stored in preferences, with the
			// parameters appended by CommonUtils.getParamsToUrl.
			String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(this, PrefEntity.INSTITUTE_SERVER_URL), mParams);


			StringRequest strReq = new StringRequest(Request.Method.POST, URL,
					new Response.Listener<String>() {

						@Override
							public void onResponse(String response) {


							try {
								Log.v("Response ",response);
								// A null or empty body is only logged, and the preferences are not
								// changed.
								if((response != null) && (!response.isEmpty())){
									JSONObject mainObject = new JSONObject(response);
									// getInt throws JSONException when Counter is missing. The
									// catch below then drops the whole reply, so nothing is
									// stored.
									int counter = mainObject.getInt("Counter");
									Log.i("Counter value",""+counter);
									// The counter is stored only inside this branch, so a reply
									// without a notifications array leaves notification_chat_count
									// unchanged.
									if (mainObject.has("notifications")){

										JSONArray notifiCationArray = mainObject
												.getJSONArray("notifications");

										type = new String[notifiCationArray.length()];
										date = new String[notifiCationArray.length()];
										notification_id = new String[notifiCationArray.length()];

										// The lists grow only for objects that carry the key, so
										// list positions can drift from array indices. If object 0
										// lacks date and object 1 has it, date[1] is set but it
										// lands at notificationdate index 0.
										ArrayList<String> notificationtype = new ArrayList<String>();
										ArrayList<String> notificationdate = new ArrayList<String>();
										ArrayList<String> notificationid =new ArrayList<String>();
										ArrayList<String> notificationcounters =new ArrayList<String>();

										for (int i = 0; i <= notifiCationArray
												.length() - 1; i++) {

											JSONObject nObject1 = notifiCationArray
													.getJSONObject(i);

											if (nObject1.has("type")) {

												type[i] = nObject1.getString("type");
												notificationtype.add(type[i]);
												Log.v("notificationtype value", "" +  type[i]);
												// The value preference is set to false once for each
												// notification that has a type.
												Preferences.setPreference(MainDashBoardActivity.this,"value",false);
												// The whole list is written again on each pass.
												// After the loop the stored list holds every
												// collected type in reply order.
												Preferences.setPreferenceArray(MainDashBoardActivity.this,"notification_type", notificationtype);

											}
											if (nObject1.has("date")) {
												date[i] = nObject1.getString(
														"date").toString();
												notificationdate.add(date[i]);
												Preferences.setPreferenceArray(MainDashBoardActivity.this,"notification_date", notificationdate);
											}

											if (nObject1
													.has("notification_id")) {
												notification_id[i] = nObject1
														.getString(
																"notification_id");
												notificationid.add(notification_id[i]);
												Preferences.setPreferenceArray(MainDashBoardActivity.this,"notification_id", notificationid);
											}

										}

										// The counter is written and then read straight back, so
										// notification_list shows what preferences now hold.
										Preferences.setPreference_int(MainDashBoardActivity.this, "notification_chat_count", counter);

										notification_list = String.valueOf(Preferences.getPreference_int(MainDashBoardActivity.this, "notification_chat_count"));
										Log.e("counter value",notification_list);
									}

								}else{
									Log.e("null response","null response");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("", "Error: " + error.getMessage());
							Log.e("Error in Response","Error in Response");
							new ToastUtils(MainDashBoardActivity.this)
									.showToast(getString(R.string.something_wrong_alert));
						}
					});

			// The request is queued under the tag SAFETY_CHECK_IN.
			AppController.getInstance().addToRequestQueue(
					strReq, "SAFETY_CHECK_IN");

		} else {

			new ToastUtils(this).showToast(
					getString(R.string.check_internet_alert));

		}
	}

	// Initialise WIFI Listener
	private void initializeWiFiListener(Context context) {

		// Three broadcasts trigger a fresh read: scan results, signal-strength changes and Wi-Fi
		// state changes.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mWifiBroReceiver, mIntentFilter);
	}

	// Get WiFi Informations
	BroadcastReceiver mWifiBroReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// get wifi manager
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// The state is read from WifiManager rather than from the intent, so every action is
			// handled the same way.
			int wifiState = wifi.getWifiState();
			// While Wi-Fi is enabled, the connected access point's BSSID is recorded as the
			// current MAC address.
			if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				try {
					WifiInfo wifiInfo = wifi.getConnectionInfo();
					// String.valueOf turns a null BSSID into the text "null".
					// Consts.CURRENT_MAC_ADRESS is static and shared with any reader of Consts.
					Consts.CURRENT_MAC_ADRESS = String.valueOf(wifiInfo
							.getBSSID());
					Log.e("Debug",
							"onReceive() message: " + wifiInfo.getBSSID()
									+ "  " + wifiInfo.getSSID());
				} catch (Exception e) {
					// Any failure while reading connection info is logged, and the previous stored
					// value is kept.
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it the receiver would outlive the
		// activity.
		unregisterReceiver(mWifiBroReceiver);
	}

	// The instance state is not saved.
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onBackPressed() {

		// The decision uses whichever fragment is currently shown in the container.
		Fragment mCurrFragment = mFragmentManager
				.findFragmentById(R.id.myMainLinearLayout);
		if (mCurrFragment instanceof EmergencyModeFragment) {
			// In emergency mode, back works only while the flag is set. The flag is cleared after
			// one pop, so the next back press is ignored until something sets it again.
			if (Consts.CAN_GO_BACK_FROM_EMERGENCY_MODE) {
				super.onBackPressed();
				Consts.CAN_GO_BACK_FROM_EMERGENCY_MODE=false;
			}
		}else if (mCurrFragment instanceof Fragment_Missed_Safety_Check) {
            // Two back steps, so both the missed-safety-check screen and the entry beneath it are
            // removed.
            super.onBackPressed();
            super.onBackPressed();

        } else {
			super.onBackPressed();
		}

		// The keyboard is hidden after every back press, including one ignored in emergency mode.
		// The window token comes from tvScreenTitle, a field of BaseActivity.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tvScreenTitle.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The app colour is applied again after any returning activity.
		setAppColor();
		Fragment mCurrFragment = mFragmentManager
				.findFragmentByTag(ProfileFragment.TAG);

		// The profile fragment gets the zone name from preferences before the result is forwarded
		// to it.
		if(mCurrFragment != null){
			((ProfileFragment) mCurrFragment).edtRegistrationNotificationGroup
			.setText(Preferences.getPreference(this,
					PrefEntity.ZONE_NAME));
			((ProfileFragment) mCurrFragment).onActivityResult(requestCode, resultCode, data);
		}else {
			 // With neither profile nor tip fragment present, super.onBackPressed takes one back
			 // step. This skips this class's emergency rules and keyboard hiding.
			 mCurrFragment = mFragmentManager
			.findFragmentByTag(SubmitTipFragment.TAG);
			if (mCurrFragment == null){
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both flags are static fields in Consts, so a notification handler can set them before
		// this activity resumes.
		if (Consts.IS_EMERGENCY_ARRIVED) {
			// if user has clicked on notification box
			if (Consts.IS_USER_WANTS_TO_OPEN) {
				// if user has safety check plan
				if (Preferences.getPreference_boolean(this, "is_app_active")) {
					mFragmentManager = getSupportFragmentManager();
					mFragmentTransaction = mFragmentManager
							.beginTransaction();
					WhatToDoCategoryFragment whatToDoCategoryFragment = new WhatToDoCategoryFragment();

					mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right);
					// replace with addToBackStack, so back restores the fragment that was shown
					// before the emergency.
					mFragmentTransaction.replace(R.id.myMainLinearLayout, whatToDoCategoryFragment,
							ChatFragment.TAG);
					mFragmentTransaction.addToBackStack(WhatToDoCategoryFragment.TAG);
					mFragmentTransaction.commit();
				} else {
					// if user has no safety check plan
					mFragmentManager = getSupportFragmentManager();
					mFragmentTransaction = mFragmentManager
							.beginTransaction();
					WhatToDoFragment whatToDoFragment = new WhatToDoFragment();

					mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right);
					mFragmentTransaction.replace(R.id.myMainLinearLayout, whatToDoFragment,
							ChatFragment.TAG);
					mFragmentTransaction.addToBackStack(WhatToDoFragment.TAG);
					mFragmentTransaction.commit();
				}
				// Cleared so the guidance is pushed only once per opened notification.
				Consts.IS_USER_WANTS_TO_OPEN = false;
			}

			// Cleared even when the notification was not opened, so a pending emergency is dropped
			// after one resume.
			Consts.IS_EMERGENCY_ARRIVED = false;
		}
	}

	public void showPopupForRateApp(){
		// Takes a back step through this class's own rules before the dialog appears.
		onBackPressed();

		final Dialog dialog = new Dialog(this);

		// The dialog cannot be cancelled, so it closes only through its buttons.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.pop_app_rate);

		Button buttonYes = (Button) dialog.findViewById(R.id.btn_yeslike);
		Button buttonDisLike = (Button) dialog
				.findViewById(R.id.btn_yesdislike);
		Button buttonNoThanks = (Button) dialog
				.findViewById(R.id.btn_nothanks);

		buttonYes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the app's store listing in whatever app handles ACTION_VIEW, then closes
				// the dialog.
				String url = "https://play.google.com/store/apps/details?id=com.nordeto";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				dialog.dismiss();

			}
		});

		buttonDisLike.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		buttonNoThanks.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only No thanks stores is_rate_app_dialog_should_shown. The dislike button just
				// closes the dialog.
				Preferences.setPreference(MainDashBoardActivity.this,
						"is_rate_app_dialog_should_shown", true);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

public void showPopupForCheckApp(){

final Dialog dialog = new Dialog(this);

// This dialog cannot be cancelled either.
dialog.setCancelable(false);
dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

dialog.setContentView(R.layout.pop_version_check);

Button UpdateNow = (Button) dialog.findViewById(R.id.btn_update);
Button NotNow = (Button) dialog.findViewById(R.id.btn_cancle);

UpdateNow.setOnClickListener(new View.OnClickListener() {

// Opens the store listing but leaves the dialog open, so only Not now dismisses it.
public void onClick(View v) {
String url = "https://play.google.com/store/apps/details?id=com.nordeto";
Intent i = new Intent(Intent.ACTION_VIEW);
i.setData(Uri.parse(url));
startActivity(i);

}
});

NotNow.setOnClickListener(new View.OnClickListener() {

public void onClick(View v) {

dialog.dismiss();
}
});

dialog.show();
}



	@Override
	public void onTaskCompleted(String result, int REQUEST_ID) {

		// Any exception, including a JSON parse failure, is caught and dropped, so a malformed
		// reply shows no dialog. Other request ids do nothing.
		try {
			if (Consts.IS_DEBUG) {
				Log.d("Log", "Result : " + result);
			}
			// Request id CHECK_APP_VERSION is the version check.
			if (REQUEST_ID == Consts.CHECK_APP_VERSION){
				if((result != null) && (!result.toString().isEmpty())){
					JSONObject mainObject = new JSONObject(result);
					Log.e("app result", result);
					if (mainObject.has("latest_version")){

						latestLiveAppVersion = mainObject.getString("latest_version");

						Log.e("Version update available",latestLiveAppVersion);
						// Plain string equality, so any difference shows the dialog. For example,
						// "2.1" against "2.1.0" prompts an update, even when the server's version
						// is older.
						if (!latestLiveAppVersion.equals(current_version)) {
							showPopupForCheckApp();
							Log.e("Version update available","Version update available");
						}

					}
					System.out.println("app version is "+mainObject);
				}


			}
		} catch (Exception e) {

		} finally {

		}
	}

}
