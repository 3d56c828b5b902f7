/*
 * Shows the main dashboard, choosing one of three layouts from the stored application_name setting
 * and wiring its tiles and buttons to navigation into other fragments. Almost all state lives in
 * Preferences: onCreateView reads labels, counts and colours from it, onActivityCreated starts the
 * updateapp request, and onTaskCompleted writes the server's settings back to Preferences before
 * applying them again to the views already inflated. The notification bell posts a reset request
 * whose reply stores the new count and notification lists and then opens NotificationList, and
 * onResume reads the count again each time the fragment returns. Navigation goes through the host
 * MainDashBoardActivity's fragment manager and transaction fields, replacing myMainLinearLayout
 * and pushing onto the back stack.
 */
package com.nordeto.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.asynctask.CommonAsyncTask;
import com.nordeto.interfaces.OnServiceMenuClickListener;
import com.nordeto.model.NineOneDashboardAdapter;
import com.nordeto.model.ServiceTipsMenu;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.NotificationList;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onTaskCompleted from the async-task listener interface is called directly by the Volley success
 * callback in GetLatestInformationAPI. The click listener interface serves every tile, button and
 * image that onCreateView and interfaceFiveDetails register.
 */
public class OCCShieldDashboardFragment extends Fragment implements
		android.view.View.OnClickListener,
		CommonAsyncTask.onAsynctaskCompletedListener<String> {
	public static final String TAG = OCCShieldDashboardFragment.class
			.getSimpleName();
	/**
	 * Root of the inflated layout. interfaceFiveDetails looks up its views through this field, so
	 * it must be assigned before that method runs.
	 */
	View mView;
	/**
	 * Shared by all three request methods. Each one replaces it with a new dialog, and its
	 * callbacks dismiss whatever dialog the field holds when they run.
	 */
	private Dialog mProgressDialog;
	private LocationRequest mLocationRequest;
	private GoogleApiClient mLocationClient;
	TextView tv1_define_service, tv1_view_friend, tv1_gesture_whereisthesuttle;
	LinearLayout llGetHelp, llMain, llIReport, llWhereisthesuttle, llBottomUI;
	/**
	 * Unread count as text, built with String.valueOf from the int preference
	 * notification_chat_count, so a count of 0 becomes "0", which is the value the visibility
	 * checks compare against.
	 */
	String notification_list;
	TextView tvNotificationCount;
	/**
	 * The arrays below are sized to this array in resetNotificationCounterValue. Index i holds the
	 * i-th record's value, or null when that record lacks the key.
	 */
	JSONArray notifiCationArray;
	String[] date;
	String[] type;
	String[] notification_id;
	/**
	 * Replaced in onCreateView by the stored notification_type list; this class only logs its
	 * size.
	 */
	ArrayList<String> notificationdisplay = new ArrayList<String>();
	ImageView iv_define_service, iv_view_friend, iv_gesture_whereisthesuttle,
			iv_iReport, iv_notification, iv_profile, iv_share;
	String current_version;

	Button getHelpButton;
	/**
	 * The adapter, the recycler and the menu list below are used only by the interface5 layout.
	 * The list is the adapter's data and is rebuilt in place by interfaceFiveDetails.
	 */
	NineOneDashboardAdapter nineOneDashboardAdapter;
	private RecyclerView rvNineOneDashboardMenu;
	List<ServiceTipsMenu> mainDashboardMenuList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Everything after the layout choice reads views through mView, so the inflate branches must
	 * come first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		/** check Application Details */
		try {
			// The lookup can only fail with NameNotFoundException, which is printed so that view
			// creation continues. Its result is not kept.
			getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		current_version = "1.8";

		((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.VISIBLE);
		// Reads the type list that resetNotificationCounterValue stores under notification_type.
		notificationdisplay = Preferences.getPreferenceArray(getActivity(),
				"notification_type");

		// An empty stored title makes the screen show the literal text customtitle_app rather than
		// a resource string.
		if (Preferences.getPreference(getActivity(), "custom_app_title")
				.equals("")) {
			((BaseActivity) getActivity()).tvScreenTitle
					.setText("customtitle_app");
		} else {
			((BaseActivity) getActivity()).tvScreenTitle.setText(Preferences
					.getPreference(getActivity(), "custom_app_title"));
		}

		((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).tvScreenBack.setVisibility(View.GONE);

		Log.e("Application name", Preferences.getPreference(getActivity(),
				"application_name"));

		// compareTo returning 0 means exact, case-sensitive equality. rocky_shield and every
		// unmatched name, interface3 included, use the rockeyshield layout. The fallback branch
		// leaves the activity's notification badge visibility unchanged.
		if (Preferences.getPreference(getActivity(), "application_name")
				.compareTo("rocky_shield") == 0) {
			((BaseActivity) getActivity()).tvgetNotification
					.setVisibility(View.VISIBLE);
			mView = inflater.inflate(R.layout.fragment_rockeyshield_dashboard,
					container, false);
		} else if (Preferences.getPreference(getActivity(), "application_name")
				.compareTo("student_shield") == 0) {
			((BaseActivity) getActivity()).tvgetNotification
					.setVisibility(View.VISIBLE);
			// student_shield and interface4 share this layout. interface4 differs only in the
			// section visibility set further down.
			mView = inflater.inflate(R.layout.fragment_dashboard, container,
					false);
		} else if (Preferences.getPreference(getActivity(), "application_name")
				.compareTo("interface4") == 0) {
			((BaseActivity) getActivity()).tvgetNotification
					.setVisibility(View.VISIBLE);
			mView = inflater.inflate(R.layout.fragment_dashboard, container,
					false);
		} else if (Preferences.getPreference(getActivity(), "application_name")
				.compareTo("interface5") == 0) {
			((BaseActivity) getActivity()).tvgetNotification
					.setVisibility(View.GONE);
			// The interface5 layout has its own grid, bottom bar and badge, so the activity's
			// badge is hidden above.
			mView = inflater.inflate(R.layout.fragment_update_interface_five,
					container, false);
			// Must follow the inflate because it reads views through mView. The badge text it sets
			// is written again further down, once the count has been read.
			interfaceFiveDetails();
		} else {
			mView = inflater.inflate(R.layout.fragment_rockeyshield_dashboard,
					container, false);
		}

		// findViewById returns null for an id the chosen layout lacks. These lookups assume every
		// layout defines ll_gethelp and getHelpButton, because both get listeners below.
		llMain = (LinearLayout) mView.findViewById(R.id.ll_main);
		llIReport = (LinearLayout) mView.findViewById(R.id.ll_iReport);
		llWhereisthesuttle = (LinearLayout) mView
				.findViewById(R.id.ll_whereisthesuttle);
		llBottomUI = (LinearLayout) mView.findViewById(R.id.ll_bottomUI);

		llGetHelp = (LinearLayout) mView.findViewById(R.id.ll_gethelp);
		getHelpButton = (Button) mView.findViewById(R.id.getHelpButton);

		// interface3 reads get_help_label and every other name reads app_setting_get_help_label.
		// onTaskCompleted stores the same server value under both keys.
		if (Preferences.getPreference(getActivity(), "application_name")
				.equals("interface3")) {
			// for interface3 with fragment_rockeyshield_dashboard
			getHelpButton.setText(Preferences.getPreference(getActivity(),
					"get_help_label"));
		} else {
			getHelpButton.setText(Preferences.getPreference(getActivity(),
					"app_setting_get_help_label"));
		}

		((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);

		// The row and the button lead to the same help screen in onClick.
		llGetHelp.setOnClickListener(this);
		getHelpButton.setOnClickListener(this);

		// Only the layouts other than interface5 have these text and image tiles. In interface5
		// the fields stay null, so onClick's identity checks for them never match.
		if (!Preferences.getPreference(getActivity(), "application_name")
				.equals("interface5")) {
			tv1_define_service = (TextView) mView
					.findViewById(R.id.tv1_define_service);
			tv1_define_service.setOnClickListener(this);

			tv1_view_friend = (TextView) mView.findViewById(R.id.tv1_view_friend);
			tv1_view_friend.setOnClickListener(this);

			tv1_gesture_whereisthesuttle = (TextView) mView
					.findViewById(R.id.tv1_gesture_whereisthesuttle);
			tv1_gesture_whereisthesuttle.setOnClickListener(this);

			iv_iReport = (ImageView) mView.findViewById(R.id.iv_iReport);
			iv_iReport.setOnClickListener(this);

			// interface3 forces the campus label visible. Both branches set it from the
			// campus_resources preference.
			if (Preferences.getPreference(getActivity(), "application_name")
					.equals("interface3")) {
				// for interface3 with fragment_rockeyshield_dashboard

				tv1_gesture_whereisthesuttle.setVisibility(View.VISIBLE);

				tv1_gesture_whereisthesuttle.setText(Preferences.getPreference(
						getActivity(), "campus_resources"));
				Log.v("custom title", Preferences.getPreference(getActivity(),
						"shuttle_lable_custom"));
				Preferences.getPreference(getActivity(), "shuttle_label");

			} else {
				// for old applications

				Preferences.getPreference(getActivity(), "crime_map_title");
				Log.e("crime_map title", Preferences.getPreference(getActivity(),
						"campus_resources"));
				tv1_gesture_whereisthesuttle.setText(Preferences.getPreference(
						getActivity(), "campus_resources"));
			}

			iv_define_service = (ImageView) mView
					.findViewById(R.id.iv_define_service);
			iv_define_service.setOnClickListener(this);

			iv_view_friend = (ImageView) mView.findViewById(R.id.iv_view_friend);
			iv_view_friend.setOnClickListener(this);

			iv_gesture_whereisthesuttle = (ImageView) mView
					.findViewById(R.id.iv_gesture_whereisthesuttle);
			iv_gesture_whereisthesuttle.setOnClickListener(this);

			// interface4 swaps the iReport section for the where-is-the-shuttle section.
			if (Preferences.getPreference(getActivity(), "application_name")
					.equals("interface4")) {
				llIReport.setVisibility(View.GONE);
				llWhereisthesuttle.setVisibility(View.VISIBLE);
			}

			try {

				// app_setting_service_tip holds the service_tips JSON object that onTaskCompleted
				// stores as text. A missing label key shows "1". An empty or non-JSON preference
				// throws JSONException, which the catch below prints, and the layout's own text
				// stays.
				tv1_define_service.setText(new JSONObject(
						Preferences.getPreference(getActivity(),
								"app_setting_service_tip")).optString("label",
						"1"));
				new JSONObject(Preferences.getPreference(
						getActivity(), "app_setting_service_tip")).optString(
						"status", "1");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// All three labels take the colour that BaseActivity.getTextColorAsBackground returns.
			tv1_define_service.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
			tv1_view_friend.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
			tv1_gesture_whereisthesuttle.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
		}

		// The count is read as an int and turned into text. Example: a stored 4 gives "4", which
		// is shown in the badge below.
		notification_list = String.valueOf(Preferences.getPreference_int(
				getActivity(), "notification_chat_count"));

		// Zero hides whichever badge this layout uses: the fragment's own tvNotificationCount in
		// interface5, the activity's tvgetNotification otherwise. In the nonzero branch outside
		// interface5 only the text is set, and the visibility stays as set at the layout choice.
		if (notification_list.equals("0")) {
			if (Preferences.getPreference(getActivity(), "application_name")
					.compareTo("interface5") == 0) {
				tvNotificationCount.setVisibility(View.GONE);
			} else {
				((BaseActivity) getActivity()).tvgetNotification
						.setVisibility(View.GONE);
			}
		} else {
			if (Preferences.getPreference(getActivity(), "application_name")
					.compareTo("interface5") == 0) {
				tvNotificationCount.setVisibility(View.VISIBLE);
				tvNotificationCount.setText(notification_list);
			} else {
				((BaseActivity) getActivity()).tvgetNotification
						.setText(notification_list);
			}
		}

		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Runs after onCreateView. The title image hidden here is shown again only when a header
		// logo URL is stored.
		super.onActivityCreated(savedInstanceState);

		((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.GONE);

		// The stored colour must be a string Color.parseColor accepts, such as #RRGGBB. An empty
		// value leaves the back text colour unchanged.
		if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(),
				"back_button_color"))) {
			((BaseActivity) getActivity()).tvScreenBack
					.setTextColor(Color.parseColor(Preferences.getPreference(
							getActivity(), "back_button_color")));
		}

		String url = Preferences.getPreference(getActivity(),
				"android_header_logo");
		if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(),
				"android_header_logo"))) {
			((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The ImageLoader singleton loads the logo into the activity's title image after this
			// call returns.
			imageLoader.displayImage(url,
					((BaseActivity) getActivity()).ivScreenTitle);
		}

		// The settings are refreshed on every activity creation. The reply arrives later in
		// onTaskCompleted, which applies the labels, title, help label and logo again.
		GetLatestInformationAPI();
	};

	/**
	 * Builds the interface5 tile grid. It is called from onCreateView and again from
	 * onTaskCompleted after the settings change.
	 */
	private void interfaceFiveDetails() {

		// Without this clear, the second call from onTaskCompleted would append a second copy of
		// every tile.
		mainDashboardMenuList.clear();

		rvNineOneDashboardMenu = (RecyclerView) mView
				.findViewById(R.id.rv_service_type_menu);
		llBottomUI = (LinearLayout) mView.findViewById(R.id.ll_bottomUI);

		((BaseActivity) getActivity()).tvgetNotification
				.setVisibility(View.GONE);
		iv_notification = (ImageView) mView.findViewById(R.id.iv_notification);
		iv_notification.setOnClickListener(this);
		tvNotificationCount = (TextView) mView
				.findViewById(R.id.tv_notification_count);
		tvNotificationCount.setText(notification_list);
		iv_profile = (ImageView) mView.findViewById(R.id.iv_profile);
		iv_share = (ImageView) mView.findViewById(R.id.iv_share);
		// The bottom bar holds the profile and share images, whose listeners are set at the end of
		// this method.
		llBottomUI.setVisibility(View.VISIBLE);
		/*
		 * for tips_status
		 */

		if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(),
				"tips_status")))
			if (Preferences.getPreference(getActivity(), "tips_status")
					.compareToIgnoreCase("1") == 0) {
				// The tips tile is added only when tips_status equals "1", ignoring case. Any
				// other value, or an empty one, leaves it out. The second argument is the tag that
				// the click listener below matches on.
				mainDashboardMenuList.add(new ServiceTipsMenu(Preferences
						.getPreference(getActivity(), "tips"),
						"MainDashBoardiReport", R.drawable.color_ireport));
		}
		// Friend watch and campus resources are always present. Only their labels come from a
		// string resource and from the preference respectively.
		mainDashboardMenuList.add(new ServiceTipsMenu(
				getString(R.string.friendWatch), "MainDashBoardFriendWatch",
				R.drawable.color_friendwatch));

		mainDashboardMenuList.add(new ServiceTipsMenu(Preferences
				.getPreference(getActivity(), "campus_resources"),
				"MainDashBoardEmergancyResources", R.drawable.color_news));

		/*
		 * for service_tips_status
		 */

		if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(),
				"service_tips_status")))
			if (Preferences.getPreference(getActivity(), "service_tips_status")
					.compareToIgnoreCase("1") == 0) {
				// Same rule as for tips. Example: tips_status "1" and service_tips_status "0" give
				// three tiles (tips, friend watch, campus resources), laid out in two rows of the
				// two-column grid.
				mainDashboardMenuList.add(new ServiceTipsMenu(Preferences
						.getPreference(getActivity(), "service_tips"),
						"MainDashBoardServiceTips", R.drawable.color_services));
		}

		// Two columns, filled row by row top to bottom, not reversed.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
				2, GridLayoutManager.VERTICAL, false);
		// Clicks are dispatched by the tile's menu type, compared ignoring case with the tags
		// added above. An unmatched tag does nothing, so a new tile needs both a tag here and a
		// branch below.
		nineOneDashboardAdapter = new NineOneDashboardAdapter(getActivity(),
				mainDashboardMenuList, new OnServiceMenuClickListener() {
					@Override
					public void onClickServiceMenu(ServiceTipsMenu mServiceTipsMenu) {
						if (mServiceTipsMenu.getMenuType().compareToIgnoreCase(
								"MainDashBoardiReport") == 0) {
							// open Report Fragment
							callIreportFragment();
						} else if (mServiceTipsMenu.getMenuType()
								.compareToIgnoreCase("MainDashBoardFriendWatch") == 0) {
							// open Friend watch Fragment
							callFriendWatchFragment();
						} else if (mServiceTipsMenu.getMenuType()
								.compareToIgnoreCase(
										"MainDashBoardEmergancyResources") == 0) {
							// open Emergency resource Fragment
							callwhereisthesuttleFragment();
						} else if (mServiceTipsMenu.getMenuType()
								.compareToIgnoreCase("MainDashBoardServiceTips") == 0) {
							// open Service Tips Fragment
							callServiceAndTipsFragment();
						}
					}
				});
		rvNineOneDashboardMenu.setLayoutManager(layoutManager);
		// Tells RecyclerView that adapter changes do not alter its own size, so it can skip
		// relayout of the whole view.
		rvNineOneDashboardMenu.setHasFixedSize(true);
		rvNineOneDashboardMenu.setAdapter(nineOneDashboardAdapter);
		iv_profile.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	/**
	 * Asks the server to reset the notification count and return the records, stores them, and
	 * opens NotificationList. Only the bell reaches it, and only when EMPTY_LIST is false. Without
	 * a network it shows a toast and sends nothing.
	 */
	public void resetNotificationCounterValue() {

		if (CommonUtils.isNetworkAvailable(getActivity())) {
			// The dialog cannot be dismissed by back or by an outside touch. Only the request
			// callbacks close it.
			mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(),
					((BaseActivity) getActivity()).getBackgroundColor(),
					((BaseActivity) getActivity()).getTextColor());
			mProgressDialog.show();
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);

			// LinkedHashMap keeps the parameters in the order they are put.
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("api_name", "getNotificationRecors");
			mParams.put("inst_id",
					Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));
			mParams.put("user_id",
					Preferences.getPreference(getActivity(), PrefEntity.USER_ID));

			// getDevId is called up to four times. A null or empty device id, or the literal
			// "null", is sent as the fixed value 00000000.
			if (CommonUtils.getDevId(getActivity()) != null
					&& CommonUtils.getDevId(getActivity()).compareTo("") != 0
					&& CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
				mParams.put("udid", CommonUtils.getDevId(getActivity()));
				Log.e("udid value", CommonUtils.getDevId(getActivity()));
			} else {
				mParams.put("udid", "00000000");
			}
			// type=reset is the value that separates this call from a plain listing.
			mParams.put("type", "reset");

			String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(
					getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);

			// POST with every parameter carried in the URL built above and no request body set
			// here.
			StringRequest strReq = new StringRequest(Request.Method.POST, URL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {

								// Dismissed first, so the dialog closes even when parsing fails
								// below.
								if ((mProgressDialog != null)
										&& mProgressDialog.isShowing())
									mProgressDialog.dismiss();

								int counter;
								Log.v("Response ", response);

								// An empty reply is only logged. Nothing is stored and no screen
								// opens.
								if (!(response == null) && !response.isEmpty()) {
									JSONObject mainObject = new JSONObject(
											response);

									// getInt throws JSONException when Counter is missing or not
									// numeric, so the catch shows a toast and nothing is stored.
									counter = mainObject.getInt("Counter");

									Log.i("Counter value", "" + counter);

									// The count is stored and then read back into
									// notification_list for the activity badge. In interface5 that
									// badge is hidden, and onResume updates the fragment's own
									// badge when the user comes back.
									Preferences.setPreference_int(getActivity(),
											"notification_chat_count", counter);

									notification_list = String.valueOf(Preferences
											.getPreference_int(getActivity(),
													"notification_chat_count"));

									((BaseActivity) getActivity()).tvgetNotification
											.setText(notification_list);

									// Without a notifications key the counter is still updated,
									// but NotificationList is not opened.
									if (mainObject.has("notifications")) {
										notifiCationArray = mainObject
												.getJSONArray("notifications");

										type = new String[notifiCationArray
												.length()];
										date = new String[notifiCationArray
												.length()];
										notification_id = new String[notifiCationArray
												.length()];

										ArrayList<String> notificationtype = new ArrayList<String>();
										ArrayList<String> notificationdate = new ArrayList<String>();
										ArrayList<String> notificationid = new ArrayList<String>();
										ArrayList<String> notificationShow = new ArrayList<String>();

										// Walks indices 0 to length-1. Example: three records give
										// i = 0, 1, 2.
										for (int i = 0; i <= notifiCationArray
												.length() - 1; i++) {
											mainObject = notifiCationArray
													.getJSONObject(i);

											// Each list is saved after every add, so the last save
											// holds every record that had the key. A record
											// without a key leaves a null array slot and is
											// skipped in that list, so the three stored lists line
											// up by index only when every record has all three
											// keys.
											if (mainObject.has("type")) {
												type[i] = mainObject
														.getString("type");
												notificationtype.add(type[i]);
												Log.v("notificationtype value",
														""
																+ type[i]);
												// The boolean preference "value" is set to false
												// each time a type is found.
												Preferences.setPreference(getActivity(),
														"value", false);
												Preferences
														.setPreferenceArray(
																getActivity(),
																"notification_type",
																notificationtype);
											}

											if (mainObject.has("date")) {
												date[i] = mainObject
														.getString("date");
												notificationdate.add(date[i]);
												Preferences
														.setPreferenceArray(
																getActivity(),
																"notification_date",
																notificationdate);
											}

											if (mainObject
													.has("notification_id")) {
												notification_id[i] = mainObject
														.getString(
																"notification_id");
												notificationid
														.add(notification_id[i]);
												Preferences
														.setPreferenceArray(
																getActivity(),
																"notification_id",
																notificationid);
											}
										}

										Log.e("notification display value",
												"notification display value"
														+ notificationdisplay
																.size());

										// Opened only after the loop, once all three lists are
										// stored.
										Intent intent = new Intent(
												getActivity(),
												NotificationList.class);
										getActivity().startActivity(intent);

									}
								} else {
									Log.e("null response", "null response");
								}

							} catch (JSONException e) {
								// Any JSONException, including one from a record that is not an
								// object, ends the loop and shows the generic alert.
								e.printStackTrace();
								ToastUtils mToastUtils = new ToastUtils(
										getActivity());
								mToastUtils.showToast(getString(R.string.something_wrong_alert));

							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("", "Error: " + error.getMessage());
							Log.e("Error in Response", "Error in Response");
							if ((mProgressDialog != null)
									&& mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							// Returns before the toast when the fragment is detached, because
							// getString and ToastUtils both need a context.
							if (getActivity() == null) return;
							ToastUtils mToastUtils = new ToastUtils(
									getActivity());
							mToastUtils.showToast(getString(R.string.something_wrong_alert));
						}
					});

			// Queued on the app-wide request queue under the tag SAFETY_CHECK_IN.
			AppController.getInstance().addToRequestQueue(strReq,
					"SAFETY_CHECK_IN");

		} else {
			ToastUtils mToastUtils = new ToastUtils(getActivity());
			mToastUtils
					.showToast(getActivity().getString(R.string.check_internet_alert));
		}
	}

	/**
	 * Requests the current app settings (api updateapp) and hands the raw reply to
	 * onTaskCompleted. The outer try prints any exception thrown while the request is built, so a
	 * failure here never reaches the caller.
	 */
	private void GetLatestInformationAPI() {
		try {
			if (CommonUtils.isNetworkAvailable(getActivity())) {

				mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(),
						((BaseActivity) getActivity()).getBackgroundColor(),
						((BaseActivity) getActivity()).getTextColor());
				mProgressDialog.show();
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);

				LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

				mParams.put("api_name", "updateapp");
				mParams.put("inst_id",
						Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));

				// Same device-id rule as in resetNotificationCounterValue: null, empty or "null"
				// becomes 00000000.
				if (CommonUtils.getDevId(getActivity()) != null
						&& CommonUtils.getDevId(getActivity()).compareTo("") != 0
						&& CommonUtils.getDevId(getActivity())
								.compareTo("null") != 0) {
					mParams.put("udid", CommonUtils.getDevId(getActivity()));
				} else {
					mParams.put("udid", "00000000");
				}

				mParams.put("user_id",
						Preferences.getPreference(getActivity(), PrefEntity.USER_ID));

				// The parameters are joined onto the stored institute server URL by
				// CommonUtils.getParamsToUrl.
				String URL = CommonUtils.getParamsToUrl(Preferences
						.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL),
						mParams);
				Log.e("updateapp url", "" + URL);
				StringRequest strReq = new StringRequest(Request.Method.POST, URL,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// Dismissed before parsing. onTaskCompleted's finally dismisses
								// again only if the dialog is still showing.
								if ((mProgressDialog != null)
										&& mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								// The request id routes the reply to the settings branch of
								// onTaskCompleted.
								onTaskCompleted(response, Consts.CHECK_LATEST_APP_INFORMATOIN);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								VolleyLog.e("", "Error: " + error.getMessage());
								if ((mProgressDialog != null)
										&& mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								// Returns before the toast when the fragment is detached.
								if (getActivity() == null) return;
								ToastUtils mToastUtils = new ToastUtils(
										getActivity());
								mToastUtils.showToast(getString(R.string.something_wrong_alert));
							}
						});

				// Tagged CHECK_LATEST_APP_INFORMATION on the shared queue.
				AppController.getInstance().addToRequestQueue(strReq,
						"CHECK_LATEST_APP_INFORMATION");

			} else {
				ToastUtils mToastUtils = new ToastUtils(getActivity());
				mToastUtils.showToast(getResources()
						.getString(R.string.check_internet_alert));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// The count can change while another screen is shown. For example,
		// resetNotificationCounterValue stores a new Counter just before opening NotificationList.
		super.onResume();

		// Unlike onCreateView, the nonzero branches below also set visibility, so a badge hidden
		// at zero appears again when the count rises.
		notification_list = String.valueOf(Preferences.getPreference_int(
				getActivity(), "notification_chat_count"));

		if (notification_list.equals("0")) {
			if (Preferences.getPreference(getActivity(), "application_name")
					.compareTo("interface5") == 0) {
				tvNotificationCount.setVisibility(View.GONE);
			} else {
				((BaseActivity) getActivity()).tvgetNotification
						.setVisibility(View.GONE);
			}
		} else {
			// In interface5 the activity badge is hidden and the fragment's own badge shows the
			// count read straight from the preference.
			if (Preferences.getPreference(getActivity(), "application_name")
					.compareTo("interface5") == 0) {
				((BaseActivity) getActivity()).tvgetNotification
						.setVisibility(View.GONE);
				tvNotificationCount.setVisibility(View.VISIBLE);
				tvNotificationCount.setText(String.valueOf(Preferences
						.getPreference_int(getActivity(),
								"notification_chat_count")));
			} else {
				((BaseActivity) getActivity()).tvgetNotification
						.setVisibility(View.VISIBLE);
				((BaseActivity) getActivity()).tvgetNotification
						.setText(notification_list);
			}

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dispatches by comparing v with stored view references. A layout without a view leaves its
	 * field null, so that branch never matches.
	 */
	@Override
	public void onClick(View v) {

		if (v == llGetHelp) {

			// school_size comes from the server settings. Exactly "small_school" opens
			// GetEmrgencyFragment. Any other value, including empty, opens
			// CallPublicSafetyFragment. Both paths store PANIC_ENTRY as "3" before navigating.
			String school_size = Preferences.getPreference(getActivity(),
					"school_size");
			Log.e("school_size", school_size);

			if (school_size.equals("small_school")) {
				// Every navigation here follows one pattern: a fresh transaction kept in the
				// activity's fields, slide animations for enter, exit and their pop reverses, a
				// replace of myMainLinearLayout, and addToBackStack so Back returns to this
				// dashboard.
				Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
				((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
						.getSupportFragmentManager();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
						.beginTransaction();
				GetEmrgencyFragment mGetEmrgencyFragment = new GetEmrgencyFragment();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left,
								R.anim.slide_out_right);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(
						R.id.myMainLinearLayout, mGetEmrgencyFragment,
						GetEmrgencyFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.addToBackStack(GetEmrgencyFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
			} else {
				Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");

				((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
						.getSupportFragmentManager();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
						.beginTransaction();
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

		} else if (v == iv_notification) {
			// The bell shows its light image at once. After 100 ms it returns to the dark image
			// and the action runs.
			iv_notification.setImageResource(R.drawable.light_bell);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					iv_notification.setImageResource(R.drawable.dark_bell);

					// EMPTY_LIST false starts the reset request. True only shows a toast and the
					// server is not contacted.
					Boolean check_empty = Preferences.getPreference_boolean(
							getActivity(), "EMPTY_LIST");
					Log.i("notification falg", "notification falg" + check_empty);

					if (check_empty == false) {
						resetNotificationCounterValue();
					} else {
						Toast.makeText(getActivity(),
								"There are currently no messages to view.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}, 100);

		} else if (v == iv_profile) {
			// The profile screen receives form=profile, and IS_FROM_CHANGE_INSTITUTE is set to
			// true before it opens.
			Bundle mBundle = new Bundle();
			mBundle.putString("form", "profile");

			((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
					.getSupportFragmentManager();
			((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
					.beginTransaction();
			ProfileFragment mProfileFragment = new ProfileFragment();

			Preferences.setPreference(getActivity(),
					PrefEntity.IS_FROM_CHANGE_INSTITUTE, true);
			mProfileFragment.setArguments(mBundle);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction
					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left, R.anim.slide_in_left,
							R.anim.slide_out_right);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(
					R.id.myMainLinearLayout, mProfileFragment,
					ProfileFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction
					.addToBackStack(ProfileFragment.TAG);
			((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();

		} else if (v == iv_share) {
			// The message/rfc822 type limits the chooser to apps that handle email-style content.
			// The subject and text extras fill the message.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			// Set type of Intent
			i.setType("message/rfc822");
			// Add the subject
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Link");
			// Add the text
			i.putExtra(
					android.content.Intent.EXTRA_TEXT,
                    "PlayStore Link\n" +
                    "https://play.google.com/store/apps/details?id=com.nordeto"
            );
			// createChooser wraps the intent. ActivityNotFoundException is caught and shown as a
			// toast.
			try {
				// Add Email Client
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(),
						"There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == getHelpButton) {

			// Repeats the llGetHelp branch step for step, so a change to either path should be
			// made in both.
			String school_size = Preferences.getPreference(getActivity(),
					"school_size");
			Log.e("school_size", school_size);

			if (school_size.equals("small_school")) {
				Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
				((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
						.getSupportFragmentManager();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
						.beginTransaction();
				GetEmrgencyFragment mGetEmrgencyFragment = new GetEmrgencyFragment();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left,
								R.anim.slide_out_right);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(
						R.id.myMainLinearLayout, mGetEmrgencyFragment,
						GetEmrgencyFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.addToBackStack(GetEmrgencyFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
			} else {
				Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");

				((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
						.getSupportFragmentManager();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
						.beginTransaction();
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

		} else if (v == iv_define_service) {

			// open Service Tips Fragment
			callServiceAndTipsFragment();

		} else if (v == iv_view_friend) {
			// open Friend watch Fragment
			callFriendWatchFragment();
		} else if (v == iv_iReport) {
			// open Report Fragment
			callIreportFragment();
		} else if (v == iv_gesture_whereisthesuttle) {
			// The where-is-the-shuttle image opens campus resources, whose target depends on the
			// emergency URL option.
			callwhereisthesuttleFragment();
		}
	}

	/*
	 * fire report fragment
	 */
	private void callIreportFragment() {
		// The Handler is bound to the calling thread's Looper, the main thread on these click
		// paths. The transaction runs 100 ms later, and the other call methods use the same delay.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
						.getSupportFragmentManager();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
						.beginTransaction();
				// The report screen replaces the dashboard and is reachable from iv_iReport and
				// from the interface5 tips tile.
				SubmitTipFragment mSubmitTipFragment = new SubmitTipFragment();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left,
								R.anim.slide_out_right);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(
						R.id.myMainLinearLayout, mSubmitTipFragment,
						SubmitTipFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.addToBackStack(SubmitTipFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
			}
		}, 100);

	}

	/*
	 * campus resources fragment
	 */
	private void callwhereisthesuttleFragment() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// An emergency URL option of exactly "external" opens ChatFragment with the stored
				// URL and an Identity of emergency_resources. Any other value asks the server
				// through checkIsAppActive.
				if (Preferences.getPreference(getActivity(),
						"app_setting_emergency_url_option").compareTo(
						"external") == 0) {
					String url = Preferences.getPreference(getActivity(),
							"app_setting_emergency_url");

					Log.e("url value", url);
					Bundle mBundle = new Bundle();
					mBundle.putString("URL", url);
					mBundle.putString("Identity", "emergency_resources");
					((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
							.getSupportFragmentManager();
					((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
							.beginTransaction();
					ChatFragment mChatFragment = new ChatFragment();
					mChatFragment.setArguments(mBundle);
					((MainDashBoardActivity) getActivity()).mFragmentTransaction
							.setCustomAnimations(R.anim.slide_in_right,
									R.anim.slide_out_left, R.anim.slide_in_left,
									R.anim.slide_out_right);
					((MainDashBoardActivity) getActivity()).mFragmentTransaction
							.replace(R.id.myMainLinearLayout, mChatFragment,
									ChatFragment.TAG);
					((MainDashBoardActivity) getActivity()).mFragmentTransaction
							.addToBackStack(ChatFragment.TAG);
					((MainDashBoardActivity) getActivity()).mFragmentTransaction
							.commit();
				} else {
					// The reply of checkIsAppActive decides which what-to-do screen opens.
					checkIsAppActive();
				}
			}
		}, 100);

	}

	/*
	 * friend watch fragment
	 */
	private void callFriendWatchFragment() {
		// Reached from iv_view_friend and from the always-present friend watch tile.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
						.getSupportFragmentManager();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
						.beginTransaction();
				FriendWatchFragment mFriendWatchFragment = new FriendWatchFragment();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left,
								R.anim.slide_out_right);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(
						R.id.myMainLinearLayout, mFriendWatchFragment,
						FriendWatchFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.addToBackStack(FriendWatchFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
			}
		}, 100);

	}

	/*
	 * service tips fragment
	 */
	private void callServiceAndTipsFragment() {
		// Reached from iv_define_service and from the service tips tile.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
						.getSupportFragmentManager();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
						.beginTransaction();
				ServicesTipsFragment mServicesTipsFragment = new ServicesTipsFragment();
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left,
								R.anim.slide_out_right);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(
						R.id.myMainLinearLayout, mServicesTipsFragment,
						ServicesTipsFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction
						.addToBackStack(ServicesTipsFragment.TAG);
				((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
			}
		}, 100);

	}

	/**
	 * handle asynctask response
	 */
	@Override
	public void onTaskCompleted(String result, int request_id) {
		// Any exception in parsing or in the view updates is printed by the catch below, and the
		// finally dismisses the dialog in every case.
		try {

			if (Consts.IS_DEBUG) {
				Log.d("Log", "Result : " + result);
			}

			JSONArray jsonArray;

			JSONObject jsonObject = null;

			// Only request id 24 (CHECK_LATEST_APP_INFORMATOIN) is handled here; it is the id
			// GetLatestInformationAPI passes. Any other id is silently ignored.
			if (request_id == Consts.CHECK_LATEST_APP_INFORMATOIN) {
				// The reply must be a JSON object holding the array InsertUpdateUser. Only its
				// first element is read, and an empty array throws at getJSONObject(0).
				jsonObject = new JSONObject(result);

				jsonArray = jsonObject.getJSONArray("InsertUpdateUser");
				// success must equal "1", ignoring case. Otherwise only a toast is shown and no
				// setting changes.
				if (jsonArray.getJSONObject(0).getString("success")
						.equalsIgnoreCase("1")) {
					// IS_LOGIN is written first. police_phone is read with getString, so a reply
					// without it throws here and skips every later step.
					Preferences.setPreference(getActivity(), PrefEntity.IS_LOGIN, true);
					Preferences.setPreference(getActivity(),
							PrefEntity.POLICE_NUMBER, jsonArray.getJSONObject(0)
									.getString("police_phone"));

					// A reply without user_id stores "0".
					if (jsonArray.getJSONObject(0).has("user_id")) {
						Preferences.setPreference(getActivity(),
								PrefEntity.USER_ID, jsonArray.getJSONObject(0)
										.getString("user_id"));
					} else {
						Preferences.setPreference(getActivity(),
								PrefEntity.USER_ID, "0");
					}

					// The whole settings block is skipped when app_setting is absent, and the
					// earlier values of those keys stay.
					if (jsonArray.getJSONObject(0).has("app_setting")) {
						JSONObject appSettingObject = jsonArray.getJSONObject(0)
								.getJSONObject("app_setting");

						/*
						 * application support
						 */
						if (appSettingObject.has("lending_page")) {
							// lending_page becomes application_name. The layout choice uses it on
							// the next onCreateView, while the view updates below already branch
							// on the new value.
							Preferences.setPreference(getActivity(),
									"application_name",
									appSettingObject.getString("lending_page"));
						}
						// Keys read with optString and a "" default overwrite an earlier value
						// with empty when the server omits them. An empty back_button_color makes
						// onActivityCreated skip recolouring.
						Preferences.setPreference(getActivity(), "back_button_color",
								appSettingObject.optString("back_button_color", ""));

						/*
						 * shuttle label
						 */

						Preferences.setPreference(getActivity(),
								"shuttle_lable_custom",
								appSettingObject.optString("shuttle_label", ""));
						// The one server field shuttle_label is stored under both shuttle keys.
						Preferences.setPreference(getActivity(), "shuttle_label",
								appSettingObject.optString("shuttle_label", ""));

						// A missing bus_live_btn is stored as "No".
						Preferences.setPreference(getActivity(),
								"is_bus_live_button_enable",
								appSettingObject.optString("bus_live_btn", "No"));
						Preferences.setPreference(getActivity(), "live_view_option",
								appSettingObject.optString("live_view_opt", ""));
						Preferences.setPreference(getActivity(), "live_view_url",
								appSettingObject.optString("live_view_url", ""));

						/*
						 * App settings
						 */
						JSONObject serviceTips = appSettingObject
								.optJSONObject("service_tips");
						// optJSONObject returns null when service_tips is absent, and the next
						// call then throws NullPointerException. The outer catch prints it, and
						// this setting and every later one keep their old values. tips,
						// campus_resources and request_transport below follow the same rule.
						String servicetips_lable = serviceTips.optString("label");
						// The status is stored as text and compared with "1" in
						// interfaceFiveDetails.
						Preferences.setPreference(getActivity(),
								"service_tips_status",
								serviceTips.optString("status"));
						Preferences.setPreference(getActivity(), "service_tips",
								servicetips_lable);

						JSONObject service_tips = appSettingObject
								.optJSONObject("tips");
						String tips_lable = service_tips.optString("label");
						Preferences.setPreference(getActivity(), "tips_status",
								service_tips.optString("status"));
						Preferences.setPreference(getActivity(), "tips", tips_lable);

						JSONObject campus_resources = appSettingObject
								.optJSONObject("campus_resources");
						String campus_resources_lable = campus_resources.optString("label");
						Preferences.setPreference(getActivity(), "campus_resources",
								campus_resources_lable);

						JSONObject request_transport = appSettingObject
								.optJSONObject("request_transport");
						String request_transport_lable = request_transport.optString("label");
						// getString throws JSONException when request_transport has no status,
						// which also stops the rest of the block.
						Preferences.setPreference(getActivity(), "request_status",
								request_transport.getString("status"));
						Preferences.setPreference(getActivity(), "request_transport",
								request_transport_lable);

						// The whole service_tips object is stored as JSON text. onCreateView
						// parses it again to read the label.
						Preferences.setPreference(getActivity(),
								"app_setting_service_tip",
								appSettingObject.optJSONObject("service_tips")
										.toString());
						Preferences.setPreference(getActivity(), "app_setting_tip",
								appSettingObject.optJSONObject("tips").toString());
						Preferences.setPreference(getActivity(),
								"app_setting_campus_resources",
								appSettingObject.optJSONObject("campus_resources")
										.toString());
						Preferences.setPreference(getActivity(),
								"app_setting_request_transport",
								appSettingObject
										.optJSONObject("request_transport")
										.toString());

						Preferences.setPreference(getActivity(),
								"app_setting_emergency_procedure",
								appSettingObject.optString("emergency_procedures",
										""));

						// This option decides between ChatFragment and checkIsAppActive in
						// callwhereisthesuttleFragment.
						Preferences.setPreference(getActivity(),
								"app_setting_emergency_url_option",
								appSettingObject.optString("emergency_url_opt",
										""));

						Preferences.setPreference(getActivity(),
								"app_setting_emergency_url",
								appSettingObject.optString("emergency_url", ""));

						// Stored here and again under get_help_label further down, because
						// interface3 reads the other key.
						Preferences.setPreference(getActivity(),
								"app_setting_get_help_label",
								appSettingObject.optString("get_help_label", ""));

						Preferences.setPreference(getActivity(),
								"app_setting_crime_map",
								appSettingObject.optString("crime_map", ""));
						Preferences.setPreference(getActivity(), "crime_map_title",
								appSettingObject.optString("crime_map_title", ""));

						// crime_map_url_opt
						Preferences.setPreference(getActivity(),
								"app_setting_crime_map_url_option",
								appSettingObject.optString("crime_map_url_opt",
										""));

						/*
						 * crime map (campus resources) url
						 */
						Preferences.setPreference(getActivity(),
								"app_setting_crime_map_url",
								appSettingObject.optString("crime_map_url", ""));

						/*
						 * school size value
						 */
						Preferences.setPreference(getActivity(), "school_size",
								appSettingObject.optString("school_size", ""));

						/*
						 * shuttle view value
						 */
						Preferences.setPreference(getActivity(), "shuttle_view",
								appSettingObject.optString("shuttle_view", ""));

						/*
						 * shuttle url value
						 */
						Preferences.setPreference(getActivity(), "shuttle_url",
								appSettingObject.optString("shuttle_url", ""));

						Preferences.setPreference(getActivity(),
								"get_help_label",
								appSettingObject.optString("get_help_label", ""));

						// header logo
						Preferences.setPreference(getActivity(),
								"android_header_logo",
								appSettingObject.optString("android_header_logo", ""));

						// agency name
						Preferences.setPreference(getActivity(), "agency_name",
								appSettingObject.optString("agency_name"));

						// hexacode text
						Preferences.setPreference(getActivity(),
								"hexa_color_text",
								appSettingObject.optString("hexa_color_text"));

						// The last key in the block. It is written only when no earlier step in
						// the block threw.
						Preferences.setPreference(getActivity(), "shuttle_status",
								appSettingObject.optString("shuttle_status", ""));

					}

					// These top-level fields sit outside app_setting. optString without a default
					// gives "" for a missing key, and an empty custom_app_title brings back the
					// literal title fallback below.
					Preferences.setPreference(getActivity(),
							"custom_app_title",
							jsonArray.getJSONObject(0).optString
							("customtitle_app"));

					Preferences.setPreference(getActivity(), "hexa_color",
							jsonArray.getJSONObject(0).optString("hexa_color"));

					Preferences.setPreference(getActivity(), "button_color",
							jsonArray.getJSONObject(0).optString("button_color"));

					Preferences.setPreference(getActivity(),
							PrefEntity.FIRE_NUMBER, jsonArray.getJSONObject(0)
									.optString("fire_phone"));

					Preferences.setPreference(getActivity(),
							PrefEntity.EMS_NUMBER, jsonArray.getJSONObject(0)
									.optString("medical_phone"));

					// getJSONArray throws when incidents_types is missing, which skips every view
					// update below.
					JSONArray incidents_types_array = jsonArray.getJSONObject(0)
							.getJSONArray("incidents_types");
					Preferences.setPreference(getActivity(), "incidents_types",
							incidents_types_array.toString());

					// Applies the new settings to the views that are already inflated, branching
					// on the application_name stored above.
					if (!Preferences.getPreference(getActivity(),
							"application_name").equals("interface5")) {

						if (Preferences.getPreference(getActivity(),
								"application_name").equals("interface3")) {
							// for interface3 with
							// fragment_rockeyshield_dashboard
							tv1_gesture_whereisthesuttle
									.setVisibility(View.VISIBLE);
							tv1_gesture_whereisthesuttle
									.setText(Preferences.getPreference(
											getActivity(), "campus_resources"));
							Log.v("custom title",
									Preferences.getPreference(getActivity(),
											"campus_resources"));

							Preferences.getPreference(getActivity(),
									"campus_resources");
						} else {
							// for old applications

							String crime_map_title = Preferences
									.getPreference(getActivity(),
											"campus_resources");
							Log.e("crime_map title", crime_map_title);
							tv1_gesture_whereisthesuttle
									.setText(Preferences.getPreference(
											getActivity(), "campus_resources"));
						}

						if (Preferences.getPreference(getActivity(),
								"application_name").equals("interface4")) {
							llIReport.setVisibility(View.GONE);
							llWhereisthesuttle.setVisibility(View.VISIBLE);
						}

					} else {
						// Rebuilds the grid from the new tip statuses. The clear at the top of
						// interfaceFiveDetails keeps the tiles from doubling.
						interfaceFiveDetails();
					}

					if (Preferences.getPreference(getActivity(),
							"custom_app_title").equals("")) {
						((BaseActivity) getActivity()).tvScreenTitle
								.setText("customtitle_app");
					} else {
						((BaseActivity) getActivity()).tvScreenTitle
								.setText(Preferences.getPreference(getActivity(),
										"custom_app_title"));
					}

					// Same key rule as in onCreateView: interface3 reads get_help_label, every
					// other name reads app_setting_get_help_label.
					if (Preferences.getPreference(getActivity(),
							"application_name").equals("interface3")) {
						// for interface3 with
						// fragment_rockeyshield_dashboard

						getHelpButton.setText(Preferences.getPreference(
								getActivity(), "get_help_label"));
					} else {
						getHelpButton.setText(Preferences.getPreference(
								getActivity(), "app_setting_get_help_label"));
					}

					String url = Preferences.getPreference(getActivity(),
							"android_header_logo");
					// The logo is loaded only when a URL is stored, and the title image is shown
					// again for it.
					if (!TextUtils.isEmpty(Preferences.getPreference(
							getActivity(), "android_header_logo"))) {
						((BaseActivity) getActivity()).ivScreenTitle
								.setVisibility(View.VISIBLE);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(url,
								((BaseActivity) getActivity()).ivScreenTitle);

					}
				} else {
					// Reached when success is not "1". Nothing is stored.
					ToastUtils mToastUtils = new ToastUtils(getActivity());
					mToastUtils.showToast("Please try after sometimes");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Covers replies that fail before the listener's own dismissal has effect, so no
			// dialog stays open after parsing.
			if ((mProgressDialog != null) && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}

	}

	/*
	 * Check application is active or not
	 */
	public void checkIsAppActive() {
		// Asks the server whether the emergency response categories are active and opens one of
		// two screens from the answer. It shows its own modal dialog and needs no network check
		// before sending.
		mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(),
				((BaseActivity) getActivity()).getBackgroundColor(),
				((BaseActivity) getActivity()).getTextColor());
		mProgressDialog.show();
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		// Built by plain concatenation without getParamsToUrl. No separator is added before
		// api_name, and no udid or user id is sent.
		String URLCheckApp = Preferences.getPreference(getActivity(),
						PrefEntity.INSTITUTE_SERVER_URL)
				+ "api_name=checkEmergencyResponseCatStatus"
				+ "&inst_id="
				+ Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID);
		StringRequest strReqCheckApp = new StringRequest(Request.Method.POST,
				URLCheckApp, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (Consts.IS_DEBUG) {
							Log.d("Log", "Response : " + response);
						}
						if ((mProgressDialog != null) && mProgressDialog.isShowing())
							mProgressDialog.dismiss();

						try {
							JSONObject mJsonObject = new JSONObject(response);

							// Exactly "Active", case-sensitive, stores is_app_active true and
							// opens WhatToDoCategoryFragment. Any other status stores false and
							// opens WhatToDoFragment. A reply without status throws and is
							// printed, and no screen opens.
							if (mJsonObject.getString("status").compareTo("Active") == 0) {

								Preferences.setPreference(getActivity(),
										"is_app_active", true);

								((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
										.getSupportFragmentManager();
								((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
										.beginTransaction();
								WhatToDoCategoryFragment whatToDoCategoryFragment = new WhatToDoCategoryFragment();
								((MainDashBoardActivity) getActivity()).mFragmentTransaction
										.setCustomAnimations(
												R.anim.slide_in_right,
												R.anim.slide_out_left,
												R.anim.slide_in_left,
												R.anim.slide_out_right);
								((MainDashBoardActivity) getActivity()).mFragmentTransaction
										.replace(R.id.myMainLinearLayout,
												whatToDoCategoryFragment,
												WhatToDoCategoryFragment.TAG);
								((MainDashBoardActivity) getActivity()).mFragmentTransaction
										.addToBackStack(WhatToDoCategoryFragment.TAG);
								((MainDashBoardActivity) getActivity()).mFragmentTransaction
										.commit();

							} else {

								Preferences.setPreference(getActivity(),
										"is_app_active", false);

								((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
										.getSupportFragmentManager();
								((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager
										.beginTransaction();
								WhatToDoFragment mWhatToDoFragment = new WhatToDoFragment();
								((MainDashBoardActivity) getActivity()).mFragmentTransaction
										.setCustomAnimations(
												R.anim.slide_in_right,
												R.anim.slide_out_left,
												R.anim.slide_in_left,
												R.anim.slide_out_right);
								((MainDashBoardActivity) getActivity()).mFragmentTransaction
										.replace(R.id.myMainLinearLayout,
												mWhatToDoFragment,
												WhatToDoFragment.TAG);
								((MainDashBoardActivity) getActivity()).mFragmentTransaction
										.addToBackStack(WhatToDoFragment.TAG);
								((MainDashBoardActivity) getActivity()).mFragmentTransaction
										.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("", "Error: " + error.getMessage());
						if ((mProgressDialog != null) && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						// Returns before the toast when the fragment is detached.
						if (getActivity() == null) return;
						ToastUtils mToastUtils = new ToastUtils(getActivity());
						mToastUtils.showToast(getString(R.string.something_wrong_alert));
					}
				});

		// Queued on the shared request queue under the tag REGISTER_USER.
		AppController.getInstance().addToRequestQueue(strReqCheckApp,
				"REGISTER_USER");

	}

}
