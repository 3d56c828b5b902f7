/*
 * Shows the Friend Watch screen, where the user picks a safety-check interval and either starts a
 * timed watch or sends an immediate location check-in. The fragment restyles the host activity's
 * shared title bar and themes its buttons from stored preferences. On display it may show an intro
 * dialog, whose "don't show again" choice is kept in the popup_message preference. Starting the
 * timer saves the description and chosen interval label to preferences, sets the static
 * Consts.IS_FRIEND_WATCH_ALREADY_RUNNING flag and swaps in Fragment_Missed_Safety_Check. A
 * check-in sends a SafetyCheckIn call with the stored latitude, longitude and device id through
 * the app's Volley queue, with a blocking progress dialog until a reply or error arrives. The host
 * activity is cast to BaseActivity throughout and to MainDashBoardActivity for fragment swaps, so
 * it has to be of those types.
 */
package com.nordeto.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.service.BackgroundCounterService;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onAttach stores mActivity, onCreate may redirect at once,
 * onCreateView builds the form and may set popup_message, and only then does onActivityCreated
 * read that flag to decide on the intro dialog.
 */
public class FriendWatchFragment extends Fragment
{
    public static final String TAG = FriendWatchFragment.class.getSimpleName();
    Button StartTimerButton, CheckInButton;
    EditText DiscribeEditText;
    private Spinner TimeSpinner;
    /**
     * Holds the label of the current spinner pick; it stays null until the spinner reports a
     * selection, and the start button saves whatever it holds at tap time.
     */
    private String mSelectedTime;
    View mView;
    /**
     * These labels are both what the spinner shows and the exact values saved: picking the third
     * entry stores the string "15 Minutes", not a number of minutes, under safetycheck_times.
     */
    private String[] mTime = {"5 Minutes", "10 Minutes", "15 Minutes", "20 Minutes", "30 Minutes", "45 Minutes", "1 Hour"};
    ImageButton ibChooseFrequQuestionMark;
    private ArrayAdapter<String> adapterTime;
    /**
     * Host activity captured in onAttach; the intro dialog's Don't Show Again handler writes the
     * preference through this instead of getActivity().
     */
    private Activity mActivity;
    /**
     * Progress dialog shared by the check-in button and sendIntervalUpdates; each request
     * overwrites it with a new dialog, the callbacks dismiss whichever dialog the field holds when
     * they run, and onDestroy dismisses it if still showing.
     */
    private Dialog mProgressDialog;
    /**
     * Latest dialog built by showElertMessage; its OK handler dismisses through this field.
     */
    private Dialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ((BaseActivity) getActivity()).tvScreenTitle.setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.GONE);

        // When a watch is already running, this screen is skipped: it is replaced at once by
        // Fragment_Missed_Safety_Check, the host's mFragmentManager and mFragmentTransaction
        // fields are overwritten, and the transaction goes on the back stack so Back can pop it.
        if(Consts.IS_FRIEND_WATCH_ALREADY_RUNNING)
        {
            // Launch Fragment here
            ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
            Fragment_Missed_Safety_Check mFragment_Missed_Safety_Check = new Fragment_Missed_Safety_Check();
            // setting Animation for fragments
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            // adding Fragment to main layout
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout,
                    mFragment_Missed_Safety_Check, Fragment_Missed_Safety_Check.TAG);
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(Fragment_Missed_Safety_Check.TAG);
            ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The check-in's progress dialog belongs to this screen's activity.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        ((BaseActivity) getActivity()).tvScreenTitle.setText(getString(R.string.friendWatch));
        ((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);

        mView = inflater.inflate(R.layout.fragment_friendwatch, container, false);

        DiscribeEditText = (EditText) mView.findViewById(R.id.DiscribeEditText);
        // Pre-fills the description with the text the start button last saved under
        // describe_activity.
        DiscribeEditText.setText(Preferences.getPreference(getActivity(), "describe_activity"));

        StartTimerButton = (Button) mView.findViewById(R.id.StartTimerButton);
        CheckInButton = (Button) mView.findViewById(R.id.CheckInButton);
        ibChooseFrequQuestionMark = (ImageButton) mView.findViewById(R.id.ibChooseFrequQuestionMark);

        TimeSpinner = (Spinner) mView.findViewById(R.id.TimeSpinner);
        adapterTime = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mTime);

        ((TextView) mView.findViewById(R.id.txtFriendWatchBasicInfo)).
                setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) mView.findViewById(R.id.txtChoose)).
                setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) mView.findViewById(R.id.txtChooseFrequency)).
                setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());

        ((TextView) mView.findViewById(R.id.txtChoosesOr)).
                setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) mView.findViewById(R.id.txtChooseFrequ)).
                setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());

        // setBackground only exists from API 16, so older devices use setBackgroundDrawable with
        // the theme colour. Newer ones prefer a stored button_color string, such as "#3366CC",
        // parsed by Color.parseColor, and fall back to the theme background colour when that
        // preference is null or empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            CheckInButton.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
            StartTimerButton.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
        } else {
            if (Preferences.getPreference(getActivity(), "button_color") != null) {
                if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(), "button_color"))) {
                    CheckInButton.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), Color.parseColor(Preferences.getPreference(getActivity(), "button_color"))));
                    StartTimerButton.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), Color.parseColor(Preferences.getPreference(getActivity(), "button_color"))));
                } else {
                    CheckInButton.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor()));
                    StartTimerButton.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor()));
                }
            } else {
                CheckInButton.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor()));
                StartTimerButton.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor()));
            }
        }

        // A running background timer marks the intro as already seen; because this runs before
        // onActivityCreated reads popup_message, the intro dialog is then not shown.
        if (BackgroundCounterService.ISTimerRunning) {
            Preferences.setPreference(getActivity(), "popup_message", true);
        }

        // The open dropdown uses the platform's dropdown row layout, while the closed spinner uses
        // simple_spinner_item.
        adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        TimeSpinner.setAdapter(adapterTime);

        TimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the item back from the spinner instead of using position, so the field
                // gets the label text itself.
                mSelectedTime = (String) TimeSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Saves the form to preferences, marks the watch as running for onCreate's redirect, then
        // replaces this screen with Fragment_Missed_Safety_Check; no network call is made here.
        StartTimerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                Preferences.setPreference(getActivity(), "describe_activity", DiscribeEditText.getText().toString());
                Preferences.setPreference(getActivity(), "safetycheck_times", mSelectedTime);
                Preferences.setPreference(getActivity(), "timer_start_1_time", true);
                // Static flag: while it stays true, onCreate of any later instance of this
                // fragment redirects straight to the missed-safety-check screen.
                Consts.IS_FRIEND_WATCH_ALREADY_RUNNING = true;

                // Launch Fragment here
                ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
                Fragment_Missed_Safety_Check mFragment_Missed_Safety_Check = new Fragment_Missed_Safety_Check();
                // setting Animation for fragments
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                // adding Fragment to main layout
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout,
                        mFragment_Missed_Safety_Check, Fragment_Missed_Safety_Check.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(Fragment_Missed_Safety_Check.TAG);
                ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();

            }
        });

        // Sends a one-off check-in only when CommonUtils reports a network; otherwise it just
        // shows the no-internet toast and builds no dialog.
        CheckInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (CommonUtils.isNetworkAvailable(getActivity()))
                {
                    mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
                    mProgressDialog.show();
                    // The dialog can't be cancelled, so only the response or error callbacks below
                    // (or the screen's end) dismiss it, which blocks repeat taps while the request
                    // is pending.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);

                    // LinkedHashMap keeps insertion order, so the parameters are handed over as
                    // api_name, latitude, longitude, udid.
                    LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
                    mParams.put("api_name", "SafetyCheckIn");

                    // Coordinates are the strings last stored in preferences; no fresh location
                    // fix is taken here.
                    String mLatitude = Preferences.getPreference(getActivity(), "latitude");
                    String mLongitude = Preferences.getPreference(getActivity(), "longitude");

                    mParams.put("latitude", mLatitude);
                    mParams.put("longitude", mLongitude);

                    // The device id counts as usable only when it is non-null, non-empty and not
                    // the literal text "null"; otherwise a fixed udid constant is sent. getDevId
                    // is called up to four times in this check.
                    if (CommonUtils.getDevId(getActivity()) != null &&
                            CommonUtils.getDevId(getActivity()).compareTo("") != 0 &&
                            CommonUtils.getDevId(getActivity()).compareTo("null") != 0)
                    {
                        mParams.put("udid", CommonUtils.getDevId(getActivity()));
                    }
                    else
                    {
                        mParams.put("udid", "00000000");
                    }

                    // The endpoint base is the institute server URL stored in preferences, and
                    // every parameter goes into the URL; the request is POST but this
                    // StringRequest adds no body parameters.
                    String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
                    Log.e("friend watch url", URL);
                    final StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                            new Response.Listener<String>()
                            {
                                @Override
                                public void onResponse(String response)
                                {
                                    // A reply that comes after the screen is gone is dropped.
                                    if (getActivity() == null)
                                    {
                                        return;
                                    }
                                    try
                                    {
                                        // Dismisses before parsing, so the dialog closes whether
                                        // parsing succeeds or throws.
                                        if (mProgressDialog != null && mProgressDialog.isShowing())
                                        {
                                            mProgressDialog.dismiss();
                                        }

                                        // trim drops surrounding whitespace before parsing.
                                        // getString also turns a numeric success of 1 into "1", so
                                        // both forms count as sent; a missing success key throws
                                        // JSONException and lands in the generic error toast.
                                        JSONObject jObj = new JSONObject(response.trim());
                                        String success = jObj.getString("success");
                                        // Any other success value, for example "0", shows the
                                        // failure toast.
                                        if (success.equals("1"))
                                        {
                                            new ToastUtils(getActivity()).showToast("Message successfully sent to your emergency contacts.");
                                        }
                                        else
                                        {
                                            new ToastUtils(getActivity()).showToast("Message failed to sent.");
                                        }
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                                    }
                                }
                            }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            VolleyLog.e("", "Error: " + error.getMessage());
                            // Logs first, even when the screen is gone, then returns early without
                            // a context; otherwise it dismisses the dialog and shows the generic
                            // alert.
                            if (getActivity() == null)
                            {
                                return;
                            }
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                            {
                                mProgressDialog.dismiss();
                            }
                            new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                        }
                    });

                    // Enqueues on the app-wide Volley queue under the SAFETY_CHECK_IN tag, the
                    // same tag sendIntervalUpdates uses.
                    AppController.getInstance().addToRequestQueue(strReq, "SAFETY_CHECK_IN");

                }
                else
                {
                    new ToastUtils(getActivity()).showToast(getActivity().getString(R.string.check_internet_alert));
                }
            }
        });

        // The question-mark icon explains check-in in a modal dialog built by showElertMessage.
        ibChooseFrequQuestionMark.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showElertMessage("Safety check-in allows you to broadcast your current location to emergency contacts through SMS. There is no tracking, just a one-time location ping");
            }
        });

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).tvScreenBack.setVisibility(View.VISIBLE);
        // The back label colour is only overridden when back_button_color is non-empty; the value
        // then goes through Color.parseColor, which throws IllegalArgumentException on text it
        // can't parse.
        if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(), "back_button_color")))
        {
            ((BaseActivity) getActivity()).tvScreenBack.setTextColor(Color.parseColor(Preferences.getPreference(getActivity(), "back_button_color")));
        }

        ((BaseActivity) getActivity()).tvScreenBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back label hands off to the activity's own back handling, so it pops the
                // back stack just like the system Back key.
                getActivity().onBackPressed();
            }
        });

        // The intro dialog appears each time this runs until popup_message is true, which Don't
        // Show Again or a running timer in onCreateView sets.
        if (!Preferences.getPreference_boolean(getActivity(), "popup_message"))
        {
            final Dialog dialog = new Dialog(getActivity());
            // Not cancelable, so Back and outside taps do nothing; only Continue or Don't Show
            // Again closes it.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_myalert);

            TextView TitleTextView = (TextView) dialog.findViewById(R.id.TitleTextView);
            TitleTextView.setText(getString(R.string.friendwatch_title));

            TextView mTextView = (TextView) dialog.findViewById(R.id.intro);
            mTextView.setText(getString(R.string.friendwatch_alert));

            final CheckBox mCheckBox = (CheckBox) dialog.findViewById(R.id.checkBox1);
            // Within this branch the preference read is false, so the checkbox starts unchecked.
            mCheckBox.setChecked(Preferences.getPreference_boolean(getActivity(), "popup_message"));

            Button Continue = (Button) dialog.findViewById(R.id.Continue);
            Continue.setTypeface(null, Typeface.BOLD);
            Continue.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Continue closes without saving anything, so the intro returns the next time
                    // this runs.
                    dialog.dismiss();
                }
            });
            Button DontShowAgain = (Button) dialog.findViewById(R.id.DontShowAgain);
            DontShowAgain.setTypeface(null, Typeface.BOLD);
            DontShowAgain.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Persists the choice through mActivity from onAttach, then closes the dialog.
                    Preferences.setPreference(mActivity, "popup_message", true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The context is stored only when it is an Activity; for any other Context, mActivity
        // keeps its previous value.
        if (context instanceof Activity)
        {
            this.mActivity = (Activity) context;
        }
    }

    /**
     * Builds a new rounded-corner dialog on each call and replaces alertDialog with it; Back and
     * outside taps can't close it, only its OK button.
     */
    private void showElertMessage(String message)
    {
        alertDialog = new Dialog(getActivity(), R.style.DialogThemeWithCorners);
        alertDialog.setContentView(R.layout.dialog_alert);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        Button btnOk = (Button) alertDialog.findViewById(R.id.btn_alert_dialog_positive);
        TextView tvAlertDialogMessage = (TextView) alertDialog.findViewById(R.id.tv_alert_dialog_message);
        tvAlertDialogMessage.setText(message);

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Sends the same SafetyCheckIn request as the check-in button, with the same parameters, udid
     * fallback, endpoint, queue tag and toasts, and reuses the shared mProgressDialog field.
     */
    private void sendIntervalUpdates()
    {
        if (CommonUtils.isNetworkAvailable(getActivity()))
        {
            mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
            mParams.put("api_name", "SafetyCheckIn");

            String mLatitude = Preferences.getPreference(getActivity(), "latitude");
            String mLongitude = Preferences.getPreference(getActivity(), "longitude");

            mParams.put("latitude", mLatitude);
            mParams.put("longitude", mLongitude);

            if (CommonUtils.getDevId(getActivity()) != null &&
                    CommonUtils.getDevId(getActivity()).compareTo("") != 0 &&
                    CommonUtils.getDevId(getActivity()).compareTo("null") != 0)
            {
                mParams.put("udid", CommonUtils.getDevId(getActivity()));
            }
            else
            {
                mParams.put("udid", "00000000");
            }

            String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
            Log.e("friend watch url", URL);
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        // Dismisses before parsing so the dialog closes even when the reply is not
                        // valid JSON.
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                        {
                            mProgressDialog.dismiss();
                        }

                        // As with the button's handler, a success of "1" or numeric 1 shows the
                        // sent toast, and anything else shows the failure toast.
                        JSONObject jObj = new JSONObject(response.trim());
                        String success = jObj.getString("success");
                        if (success.equals("1"))
                        {
                            new ToastUtils(getActivity()).showToast("Message successfully sent to your emergency contacts.");
                        }
                        else
                        {
                            new ToastUtils(getActivity()).showToast("Message failed to sent.");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    // On a network or server error, the dialog is closed before the generic alert
                    // toast appears.
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                }
            });

            AppController.getInstance().addToRequestQueue(strReq, "SAFETY_CHECK_IN");
        }
        else
        {
            new ToastUtils(getActivity()).showToast(getActivity().getString(R.string.check_internet_alert));
        }
    }

    protected void stopLocationUpdates()
    {
    }
}
