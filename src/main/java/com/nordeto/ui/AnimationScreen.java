/*
 * Serves as the intro screen: it fades in four text lines one after another, and a left swipe on
 * the root layout opens TutorialActivity. If the stored login flag is set, it queues a
 * user-details request and moves straight to MainDashBoardActivity. Both network methods,
 * InserUserUpdate and checkappversion, hand their replies to onTaskCompleted with a request id, so
 * one handler parses every reply. The version branch compares the server's latest_version with the
 * installed versionName held in current_version and shows an update dialog through
 * showPopupForRateApp. The user branch copies the app settings into Preferences.
 */
package com.nordeto.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.OnSwipeTouchListener;
import com.nordeto.R;
import com.nordeto.TutorialActivity;
import com.nordeto.asynctask.CommonAsyncTask;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CommonAsyncTask's completion listener, so onTaskCompleted has the same signature for
 * async tasks. Here the Volley listeners call it directly on the main thread.
 */
public class AnimationScreen extends AppCompatActivity implements CommonAsyncTask.onAsynctaskCompletedListener<String> {

    @BindView(R.id.tv_safety)
    TextView tvSafety;
    @BindView(R.id.tv_atyour)
    TextView tvAtyour;
    @BindView(R.id.tv_fingertips)
    TextView tvFingertips;
    @BindView(R.id.tv_swipetostart)
    TextView tvSwipetostart;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    /**
     * Set only in the CHECK_APP_VERSION branch of onTaskCompleted, and only when the reply has a
     * latest_version key.
     */
    String latestLiveAppVersion;
    /**
     * Filled in onCreate from PackageInfo.versionName and compared with the server value by exact
     * string equality, so "1.0" and "1.0.0" count as different.
     */
    String current_version;
    private Dialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws; this
        // step has to stay above the next line.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_animation_screen);
        // Binding has to follow setContentView so the five @BindView fields find their views. The
        // animation and touch code below depends on those fields being non-null.
        ButterKnife.bind(this);
        // get the current version name
        PackageInfo pInfo = null;
        try {
            // Flag 0 asks for basic package info only, which already includes versionName.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        current_version = pInfo.versionName;



        // Each text view gets its own Animation instance because setStartOffset changes the
        // instance it is called on. One shared animation would give all four views the last offset
        // set.
        Animation animationFadeIn_safety = AnimationUtils.loadAnimation(this, R.anim.fadein);
        // Offsets of 100, 1000, 2000 and 3000 ms reveal the lines in order; the swipe prompt
        // starts fading in three seconds after onCreate.
        animationFadeIn_safety.setStartOffset(100);
        tvSafety.startAnimation(animationFadeIn_safety);
        Animation animationFadeIn_atyours = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animationFadeIn_atyours.setStartOffset(1000);
        tvAtyour.startAnimation(animationFadeIn_atyours);
        Animation animationFadeIn_Fingertips = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animationFadeIn_Fingertips.setStartOffset(2000);
        tvFingertips.startAnimation(animationFadeIn_Fingertips);
        Animation animationFadeIn_Swipe = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animationFadeIn_Swipe.setStartOffset(3000);
        tvSwipetostart.startAnimation(animationFadeIn_Swipe);
        // Only a left swipe does anything; the other three directions are empty overrides, so
        // those gestures are ignored.
        llMain.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() { }
            @Override
            public void onSwipeRight() { }
            @Override
            public void onSwipeLeft() {
                startActivity(new Intent(AnimationScreen.this, TutorialActivity.class));
                // Finishing removes this screen from the back stack, so Back from the tutorial
                // does not return to the intro.
                finish();
            }
            @Override
            public void onSwipeBottom() { }
        });
        // Logged-in users skip the intro, although the animations and swipe listener above have
        // already been set up.
        if(Preferences.getPreference_boolean(AnimationScreen.this, PrefEntity.IS_LOGIN)){
            // The request is queued before navigating away, so its reply reaches onTaskCompleted
            // after finish() has already been called on this activity.
            InserUserUpdate();
            Intent intent = new Intent(AnimationScreen.this,MainDashBoardActivity.class);
            startActivity(intent);
            finish();
        }
    }
    //this method check for the versionning and if new version is available then it show the update button
    private void checkappversion() {
        // When offline, no request is made and only a toast is shown.
        if (CommonUtils.isNetworkAvailable(AnimationScreen.this)) {
            String url = "https://api.campusapp.example/api/911_cellular.php?api_name=apiapp_androidversions&latest_version=";
            Log.e("checkversion_url", url);
            // A POST with no body; any parameter travels in the URL's query string.
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // CHECK_APP_VERSION selects the version-check branch of onTaskCompleted.
                    onTaskCompleted(response, Consts.CHECK_APP_VERSION);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error, onTaskCompleted is not called; the error is
                    // logged and a generic alert toast is shown.
                    VolleyLog.e("", "Error: " + error.getMessage());
                    ToastUtils mToastUtils = new ToastUtils(AnimationScreen.this);
                    mToastUtils.showToast(getString(R.string.something_wrong_alert));
                }
            });
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "LATEST_VERSION");
        } else {
            new ToastUtils(AnimationScreen.this).showToast(getResources().getString(R.string.check_internet_alert));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.animation_screen, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; all other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Requests user details with api_name, inst_id and user_id as URL parameters. The reply is
     * handled as request id UPDATE_USER. When offline nothing happens, not even a toast.
     */
    public void InserUserUpdate(){
        if (CommonUtils.isNetworkAvailable(AnimationScreen.this)) {
            // LinkedHashMap iterates in insertion order, so code walking it sees api_name,
            // inst_id, user_id in that order.
            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

            mParams.put("api_name", "getdetails");
            mParams.put("inst_id", Preferences.getPreference(this, PrefEntity.INSTITUTE_ID));
            mParams.put("user_id", Preferences.getPreference(this, PrefEntity.USER_ID));

            String URL = CommonUtils.getParamsToUrl("https://api.campusapp.example/api/911_cellular.php?", mParams);

            // A POST whose parameters are already encoded into URL by getParamsToUrl; no request
            // body is sent.
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("check user Response---", "" + response);
                    // UPDATE_USER selects the user-settings branch of onTaskCompleted.
                    onTaskCompleted(response, Consts.UPDATE_USER);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This toast can appear after the user has been sent on to the dashboard,
                    // because onCreate does not wait for the reply.
                    VolleyLog.e("", "Error: " + error.getMessage());
                    ToastUtils mToastUtils = new ToastUtils(AnimationScreen.this);
                    mToastUtils.showToast(getString(R.string.something_wrong_alert));
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "Update_user");
        }
    }

    /**
     * Single handler for both requests. CHECK_APP_VERSION is the version check and UPDATE_USER is
     * the user-settings refresh. Any other id is ignored, and any exception, including malformed
     * JSON, is swallowed by the outer catch.
     */
    @Override
    public void onTaskCompleted(String result, int Request_id) {
        try {
            // Raw replies are logged only when the debug constant is on.
            if (Consts.IS_DEBUG)
                Log.d("Log", "Result : " + result);
            if (Request_id == Consts.CHECK_APP_VERSION) {
                // A null or empty reply is skipped in the version branch. The UPDATE_USER branch
                // has no such guard and relies on the catch blocks.
                if (result != null && result.toString().length() > 0) {
                    final JSONObject mainObject = new JSONObject(result);
                    Log.e("app result", result);
                    try {
                        // A reply without latest_version leaves the field unchanged and shows no
                        // dialog.
                        if (mainObject.has("latest_version")) {
                            latestLiveAppVersion = mainObject.getString("latest_version");
                            Log.e("Version update available", latestLiveAppVersion);
                            // Only inequality is tested. A server value of "2.1" with an installed
                            // "2.0" shows the dialog, and so does a server "2.0" with an installed
                            // "2.1".
                            if (!(latestLiveAppVersion.equals(current_version))) {

                                showPopupForRateApp();
                                Log.e("Version update available", "Version update available");
                            }
                        }
                        System.out.println("app version is " + mainObject);
                    } catch (Exception e) {
                    }
                }
            }else if(Request_id == Consts.UPDATE_USER){
                // This inner try catches only JSONException; any other exception from this branch
                // falls through to the outer catch.
                try {
                    JSONObject mainobj = new JSONObject(result);
                    // The reply must hold an array under InsertUpdateUser; only its first element
                    // is ever read.
                    JSONArray mainarray = mainobj.getJSONArray("InsertUpdateUser");
                    // success must equal "1", ignoring case. Any other value writes nothing, not
                    // even custom_app_title.
                    if (mainarray.getJSONObject(0).getString("success").equalsIgnoreCase("1")) {

                        if (mainarray.getJSONObject(0).has("user_id")) {
                            Preferences.setPreference(this, PrefEntity.USER_ID, mainarray.getJSONObject(0).getString("user_id"));
                        } else {
                            // A success reply without user_id stores "0" as the user id.
                            Preferences.setPreference(this, PrefEntity.USER_ID, "0");
                        }
                        if (mainarray.getJSONObject(0).has("app_setting")) {
                            JSONObject mainobject = mainarray.getJSONObject(0).getJSONObject("app_setting");

                            if (mainobject.has("lending_page")) {
                                // lending_page is stored under the key application_name, and only
                                // when present; otherwise the earlier stored value stays.
                                Preferences.setPreference(this, "application_name", mainobject.getString("lending_page"));
                            }

                            // The same shuttle_label value is written under two keys.
                            Preferences.setPreference(this, "shuttle_lable_custom", mainobject.optString("shuttle_label", ""));
                            Preferences.setPreference(this, "shuttle_label", mainobject.optString("shuttle_label", ""));

                            // A missing bus_live_btn stores "No".
                            Preferences.setPreference(this, "is_bus_live_button_enable", mainobject.optString("bus_live_btn", "No"));


                            Preferences.setPreference(this, "live_view_option", mainobject.optString("live_view_opt", ""));
                            Preferences.setPreference(this, "live_view_url", mainobject.optString("live_view_url", ""));

                            // These four labels use getJSONObject and getString, so each object is
                            // required. If one is missing, a JSONException stops all later writes
                            // while earlier ones stay saved. For example, a missing tips object
                            // leaves service_tips stored but skips tips, campus_resources,
                            // request_transport, every later setting and custom_app_title.
                            String servicetips_lable = mainobject.getJSONObject("service_tips").getString("label");
                            Preferences.setPreference(this, "service_tips", servicetips_lable);
                            String tips_lable = mainobject.getJSONObject("tips").getString("label");
                            Preferences.setPreference(this, "tips", tips_lable);
                            String campus_resources_lable = mainobject.getJSONObject("campus_resources").getString("label");
                            Preferences.setPreference(this, "campus_resources", campus_resources_lable);
                            String request_transport_lable = mainobject.getJSONObject("request_transport").getString("label");
                            Preferences.setPreference(this, "request_transport", request_transport_lable);

                            // optString with a "" default overwrites any earlier stored value with
                            // an empty string when a key is absent from the reply.
                            Preferences.setPreference(this, "app_setting_emergency_procedure", mainobject.optString("emergency_procedures", ""));
                            Preferences.setPreference(this, "app_setting_emergency_url_option", mainobject.optString("emergency_url_opt", ""));
                            Preferences.setPreference(this, "app_setting_emergency_url", mainobject.optString("emergency_url", ""));

                            Preferences.setPreference(this, "get_help_label", mainobject.optString("get_help_label", ""));

                            Preferences.setPreference(this, "app_setting_crime_map", mainobject.optString("crime_map", ""));
                            Preferences.setPreference(this, "crime_map_title", mainobject.optString("crime_map_title", ""));

                            Preferences.setPreference(this, "app_setting_crime_map_url_option", mainobject.optString("crime_map_url_opt", ""));
                            Preferences.setPreference(this, "app_setting_crime_map_url", mainobject.optString("crime_map_url", ""));

                            Preferences.setPreference(this, "school_size", mainobject.optString("school_size", ""));
                            Preferences.setPreference(this, "shuttle_view", mainobject.optString("shuttle_view", ""));
                            Preferences.setPreference(this, "shuttle_url", mainobject.optString("shuttle_url", ""));

                            Preferences.setPreference(this, "get_help_label", mainobject.optString("get_help_label", ""));
                        }
                        // customtitle_app is required and sits outside app_setting. It is written
                        // last, so any earlier exception in this branch skips it.
                        Preferences.setPreference(AnimationScreen.this, "custom_app_title", mainarray.getJSONObject(0).getString("customtitle_app"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // unparseable responses are ignored
        }
    }

    /**
     * this method will show the pop to update the current version with latest verion update
     */
    public void showPopupForRateApp() {
        // Each call builds a new dialog. It cannot be dismissed with Back or an outside tap, so
        // only the two buttons close it.
        final Dialog dialog = new Dialog(this);
        // setting custom layout to dialog
        dialog.setCancelable(false);
        // The title feature must be removed before setContentView, as with the activity window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_version_check);

        // Both buttons come from the pop_version_check layout; if either id is missing, the
        // listener setup below fails.
        Button UpdateNow = (Button) dialog.findViewById(R.id.btn_update);
        Button NotNow = (Button) dialog.findViewById(R.id.btn_cancle);

        UpdateNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.nordeto";
                // ACTION_VIEW with the store URL lets the system pick a handler. The dialog stays
                // open behind it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        NotNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not Now is the only button that closes the dialog.
                dialog.dismiss();
            }
        });
        dialog.show();
    }



}
