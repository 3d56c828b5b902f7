/*
 * Shows the list of emergency response categories for the stored institute and opens the chosen
 * one. onCreateView inflates the layout and sets up the host's title bar. onActivityCreated sends
 * a Volley request whose success path hands the body to onTaskCompleted. That method parses the
 * body into mSEntities, binds MyAdapter and registers this fragment as the click listener.
 * onItemClick then reads mSEntities by position to open WhatToDoFragment. onDestroy cancels the
 * pending request and closes the progress dialog. The host must be a BaseActivity, and also a
 * MainDashBoardActivity for clicks, or the casts throw.
 */
package com.nordeto.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nordeto.AppController;
import com.nordeto.R;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhatToDoCategoryFragment extends Fragment implements OnItemClickListener
{

	public final static String TAG=WhatToDoCategoryFragment.class.getSimpleName();

	public View viewWhatToDoCategory;
	/**
	 * Replaced with a fresh list on each parse; onItemClick indexes it by row position, which
	 * works because the adapter is built from this same list in the same order.
	 */
	ArrayList<WhatToDoCategoryEntity> mSEntities = new ArrayList<WhatToDoCategoryEntity>();
	Dialog mProgressDialog;
	ListView myWhatToDoListView;
	MyAdapter myAdapter;
	/**
	 * Request id passed to onTaskCompleted; any other id is ignored there.
	 */
	private final int GET_CAT_LIST_ASYNCTASK_ID =15;
	// The category request; cancelled when the screen is destroyed
	private StringRequest mRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		viewWhatToDoCategory=inflater.inflate(R.layout.fragment_whattodo, null);

		((BaseActivity) getActivity()).tvScreenTitle.setText(Preferences.getPreference(getActivity(),"view_emrgency"));
		((BaseActivity) getActivity()).tvScreenTitle.setVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);
		((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
		// Kept so onTaskCompleted can bind the adapter once data arrives.
		myWhatToDoListView=(ListView)viewWhatToDoCategory.findViewById(R.id.myWhatToDoListView);
		return viewWhatToDoCategory;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			// Without a network only a toast is shown; the list stays empty and nothing retries.
			if(CommonUtils.isNetworkAvailable(getActivity()))
			{

				//****************************Show Custom Progress Bar*********************//
				mProgressDialog=CommonUtils.getCustomProgressBar(getActivity(), ((BaseActivity) getActivity()).getBackgroundColor(), ((BaseActivity) getActivity()).getTextColor());
				mProgressDialog.show();
				// Not cancelable, so the dialog closes only on a response, an error or onDestroy.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);			
				//****************************Show Custom Progress Bar*********************//

				LinkedHashMap<String,String> mParams = new LinkedHashMap<>();
				mParams.put("api_name", "emergency_response_category");
				mParams.put("inst_id", Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_ID));
				// The server URL and both parameters come from stored preferences, so they must be
				// saved before this screen opens.
				String URL = CommonUtils.getParamsToUrl( Preferences.getPreference(getActivity(), PrefEntity.INSTITUTE_SERVER_URL),mParams);
				Log.v("category found",URL);
				StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						// onTaskCompleted checks isShowing again, so its second dismiss call does
						// nothing.
						if(mProgressDialog!=null && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
						// Passing this id selects the parsing branch in onTaskCompleted.
						onTaskCompleted(response, GET_CAT_LIST_ASYNCTASK_ID);
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						VolleyLog.e("", "Error: " + error.getMessage());
						if(mProgressDialog!=null && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
						// getActivity() and getString need the fragment attached; onDestroy
						// cancels the request, so no answer arrives after that.
						new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
					}
				});

				// Adding request to request queue
				mRequest = strReq;
				// Cancellation happens through mRequest in onDestroy, not through this queue tag.
				AppController.getInstance().addToRequestQueue(strReq, "REGISTER_USER");

			}
			else
			{
				new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
			}
		}
		catch (Exception e) 
		{
			// Any setup failure, such as a failed cast of the host activity, is only logged and
			// leaves the screen empty.
			e.printStackTrace();
		}
	}

	/**
	 * Handles a response body that must be a JSON array of category objects; a parse error shows
	 * the same message as a failed request.
	 */
	public void onTaskCompleted(String result,int Request_id)
	{

		try 
		{

			// Repeats the dismiss so the method also works when called outside the request's
			// success listener.
			if(mProgressDialog!=null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}


			if(Request_id==GET_CAT_LIST_ASYNCTASK_ID)
			{
				// A body that is not a JSON array throws here and ends in the catch, which shows
				// the generic error toast.
				JSONArray jsonArray=new JSONArray(result);
				WhatToDoCategoryEntity mDoEntity;
				mSEntities = new ArrayList<WhatToDoCategoryEntity>();
				for(int i=0; i < jsonArray.length(); i++) 
				{
					JSONObject mJsonObject = jsonArray.getJSONObject(i);
					mDoEntity=new WhatToDoCategoryEntity();
					// getString throws if a key is missing, so one incomplete object aborts the
					// whole list and no adapter is set, though mSEntities keeps the entries parsed
					// so far.
					mDoEntity.setCat_id(mJsonObject.getString("id"));
					mDoEntity.setCat_name(mJsonObject.getString("name"));
					mDoEntity.setInstitute_id(mJsonObject.getString("inst_id"));
					mDoEntity.setIcon(mJsonObject.getString("icon"));
					mDoEntity.setCat_created_date(mJsonObject.getString("created"));
					mSEntities.add(mDoEntity);
				}

				// An empty array such as "[]" leaves the list unbound and shows "No Data Found".
				if(mSEntities.size() > 0)
				{
					myAdapter =new MyAdapter(getActivity(),R.layout.row_whatto_do,mSEntities);
					myWhatToDoListView.setAdapter(myAdapter);
					// The click listener is set only once there are rows, so clicks can never
					// index an empty list.
					myWhatToDoListView.setOnItemClickListener(this);
				}
				else
				{
					new ToastUtils(getActivity()).showToast("No Data Found");
				}
			}


		} 
		catch (Exception e) 
		{

			e.printStackTrace();
			new ToastUtils(getActivity()).showToast(getString(R.string.something_wrong_alert));
		}
	}

	@Override
	public void onDestroy()
	{
		// A cancelled Volley request delivers no callback, so neither listener touches the
		// fragment after this point.
		if(mRequest!=null)
			mRequest.cancel();
		if(mProgressDialog!=null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		WhatToDoCategoryEntity entity = mSEntities.get(position);
		Bundle mBundle = new Bundle();
		mBundle.putString("cat_id",entity.getCat_id());
		mBundle.putString("institute_id",entity.getInstitute_id());
		((MainDashBoardActivity) getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();
		((MainDashBoardActivity) getActivity()).mFragmentTransaction = ((MainDashBoardActivity) getActivity()).mFragmentManager.beginTransaction();
		WhatToDoFragment mWhatToDoFragment = new WhatToDoFragment();
		mWhatToDoFragment.setArguments(mBundle);
		((MainDashBoardActivity) getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		((MainDashBoardActivity) getActivity()).mFragmentTransaction.replace(R.id.myMainLinearLayout,mWhatToDoFragment,WhatToDoFragment.TAG);
		((MainDashBoardActivity) getActivity()).mFragmentTransaction.addToBackStack(WhatToDoFragment.TAG);
		((MainDashBoardActivity) getActivity()).mFragmentTransaction.commit();
	}


	/**
	 * One category row, with every value kept as the string read from the JSON object.
	 */
	public class WhatToDoCategoryEntity
	{
		public String cat_id;
		public String cat_name;
		public String institute_id;
		public String icon;
		public String cat_created_date;

		public String getCat_id() {
			return cat_id;
		}
		public void setCat_id(String cat_id) {
			this.cat_id = cat_id;
		}
		public String getCat_name() {
			return cat_name;
		}
		public void setCat_name(String cat_name) {
			this.cat_name = cat_name;
		}
		public String getInstitute_id() {
			return institute_id;
		}
		public void setInstitute_id(String institute_id) {
			this.institute_id = institute_id;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getCat_created_date() {
			return cat_created_date;
		}
		public void setCat_created_date(String cat_created_date) {
			this.cat_created_date = cat_created_date;
		}

	}

	/**
	 * Caches a row's two views in its tag so a recycled row skips findViewById.
	 */
	private class ViewHolder 
	{
		TextView WhatToDoCategoryTextView;
		ImageView WhatToDoCategoryImageView;

	}


	/**
	 * Renders each category's name in the host's text color and picks its icon from a drawable
	 * named after the icon file.
	 */
	public class MyAdapter  extends ArrayAdapter<WhatToDoCategoryEntity> 
	{
		private final LayoutInflater mInflater;
		private ArrayList<WhatToDoCategoryEntity> original;

		public MyAdapter(Context context, int textViewResourceId, ArrayList<WhatToDoCategoryEntity> objects) 
		{
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// getView reads this copy, so later changes to the passed list do not change what the
			// rows show; the entities themselves are shared.
			this.original = new ArrayList<WhatToDoCategoryEntity>(objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null) 
			{
				try 
				{
					convertView = mInflater.inflate(R.layout.row_whatto_do,parent,false);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					e.getMessage();
				}
				holder = new ViewHolder();
				holder.WhatToDoCategoryTextView =(TextView) convertView.findViewById(R.id.WhatToDoTextView);
				holder.WhatToDoCategoryImageView =(ImageView) convertView.findViewById(R.id.WhatToDoImageView);
				convertView.setTag(holder);
			} 
			else 
			{
				// A recycled row already holds its ViewHolder from when it was inflated.
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads the copy by position, which matches mSEntities order at the time the adapter
			// was built.
			WhatToDoCategoryEntity o = original.get(position);
			if (o != null) 
			{
				try
				{
					holder.WhatToDoCategoryTextView.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
					holder.WhatToDoCategoryTextView.setText(o.getCat_name());
					
					// The icon value must contain a '.'; without one lastIndexOf returns -1 and
					// substring throws, so the row shows no image. Only the last
					// extension is cut, e.g. "fire.alarm.png" becomes "fire.alarm".
					String fileNameWithoutExtn=o.getIcon().trim().substring(0, o.getIcon().trim().lastIndexOf('.'));

					// Looks up a drawable by name in the app package, e.g. icon "fire.png" gives
					// name "fire"; an unknown name yields 0.
					int resfrontID= getResources().getIdentifier(fileNameWithoutExtn, "drawable", getActivity().getPackageName());
					holder.WhatToDoCategoryImageView.setImageResource(resfrontID);
				} 
				catch (Exception e) 
				{
					// Clearing the image stops a recycled row from keeping a previous category's
					// icon when this one fails.
					holder.WhatToDoCategoryImageView.setImageDrawable(null);
					e.printStackTrace();
				}

			}
			return convertView;
		}

	}



}
