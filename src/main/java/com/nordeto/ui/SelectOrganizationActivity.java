/*
 * Lets a user who is not logged in pick an institute from a server list, optionally tick
 * notification zones, and then moves on to registration, while a logged-in user is sent straight
 * to the dashboard. Every network call is a Volley StringRequest whose listener hands the raw body
 * to onTaskCompleted with a request id; that method parses the body and writes the results into
 * Preferences. The institute id and server URL saved on a list tap are read back by the later
 * zone, detail and noise-volume requests, so that save must come first. Location fixes from the
 * fused provider are stored in Preferences and used to compute each institute's distance.
 */
package com.nordeto.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.asynctask.CommonAsyncTask;
import com.nordeto.model.InstituteModel;
import com.nordeto.model.InstituteZoneModel;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.MarshMallowHelper;
import com.nordeto.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, async-task callback and location listener.
 * onTaskCompleted is the single sink for every request result, and it branches on the integer
 * request id.
 */
public class SelectOrganizationActivity extends AppCompatActivity implements View.OnClickListener,
        CommonAsyncTask.onAsynctaskCompletedListener<String>, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * current_version comes from the installed package's versionName. latestLiveAppVersion is read
     * from a version-check response and compared to it as an exact string.
     */
    String current_version, latestLiveAppVersion;
    /** Views **/
    private EditText edtSerch;
    private LinearLayout llNotificationInformation, llNotificationGroup;
    private ListView lvOrganizations, lvNotificationGroups;
    private Button btnContinue;

    /** Variables **/
    private ArrayList<InstituteModel> alInstitutes = new ArrayList<>();
    /**
     * Holds the zones of the selected institute. The continue button reads each model's checked
     * flag when it builds the saved zone id and name lists.
     */
    private ArrayList<InstituteZoneModel> alInstituteZones = new ArrayList<>();

    private InstituteListadapter instituteListadapter;
    private InstituteZoneAdapter instituteZoneAdapter;

    private ArrayList<InstituteModel> arraylist;
    /**
     * Stays at -1 until a row is tapped. It is an index into alInstitutes as currently filtered,
     * and the list adapter draws the check mark on the row at that index.
     */
    private int selectedInstitutePosition = -1;

    /**
     * progressDialog is one field reused by every fetch method. Each request replaces it with a
     * new dialog. Response handlers and the finally block in onTaskCompleted dismiss whichever
     * dialog it points to at that moment.
     */
    private Dialog progressDialog, progressDialogversion;

    public ActionBar mActionBar;
    public View viewActionBar;
    public LinearLayout mainActionbarLayout;
    public TextView tvScreenBack, tvScreenTitle;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    private MarshMallowHelper marshMallowHelper;
    /**
     * Request code passed with the coarse-location permission request and matched in
     * onRequestPermissionsResult.
     */
    private int LOCATION_PERMISSION_CODE = 501;
    private int READ_EXTERNAL_PERMISSION_CODE = 502;
    /**
     * Starts false and is set only by onRequestPermissionsResult. On each new launch the continue
     * button therefore hands the permission check to MarshMallowHelper again until a result comes
     * back.
     */
    private boolean isLocationPermissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set; startApp sets
        // the content view later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        marshMallowHelper = new MarshMallowHelper();
        // The package info supplies the version name used by the version check. Only versionName
        // is read from it.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runtime permission handling runs only above API level 21 here. The check is handed to
        // MarshMallowHelper with LOCATION_PERMISSION_CODE, the code that
        // onRequestPermissionsResult looks for.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
            marshMallowHelper.isPermissionGranted(this,LOCATION_PERMISSION_CODE,Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        current_version = pInfo.versionName;

        if (Consts.IS_DEBUG) {
            Log.e("current version is:::::",(current_version));
        }
        // startApp chooses between the dashboard and the selection screen. It is also re-entered
        // from the version-check branch and from the update dialog.
        startApp();
    }


    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled. A grant sets the flag and calls onConnected
        // directly, so updates can start without waiting for a reconnect. onConnected still checks
        // that the client exists and is connected before subscribing.
        if(requestCode==LOCATION_PERMISSION_CODE){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isLocationPermissionGranted=true;
                onConnected(null);
            }else {
                isLocationPermissionGranted=false;
            }
        }
    }

    //=================This method starts the actual task to perform===========

    private void startApp(){

        // A stored login flag short-circuits the whole screen. The dashboard opens and this
        // activity finishes before any view, location client or request is set up, so
        // mLocationClient stays null on this path.
        if (Preferences.getPreference_boolean(this, PrefEntity.IS_LOGIN)) {
            Log.e("current version is:::::","");
            // Navigate to Dashboard Screen ...
            Intent iNavigateDashboard = new Intent(this, MainDashBoardActivity.class);
            startActivity(iNavigateDashboard);
            finish();
        } else {


            // viewActionBar is inflated with no parent and kept in a public field.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewActionBar = inflater.inflate(R.layout.custom_actionbar, null, false);
            setContentView(R.layout.activity_select_organization);

            // Registration is queued on a Handler with a delay and does not run inside this call.
            GCMRegister();
            // The Google API client is built only when Play services report SUCCESS. Otherwise
            // mLocationClient stays null and no fixes are ever stored, which leaves institute
            // distances unset.
            int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SelectOrganizationActivity.this);
            if (resp == ConnectionResult.SUCCESS) {
                Log.e("Connection Sucess", "Connection Sucess");
                mLocationClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();

                mLocationClient.connect();
            }
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);

            // The institute list request is queued before the views below are looked up. Its
            // result handler uses lvOrganizations, so this order relies on the response arriving
            // after startApp returns.
            if (!CommonUtils.isNetworkAvailable(SelectOrganizationActivity.this)) {
                new ToastUtils(this).showToast(getResources().getString(R.string.check_internet_alert));
            } else {
                fetchInstituteList();
            }

            edtSerch = (EditText) findViewById(R.id.edt_serach);
            llNotificationInformation = (LinearLayout) findViewById(R.id.ll_notification_information);
            llNotificationGroup = (LinearLayout) findViewById(R.id.ll_notification_group);
            lvOrganizations = (ListView) findViewById(R.id.lv_organizations);
            lvNotificationGroups = (ListView) findViewById(R.id.lv_notification_groups);
            btnContinue = (Button) findViewById(R.id.btn_continue);
            btnContinue.setOnClickListener(this);

            // Capture ListView item click
            lvOrganizations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Tapping the row that is already selected does nothing, so repeat taps do not
                    // resend the same requests. position indexes the filtered alInstitutes, the
                    // same list the adapter draws, so the tapped row and the model read below
                    // match. Any new tap redraws the check marks and hides the zone panels until a
                    // fresh zone response shows them again.
                    if (selectedInstitutePosition != position) {
                        selectedInstitutePosition = position;
                        instituteListadapter.notifyDataSetChanged();

                        if (llNotificationInformation.getVisibility() == View.VISIBLE) {
                            llNotificationInformation.setVisibility(View.GONE);
                            llNotificationGroup.setVisibility(View.GONE);
                        }

                        // Get clicked item details...
                        InstituteModel clickedInstitute = alInstitutes.get(position);

                        // Save Details
                        Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.INSTITUTE_ID, clickedInstitute.getInstituteId());
                        Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.INSTITUTE_NAME, clickedInstitute.getInstituteName());
                        // The saved server URL gets the script path and a trailing question mark
                        // appended. The zone and detail requests can then add their query pairs
                        // directly after it, for example a server_url S becomes S plus
                        // api/911_cellular.php? plus api_name=getZone&inst_id=....
                        Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.INSTITUTE_SERVER_URL, clickedInstitute.getServerURL()+"api/911_cellular.php?");
                        Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.INSTITUTE_DURATION, clickedInstitute.getDuration());
                        Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.INSTITUTE_VIDEO_STATUS, clickedInstitute.getVideoStatus());
                        Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.INSTITUTE_WELCOME_TEXT, clickedInstitute.getWelcomeText());
                        Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.INSTITUTE_LATITUDE, clickedInstitute.getLatitude());
                        Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.INSTITUTE_LONGITUDE, clickedInstitute.getLongitude());
                        Preferences.setPreference(SelectOrganizationActivity.this, "android_header_logo", clickedInstitute.getAndroid_header_logo());
                        Preferences.setPreference(SelectOrganizationActivity.this, "hexa_color_text", clickedInstitute.getHexa_color_text());
                        Preferences.setPreference(SelectOrganizationActivity.this, "hexa_color", clickedInstitute.getHexa_color());
                        Preferences.setPreference(SelectOrganizationActivity.this, "button_color", clickedInstitute.getButton_color());

                        // The CheckNoiseVolume call below reads INSTITUTE_ID back from
                        // Preferences, so it must stay after the saves above.
                        Log.e("Header Logo", "" + clickedInstitute.getAndroid_header_logo());
                        // The institute's noise-detection settings (admin_val shows the profile's switch)
                        CheckNoiseVolume();

                        // Display Zones if mass notification module got enabled...
                        String mass_notification_value = clickedInstitute.getMass_notification_system();
                        Log.e("mass_notification value", mass_notification_value + "");

                        if (!CommonUtils.isNetworkAvailable(SelectOrganizationActivity.this)) {
                            CommonUtils.displayIntenetAlert(SelectOrganizationActivity.this, getString(R.string.check_internet_alert), true);
                        } else {
                            // The value is compared case-insensitively, so Active or ACTIVE loads
                            // zones first. Anything else goes straight to the institute details,
                            // whose result then moves the screen on to registration or back to the
                            // caller.
                            if (mass_notification_value.equalsIgnoreCase("Active")) {
                                fetchInstituteZones();
                            } else {
                                fetchInstituteDetail();
                            }

                        }
                    }
                }

            });

            // The checkbox listener installed here captures the tapped zone model and writes its
            // checked state back. It replaces the one the zone adapter set in getView for that
            // row, until getView runs for the row again.
            lvNotificationGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                    if (view != null && view.findViewById(R.id.cb_check_status) != null) {
                        View checkStatusView = view.findViewById(R.id.cb_check_status);
                        final InstituteZoneModel clickedInstituteZone = alInstituteZones.get(position);
                        ((CheckBox)checkStatusView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                // Setting the box to the value it already shows does not fire the
                                // listener again, because CompoundButton only notifies on an
                                // actual change.
                                if (checked == true) {
                                    clickedInstituteZone.setIsChecked(checked);
                                    ((CheckBox) view.findViewById(R.id.cb_check_status)).setChecked(true);
                                } else {
                                    clickedInstituteZone.setIsChecked(checked);
                                    ((CheckBox) view.findViewById(R.id.cb_check_status)).setChecked(false);
                                }
                            }
                        });
                    }

                }
            });

            edtSerch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Filtering runs after every edit. Before the list response arrives the adapter is
                // null, so typing has no effect.
                @Override
                public void afterTextChanged(Editable s) {
                    // The list adapter only exists once the institute list has loaded
                    if (instituteListadapter != null) {
                        String text = edtSerch.getText().toString();
                        instituteListadapter.filter(text);
                    }
                }
            });
        }

    }

    //==========================================================================================

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    public void onClick(View view) {

        // Only the continue button is handled. It saves the ticked zones, then fetches the
        // institute details, and that result navigates away.
        if (view == btnContinue) {
            // While the flag is false, each tap hands the coarse-location check to
            // MarshMallowHelper again.
            if(!isLocationPermissionGranted){
                marshMallowHelper.isPermissionGranted(this,LOCATION_PERMISSION_CODE,Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Updates are removed only when the client exists and is connected. Once removed they
            // are not requested again from this method.
            if (mLocationClient != null && mLocationClient.isConnected()) {
                stopLocationUpdates();

            }

            // Ids and names of the checked zones are collected in list order and joined with
            // commas after trimming. For example, checked zones with ids " 4" and "9 " and names
            // "Gym" and "Library" store ZONE_ID "4,9" and ZONE_NAME "Gym,Library". With nothing
            // checked, both keys are written with empty text.
            if (alInstituteZones != null) {
                ArrayList<String> selectedZoneIds = new ArrayList<>();
                ArrayList<String> selectedZoneNames = new ArrayList<>();
                for (int i = 0; i < alInstituteZones.size(); i++) {
                    if (alInstituteZones.get(i).getIsChecked()) {
                        selectedZoneIds.add(alInstituteZones.get(i).getZoneId());
                        selectedZoneNames.add(alInstituteZones.get(i).getZoneName());
                    }
                }
                StringBuilder sb = new StringBuilder();
                StringBuilder sbZoneNames = new StringBuilder();
                // The comma is added only once the builder already holds text, so there is no
                // leading or trailing separator.
                for (String s : selectedZoneIds) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(s.trim());
                }
                for (String s : selectedZoneNames) {
                    if (sbZoneNames.length() > 0) {
                        sbZoneNames.append(",");
                    }
                    sbZoneNames.append(s.trim());
                }
                Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.ZONE_ID, sb.toString());
                Preferences.setPreference(SelectOrganizationActivity.this, PrefEntity.ZONE_NAME, sbZoneNames.toString());
            }

            // The detail request needs a selected institute, because it reads the id and server
            // URL saved by the list tap.
            if (selectedInstitutePosition != -1) {
                fetchInstituteDetail();
            } else {
                new ToastUtils(SelectOrganizationActivity.this).showToast("Kindly select institute");
            }

        }
    }

    /**
     * Posts api_name situational_awareness with the stored institute id. The LinkedHashMap keeps
     * insertion order, which fixes the order the pairs are passed to CommonUtils.getParamsToUrl.
     * No progress dialog is shown, and when offline nothing happens. The body is parsed under
     * CHECK_NOISE_VOLUME.
     */
    public void CheckNoiseVolume()
    {
        if (CommonUtils.isNetworkAvailable(this)) {
            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
            mParams.put("api_name", "situational_awareness");
            mParams.put("inst_id", Preferences.getPreference(this, PrefEntity.INSTITUTE_ID));

            String URL = CommonUtils.getParamsToUrl("http://api.alertdesk.example/api/911_cellular.php?", mParams);
            Log.e("decible_level check url", "decible_level check url" + URL);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("CHECK_NOISE_VOLUME---", "" + response);
                    onTaskCompleted(response, Consts.CHECK_NOISE_VOLUME);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());

                    // On error only a generic toast appears, and the stored settings keep their
                    // earlier values.
                    new ToastUtils(SelectOrganizationActivity.this).showToast(getString(R.string.something_wrong_alert));

                }
            });

            AppController.getInstance().addToRequestQueue(strReq, "CHECK_NOISE_VOLUME");

        }
    }

    /**
     * Requests account and app-setting details for the stored institute and user ids with api_name
     * getdetails. The body is parsed under UPDATE_USER, which rewrites many Preferences keys,
     * including USER_ID itself.
     */
    public void InserUserUpdate()
    {
        if (CommonUtils.isNetworkAvailable(this)) {
            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
            mParams.put("api_name", "getdetails");
            mParams.put("inst_id", Preferences.getPreference(this, PrefEntity.INSTITUTE_ID));
            mParams.put("user_id",Preferences.getPreference(this, PrefEntity.USER_ID));
            String URL = CommonUtils.getParamsToUrl("http://api.alertdesk.example/api/911_cellular.php?", mParams);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("CHECK_NOISE_VOLUME---", "" + response);
                    onTaskCompleted(response, Consts.UPDATE_USER);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());

                    new ToastUtils(SelectOrganizationActivity.this).showToast(getString(R.string.something_wrong_alert));

                }
            });

            AppController.getInstance().addToRequestQueue(strReq, "Update_user");

        }
    }

    /**
     * Asks for the user's notification records while a progress dialog is shown that back presses
     * and outside touches cannot cancel. Both the success and error paths dismiss it. The body is
     * parsed under CHECK_NOTIFICATION.
     */
    public void checknotificationlist(){

        if (CommonUtils.isNetworkAvailable(this)) {

            progressDialog = new Dialog(SelectOrganizationActivity.this, R.style.TransparentProgressDialog);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
            mParams.put("api_name", "getNotificationRecors");
            mParams.put("inst_id", Preferences.getPreference(this, PrefEntity.INSTITUTE_ID));
            mParams.put("user_id",Preferences.getPreference(this, PrefEntity.USER_ID));

            // The device id is sent only when it is non-null, non-empty and not the literal text
            // null. Otherwise a fixed constant is sent as udid.
            if (CommonUtils.getDevId(this)!=null && CommonUtils.getDevId(this).compareTo("") != 0 && CommonUtils.getDevId(this).compareTo("null") != 0) {

                mParams.put("udid", CommonUtils.getDevId(this));
                Log.i("udid value....", CommonUtils.getDevId(this));
            } else {
                mParams.put("udid", "00000000");
            }

            String URL = CommonUtils.getParamsToUrl("http://api.alertdesk.example/api/911_cellular.php?", mParams);
            Log.v("notification list url", "notification list url" + URL);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Log.e("CHECK_NOISE_VOLUME---", "" + response);
                    onTaskCompleted(response, Consts.CHECK_NOTIFICATION);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ToastUtils(SelectOrganizationActivity.this).showToast(getString(R.string.something_wrong_alert));

                }
            });

            AppController.getInstance().addToRequestQueue(strReq, "CHECK_NOTIFICATION");

        }
    }

    /**
     * Each branch parses its own JSON shape and writes Preferences one key at a time. A
     * JSONException inside a branch stops that branch at the failing key, so writes already made
     * stay stored. The outer catch swallows anything else, and the finally dismisses the current
     * progress dialog for every request id.
     */
    @Override
    public void onTaskCompleted(String result, int Request_id) {
        try {
            if (Consts.IS_DEBUG) {
                Log.d("Log", "Result : " + result);
            }
            if (Request_id == Consts.FETCH_INSTITUTE_LIST_ASYNCTASK_ID) {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    alInstitutes = new ArrayList<>();
                    if (mainObject.has("AllInstitution_name")) {
                        JSONArray allInstitutes = mainObject.getJSONArray("AllInstitution_name");
                        // Element 0 of AllInstitution_name is skipped and institute entries start
                        // at index 1. An array with only one element therefore yields an empty
                        // list.
                        if (allInstitutes.length() > 1) {
                            for (int i = 1; i < allInstitutes.length(); i++) {
                                JSONObject instituteDetailObj = allInstitutes.getJSONObject(i);
                                // Only entries whose inst_id equals the fixed id are kept.
                                // getString throws when inst_id is missing, which ends the parse
                                // through the outer catch before the adapter is built.
                                if(instituteDetailObj.getString("inst_id").equals("69")){

                                    InstituteModel instituteModel = new InstituteModel();
                                    instituteModel.setInstituteId(instituteDetailObj.optString("inst_id", ""));
                                    instituteModel.setInstituteName(instituteDetailObj.optString("inst_name", ""));
                                    instituteModel.setServerURL(instituteDetailObj.optString("server_url", ""));
                                    instituteModel.setDuration(instituteDetailObj.optString("duration", ""));
                                    instituteModel.setVideoStatus(instituteDetailObj.optString("video_status", ""));
                                    instituteModel.setWelcomeText(instituteDetailObj.optString("welcome_text", ""));
                                    instituteModel.setLatitude(instituteDetailObj.optString("latitude", ""));
                                    instituteModel.setLongitude(instituteDetailObj.optString("longitude", ""));
                                    // Unlike the optString reads around it, this getString
                                    // requires the key. A missing mass_notification_system also
                                    // ends the parse without an adapter.
                                    instituteModel.setMass_notification_system(instituteDetailObj.getString("mass_notification_system"));
                                    JSONObject appSetting = instituteDetailObj.optJSONObject("app_setting");
                                    // app_setting is optional; without it the header logo is
                                    // stored as empty text.
                                    instituteModel.setAndroid_header_logo(appSetting == null ? "" : appSetting.optString("android_header_logo"));
                                    instituteModel.setHexa_color_text(instituteDetailObj.optString("hexa_color_text", ""));
                                    instituteModel.setHexa_color(instituteDetailObj.optString("hexa_color", ""));
                                    instituteModel.setButton_color(instituteDetailObj.optString("button_color", ""));
                                    // The distance needs both the institute coordinates and a
                                    // stored device fix. If any of the four strings is absent or
                                    // not a number, parsing throws. That institute then keeps no
                                    // distance but is still added to the list.
                                    try {
                                        double instituteLatitude = Double.parseDouble(instituteModel.getLatitude());
                                        double instituteLongitude = Double.parseDouble(instituteModel.getLongitude());

                                        double currentLatitude = Double.parseDouble(Preferences.getPreference(this, "latitude"));
                                        double currentLongitude = Double.parseDouble(Preferences.getPreference(this, "longitude"));

                                        double distance = distance(currentLatitude, currentLongitude, instituteLatitude, instituteLongitude);
                                        instituteModel.setDistance(distance);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    alInstitutes.add(instituteModel);
                                    if (instituteDetailObj.optString("display_in_911shield", "").equalsIgnoreCase("yes")) {
                                    }

                                }
                            }
                        }
                    }


                    try {
                        // Names are compared with String.compareTo, which is case-sensitive. For
                        // example, "Zeta" sorts before "alpha" because uppercase letters have
                        // lower char codes. Names are never null, since optString defaults them to
                        // empty text.
                        Collections.sort(alInstitutes, new Comparator<InstituteModel>() {
                            @Override
                            public int compare(InstituteModel lhs, InstituteModel rhs) {
                                return lhs.getInstituteName().compareTo(rhs.getInstituteName());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A new adapter is built for each list response. Its constructor copies
                    // alInstitutes into its own list, which becomes the unfiltered source for
                    // later searches.
                    instituteListadapter = new InstituteListadapter(SelectOrganizationActivity.this, alInstitutes);
                    lvOrganizations.setAdapter(instituteListadapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Request_id == Consts.FETCH_INSTITUTE_ZONE_ASYNCTASK_ID) {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    alInstituteZones = new ArrayList<>();
                    if (mainObject.has("ZoneDetail")) {
                        JSONArray allZones = mainObject.getJSONArray("ZoneDetail");
                        // Element 0 of ZoneDetail is a status record whose success value must be
                        // "1", and zones start at index 1. A missing status key or an empty array
                        // throws. The silent catch then skips showing the continue button and
                        // setting a new adapter.
                        String status=allZones.getJSONObject(0).getString("success");
                        if(status.equals("1")){
                            if (allZones.length() > 1) {
                                for (int i = 1; i < allZones.length(); i++) {
                                    JSONObject instituteZoneObject = allZones.getJSONObject(i);
                                    InstituteZoneModel instituteZoneModel = new InstituteZoneModel();
                                    instituteZoneModel.setInstituteId(instituteZoneObject.optString("inst_id", ""));
                                    instituteZoneModel.setZoneId(instituteZoneObject.optString("zone_id", ""));
                                    instituteZoneModel.setInstituteName(instituteZoneObject.optString("inst_name"));
                                    instituteZoneModel.setInstituteStatus(instituteZoneObject.optString("inst_status", ""));
                                    instituteZoneModel.setZoneName(instituteZoneObject.optString("zone_name", ""));
                                    instituteZoneModel.setIsChecked(false);
                                    alInstituteZones.add(instituteZoneModel);
                                }

                                // The zone panels appear only when at least one zone was parsed.
                                // When success is not "1" or there are no zones, the panels stay
                                // hidden, but the continue button below is still shown.
                                if (llNotificationInformation.getVisibility() == View.GONE) {
                                    llNotificationInformation.setVisibility(View.VISIBLE);
                                    llNotificationGroup.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // The raw body is saved whenever ZoneDetail is present, whatever its
                        // success flag says.
                        Preferences.setPreference(SelectOrganizationActivity.this, "zone_array_list", result);
                    }
                    btnContinue.setVisibility(View.VISIBLE);
                    // A fresh adapter is set each time. It reads alInstituteZones directly, so it
                    // shows the list just built.
                    instituteZoneAdapter = new InstituteZoneAdapter();
                    lvNotificationGroups.setAdapter(instituteZoneAdapter);

                } catch (Exception e) {
                }
            } else if (Request_id == Consts.FETCH_INSTITUTE_DETAIL_ASYNCTASK_ID) {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    // All branding values come from the first InstitutionDetail element. A missing
                    // key stops the writes at that point and keeps the values already stored.
                    if (mainObject.has("InstitutionDetail")) {
                        JSONArray instituteDetail = mainObject.getJSONArray("InstitutionDetail");
                        Preferences.setPreference(this, PrefEntity.CUSTOM_TITLE, instituteDetail.getJSONObject(0).getString("customtitle_app"));
                        Preferences.setPreference(this, PrefEntity.CUSTOM_WELCOME, instituteDetail.getJSONObject(0).getString("custom_welcome"));
                        Preferences.setPreference(this, PrefEntity.COLOR_HEADER_R, instituteDetail.getJSONObject(0).getString("R"));
                        Preferences.setPreference(this, PrefEntity.COLOR_HEADER_G, instituteDetail.getJSONObject(0).getString("G"));
                        Preferences.setPreference(this, PrefEntity.COLOR_HEADER_B, instituteDetail.getJSONObject(0).getString("B"));
                        Preferences.setPreference(this, PrefEntity.COLOR_TEXT_R, instituteDetail.getJSONObject(0).getString("R_text"));
                        Preferences.setPreference(this, PrefEntity.COLOR_TEXT_G, instituteDetail.getJSONObject(0).getString("G_text"));
                        Preferences.setPreference(this, PrefEntity.COLOR_TEXT_B, instituteDetail.getJSONObject(0).getString("B_text"));
                        Preferences.setPreference(this, PrefEntity.SERVER_URL, instituteDetail.getJSONObject(0).getString("server_url"));
                        Preferences.setPreference(this, PrefEntity.SERVER_IMAGE_URL, instituteDetail.getJSONObject(0).getString("logo"));
                        Preferences.setPreference(this, "android_header_logo", instituteDetail.getJSONObject(0).getString("android_header_logo"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //--------------Login Check--------------
                    if (Preferences.getPreference_boolean(this, PrefEntity.IS_LOGIN) || getIntent().getBooleanExtra("IS_FROM_INSTITUTE", false)) {
                        // This sits in the finally block, so it runs whether or not parsing
                        // succeeded, and every detail response that reaches here moves the screen
                        // on. A logged-in user, or a caller that passed IS_FROM_INSTITUTE, gets
                        // RESULT_OK and returns to the caller. Everyone else goes to
                        // RegisterActivity with a slide animation.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Intent iRegistration = new Intent(this, RegisterActivity.class);
                        startActivity(iRegistration);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                }
            } else if (Request_id == Consts.CHECK_APP_VERSION) {
                // A null or empty body goes straight back to startApp. Versions are compared as
                // exact strings, so for example 1.4 against 1.4.0 counts as different and opens
                // the update dialog. When latest_version is absent, nothing further happens.
                if (result != null && result.toString().length() > 0) {

                    JSONObject mainObject = new JSONObject(result);
                    Log.e("app result", result);
                    if (mainObject.has("latest_version")) {
                        latestLiveAppVersion = mainObject.getString("latest_version");

                        if (!latestLiveAppVersion.equals(current_version)) {
                            showPopupForRateApp();
                        } else {
                            startApp();
                        }
                    }
                    System.out.println("app version is " + mainObject);
                }else {

                    startApp();
                }
            } else if (Request_id == Consts.CHECK_NOISE_VOLUME) {

                try {
                    // Each value is read with getString, so the first missing key stops the writes
                    // after it. crime_map_title is also written by the UPDATE_USER branch, and
                    // whichever response is handled last decides the stored value.
                    JSONObject jsonObject = new JSONObject(result);

                    Preferences.setPreference(SelectOrganizationActivity.this, "decible_level", jsonObject.getString("decible_level"));
                    Preferences.setPreference(SelectOrganizationActivity.this, "run_feature_every_seconds", jsonObject.getString("run_feature_every_seconds"));
                    Preferences.setPreference(SelectOrganizationActivity.this, "run_feature_for_seconds", jsonObject.getString("run_feature_for_seconds"));
                    Preferences.setPreference(SelectOrganizationActivity.this, "on_off_val", jsonObject.getString("on_off_val"));
                    Preferences.setPreference(SelectOrganizationActivity.this, "admin_val", jsonObject.getString("admin_val"));

                    Preferences.setPreference(SelectOrganizationActivity.this, "crime_map_title", jsonObject.getString("crime_map_title"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Request_id == Consts.CHECK_NOTIFICATION) {
                try {

                    // This response is a bare JSON array. Only the chat count of its first element
                    // is kept, stored as an int.
                    JSONArray jsonArray = new JSONArray(result);

                    Log.v("Notification list", result);
                    Preferences.setPreference_int(SelectOrganizationActivity.this, "notification_chat_count", jsonArray.getJSONObject(0).getInt("chat"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Request_id == Consts.UPDATE_USER) {
                try {
                    JSONArray userarray = new JSONArray(result);
                    // success is compared case-insensitively to "1". Any other value leaves every
                    // stored user setting untouched.
                    if (userarray.getJSONObject(0).getString("success").equalsIgnoreCase("1")) {

                        // A successful response without user_id stores USER_ID as "0".
                        if (userarray.getJSONObject(0).has("user_id")) {
                            Preferences.setPreference(this, PrefEntity.USER_ID, userarray.getJSONObject(0).getString("user_id"));
                        } else {
                            Preferences.setPreference(this, PrefEntity.USER_ID, "0");
                        }

                        // Inside app_setting most values use optString with defaults. However,
                        // service_tips, tips, campus_resources and request_transport are read with
                        // getJSONObject and getString. If one is missing, the exception skips
                        // every write after it, including custom_app_title.
                        if (userarray.getJSONObject(0).has("app_setting")) {
                            JSONObject jsonObjectappsetting=userarray.getJSONObject(0).getJSONObject("app_setting");
                            if(jsonObjectappsetting.has("lending_page")){
                                Preferences.setPreference(this, "application_name", jsonObjectappsetting.getString("lending_page"));
                            }
                            Preferences.setPreference(this, "shuttle_lable_custom", jsonObjectappsetting.optString("shuttle_label", ""));
                            Preferences.setPreference(this, "shuttle_label", jsonObjectappsetting.optString("shuttle_label", ""));

                            // bus_live_btn defaults to No when absent, while the other keys here
                            // default to empty text.
                            Preferences.setPreference(this, "is_bus_live_button_enable", jsonObjectappsetting.optString("bus_live_btn", "No"));
                            Preferences.setPreference(this, "live_view_option", jsonObjectappsetting.optString("live_view_opt", ""));
                            Preferences.setPreference(this, "live_view_url", jsonObjectappsetting.optString("live_view_url", ""));

                            JSONObject jsonObject_service_tips = jsonObjectappsetting.getJSONObject("service_tips");
                            String servicetips_lable = jsonObject_service_tips.getString("label");
                            Preferences.setPreference(this, "service_tips", servicetips_lable);

                            JSONObject jsonObject_tips = jsonObjectappsetting.getJSONObject("tips");
                            String tips_lable = jsonObject_tips.getString("label");
                            Preferences.setPreference(this, "tips", tips_lable);

                            JSONObject jsonObject_campus_resources = jsonObjectappsetting.getJSONObject("campus_resources");
                            String campus_resources_lable = jsonObject_campus_resources.getString("label");
                            Preferences.setPreference(this, "campus_resources", campus_resources_lable);

                            JSONObject jsonObject_request_transport = jsonObjectappsetting.getJSONObject("request_transport");
                            String request_transport_lable = jsonObject_request_transport.getString("label");
                            Preferences.setPreference(this, "request_transport", request_transport_lable);

                            Preferences.setPreference(this, "app_setting_emergency_procedure", jsonObjectappsetting.optString("emergency_procedures", ""));
                            Preferences.setPreference(this, "app_setting_emergency_url_option", jsonObjectappsetting.optString("emergency_url_opt", ""));
                            Preferences.setPreference(this, "app_setting_emergency_url", jsonObjectappsetting.optString("emergency_url", ""));
                            Preferences.setPreference(this, "get_help_label", jsonObjectappsetting.optString("get_help_label", ""));
                            Preferences.setPreference(this, "app_setting_crime_map", jsonObjectappsetting.optString("crime_map", ""));
                            Preferences.setPreference(this, "crime_map_title", jsonObjectappsetting.optString("crime_map_title", ""));
                            Preferences.setPreference(this, "app_setting_crime_map_url_option", jsonObjectappsetting.optString("crime_map_url_opt", ""));
                            Preferences.setPreference(this, "app_setting_crime_map_url", jsonObjectappsetting.optString("crime_map_url", ""));
                            Preferences.setPreference(this, "school_size", jsonObjectappsetting.optString("school_size", ""));
                            Preferences.setPreference(this, "shuttle_view", jsonObjectappsetting.optString("shuttle_view", ""));

                            Preferences.setPreference(this, "shuttle_url", jsonObjectappsetting.optString("shuttle_url", ""));

                            Preferences.setPreference(this, "android_header_logo", jsonObjectappsetting.optString("android_header_logo", ""));
                            Preferences.setPreference(this, "get_help_label", jsonObjectappsetting.optString("get_help_label", ""));
                        }
                        // customtitle_app is required. Without it the JSONException ends the
                        // branch after the earlier writes.
                        Preferences.setPreference(this, "custom_app_title", userarray.getJSONObject(0).getString("customtitle_app"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
        } finally {
            // Reached for every request id, including after exceptions swallowed above. For
            // example, malformed JSON in the version branch lands in the outer catch and still
            // dismisses the dialog here.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then posts the fixed AllInstitution query.
     * The success path dismisses the dialog and parses under FETCH_INSTITUTE_LIST_ASYNCTASK_ID.
     * The error path dismisses it and shows a generic toast. When offline, only a toast appears
     * and the list stays empty.
     */
    private void fetchInstituteList() {
        if (CommonUtils.isNetworkAvailable(this)) {
            progressDialog = new Dialog(SelectOrganizationActivity.this, R.style.TransparentProgressDialog);
            // The no-title feature must be requested before setContentView is called on the
            // dialog.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            String url = "http://api.alertdesk.example/api/911_cellular.php?api_name=AllInstitution";
            Log.v("Institute list", url);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    onTaskCompleted(response, Consts.FETCH_INSTITUTE_LIST_ASYNCTASK_ID);

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ToastUtils(SelectOrganizationActivity.this).showToast(getString(R.string.something_wrong_alert));

                }
            });

            // HttpURLConnection.setFollowRedirects changes a static, process-wide default. It
            // applies to every HttpURLConnection created afterwards, not only to this request.
            HttpURLConnection.setFollowRedirects(true);


            AppController.getInstance().addToRequestQueue(strReq, "FETCH_INSTITUTE_LIST");
        } else {
            new ToastUtils(SelectOrganizationActivity.this).showToast(getResources().getString(R.string.check_internet_alert));
        }
    }

    /**
     * Needs INSTITUTE_SERVER_URL and INSTITUTE_ID from the list tap. The query is appended
     * directly because the saved URL already ends in a question mark. The zone parser then decides
     * whether the zone panels and the continue button appear.
     */
    private void fetchInstituteZones() {
        if (CommonUtils.isNetworkAvailable(this)) {
            progressDialog = new Dialog(SelectOrganizationActivity.this, R.style.TransparentProgressDialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            String url = Preferences.getPreference(this, PrefEntity.INSTITUTE_SERVER_URL) + "api_name=getZone&inst_id=" + Preferences.getPreference(this, PrefEntity.INSTITUTE_ID);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    onTaskCompleted(response, Consts.FETCH_INSTITUTE_ZONE_ASYNCTASK_ID);

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ToastUtils(SelectOrganizationActivity.this).showToast(getString(R.string.something_wrong_alert));

                }
            });

            AppController.getInstance().addToRequestQueue(strReq, "FETCH_INSTITUTE_ZONE");
        } else {
            new ToastUtils(SelectOrganizationActivity.this).showToast(getResources().getString(R.string.check_internet_alert));
        }
    }

    /**
     * Follows the same pattern as the zone fetch but with api_name AllInst_id. Its result handler
     * always finishes this activity, so a successful response here is the last step on this
     * screen.
     */
    private void fetchInstituteDetail() {
        if (CommonUtils.isNetworkAvailable(this)) {
            progressDialog = new Dialog(SelectOrganizationActivity.this, R.style.TransparentProgressDialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            String url = Preferences.getPreference(this, PrefEntity.INSTITUTE_SERVER_URL) + "api_name=AllInst_id&inst_id=" + Preferences.getPreference(this, PrefEntity.INSTITUTE_ID);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    onTaskCompleted(response, Consts.FETCH_INSTITUTE_DETAIL_ASYNCTASK_ID);

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ToastUtils(SelectOrganizationActivity.this).showToast(getString(R.string.something_wrong_alert));
                }
            });

            AppController.getInstance().addToRequestQueue(strReq, "FETCH_INSTITUTE_DETAIL");
        } else {
            new ToastUtils(SelectOrganizationActivity.this).showToast(getResources().getString(R.string.check_internet_alert));
        }
    }

    /**
     * Builds two Location objects whose provider strings serve only as labels. It returns
     * distanceTo, which gives metres as a float that is widened to double.
     */
    private double distance(double lat1, double lng1, double lat2, double lng2) {


        Location locationA = new Location("Current Location");

        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);

        Location locationB = new Location("Institute Location");

        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);

        return locationA.distanceTo(locationB);
    }

    /**
     * The work is posted with a 2000 ms delay on a Handler created on the calling thread's looper,
     * here the main thread. register is called only when no registration id is stored yet. The
     * delayed runnable never writes regId, so the method returns its initial value.
     */
    private String GCMRegister() {
        String regId = "";
        try {
            final Handler handlerBulletin = new Handler();
            handlerBulletin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GCMRegistrar.checkDevice(SelectOrganizationActivity.this);
                    GCMRegistrar.checkManifest(SelectOrganizationActivity.this);
                    if (GCMRegistrar.getRegistrationId(SelectOrganizationActivity.this).equals("")) {
                        GCMRegistrar.register(SelectOrganizationActivity.this, Consts.GCM_SENDER_ID);
                        GCMRegistrar.getRegistrationId(SelectOrganizationActivity.this);
                    }
                }
            }, 2000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return regId;
    }

    //----------------------------- Inner Classes -----------------------------

    private class InstituteListadapter extends BaseAdapter {

        // Declare Variables
        Context mContext;
        LayoutInflater inflater;
        /**
         * instituteList is the list object passed in, alInstitutes at the only call site.
         * arraylist is a separate copy taken at construction, used as the full set when filtering.
         */
        private List<InstituteModel> instituteList = null;
        private ArrayList<InstituteModel> arraylist;


        public InstituteListadapter(Context context, List<InstituteModel> instituteList) {
            mContext = context;
            this.instituteList = instituteList;
            inflater = LayoutInflater.from(mContext);
            arraylist = new ArrayList<InstituteModel>();
            arraylist.addAll(instituteList);
        }

        @Override
        public int getCount() {
            // Counts the shared alInstitutes, so after a filter the count follows the filtered
            // list.
            return alInstitutes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InstituteViewHolder instituteViewHolder = null;

            // Rows are inflated once and reused through the view holder kept in the tag. The check
            // mark is set on every bind because a recycled row may still show it from another
            // position.
            if (convertView == null) {
                instituteViewHolder = new InstituteViewHolder();

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_organization, null);

                instituteViewHolder.tvOrganizationName = (TextView) convertView.findViewById(R.id.tv_organization_name);
                instituteViewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);

                convertView.setTag(instituteViewHolder);

            } else {
                instituteViewHolder = (InstituteViewHolder) convertView.getTag();
            }
            if (alInstitutes != null && alInstitutes.size() > 0) {
                InstituteModel instituteModel = alInstitutes.get(position);
                instituteViewHolder.tvOrganizationName.setText(instituteModel.getInstituteName());
                if (selectedInstitutePosition != -1 && selectedInstitutePosition == position) {
                    instituteViewHolder.ivCheck.setVisibility(View.VISIBLE);
                } else {
                    instituteViewHolder.ivCheck.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        // Filter Class
        public void filter(String charText) {
            // Rebuilds alInstitutes from the snapshot by case-insensitive substring match in the
            // default locale. For example, with North Campus and South Hall, the text nor keeps
            // only North Campus, and empty text restores every institute in sorted order.
            // selectedInstitutePosition is left as it is, so the check mark follows the index
            // rather than the institute.
            charText = charText.toLowerCase(Locale.getDefault());
            alInstitutes.clear();
            if (charText.length() == 0) {
                alInstitutes.addAll(arraylist);

            } else {
                for (InstituteModel wp : arraylist) {
                    if (wp.getInstituteName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        alInstitutes.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Holds one organization row's name text and check-mark image, stored as the row view's tag.
     */
    private class InstituteViewHolder {
        private TextView tvOrganizationName;
        private ImageView ivCheck;
    }

    /**
     * Reads alInstituteZones directly. A rebuilt list shows once a new adapter is set or
     * notifyDataSetChanged is called.
     */
    private class InstituteZoneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alInstituteZones.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            InstituteZoneViewHolder instituteZoneViewHolder = null;
            if (view == null) {
                instituteZoneViewHolder = new InstituteZoneViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_zone, null);
                instituteZoneViewHolder.llInstituteZone = (LinearLayout) view.findViewById(R.id.ll_institute_zone);
                instituteZoneViewHolder.tvInstituteZoneName = (TextView) view.findViewById(R.id.tv_zone_name);
                instituteZoneViewHolder.cbCheckStatus = (CheckBox) view.findViewById(R.id.cb_check_status);
                view.setTag(instituteZoneViewHolder);
            } else {
                instituteZoneViewHolder = (InstituteZoneViewHolder) view.getTag();
            }
            InstituteZoneModel instituteZoneModel = alInstituteZones.get(position);
            instituteZoneViewHolder.tvInstituteZoneName.setText(instituteZoneModel.getZoneName());
            // The listener is replaced before setChecked runs, so binding a recycled row only
            // writes this row's own flag back to its own model. If the old listener were still
            // attached, setChecked would copy this row's state into the zone the view showed
            // before.
            instituteZoneViewHolder.cbCheckStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // position is the final parameter captured by this listener, so the flag goes
                    // to the zone bound when the listener was created.
                    alInstituteZones.get(position).setIsChecked(b);
                }
            });
            instituteZoneViewHolder.cbCheckStatus.setChecked(instituteZoneModel.getIsChecked());
            final InstituteZoneViewHolder holder = instituteZoneViewHolder;
            // Tapping anywhere on the row toggles the checkbox. That fires the checkbox listener,
            // which updates the model.
            instituteZoneViewHolder.llInstituteZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.cbCheckStatus.isChecked()) {
                        holder.cbCheckStatus.setChecked(false);
                    } else {
                        holder.cbCheckStatus.setChecked(true);
                    }
                }
            });
            return view;
        }

    }


    private class InstituteZoneViewHolder {
        private LinearLayout llInstituteZone;
        private TextView tvInstituteZoneName;
        private CheckBox cbCheckStatus;

    }


    /**
     * Connection failures are ignored. No fixes then arrive, and institute distances stay unset.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Subscribes this activity to fixes at high accuracy, delivered to onLocationChanged. It
     * subscribes only when the client is connected and either fine or coarse location is granted.
     * An early call, such as from onRequestPermissionsResult before the connection completes,
     * simply returns.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(1000); // Update location every second
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }

        }
    }

    /**
     * Disconnects the location client whenever the activity stops. The catch covers a null client,
     * as on the logged-in path or when Play services are unavailable.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            mLocationClient.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Stores each fix as decimal strings under latitude and longitude. The institute list parser
     * reads these to compute distances, so a list loaded before the first fix gets no distances.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Preferences.setPreference(this, "latitude", String.valueOf(location.getLatitude()));
            Preferences.setPreference(this, "longitude", String.valueOf(location.getLongitude()));

        }
    }

    /**
     * Unsubscribes this activity from fused updates. The caller checks that the client is
     * connected first.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
    }

    /**
     * Shows an update prompt that cannot be cancelled. The update button opens the store listing
     * through ACTION_VIEW and leaves the dialog open. The other button dismisses the dialog and
     * resumes the normal flow through startApp.
     */
    public void showPopupForRateApp(){


        final Dialog dialog=new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.pop_version_check);

        final Button UpdateNow=(Button)dialog.findViewById(R.id.btn_update);

        final Button NotNow=(Button) dialog.findViewById(R.id.btn_cancle);

        UpdateNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String url = "https://play.google.com/store/apps/details?id=com.nordeto";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        NotNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

                startApp();
            }
        });


        dialog.show();
    }
}
