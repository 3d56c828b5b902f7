/*
 * Drives one form that either registers a new user or, when its arguments carry form "profile",
 * edits the stored profile. onCreateView wires the fields to choice dialogs, the date picker, the
 * contact picker and the camera. onActivityCreated fills the form from preferences in profile mode
 * and requests the carrier list in both modes. Submitting checks the required fields and posts
 * everything through Volley. onTaskCompleted then stores the reply's settings and the profile in
 * preferences and uploads the headshot, if one was taken, before leaving the screen. The picks
 * live in fields shared by the listeners, onActivityResult and registerUser.
 */
package com.nordeto.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.asynctask.CommonAsyncTask;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.service.BackgroundNoise;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.ProfileAlertActivity;
import com.nordeto.ui.SelectOrganizationActivity;
import com.nordeto.ui.SelectZoneDialogActivity;
import com.nordeto.ui.TermsConditionActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.CustomDialogFragment;
import com.nordeto.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons and picker fields, as the date listener for the birth
 * date dialog, and as the completion listener for the Volley replies and the headshot upload task.
 * All replies end in the one onTaskCompleted switch, keyed by request id.
 */
public class ProfileFragment extends Fragment implements OnClickListener, DatePickerDialog.OnDateSetListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {
    public static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Request id for the carrier list reply. It is routed through onTaskCompleted next to the ids
     * from Consts, so its value must differ from theirs.
     */
    private final int GET_MOBILE_CARRIER_LIST_ASYNCTASK_ID = 15;
    /**
     * Value put under dialog_id in the arguments when openCalendar shows the date dialog.
     */
    public final int DATE_PICKER = 1;
    /**
     * Today's year, month and day, refreshed by each openCalendar call to seed the picker; the
     * month is zero-based, as Calendar returns it.
     */
    int myYear;
    int myMonth;
    int myDay;
    private ArrayList<NoiseModel> noisevolume;
    /**
     * Shared by the carrier, register and noise requests and by the headshot upload. Each of them
     * first replaces the field, and each reply dismisses whatever dialog the field holds at that
     * moment.
     */
    private Dialog progressDialog;
    private ImageView ivUserHeadShot;
    private EditText edtRegistrationFirstName, edtRegistrationLastName, edtRegistrationDateOfBirth;
    public EditText edtRegistrationNotificationGroup;
    private EditText edtRegistrationMobileNumber, edtRegistrationEmail;
    private EditText edtRegistrationCreatePin, edtRegistrationConfirmPin, edtRegistrationMobileCarrier;
    private EditText edtRegistrationHeight, edtRegistrationWeight;
    private EditText edtRegistrationEyeColor, edtRegistrationGender;
    private EditText edtConditions, edtAllergies, edtBloodType, edtPrescription, edtDoctor, edtDoctorNumber, edtInsurance;
    private EditText edtPolicyNumber;
    private Button btnAddPhoto, btnRegistrationContinue, btnChangeInstitute;
    /**
     * JPEG bytes of userImage, built in registerUser. When they are non-null after a clean
     * register reply, onTaskCompleted starts the headshot upload with them.
     */
    private ByteArrayBody userPhotoByteArray;
    private Dialog alertDialog;
    private String[] genderArray = {"Male", "Female", "Transgender"};
    /**
     * Display labels only; registerUser rewrites the picked label into the "O pos" style before
     * sending it.
     */
    private String[] bloodTypes = {"O+", "A+", "B+", "AB+", "O-", "A-", "B-", "AB-"};
    private String[] eyeColors = {"Blue", "Brown", "Grey", "Green", "Hazel", "Other"};
    /**
     * Carrier names for the picker, with one more entry than the server list for the trailing
     * Unknown choice. Each index matches the same index in alMobileCarriers. The array stays null
     * until the carrier reply is parsed.
     */
    private String[] mobileCarrierArray;
    /**
     * Filled in onCreateView with 48 feet.inches labels.
     */
    private String[] heightArray;
    /**
     * Id of the chosen carrier, sent as mob_carrier. It is set by a pick from the carrier dialog
     * or, in profile mode, from the stored mobile_carrier_id.
     */
    private String mobileCarrierID;
    /**
     * Rotated, downsampled headshot from the last capture; registerUser compresses it into
     * userPhotoByteArray.
     */
    private Bitmap userImage;
    private CommonAsyncTask uploadHeadShotTask;
    private ArrayList<MobileCarrierModel> alMobileCarriers;
    /**
     * Chosen values and emergency phone numbers as they are sent. emergancyContact1 to 3 hold the
     * numbers, while the matching names live in mContactName1 to 3.
     */
    private String height = "", eyeColor = "", gender = "", emergancyContact1 = "", emergancyContact2 = "", emergancyContact3 = "", bloodType = "";
    /**
     * Request codes for the zone picker and the institute picker; onActivityResult tells the
     * results apart by these values.
     */
    private static final int EDIT_ZONE_ACTIVITY_RESULT = 500;
    private static final int CHANGE_INSTITUTE_ACTIVITY_RESULT = 600;
    private File mCapturedFile;
    /**
     * MediaStore URI handed to the camera, which writes the photo there; the capture result reads
     * the file back through it.
     */
    private Uri output;
    /**
     * Per-slot contact names and emails. mMainContactName and mMainContactNumber hold the
     * "::"-joined strings loaded in profile mode. mUserContactName is the working name while a
     * contact is being picked and starts as "No Contact".
     */
    private String mContactName1 = "", mContactName2 = "", mContactName3 = "", mContactEmail1 = "", mContactEmail2 = "", mContactEmail3 = "", mMainContactName = "", mMainContactNumber = "", mUserContactName = "No Contact";
    private Switch mySwitch;
    private ImageView imgDeleteContact1, imgDeleteContact2, imgDeleteContact3;
    /**
     * Inflated root, kept so changeTextColor can look up the section headers after onCreateView
     * has returned.
     */
    View mView;
    ArrayList<String> incidents_types;
    TextView tvnoiseenable, tvquestionmark;
    TextView edtEmergencyContact1, edtEmergencyContact2, edtEmergencyContact3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the registration layout, looks up every field, applies the admin-only noise switch
     * rules and attaches all listeners. This puts the picker behaviour in place before
     * onActivityCreated fills in any values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.VISIBLE);
        mView = inflater.inflate(R.layout.activity_registration, container, false);
        Log.e("Lat", Preferences.getPreference(getActivity(), "latitude"));
        // Heights run from 4 to 7 feet with 0 to 11 inches, so 4 × 12 = 48 labels. An entry's
        // index is (feet - 4) * 12 + inches: "5.3" sits at 15, and "4.10" follows "4.9".
        heightArray = new String[48];
        int index = 0;
        for (int i = 4; i <= 7; i++) {
            for (int j = 0; j <= 11; j++) {
                heightArray[index] = i + "." + j;
                index++;
            }
        }
        // Starts GCM registration, which runs on a Handler 500 ms later, not here.
        GCMRegister();
        tvnoiseenable = (TextView)mView.findViewById(R.id.tv_noise_enable);
        tvquestionmark = (TextView) mView.findViewById(R.id.tv_questionmark);
        imgDeleteContact1 = (ImageView) mView.findViewById(R.id.cross1);
        imgDeleteContact2 = (ImageView) mView.findViewById(R.id.cross2);
        imgDeleteContact3 = (ImageView) mView.findViewById(R.id.cross3);
        edtRegistrationFirstName = (EditText) mView.findViewById(R.id.edt_registration_first_name);
        // Fields are made focusable in touch mode so that the first tap gives them focus. The
        // picker fields rely on this, because their dialogs open from focus listeners.
        edtRegistrationFirstName.setFocusableInTouchMode(true);
        edtRegistrationLastName = (EditText) mView.findViewById(R.id.edt_registration_last_name);
        edtRegistrationLastName.setFocusableInTouchMode(true);
        edtRegistrationDateOfBirth = (EditText) mView.findViewById(R.id.edt_registration_date_of_birth);
        edtRegistrationDateOfBirth.setFocusableInTouchMode(true);
        edtRegistrationNotificationGroup = (EditText) mView.findViewById(R.id.edt_registration_notification_group);
        edtRegistrationNotificationGroup.setFocusableInTouchMode(true);
        edtRegistrationMobileCarrier = (EditText) mView.findViewById(R.id.edt_registration_mobile_carrier);
        edtRegistrationMobileCarrier.setFocusableInTouchMode(true);
        edtRegistrationMobileNumber = (EditText) mView.findViewById(R.id.edt_registration_mobile_number);
        edtRegistrationMobileNumber.setFocusableInTouchMode(true);
        edtRegistrationEmail = (EditText) mView.findViewById(R.id.edt_registration_email);
        edtRegistrationEmail.setFocusableInTouchMode(true);
        edtRegistrationCreatePin = (EditText) mView.findViewById(R.id.edt_registration_create_pin);
        edtRegistrationCreatePin.setFocusableInTouchMode(true);
        edtRegistrationConfirmPin = (EditText) mView.findViewById(R.id.edt_registration_confirm_pin);
        edtRegistrationConfirmPin.setFocusableInTouchMode(true);
        edtRegistrationHeight = (EditText) mView.findViewById(R.id.edt_registration_height);
        edtRegistrationHeight.setFocusableInTouchMode(true);
        edtRegistrationWeight = (EditText) mView.findViewById(R.id.edt_registration_weight);
        edtRegistrationWeight.setFocusableInTouchMode(true);
        edtRegistrationEyeColor = (EditText) mView.findViewById(R.id.edt_registration_eye_color);
        edtRegistrationEyeColor.setFocusableInTouchMode(true);
        edtRegistrationGender = (EditText) mView.findViewById(R.id.edt_registration_gender);
        edtRegistrationGender.setFocusableInTouchMode(true);
        edtEmergencyContact1 = (TextView) mView.findViewById(R.id.edt_emergency_contact1);
        edtEmergencyContact2 = (TextView) mView.findViewById(R.id.edt_emergency_contact2);
        edtEmergencyContact3 = (TextView) mView.findViewById(R.id.edt_emergency_contact3);
        mySwitch = (Switch) mView.findViewById(R.id.mySwitch);
        edtConditions = (EditText) mView.findViewById(R.id.edt_conditions);
        edtConditions.setFocusableInTouchMode(true);
        edtAllergies = (EditText) mView.findViewById(R.id.edt_allergies);
        edtAllergies.setFocusableInTouchMode(true);
        edtBloodType = (EditText) mView.findViewById(R.id.edt_blood_type);
        edtBloodType.setFocusableInTouchMode(true);
        edtPrescription = (EditText) mView.findViewById(R.id.edt_prescription);
        edtPrescription.setFocusableInTouchMode(true);
        edtDoctor = (EditText) mView.findViewById(R.id.edt_doctor);
        edtDoctor.setFocusableInTouchMode(true);
        edtDoctorNumber = (EditText) mView.findViewById(R.id.edt_doctor_number);
        edtDoctorNumber.setFocusableInTouchMode(true);
        edtInsurance = (EditText) mView.findViewById(R.id.edt_insurance);
        edtInsurance.setFocusableInTouchMode(true);
        edtPolicyNumber = (EditText) mView.findViewById(R.id.edt_policy_number);
        edtPolicyNumber.setFocusableInTouchMode(true);
        ivUserHeadShot = (ImageView) mView.findViewById(R.id.iv_user_head_shot);
        btnAddPhoto = (Button) mView.findViewById(R.id.btn_add_photo);
        btnRegistrationContinue = (Button) mView.findViewById(R.id.btn_registration_continue);
        btnChangeInstitute = (Button) mView.findViewById(R.id.btn_registration_change_institution);
        ((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
        // The change-institute button stays visible unless IS_FROM_CHANGE_INSTITUTE is set;
        // onClick starts SelectOrganizationActivity from it.
        if (Preferences.getPreference_boolean(getActivity(), PrefEntity.IS_FROM_CHANGE_INSTITUTE))
            btnChangeInstitute.setVisibility(View.GONE);
        // The noise switch, its label and its help mark are shown only when admin_val is "1".
        // Otherwise all three are hidden and the BackgroundNoise service is left as it is.
        if (Preferences.getPreference(getActivity(), "admin_val").equals("1")) {
           if(Preferences.getPreference(getActivity(),"on_off_val").equals("1")){
               // On the first visit with on_off_val "1", the switch is checked and BackgroundNoise
               // is started. The flag is then cleared, so this happens only once.
               if (Preferences.getPreference_boolean(getActivity(),"first_time_comes")) {
                   Log.i("First time comes", "First time comes");
                   // setChecked runs before the change listener is attached further down, so this
                   // call writes no noise_status; only the service start below takes effect.
                   mySwitch.setChecked(true);
                   Intent noisecheck = new Intent(getActivity(), BackgroundNoise.class);
                   getActivity().startService(noisecheck);
                   Preferences.setPreference(getActivity(),"first_time_comes",false);
               }
           }

        } else {
            mySwitch.setVisibility(View.GONE);
            tvnoiseenable.setVisibility(View.GONE);
            tvquestionmark.setVisibility(View.GONE);
        }
        edtRegistrationFirstName.requestFocus();
        // All these clicks go to onClick. The carrier field has no branch there, so its dialog
        // opens only from its focus listener.
        btnAddPhoto.setOnClickListener(this);
        btnRegistrationContinue.setOnClickListener(this);
        btnChangeInstitute.setOnClickListener(this);
        edtRegistrationMobileCarrier.setOnClickListener(this);
        edtRegistrationDateOfBirth.setOnClickListener(this);
        edtRegistrationGender.setOnClickListener(this);
        edtRegistrationHeight.setOnClickListener(this);
        edtBloodType.setOnClickListener(this);
        edtRegistrationEyeColor.setOnClickListener(this);
        edtEmergencyContact1.setOnClickListener(this);
        edtEmergencyContact2.setOnClickListener(this);
        edtEmergencyContact3.setOnClickListener(this);
        edtRegistrationNotificationGroup.setOnClickListener(this);
        // Each toggle writes noise_status and starts or stops BackgroundNoise to match, so the
        // stored flag and the running service move together.
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preferences.setPreference(getActivity(), "noise_status", true);
                    Log.e("Switch On", "Switch On");
                    Intent noisecheck = new Intent(getActivity(), BackgroundNoise.class);
                    getActivity().startService(noisecheck);
                } else {
                    Preferences.setPreference(getActivity(), "noise_status", false);
                    Log.e("Switch Off", "Switch Off");
                    Intent noisecheck = new Intent(getActivity(), BackgroundNoise.class);
                    getActivity().stopService(noisecheck);
                }
            }
        });

        // The tap that gives the field focus opens the calendar here. Later taps on the already
        // focused field arrive as clicks, and onClick reopens the calendar only when the field is
        // focused.
        edtRegistrationDateOfBirth.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openCalendar();
                }

            }
        });
        // The carrier dialog lists the loaded names. While mobileCarrierArray is null or empty,
        // because the reply has not arrived or had no rows, gaining focus opens nothing.
        edtRegistrationMobileCarrier.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is closed before the dialog appears; the field's text is only
                    // ever set by a pick.
                    hideKeyboard();
                    if (mobileCarrierArray != null && mobileCarrierArray.length > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setItems(mobileCarrierArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes both arrays, because the names were added in the
                                // same order as alMobileCarriers. Picking the last row sets the id
                                // to "0".
                                edtRegistrationMobileCarrier.setText(alMobileCarriers.get(which).getMobileCarrierName());
                                edtRegistrationMobileCarrier.setSelection(edtRegistrationMobileCarrier.getText().length());
                                mobileCarrierID = alMobileCarriers.get(which).getMobileCarrierID();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });

        // Focus on the zone field is turned into a click, and onClick answers it by opening
        // SelectZoneDialogActivity. The chosen zone is read back from ZONE_NAME in
        // onActivityResult.
        edtRegistrationNotificationGroup.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.e("Focus", "Focus");
                    hideKeyboard();
                    edtRegistrationNotificationGroup.performClick();
                } else
                    Log.e("Not Focus", "Not Focus");
            }
        });
        // The picked height is kept in height for the request and also written at once to HEIGHTS,
        // which profile mode reads. Gender, blood type and eye colour below follow the same
        // pattern with their own keys.
        edtRegistrationHeight.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(heightArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            height = heightArray[which];
                            edtRegistrationHeight.setText(heightArray[which]);
                            edtRegistrationHeight.setSelection(edtRegistrationHeight.getText().length());
                            // The pick is written before any submit, so the stored value changes
                            // even if registration is never sent or fails.
                            Preferences.setPreference(getActivity(), "HEIGHTS", heightArray[which]);
                        }
                    });
                    builder.show();
                }
            }
        });

        // Gender works like height, stored in gender and under GENDERS.
        edtRegistrationGender.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(genderArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gender = genderArray[which];
                            edtRegistrationGender.setText(genderArray[which]);
                            edtRegistrationGender.setSelection(edtRegistrationGender.getText().length());
                            Preferences.setPreference(getActivity(), "GENDERS", genderArray[which]);
                        }
                    });
                    builder.show();
                }
            }
        });


        // Blood type keeps the "O+" style label in bloodType and BLOOD_TYPES; the conversion to
        // the sent form happens only in registerUser.
        edtBloodType.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(bloodTypes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bloodType = bloodTypes[which];
                            edtBloodType.setText(bloodTypes[which]);
                            edtBloodType.setSelection(edtBloodType.getText().length());
                            Preferences.setPreference(getActivity(), "BLOOD_TYPES", bloodTypes[which]);
                        }
                    });
                    builder.show();
                }
            }
        });

        // Eye colour works like height, stored in eyeColor and under EYE_COLORS.
        edtRegistrationEyeColor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(eyeColors, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            eyeColor = eyeColors[which];
                            edtRegistrationEyeColor.setText(eyeColors[which]);
                            edtRegistrationEyeColor.setSelection(edtRegistrationEyeColor.getText().length());
                            Preferences.setPreference(getActivity(), "EYE_COLORS", eyeColors[which]);
                        }
                    });
                    builder.show();
                }
            }
        });


        // Clearing slot 1 restores its placeholder and empties its name, email and number.
        // registerUser then sends empty values for the slot, and the next save stores an empty
        // token in its "::" position.
        imgDeleteContact1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtEmergencyContact1.setText("Contact 1");
                mContactName1 = "";
                mContactEmail1 = "";
                emergancyContact1 = "";
                imgDeleteContact1.setVisibility(View.GONE);
            }
        });

        // Same clearing for slot 2.
        imgDeleteContact2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtEmergencyContact2.setText("Contact 2");
                mContactName2 = "";
                mContactEmail2 = "";
                emergancyContact2 = "";
                imgDeleteContact2.setVisibility(View.GONE);
            }
        });

        // Same clearing for slot 3.
        imgDeleteContact3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtEmergencyContact3.setText("Contact 3");
                mContactName3 = "";
                mContactEmail3 = "";
                emergancyContact3 = "";
                imgDeleteContact3.setVisibility(View.GONE);
            }
        });
        // The question mark opens the noise feature explanation dialog.
        tvquestionmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoiseFeatureInfo();
            }
        });
        // Colours are applied after the lookups above, because changeTextColor reads the buttons
        // and mView.
        changeTextColor();
        ButterKnife.bind(this, mView);
        return mView;
    }

    /**
     * Paints the section headers and the buttons with the activity's colours and round
     * backgrounds. It runs at creation and again after the institute picker returns RESULT_OK.
     */
    public void changeTextColor() {
        ((TextView) mView.findViewById(R.id.basic_info_text)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) mView.findViewById(R.id.headshot)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) mView.findViewById(R.id.physical_des)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) mView.findViewById(R.id.emergencyContact)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());

        ((TextView) mView.findViewById(R.id.medical_info)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());


        btnChangeInstitute.setTextColor(((BaseActivity) getActivity()).getTextColor());

        // setBackground exists only from Jelly Bean on, so older releases use
        // setBackgroundDrawable and ignore button_color.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {

            btnAddPhoto.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
            btnRegistrationContinue.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
            btnChangeInstitute.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
        } else {
            // A stored button_color overrides the activity background for the photo and continue
            // buttons. Color.parseColor throws on text it can't read, such as "FF0000" without a
            // leading #.
            if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(), "button_color"))) {
                btnAddPhoto.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), Color.parseColor(Preferences.getPreference(getActivity(), "button_color"))));
                btnRegistrationContinue.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), Color.parseColor(Preferences.getPreference(getActivity(), "button_color"))));
            } else {
                btnAddPhoto.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor()));
                btnRegistrationContinue.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor()));
            }

            // In this branch the change-institute button gets the activity background regardless
            // of button_color.
            btnChangeInstitute.setBackground(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
        }
    }

    /**
     * Chooses profile or register mode from the arguments, loads the header logo and installs the
     * phone formatter. It ends by requesting the carrier list in either mode.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        incidents_types = new ArrayList<String>();
        Log.e("url is", Preferences.getPreference(getActivity(), "android_header_logo"));
        String url = Preferences.getPreference(getActivity(), "android_header_logo");
        // The logo load is skipped while android_header_logo is empty; the register reply is what
        // stores this key.
        if (!TextUtils.isEmpty(Preferences.getPreference(getActivity(), "android_header_logo"))) {
            ((BaseActivity) getActivity()).ivScreenTitle.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url, ((BaseActivity) getActivity()).ivScreenTitle);
        }
        // Profile mode needs a form argument equal to "profile"; a missing or different value
        // gives register mode.
        if (getArguments() != null && getArguments().get("form") != null && getArguments().getString("form").compareTo("profile") == 0) {
            // ProfileAlertActivity opens 200 ms later with request code 1000. Any result other
            // than RESULT_OK makes onActivityResult leave the screen.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent trIntent = new Intent(getActivity(), ProfileAlertActivity.class);
                    startActivityForResult(trIntent, 1000);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

                }
            }, 200);
            // The same button submits in both modes; only its label differs.
            btnRegistrationContinue.setText("Save");
            ((BaseActivity) getActivity()).tvScreenTitle.setText(getString(R.string.profile));
            ((BaseActivity) getActivity()).tvScreenDone.setOnClickListener(new OnClickListener() {
                // In profile mode the title bar's Done view also opens the zone picker.
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), SelectZoneDialogActivity.class), EDIT_ZONE_ACTIVITY_RESULT);

                }
            });
            edtRegistrationNotificationGroup.setVisibility(View.VISIBLE);
            //------   Get Profile Details   --------//
            edtRegistrationFirstName.setText(Preferences.getPreference(getActivity(), "first_name"));
            edtRegistrationLastName.setText(Preferences.getPreference(getActivity(), "last_name"));

            edtRegistrationDateOfBirth.setText(Preferences.getPreference(getActivity(), "DOBS"));
            edtRegistrationMobileNumber.setText(Preferences.getPreference(getActivity(), "MOBILE_NOS"));
            edtRegistrationEmail.setText(Preferences.getPreference(getActivity(), "EMAILS"));
            edtRegistrationMobileCarrier.setText(Preferences.getPreference(getActivity(), "mobile_carrier_name"));
            edtRegistrationNotificationGroup.setText(Preferences.getPreference(getActivity(), PrefEntity.ZONE_NAME));
            // Both PIN fields get the stored PIN, so the equality check passes unless the user
            // edits one of them.
            edtRegistrationCreatePin.setText(Preferences.getPreference(getActivity(), "PIN_NOS"));
            edtRegistrationConfirmPin.setText(Preferences.getPreference(getActivity(), "PIN_NOS"));
            edtRegistrationHeight.setText(Preferences.getPreference(getActivity(), "HEIGHTS"));
            edtRegistrationWeight.setText(Preferences.getPreference(getActivity(), "WEIGHTS"));
            edtRegistrationEyeColor.setText(Preferences.getPreference(getActivity(), "EYE_COLORS"));
            edtRegistrationGender.setText(Preferences.getPreference(getActivity(), "GENDERS"));
            // The form shows the stored picks; they are sent again unless the user picks anew
            mobileCarrierID = Preferences.getPreference(getActivity(), "mobile_carrier_id");
            height = Preferences.getPreference(getActivity(), "HEIGHTS");
            eyeColor = Preferences.getPreference(getActivity(), "EYE_COLORS");
            gender = Preferences.getPreference(getActivity(), "GENDERS");
            bloodType = Preferences.getPreference(getActivity(), "BLOOD_TYPES");
            mMainContactName = Preferences.getPreference(getActivity(), "CONTACT_NAME");

            // The register reply stores this as "A:: B:: C"; splitting on "::" gives "A", " B" and
            // " C", which are trimmed below. An empty string splits into a single empty piece, so
            // no slot gets filled.
            String[] separated = mMainContactName.split("::");

            int i = 0;
            // Each index is bounds-checked because split drops trailing empty pieces. "A::" yields
            // a single piece, so slots 2 and 3 keep their placeholders.
            if (separated != null && i >= 0 && i < separated.length && separated[i] != null) {
                // A blank name leaves the slot's placeholder and its hidden delete icon. A
                // non-blank name also becomes mContactName1, so a later save sends it again.
                if (separated[0].trim().compareTo("") != 0) {
                    imgDeleteContact1.setVisibility(View.VISIBLE);
                    edtEmergencyContact1.setText(separated[0].trim());
                    mContactName1 = separated[0].trim();
                }

            }
            int j = 1;
            if (separated != null && j >= 0 && j < separated.length && separated[j] != null) {
                if (separated[1].trim().compareTo("") != 0) {
                    imgDeleteContact2.setVisibility(View.VISIBLE);
                    edtEmergencyContact2.setText(separated[1].trim());
                    mContactName2 = separated[1].trim();
                }
            }
            int k = 2;
            if (separated != null && k >= 0 && k < separated.length && separated[k] != null) {
                if (separated[2].trim().compareTo("") != 0) {
                    imgDeleteContact3.setVisibility(View.VISIBLE);
                    edtEmergencyContact3.setText(separated[2].trim());
                    mContactName3 = separated[2].trim();
                }
            }
            // Numbers use the same "::" layout but are copied without a blank check, so a slot
            // whose stored token is blank gets "".
            mMainContactNumber = Preferences.getPreference(getActivity(), "CONTACT_NUMBER");
            Log.e("contact value", mMainContactName);
            String[] separatedd = mMainContactNumber.split("::");
            int i1 = 0;
            if (separatedd != null && i1 >= 0 && i1 < separatedd.length && separatedd[i1] != null) {
                emergancyContact1 = separatedd[0].trim();
            }
            int j1 = 1;
            if (separatedd != null && j1 >= 0 && j1 < separatedd.length && separatedd[j1] != null) {
                emergancyContact2 = separatedd[1].trim();
            }
            int k1 = 2;
            if (separatedd != null && k1 >= 0 && k1 < separatedd.length && separatedd[k1] != null) {
                emergancyContact3 = separatedd[2].trim();
            }
            // Emails are kept per slot and only sent back into preferences on save; the server
            // request carries no emails.
            mContactEmail1 = Preferences.getPreference(getActivity(), "EMAIL_USER1");
            mContactEmail2 = Preferences.getPreference(getActivity(), "EMAIL_USER2");
            mContactEmail3 = Preferences.getPreference(getActivity(), "EMAIL_USER3");
            edtConditions.setText(Preferences.getPreference(getActivity(), "CONDITIONSS"));
            edtAllergies.setText(Preferences.getPreference(getActivity(), "ALLERGIES"));
            edtBloodType.setText(Preferences.getPreference(getActivity(), "BLOOD_TYPES"));
            edtPrescription.setText(Preferences.getPreference(getActivity(), "PRES"));
            edtDoctor.setText(Preferences.getPreference(getActivity(), "DR_NAMES"));
            edtDoctorNumber.setText(Preferences.getPreference(getActivity(), "DR_NOS"));
            edtInsurance.setText(Preferences.getPreference(getActivity(), "INSURANCES"));
            edtPolicyNumber.setText(Preferences.getPreference(getActivity(), "POLICYS"));
            // The headshot is shown from the gallery URI saved after the last capture. userImage
            // stays null, so saving without a new photo uploads nothing.
            if (Preferences.getPreference(getActivity(), PrefEntity.USER_IMAGE_URI) != null && Preferences.getPreference(getActivity(), PrefEntity.USER_IMAGE_URI).compareTo("") != 0) {
                ivUserHeadShot.setImageURI(Uri.parse(Preferences.getPreference(getActivity(), PrefEntity.USER_IMAGE_URI)));
            }
            // Shapes the phone number as it is typed. Typing 5551234567 yields "(5", then "(555) "
            // at position 3, "(555) 123-4" at position 9, and finally "(555) 123-4567". A 15th
            // character is refused.
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Deletions arrive with an empty source and pass through unchanged.
                    if (source.length() > 0) {

                        // Only the first inserted character is tested, and a non-digit is dropped.
                        if (!Character.isDigit(source.charAt(0)))
                            return "";
                        // dstart is where the insert lands in the current text. At 3, after "(55",
                        // the digit is followed by ") ".
                        if (dstart == 3)
                            return source + ") ";
                        if (dstart == 0)
                            return "(" + source;
                        // At 9, after "(555) 123", a dash goes first. Position 5 is reached only
                        // when the text has been edited back to five characters.
                        if (dstart == 5 || dstart == 9)
                            return "-" + source;

                        // From 14 on the number is complete and further input is dropped.
                        if (dstart >= 14) {
                            return "";
                        }
                    }
                    // Returning null keeps the inserted text as typed.
                    return null;
                }
            };
            edtRegistrationMobileNumber.setFilters(new InputFilter[]{filter});

        } else {
            ((BaseActivity) getActivity()).tvScreenTitle.setText(getString(R.string.register));
            Log.e("url is", Preferences.getPreference(getActivity(), "android_header_logo"));
            // Register mode installs the same formatter on an empty field.
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.length() > 0) {

                        if (!Character.isDigit(source.charAt(0)))
                            return "";
                        if (dstart == 3)
                            return source + ") ";
                        if (dstart == 0)
                            return "(" + source;
                        if (dstart == 5 || dstart == 9)
                            return "-" + source;

                        if (dstart >= 14) {
                            return "";
                        }
                    }
                    return null;
                }
            };
            edtRegistrationMobileNumber.setFilters(new InputFilter[]{filter});
        }

        // The carrier list is fetched in both modes; until it arrives, the carrier dialog stays
        // closed.
        getMobileCarrierData();

    }

    /**
     * Posts api_name getMobCarrier to the institute server behind a non-cancelable progress
     * dialog. The reply goes to onTaskCompleted under GET_MOBILE_CARRIER_LIST_ASYNCTASK_ID, and a
     * failure shows only a toast.
     */
    private void getMobileCarrierData() {
        try {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                progressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
                progressDialog.show();
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
                mParams.put("api_name", "getMobCarrier");
                // The parameters and INSTITUTE_SERVER_URL are combined by
                // CommonUtils.getParamsToUrl, and the resulting URL is sent as a POST.
                String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
                StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Consts.IS_DEBUG)
                            Log.d("Log", "Response : " + response);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        onTaskCompleted(response, GET_MOBILE_CARRIER_LIST_ASYNCTASK_ID);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("", "`: " + error.getMessage());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The error path checks getActivity before building a toast, because the
                        // reply can arrive after the fragment has been detached.
                        if (getActivity() == null) return;
                        new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                    }
                });
                //Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq, "REGISTER_USER");
            } else {
                // Offline, no request is made and the carrier dialog stays unavailable for this
                // view.
                new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Defers GCM setup by 500 ms on a Handler. The device and manifest are checked, and
     * registration with Consts.GCM_SENDER_ID starts only when no registration id is stored yet.
     * Exceptions, including those from the checks, are printed and ignored.
     */
    private String GCMRegister()
    {
        String regId = "";
        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        GCMRegistrar.checkDevice(getActivity());
                        GCMRegistrar.checkManifest(getActivity());
                        String regId = GCMRegistrar.getRegistrationId(getActivity());
                        if (regId.equals("")) {
                            GCMRegistrar.register(getActivity(), Consts.GCM_SENDER_ID);
                            regId = GCMRegistrar.getRegistrationId(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return regId;
    }

    /**
     * Routes clicks by comparing the view with the stored fields. The picker fields act only when
     * focused, while the contact fields always launch the contact picker.
     */
    @Override
    public void onClick(View view) {
        if (view == btnChangeInstitute) {
            Intent changeinstitute = new Intent(getActivity(), SelectOrganizationActivity.class);
            changeinstitute.putExtra("IS_FROM_INSTITUTE", true);
            // RESULT_OK from this launch makes onActivityResult call changeTextColor.
            startActivityForResult(changeinstitute, CHANGE_INSTITUTE_ACTIVITY_RESULT);
        } else if (view == btnRegistrationContinue) {
            hideKeyboard();
            // The checks run in a fixed order and stop at the first failure, so each tap shows one
            // message: names, phone, email, then the PIN rules. Birth date, carrier, physical and
            // medical fields are not required.
            boolean isDataValidate = true;
            if (!CommonUtils.isEditValid(edtRegistrationFirstName)) {
                isDataValidate = false;
                showElertMessage("Please enter your first name");
            } else if (!CommonUtils.isEditValid(edtRegistrationLastName)) {
                isDataValidate = false;
                showElertMessage("Please enter your last name");
            } else if (!CommonUtils.isEditValid(edtRegistrationMobileNumber)) {
                isDataValidate = false;
                showElertMessage("Please enter mobile number");
            } else if (edtRegistrationMobileNumber.getText().toString().trim().length() < 10) {
                // The length counts the formatter's brackets, space and dash, so the complete
                // "(555) 123-4567" is 14 characters.
                isDataValidate = false;
                showElertMessage("Please enter 10 digit mobile number");
            } else if (!CommonUtils.isEditValid(edtRegistrationEmail)) {
                isDataValidate = false;
                showElertMessage("Please enter your email address");
            } else if (!CommonUtils.isEmailValid(edtRegistrationEmail.getText().toString().trim())) {
                isDataValidate = false;
                showElertMessage("Please enter proper email address");
            } else if (!CommonUtils.isEditValid(edtRegistrationCreatePin)) {
                isDataValidate = false;
                showElertMessage("Please enter PIN");
            } else if (edtRegistrationCreatePin.getText().toString().trim().length() < 4) {
                // Only a lower bound of four trimmed characters is checked here.
                isDataValidate = false;
                showElertMessage("Please enter 4 digit PIN");
            } else if (!CommonUtils.isEditValid(edtRegistrationConfirmPin)) {
                isDataValidate = false;
                showElertMessage("Please enter confirm PIN");
            } else if (!edtRegistrationCreatePin.getText().toString().equals(edtRegistrationConfirmPin.getText().toString())) {
                // The equality check compares the raw texts, spaces included.
                isDataValidate = false;
                showElertMessage("Please enter same PINs");
            }
            // Only a fully valid form reaches the network request.
            if (isDataValidate)
                registerUser();
        } else if (view == btnAddPhoto) {
            hideKeyboard();
            imageCapture();
        } else if (view == edtRegistrationDateOfBirth) {
            if (edtRegistrationDateOfBirth.isFocused()) {
                openCalendar();
            }
        } else if (view == edtRegistrationNotificationGroup) {
            hideKeyboard();
            ((BaseActivity) getActivity()).tvScreenDone.setVisibility(View.VISIBLE);
            // Done stays visible until the zone picker returns.
            startActivityForResult(new Intent(getActivity(), SelectZoneDialogActivity.class), EDIT_ZONE_ACTIVITY_RESULT);
        }

        else if (view == edtRegistrationGender) {
            // Gender, height, blood type and eye colour reopen the same dialogs as their focus
            // listeners, but only on clicks while the field is focused.
            if (edtRegistrationGender.isFocused()) {
                hideKeyboard();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(genderArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gender = genderArray[which];
                        edtRegistrationGender.setText(genderArray[which]);
                        edtRegistrationGender.setSelection(edtRegistrationGender.getText().length());
                        Preferences.setPreference(getActivity(), "GENDERS", genderArray[which]);
                    }
                });
                builder.show();
            }
        } else if (view == edtRegistrationHeight) {
            if (edtRegistrationHeight.isFocused()) {
                hideKeyboard();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(heightArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        height = heightArray[which];
                        edtRegistrationHeight.setText(heightArray[which]);
                        edtRegistrationHeight.setSelection(edtRegistrationHeight.getText().length());
                        Preferences.setPreference(getActivity(), "HEIGHTS", heightArray[which]);
                    }
                });
                builder.show();
            }
        } else if (view == edtBloodType) {
            if (edtBloodType.isFocused()) {
                hideKeyboard();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(bloodTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bloodType = bloodTypes[which];
                        edtBloodType.setText(bloodTypes[which]);
                        edtBloodType.setSelection(edtBloodType.getText().length());
                        Preferences.setPreference(getActivity(), "BLOOD_TYPES", bloodTypes[which]);
                    }
                });
                builder.show();
            }
        } else if (view == edtRegistrationEyeColor) {
            if (edtRegistrationEyeColor.isFocused()) {
                hideKeyboard();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(eyeColors, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eyeColor = eyeColors[which];
                        edtRegistrationEyeColor.setText(eyeColors[which]);
                        edtRegistrationEyeColor.setSelection(edtRegistrationEyeColor.getText().length());
                        Preferences.setPreference(getActivity(), "EYE_COLORS", eyeColors[which]);
                    }
                });
                builder.show();
            }
        } else if (view == edtEmergencyContact1) {
            // Before the contact picker opens, every form field except conditions is disabled.
            // onActivityResult re-enables them for any result code.
            hideKeyboard();
            edtRegistrationFirstName.setEnabled(false);
            edtRegistrationLastName.setEnabled(false);
            edtRegistrationDateOfBirth.setEnabled(false);
            edtRegistrationMobileNumber.setEnabled(false);
            edtRegistrationEmail.setEnabled(false);
            edtRegistrationCreatePin.setEnabled(false);
            edtRegistrationConfirmPin.setEnabled(false);
            edtRegistrationHeight.setEnabled(false);
            edtRegistrationWeight.setEnabled(false);
            edtRegistrationEyeColor.setEnabled(false);
            edtRegistrationGender.setEnabled(false);
            edtConditions.setEnabled(true);
            edtAllergies.setEnabled(false);
            edtBloodType.setEnabled(false);
            edtPrescription.setEnabled(false);
            edtDoctor.setEnabled(false);
            edtDoctorNumber.setEnabled(false);
            edtInsurance.setEnabled(false);
            edtPolicyNumber.setEnabled(false);
            Intent intentOne = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The request code decides which slot the picked contact fills.
            startActivityForResult(intentOne, Consts.PICK_CONTACT_ONE_ID);
        } else if (view == edtEmergencyContact2) {
            hideKeyboard();
            edtRegistrationFirstName.setEnabled(false);
            edtRegistrationLastName.setEnabled(false);
            edtRegistrationDateOfBirth.setEnabled(false);
            edtRegistrationMobileNumber.setEnabled(false);
            edtRegistrationEmail.setEnabled(false);
            edtRegistrationCreatePin.setEnabled(false);
            edtRegistrationConfirmPin.setEnabled(false);
            edtRegistrationHeight.setEnabled(false);
            edtRegistrationWeight.setEnabled(false);
            edtRegistrationEyeColor.setEnabled(false);
            edtRegistrationGender.setEnabled(false);
            edtConditions.setEnabled(true);
            edtAllergies.setEnabled(false);
            edtBloodType.setEnabled(false);
            edtPrescription.setEnabled(false);
            edtDoctor.setEnabled(false);
            edtDoctorNumber.setEnabled(false);
            edtInsurance.setEnabled(false);
            edtPolicyNumber.setEnabled(false);
            Intent intentOne = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intentOne, Consts.PICK_CONTACT_TWO_ID);

        } else if (view == edtEmergencyContact3) {
            hideKeyboard();
            edtRegistrationFirstName.setEnabled(false);
            edtRegistrationLastName.setEnabled(false);
            edtRegistrationDateOfBirth.setEnabled(false);
            edtRegistrationMobileNumber.setEnabled(false);
            edtRegistrationEmail.setEnabled(false);
            edtRegistrationCreatePin.setEnabled(false);
            edtRegistrationConfirmPin.setEnabled(false);
            edtRegistrationHeight.setEnabled(false);
            edtRegistrationWeight.setEnabled(false);
            edtRegistrationEyeColor.setEnabled(false);
            edtRegistrationGender.setEnabled(false);
            edtConditions.setEnabled(true);
            edtAllergies.setEnabled(false);
            edtBloodType.setEnabled(false);
            edtPrescription.setEnabled(false);
            edtDoctor.setEnabled(false);
            edtDoctorNumber.setEnabled(false);
            edtInsurance.setEnabled(false);
            edtPolicyNumber.setEnabled(false);
            Intent intentOne = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intentOne, Consts.PICK_CONTACT_THREE_ID);
        }
    }

    /**
     * Creates an empty MediaStore image row and asks the camera app to write the photo into it.
     * onActivityResult then locates the file through output.
     */
    private void imageCapture() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //Create parameters for the new media store entry
        ContentValues values = new ContentValues();
        // The title is stored on the new MediaStore row.
        values.put(MediaStore.Images.Media.TITLE, "CameraContentDemo");
        //the camera writes the photo to this uri, it is read back in onActivityResult
        output = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        i.putExtra(MediaStore.EXTRA_OUTPUT, output);
        startActivityForResult(i, Consts.CAPTURE_IMAGE_ID);
    }

    /**
     * Each block below tests its own request code in turn. The zone, institute, camera, contact
     * and alert results are handled independently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The zone name is re-read from ZONE_NAME whatever the result code, and the Done view is
        // hidden again.
        if (requestCode == EDIT_ZONE_ACTIVITY_RESULT && edtRegistrationNotificationGroup != null) {
            edtRegistrationNotificationGroup.setText(Preferences.getPreference(getActivity(), PrefEntity.ZONE_NAME));
            ((BaseActivity) getActivity()).tvScreenDone.setVisibility(View.GONE);
        }
        if (requestCode == CHANGE_INSTITUTE_ACTIVITY_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                changeTextColor();
            }
        }
        if (requestCode == Consts.CAPTURE_IMAGE_ID) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Resolves the content URI to a file path and decodes a downsampled copy
                    // targeting 200 pixels.
                    String FilePath = getRealPathFromURI(getActivity(), output);
                    Bitmap resizedbitmap = decodeFile(FilePath, 200);
                    mCapturedFile = new File(FilePath);
                    ExifInterface ei = null;
                    try {
                        ei = new ExifInterface(FilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The EXIF orientation tells how the stored pixels must be turned to show
                    // upright; the rotation below applies that turn.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    // ROTATE_90, 180 and 270 turn the bitmap by that many degrees, and NORMAL or
                    // UNDEFINED keep it as it is. Mirrored orientations fall to default, leaving
                    // the headshot and userImage as they were.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            userImage = rotateImage(resizedbitmap, 90);
                            // The rotated bitmap is saved as a new gallery image and its URI is
                            // stored, so profile mode can show it later.
                            Preferences.setPreference(getActivity(), PrefEntity.USER_IMAGE_URI, getImageUri(getActivity(), userImage).toString());
                            ivUserHeadShot.setImageBitmap(userImage);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            userImage = rotateImage(resizedbitmap, 180);
                            ivUserHeadShot.setImageBitmap(userImage);
                            Preferences.setPreference(getActivity(), PrefEntity.USER_IMAGE_URI, getImageUri(getActivity(), userImage).toString());
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            userImage = rotateImage(resizedbitmap, 270);
                            ivUserHeadShot.setImageBitmap(userImage);
                            Preferences.setPreference(getActivity(), PrefEntity.USER_IMAGE_URI, getImageUri(getActivity(), userImage).toString());
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                            userImage = rotateImage(resizedbitmap, 0);
                            ivUserHeadShot.setImageBitmap(userImage);
                            Preferences.setPreference(getActivity(), PrefEntity.USER_IMAGE_URI, getImageUri(getActivity(), userImage).toString());
                            break;
                        case ExifInterface.ORIENTATION_UNDEFINED:
                            userImage = rotateImage(resizedbitmap, 0);
                            ivUserHeadShot.setImageBitmap(userImage);
                            Preferences.setPreference(getActivity(), PrefEntity.USER_IMAGE_URI, getImageUri(getActivity(), userImage).toString());
                            break;
                        default:
                            break;

                    }
                } catch (Exception e) {
                    // Any failure in this block is swallowed, and the headshot keeps its previous
                    // image.
                    e.toString();
                }
            }
        }


        // Fields are re-enabled before the result code is checked, so cancelling the picker also
        // restores the form.
        if (requestCode == Consts.PICK_CONTACT_ONE_ID) {
            edtRegistrationFirstName.setEnabled(true);
            edtRegistrationLastName.setEnabled(true);
            edtRegistrationDateOfBirth.setEnabled(true);
            edtRegistrationMobileNumber.setEnabled(true);
            edtRegistrationEmail.setEnabled(true);
            edtRegistrationCreatePin.setEnabled(true);
            edtRegistrationConfirmPin.setEnabled(true);
            edtRegistrationHeight.setEnabled(true);
            edtRegistrationWeight.setEnabled(true);
            edtRegistrationEyeColor.setEnabled(true);
            edtRegistrationGender.setEnabled(true);
            edtConditions.setEnabled(true);
            edtAllergies.setEnabled(true);
            edtBloodType.setEnabled(true);
            edtPrescription.setEnabled(true);
            edtDoctor.setEnabled(true);
            edtDoctorNumber.setEnabled(true);
            edtInsurance.setEnabled(true);
            edtPolicyNumber.setEnabled(true);
            // Focus goes to the conditions field, which has no focus listener, so no choice dialog
            // pops up as the form returns.
            edtConditions.requestFocus();
            if (resultCode == Activity.RESULT_OK) {
                getContactData(data, edtEmergencyContact1, 1);
            }
        }

        // Same restore and fill for slot 2.
        if (requestCode == Consts.PICK_CONTACT_TWO_ID) {
            edtRegistrationFirstName.setEnabled(true);
            edtRegistrationLastName.setEnabled(true);
            edtRegistrationDateOfBirth.setEnabled(true);
            edtRegistrationMobileNumber.setEnabled(true);
            edtRegistrationEmail.setEnabled(true);
            edtRegistrationCreatePin.setEnabled(true);
            edtRegistrationConfirmPin.setEnabled(true);
            edtRegistrationHeight.setEnabled(true);
            edtRegistrationWeight.setEnabled(true);
            edtRegistrationEyeColor.setEnabled(true);
            edtRegistrationGender.setEnabled(true);
            edtConditions.setEnabled(true);
            edtAllergies.setEnabled(true);
            edtBloodType.setEnabled(true);
            edtPrescription.setEnabled(true);
            edtDoctor.setEnabled(true);
            edtDoctorNumber.setEnabled(true);
            edtInsurance.setEnabled(true);
            edtPolicyNumber.setEnabled(true);
            edtConditions.requestFocus();
            if (resultCode == Activity.RESULT_OK) {
                getContactData(data, edtEmergencyContact2, 2);
            }
        }

        // Same restore and fill for slot 3.
        if (requestCode == Consts.PICK_CONTACT_THREE_ID) {
            edtRegistrationFirstName.setEnabled(true);
            edtRegistrationLastName.setEnabled(true);
            edtRegistrationDateOfBirth.setEnabled(true);
            edtRegistrationMobileNumber.setEnabled(true);
            edtRegistrationEmail.setEnabled(true);
            edtRegistrationCreatePin.setEnabled(true);
            edtRegistrationConfirmPin.setEnabled(true);
            edtRegistrationHeight.setEnabled(true);
            edtRegistrationWeight.setEnabled(true);
            edtRegistrationEyeColor.setEnabled(true);
            edtRegistrationGender.setEnabled(true);
            edtConditions.setEnabled(true);
            edtAllergies.setEnabled(true);
            edtBloodType.setEnabled(true);
            edtPrescription.setEnabled(true);
            edtDoctor.setEnabled(true);
            edtDoctorNumber.setEnabled(true);
            edtInsurance.setEnabled(true);
            edtPolicyNumber.setEnabled(true);
            edtConditions.requestFocus();
            if (resultCode == Activity.RESULT_OK) {
                getContactData(data, edtEmergencyContact3, 3);
            }
        }
        // Code 1000 is the ProfileAlertActivity launch; any result other than RESULT_OK backs out
        // of the profile screen.
        if (requestCode == 1000) {
            if (resultCode != Activity.RESULT_OK) {
                getActivity().onBackPressed();
                hideKeyboard();

            }
        }
    }

    /**
     * Shows a non-cancelable dialog with a single OK button. The dialog is kept in alertDialog,
     * which the OK listener reads when tapped.
     */
    private void showElertMessage(String message) {
        alertDialog = new Dialog(getActivity(), R.style.DialogThemeWithCorners);
        alertDialog.setContentView(R.layout.dialog_alert);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        Button btnOk = (Button) alertDialog.findViewById(R.id.btn_alert_dialog_positive);
        TextView tvAlertDialogMessage = (TextView) alertDialog.findViewById(R.id.tv_alert_dialog_message);
        tvAlertDialogMessage.setText(message);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Seeds the date picker with today and shows it through CustomDialogFragment, passing this
     * fragment in. The chosen date arrives in onDateSet.
     */
    public void openCalendar()
    {
        Calendar c = Calendar.getInstance();
        myYear = c.get(Calendar.YEAR);
        myMonth = c.get(Calendar.MONTH);
        myDay = c.get(Calendar.DAY_OF_MONTH);
        CustomDialogFragment dialog = new CustomDialogFragment(this);
        Bundle bundle = new Bundle();
        bundle.putInt("dialog_id", DATE_PICKER);
        bundle.putInt("year", myYear);
        bundle.putInt("month",myMonth);
        bundle.putInt("day",myDay);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }
    /**
     * Returns a new bitmap turned by rotate degrees. For 90 and 270 the width and height swap, so
     * 272×204 becomes 204×272.
     */
    private Bitmap rotateImage(Bitmap photo, int rotate) {
        Matrix matrix = new Matrix();

        matrix.setRotate(rotate);

        // Rotating Bitmap
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, false);
    }

    /**
     * Returns the DATA column, the file path, of the first row for contentUri. From Honeycomb on,
     * a CursorLoader's loadInBackground is called directly, so the query runs on the calling
     * thread; older releases use managedQuery.
     */
    public String getRealPathFromURI(Context mContext, Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
            cursor = loader.loadInBackground();
        }
        else
        {
            cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        }
        // getColumnIndexOrThrow throws if the provider lacks the column, and the caller's catch
        // then abandons the capture.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        res = cursor.getString(column_index);
        return res;
    }

    /**
     * Decodes only the bounds first, picks a sample size from them, then decodes the pixels and
     * returns an RGB_565 copy.
     */
    private Bitmap decodeFile(String fPath, int size) {
        // Decode image size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode returns no pixels and fills only outWidth and
        // outHeight.
        opts.inJustDecodeBounds = true;
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        BitmapFactory.decodeFile(fPath, opts);

        // The new size we want to scale to
        final int REQUIRED_SIZE = size;
        // Find the correct scale value.
        int scale = 1;
        // A 3264×2448 photo with size 200 gives round(16.32)=16 and round(12.24)=12. The smaller
        // ratio, 12, is used, so the shorter side ends near the target. Images within 200 on both
        // sides keep scale 1.
        if (opts.outHeight > REQUIRED_SIZE || opts.outWidth > REQUIRED_SIZE) {
            int heightRatio = Math.round((float) opts.outHeight
                    / (float) REQUIRED_SIZE);
            int widthRatio = Math.round((float) opts.outWidth
                    / (float) REQUIRED_SIZE);
            scale = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Decode with inSampleSize
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;

        // The copy is immutable and uses two bytes per pixel.
        return BitmapFactory.decodeFile(fPath, opts).copy(Bitmap.Config.RGB_565, false);
    }

    /**
     * Writes the bitmap into the gallery with MediaStore.Images.Media.insertImage and parses the
     * returned string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Formats the pick as month/day/year without zero padding. monthOfYear is zero-based, so 0
     * with day 5 shows "1/5/" then the year. The text is sent as dob and saved as DOBS.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String stDateSetByUser = String.valueOf(dayOfMonth);
        String stMonthSetbyUser = String.valueOf(monthOfYear + 1);
        String stYearChangeByUser = String.valueOf(year);
        edtRegistrationDateOfBirth.setText(stMonthSetbyUser + "/" + stDateSetByUser + "/"
                + stYearChangeByUser);
        edtRegistrationDateOfBirth.setSelection(edtRegistrationDateOfBirth.getText().length());
    }
    /**
     * Looks up the picked contact's phone rows and email rows by contact id and fills slot
     * cameFrom, 1 to 3. With several numbers the user picks one from a dialog, with one it is used
     * directly, and with none the slot is left unchanged. Exceptions are printed, and anything
     * already written stays.
     */
    private void getContactData(Intent data, TextView view, final int cameFrom) {

        if (data != null) {
            try {
                Uri result = data.getData();
                // The last path segment of the picked contact URI is its contact id, which filters
                // both queries.
                String id = result.getLastPathSegment();
                Cursor c = getActivity().getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[]{id}, null);
                Cursor cursor = getActivity().getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[]{id}, null);
                int phoneIdx = c.getColumnIndex(Phone.DATA);
                int phoneType = c.getColumnIndex(Phone.TYPE);
                // The display name is read from the phone rows, which carry the contact's name.
                int nameIdz = c.getColumnIndex(Contacts.DISPLAY_NAME);
                int emailIdx = cursor.getColumnIndex(Email.DATA);

                // Several numbers: the name and email are filled now, but the number stays empty
                // until the user taps an entry in the dialog.
                if (c.getCount() > 1) {
                    final CharSequence[] numbers = new CharSequence[c.getCount()];
                    int i = 0;
                    if (c.moveToFirst()) {
                        while (!c.isAfterLast()) {
                            // Each row becomes "Label: number", for example "Mobile: 555 0100",
                            // with the label from Phone.getTypeLabel.
                            String type = (String) Phone.getTypeLabel(getActivity().getResources(), c.getInt(phoneType), "");
                            String number = type + ": " + c.getString(phoneIdx);
                            // Name and email are rewritten on every row with the same values; the
                            // slot shows the name while its number is cleared.
                            mUserContactName = c.getString(nameIdz);
                            if (cameFrom == 1) {
                                // Only the first email row is used, and a contact without email
                                // keeps the slot's previous email.
                                if (cursor.moveToFirst()) {
                                    mContactEmail1 = cursor.getString(emailIdx);
                                }
                                // An empty display name shows "No Name" in the slot.
                                if (mUserContactName.equals("")) {
                                    imgDeleteContact1.setVisibility(View.VISIBLE);
                                    view.setText("No Name");
                                    emergancyContact1 = "";
                                } else {
                                    imgDeleteContact1.setVisibility(View.VISIBLE);
                                    view.setText(mUserContactName);
                                    emergancyContact1 = "";
                                }
                            } else if (cameFrom == 2) {

                                if (cursor.moveToFirst()) {
                                    mContactEmail2 = cursor.getString(emailIdx);
                                }
                                if (mUserContactName.equals("")) {
                                    imgDeleteContact2.setVisibility(View.VISIBLE);
                                    view.setText("No Name");
                                    emergancyContact2 = "";
                                } else {
                                    imgDeleteContact2.setVisibility(View.VISIBLE);
                                    view.setText(mUserContactName);
                                    emergancyContact2 = "";
                                }
                            } else if (cameFrom == 3) {

                                if (cursor.moveToFirst()) {
                                    mContactEmail3 = cursor.getString(emailIdx);
                                }
                                if (mUserContactName.equals("")) {
                                    imgDeleteContact3.setVisibility(View.VISIBLE);
                                    view.setText("No Name");
                                    emergancyContact3 = "";
                                } else {
                                    imgDeleteContact3.setVisibility(View.VISIBLE);
                                    view.setText(mUserContactName);
                                    emergancyContact3 = "";
                                }
                            }

                            numbers[i++] = number;
                            c.moveToNext();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Select Contact");
                        builder.setItems(numbers, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                // The label is cut off at the first colon plus the following
                                // space. In "Mobile: 555 0100" the colon is at 6, so substring(8)
                                // gives "555 0100".
                                String number = (String) numbers[item];
                                int index = number.indexOf(":");
                                number = number.substring(index + 2);
                                // The slot's name becomes "Name:number", e.g. "Ann:555 0100", and
                                // that is what registerUser sends and profile mode shows later.
                                // Dismissing the dialog leaves the number empty and the name
                                // unchanged.
                                mUserContactName = mUserContactName + ":" + number;
                                if (cameFrom == 1) {
                                    mContactName1 = mUserContactName;
                                    emergancyContact1 = number;
                                } else if (cameFrom == 2) {
                                    mContactName2 = mUserContactName;
                                    emergancyContact2 = number;
                                } else if (cameFrom == 3) {
                                    mContactName3 = mUserContactName;
                                    emergancyContact3 = number;
                                }

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setOwnerActivity(getActivity());
                        alert.show();
                    }
                } else if (c.getCount() == 1) {
                    // A single number is taken without asking.
                    if (c.moveToFirst()) {
                        if (cameFrom == 1) {
                            if (cursor.moveToFirst()) {
                                mContactEmail1 = cursor.getString(emailIdx);
                            }
                            // A blank display name shows "No Number" and clears the number,
                            // leaving mContactName1 as it was. Otherwise the name and the single
                            // number are taken as they are.
                            if (c.getString(nameIdz).equals("")) {
                                imgDeleteContact1.setVisibility(View.VISIBLE);
                                view.setText("No Number");
                                emergancyContact1 = "";
                            } else {
                                imgDeleteContact1.setVisibility(View.VISIBLE);
                                view.setText(c.getString(nameIdz));
                                mContactName1 = c.getString(nameIdz);
                                emergancyContact1 = c.getString(phoneIdx);
                            }
                        } else if (cameFrom == 2) {
                            if (cursor.moveToFirst()) {
                                mContactEmail2 = cursor.getString(emailIdx);
                            }
                            if (c.getString(nameIdz).equals("")) {
                                imgDeleteContact2.setVisibility(View.VISIBLE);
                                view.setText("No Number");
                                emergancyContact2 = "";
                            } else {
                                imgDeleteContact2.setVisibility(View.VISIBLE);
                                view.setText(c.getString(nameIdz));
                                mContactName2 = c.getString(nameIdz);
                                emergancyContact2 = c.getString(phoneIdx);
                            }
                        } else if (cameFrom == 3) {
                            if (cursor.moveToFirst()) {
                                mContactEmail3 = cursor.getString(emailIdx);
                            }
                            if (c.getString(nameIdz).equals("")) {
                                imgDeleteContact3.setVisibility(View.VISIBLE);
                                view.setText("No Number");
                                emergancyContact3 = "";
                            } else {
                                imgDeleteContact3.setVisibility(View.VISIBLE);
                                edtEmergencyContact3.setText(c.getString(nameIdz));
                                mContactName3 = c.getString(nameIdz);
                                emergancyContact3 = c.getString(phoneIdx);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the soft keyboard for the focused view. With nothing focused there is no window token
     * to pass, so it returns.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = getActivity().getCurrentFocus();
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds the InsertUser request from the form and the selection fields, compresses the
     * headshot if one was captured, and posts it with a long timeout. The reply goes to
     * onTaskCompleted under REGISTER_USER_ASYNCTASK_ID.
     */
    private void registerUser() {
        try {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                // userPhotoByteArray is rebuilt only when there is a captured image. Compression
                // errors are ignored and leave any earlier bytes in place.
                if (userImage != null) {
                    try {
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        userImage.compress(Bitmap.CompressFormat.JPEG, 90, bao);
                        byte[] ba = bao.toByteArray();
                        userPhotoByteArray = new ByteArrayBody(ba, "image.jpg");
                    } catch (Exception e) {
                    }
                }
                progressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
                progressDialog.show();
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
                mParams.put("api_name", "InsertUser");
                // Institute and zone ids come from preferences that the institute and zone screens
                // set.
                mParams.put("inst_id", Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));
                mParams.put("zone_id", Preferences.getPreference(getActivity(), PrefEntity.ZONE_ID));
                // First and last name are sent joined by one space as fullname.
                mParams.put("fullname", edtRegistrationFirstName.getText().toString().trim() + " " + edtRegistrationLastName.getText().toString().trim());
                mParams.put("dob", edtRegistrationDateOfBirth.getText().toString().trim());
                mParams.put("phone", edtRegistrationMobileNumber.getText().toString().trim());
                mParams.put("email", edtRegistrationEmail.getText().toString().trim());
                mParams.put("secure_pin", edtRegistrationCreatePin.getText().toString().trim());
                // In register mode, with no carrier picked, mobileCarrierID is still null when put
                // here.
                mParams.put("mob_carrier", mobileCarrierID);
                mParams.put("height", height.trim());
                mParams.put("weight", edtRegistrationWeight.getText().toString().trim());
                mParams.put("eyecolor", eyeColor.trim());
                mParams.put("gender", gender.trim());
                mParams.put("app_name", "nordeto");
                // A slot value equal to "No Contact" is sent as empty; any other value, ""
                // included, is sent trimmed.
                if (mContactName1.trim().compareTo("No Contact") == 0)
                    mParams.put("contactname1", "");
                else
                    mParams.put("contactname1", mContactName1.trim());
                if (mContactName2.trim().compareTo("No Contact") == 0)
                    mParams.put("contactname2", "");
                else
                    mParams.put("contactname2", mContactName2.trim());
                if (mContactName3.trim().compareTo("No Contact") == 0)
                    mParams.put("contactname3", "");
                else
                    mParams.put("contactname3", mContactName3.trim());
                if (emergancyContact1.trim().compareTo("No Contact") == 0)
                    mParams.put("contact1", "");
                else
                    mParams.put("contact1", emergancyContact1.trim());
                if (emergancyContact2.trim().compareTo("No Contact") == 0)
                    mParams.put("contact2", "");
                else
                    mParams.put("contact2", emergancyContact2.trim());
                if (emergancyContact3.trim().compareTo("No Contact") == 0)
                    mParams.put("contact3", "");
                else
                    mParams.put("contact3", emergancyContact3.trim());
                mParams.put("medical_condition", edtConditions.getText().toString().trim());
                mParams.put("allergies", edtAllergies.getText().toString().trim());
                // bloodType itself is overwritten, e.g. "AB-" becomes "AB neg", so a second submit
                // sends the converted value, which no branch matches again.
                if (bloodType != null) {
                    if (bloodType.equalsIgnoreCase("O+"))
                        bloodType = "O pos";
                    else if (bloodType.equalsIgnoreCase("A+"))
                        bloodType = "A pos";
                    else if (bloodType.equalsIgnoreCase("B+"))
                        bloodType = "B pos";
                    else if (bloodType.equalsIgnoreCase("AB+"))
                        bloodType = "AB pos";
                    else if (bloodType.equalsIgnoreCase("O-"))
                        bloodType = "O neg";
                    else if (bloodType.equalsIgnoreCase("A-"))
                        bloodType = "A neg";
                    else if (bloodType.equalsIgnoreCase("B-"))
                        bloodType = "B neg";
                    else if (bloodType.equalsIgnoreCase("AB-"))
                        bloodType = "AB neg";
                }
                mParams.put("blood_type", bloodType.trim());
                mParams.put("regular_medication", edtPrescription.getText().toString().trim());
                mParams.put("regular_doctor", edtDoctor.getText().toString().trim());
                mParams.put("doctor_no", edtDoctorNumber.getText().toString().trim());
                mParams.put("insurance", edtInsurance.getText().toString().trim());
                mParams.put("policy", edtPolicyNumber.getText().toString().trim());


                // The device's ANDROID_ID goes out as UDID, and the stored gcm_id as register_id.
                String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                Log.e("Device ID", "" + android_id);
                mParams.put("UDID", android_id);
                mParams.put("register_id", Preferences.getPreference(getActivity(), "gcm_id"));
                mParams.put("platform", "Android");
                // The URL is built the same way as for the carrier request, from
                // INSTITUTE_SERVER_URL and these parameters.
                String URL = CommonUtils.getParamsToUrl(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams);
                StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        onTaskCompleted(response, Consts.REGISTER_USER_ASYNCTASK_ID);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("", "Error: " + error.getMessage());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (getActivity() == null) return;
                        new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                    }
                });
                //Adding request to request queue
                strReq.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The initial timeout of 500000 ms, 500 seconds, comes with Volley's default retry
                // count and backoff multiplier.
                AppController.getInstance().addToRequestQueue(strReq, "REGISTER_USER");
            } else
                new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts api_name situational_awareness with the institute id to a fixed endpoint rather than
     * the institute server URL. The reply goes to onTaskCompleted under Consts.CHECK_NOISE_VOLUME.
     * Offline, it returns without a toast.
     */
    public void CheckNoiseVolume() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            progressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
            mParams.put("api_name", "situational_awareness");
            mParams.put("inst_id", Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));
            String URL = CommonUtils.getParamsToUrl("http://portal.alerts.example/api/911_cellular.php?", mParams);
            Log.e("noise url", "noise url" + URL);
            StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Log.e("CHECK_NOISE_VOLUME---", "" + response);
                    onTaskCompleted(response, Consts.CHECK_NOISE_VOLUME);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("", "Error: " + error.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (getActivity() == null) return;
                    new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
                }
            });
            //Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "CHECK_NOISE_VOLUME");
        }
    }

    /**
     * Handles the register reply, the headshot upload and the carrier list, told apart by
     * Request_id. The register branch always ends in its finally block, which chains the upload or
     * navigates. The upload branch navigates whatever its result.
     */
    @Override
    public void onTaskCompleted(String result, int Request_id) {
        if (Consts.IS_DEBUG)
            Log.d("Log", "Result : " + result);
        if (Request_id == Consts.REGISTER_USER_ASYNCTASK_ID) {
            boolean isError = false;
            try {
                //parsing result
                JSONObject jsonObject = new JSONObject(result);
                // The reply needs an InsertUpdateUser array whose first object has success "1".
                // Anything else, or a parse error, sets isError and shows a toast.
                JSONArray jsonArray = jsonObject.getJSONArray("InsertUpdateUser");
                if (jsonArray.getJSONObject(0).getString("success").equalsIgnoreCase("1")) {
                    // Login state and the police number are written first. If a later required key
                    // is missing, they stay written even though isError is set.
                    Preferences.setPreference(getActivity(), PrefEntity.CRON_ID, "-1");
                    Preferences.setPreference(getActivity(), PrefEntity.IS_LOGIN, true);
                    Preferences.setPreference(getActivity(), PrefEntity.POLICE_NUMBER, jsonArray.getJSONObject(0).getString("police_phone"));
                    // Without user_id in the reply, "0" is stored.
                    if (jsonArray.getJSONObject(0).has("user_id"))
                        Preferences.setPreference(getActivity(), PrefEntity.USER_ID, jsonArray.getJSONObject(0).getString("user_id"));
                    else
                        Preferences.setPreference(getActivity(), PrefEntity.USER_ID, "0");
                    // app_setting is optional. Inside it, service_tips, tips, campus_resources and
                    // request_transport are required objects read with getJSONObject, while the
                    // other keys fall back through optString.
                    if (jsonArray.getJSONObject(0).has("app_setting")) {
                        JSONObject appSettingObject = jsonArray.getJSONObject(0).getJSONObject("app_setting");
                        if (appSettingObject.has("lending_page")) {
                            Preferences.setPreference(getActivity(), "application_name", appSettingObject.getString("lending_page"));
                        }
                        Preferences.setPreference(getActivity(), "back_button_color", appSettingObject.optString("back_button_color", ""));
                        Preferences.setPreference(getActivity(), "shuttle_lable_custom", appSettingObject.optString("shuttle_label", ""));
                        Preferences.setPreference(getActivity(), "shuttle_label", appSettingObject.optString("shuttle_label", ""));
                        Preferences.setPreference(getActivity(), "is_bus_live_button_enable", appSettingObject.optString("bus_live_btn", "No"));
                        Preferences.setPreference(getActivity(), "live_view_option", appSettingObject.optString("live_view_opt", ""));
                        Preferences.setPreference(getActivity(), "live_view_url", appSettingObject.optString("live_view_url", ""));
                        JSONObject serviceTips = appSettingObject.getJSONObject("service_tips");
                        String servicetips_lable = serviceTips.getString("label");
                        Preferences.setPreference(getActivity(), "service_tips_status", serviceTips.getString("status"));
                        Preferences.setPreference(getActivity(), "service_tips", servicetips_lable);
                        JSONObject service_tips = appSettingObject.getJSONObject("tips");
                        String tips_lable = service_tips.getString("label");
                        Preferences.setPreference(getActivity(), "tips_status", service_tips.getString("status"));
                        Preferences.setPreference(getActivity(), "tips", tips_lable);

                        JSONObject campus_resources = appSettingObject.getJSONObject("campus_resources");
                        String campus_resources_lable = campus_resources.getString("label");

                        Preferences.setPreference(getActivity(), "campus_resources", campus_resources_lable);
                        JSONObject request_transport = appSettingObject.getJSONObject("request_transport");
                        String request_transport_lable = request_transport.getString("label");
                        Preferences.setPreference(getActivity(), "request_status", request_transport.getString("status"));
                        Preferences.setPreference(getActivity(), "request_transport", request_transport_lable);
                        // The four setting objects are also kept whole as JSON text.
                        Preferences.setPreference(getActivity(), "app_setting_service_tip", appSettingObject.getJSONObject("service_tips").toString());

                        Preferences.setPreference(getActivity(), "app_setting_tip", appSettingObject.getJSONObject("tips").toString());
                        Preferences.setPreference(getActivity(), "app_setting_campus_resources", appSettingObject.getJSONObject("campus_resources").toString());
                        Preferences.setPreference(getActivity(), "app_setting_request_transport", appSettingObject.getJSONObject("request_transport").toString());
                        Preferences.setPreference(getActivity(), "app_setting_emergency_procedure", appSettingObject.optString("emergency_procedures", ""));
                        Preferences.setPreference(getActivity(), "app_setting_emergency_url_option", appSettingObject.optString("emergency_url_opt", ""));
                        Preferences.setPreference(getActivity(), "app_setting_emergency_url", appSettingObject.optString("emergency_url", ""));
                        Preferences.setPreference(getActivity(), "app_setting_get_help_label", appSettingObject.optString("get_help_label", ""));
                        Preferences.setPreference(getActivity(), "app_setting_crime_map", appSettingObject.optString("crime_map", ""));
                        Preferences.setPreference(getActivity(), "crime_map_title", appSettingObject.optString("crime_map_title", ""));
                        Preferences.setPreference(getActivity(), "app_setting_crime_map_url_option", appSettingObject.optString("crime_map_url_opt", ""));
                        Preferences.setPreference(getActivity(), "app_setting_crime_map_url", appSettingObject.optString("crime_map_url", ""));
                        Preferences.setPreference(getActivity(), "school_size", appSettingObject.optString("school_size", ""));
                        Preferences.setPreference(getActivity(), "shuttle_view", appSettingObject.optString("shuttle_view", ""));
                        Preferences.setPreference(getActivity(), "shuttle_url", appSettingObject.optString("shuttle_url", ""));
                        Preferences.setPreference(getActivity(), "get_help_label", appSettingObject.optString("get_help_label", ""));
                        Preferences.setPreference(getActivity(), "android_header_logo", appSettingObject.optString("android_header_logo", ""));
                        // agency_name and hexa_color_text written here are overwritten a few lines
                        // below by the top-level fields of the same names.
                        Preferences.setPreference(getActivity(), "agency_name", appSettingObject.optString("agency_name"));
                        Preferences.setPreference(getActivity(), "shuttle_status", appSettingObject.optString("shuttle_status", ""));
                        Preferences.setPreference(getActivity(), "hexa_color_text", appSettingObject.optString("hexa_color_text"));


                    }
                    // Top-level keys are read with optString, so an absent key stores an empty
                    // string.
                    Preferences.setPreference(getActivity(), "custom_app_title", jsonArray.optJSONObject(0).optString("customtitle_app"));
                    Preferences.setPreference(getActivity(), "hexa_color_text", jsonArray.optJSONObject(0).optString("hexa_color_text"));
                    Preferences.setPreference(getActivity(), "agency_name", jsonArray.optJSONObject(0).optString("agency_name"));
                    Preferences.setPreference(getActivity(), "hexa_color", jsonArray.optJSONObject(0).optString("hexa_color"));
                    Preferences.setPreference(getActivity(), "button_color", jsonArray.optJSONObject(0).optString("button_color"));
                    Preferences.setPreference(getActivity(), PrefEntity.FIRE_NUMBER, jsonArray.optJSONObject(0).optString("fire_phone"));
                    Preferences.setPreference(getActivity(), PrefEntity.EMS_NUMBER, jsonArray.optJSONObject(0).optString("medical_phone"));

                    // Names and numbers are joined with ":: ", giving e.g. "Ann:: :: Bob" when
                    // slot 2 is empty. onActivityCreated splits this back in profile mode.
                    Preferences.setPreference(getActivity(), "CONTACT_NAME", mContactName1 + ":: " + mContactName2 + ":: " + mContactName3);
                    Preferences.setPreference(getActivity(), "CONTACT_NUMBER", emergancyContact1 + ":: " + emergancyContact2 + ":: " + emergancyContact3);


                    //---Storing profile Details----///

                    Preferences.setPreference(getActivity(), "first_name", edtRegistrationFirstName.getText().toString().trim());
                    // Profile values are saved under the keys that onActivityCreated reads.
                    // HEIGHTS, GENDERS, EYE_COLORS and BLOOD_TYPES were already written when
                    // picked.
                    Preferences.setPreference(getActivity(), "last_name", edtRegistrationLastName.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "mobile_carrier_id", mobileCarrierID);
                    Preferences.setPreference(getActivity(), "mobile_carrier_name", edtRegistrationMobileCarrier.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "DOBS", edtRegistrationDateOfBirth.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "MOBILE_NOS", edtRegistrationMobileNumber.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "EMAILS", edtRegistrationEmail.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "PIN_NOS", edtRegistrationCreatePin.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "WEIGHTS", edtRegistrationWeight.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "CONDITIONSS", edtConditions.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "ALLERGIES", edtAllergies.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "PRES", edtPrescription.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "DR_NAMES", edtDoctor.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "DR_NOS", edtDoctorNumber.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "POLICYS", edtPolicyNumber.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "INSURANCES", edtInsurance.getText().toString().trim());
                    Preferences.setPreference(getActivity(), "EMAIL_USER1", mContactEmail1);
                    Preferences.setPreference(getActivity(), "EMAIL_USER2", mContactEmail2);
                    Preferences.setPreference(getActivity(), "EMAIL_USER3", mContactEmail3);
                    // incidents_types is required; if it is absent the exception comes after the
                    // profile is stored, and isError is still set.
                    JSONArray incidents_types_array = jsonArray.getJSONObject(0).getJSONArray("incidents_types");
                    Preferences.setPreference(getActivity(), "incidents_types", incidents_types_array.toString());

                } else {
                    isError = true;
                    new ToastUtils(getActivity()).showToast("Please try after sometimes");
                }
            } catch (Exception e) {
                isError = true;
                e.printStackTrace();
                new ToastUtils(getActivity()).showToast("Please try after sometimes");
            } finally {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The upload starts only after a clean register reply with bytes ready. Its result
                // comes back here under UPLOAD_USER_HEAD_SHOT_ASYNCTASK_ID.
                if (userPhotoByteArray != null && !isError) {
                    uploadHeadShotTask = new CommonAsyncTask(getActivity(), this, "key", Consts.UPLOAD_USER_HEAD_SHOT_ASYNCTASK_ID);
                    LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
                    mParams.put("api_name", "UserPic");
                    // udid comes from CommonUtils.getDevId, with a fixed fallback when that is
                    // null, empty or the text "null".
                    if (CommonUtils.getDevId(getActivity()) != null && CommonUtils.getDevId(getActivity()).compareTo("") != 0 && CommonUtils.getDevId(getActivity()).compareTo("null") != 0)
                        mParams.put("udid", CommonUtils.getDevId(getActivity()));
                    else
                        mParams.put("udid", "00000000");
                    progressDialog = CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The upload task receives the server URL, the parameters, the method and the
                    // image body.
                    uploadHeadShotTask.execute(Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL), mParams, "POST", userPhotoByteArray);
                } else {
                    // Without a photo, success leaves the screen at once. Profile mode goes back,
                    // and register mode opens TermsConditionActivity and finishes this activity.
                    // On error the user stays on the form.
                    if (!isError) {
                        if (getArguments() != null && getArguments().get("form") != null && getArguments().getString("form").compareTo("profile") == 0) {
                            getActivity().onBackPressed();
                        } else {
                            Intent trIntent = new Intent(getActivity(), TermsConditionActivity.class);
                            startActivityForResult(trIntent, 1000);
                            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                            getActivity().finish();
                        }
                    }
                }
            }
        } else if (Request_id == Consts.UPLOAD_USER_HEAD_SHOT_ASYNCTASK_ID) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The upload's own result is not inspected; the same two exits follow.
            if (getArguments() != null && getArguments().get("form") != null && getArguments().getString("form").compareTo("profile") == 0) {
                getActivity().onBackPressed();
            } else {
                Intent mIntent = new Intent(getActivity(), TermsConditionActivity.class);
                // CLEAR_TOP and NEW_TASK are added before the terms screen starts and this
                // activity finishes.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        } else if (Request_id == GET_MOBILE_CARRIER_LIST_ASYNCTASK_ID) {
            try {
                // The list is rebuilt for each reply. It is read as a JSON array of objects with
                // id, name and email.
                alMobileCarriers = new ArrayList<MobileCarrierModel>();
                JSONArray jsonArray = new JSONArray(result);
                // One extra slot holds the Unknown entry. Three carriers give a four-entry array:
                // indices 0 to 2 from the server, and 3 for Unknown.
                mobileCarrierArray = new String[jsonArray.length() + 1];
                int i=0;
                for (; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    MobileCarrierModel model = new MobileCarrierModel();
                    model.setMobileCarrierID(obj.getString("id"));
                    model.setMobileCarrierName(obj.getString("name"));
                    model.setMobileCarrierEmail(obj.getString("email"));
                    mobileCarrierArray[i] = obj.getString("name");
                    alMobileCarriers.add(model);

                }
                // After the loop, i equals the server count, which is the reserved last index; its
                // model carries id "0".
                mobileCarrierArray[i] = "Unknown/None of the above";
                MobileCarrierModel model = new MobileCarrierModel();
                model.setMobileCarrierID("0");
                model.setMobileCarrierName("Unknown/None of the above");
                model.setMobileCarrierEmail("");
                alMobileCarriers.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One carrier row from the server; the picker reads its name, and a pick reads its id.
     */
    private class MobileCarrierModel {
        private String mobileCarrierID = "";
        private String mobileCarrierName = "";
        private String mobileCarrierEmail = "";

        public String getMobileCarrierID() {
            return mobileCarrierID;
        }

        public void setMobileCarrierID(String mobileCarrierID) {
            this.mobileCarrierID = mobileCarrierID;
        }

        public String getMobileCarrierName() {
            return mobileCarrierName;
        }

        public void setMobileCarrierName(String mobileCarrierName) {
            this.mobileCarrierName = mobileCarrierName;
        }

        public String getMobileCarrierEmail() {
            return mobileCarrierEmail;
        }

        public void setMobileCarrierEmail(String mobileCarrierEmail) {
            this.mobileCarrierEmail = mobileCarrierEmail;
        }

    }

    /**
     * Explains the noise feature in a title-less dialog built from pop_noisefeature. Back and
     * outside taps don't close it; only its cancel button does.
     */
    public void showNoiseFeatureInfo() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_noisefeature);


        Button Cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        Cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Holds three string values with getters and setters, each starting empty.
     */
    private class NoiseModel {


        private String decible_level = "";
        private String run_feature_every_seconds = "";
        private String run_feature_for_seconds = "";

        public String getDecible_level() {
            return decible_level;
        }

        public void setDecible_level(String decible_level) {
            this.decible_level = decible_level;
        }

        public String getRun_feature_every_seconds() {
            return run_feature_every_seconds;
        }

        public void setRun_feature_every_seconds(String run_feature_every_seconds) {
            this.run_feature_every_seconds = run_feature_every_seconds;
        }

        public String getRun_feature_for_seconds() {
            return run_feature_for_seconds;
        }

        public void setRun_feature_for_seconds(String run_feature_for_seconds) {
            this.run_feature_for_seconds = run_feature_for_seconds;
        }

    }
}
