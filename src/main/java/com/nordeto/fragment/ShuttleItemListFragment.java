/*
 * Runs the shuttle search screen. Creating the view starts a request for the institute's bus
 * routes, and each field opens a dialog listing whatever has loaded so far. Picking a route clears
 * any earlier location choice and requests that route's locations, with their pickup times turned
 * from 24-hour to 12-hour text. Picking a location shows its info. Search then opens
 * ShuttleStopListFragment with that location's pickup times and bus id. The two requests share the
 * lists, the progress dialog and the request field, and a location request is only sent after a
 * route has been chosen from a loaded list.
 */
package com.nordeto.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.model.BusLocationListModel;
import com.nordeto.model.BusRouteListModel;
import com.nordeto.model.ShuttleStopModel;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * shuttle screen
 * */
public class ShuttleItemListFragment extends Fragment {
    public static final String TAG = ShuttleItemListFragment.class.getSimpleName();
    View mView;
    Button SearchButton;
    EditText SelectBusRouteEditText, SelectBusLocationEditText;
    TextView RouteDescriptionTextView;
    /**
     * Replaced by a new list each time a non-empty route response arrives. Row positions in the
     * route dialog match positions here, so a dialog index also selects the route id.
     */
    ArrayList<BusRouteListModel> mBusRouteList = new ArrayList<>();
    /**
     * Reset to a new list only when a route is picked; getBusLocationApi appends to it, so its
     * order follows the response order.
     */
    ArrayList<BusLocationListModel> mBusLocationList = new ArrayList<>();
    /**
     * Shared by both requests. Each request replaces it, and the response callbacks and onDestroy
     * dismiss whichever one is current.
     */
    private Dialog progressDialog;
    // The route or location request last sent; cancelled when the screen is destroyed
    private StringRequest mRequest;

    //String Array used for AlertDialog
    String[] busRouteString = null;
    String[] busLocationString = null;
    /**
     * Position in mBusLocationList of the chosen location, read by the Search button; it starts at
     * 0.
     */
    int LocationIndex = 0;


    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public ShuttleItemListFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The route request starts before any view is inflated. Volley delivers responses on the
        // main thread, which is busy running this method, so the response handler cannot touch
        // SelectBusLocationEditText before it is assigned below.
        getBusRouteApi();

        mView = inflater.inflate(R.layout.fragment_shuttlelist, container, false);


        ((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.GONE);

        SelectBusRouteEditText = (EditText) mView.findViewById(R.id.SelectBusRouteEditText);
        RouteDescriptionTextView = (TextView) mView.findViewById(R.id.RouteDescriptionTextView);

        // Not focusable, so no soft keyboard opens; the field works only as a picker through the
        // touch listener.
        SelectBusRouteEditText.setFocusable(false);

        ((MainDashBoardActivity) getActivity()).tvScreenTitle.setText(getString(R.string.shuttle_title));
        ((MainDashBoardActivity) getActivity()).tvScreenBack.setVisibility(View.VISIBLE);
        ((MainDashBoardActivity) getActivity()).tvScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // show the loaded bus routes in a selection dialog
        SelectBusRouteEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens the dialog, so one tap gives one dialog rather than one
                // for each move or up event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (mBusRouteList.size() > 0) {
                        busRouteString = new String[mBusRouteList.size()];
                        for (int i = 0; i < mBusRouteList.size(); i++) {
                            busRouteString[i] = mBusRouteList.get(i).getName();
                        }
                    }

                    if (busRouteString != null) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity(), R.style
                                        .AnimatedDialog);
                        builder.setTitle(getString(R.string.select_route));
                        builder.setItems(busRouteString,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int
                                            which) {
                                        try {
                                            dialog.dismiss();
                                            // Index which is valid for both busRouteString and
                                            // mBusRouteList because the array was filled in list
                                            // order. For example, tapping the third row sends the
                                            // id of mBusRouteList.get(2).
                                            SelectBusRouteEditText.setText(busRouteString
                                                    [which]);

                                            //clear the previous value
                                            SelectBusLocationEditText.setText("");
                                            // Clearing the location text and list forces a new
                                            // location choice for the new route. Search checks
                                            // both, so a location from the earlier route cannot be
                                            // passed on.
                                            mBusLocationList = new ArrayList<>();
                                            if (RouteDescriptionTextView.getVisibility() == View.VISIBLE) {
                                                RouteDescriptionTextView.setText("");
                                                RouteDescriptionTextView.setVisibility(View.GONE);
                                            }
                                            getBusLocationApi(mBusRouteList.get(which).getId());
                                        } catch (Exception e) {

                                            e.printStackTrace();

                                        }
                                    }
                                });
                        AlertDialog mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }

                }
                // Returning false leaves the touch unconsumed, so the EditText's own handling
                // still runs.
                return false;
            }
        });


        SelectBusLocationEditText = (EditText) mView.findViewById(R.id.SelectBusLocationEditText);
        SelectBusLocationEditText.setFocusable(false);

        // show the loaded bus locations in a selection dialog

        SelectBusLocationEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Same rebuild as for routes, but over the location names of the last picked
                    // route.
                    if (mBusLocationList.size() > 0) {
                        busLocationString = new String[mBusLocationList.size()];
                        for (int i = 0; i < mBusLocationList.size(); i++) {
                            busLocationString[i] = mBusLocationList.get(i).getLocation_name();
                        }
                    }

                    if (busLocationString != null) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity(), R.style
                                        .AnimatedDialog);
                        builder.setTitle(getString(R.string.select_location));
                        builder.setItems(busLocationString,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int
                                            which) {
                                        try {
                                            dialog.dismiss();
                                            SelectBusLocationEditText.setText(busLocationString
                                                    [which]);

                                            // Saved so Search can take the pickup times and bus id
                                            // of this same entry.
                                            LocationIndex = which;
                                            RouteDescriptionTextView.setVisibility(View.VISIBLE);
                                            // The chosen location's info text is shown below the
                                            // pickers; the next route pick clears and hides it.
                                            RouteDescriptionTextView.setText(mBusLocationList.get(which).getLocation_info());
                                        } catch (Exception e) {

                                            e.printStackTrace();

                                        }
                                    }
                                });
                        AlertDialog mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }

                }
                return false;
            }
        });

        SearchButton = (Button) mView.findViewById(R.id.SearchButton);
        SearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Search needs a loaded route list and a chosen route. It then needs a loaded
                // location list and a chosen location. Otherwise a toast names the missing step.
                if (mBusRouteList.size() > 0 && SelectBusRouteEditText.getText().toString().trim
                        ().length() > 0) {
                    if (mBusLocationList.size() > 0 && SelectBusLocationEditText.getText()
                            .toString()
                            .trim().length() > 0) {
                        ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity()
                                .getSupportFragmentManager();
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction =
                                ((MainDashBoardActivity)
                                        getActivity())
                                        .mFragmentManager
                                        .beginTransaction();
                        ShuttleStopListFragment mShuttleStopListFragment = new
                                ShuttleStopListFragment();
                        Bundle mBundle = new Bundle();
                        // The next screen gets the chosen location's list of ShuttleStopModel
                        // under "pickuptime" and its bus id under "busid".
                        mBundle.putSerializable("pickuptime", mBusLocationList.get
                                (LocationIndex).getPickupTimeList());
                        mBundle.putString("busid", mBusLocationList.get
                                (LocationIndex).getBus_id());
                        mShuttleStopListFragment.setArguments(mBundle);
                        ((MainDashBoardActivity) getActivity())
                                .mFragmentTransaction
                                .setCustomAnimations(R.anim.slide_in_right,
                                        R.anim.slide_out_left, R.anim.slide_in_left,
                                        R.anim.slide_out_right);
                        ((MainDashBoardActivity) getActivity())
                                .mFragmentTransaction
                                .replace(R.id.myMainLinearLayout, mShuttleStopListFragment,
                                        ShuttleStopListFragment.TAG);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction
                                .addToBackStack(ShuttleStopListFragment.TAG);
                        ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                    } else {
                        new ToastUtils(getActivity()).showToast("Plaease select bus");
                    }
                } else {
                    new ToastUtils(getActivity()).showToast("Plaease select bus route");
                }

            }
        });

        // Text and background colours come from the hosting activity, so the button matches the
        // institute's theme.
        SearchButton.setTextColor(((BaseActivity) getActivity()).getTextColor());
        // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable with the same rounded drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            SearchButton.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable
                    (((BaseActivity) getActivity()).getBackgroundColor()));
        } else
            SearchButton.setBackground(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity)
                    getActivity
                            ()).getBackgroundColor
                    ()));

        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).tvScreenBack.setVisibility(View.VISIBLE);
        // A stored colour string such as "#3366CC" is parsed with Color.parseColor. When the
        // preference is empty, the back text keeps its current colour.
        if (!TextUtils.isEmpty(((Preferences.getPreference(getActivity(),
                "back_button_color"))))) {
            ((BaseActivity) getActivity()).tvScreenBack.setTextColor(Color.parseColor((Preferences
                    .getPreference(getActivity(),
                            "back_button_color"))));
        }
        ((BaseActivity) getActivity()).tvScreenBack.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        // Only the last request sent is held, so only that one is cancelled; cancelling stops its
        // callbacks from running on a destroyed fragment.
        if (mRequest != null)
            mRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Calling Api For Get Bus Route list
     */
    private void getBusRouteApi() {

        // With no network, no request is made and only a toast is shown, so the route list stays
        // empty.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            // The dialog cannot be cancelled by Back or by an outside touch, so the user waits
            // until the response or error callback dismisses it.
            progressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) ShuttleItemListFragment.this.getActivity()).getBackgroundColor(),
                    ((BaseActivity) ShuttleItemListFragment.this.getActivity()).getTextColor());
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            // The query parameters are added straight onto the stored server URL, so that stored
            // value must already end where parameters can follow. The request is a POST with
            // everything in the URL.
            String url = Preferences.getPreference(getActivity(),
                    PrefEntity.INSTITUTE_SERVER_URL) +
                    "api_name=getBusRoute&inst_id=" + Preferences.getPreference(getActivity(),
                    PrefEntity
                            .INSTITUTE_ID);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    try {

                        // The response must be a top-level JSON array of objects with "id" and
                        // "name". getString throws if a key is missing; the catch below then
                        // leaves the entries read so far. An empty array keeps the previous list.
                        JSONArray mainJSONArray = new JSONArray(response);
                        if (mainJSONArray.length() > 0) {
                            mBusRouteList = new ArrayList<>();
                            for (int i = 0; i < mainJSONArray.length(); i++) {

                                JSONObject mJsonObject = (JSONObject) mainJSONArray.
                                        get(i);

                                BusRouteListModel model = new BusRouteListModel();
                                model.setId(mJsonObject.getString("id"));
                                model.setName(mJsonObject.getString("name"));

                                mBusRouteList.add(model);

                            }

                        }


                        // The location picker becomes visible only once at least one route exists.
                        if (mBusRouteList.size() > 0) {
                            SelectBusLocationEditText.setVisibility(View.VISIBLE);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any Volley error the dialog is closed and a generic alert is shown; the
                    // lists are left unchanged.
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    new ToastUtils(getActivity()).showToast(getString(R.string
                            .something_wrong_alert));
                }
            });

            // Stored so that onDestroy can cancel it. The string tag names the request in the
            // app-wide queue.
            mRequest = strReq;
            AppController.getInstance().addToRequestQueue(strReq, "FETCH_BUS_ROUTE");

        } else
        {
            new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
        }

    }

    /**
     * Calling Api For Get Bus Location list of the given bus route
     */
    private void getBusLocationApi(String busid) {

        if (CommonUtils.isNetworkAvailable(getActivity())) {
            progressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) ShuttleItemListFragment.this.getActivity()).getBackgroundColor(),
                    ((BaseActivity) ShuttleItemListFragment.this.getActivity()).getTextColor());
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            // This call sends only the bus id; unlike the route call, it has no institute id.
            String url = Preferences.getPreference(getActivity(),
                    PrefEntity.INSTITUTE_SERVER_URL) +
                    "api_name=getBusLocations&bus_id=" + busid;

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The raw response is logged only in debug builds.
                    if (Consts.IS_DEBUG) {
                        Log.d("Log", "Result : " + response);
                    }
                    try {

                        JSONArray mainJSONArray = new JSONArray(response);
                        if (mainJSONArray.length() > 0) {

                            // Entries are appended without clearing, because the route dialog
                            // already replaced mBusLocationList before calling this.
                            for (int i = 0; i < mainJSONArray.length(); i++) {

                                JSONObject mJsonObject = (JSONObject) mainJSONArray.
                                        get(i);
                                BusLocationListModel model = new BusLocationListModel();
                                model.setId(mJsonObject.getString("id"));
                                model.setBus_id(mJsonObject.getString("bus_id"));
                                model.setLocation_name(mJsonObject.getString("location_name"));
                                model.setLocation_info(mJsonObject.getString("location_info"));

                                ArrayList<ShuttleStopModel> mTimeList = new ArrayList<ShuttleStopModel>();
                                // pickup_time is read as an array of "HH:mm" strings. If the key
                                // is missing, getJSONArray throws, this location and every later
                                // one are skipped, and earlier locations stay.
                                JSONArray mJsonArray = mJsonObject.getJSONArray("pickup_time");
                                for (int z = 0; z < mJsonArray.length(); z++) {
                                    ShuttleStopModel mModels = new ShuttleStopModel();
                                    mModels.setIsChecked(false);

                                    try {
                                        // Times are turned to 12-hour text in the default locale.
                                        // For example, "07:30" gives "07:30 AM" and "17:45" gives
                                        // "05:45 PM". If a time does not parse, the model is still
                                        // added, with its time unset and unchecked.
                                        SimpleDateFormat parseFormat = new SimpleDateFormat(
                                                "HH:mm");
                                        SimpleDateFormat displayFormat = new SimpleDateFormat(
                                                "hh:mm a");
                                        Date date = parseFormat.parse(mJsonArray.optString
                                                (z));
                                        mModels.setPickupTime(displayFormat.format(date));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    mTimeList.add(mModels);
                                }
                                // Each location carries its own time list, which Search passes on
                                // as the "pickuptime" argument.
                                model.setPickupTimeList(mTimeList);
                                mBusLocationList.add(model);

                            }

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    new ToastUtils(getActivity()).showToast(getString(R.string
                            .something_wrong_alert));
                }
            });

            mRequest = strReq;
            AppController.getInstance().addToRequestQueue(strReq, "FETCH_BUS_LOCATION");

        } else
        {
            new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
        }

    }


}
