/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a status-bar notification, a
 * direct activity launch, or a follow-up server request. onMessageReceived first starts a
 * background fetch of the user's notification list, whose result is saved into preferences. It
 * then reads the data payload as JSON and branches on its "type" and "chat" values to pick the
 * target activity and the preferences to write, before sendNotification posts the notification.
 * Pushes that match no branch start an extra-details request, and its "attachment" answer decides
 * whether a custom-layout notification appears. Both notification paths post under id 99, so a
 * newer notification replaces the one shown. The message handler and the background tasks pass
 * data to each other through instance fields.
 */
package com.nordeto.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.http.RestClient;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BasicMapDemoActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.MassNotificationDetails;
import com.nordeto.ui.NewEmergencyArrivedActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles successive messages, so the fields below keep whatever the last message or
 * task wrote until something overwrites them.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Written by the background tasks' doInBackground and read in their onPostExecute;
     * stAttachment stays null until an extra-details request has parsed an "attachment" value.
     */
    String stPushNotificationResponse = null, stMainText = null, stExtraText = null, stImageLink = null, stAttachment = null;
    Intent main;
    JSONObject mainObject;
    /**
     * Set from each push before its type is checked, and sent by GetNotificationDeatils as the
     * notification_id parameter.
     */
    String notification_id_value;
    /**
     * Hold the results of the last successful parseDateWithTimeToddMMyyyy call; the method returns
     * convertedstartdate when a later parse fails.
     */
    Date dateone = null;
    String convertedstartdate;
    /**
     * Filled by GetNotificationList.onPostExecute, one slot per entry of the server's
     * "notifications" array.
     */
    String[] type, date, notification_id, title, extra_text;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Message" + remoteMessage.toString());
        // Started for every push before the payload is parsed, so the stored notification list is
        // refreshed even when the payload is malformed.
        new GetNotificationList().execute();
        Log.e("datat", remoteMessage.getData().toString());
        // Keeps everything after the first "=" of the map's string form, e.g. "{message=Hi,
        // type=crime}" gives "Hi, type=crime}"; the result is only logged.
        String test = remoteMessage.getData().toString().substring(remoteMessage.getData().toString().indexOf("=") + 1);
        Log.e("new without body", test);
        try {
            // getString throws JSONException when a key is absent, so "message", "chat", "type"
            // and "notification_id" must all be present, even for types that ignore "chat";
            // otherwise control jumps to the catch below and nothing is shown.
            JSONObject jObj = new JSONObject(remoteMessage.getData());
            String message = jObj.getString("message");
            String chat = jObj.getString("chat");
            String type = jObj.getString("type");
            notification_id_value = jObj.getString("notification_id");

            Log.e("message", message);
            if (type.equalsIgnoreCase("ireport")) {
                // A "chat" value of "1" targets one report's chat and adds its ireport_id to the
                // URL, while "2" opens the chat view without a report id. Any other value falls
                // through to the extra-details task.
                if (chat.equalsIgnoreCase("1")) {
                    String ireport_id = jObj.getString("ireport_id");
                    main = new Intent(this, MainDashBoardActivity.class);
                    main.putExtra("chat", "1");
                    main.putExtra("Identity", "chat");
                    String find_url = Preferences.getPreference(this, PrefEntity.SERVER_URL) + "ireport_chat_app_view.php?"
                            + "inst_id" + "=" + Preferences.getPreference(this, PrefEntity.INSTITUTE_ID)
                            + "&" + "userid" + "=" + Preferences.getPreference(this, PrefEntity.USER_ID)
                            + "&" + "ireport_id" + "=" + ireport_id;
                    Log.e("ireport url", find_url);

                    main.putExtra("URL", find_url);
                    // CLEAR_TOP removes activities above an existing MainDashBoardActivity, so the
                    // click reuses the dashboard instead of stacking another copy on top.
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Each branch that posts a notification through sendNotification clears this
                    // flag first.
                    Preferences.setPreference(this, "EMPTY_LIST", false);
                    sendNotification((int) System.currentTimeMillis(), message, getResources().getString(R.string.app_name), main, type);
                    return;
                } else if (chat.equalsIgnoreCase("2")) {
                    main = new Intent(this, MainDashBoardActivity.class);
                    main.putExtra("chat", "2");
                    main.putExtra("Identity", "chat");
                    String find_url = Preferences.getPreference(this, PrefEntity.SERVER_URL)
                            + "ireport_chat_app_view.php?"
                            + "inst_id" + "=" + Preferences.getPreference(this, PrefEntity.INSTITUTE_ID)
                            + "&" + "userid" + "=" + Preferences.getPreference(this, PrefEntity.USER_ID);
                    main.putExtra("URL", find_url);
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Preferences.setPreference(this, "EMPTY_LIST", false);
                    sendNotification((int) System.currentTimeMillis(), message, getResources().getString(R.string.app_name), main, type);
                    return;
                }

            } else {
                if (type.equalsIgnoreCase("emergency")) {
                    ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                    // The first in the list of RunningTasks is the top task (on current versions only the
                    // app's own); the list is empty when there is none, and the app's task is in front
                    // only while its process is.
                    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
                    ActivityManager.getMyMemoryState(process);
                    // Yields an empty string, and so the notification path, when there is no task
                    // or the process is not in the foreground; otherwise it yields the top
                    // activity's package.
                    String foregroundTaskPackageName = tasks.isEmpty() || process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            ? "" : tasks.get(0).topActivity.getPackageName();
                    // compareTo returns 0 only for an exact match, so only an identical package
                    // name counts as the app being open.
                    if (foregroundTaskPackageName.compareTo("com.nordeto") == 0) {
                        // Static flag set only on this direct-launch path, for other code to read.
                        Consts.IS_EMERGENCY_ARRIVED = true;
                        // Open the activity on emergency comes if App is open
                        Intent emergencyArrivedIntent = new Intent(this, NewEmergencyArrivedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(emergencyArrivedIntent);
                    } else {
                        // Send Notification if app is not open
                        main = new Intent(this, MainDashBoardActivity.class);
                        main.putExtra("Identity", "emergency");
                        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Preferences.setPreference(this, "EMPTY_LIST", false);
                        sendNotification((int) System.currentTimeMillis(), message, getResources().getString(R.string.app_name), main, type);
                    }
                    return;
                } else if (type.equalsIgnoreCase("crime")) {
                    main = new Intent(this, BasicMapDemoActivity.class);
                    main.putExtra("title", getString(R.string.crimeMap));
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Preferences.setPreference(this, "EMPTY_LIST", false);
                    sendNotification((int) System.currentTimeMillis(), message, getResources().getString(R.string.app_name), main, type);
                    return;
                } else if (type.equalsIgnoreCase("mass_notification")) {
                    String extra_text = jObj.getString("extra_text");
                    String date = jObj.getString("date");
                    main = new Intent(this, MassNotificationDetails.class);
                    main.putExtra("title", getString(R.string.crimeMap));
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The value read here is only logged; the flag is set to false a few lines
                    // further down.
                    Boolean check_empty = Preferences.getPreference_boolean(this, "EMPTY_LIST");
                    Log.i("notification falg", "notification falg" + check_empty);
                    Log.e("Notification ID", notification_id_value);
                    // The same id is stored under two keys, and each mass notification overwrites
                    // the values of the previous one.
                    Preferences.setPreference(this, "notification_id", notification_id_value);
                    Preferences.setPreference(this, "notification_id_service", notification_id_value);
                    Preferences.setPreference(this, "EMPTY_LIST", false);
                    Preferences.setPreference(this, "notification_extra_text", extra_text);
                    // Stores the date reformatted to month-day-year; on a parse failure this
                    // stores the previous result, or null if no parse has succeeded yet.
                    Preferences.setPreference(this, "notification_date", parseDateWithTimeToddMMyyyy(date));
                    sendNotification((int) System.currentTimeMillis(), message, getResources().getString(R.string.app_name), main, type);
                    return;
                }
            }

            // Any other push: fetch the extra push details from the institute server
            AsyncTask<Void, Void, Void> HandleNotificationtask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    RestClient mClient;

                    try {
                        mClient = new RestClient(Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.INSTITUTE_SERVER_URL));
                        mClient.addParam("api_name", "push_notification_extra");
                        mClient.addParam("inst_id", Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.INSTITUTE_ID));
                        mClient.addParam("zone_id", Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.ZONE_ID));
                        // The response is kept in a shared field; if the request or the
                        // "attachment" lookup throws, stAttachment keeps whatever value it had
                        // before.
                        stPushNotificationResponse = mClient.execute(RestClient.RequestMethod.POST);
                        stAttachment = new JSONObject(stPushNotificationResponse).getString("attachment");
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }

                    return null;

                }

                @Override
                protected void onPostExecute(Void result) {
                    try {
                        NotificationManager notifi = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        // When stAttachment is still null this throws NullPointerException, which
                        // the catch below turns into a "No Additional Details" toast with no
                        // sound.
                        if (stAttachment.equals("1")) {


                            Intent main = new Intent(MyFirebaseMessagingService.this, MainDashBoardActivity.class);
                            main.putExtra("chat", "1");
                            main.putExtra("Identity", "chat");
                            String find_url = Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.SERVER_URL) + "ireport_chat_app_view.php?"
                                    + "inst_id" + "=" + Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.INSTITUTE_ID)
                                    + "&" + "userid" + "=" + Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.USER_ID);
                            main.putExtra("URL", find_url);

                            int requestID = (int) System.currentTimeMillis();
                            // FLAG_ONE_SHOT lets the PendingIntent be sent once, and the
                            // millisecond request code keeps it from matching an earlier pending
                            // intent.
                            PendingIntent penInt = PendingIntent.getActivity(getApplicationContext(), requestID, main, PendingIntent.FLAG_ONE_SHOT);        // this intent will be called when Notification is clicked

                            // Uses the Notification constructor with a RemoteViews content view,
                            // so the layout big_content_view decides what the user sees.
                            Notification mNotification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.app_name), System.currentTimeMillis());  // create object with icon, text and time of the incoming Notification
                            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;     // this flag is used, when notification is clicked, so it will remove from the Notification bar
                            mNotification.contentView = new RemoteViews(getPackageName(), R.layout.big_content_view);   // create object which is responsible to display picture and text in Notification
                            mNotification.contentIntent = penInt;   // attach intent to Notification object
                            mNotification.tickerText = getResources().getString(R.string.app_name) + ": New Notification";
                            mNotification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher);  // pass picture and text which will be appeared in Notification
                            mNotification.contentView.setTextViewText(R.id.status_text, "This is a message from your " + Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.INSTITUTE_NAME) + " officials. Swipe to read the contents.");

                            // Id 99 is the same id that sendNotification uses, so this replaces
                            // any notification currently shown from this service.
                            notifi.notify(99, mNotification);


                        } else {
                            // Any attachment value other than "1" ends here, with no notification
                            // and no sound.
                            return;
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils toastUtils = new ToastUtils(MyFirebaseMessagingService.this);
                        toastUtils.showToast("No Additional Details");
                        return;
                    }
                    try {
                        // Reached only after the attachment notification is posted, because every
                        // other path returns first. A failure to get or play the ringtone is
                        // swallowed.
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    } catch (Exception e) {
                    }
                }


            };
            HandleNotificationtask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().toString());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "MM-dd-yyyy HH:mm:ss", on the 24-hour clock. If parsing
     * fails, the method returns whatever convertedstartdate already held, which is null on the
     * first call.
     */
    public String parseDateWithTimeToddMMyyyy(String time) {
        // Both formats use the default locale and time zone, so only the field order changes and
        // the clock time stays the same.
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "MM-dd-yyyy HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        try {
            dateone = inputFormat.parse(time);
            convertedstartdate = outputFormat.format(dateone);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return convertedstartdate;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notifyid    Notification id (unused, the notification is always posted with id 99).
     * @param textMessage FCM message body received.
     * @param title       Notification title.
     * @param main        Intent to dispatch on notification click.
     * @param PushType    FCM message type.
     */
    private void sendNotification(int notifyid, String textMessage, String title, Intent main, String PushType) {
        // The long millisecond clock is cast to int, which keeps its low 32 bits and can be
        // negative. Its only role is to vary the request code between calls.
        int requestID = (int) System.currentTimeMillis();
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a click
        // always delivers the newest Intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestID, main, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(textMessage)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(textMessage);
        // setColor exists only from Lollipop on, and the version check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(this, R.color.app_title_background));
        }
        Notification n = builder.build();
        // Posting under the fixed id 99 means each call replaces the previous notification instead
        // of adding another.
        nm.notify(99, n);
        // The default notification sound is played by hand, and a missing ringtone or a playback
        // error is ignored.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }
    }

    /**
     * Posts a getNotificationDetail request for the id of the most recent push.
     */
    public class GetNotificationDeatils extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("doInBackground", "doInBackground");
            RestClient mClient;
            try {
                mClient = new RestClient("https://api.host.example/api/911_cellular.php?");
                mClient.addParam("api_name", "getNotificationDetail");
                mClient.addParam("notification_id", notification_id_value);
                // The detail response goes into the field that the extra-details task also writes,
                // so whichever finishes last leaves its value there.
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
            try {
                JSONObject mainObject = new JSONObject();
                Log.e("", "" + mainObject.getString("date"));
            } catch (Exception e) {
                e.printStackTrace();

            }


        }
    }

    /**
     * Fetches the user's notification records and stores their types, dates and ids as preference
     * arrays, along with the unread chat counter.
     */
    public class GetNotificationList extends AsyncTask<Void, Void, Void> {
        // Its own response: the extra-details task answers into stPushNotificationResponse meanwhile.
        String stNotificationListResponse;

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("doInBackground", "doInBackground");
            RestClient mClient;
            try {
                Log.e("Try Block", "Try Block");
                mClient = new RestClient("https://api.host.example/api/911_cellular.php?");
                mClient.addParam("api_name", "getNotificationRecors");
                mClient.addParam("inst_id", Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.INSTITUTE_ID));
                mClient.addParam("user_id", Preferences.getPreference(MyFirebaseMessagingService.this, PrefEntity.USER_ID));
                // getDevId is called up to three times, and the stored "gcm_id" preference is sent
                // only when the device id is non-null, non-empty and not the literal "null";
                // otherwise a fixed placeholder udid is sent.
                if (CommonUtils.getDevId(MyFirebaseMessagingService.this) != null && CommonUtils.getDevId(MyFirebaseMessagingService.this).compareTo("") != 0
                        && CommonUtils.getDevId(MyFirebaseMessagingService.this).compareTo("null") != 0) {
                    mClient.addParam("udid", Preferences.getPreference(MyFirebaseMessagingService.this, "gcm_id"));
                    Log.i("udid value....", Preferences.getPreference(MyFirebaseMessagingService.this, "gcm_id"));
                } else {
                    mClient.addParam("udid", "00000000");
                }
                // The type parameter is sent as an empty string.
                mClient.addParam("type", "");
                stNotificationListResponse = mClient.execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // A failed request leaves the response null: it is logged as "null", and parsing it
            // throws into the catch.
            Log.v("Notifiacation Response", "" + stNotificationListResponse);
            try {
                mainObject = new JSONObject(stNotificationListResponse);
                // getInt throws when "Counter" is absent, which skips the loop and the count
                // update, so no preference is written.
                int Counter = mainObject.getInt("Counter");
                Log.i("Counter value", "" + Counter);
                JSONArray jsonArray = mainObject.getJSONArray("notifications");
                // The arrays are sized to the whole list, while the lists below only gain entries
                // for items that carry the key. If item 0 lacks "date", notificationdate's first
                // element is item 1's date, so list indexes can drift from j.
                type = new String[jsonArray.length()];
                date = new String[jsonArray.length()];
                notification_id = new String[jsonArray.length()];
                ArrayList<String> notificationtype = new ArrayList<String>();
                ArrayList<String> notificationdate = new ArrayList<String>();
                ArrayList<String> notificationid = new ArrayList<String>();
                ArrayList<String> notificationExtratext = new ArrayList<String>();
                ArrayList<String> notificationTitle = new ArrayList<String>();

                // Each preference array is rewritten after every addition with the growing list,
                // so the last write holds all entries found. An empty array writes none of them
                // and leaves the earlier stored lists in place.
                for (int j = 0; j <= jsonArray.length() - 1; j++) {
                    // Reuses the shared mainObject field, so after the loop it holds the last item
                    // instead of the whole response.
                    mainObject = jsonArray.getJSONObject(j);
                    if (mainObject.has("type")) {
                        type[j] = mainObject.getString("type");
                        notificationtype.add(type[j]);
                        Preferences.setPreference(MyFirebaseMessagingService.this, "value", false);
                        Preferences.setPreferenceArray(MyFirebaseMessagingService.this, "notification_type", notificationtype);
                    }
                    if (mainObject.has("date")) {
                        date[j] = mainObject.getString("date");
                        notificationdate.add(date[j]);
                        Preferences.setPreferenceArray(MyFirebaseMessagingService.this, "notification_date", notificationdate);

                    }
                    if (mainObject.has("notification_id")) {
                        notification_id[j] = mainObject.getString("notification_id");
                        notificationid.add(notification_id[j]);
                        Preferences.setPreferenceArray(MyFirebaseMessagingService.this, "notification_id", notificationid);
                    }
                }

                // Stored only after the whole loop succeeds; a malformed item throws into the
                // catch, which leaves the counter unchanged while any arrays written before the
                // failure stay saved.
                Preferences.setPreference_int(MyFirebaseMessagingService.this, "notification_chat_count", Counter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
