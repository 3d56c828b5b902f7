package com.nordeto.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassNotificationDetails extends Activity {
    TextView tvmassnotiifactiondetais, tvmassnotificationDate;
    Button IMOK;
    /**
     * progressDialog is recreated by each detail or iamok request, and every callback dismisses
     * whatever dialog the field holds at the time it runs.
     */
    private Dialog progressDialog, mProgressDialog;
    /**
     * Filled index by index from the reset response; an entry stays null when its notification
     * object lacks that key.
     */
    String[] type, date, notification_id;
    /**
     * Holds the counter as text, read back from preferences after the reset response has stored
     * it.
     */
    String notification_list;
    String[] title, extra_text;
    ArrayList<String> notificationtitle = new ArrayList<>();
    ArrayList<String> notificationextra_text = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.massnotification_details);
        tvmassnotiifactiondetais = (TextView) findViewById(R.id.tv_massnotiifaction_detais);
        tvmassnotificationDate=(TextView)findViewById(R.id.tv_time_date);
        IMOK=(Button)findViewById(R.id.btn_ok);

        // These values come from preferences written earlier by the caller; getNotificationDetails
        // below replaces them with the fetched notification when its answer arrives.
        tvmassnotiifactiondetais.setText(Preferences.getPreference(MassNotificationDetails.this, "notification_extra_text"));
        tvmassnotificationDate.setText(Preferences.getPreference(MassNotificationDetails.this, "notification_date"));

          // The button only opens a confirmation dialog; the iamok request is sent from that
          // dialog's Yes button.
          IMOK.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  showPopupForIMOK();
              }
          });
        // Both calls only queue requests and return at once, so their answers may come back in
        // either order.
        resetNotificationCounterValue();
        getNotificationDetails();

}
    /**
     * Asks the server to reset the notification records for this institute and user, then caches
     * the returned counter and the notifications' type, date and id lists. When the network check
     * fails it shows a toast and sends nothing.
     */
    public void resetNotificationCounterValue() {
        if (CommonUtils.isNetworkAvailable(MassNotificationDetails.this)) {
            LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
            mParams.put("api_name", "getNotificationRecors");
            mParams.put("inst_id", Preferences.getPreference(MassNotificationDetails.this, PrefEntity.INSTITUTE_ID));
            mParams.put("user_id", Preferences.getPreference(MassNotificationDetails.this, PrefEntity.USER_ID));
            // The device id is sent only when it is non-null, not empty and not the literal text
            // "null"; getDevId is called again for each of these checks.
            if (CommonUtils.getDevId(this) != null && CommonUtils.getDevId(this).compareTo("") != 0 && CommonUtils.getDevId(this).compareTo("null") != 0) {
                mParams.put("udid", CommonUtils.getDevId(this));
                Log.e("udid value", CommonUtils.getDevId(this));
            } else {
                // A fixed default is sent in this case, so the udid parameter is always present in
                // the request.
                mParams.put("udid", "00000000");
            }
            mParams.put("type", "reset");
            // This request goes to the institute's own server URL from preferences, while the
            // detail and iamok requests use a fixed endpoint.
            String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(MassNotificationDetails.this, PrefEntity.INSTITUTE_SERVER_URL), mParams);
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Log.v("Response ", response);
                        // A null or empty body is only logged, with no toast, and leaves every
                        // preference unchanged.
                        if (response != null && !response.isEmpty()) {
                            JSONObject mainObject = new JSONObject(response);
                            // getInt throws JSONException when Counter is absent or not numeric;
                            // the catch below then shows a toast and nothing is stored.
                            int counter = mainObject.getInt("Counter");
                            Log.i("Counter value", "" + counter);
                            // The counter is stored only inside this branch, so a response without
                            // "notifications" leaves the stored counter unchanged.
                            if (mainObject.has("notifications")) {
                                JSONArray notifiCationArray = mainObject.getJSONArray("notifications");
                                // All three arrays are sized to the response array; for example,
                                // three notifications give three slots in each.
                                type = new String[notifiCationArray.length()];
                                date = new String[notifiCationArray.length()];
                                notification_id = new String[notifiCationArray.length()];
                                ArrayList<String> notificationtype = new ArrayList<>();
                                ArrayList<String> notificationdate = new ArrayList<>();
                                ArrayList<String> notificationid = new ArrayList<>();
                                ArrayList<String> notiftitle = new ArrayList<>();
                                // Each list is saved again on every pass, so the stored list grows
                                // with the loop and ends up holding every value found. If the
                                // second of three items lacks "date", date[1] stays null and the
                                // saved date list has only two entries, so list positions no
                                // longer line up with array positions.
                                for (int i = 0; i <= notifiCationArray.length() - 1; i++) {
                                    // Counter has already been read, so nothing after this point
                                    // needs the outer response object that this variable held.
                                    mainObject = notifiCationArray.getJSONObject(i);
                                    if (mainObject.has("type")) {
                                        type[i] = mainObject.getString("type");
                                        notificationtype.add(type[i]);
                                        Log.v("notificationtype value", "" + type[i]);
                                        // Set to false on every item that has a type, and left
                                        // untouched when no item has one.
                                        Preferences.setPreference(MassNotificationDetails.this, "value", false);
                                        Preferences.setPreferenceArray(MassNotificationDetails.this, "notification_type", notificationtype);
                                    }
                                    if (mainObject.has("date")) {
                                        date[i] = mainObject.getString("date");
                                        notificationdate.add(date[i]);
                                        Preferences.setPreferenceArray(MassNotificationDetails.this, "notification_date", notificationdate);
                                    }
                                    if (mainObject.has("notification_id")) {
                                        notification_id[i] = mainObject.getString("notification_id");
                                        notificationid.add(notification_id[i]);
                                        Preferences.setPreferenceArray(MassNotificationDetails.this, "notification_id", notificationid);
                                    }

                                }
                                Preferences.setPreference_int(MassNotificationDetails.this, "notification_chat_count", counter);
                              // Reads back the value that the line above just stored.
                              notification_list=String.valueOf(Preferences.getPreference_int(MassNotificationDetails.this, "notification_chat_count"));
                                Log.e("counter value",notification_list);
                            }
                        } else {
                            Log.e("null response", "null response");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new ToastUtils(MassNotificationDetails.this).showToast(getString(R.string.something_wrong_alert));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    Log.e("Error in Response", "Error in Response");
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Network and HTTP errors show the same generic toast as a parse failure.
                    new ToastUtils(MassNotificationDetails.this).showToast(getString(R.string.something_wrong_alert));
                }
            });

            // The request is queued under its own tag, different from the tags used by the other
            // two requests.
            AppController.getInstance().addToRequestQueue(strReq, "SAFETY_CHECK_IN");
        } else {
            new ToastUtils(this).showToast(getString(R.string.check_internet_alert));  // Calling toast message

        }
    }

    /**
     * Fetches one notification by the id stored under "notification_id_service" and hands the
     * response to onTaskCompleted with request id NOTIFICATION_DETAILS. A blocking,
     * non-cancelable progress dialog is shown while it runs.
     */
    public void getNotificationDetails() {


        if (CommonUtils.isNetworkAvailable(MassNotificationDetails.this)) {
            progressDialog = new Dialog(MassNotificationDetails.this, R.style.TransparentProgressDialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            // The dialog is shown before the request is queued, so it covers the screen for the
            // whole round trip.
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
            mParams.put("api_name", "getNotificationDetail");
            Log.e("notification id", Preferences.getPreference(MassNotificationDetails.this, "notification_id_service"));
            // The id comes from "notification_id_service", a different key from the
            // "notification_id" that callIMOKAPI sends.
            mParams.put("notification_id", Preferences.getPreference(MassNotificationDetails.this, "notification_id_service"));

            // getParamsToUrl builds the parameters into the URL itself, and the StringRequest
            // overrides no body, so the POST carries its data in the URL.
            String URL = CommonUtils.getParamsToUrl("https://api-host.example/api/911_cellular.php?", mParams);
            Log.v("notificationdetail list url", "notificationdetail list url" + URL);
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed before parsing, so a parse failure inside
                    // onTaskCompleted still leaves no spinner on screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // onTaskCompleted treats this id as a notification-detail response.
                    onTaskCompleted(response, Consts.NOTIFICATION_DETAILS);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On error the views keep the cached text and date that onCreate set from
                    // preferences.
                    new ToastUtils(MassNotificationDetails.this).showToast(getString(R.string.something_wrong_alert));
                }
            });
            AppController.getInstance().addToRequestQueue(strReq, "NOTIFICATION_DETAILS");
        } else {
            new ToastUtils(MassNotificationDetails.this).showToast(getResources().getString(R.string.check_internet_alert));  // Calling toast message
        }
    }

    /**
     * Routes a response by request id. For NOTIFICATION_DETAILS it caches title, text and date
     * and updates the views. For IMOK_API it shows the success popup. Any other id is ignored.
     */
    public void onTaskCompleted(String result, int Request_id) {
        try {
            if (Consts.IS_DEBUG) {
                Log.d("Log", "Result : " + result);
            }
            if (Request_id == Consts.NOTIFICATION_DETAILS) {
                Log.e("Result value", result);
                JSONObject jsonObject = new JSONObject(result);
                // When "notifications" is missing, nothing is cached and the views keep the values
                // onCreate set.
                if (jsonObject.has("notifications")) {
                    JSONObject notificationObject = jsonObject.getJSONObject("notifications");
                    if (notificationObject.has("title")) {
                        // The title is only cached here; no view in this activity shows it.
                        Preferences.setPreference(MassNotificationDetails.this, "notification_title", notificationObject.getString("title"));
                    }
                    if (notificationObject.has("extra_text")) {
                        Preferences.setPreference(MassNotificationDetails.this, "notification_extra_text", notificationObject.getString("extra_text"));
                        // The text view changes only when the key is present, so a partial answer
                        // updates just the fields it carries.
                        tvmassnotiifactiondetais.setText(notificationObject.getString("extra_text"));
                    }
                    if (notificationObject.has("date")){
                        Preferences.setPreference(MassNotificationDetails.this, "notification_date", notificationObject.getString("date"));
                        tvmassnotificationDate.setText(notificationObject.getString("date"));
                    }
                }
            }

            else if(Request_id==Consts.IMOK_API){
                showPopupForIMOKSucess();
            }
        } catch (Exception e) {
            return;
        } finally {
            // This dismissal covers both the normal path and the exception path.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    public void showPopupForIMOK() {

        final Dialog dialog = new Dialog(MassNotificationDetails.this);
        // Because the dialog is not cancelable, the back key does not close it; only its two
        // buttons do.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_mass_notification);

        Button YES = (Button) dialog.findViewById(R.id.btn_update);
        Button NO = (Button) dialog.findViewById(R.id.btn_cancle);

        YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is queued first and this confirmation is dismissed afterwards,
                // leaving the progress dialog from callIMOKAPI on screen.
                callIMOKAPI();
                dialog.dismiss();
            }
        });

        NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Shown for any successful HTTP answer to iamok, because onTaskCompleted never parses that
     * response body.
     */
    public void showPopupForIMOKSucess() {
        final Dialog dialog = new Dialog(MassNotificationDetails.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_mass_notification_sucess);

        Button OK = (Button) dialog.findViewById(R.id.btn_OK_sucess);
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Api Call
    private void callIMOKAPI() {
        // Posts the iamok reply with the device id and the stored notification id while a blocking
        // progress dialog is shown.
        if (CommonUtils.isNetworkAvailable(MassNotificationDetails.this)) {
            progressDialog = new Dialog(MassNotificationDetails.this, R.style.TransparentProgressDialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
            mParams.put("api_name", "iamok");
            // The same rule for the device id as in the reset request, with the same fixed
            // fallback value.
            if(CommonUtils.getDevId(this)!=null&&CommonUtils.getDevId(this).compareTo("")!=0&&CommonUtils.getDevId(this).compareTo("null")!=0){
                mParams.put("udid",CommonUtils.getDevId(this));
                Log.e("udid value", CommonUtils.getDevId(this));
            }else {
                mParams.put("udid","00000000");
            }
            // The single id the caller stored as a string; the list written with setPreferenceArray
            // is kept under its own key.
            mParams.put("notification_id",Preferences.getPreference(MassNotificationDetails.this, "notification_id"));
            String URL = CommonUtils.getParamsToUrl("https://api-host.example/api/911_cellular.php?", mParams);
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The spinner is dismissed before onTaskCompleted runs, so it is gone by the
                    // time the success popup opens.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    onTaskCompleted(response, Consts.IMOK_API);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ToastUtils(MassNotificationDetails.this).showToast(getString(R.string.something_wrong_alert));
                }
            });

            // This request is queued under the same tag as the detail fetch.
            AppController.getInstance().addToRequestQueue(strReq,"NOTIFICATION_DETAILS");

        }else {
            // When offline, no progress dialog is created and no request is sent.
            new ToastUtils(MassNotificationDetails.this).showToast(getResources().getString(R.string.check_internet_alert));  // Calling toast message

        }
    }

}
