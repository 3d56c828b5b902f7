/*
 * Shows a dialog-styled list of zones parsed from a JSON response cached in preferences, lets the
 * user toggle each zone, and saves the checked ones when the screen pauses. onCreate hands the
 * cached string to onTaskCompleted, which rebuilds alInstituteZones, pre-checks zones whose ids
 * appear in the saved comma-separated ZONE_ID preference, and attaches a new adapter. Row clicks
 * flip the checked flag in that shared list and redraw the rows. onPause joins the checked ids and
 * names into comma-separated strings, stores them, sets RESULT_OK and finishes.
 */
package com.nordeto.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordeto.R;
import com.nordeto.asynctask.CommonAsyncTask;
import com.nordeto.model.InstituteZoneModel;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectZoneDialogActivity extends Activity implements CommonAsyncTask.onAsynctaskCompletedListener<String> {

	private ListView lvSelectZone;
	private InstituteZoneAdapter instituteZoneAdapter;
	private Dialog progressDialog;
	/**
	 * Request id that onTaskCompleted accepts; results arriving under any other id are ignored.
	 */
	private final int GET_ZONE_LIST_ASYNCTASK_ID = 20;
	/**
	 * Shared by the adapter, the click handlers and onPause; it starts empty so getCount and
	 * onPause work even when no cached response exists.
	 */
	private ArrayList<InstituteZoneModel> alInstituteZones = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_zone);

		lvSelectZone = (ListView) findViewById(R.id.lv_select_zone);
		Log.e("list size", "" + Preferences.getPreference(this, "zone_array_list").length());
		// The zone list response is cached in preferences; parse it as if the task had just completed
		if (Preferences.getPreference(this, "zone_array_list").length() > 0) {
			// Any id other than GET_ZONE_LIST_ASYNCTASK_ID would make onTaskCompleted ignore the
			// cached result.
			onTaskCompleted(Preferences.getPreference(this, "zone_array_list"), GET_ZONE_LIST_ASYNCTASK_ID);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The saved selection is rebuilt from the checked flags each time; with nothing checked
		// both preferences are written as empty strings, clearing any earlier choice. With no
		// zones listed there was nothing to choose, and the earlier choice stays.
		if (alInstituteZones != null && !alInstituteZones.isEmpty()) {
			ArrayList<String> selectedZoneIds = new ArrayList<>();
			ArrayList<String> selectedZoneNames=new ArrayList<>();
			// For zones with ids 3 (checked), 7 (unchecked) and 9 (checked), this collects ids 3
			// and 9 together with their names in the same order.
			for (int i = 0; i < alInstituteZones.size(); i++) {
				if (alInstituteZones.get(i).getIsChecked()) {
					selectedZoneIds.add(alInstituteZones.get(i).getZoneId());
					selectedZoneNames.add(alInstituteZones.get(i).getZoneName());
				}
			}
			StringBuilder sb = new StringBuilder();
			StringBuilder sbZoneNames=new StringBuilder();
			// A comma goes only between entries, so the ids 3 and 9 become "3,9" with no trailing
			// comma; each entry is trimmed first.
			for (String s : selectedZoneIds) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(s.trim());
			}
			for(String s:selectedZoneNames)
			{
				if(sbZoneNames.length() > 0)
				{
					sbZoneNames.append(",");
				}
				sbZoneNames.append(s.trim());
			}
			Preferences.setPreference(this, PrefEntity.ZONE_ID, sb.toString());
			Preferences.setPreference(this, PrefEntity.ZONE_NAME, sbZoneNames.toString());
		}
		// finish runs on every pause, so anything that pauses this screen closes it and reports
		// RESULT_OK.
		setResult(RESULT_OK);
		finish();

	}

	@Override
	public void onTaskCompleted(String result, int Request_id) {
		if (Request_id == GET_ZONE_LIST_ASYNCTASK_ID) {
			try {
				JSONObject mainObject = new JSONObject(result);
				JSONObject innerObject = null;
				// The list is replaced before parsing; if parsing throws, the list keeps the zones
				// added before the failure and the adapter is not replaced.
				alInstituteZones = new ArrayList<>();
				// Saved ids are compared exactly, without trimming, against each zone's zone_id;
				// onPause writes them already trimmed and comma-joined.
				String zone_id_array[] = Preferences.getPreference(this, PrefEntity.ZONE_ID).split(",");

				if (mainObject.has("ZoneDetail")) {
					JSONArray allInstituteZone = mainObject.getJSONArray("ZoneDetail");
					// The first element carries the status; zones follow from index 1
					if (allInstituteZone.getJSONObject(0).getString("success").equals("1")) {
						// A status-only array of length 1 yields an empty list, which still gets
						// an adapter below.
						if (allInstituteZone.length() > 1) {
							for (int i = 1; i < allInstituteZone.length(); i++) {
								innerObject = allInstituteZone.getJSONObject(i);
								InstituteZoneModel instituteZoneModel = new InstituteZoneModel();
								instituteZoneModel.setInstituteId(innerObject.optString("inst_id", ""));
								instituteZoneModel.setZoneId(innerObject.optString("zone_id", ""));
								instituteZoneModel.setInstituteName(innerObject.optString("inst_name"));
								instituteZoneModel.setInstituteStatus(innerObject.optString("inst_status", ""));
								instituteZoneModel.setZoneName(innerObject.optString("zone_name", ""));
								instituteZoneModel.setIsChecked(false);
								// The scan does not stop at the first match, so a repeated saved
								// id still leaves the zone checked exactly once.
								for (int j = 0; j < zone_id_array.length; j++) {
									if (innerObject.optString("zone_id", "").equals(zone_id_array[j])) {
										instituteZoneModel.setIsChecked(true);
									}
								}
								alInstituteZones.add(instituteZoneModel);
							}
						}
					}
				}
				// A new adapter is attached after every parse so the list shows the rebuilt
				// alInstituteZones.
				instituteZoneAdapter = new InstituteZoneAdapter();
				lvSelectZone.setAdapter(instituteZoneAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class InstituteZoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alInstituteZones.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows straight from alInstituteZones by position, so this method and
			// getItemId are not used for binding.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			InstituteZoneViewHolder instituteZoneViewHolder = null;
			// Recycled rows keep their view holder in the tag, so the view lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				instituteZoneViewHolder = new InstituteZoneViewHolder();
				LayoutInflater instituteZoneInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = instituteZoneInflater.inflate(R.layout.row_zone_notification_update, null);
				instituteZoneViewHolder.llInstituteZone = (LinearLayout) convertView.findViewById(R.id.ll_institute_zone);
				instituteZoneViewHolder.tvInstituteZoneName = (TextView) convertView.findViewById(R.id.tv_zone_name);
				instituteZoneViewHolder.cbCheckStatus = (CheckBox) convertView.findViewById(R.id.cb_check_status);

				convertView.setTag(instituteZoneViewHolder);
			} else {
				instituteZoneViewHolder = (InstituteZoneViewHolder) convertView.getTag();
			}

			InstituteZoneModel selectedInstituteZoneModel = alInstituteZones.get(position);
			instituteZoneViewHolder.tvInstituteZoneName.setText(selectedInstituteZoneModel.getZoneName());
			// The checkbox only mirrors the model flag; the selection changes through the click
			// listener on the row layout.
			instituteZoneViewHolder.cbCheckStatus.setChecked(selectedInstituteZoneModel.getIsChecked());
			// Rebinding a recycled row sets a new listener, so the captured position always
			// matches the row currently shown.
			instituteZoneViewHolder.llInstituteZone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (alInstituteZones.get(position).getIsChecked()) {
						alInstituteZones.get(position).setIsChecked(false);
					} else {
						alInstituteZones.get(position).setIsChecked(true);
					}
					// Redraws the rows so the checkbox reflects the flipped flag, which onPause
					// later reads.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the three row views so that getView does not look them up again for a recycled row.
	 */
	private class InstituteZoneViewHolder {

		LinearLayout llInstituteZone;
		TextView tvInstituteZoneName;
		CheckBox cbCheckStatus;
	}

}
