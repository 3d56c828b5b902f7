/*
 * Fetches the emergency-response items for an institute from the server, lists them with a title
 * and a bundled icon, and opens the tapped item. onActivityCreated sends a Volley POST whose reply
 * goes to onTaskCompleted, which rebuilds mSEntities, installs MyAdapter and only then registers
 * the click listener. onItemClick opens an external link, a viewer chosen by file extension, or,
 * for PDFs, runs downloadPDFFile, which saves the file and then starts PDFViewerActivity. The list
 * request and the download share the single mProgressDialog field, and onDestroy cancels whichever
 * request and download are still held.
 */
package com.nordeto.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.BaseActivity;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.PDFViewerActivity;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhatToDoFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static final String TAG = WhatToDoFragment.class
			.getSimpleName();
	View view;
	ListView myWhatToDoListView;
	Dialog mProgressDialog;
	/**
	 * Replaced wholesale on each list response; onItemClick indexes it by the clicked position, so
	 * it must stay in the same order as the adapter's rows.
	 */
	ArrayList<WhatToDoEntity> mSEntities = new ArrayList<WhatToDoEntity>();
	MyAdapter myAdapter;
	/**
	 * Passed to onTaskCompleted so that only this list request's reply is parsed there.
	 */
	private final int GETLIST_ASYNCTASK_ID = 17;
	// The list request and the PDF download; both are cancelled when the screen is destroyed
	private StringRequest mRequest;
	private downloadPDFFile mDownload;
	
	/**
	 * Shows the screen title from the "view_emrgency" preference and hides the host's notification
	 * views; the host must be a BaseActivity or the casts throw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_whattodo, container, false);
		((BaseActivity) getActivity()).tvScreenTitle
				.setText(Preferences.getPreference(getActivity(), "view_emrgency"));
		((BaseActivity) getActivity()).tvScreenTitle.setVisibility(View.VISIBLE);
		((BaseActivity) getActivity()).ivnotification.setVisibility(View.GONE);
		((BaseActivity) getActivity()).tvgetNotification.setVisibility(View.GONE);
		myWhatToDoListView = (ListView)view.findViewById(R.id.myWhatToDoListView);
		return view;
	}
	
	/**
	 * Runs after onCreateView, so myWhatToDoListView already exists when the reply arrives;
	 * without a network only a toast is shown and the list stays empty.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(),
						((BaseActivity) getActivity()).getBackgroundColor(),
						((BaseActivity) getActivity()).getTextColor());
				mProgressDialog.show();
				// Back and outside taps cannot close the dialog; it goes away only in the
				// callbacks or in onDestroy.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				// Insertion order is kept, so the parameters reach getParamsToUrl as api_name,
				// inst_id, then category_id.
				LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
				// Arguments supply the institute and category only when the app is flagged active;
				// every other case falls back to the stored institute id with no category.
				if (Preferences.getPreference_boolean(getActivity(), "is_app_active")) {
					if (getArguments() != null) {
						mParams.put("api_name", "emergency_response");
						mParams.put("inst_id", getArguments().getString("institute_id"));
						mParams.put("category_id",getArguments().getString("cat_id"));
					} else {
						mParams.put("api_name", "emergency_response");
						mParams.put("inst_id", Preferences.getPreference(
								getActivity(), PrefEntity.INSTITUTE_ID));

					}
				} else {
					mParams.put("api_name", "emergency_response");
					mParams.put("inst_id", Preferences.getPreference(
							getActivity(), PrefEntity.INSTITUTE_ID));
				}
				String URL = CommonUtils.getParamsToUrl(
						Preferences.getPreference(getActivity(),
								PrefEntity.INSTITUTE_SERVER_URL), mParams);
				StringRequest strReq = new StringRequest(Method.POST, URL,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (Consts.IS_DEBUG)
									Log.d("Log", "Response : " + response);
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								onTaskCompleted(response, GETLIST_ASYNCTASK_ID);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyLog.e("", "Error: " + error.getMessage());
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								new ToastUtils(getActivity())
										.showToast(getString(R.string.something_wrong_alert));
							}
						});
				// Adding request to request queue
				mRequest = strReq;
				// The request is queued under the tag "REGISTER_USER"; onDestroy cancels it
				// through mRequest, not through the tag.
				AppController.getInstance().addToRequestQueue(strReq,
						"REGISTER_USER");
			} else {
				new ToastUtils(getActivity()).showToast(getResources().getString(R.string.check_internet_alert));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancelling the Volley request stops its listeners from firing, and cancelling the AsyncTask
	 * skips onPostExecute, so neither touches the view or starts an activity after the screen is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		if (mRequest != null)
			mRequest.cancel();
		if (mDownload != null)
			mDownload.cancel(true);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored while no list has been parsed.
		if (mSEntities.size() > 0) {
			
			// A non-empty "url" field wins over "file"; optString turns a missing key into an
			// empty string, so such items take the file branch.
			if(!TextUtils.isEmpty(mSEntities.get(position).getFile_url())){
				
				Log.e("Category URL", mSEntities.get(position).getFile_url());
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(mSEntities.get(position).getFile_url()));
				getActivity().startActivity(i);
				
			} else {
				final String url = mSEntities.get(position).getFile();
				Log.i("", "Url " + url);
				String extension;
				try {
					// The extension includes the dot and is compared case-insensitively, e.g.
					// "guide.PDF" gives ".PDF" and matches ".pdf"; a name with no dot makes
					// substring(-1) throw, which the outer catch swallows, so the click does
					// nothing.
					extension = url.substring(url.lastIndexOf("."));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					//If its a picture
					if (extension.equalsIgnoreCase(".jpg")
							| extension.equalsIgnoreCase(".jpeg")
							| extension.equalsIgnoreCase(".png")
							| extension.equalsIgnoreCase(".bitmap")) {
						intent.setDataAndType(Uri.parse(url), "image/*");
					}
					//If its a Text file  
					else if (extension.equalsIgnoreCase(".xml")
							| extension.equalsIgnoreCase(".txt")
							| extension.equalsIgnoreCase(".csv")) {
						intent.setDataAndType(Uri.parse(url), "text/*");
					}
					//If this is a video
					else if (extension.equalsIgnoreCase(".mp4")
							| extension.equalsIgnoreCase(".3gp")) {
						intent.setDataAndType(Uri.parse(url), "video/*");
					} else if (extension.equalsIgnoreCase(".pdf")) {

						// For PDFs this intent is never started; the method returns after
						// launching the download, which opens the viewer itself.
						intent.setDataAndType(Uri.parse(url), "application/pdf");
						Log.d("Log", "Url : "+url);
						mDownload = new downloadPDFFile(url);
						mDownload.execute();
						return;
					} else if (extension.equalsIgnoreCase(".doc")
							| extension.equalsIgnoreCase(".docx")) {
						//If its a Document
						intent.setDataAndType(Uri.parse(url), "text/*");
					}
					// Extensions outside these lists leave the intent with neither data nor type.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						// When no app can handle the intent, the file is shown in ChatFragment
						// instead, with the URL, the identity "whattodo" and the item title; this
						// path requires the host to be MainDashBoardActivity and adds the swap to
						// the back stack.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Bundle mBundle = new Bundle();
						mBundle.putString("URL", url);
						mBundle.putString("Identity", "whattodo");
						mBundle.putString("title", mSEntities.get(position).getTitle());
						((MainDashBoardActivity)getActivity()).mFragmentManager = getActivity().getSupportFragmentManager();

						((MainDashBoardActivity)getActivity()).mFragmentTransaction = ((MainDashBoardActivity)getActivity()).mFragmentManager
								.beginTransaction();
						ChatFragment mChatFragment = new ChatFragment();
						mChatFragment.setArguments(mBundle);
						((MainDashBoardActivity)getActivity()).mFragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
						
						((MainDashBoardActivity)getActivity()).mFragmentTransaction.replace(
								R.id.myMainLinearLayout, mChatFragment,
								ChatFragment.TAG);
						((MainDashBoardActivity)getActivity()).mFragmentTransaction.addToBackStack(ChatFragment.TAG);
						((MainDashBoardActivity)getActivity()).mFragmentTransaction.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Any parse failure, such as a reply that is not a JSON array, is only printed: no toast
	 * appears and the previous list stays.
	 */
	public void onTaskCompleted(String result, int Request_id) {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (Request_id == GETLIST_ASYNCTASK_ID) {
				Log.d("Log", "Response : " + result);
				Log.v("", "");
				JSONArray jsonArray = new JSONArray(result);
				mSEntities = new ArrayList<WhatToDoEntity>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mJsonObject = jsonArray.getJSONObject(i);
					WhatToDoEntity mDoEntity = new WhatToDoEntity();
					mDoEntity.setDescription(mJsonObject.optString("description"));
					// Backslashes are stripped before trimming, so an escaped "a\/b.pdf" becomes
					// "a/b.pdf" and its extension can be read in onItemClick.
					mDoEntity.setFile(mJsonObject.optString("file").replaceAll("\\\\", "").trim());
					mDoEntity.setIcon(mJsonObject.optString("icon"));
					mDoEntity.setId(mJsonObject.optString("id"));
					mDoEntity.setTitle(mJsonObject.optString("title"));
					mDoEntity.setFile_url(mJsonObject.optString("url"));
					mSEntities.add(mDoEntity);
				}
				// An empty array shows a toast and leaves the list view without an adapter or
				// click listener.
				if (mSEntities.size() > 0) {
					myAdapter = new MyAdapter(getActivity(),
							R.layout.row_whatto_do, mSEntities);
					myWhatToDoListView.setAdapter(myAdapter);
					myWhatToDoListView.setOnItemClickListener(this);
				} else {
					new ToastUtils(getActivity()).showToast("No Data Found");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	
	/**
	 * Holds one list item's server fields; all values come from optString, so absent fields are
	 * empty strings rather than null.
	 */
	public class WhatToDoEntity {
		public String id, title, description, icon, file, file_url;

		public String getFile_url() {
			return file_url;
		}

		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getFile() {
			return file;
		}

		public void setFile(String file) {
			this.file = file;
		}
	}
	
	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView WhatToDoTextView;
		ImageView WhatToDoImageView;

	}

	/**
	 * Renders each row's title and an icon looked up among the app's drawables by name.
	 */
	public class MyAdapter extends ArrayAdapter<WhatToDoEntity> {

		private final LayoutInflater mInflater;
		private ArrayList<WhatToDoEntity> original;

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<WhatToDoEntity> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are read from this private copy, not from the list handed to ArrayAdapter, so
			// later changes to the adapter's contents do not change what getView shows.
			original = new ArrayList<WhatToDoFragment.WhatToDoEntity>(objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				try {
					convertView = mInflater.inflate(R.layout.row_whatto_do, parent, false);
				} catch (Exception e1) {
					e1.printStackTrace();
					e1.getMessage();
				}
				holder = new ViewHolder();
				holder.WhatToDoTextView = (TextView) convertView
						.findViewById(R.id.WhatToDoTextView);
				holder.WhatToDoImageView = (ImageView) convertView
						.findViewById(R.id.WhatToDoImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WhatToDoEntity o = original.get(position);
			if (o != null) {
				try {
					holder.WhatToDoTextView
							.setTextColor(((BaseActivity) getActivity()).getTextColorAsBackground());
					holder.WhatToDoTextView.setText(o.getTitle());

					// The icon's file name without extension names a drawable resource
					int index = o.getIcon().trim().lastIndexOf(".");
					// For "Fire_Alarm.PNG" this gives "fire_alarm"; an icon with no dot makes
					// substring(0, -1) throw and the catch below clears the image.
					String fileNameWithoutExtn = o.getIcon().trim().substring(0, index);
					fileNameWithoutExtn = fileNameWithoutExtn.toLowerCase();
					// getIdentifier returns 0 when no drawable has that name.
					int resfrontID = getResources().getIdentifier(
							fileNameWithoutExtn, "drawable",
							getActivity().getPackageName());
					
					Log.v("resfrontID value", "resfrontID value" + resfrontID);
					holder.WhatToDoImageView.setImageResource(resfrontID);
				} catch (Exception e) {
					// Clearing the image keeps a recycled row from showing the previous item's
					// icon.
					holder.WhatToDoImageView.setImageDrawable(null);
					e.printStackTrace();
				}
			}
			return convertView;
		}

	}
	/**
	 * Runs on the AsyncTask's background thread; spaces become "%20", so "a b.pdf" is requested as
	 * "a%20b.pdf". Every download writes the same file under external storage, replacing the last
	 * one, and any failure is only printed.
	 */
	public void downloadPdfContent(String urlToDownload) {        
		try {

			String  fileName  = "xyz";
			String fileExtension = ".pdf";
			String pdfUrl = urlToDownload.replaceAll(" ", "%20");
			urlToDownload = pdfUrl;
			URL url = new URL(urlToDownload);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			// No request body: with output on, Android's connection sends the GET as a POST
			c.setDoOutput(false);
			c.connect();
			//set the path where we want to save the file           
			String  PATH = Environment.getExternalStorageDirectory()+"/mydownload/";
			//create the new file here
			File file = new File(PATH);
			file.mkdirs();              

			//and the name of the file here
			File outputFile = new File(file,fileName+fileExtension);
			// Opening the stream truncates an existing file of the same name.
			FileOutputStream fos = new FileOutputStream(outputFile);
			InputStream is = c.getInputStream();
			//create buffer for writing the data
			byte[] buffer = new byte[1024];
			int len1 = 0;

			//read the bytes in the stream
			while ((len1 = is.read(buffer)) != -1) {
				//write bytes
				fos.write(buffer,0, len1);
			}
			//close the output stream when done  
			fos.close();
			is.close();
			System.out.println("--pdf downloaded--ok--"+pdfUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}



	}
	/**
	 * Shows the shared progress dialog, downloads on a worker thread, then opens the PDF viewer;
	 * it holds only the URL, and onDestroy cancels it through mDownload.
	 */
	private class downloadPDFFile extends AsyncTask<Void, Void, Void>{
		private String url;
		
		public downloadPDFFile(String url) {
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Overwrites the shared mProgressDialog field, so onDestroy and onPostExecute dismiss
			// this dialog rather than the list request's.
			mProgressDialog = CommonUtils.getCustomProgressBar(getActivity(),
					((BaseActivity) getActivity()).getBackgroundColor(),
					((BaseActivity) getActivity()).getTextColor());
			mProgressDialog.show();
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		@Override
		protected Void doInBackground(Void... params) {
			downloadPdfContent(url);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (mProgressDialog != null
					&& mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Runs even when the download failed, since downloadPdfContent swallows its errors;
			// the viewer receives the original URL, not the saved file's path.
			Intent pdfviewr = new Intent(getActivity(),
					PDFViewerActivity.class);
			pdfviewr.putExtra("URL", url);
			startActivity(pdfviewr);
			super.onPostExecute(result);
		}
	}
}
