/*
 * Shows the next few shuttle pickup times for a stop in a list with a check box per row, plus a
 * button to view the bus live. onCreate sets up the host's title bar. onCreateView reads the
 * pickup list passed in the "pickuptime" argument, sorts it by clock time, and copies up to three
 * upcoming entries into mTempTimeList. The inner adapter then renders that list. The adapter and
 * its row listeners read and write mTempTimeList, whose items are the same model objects held in
 * mTimeList, so check states land on the passed-in models.
 */
package com.nordeto.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordeto.R;
import com.nordeto.model.ShuttleStopModel;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.BasicMapDemoActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * *********************************************************************************************
 * **
 * <p>
 * Project name :SHIELD
 * **
 * **
 * **  @DESCRIPTION :- This is the fragment which shows the shuttles pickup
 * stops time in listview
 * <p>
 * *********************************************************************************************
 */
public class ShuttleStopListFragment extends Fragment {
    public static final String TAG = ShuttleStopListFragment.class.getSimpleName();
    View mView;

    /**
     * Full pickup list taken from the arguments and sorted in place by onCreateView. It stays an
     * empty list when there are no arguments, and becomes null if the arguments lack "pickuptime";
     * the checks below allow for both.
     */
    ArrayList<ShuttleStopModel> mTimeList = new ArrayList<ShuttleStopModel>();
    /**
     * At most three entries chosen from mTimeList, in display order. This is the adapter's only
     * data source and stays empty unless the selection in onCreateView runs.
     */
    ArrayList<ShuttleStopModel> mTempTimeList = new ArrayList<ShuttleStopModel>();
    ListView ShuttleStopListView;
    Button ViewLiveButton;

    ShuttleStopAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
        ((MainDashBoardActivity) getActivity()).tvScreenTitle.setText(getString(R.string.shuttle_stop_title));
        ((MainDashBoardActivity) getActivity()).tvScreenBack.setVisibility(View.VISIBLE);
        ((MainDashBoardActivity) getActivity()).tvScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when getActivity() returns
                // null.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_shuttle_stop, container, false);
        ((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);

        ShuttleStopListView = (ListView) mView.findViewById(R.id.ShuttleStopListView);
        ViewLiveButton = (Button) mView.findViewById(R.id.ViewLiveButton);


        // The live button appears only when the stored flag equals exactly "Yes"; any other value
        // hides it.
        if (Preferences.getPreference(getActivity(), "is_bus_live_button_enable").compareTo("Yes") == 0) {
            ViewLiveButton.setVisibility(View.VISIBLE);
        } else {
            ViewLiveButton.setVisibility(View.GONE);
        }


        ViewLiveButton.setTextColor(((BaseActivity) getActivity()).getTextColor());
        // setBackground exists only from API 16 (Jelly Bean), so older devices get the same
        // drawable through the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ViewLiveButton.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
        } else {
            ViewLiveButton.setBackground(CommonUtils.getCustomRoundShapeDrawable(((BaseActivity) getActivity()).getBackgroundColor()));
        }


        if (getArguments() != null) {
            mTimeList = (ArrayList<ShuttleStopModel>) getArguments().getSerializable("pickuptime");
        }
        // Index of the last pickup time that has already passed today; -1 means none has passed.
        int currentTimePosition = -1;
        Calendar currentDate = Calendar.getInstance();

        if (mTimeList != null && mTimeList.size() > 0) {
            // A 12-hour clock with an AM/PM marker. Parsed values carry only the hour and minute,
            // which is all the comparisons below use.
            final SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");

            Collections.sort(mTimeList, new Comparator<ShuttleStopModel>() {
                @Override
                public int compare(ShuttleStopModel o1, ShuttleStopModel o2) {
                    // Orders entries by parsed clock time: -1 if earlier, 1 if later, 0 if equal.
                    // A null time on either side, or a parse failure, also yields 0, so such
                    // entries compare as equal to everything.
                    int result = 0;
                    Date d1;
                    Date d2;
                    try {
                        if (o1.getPickupTime() != null && o2.getPickupTime() != null) {
                            d1 = displayFormat.parse(o1.getPickupTime());
                            d2 = displayFormat.parse(o2.getPickupTime());
                            if (d1.before(d2)) {
                                result = -1;
                            } else if (!d1.equals(d2)) {
                                result = 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });

            // Because the list is sorted, the last index whose time is before the current hour and
            // minute is the last passed pickup. A parse failure ends the scan early and keeps the
            // index found so far.
            try {
                for (int i = 0; i < mTimeList.size(); i++) {
                    Date pickUpTime = displayFormat.parse(mTimeList.get(i).getPickupTime());
                    Calendar result = Calendar.getInstance();
                    result.setTime(pickUpTime);
                    // Both sides become minutes since midnight, so the date part of the parsed
                    // value is ignored. For example, 10:30 is 630 and 12:00 PM is 720. The strict
                    // comparison counts a pickup in the current minute as upcoming.
                    int currentMinutes = currentDate.get(Calendar.HOUR_OF_DAY) * 60 + currentDate.get(Calendar.MINUTE);
                    int pickUpMinutes = result.get(Calendar.HOUR_OF_DAY) * 60 + result.get(Calendar.MINUTE);
                    if (currentMinutes > pickUpMinutes) {
                        // this pickup time has already passed
                        currentTimePosition = i;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Moves to the first upcoming pickup, or starts at 0 when none has passed. Example:
            // with 07:00 AM, 09:00 AM, 12:00 PM and 03:00 PM at 10:30, the last passed index is 1,
            // so selection starts at 2. At 16:00 all four have passed, the index becomes 4, and
            // the loop below wraps it to 0.
            if (currentTimePosition == -1)
                currentTimePosition = 0;
            else
                currentTimePosition++;

            // take at most the next three pickup times, wrapping around to the start of the list
            mTempTimeList = new ArrayList<ShuttleStopModel>();
            // With the example above, this yields 12:00 PM, 03:00 PM, then 07:00 AM after
            // wrapping. Bounding the loop by the list size means a two-item list yields each entry
            // once, not a repeat.
            for (int i = 0; i < mTimeList.size(); i++) {
                if (currentTimePosition >= mTimeList.size())
                    currentTimePosition = 0;
                mTempTimeList.add(mTimeList.get(currentTimePosition));
                currentTimePosition++;
                if (i == 2) {
                    break;
                }
            }
        }

        mAdapter = new ShuttleStopAdapter();
        // The adapter is attached only when something was selected, so an empty or missing pickup
        // list leaves the ListView without an adapter.
        if (mTempTimeList != null && mTempTimeList.size() > 0) {
            ShuttleStopListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        ViewLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before branching, so the flag is stored whichever destination is chosen.
                Preferences.setPreference(getActivity(), "is_from_view_live", true);

                String url = Preferences.getPreference(getActivity(), "live_view_url");
                Bundle mBundle = new Bundle();
                mBundle.putString("URL", url);
                mBundle.putString("Identity", "bus_view_live");
                // When the stored option equals "link_to_url", the live view URL from preferences
                // opens in a ChatFragment. That fragment replaces the main container and is added
                // to the back stack. Any other value opens the map activity for the bus instead.
                if (Preferences.getPreference(getActivity(), "live_view_option").compareTo("link_to_url") == 0) {
                    ((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();

                    ChatFragment mChatFragment = new ChatFragment();
                    mChatFragment.setArguments(mBundle);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                            R.anim.slide_in_left, R.anim.slide_out_right);

                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout, mChatFragment, ChatFragment.TAG);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(ChatFragment.TAG);
                    ((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
                } else {
                    Intent mIntent = new Intent(getActivity(), BasicMapDemoActivity.class);
                    mIntent.putExtra("title", getString(R.string.busroute_map_title));
                    // Reads "busid" from the same arguments that supplied the pickup times.
                    mIntent.putExtra("busid", getArguments().getString("busid"));
                    mIntent.putExtra("is_from","from_shuttlestoplist");
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }

            }
        });

        return mView;
    }

    private void getBusNextStop(String busid) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class ShuttleStopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count is the size of the selected list, so at most three rows.
            return mTempTimeList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ShuttleStopViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ShuttleStopViewHolder();
                convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.row_stoplist_zone, null);

                viewHolder.llInstituteZone = (LinearLayout) convertView.findViewById(R.id.ll_institute_zone);
                viewHolder.tvInstituteZoneName = (TextView) convertView.findViewById(R.id.tv_zone_name);
                viewHolder.cbCheckStatus = (CheckBox) convertView.findViewById(R.id.cb_check_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ShuttleStopViewHolder) convertView.getTag();
            }

            final ShuttleStopModel mTempTimeModel = mTempTimeList.get(position);
            viewHolder.tvInstituteZoneName.setText(mTempTimeModel.getPickupTime());
            // The listener of the row this view showed before must not take the new check state
            viewHolder.cbCheckStatus.setOnCheckedChangeListener(null);
            viewHolder.cbCheckStatus.setChecked(mTempTimeModel.getIsChecked());
            viewHolder.cbCheckStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the new state back to the model at this row, so a recycled view shows
                    // the right state on its next bind.
                    mTempTimeList.get(position).setIsChecked(isChecked);
                }
            });
            // Tapping anywhere on the row toggles the check box, which fires the listener above
            // and so updates the model as well.
            viewHolder.llInstituteZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.cbCheckStatus.isChecked())
                        viewHolder.cbCheckStatus.setChecked(false);
                    else
                        viewHolder.cbCheckStatus.setChecked(true);
                }
            });
            return convertView;
        }
    }

    private class ShuttleStopViewHolder {
        LinearLayout llInstituteZone;
        TextView tvInstituteZoneName;
        CheckBox cbCheckStatus;
    }
}
