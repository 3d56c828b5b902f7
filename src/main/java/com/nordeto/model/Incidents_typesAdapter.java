package com.nordeto.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordeto.R;

import java.util.ArrayList;

/**
 * List adapter showing the name of each incident type, one row per entry. It keeps the caller's
 * list itself, so notifyDataSetChanged shows later changes to that list.
 */
public class Incidents_typesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ArrayList<Incidents_typesModel> mList;

	public Incidents_typesAdapter(Context context, ArrayList<Incidents_typesModel> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// The list must not be null. Its current size is read on every call.
		return mList.size();
	}

	@Override
	public Incidents_typesModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not incident_id, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every shown field must be set on every call, not just when a row
		// is inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_incidents_types, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_incident_name)).setText(mList.get(position).getIncident_name());
		return convertView;
	}
}
