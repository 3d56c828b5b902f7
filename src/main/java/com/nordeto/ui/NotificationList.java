/*
 * Shows the user's saved notifications as a list and acts on taps and long presses. Three
 * position-aligned lists (type, date, id) are loaded from preferences in onCreate and shared by
 * the adapter, the click handlers and the network callbacks. Tapping a row routes by its type
 * string: it opens the dashboard with a chat URL, fetches details, or also opens the details
 * screen. Long press asks for confirmation and then deletes the item on the server. Each network
 * call shows a non-cancelable progress dialog, queues a Volley POST, and passes the response to
 * onTaskCompleted with a request id that picks the parsing branch.
 */
package com.nordeto.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationList extends Activity {

	ListView lvnotification;
	private NotificationView mListAdapter;
	private Dialog progressDialog;
	/**
	 * Filled only by the list branch of onTaskCompleted and sized to the JSON array length; a slot
	 * stays null when that entry lacks the key.
	 */
	String[] type;
	String[] date_data;
	String[] notification_id;
	// capture moving direction
	enum Direction {
		LEFT, RIGHT
	}


	static final int DELTA = 50;

	float historicX = Float.NaN, historicY = Float.NaN;

	/**
	 * notificationdisplay, notificationdisplay_date and notificationdisplay_id are read by the
	 * same position, so any removal must be applied to all three at the same index.
	 */
	ArrayList<String> notificationdisplay = new ArrayList<String>();
	ArrayList<String> temp_notificationdisplay = new ArrayList<String>();
	ArrayList<String> notificationdisplay_date = new ArrayList<String>();
	ArrayList<String> notificationdisplay_id = new ArrayList<String>();

	/**
	 * Shared by both date parsers, so a failed parse returns the last successful result of either
	 * method, or null if none has succeeded yet.
	 */
	String convertedstartdate = null;
	Date date = null;
	private List<String> mItems;
	Intent main;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);

		lvnotification = (ListView) findViewById(R.id.lv_notificationlist);

		// Keys "notification_type", "notification_date" and "notification_id" are the same keys
		// the list and delete callbacks write back.
		notificationdisplay = Preferences.getPreferenceArray(NotificationList.this, "notification_type");
		notificationdisplay_date = Preferences.getPreferenceArray(NotificationList.this, "notification_date");
		notificationdisplay_id = Preferences.getPreferenceArray(NotificationList.this, "notification_id");

		// The adapter constructor assigns the list it receives back to notificationdisplay, so the
		// adapter and the activity work on one list object.
		mListAdapter = new NotificationView(NotificationList.this, notificationdisplay);
		lvnotification.setAdapter(mListAdapter);

	}

	/**
	 * Scales by densityDpi/160 and truncates; for example 3dp at 240 dpi gives 3 × 1.5 = 4.5,
	 * returned as 4.
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Keeps no list of its own and reads the outer notificationdisplay, so removals in the delete
	 * callback appear after notifyDataSetChanged.
	 */
	public class NotificationView extends BaseAdapter {

		private Activity mContext;
		private LayoutInflater mLayoutInflater = null;

		public NotificationView(Activity context, ArrayList<String> list) {
			super();
			mContext = context;

			notificationdisplay = list;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return notificationdisplay.size();
		}

		@Override
		public Object getItem(int position) {
			return notificationdisplay.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; ids are not stable across deletions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			CompleteListViewHolder viewHolder;

			// A recycled row already carries its holder in the tag, so inflation and view lookups
			// happen only for new rows.
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_notification_list, null);
				viewHolder = new CompleteListViewHolder(v);
				v.setTag(viewHolder);
			} else {
				viewHolder = (CompleteListViewHolder) v.getTag();
			}


			// Goes through the ListView back to getItem, so this is the raw type string. Only
			// "ireport" gets its own label; every other type, including "chat", is shown as
			// "Campus Alert".
			final String itemValue = (String) lvnotification.getItemAtPosition(position);
			if (itemValue.equals("ireport")) {
				viewHolder.tvnotificationtype.setText("iReport Response");
			} else {
				viewHolder.tvnotificationtype.setText("Campus Alert");
			}

			// The date at the same position is turned from year-month-day with time into
			// month-day-year without time.
			String convertedDate=parseDateToddMMyyyy(notificationdisplay_date.get(position));
			Log.e("value of converted date",convertedDate);
			viewHolder.tvnotificationdate.setText(parseDateToddMMyyyy(notificationdisplay_date.get(position)));

			viewHolder.lvnotificationlist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks that a notification was opened; the list branch of onTaskCompleted
					// sets this back to false.
					Preferences.setPreference(mContext, "value", true);


					// Both "ireport" and "chat" open the dashboard with the same URL, built from
					// the stored server URL, institute id and user id; only the "chat" extra
					// differs ("1" or "2").
					if (itemValue.equals("ireport")) {

						main = new Intent(NotificationList.this, MainDashBoardActivity.class);
						main.putExtra("chat", "1");
						main.putExtra("Identity", "chat");
						String url = Preferences.getPreference(NotificationList.this, PrefEntity.SERVER_URL) + "ireport_chat_app_view.php?inst_id=" + Preferences.getPreference(NotificationList.this, PrefEntity.INSTITUTE_ID) + "&userid=" + Preferences.getPreference(NotificationList.this, PrefEntity.USER_ID);
						Log.e("ireport url",url);
						main.putExtra("URL", url);
						startActivity(main);
						main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (itemValue.equals("chat")) {
						main = new Intent(NotificationList.this, MainDashBoardActivity.class);
						main.putExtra("chat", "2");
						main.putExtra("Identity", "chat");
						String url = Preferences.getPreference(NotificationList.this, PrefEntity.SERVER_URL) + "ireport_chat_app_view.php?inst_id=" + Preferences.getPreference(NotificationList.this, PrefEntity.INSTITUTE_ID) + "&userid=" + Preferences.getPreference(NotificationList.this, PrefEntity.USER_ID);
						main.putExtra("URL", url);
						startActivity(main);
						main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (itemValue.equals("Campus Alert")) {

						getNotificationDetails(position);

					} else {
						Log.i("Campus", "Campus" + notificationdisplay_id.size());
						// The details screen fetches this id itself, and its "I'm OK" answers it.
						Preferences.setPreference(mContext, "notification_id_service", notificationdisplay_id.get(position));
						Preferences.setPreference(mContext, "notification_id", notificationdisplay_id.get(position));
						// getNotificationDetails returns as soon as the request is queued, so the
						// details screen starts before the response stores the title, text and
						// date.
						getNotificationDetails(position);
						Intent intent = new Intent(NotificationList.this, MassNotificationDetails.class);
						startActivity(intent);

					}

				}
			});

			// Returning true consumes the long press, so the row's click handler does not also
			// run.
			viewHolder.lvnotificationlist.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showPopupForEraseNotification(position);

					return true;
				}
			});
			return v;
		}
	}

	/**
	 * Caches the row's child views so getView does not call findViewById again on recycled rows.
	 */
	class CompleteListViewHolder {
		public TextView tvnotificationtype, tvnotificationdate;
		LinearLayout lvnotificationlist,back;
		RelativeLayout front;

		public CompleteListViewHolder(View base) {

			this.tvnotificationtype = (TextView) base.findViewById(R.id.tv_notification_type);
			this.tvnotificationdate = (TextView) base.findViewById(R.id.tv_notification_date);
			this.front = (RelativeLayout) base.findViewById(R.id.front);
			this.back = (LinearLayout) base.findViewById(R.id.back);
			this.lvnotificationlist = (LinearLayout) base.findViewById(R.id.lv_notificationlist);
		}

	}

	/**
	 * Deletes the item at position on the server. On success it removes that index from all three
	 * lists, refreshes the adapter, sets EMPTY_LIST, and writes the lists back to preferences.
	 * With no network it only shows a toast. The position comes from the row at dialog time and
	 * assumes the lists have not shifted since.
	 */
	public void deleteNotificationItemapi(final int position) {

		if (CommonUtils.isNetworkAvailable(NotificationList.this)) {
			progressDialog = new Dialog(NotificationList.this, R.style.TransparentProgressDialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog_progress);
			progressDialog.show();
			// Set after show(), so the dialog can be closed only by the callbacks' dismiss calls.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			// LinkedHashMap keeps the parameters in the order they are put for getParamsToUrl.
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("api_name", "delete_notification");
			mParams.put("notification_id", notificationdisplay_id.get(position));
			mParams.put("type", notificationdisplay.get(position));

			String URL = CommonUtils.getParamsToUrl("http://backend.example/api/911_cellular.php?", mParams);
			StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					// Runs before the local removal, and its delete branch already queues a full
					// list reload.
					onTaskCompleted(response, Consts.NOTIFICATION_ITEM_DELETE);
					notificationdisplay.remove(position);
					notificationdisplay_date.remove(position);
					notificationdisplay_id.remove(position);
					mListAdapter.notifyDataSetChanged();
					// EMPTY_LIST becomes true only when this removal emptied the list.
					if(notificationdisplay.size()==0)
					{
						Preferences.setPreference(NotificationList.this, "EMPTY_LIST",true);

					}
					else
					{
						Preferences.setPreference(NotificationList.this, "EMPTY_LIST",false);
					}
					Preferences.setPreferenceArray(NotificationList.this, "notification_type", notificationdisplay);
					Preferences.setPreferenceArray(NotificationList.this, "notification_date", notificationdisplay_date);
					Preferences.setPreferenceArray(NotificationList.this, "notification_id", notificationdisplay_id);
					Log.e("updated arraylist value", "updated arraylist value" + notificationdisplay.size());
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the lists and preferences are left unchanged and only a toast is
					// shown.
					VolleyLog.e("", "Error: " + error.getMessage());
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Showing some error messages if needed
					new ToastUtils(NotificationList.this).showToast(getString(R.string.something_wrong_alert));
				}
			});
			AppController.getInstance().addToRequestQueue(strReq, "DELETE_NOTIFICATION");
		} else {
			new ToastUtils(NotificationList.this).showToast(getResources().getString(R.string.check_internet_alert));
		}

	}

	/**
	 * Asks the server for the user's notification records for the stored institute and user; the
	 * response is parsed by the NOTIFICATION_LIST branch of onTaskCompleted.
	 */
	public void getNotificationlist() {
		if (CommonUtils.isNetworkAvailable(NotificationList.this)) {
			progressDialog = new Dialog(NotificationList.this, R.style.TransparentProgressDialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog_progress);
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("api_name", "getNotificationRecors");
			mParams.put("inst_id", Preferences.getPreference(this, PrefEntity.INSTITUTE_ID));
			mParams.put("user_id", Preferences.getPreference(this, PrefEntity.USER_ID));
			// The device id is sent only if it is non-null, non-empty and not the literal text
			// "null"; otherwise a fixed fallback value is sent.
			if(CommonUtils.getDevId(this) != null && CommonUtils.getDevId(this).compareTo("") != 0 && CommonUtils.getDevId(this).compareTo("null") != 0)
			{
				mParams.put("udid", CommonUtils.getDevId(this));
			}
			else
			{
				mParams.put("udid", "00000000");
			}
			String URL = CommonUtils.getParamsToUrl("http://backend.example/api/911_cellular.php?", mParams);
			Log.v("notification list url", "notification list url" + URL);
			StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					onTaskCompleted(response, Consts.NOTIFICATION_LIST);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.e("", "Error: " + error.getMessage());
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Showing some error messages if needed
					new ToastUtils(NotificationList.this).showToast(getString(R.string.something_wrong_alert));
				}
			});
			AppController.getInstance().addToRequestQueue(strReq, "NOTIFICATION_LIST");
		} else {
			new ToastUtils(NotificationList.this).showToast(getResources().getString(R.string.check_internet_alert));
		}
	}

	/**
	 * Looks up the id at the given position, so the position must be valid in
	 * notificationdisplay_id; the result is stored in preferences by onTaskCompleted, not shown
	 * here.
	 */
	public void getNotificationDetails(int postion) {
		if (CommonUtils.isNetworkAvailable(NotificationList.this)) {
			progressDialog = new Dialog(NotificationList.this, R.style.TransparentProgressDialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog_progress);
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("api_name", "getNotificationDetail");
			mParams.put("notification_id", notificationdisplay_id.get(postion));
			String URL = CommonUtils.getParamsToUrl("http://backend.example/api/911_cellular.php?", mParams);
			Log.v("notificationdetail list url", "notificationdetail list url" + URL);
			StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					onTaskCompleted(response, Consts.NOTIFICATION_DETAILS);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.e("", "Error: " + error.getMessage());
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Showing some error messages if needed
					new ToastUtils(NotificationList.this).showToast(getString(R.string.something_wrong_alert));
				}
			});
			AppController.getInstance().addToRequestQueue(strReq, "NOTIFICATION_DETAILS");
		} else {
			new ToastUtils(NotificationList.this).showToast(getResources().getString(R.string.check_internet_alert));
		}
	}

	/**
	 * Picks the branch by request id. Any exception, such as malformed JSON or a missing required
	 * key, is silently swallowed, and the finally block dismisses whatever dialog progressDialog
	 * currently holds.
	 */
	public void onTaskCompleted(String result, int Request_id) {
		try {
			if (Consts.IS_DEBUG) {
				Log.d("Log", "Result : " + result);
			}

			if (Request_id == Consts.NOTIFICATION_ITEM_DELETE) {
				getNotificationlist();
				mListAdapter.notifyDataSetChanged();
			} else if (Request_id == Consts.NOTIFICATION_LIST) {
				JSONObject jsonobj = new JSONObject(result);
				// getInt and getJSONArray throw when "Counter" or "notifications" is missing,
				// which skips the whole branch, including storing the count.
				int counter=jsonobj.getInt("Counter");
				Log.e("Counter",""+counter);
				JSONArray jsonArray = jsonobj.getJSONArray("notifications");
				type = new String[jsonArray.length()];
				date_data = new String[jsonArray.length()];
				notification_id = new String[jsonArray.length()];

				ArrayList<String> notificationtype = new ArrayList<String>();
				ArrayList<String> notificationdate = new ArrayList<String>();
				ArrayList<String> notificationid = new ArrayList<String>();
				// Each key is appended only when present, so the three lists can end up with
				// different lengths. For example, if one of three entries lacks "date", the stored
				// date list has two items while the type list has three.
				for (int i = 0; i <= jsonArray.length() - 1; i++) {
					JSONObject mainobj = jsonArray.getJSONObject(i);

					if (mainobj.has("type")) {
						type[i] = mainobj.getString("type");
						notificationtype.add(type[i]);
						Log.v("notificationtype value", "" + type[i]);
						Preferences.setPreference(this, "value", false);
						// Written after every append, so if a later entry throws, the stored
						// arrays keep the entries processed before it.
						Preferences.setPreferenceArray(this, "notification_type", notificationtype);
					}
					if (mainobj.has("date")) {
						date_data[i] = mainobj.getString("date");
						notificationdate.add(date_data[i]);
						Preferences.setPreferenceArray(this, "notification_date", notificationdate);
					}

					if (mainobj.has("notification_id")) {
						notification_id[i] = mainobj.getString("notification_id");
						notificationid.add(notification_id[i]);
						Preferences.setPreferenceArray(this, "notification_id", notificationid);
					}


				}
				// Reached only if every entry parsed, so the stored count is not updated on a
				// partial parse.
				Preferences.setPreference_int(NotificationList.this,"notification_chat_count",counter);

				mListAdapter.notifyDataSetChanged();

				///execution will enter if list is empty
				if(notificationdisplay.isEmpty())
				{
					Log.e("empty listview","empty listview");
				}
			}

			else if (Request_id == Consts.NOTIFICATION_DETAILS) {
				Log.e("Result value", result);
				JSONObject jsonObject = new JSONObject(result);

				// Each of title, extra_text and date is stored only when present, so a missing key
				// leaves the value from an earlier notification in preferences.
				if (jsonObject.has("notifications")) {
					JSONObject notificationObject = jsonObject.getJSONObject("notifications");
					if (notificationObject.has("title")) {
						Preferences.setPreference(NotificationList.this, "notification_title", notificationObject.getString("title"));
					}
					if (notificationObject.has("extra_text")) {
						Preferences.setPreference(NotificationList.this, "notification_extra_text", notificationObject.getString("extra_text"));
					}
					if (notificationObject.has("date")) {
						Preferences.setPreference(NotificationList.this, "notification_date", parseDateWithTimeToddMMyyyy(notificationObject.getString("date")));
					}
				}
			}
		} catch (Exception ex) {

		} finally {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Parses with a 12-hour hour field and drops the time on output; on a ParseException it
	 * returns convertedstartdate, which still holds the last successful result.
	 */
	public String parseDateToddMMyyyy(String time) {

		String inputPattern = "yyyy-MM-dd hh:mm:ss";
		String outputPattern = "MM-dd-yyyy";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);


		try {
			date = inputFormat.parse(time);
			convertedstartdate = outputFormat.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertedstartdate;
	}

	/**
	 * Uses a 24-hour field on both sides, so a time such as 14:05:00 is kept as is while the year
	 * moves to the end; it shares the same fallback on failure as parseDateToddMMyyyy.
	 */
	public String parseDateWithTimeToddMMyyyy(String time) {

		String inputPattern = "yyyy-MM-dd HH:mm:ss";
		String outputPattern = "MM-dd-yyyy HH:mm:ss";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);


		try {
			date = inputFormat.parse(time);
			convertedstartdate = outputFormat.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertedstartdate;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Not cancelable, so only Yes or No closes it. Yes starts the delete request and closes right
	 * away; the list changes later, when the server answers.
	 */
	public void  showPopupForEraseNotification(final int position)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_erase_notification);

		Button Yes = (Button) dialog.findViewById(R.id.btn_erase_yes);
		Button No = (Button) dialog.findViewById(R.id.btn_erase_no);
		Yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				deleteNotificationItemapi(position);
				dialog.dismiss();
			}
		});
		No.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				dialog.dismiss();
			}

		});
		dialog.show();

	}


}
