/*
 * Builds a services screen inside a dashboard activity and turns taps into phone calls, map
 * screens, browser links and fragment changes. onCreateView picks one of two layouts from the
 * stored "application_name". For "interface5" it fills a two-column grid from stored status flags
 * and adds a bottom bar. Otherwise it binds fixed image buttons and labels them from plain and
 * JSON-encoded preferences. onClick and the grid callback dispatch each tap, mostly after a 100 ms
 * Handler delay, and the three network actions send Volley requests that show a non-cancelable
 * progress dialog, which their listeners dismiss. The host must be a BaseActivity, and navigation
 * casts it to MainDashBoardActivity, whose shared mFragmentManager and mFragmentTransaction fields
 * are overwritten before each replace.
 */
package com.nordeto.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.interfaces.OnServiceMenuClickListener;
import com.nordeto.model.ServiceTipGridAdapter;
import com.nordeto.model.ServiceTipsMenu;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.BasicMapDemoActivity;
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
 * One onClick serves every view registered with setOnClickListener(this). Fields for views of the
 * layout that was not inflated stay null, so their branches in onClick never match a real view.
 */
public class ServicesTipsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = ServicesTipsFragment.class.getSimpleName();
    /**
     * Root of whichever layout onCreateView inflated. interfaceFiveDetails looks its views up
     * through it, so it must be assigned before that method runs.
     */
    View mView;
    TextView tv1_crime_map, tv1_select_map;
    ImageView iv_define_request_transport, iv_crime_map, iv_select_importantnumber;
    ImageView ivEmeregencyCall;
    /**
     * Spinner for the notification reset request. Only resetNotificationCounterValue and its
     * listeners use it.
     */
    private Dialog mProgressDialog;
    /**
     * Spinner shared by the transport-number and resources-status requests. Each listener
     * dismisses whatever dialog this field points at when the response arrives.
     */
    private Dialog progressDialog;
    ImageView iv_notification, iv_profile, iv_share;
    /**
     * Filled from the "notifications" array of the reset response, together with the three String
     * arrays below, which are sized to that array's length.
     */
    JSONArray notifiCationArray;
    ArrayList<String> notificationdisplay = new ArrayList<String>();
    /**
     * Text form of the stored "notification_chat_count". It is set when the grid is built and
     * again after a successful reset.
     */
    String notification_list;
    String[] type, date, notification_id;
    LinearLayout llBottomUI;
    LinearLayout llGetHelp;
    private RecyclerView rvServiceTypeMenu;
    /**
     * Backs the grid adapter. The list is a field that outlives the view, so interfaceFiveDetails
     * clears it before adding entries; otherwise a recreated view would show each tile twice.
     */
    List<ServiceTipsMenu> serviceTipsMenuList = new ArrayList<>();
    ServiceTipGridAdapter serviceTipGridAdapter;
    TextView tvNotificationCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host's header shows the text title and hides the image title here. onActivityCreated
        // may show the image title again when a logo URL is stored.
        super.onCreateView(inflater, container, savedInstanceState);
        ((BaseActivity) getActivity()).tvScreenTitle.setText(getString(R.string.serviceTips));
        ((BaseActivity) getActivity()).tvScreenTitle.setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.GONE);
        // compareTo(...) == 0 requires an exact, case-sensitive match. Any other value, including
        // "interface3", takes the standard layout below.
        if (Preferences.getPreference(getActivity(), "application_name").compareTo("interface5") == 0) {
            // Grid layout. Only the emergency button, bottom bar and grid exist here, so the
            // standard-layout button fields remain null.
            mView = inflater.inflate(R.layout.fragment_interface_five_service_tips, container, false);
            ivEmeregencyCall = (ImageView) mView.findViewById(R.id.iv_emeregencycall);
            llBottomUI = (LinearLayout) mView.findViewById(R.id.ll_bottomUI);
            rvServiceTypeMenu = (RecyclerView) mView.findViewById(R.id.rv_service_type_menu);
            ivEmeregencyCall.setOnClickListener(this);
            // Called only after mView is assigned, because it finds the help row, grid and bottom
            // bar icons through it.
            interfaceFiveDetails();
        } else {
            // Standard layout with three fixed image buttons. The interface5-only fields such as
            // ivEmeregencyCall, llGetHelp and the bottom bar icons stay null.
            mView = inflater.inflate(R.layout.fragment_service_tips, container, false);
            iv_define_request_transport = (ImageView) mView.findViewById(R.id.iv_define_request_transport);
            iv_define_request_transport.setOnClickListener(this);
            iv_crime_map = (ImageView) mView.findViewById(R.id.iv_crime_map);
            iv_crime_map.setOnClickListener(this);
            iv_select_importantnumber = (ImageView) mView.findViewById(R.id.iv_select_importantnumber);
            iv_select_importantnumber.setOnClickListener(this);
            // The crime map caption is bound by the tv1_crime_map id. Its text comes from
            // "shuttle_label" for interface3 and from "crime_map_title" for every other value.
            tv1_select_map = (TextView) mView.findViewById(R.id.tv1_crime_map);
            tv1_select_map.setOnClickListener(this);
            if (Preferences.getPreference(getActivity(), "application_name").equals("interface3")) {
                Log.v("custom title", Preferences.getPreference(getActivity(), "shuttle_lable_custom"));
                String crime_map_title = Preferences.getPreference(getActivity(), "shuttle_label");
                tv1_select_map.setText(crime_map_title);
            } else {
                String crime_map_title = Preferences.getPreference(getActivity(), "crime_map_title");
                Log.e("crime_map title", crime_map_title);
                tv1_select_map.setText(crime_map_title);
            }
            ((TextView) mView.findViewById(R.id.tv1_define_request_transport)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
            tv1_select_map.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
            ((TextView) mView.findViewById(R.id.tv1_select_importantnumber)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());

            // The settings read below are stored as JSON text. If one is absent or malformed, the
            // JSONObject constructor throws, the trace is printed, and every label or visibility
            // change after the failing statement keeps the layout's default.
            try {
                // interface3 reads plain string preferences. Other layouts read the "label" field
                // of a JSON setting, and optString falls back to "" when that field is missing.
                if (Preferences.getPreference(getActivity(), "application_name").equals("interface3")) {
                    ((TextView) mView.findViewById(R.id.tv1_select_importantnumber)).setText(Preferences.getPreference(getActivity(), "campus_resources"));
                    ((TextView) mView.findViewById(R.id.tv1_define_request_transport)).setText(Preferences.getPreference(getActivity(), "request_transport"));

                } else {
                    ((TextView) mView.findViewById(R.id.tv1_select_importantnumber)).setText(new JSONObject(Preferences.getPreference(getActivity(), "app_setting_campus_resources")).optString("label", ""));
                    // The resources label is also written back under "view_emrgency", so that
                    // preference holds the same text shown on screen.
                    Preferences.setPreference(getActivity(), "view_emrgency", new JSONObject(Preferences.getPreference(getActivity(), "app_setting_campus_resources")).optString("label", ""));
                    ((TextView) mView.findViewById(R.id.tv1_define_request_transport)).setText(new JSONObject(Preferences.getPreference(getActivity(), "app_setting_request_transport")).optString("label", ""));
                }
                // "status" defaults to "1" when missing, so the resources icon and caption stay
                // visible unless the setting holds another value. For example, {"status":"0"}
                // hides both. This check runs for interface3 as well.
                if (new JSONObject(Preferences.getPreference(getActivity(), "app_setting_campus_resources")).optString("status", "1").compareTo("1") == 0) {
                    iv_select_importantnumber.setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.tv1_select_importantnumber)).setVisibility(View.VISIBLE);
                } else {
                    iv_select_importantnumber.setVisibility(View.GONE);
                    ((TextView) mView.findViewById(R.id.tv1_select_importantnumber)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Returns the layout inflated in whichever branch ran.
        return mView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The host's own notification badge and bell are hidden for this screen, and its back text
        // is shown instead.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).tvScreenBack.setVisibility(View.VISIBLE);
        // The color is applied only when a non-empty value is stored. Color.parseColor accepts
        // forms such as "#FF0000" or "#80FF0000" and throws IllegalArgumentException for text it
        // cannot parse.
        if (Preferences.getPreference(getActivity(), "back_button_color") != null && !TextUtils.isEmpty(Preferences.getPreference(getActivity(), "back_button_color"))) {
            ((BaseActivity) getActivity()).tvScreenBack.setTextColor(Color.parseColor(Preferences.getPreference(getActivity(), "back_button_color")));
        }
        ((BaseActivity) getActivity()).tvScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back delegates to the activity, which pops this fragment's back stack entry when
                // one exists.
                getActivity().onBackPressed();
            }
        });
        // A non-empty logo URL makes the header image visible again and loads it through the
        // Universal Image Loader singleton. An empty value leaves the image hidden, as
        // onCreateView set it.
        String url = Preferences.getPreference(getActivity(), "android_header_logo");
        if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(), "android_header_logo"))) {
            ((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url, ((BaseActivity) getActivity()).ivScreenTitle);
        }


    }

    /**
     * Builds the interface5 grid and bottom bar. Tiles are added in a fixed order (transport,
     * crime map, shuttle), and each appears only when its flag equals "1".
     */
    private void interfaceFiveDetails() {
        serviceTipsMenuList.clear();
        llGetHelp = (LinearLayout) mView.findViewById(R.id.ll_gethelp);
        llGetHelp.setOnClickListener(this);
        Log.e("aganecu url", Preferences.getPreference(getActivity(), "agency_name"));
        // compareToIgnoreCase("1") == 0 matches only the text "1". For example, request_status
        // "1", app_setting_crime_map "0" and shuttle_status "1" give two tiles, transport then
        // shuttle.
        if (Preferences.getPreference(getActivity(), "request_status").compareToIgnoreCase("1") == 0) {
            serviceTipsMenuList.add(new ServiceTipsMenu(Preferences.getPreference(getActivity(), "request_transport"), "ServiceTypeRequestTransport", R.drawable.color_escort));
        }
        if (Preferences.getPreference(getActivity(), "app_setting_crime_map").compareToIgnoreCase("1") == 0) {
            serviceTipsMenuList.add(new ServiceTipsMenu(Preferences.getPreference(getActivity(), "crime_map_title"), "ServiceTypeCrimeMap", R.drawable.color_map));
        }
        if (Preferences.getPreference(getActivity(), "shuttle_status").compareToIgnoreCase("1") == 0) {
            serviceTipsMenuList.add(new ServiceTipsMenu(Preferences.getPreference(getActivity(), "shuttle_label"), "ServiceTypeShuttle", R.drawable.color_shuttle));
        }
        // Two columns, filled row by row. With three tiles, the third sits alone on a second row.
        GridLayoutManager newGridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        // The adapter reports the tapped entry. Dispatch goes by the type string given when the
        // entry was created, not by its label.
        serviceTipGridAdapter = new ServiceTipGridAdapter(getActivity(), serviceTipsMenuList, new OnServiceMenuClickListener() {
            @Override
            public void onClickServiceMenu(final ServiceTipsMenu serviceTipsMenu) {
                // The grid's transport tile uses the same request as the standard layout's
                // transport button.
                if (serviceTipsMenu.getMenuType().compareToIgnoreCase("ServiceTypeRequestTransport") == 0) {
                    // A Handler created here posts to the main thread's looper, so the action runs
                    // on the UI thread 100 ms after the tap, like the other delayed actions in
                    // this fragment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getRequestTransportNumber();
                        }
                    }, 100);
                } else if (serviceTipsMenu.getMenuType().compareToIgnoreCase("ServiceTypeCrimeMap") == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // "internal" opens the in-app map activity with a title extra and a
                            // slide-up transition. "external" hands the URL to another app, and
                            // any other stored value makes the tap do nothing.
                            if (Preferences.getPreference(getActivity(), "app_setting_crime_map_url_option").compareTo("internal") == 0) {
                                Intent mIntent = new Intent(getActivity(), BasicMapDemoActivity.class);
                                mIntent.putExtra("title", getString(R.string.crimeMap));
                                startActivity(mIntent);
                                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                            } else if (Preferences.getPreference(getActivity(), "app_setting_crime_map_url_option").compareTo("external") == 0) {
                                Log.e("external part", "external part");
                                // A stored crime map URL without a scheme gets "http://" in front,
                                // as in the tile path below.
                                String url = Preferences.getPreference(getActivity(), "app_setting_crime_map_url");
                                Bundle mBundle = new Bundle();
                                String updated_url = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
                                mBundle.putString("URL", updated_url);
                                mBundle.putString("Identity", "chat");
                                ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                                ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                                // ACTION_VIEW with an http or https URI lets the system pick an
                                // app, typically a browser, to open the page.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(updated_url));
                                getActivity().startActivity(i);
                            }
                        }
                    }, 100);
                } else if (serviceTipsMenu.getMenuType().compareToIgnoreCase("ServiceTypeShuttle") == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // "internal" swaps the shuttle list into the main container with slide
                            // animations. Adding the swap to the back stack means Back returns to
                            // this screen. "external" opens the stored URL in another app.
                            if (Preferences.getPreference(getActivity(), "shuttle_view").compareTo("internal") == 0) {
                                ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                                ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                                ShuttleItemListFragment mShuttleItemListFragment = new ShuttleItemListFragment();
                                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mShuttleItemListFragment, ShuttleItemListFragment.TAG);
                                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(ShuttleItemListFragment.TAG);
                                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                            } else if (Preferences.getPreference(getActivity(), "shuttle_view").compareTo("external") == 0) {

                                // A stored "shuttle_url" without a scheme gets "http://" in front,
                                // as the crime map's does.
                                String url = "http://";
                                if (Preferences.getPreference(getActivity(), "shuttle_url").startsWith(url) || Preferences.getPreference(getActivity(), "shuttle_url").startsWith("https://")) {
                                    url = Preferences.getPreference(getActivity(), "shuttle_url");
                                } else {
                                    url = url + Preferences.getPreference(getActivity(), "shuttle_url");
                                }
                                Log.e("Map url is", url);
                                Bundle mBundle = new Bundle();
                                mBundle.putString("URL", url);
                                ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                                ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                getActivity().startActivity(i);

                            }
                        }
                    }, 100);

                }
            }
        });
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip relayout on item changes.
        rvServiceTypeMenu.setLayoutManager(newGridLayoutManager);
        rvServiceTypeMenu.setHasFixedSize(true);
        rvServiceTypeMenu.setAdapter(serviceTipGridAdapter);
        // The stored integer becomes text, so a count of 0 reads "0" and hides the host badge.
        // Because onActivityCreated runs after this and always hides that badge, the count left
        // visible is tvNotificationCount in the bottom bar.
        notification_list = String.valueOf(Preferences.getPreference_int(getActivity(), "notification_chat_count"));
        if (notification_list.equals("0")) {
            ((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
        } else {
            ((BaseActivity) getActivity()).tvgetNotification.setText(notification_list);
        }


        // The bottom bar icons exist only in the interface5 layout, so they are bound here rather
        // than in onCreateView. In the standard layout these fields stay null.
        llBottomUI.setVisibility(View.VISIBLE);
        iv_notification = (ImageView) mView.findViewById(R.id.iv_notification);
        iv_notification.setOnClickListener(this);
        tvNotificationCount = (TextView) mView.findViewById(R.id.tv_notification_count);
        tvNotificationCount.setText(notification_list);
        iv_profile = (ImageView) mView.findViewById(R.id.iv_profile);
        iv_share = (ImageView) mView.findViewById(R.id.iv_share);
        iv_profile.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Preferences.getPreference(getActivity(), "application_name").compareTo("interface5") == 0) {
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
     * Matches the tapped view by reference against the fields. A field of the layout that was not
     * inflated is null and cannot equal v.
     */
    @Override
    public void onClick(View v) {
        // Both help entry points set "PANIC_ENTRY" to "3" before navigating. "small_school" as the
        // stored size leads to GetEmrgencyFragment, and any other value leads to
        // CallPublicSafetyFragment.
        if (v == ivEmeregencyCall) {
            String school_size = Preferences.getPreference(getActivity(), "school_size");
            Log.e("school_size", school_size);

            if (school_size.equals("small_school")) {
                Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
                ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                GetEmrgencyFragment mGetEmrgencyFragment = new GetEmrgencyFragment();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mGetEmrgencyFragment, GetEmrgencyFragment.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(GetEmrgencyFragment.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
            } else {
                Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
                ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                CallPublicSafetyFragment mCallPublicSafetyFragment = new CallPublicSafetyFragment();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mCallPublicSafetyFragment, CallPublicSafetyFragment.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(CallPublicSafetyFragment.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
            }
        } else if (v == llGetHelp) {
            String school_size = Preferences.getPreference(getActivity(), "school_size");
            Log.e("school_size", school_size);

            if (school_size.equals("small_school")) {
                Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
                ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                GetEmrgencyFragment mGetEmrgencyFragment = new GetEmrgencyFragment();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mGetEmrgencyFragment, GetEmrgencyFragment.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(GetEmrgencyFragment.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
            } else {
                Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
                ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                CallPublicSafetyFragment mCallPublicSafetyFragment = new CallPublicSafetyFragment();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mCallPublicSafetyFragment, CallPublicSafetyFragment.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(CallPublicSafetyFragment.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
            }
        } else if (v == iv_notification) {
            // The light bell gives immediate feedback. After 100 ms it reverts to the dark bell,
            // and the stored "EMPTY_LIST" flag then decides between fetching notifications and
            // showing a toast.
            iv_notification.setImageResource(R.drawable.light_bell);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_notification.setImageResource(R.drawable.dark_bell);

                    // The returned Boolean is unboxed in the test below, so that test needs a
                    // non-null value.
                    Boolean check_empty = Preferences.getPreference_boolean(getActivity(), "EMPTY_LIST");
                    Log.i("notification falg", "notification falg" + check_empty);
                    if (!check_empty) {
                        resetNotificationCounterValue();

                    } else {
                        Toast.makeText(getActivity(), "There are currently no messages to view.", Toast.LENGTH_SHORT).show();

                    }
                }
            }, 100);

        } else if (v == iv_profile) {

            // The profile fragment receives "form" = "profile" as an argument.
            // IS_FROM_CHANGE_INSTITUTE is set to true before the fragment is committed.
            Bundle mBundle = new Bundle();
            mBundle.putString("form", "profile");
            ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
            ProfileFragment mProfileFragment = new ProfileFragment();
            Preferences.setPreference(getActivity(), PrefEntity.IS_FROM_CHANGE_INSTITUTE, true);
            mProfileFragment.setArguments(mBundle);
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mProfileFragment, ProfileFragment.TAG);
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(ProfileFragment.TAG);
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();

        } else if (v == iv_share) {

            final String appPackageName = "com.nordeto";

            // The message body is a store link built from the fixed package id.
            String Emailbody = "PlayStore Link\n" + "https://" + "play.google.com/store/apps/details?id=" + appPackageName;
            Intent i = new Intent(android.content.Intent.ACTION_SEND);

            // The message/rfc822 type steers the chooser toward email apps. When no app can take
            // the intent, startActivity throws ActivityNotFoundException, and the catch turns that
            // into a toast.
            i.setType("message/rfc822");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Link");
            i.putExtra(android.content.Intent.EXTRA_TEXT, Emailbody);
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == iv_define_request_transport) {

            // The button shows a pressed image for 100 ms, then gets its normal image back before
            // the action runs. The images depend on the stored layout name.
            if (Preferences.getPreference(getActivity(), "application_name").compareTo("interface5") == 0) {
                iv_define_request_transport.setImageResource(R.drawable.grey_escort);
            } else {
                iv_define_request_transport.setImageResource(R.drawable.request_transport_hover);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (Preferences.getPreference(getActivity(), "application_name").compareTo("interface5") == 0) {
                        iv_define_request_transport.setImageResource(R.drawable.color_escort);

                    } else {
                        iv_define_request_transport.setImageResource(R.drawable.emergency_call);
                    }

                    // Calls the transport contact endpoint and dials the returned number.
                    getRequestTransportNumber();
                }
            }, 100);
        } else if (v == iv_crime_map) {

            if (Preferences.getPreference(getActivity(), "application_name").compareTo("interface5") == 0) {
                iv_crime_map.setImageResource(R.drawable.grey_map);
            } else {
                iv_crime_map.setImageResource(R.drawable.new_appdesign_map_hover);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Preferences.getPreference(getActivity(), "application_name").compareTo("interface5") == 0) {
                        iv_crime_map.setImageResource(R.drawable.color_map);
                    } else {
                        iv_crime_map.setImageResource(R.drawable.new_appdesign_map);
                    }
                    if (Preferences.getPreference(getActivity(), "app_setting_crime_map_url_option").compareTo("internal") == 0) {
                        Intent mIntent = new Intent(getActivity(), BasicMapDemoActivity.class);
                        mIntent.putExtra("title", getString(R.string.crimeMap));
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    } else if (Preferences.getPreference(getActivity(), "app_setting_crime_map_url_option").compareTo("external") == 0) {
                        Log.e("external part", "external part");

                        String url = Preferences.getPreference(getActivity(), "app_setting_crime_map_url");
                        Bundle mBundle = new Bundle();
                        String updated_url;
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            updated_url = Preferences.getPreference(getActivity(), "app_setting_crime_map_url");
                            Log.e("Map url is", url);
                            mBundle.putString("URL", url);
                        } else {
                            updated_url = "http://" + Preferences.getPreference(getActivity(), "app_setting_crime_map_url");
                            Log.e("Map url is", updated_url);
                            mBundle.putString("URL", updated_url);
                        }

                        mBundle.putString("Identity", "chat");

                        ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(updated_url));
                        getActivity().startActivity(i);

                    }

                }
            }, 100);


        } else if (v == iv_select_importantnumber) {
            if (Preferences.getPreference(getActivity(), "application_name").compareTo("interface5") == 0) {
                iv_select_importantnumber.setImageResource(R.drawable.grey_shuttle);
            } else {
                iv_select_importantnumber.setImageResource(R.drawable.view_importantnumbers_hover);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Preferences.getPreference(getActivity(), "application_name").compareTo("interface5") == 0) {
                        iv_select_importantnumber.setImageResource(R.drawable.color_shuttle);
                    } else {
                        iv_select_importantnumber.setImageResource(R.drawable.service_importantnumber);
                    }
                    // "external" shows the stored resources URL inside ChatFragment, identified as
                    // "emergency_resources". Any other value asks the server whether the resource
                    // categories are active.
                    if (Preferences.getPreference(getActivity(), "app_setting_emergency_url_option").compareTo("external") == 0) {
                        String url = Preferences.getPreference(getActivity(), "app_setting_emergency_url");
                        Bundle mBundle = new Bundle();
                        mBundle.putString("URL", url);
                        mBundle.putString("Identity", "emergency_resources");
                        ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                        ChatFragment mChatFragment = new ChatFragment();
                        mChatFragment.setArguments(mBundle);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mChatFragment, ChatFragment.TAG);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(ChatFragment.TAG);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                    } else {
                        checkIsAppActive();
                    }


                }
            }, 100);
        }
    }

    /**
     * Runs only when CommonUtils reports a network. Offline, a toast appears and no dialog or
     * request is made.
     */
    public void resetNotificationCounterValue() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
            mProgressDialog.show();
            // The spinner cannot be dismissed by Back or an outside tap, so it stays until a
            // listener dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

            // LinkedHashMap keeps insertion order, so parameters are handed to getParamsToUrl in
            // the order they are put.
            LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
            mParams.put("api_name", "getNotificationRecors");
            mParams.put("inst_id", Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));
            mParams.put("user_id", Preferences.getPreference(getActivity(), PrefEntity.USER_ID));
            // The device id is used only when it is non-null, non-empty and not the literal text
            // "null". Otherwise "00000000" is sent as udid.
            if (CommonUtils.getDevId(getActivity()) != null && CommonUtils.getDevId(getActivity()).compareTo("") != 0 && CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
                mParams.put("udid", CommonUtils.getDevId(getActivity()));
                Log.e("udid value", CommonUtils.getDevId(getActivity()));
            } else {
                mParams.put("udid", "00000000");
            }
            // "reset" is the request type sent with this call.
            mParams.put("type", "reset");

            String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);

            // A POST whose parameters travel in the URL built above; no body is supplied.
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                public void onResponse(String response) {

                    try {
                        // The spinner is dismissed before parsing, so it closes even when the
                        // response fails to parse.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Log.v("Response ", response);
                        // An empty response is only logged. Nothing is stored and no screen opens.
                        if (response != null && !response.isEmpty()) {

                            JSONObject mainObject = new JSONObject(response);
                            // getInt throws JSONException when "Counter" is missing or not a
                            // number. The catch below then shows the generic error toast and
                            // stores nothing.
                            int counter = mainObject.getInt("Counter");
                            Log.i("Counter value", counter + "");
                            // Without a "notifications" key the counter is read but neither stored
                            // nor shown, and the list screen does not open.
                            if (mainObject.has("notifications")) {
                                notifiCationArray = mainObject.getJSONArray("notifications");
                                type = new String[notifiCationArray.length()];
                                date = new String[notifiCationArray.length()];
                                notification_id = new String[notifiCationArray.length()];
                                ArrayList<String> notificationtype = new ArrayList<String>();
                                ArrayList<String> notificationdate = new ArrayList<String>();
                                ArrayList<String> notificationid = new ArrayList<String>();

                                // Each key is copied only when present, so the three lists can
                                // differ in length. For example, if entry 1 of 3 lacks "date",
                                // notificationdate holds 2 items while date[1] stays null. The
                                // stored arrays are rewritten on every iteration and end up
                                // holding every value found.
                                for (int i = 0; i <= notifiCationArray.length() - 1; i++) {
                                    mainObject = notifiCationArray.getJSONObject(i);
                                    if (mainObject.has("type")) {
                                        type[i] = mainObject.getString("type");
                                        notificationtype.add(type[i]);
                                        Log.v("notificationtype value", "" + type[i]);
                                        Preferences.setPreference(getActivity(), "value", false);
                                        Preferences.setPreferenceArray(getActivity(), "notification_type", notificationtype);

                                    }

                                    if (mainObject.has("date")) {
                                        date[i] = mainObject.getString("date");
                                        notificationdate.add(date[i]);
                                        Preferences.setPreferenceArray(getActivity(), "notification_date", notificationdate);
                                    }
                                    if (mainObject.has("notification_id")) {
                                        notification_id[i] = mainObject.getString("notification_id");
                                        notificationid.add(notification_id[i]);
                                        Preferences.setPreferenceArray(getActivity(), "notification_id", notificationid);
                                    }
                                }


                                // The server's Counter replaces the stored count. The host badge
                                // shows the new value, and then the notification list activity
                                // opens.
                                Preferences.setPreference_int(getActivity(), "notification_chat_count", counter);
                                notification_list = String.valueOf(Preferences.getPreference_int(getActivity(), "notification_chat_count"));
                                ((BaseActivity) getActivity()).tvgetNotification.setText(notification_list);
                                Log.e("notification display value", "notification display value" + notificationdisplay.size());
                                Intent i = new Intent(getActivity(), NotificationList.class);
                                getActivity().startActivity(i);
                            }

                        } else {
                            Log.e("null response", "null response");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The spinner is dismissed first. The toast is skipped when the fragment is no
                    // longer attached, since getString and the toast both need an activity.
                    VolleyLog.e("", "Error: " + error.getMessage());
                    Log.e("Error in Response", "Error in Response");
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (getActivity() == null) return;
                    new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                }
            });

            // The request is added to the app-wide Volley queue under this tag.
            AppController.getInstance().addToRequestQueue(strReq, "SAFETY_CHECK_IN");
        } else {
            new ToastUtils(getActivity()).showToast(getActivity().getString(R.string.check_internet_alert));
        }

    }

    /**
     * this api call is used to get request transport number
     */
    private void getRequestTransportNumber() {
        if (CommonUtils.getDevId(getActivity()) != null && CommonUtils.getDevId(getActivity()).compareTo("") != 0 && CommonUtils.getDevId(getActivity()).compareTo("null") != 0) {
            CommonUtils.getDevId(getActivity());
        }
        String latitude = Preferences.getPreference(getActivity(), "latitude");
        String longitude = Preferences.getPreference(getActivity(), "longitude");
        if (latitude.compareTo("") == 0) {
        }

        if (longitude.compareTo("") == 0) {
        }


        // Stored in the shared progressDialog field, which the listeners below dismiss.
        progressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // The stored server URL must already end where a query parameter can follow, for example
        // with "?", because "api_name=" is appended to it directly.
        String URLGetRequestTransportNumber = Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL) + "api_name=request_transport_contact_num&inst_id=" + Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID);
        StringRequest strReqCheckApp = new StringRequest(Request.Method.POST, URLGetRequestTransportNumber, new Response.Listener<String>() {
            public void onResponse(String response) {
                // The raw response is logged only when the app's debug flag is set.
                if (Consts.IS_DEBUG)
                    Log.d("Log", "Response : " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject main = new JSONObject(response);
                    // Nothing happens when "contact" is absent. ACTION_CALL dials without user
                    // confirmation and needs the CALL_PHONE permission; a SecurityException or
                    // JSON error lands in the catch and is only printed.
                    if (main.has("contact")) {
                        Intent intentCallTransport = new Intent(Intent.ACTION_CALL);
                        intentCallTransport.setData(Uri.parse("tel:" + main.getString("contact")));
                        startActivity(intentCallTransport);
                    }

                } catch (Exception e) {
                    e.printStackTrace();


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("", "Error: " + error.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A detached fragment skips the toast after the spinner is dismissed.
                if (getActivity() == null) return;
                new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
            }
        });

        AppController.getInstance().addToRequestQueue(strReqCheckApp, "GET_REQUEST_TRANSPORT_NUMBER");
    }

    /**
     * Asks whether the emergency-response categories are active and opens one of two fragments
     * accordingly, recording the result in "is_app_active".
     */
    public void checkIsAppActive() {
        progressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Built the same way as the transport URL, by appending the query to the stored server
        // URL.
        String URLCheckApp = Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL) + "api_name=checkEmergencyResponseCatStatus&inst_id=" + Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID);
        Log.v("app is active or not url", URLCheckApp);
        StringRequest strReqCheckApp = new StringRequest(Request.Method.POST, URLCheckApp, new Response.Listener<String>() {
            public void onResponse(String response) {
                if (Consts.IS_DEBUG) {
                    Log.d("Log", "Response : " + response);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject main = new JSONObject(response);
                    // Only the exact text "Active" counts as active. Any other status, such as
                    // "Inactive", stores false and opens WhatToDoFragment. A missing "status"
                    // throws, is caught, and leaves the screen unchanged.
                    if (main.getString("status").compareTo("Active") == 0) {
                        Preferences.setPreference(getActivity(), "is_app_active", true);
                        ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                        WhatToDoCategoryFragment whatToDoCategoryFragment = new WhatToDoCategoryFragment();
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, whatToDoCategoryFragment, WhatToDoCategoryFragment.TAG);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(WhatToDoCategoryFragment.TAG);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                    } else {
                        Preferences.setPreference(getActivity(), "is_app_active", false);
                        ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                        WhatToDoFragment mWhatToDoFragment = new WhatToDoFragment();
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mWhatToDoFragment, WhatToDoFragment.TAG);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(WhatToDoFragment.TAG);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner closes and, when still attached, the fragment shows the
                // generic error toast. No preference is changed.
                VolleyLog.e("", "Error: " + error.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (getActivity() == null) return;
                new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
            }
        });

        // The request is added to the app-wide Volley queue under this tag.
        AppController.getInstance().addToRequestQueue(strReqCheckApp, "REGISTER_USER");
    }
}
