/*
 * Shows three emergency choices as image tiles (campus police, a text option and calling 911) and
 * moves to the matching screen when one is tapped. onCreateView sets up the host's title bar and
 * registers this fragment as the click listener for all three tiles. onActivityCreated shows the
 * back control, and onClick navigates after a short pressed-state delay. Each choice replaces the
 * host's main container with a new fragment and adds it to the back stack, so going back returns
 * to this screen.
 */
package com.nordeto.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeto.R;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;

public class WhatEmergencyFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = WhatEmergencyFragment.class.getSimpleName();
    View mView;

    /**
     * The three tappable tiles; onClick tells them apart by reference.
     */
    ImageView iv_define_campuspolice, iv_select_call_911, iv_select_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((BaseActivity) getActivity()).tvScreenTitle.setText(getString(R.string.whatis_emergency));
        ((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);
        ((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
        mView = inflater.inflate(R.layout.fragment_what_emergency, container, false);

        iv_define_campuspolice = (ImageView) mView.findViewById(R.id.iv_define_campuspolice);
        iv_define_campuspolice.setOnClickListener(this);
        iv_select_call_911 = (ImageView) mView.findViewById(R.id.iv_select_call_911);
        iv_select_call_911.setOnClickListener(this);
        iv_select_text = (ImageView) mView.findViewById(R.id.iv_select_text);
        iv_select_text.setOnClickListener(this);

        ((TextView) mView.findViewById(R.id.tv1_define_request_transport)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) mView.findViewById(R.id.tv1_select_text)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
        ((TextView) mView.findViewById(R.id.tv1_select_call_911)).setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).tvScreenBack.setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).tvScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each tile first shows its pressed image. After 100 ms it restores the normal image and
        // then switches screens, so the pressed state is briefly visible; a screen left within
        // those 100 ms switches nothing.
        if (v == iv_define_campuspolice) {
            iv_define_campuspolice.setImageResource(R.drawable.emergency_campuspolice_hover);
            // new Handler() binds to the calling thread's looper. Clicks arrive on the UI thread,
            // so the delayed runnable also runs there and may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_define_campuspolice.setImageResource(R.drawable.emergency_campuspolice);
                    // The image is restored before this check, so the tile never stays in its
                    // pressed look, even when no navigation follows.
                    if (!isResumed()) return;
                    // The campus police tile stores "3" under PANIC_ENTRY and the 911 tile stores
                    // "2", so the stored value records which tile was used.
                    Preferences.setPreference(getActivity(), "PANIC_ENTRY", "3");
                    ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();

                    CallPublicSafetyFragment mCallPublicSafetyFragment = new CallPublicSafetyFragment();
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mCallPublicSafetyFragment, CallPublicSafetyFragment.TAG);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(CallPublicSafetyFragment.TAG);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                }
            }, 100);
        } else if (v == iv_select_text) {
            iv_select_text.setImageResource(R.drawable.emergency_text_hover);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_select_text.setImageResource(R.drawable.emergency_text);
                    if (!isResumed()) return;
                    // Builds the URL from the stored server URL plus the institute id, user id and
                    // last stored latitude and longitude as query parameters.
                    String url = Preferences.getPreference(getActivity(), PrefEntity.SERVER_URL) + "ireport_chat_app_view.php?inst_id=" + Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID) + "&userid=" + Preferences.getPreference(getActivity(), PrefEntity.USER_ID) + "&lat=" + Preferences.getPreference(getActivity(), "latitude") + "&long=" + Preferences.getPreference(getActivity(), "longitude");
                    Bundle mBundle = new Bundle();
                    mBundle.putString("URL", url);
                    // ChatFragment receives the same "URL" and "Identity" keys that the shuttle
                    // list uses; here the identity is "chat" instead of "bus_view_live".
                    mBundle.putString("Identity", "chat");
                    ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();

                    ChatFragment mChatFragment = new ChatFragment();
                    mChatFragment.setArguments(mBundle);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mChatFragment, ChatFragment.TAG);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(ChatFragment.TAG);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                }
            }, 100);


        } else if (v == iv_select_call_911) {
            iv_select_call_911.setImageResource(R.drawable.service_call_hover);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_select_call_911.setImageResource(R.drawable.service_call);
                    if (!isResumed()) return;
                    Preferences.setPreference(getActivity(), "PANIC_ENTRY", "2");
                    ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();

                    // Same transaction steps as the campus police tile; only the fragment and its
                    // tag differ.
                    Call911Fragment mCall911Fragment = new Call911Fragment();
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mCall911Fragment, Call911Fragment.TAG);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(Call911Fragment.TAG);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                }
            }, 100);
        }
    }
}
