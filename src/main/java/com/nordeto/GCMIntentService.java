/*
 * Handles GCM push messages: each one first starts a refresh of the stored notification list and
 * is then routed by its type extra. The routes post a notification that opens the dashboard chat
 * or emergency view, the crime map or the mass notification details; an emergency that arrives
 * while the app is in front goes straight to the alert screen. Messages with no extras or with an
 * unmatched type fall through to an inline task that asks the institute server for an attachment
 * flag and posts a custom chat notification when it is 1. Every notification uses id 99, so each
 * replaces the last. The list and detail tasks write the same preference keys, so whichever
 * finishes last wins.
 */
package com.nordeto;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.nordeto.http.RestClient;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BasicMapDemoActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.MassNotificationDetails;
import com.nordeto.ui.NewEmergencyArrivedActivity;
import com.nordeto.ui.NotificationList;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * GetNotificationList.onPostExecute puts the parsed list response here and then reassigns it
	 * to each element. The detail task uses locals of the same name, so only the list task writes
	 * this field.
	 */
	JSONObject mainObject;
	ArrayList<String> mnotification = new ArrayList<String>();
	String convertedstartdate = null;
	Date date_one = null;
	/**
	 * The inline attachment task and GetNotificationDeatils.doInBackground both write
	 * stPushNotificationResponse, and only GetNotificationDeatils.onPostExecute reads it.
	 * stAttachment is set only from the attachment response; being a field, it keeps its last
	 * value across messages handled by the same service instance.
	 */
	String stPushNotificationResponse = null, stMainText = null,
			stExtraText = null, stImageLink = null, stAttachment = null;

	NotificationList.NotificationView mNotificationView;

	Notification mNotification;
	MediaPlayer mp;
	Intent main;
	NotificationManager notifi;
	String[] title, extra_text;
	/**
	 * type, date and notification_id are reallocated to the length of each parsed notifications
	 * array. A slot stays null when its element lacks that key.
	 */
	String[] date;
	String[] notification_id;
	String[] type;
	String notification_list;

	public GCMIntentService() {
		// The sender id comes from Consts.GCM_SENDER_ID. getSenderIds below adds nothing to the
		// superclass behaviour.
		super(Consts.GCM_SENDER_ID);

	}

	@Override
	protected String[] getSenderIds(Context context) {

		return super.getSenderIds(context);
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void onMessage(Context context, Intent intent) {

		// IS_DEBUG is a final false, so these logs do not run.
		if (Consts.IS_DEBUG) {
			Log.d("Log", "Message:" + intent.getExtras().toString());
			Log.d("Log",
					"Message:" + intent.getExtras().getString("message"));
		}

		// This starts for every message, before any check on the intent, so the stored list is
		// refreshed even when the message itself is then dropped.
		new GetNotificationList().execute();

		try {
			if (intent != null && intent.getExtras() != null) {

				// getString returns null when the type extra is absent, and compareTo on null
				// throws. The outer catch then only prints the trace, so such a message posts
				// nothing.
				if (intent.getExtras().getString("type")
						.compareTo("ireport") == 0) {

					// The chat 1 and chat 2 branches build the same URL and flags and differ only
					// in the chat extra they pass on. A missing chat extra throws, just like a
					// missing type.
					if (intent.getExtras().getString("chat")
							.compareTo("1") == 0) {
						main = new Intent(context, MainDashBoardActivity.class);
						main.putExtra("chat", "1");

						main.putExtra("Identity", "chat");

						// The URL is the stored server URL with the chat page name appended
						// directly, followed by inst_id and userid values read from preferences.
						// The server URL must therefore already end where a page name can follow.
						String url = Preferences.getPreference(context,
								PrefEntity.SERVER_URL)
								+ "ireport_chat_app_view.php?inst_id="
								+ Preferences.getPreference(context,
										PrefEntity.INSTITUTE_ID)
								+ "&userid="
								+ Preferences.getPreference(context,
										PrefEntity.USER_ID);

						Log.e("ireport url", url);

						main.putExtra("URL", url);

						// CLEAR_TOP finishes any activities above an existing dashboard in the
						// task, which brings the dashboard to the front. NEW_TASK lets the
						// activity start from the service's non-activity context when the pending
						// intent fires.
						main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

						// Every routed message clears EMPTY_LIST before posting. Only the mass
						// notification branch reads it, and only to log it.
						Preferences.setPreference(this, "EMPTY_LIST", false);

						// The millisecond clock is cut to an int to serve as notifyid. The
						// notification text is the message extra and the title is the app name.
						GenerateNotification(context, (int) System
								.currentTimeMillis(), intent.getExtras()
								.getString("message"), getResources()
								.getString(R.string.app_name), main, intent
								.getExtras().getString("type"));

						return;
					} else if (intent.getExtras().getString("chat")
							.compareTo("2") == 0) {
						main = new Intent(context, MainDashBoardActivity.class);
						main.putExtra("chat", "2");
						main.putExtra("Identity", "chat");

						String url = Preferences.getPreference(context,
								PrefEntity.SERVER_URL)
								+ "ireport_chat_app_view.php?inst_id="
								+ Preferences.getPreference(context,
										PrefEntity.INSTITUTE_ID)
								+ "&userid="
								+ Preferences.getPreference(context,
										PrefEntity.USER_ID);

						main.putExtra("URL", url);

						main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);

						Preferences.setPreference(this, "EMPTY_LIST", false);

						GenerateNotification(context, (int) System
								.currentTimeMillis(), intent.getExtras()
								.getString("message"), getResources()
								.getString(R.string.app_name), main, intent
								.getExtras().getString("type"));

						return;
					}

				} else if (intent.getExtras().getString("type")
						.compareTo("emergency") == 0) {

					// getRunningTasks(1) reads the top task (on current versions only the app's own), and
					// is empty when there is none; the app's task is in front only while its process is.
					// If the package name matches, the alert screen opens directly and no notification
					// is posted.
					List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE))
							.getRunningTasks(1);
					ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
					ActivityManager.getMyMemoryState(process);
					// getMyMemoryState fills in the importance for this process only. When the
					// process is not IMPORTANCE_FOREGROUND, activeClass is empty and never equals
					// the package name, so the notification path below runs.
					String activeClass = tasks.isEmpty()
							|| process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? ""
							: tasks.get(0).topActivity.getPackageName();

					if (activeClass.compareTo("com.nordeto") == 0) {

						// This static flag stays true for the life of the process unless other
						// code resets it.
						Consts.IS_EMERGENCY_ARRIVED = true;
						startActivity(new Intent(context,
								NewEmergencyArrivedActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

						return;
					}

					// This path runs when the app is not in front; tapping the notification opens
					// the dashboard with Identity set to emergency.
					main = new Intent(context, MainDashBoardActivity.class);
					main.putExtra("Identity", "emergency");

					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);

					Preferences.setPreference(this, "EMPTY_LIST", false);

					GenerateNotification(context, (int) System
							.currentTimeMillis(), intent.getExtras()
							.getString("message"), getResources().getString(
							R.string.app_name), main,
							intent.getExtras().getString("type"));

					return;

				} else if (intent.getExtras().getString("type")
						.compareTo("crime") == 0) {

					// Crime messages open the map screen with the crimeMap string as its title and
					// carry no other data from the message.
					main = new Intent(context, BasicMapDemoActivity.class);
					main.putExtra("title", getString(R.string.crimeMap));

					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);

					Preferences.setPreference(this, "EMPTY_LIST", false);

					GenerateNotification(context, (int) System
							.currentTimeMillis(), intent.getExtras()
							.getString("message"), getResources().getString(
							R.string.app_name), main,
							intent.getExtras().getString("type"));

					return;
				}

				// Mass notification type
				else if (intent.getExtras().getString("type")
						.compareTo("mass_notification") == 0) {

					// It fetches the list itself, so the newest id is stored whichever task answers
					// first.
					new GetNotificationDeatils().execute();

					main = new Intent(context, MassNotificationDetails.class);
					// This reuses the crimeMap title string. The intent carries no notification
					// id; instead, the detail task stores the first listed id under
					// notification_id_service.
					main.putExtra("title", getString(R.string.crimeMap));

					main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					// This value is read only for the log line, before it is set to false.
					Boolean check_empty = Preferences.getPreference_boolean(
							GCMIntentService.this, "EMPTY_LIST");
					Log.i("notification falg", "notification falg"
							+ check_empty);
					Preferences.setPreference(this, "EMPTY_LIST", false);

					GenerateNotification(context, (int) System
							.currentTimeMillis(), intent.getExtras()
							.getString("message"), getResources().getString(
							R.string.app_name), main,
							intent.getExtras().getString("type"));

					return;
				}

			}

			// Control reaches here only when the intent or its extras are null, or when the type
			// (or the ireport chat value) matched no branch, because every matched branch returns.
			AsyncTask<Void, Void, Void> HandleNotificationtask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {

						// This request goes to the institute server URL from preferences, not to
						// API.BASE_URL, which the list tasks use.
						RestClient mClient = new RestClient(
								Preferences.getPreference(context,
										PrefEntity.INSTITUTE_SERVER_URL));

						mClient.addParam("api_name", "push_notification_extra");

						mClient.addParam("inst_id", Preferences.getPreference(
								context, PrefEntity.INSTITUTE_ID));
						mClient.addParam("zone_id", Preferences.getPreference(
								context, PrefEntity.ZONE_ID));

						stPushNotificationResponse = mClient
								.execute(RestClient.RequestMethod.POST);
						// If the response is null, is not JSON, or has no attachment key, this
						// throws into the catch and stAttachment keeps the value it had before.
						stAttachment = new JSONObject(stPushNotificationResponse)
								.getString("attachment");
						Log.v("stPushNotificationResponse response is", ""
								+ stPushNotificationResponse);

					} catch (Exception e) {
						try {
							e.printStackTrace();

						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					return null;
				}

				protected void onPostExecute(Void result) {

					try {

						// Being local, this hides the notifi field, and only this local is used to
						// post.
						NotificationManager notifi = (NotificationManager) GCMIntentService.this
								.getSystemService(Context.NOTIFICATION_SERVICE);

						// Without an answer stAttachment stays null, so this throws, and the catch
						// shows the "No Additional Details" toast instead.
						if (stAttachment.equals("1"))
						{
							Intent main = new Intent(context,
									MainDashBoardActivity.class);
							main.putExtra("chat", "1");

							main.putExtra("Identity", "chat");

							String url = Preferences.getPreference(context,
									PrefEntity.SERVER_URL)
									+ "ireport_chat_app_view.php?inst_id="
									+ Preferences.getPreference(context,
											PrefEntity.INSTITUTE_ID)
									+ "&userid="
									+ Preferences.getPreference(context,
											PrefEntity.USER_ID);

							main.putExtra("URL", url);
							// A fresh request code for each call keeps this PendingIntent apart
							// from earlier ones, and FLAG_ONE_SHOT lets it be sent only once.
							int requestID = (int) System.currentTimeMillis();
							PendingIntent penInt = PendingIntent.getActivity(
									getApplicationContext(), requestID, main,
									PendingIntent.FLAG_ONE_SHOT);

							// The notification is built around a custom RemoteViews from
							// big_content_view, so that layout must contain status_icon and
							// status_text views for the two setters below.
							Notification mNotification = new Notification(
									R.drawable.ic_launcher, getResources()
											.getString(R.string.app_name),
									System.currentTimeMillis());
							mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
							mNotification.contentView = new RemoteViews(
									context.getPackageName(),
									R.layout.big_content_view);
							mNotification.contentIntent = penInt;
							mNotification.tickerText = getResources()
									.getString(R.string.app_name)
									+ ": New Notification";
							mNotification.contentView
									.setImageViewResource(R.id.status_icon,
											R.drawable.ic_launcher);
							mNotification.contentView
									.setTextViewText(
											R.id.status_text,
											"This is a message from your "
													+ Preferences
															.getPreference(
																	context,
																	PrefEntity.INSTITUTE_NAME)
													+ " officials. Swipe to read the contents.");

							// This uses the same id 99 as GenerateNotification, so it replaces
							// whatever routed notification was showing.
							notifi.notify(99, mNotification);
						} else {
							// Any attachment value other than 1 returns here, so there is no
							// notification and no sound.
							return;
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any exception in this block, including a null stAttachment, shows this
						// toast and skips the sound.
						new ToastUtils(context).showToast("No Additional Details");
						return;
					}
					
						// This runs only after the notification above was posted. A missing
						// ringtone, or any failure in playing it, is swallowed.
						try {
							Uri notificationUri = RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							// Get Ringtone
							Ringtone r = RingtoneManager.getRingtone(
									getApplicationContext(), notificationUri);

							// Play the default notification sound
							r.play();

						} catch (Exception e) {

						}
					

				}
			};

			HandleNotificationtask.execute();

		}

		catch (Exception e)

		{
			e.printStackTrace();
		}

	}

	/**
	 * Parses time as year-month-day with a 12-hour hour, minutes and seconds, and reformats it as
	 * month-day-year, dropping the time. On ParseException the stack trace is printed and the
	 * convertedstartdate field is returned unchanged, so the caller gets the previous result, or
	 * null if there is none.
	 */
	public String parseDateToddMMyyyy(String time) {
		String inputPattern = "yyyy-MM-dd hh:mm:ss";
		String outputPattern = "MM-dd-yyyy";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		try {
			date_one = inputFormat.parse(time);
			convertedstartdate = outputFormat.format(date_one);
			Log.e("date values is ", convertedstartdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertedstartdate;
	}

	/**
	 * Wraps main in a PendingIntent and builds a notification with the launcher icon as both small
	 * and large icon, the given title and message text, and auto-cancel on tap. It posts the
	 * notification, then plays the default notification sound.
	 */
	public void GenerateNotification(Context context, int notifyid,
			String textMessage, String title, Intent main, String PushType) {
		// Casting the long clock value keeps only its low 32 bits, so the result can be negative.
		// It only needs to differ between calls, so that FLAG_UPDATE_CURRENT does not rewrite the
		// extras of an earlier notification's PendingIntent.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), requestID, main,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		
		Resources res = context.getResources();
		Notification.Builder builder = new Notification.Builder(context);
		
		builder.setContentIntent(pendingIntent)
		                .setSmallIcon(R.drawable.ic_launcher)
		               .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
		                .setTicker(textMessage)
		                .setWhen(System.currentTimeMillis())
		                .setAutoCancel(true)
		                .setContentTitle(title)
		                .setContentText(textMessage);
		
		
		Notification n = builder.build();

		// The id is fixed at 99, so each call replaces the notification already shown instead of
		// stacking a new one.
		nm.notify(99, n);
		
		// Failures here are swallowed after the notification is already posted, so a missing
		// default ringtone only loses the sound.
		try {
			Uri notificationUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Get Ringtone
			Ringtone r = RingtoneManager.getRingtone(
					getApplicationContext(), notificationUri);

			// Play the default notification sound
			r.play();

		} catch (Exception e) {

		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		Log.v("GCMBaseIntentService", "Device registered: regId = "
				+ registrationId);

		// Stores the registration id under gcm_id in preferences.
		Preferences.setPreference(context, "gcm_id", registrationId);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	/**
	 * Fetches the user's notification records and saves their types, dates and ids as preference
	 * lists, plus the server's Counter under notification_chat_count. onMessage starts one of
	 * these for every message, and GetNotificationDeatils reuses its request.
	 */
	public class GetNotificationList extends AsyncTask<Void, Void, Void> {
		// Its own response: the other tasks answer into stPushNotificationResponse meanwhile.
		String stNotificationListResponse;

		@Override
		protected Void doInBackground(Void... params) {

			Log.e("doInBackground", "doInBackground");
			try {
				Log.e("Try Block", "Try Block");
				// POSTs api_name, inst_id, user_id, udid and an empty type to API.BASE_URL.
				RestClient mClient = new RestClient(API.BASE_URL);
				mClient.addParam("api_name", "getNotificationRecors");
				mClient.addParam("inst_id",
						Preferences.getPreference(GCMIntentService.this,
								PrefEntity.INSTITUTE_ID));
				mClient.addParam("user_id", Preferences.getPreference(
						GCMIntentService.this, PrefEntity.USER_ID));
				// The device id is sent only when it is non-null, non-empty and not the text null;
				// otherwise a fixed udid is sent instead.
				if (CommonUtils.getDevId(GCMIntentService.this) != null
						&& CommonUtils.getDevId(GCMIntentService.this)
								.compareTo("") != 0
						&& CommonUtils.getDevId(GCMIntentService.this)
								.compareTo("null") != 0) {

					mClient.addParam("udid",
							CommonUtils.getDevId(GCMIntentService.this));
					Log.i("udid value....",
							CommonUtils.getDevId(GCMIntentService.this));
				} else
					mClient.addParam("udid", "00000000");
				mClient.addParam("type", "" );
				// A failed request leaves the field null, and onPostExecute then fails to parse
				// it.
				stNotificationListResponse = mClient.execute(RestClient.RequestMethod.POST);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// If the request failed, the response is null: it is logged as "null", and parsing it
			// throws into the catch.
			Log.v("Notifiacation Response", "" + stNotificationListResponse);

			try {
				mainObject = new JSONObject(stNotificationListResponse);

				// A missing Counter or notifications key throws before anything is saved, so the
				// stored lists and count stay as they were.
				int counter = mainObject.getInt("Counter");
				Log.i("Counter value", "" + counter);
				JSONArray notifiCationArray = mainObject
						.getJSONArray("notifications");

				// The arrays keep element positions with null gaps, while the lists skip absent
				// keys. For example, with three elements where the second has no date, date is
				// [d0, null, d2] but notification_date is saved as [d0, d2], so the three stored
				// lists need not line up by index.
				type = new String[notifiCationArray.length()];
				date = new String[notifiCationArray.length()];
				notification_id = new String[notifiCationArray.length()];
				ArrayList<String> notificationtype = new ArrayList<String>();
				ArrayList<String> notificationdate = new ArrayList<String>();
				ArrayList<String> notificationid = new ArrayList<String>();
				ArrayList<String> address = new ArrayList<String>();
				ArrayList<String> email = new ArrayList<String>();
				for (int i = 0; i <= notifiCationArray.length() - 1; i++) {
					// This reassigns the shared mainObject to one element. After the loop it
					// points to the last notification.
					mainObject = notifiCationArray.getJSONObject(i);
					if (mainObject.has("type")) {
						type[i] = mainObject.getString("type");
						notificationtype.add(type[i]);
						// This is set to false once for each element that has a type, always with
						// the same value.
						Preferences.setPreference(GCMIntentService.this,
								"value", false);
						// Each list is saved again after every addition, so if a later element
						// throws, the lists already hold the earlier elements. With an empty
						// notifications array nothing is saved and the earlier lists remain.
						Preferences.setPreferenceArray(
								GCMIntentService.this, "notification_type",
								notificationtype);
					}
					if (mainObject.has("date")) {
						date[i] = mainObject.getString("date");
						notificationdate.add(date[i]);

						Preferences.setPreferenceArray(
								GCMIntentService.this, "notification_date",
								notificationdate);
					}
					if (mainObject.has("notification_id")) {
						notification_id[i] = mainObject
								.getString("notification_id");
						notificationid.add(notification_id[i]);

						Preferences.setPreferenceArray(
								GCMIntentService.this, "notification_id",
								notificationid);
					}

				}
				// The count is stored only when the whole loop finished without an exception.
				Preferences.setPreference_int(GCMIntentService.this,
						"notification_chat_count", counter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * Runs the list request and then a detail request for the first listed notification. It parses
	 * the detail answer in the list shape into the same preference keys.
	 */
	public class GetNotificationDeatils extends GetNotificationList {

		@Override
		protected Void doInBackground(Void... params) {

			Log.e("doInBackground", "doInBackground");
			try {
				Log.e("Try Block", "Try Block");
				// Its own copy of the list: the list task's answer may come later.
				super.doInBackground(params);
				JSONObject mainObject = new JSONObject(stNotificationListResponse);
				RestClient mClient = new RestClient(API.BASE_URL);
				mClient.addParam("api_name", "getNotificationDetail");
				if (mainObject != null) {
					JSONArray mArray = mainObject.getJSONArray("notifications");
					if (mArray != null) {
						// Index 0 is taken as the notification to detail. An empty array or a
						// missing key throws to the catch, so the detail request is never sent and
						// stPushNotificationResponse keeps its earlier value.
						JSONObject mobj = mArray.getJSONObject(0);
						String notification_id = mobj
								.getString("notification_id");
						Log.e("notification_id value", notification_id);
						// notification_id_service is written before the detail request, so it is
						// stored even if that request fails.
						Preferences.setPreference(GCMIntentService.this,
								"notification_id_service", notification_id);
						mClient.addParam("notification_id", notification_id);
					}
				}

				stPushNotificationResponse = mClient.execute(RestClient.RequestMethod.POST);
			} catch (Exception e) {
				Log.e("got error", e.toString());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.v("Notifiacation Response", "" + stPushNotificationResponse);

			// The detail response must carry Counter and notifications just like the list
			// response; otherwise the catch leaves the preferences as they were.
			try {
				JSONObject mainObject = new JSONObject(
						stPushNotificationResponse);

				int counter = mainObject.getInt("Counter");
				Log.i("Counter value", "" + counter);
				JSONArray notifiCationArray = mainObject
						.getJSONArray("notifications");

				type = new String[notifiCationArray.length()];
				date = new String[notifiCationArray.length()];
				notification_id = new String[notifiCationArray.length()];
				ArrayList<String> notificationtype = new ArrayList<String>();
				ArrayList<String> notificationdate = new ArrayList<String>();
				ArrayList<String> notificationid = new ArrayList<String>();
				ArrayList<String> address = new ArrayList<String>();
				ArrayList<String> email = new ArrayList<String>();
				for (int i = 0; i <= notifiCationArray.length() - 1; i++) {
					mainObject = notifiCationArray.getJSONObject(i);
					if (mainObject.has("type")) {
						type[i] = mainObject.getString("type");
						notificationtype.add(type[i]);
						Preferences.setPreference(GCMIntentService.this,
								"value", false);
						Preferences.setPreferenceArray(
								GCMIntentService.this, "notification_type",
								notificationtype);
					}
					if (mainObject.has("date")) {
						date[i] = mainObject.getString("date");
						notificationdate.add(date[i]);

						Preferences.setPreferenceArray(
								GCMIntentService.this, "notification_date",
								notificationdate);
					}
					if (mainObject.has("notification_id")) {
						notification_id[i] = mainObject
								.getString("notification_id");
						notificationid.add(notification_id[i]);

						Preferences.setPreferenceArray(
								GCMIntentService.this, "notification_id",
								notificationid);
					}

				}
				// This overwrites the count the list task stored, if this task finishes later.
				Preferences.setPreference_int(GCMIntentService.this,
						"notification_chat_count", counter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}
}
