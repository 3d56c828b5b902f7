/*
 * Shows a Google map in one of two modes chosen by the launch intent: the institute's crime
 * reports, or the live position of a bus. onResume looks up the map fragment and then either
 * fetches the bus position once or centres on the device and requests crime reports. A crime reply
 * places one coloured marker per report, and each marker's title is its index into the shared
 * crimeArray, so a single info window adapter can show that report's details. When launched from
 * the shuttle stop list, a Handler re-requests the bus position every five seconds until onDestroy
 * clears it. Fields carry state between callbacks: mMap is set by whichever map-ready callback
 * fires first, latitude and longitude hold the last GPS read, and myLatLng and marker hold the
 * last processed report or bus reply.
 */
package com.nordeto.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nordeto.AppController;
import com.nordeto.Consts;
import com.nordeto.R;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.smoothprogressbar.SmoothProgressBar;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.GPSTracker;
import com.nordeto.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicMapDemoActivity extends BaseActivity implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * Stays null until a map-ready callback assigns it; every drawing path either checks it or
	 * waits for the map before using it.
	 */
	private GoogleMap mMap;
	/**
	 * Looked up on each onResume; getCrimeCities depends on it already being set when the map is
	 * not yet ready.
	 */
	private SupportMapFragment mapFragment;
	GPSTracker gpsTracker;
	/**
	 * Device position from the latest GPSTracker read; the "You" marker drawn after the crime loop
	 * uses these stored values rather than reading GPS again.
	 */
	double latitude, longitude;
	/**
	 * Created only on the shuttle-stop launch path, so it is null otherwise and onDestroy checks
	 * it before clearing callbacks.
	 */
	Handler handler;
	/**
	 * Values of the most recently parsed crime item. marker starts empty, so no colour branch
	 * matches and default icons are used until a reply supplies a known name.
	 */
	String title, start_date, description, marker = "";
	/**
	 * The last crime reply; the info window adapter looks items up here by the index stored in
	 * each marker title.
	 */
	JSONArray crimeArray;
	/**
	 * Written both by the crime loop and by bus replies, so whichever reply was processed last
	 * decides where the crime info window centres the camera.
	 */
	LatLng myLatLng;
	TextView tvtitle, tvdetail, tvstart_date;
	String crime_map_title;
	private SmoothProgressBar progressBarSupport ;
	/**
	 * Scratch state for parseDateToddMMyyyy; convertedstartdate keeps the last successful result
	 * from one call to the next.
	 */
	Date date = null;
	String convertedstartdate =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_crime_map);

		crime_map_title = Preferences.getPreference(BasicMapDemoActivity.this, "crime_map_title");
		ivScreenTitle.setVisibility(View.GONE);
		if (Preferences.getPreference_boolean(BasicMapDemoActivity.this, "is_from_view_live")) {
			Log.e("IS_FROM_VIEW_LIVE", "IS_FROM_VIEW_LIVE");
			tvScreenTitle.setText("Live Tracking");
			tvScreenTitle.setText("Live Tracking");
			// The flag works once: clearing it after reading means a later launch without it falls
			// back to crime_map_title.
			Preferences.setPreference(BasicMapDemoActivity.this, "is_from_view_live", false);
		} else {
			Log.e("IS_FROM_", "IS_FROM_" + crime_map_title);
			tvScreenTitle.setText(crime_map_title);
		}
		tvScreenBack.setVisibility(View.VISIBLE);

		progressBarSupport = (SmoothProgressBar) findViewById(R.id.progressBarCrimeMap);
		progressBarSupport.setMax(100);

		tvScreenBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Polling starts only for a launch from the shuttle stop list (compareTo returning 0 means
		// the strings are equal), and the first poll comes five seconds after creation.
		if (getIntent() != null && getIntent().hasExtra("is_from")
				&& getIntent().getStringExtra("is_from").compareTo("from_shuttlestoplist") == 0) {
			handler = new Handler();
			// Poll the bus location every 5 seconds
			Runnable r = new Runnable() {
				public void run() {
					// The runnable reschedules itself on every run, so polling continues until
					// onDestroy removes the callbacks.
					handler.postDelayed(this, 5 * 1000);
					getBusNextStop(getIntent().getExtras().getString("busid"));
				}
			};
			handler.postDelayed(r, 5 * 1000);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must run before getCrimeCities, which calls getMapAsync on mapFragment when the map is
		// not ready yet.
		setUpMapIfNeeded();
		// With the emergency flag set, the screen closes at once through the base back handling,
		// so this class's slide-out animation is not applied.
		if (Consts.IS_EMERGENCY_ARRIVED) {
			super.onBackPressed();
		} else {

			if (getIntent().getExtras() != null) {

				// The "title" extra picks the mode: the bus-route title fetches the bus position
				// once, and any other title shows crime reports.
				if (getIntent().getExtras().getString("title").equals(getString(R.string.busroute_map_title))) {
					Log.e("busroute_map", "busroute_map");
					tvScreenTitle.setText("Live Tracking");
					getBusNextStop(getIntent().getExtras().getString("busid"));
				} else {
					tvScreenTitle.setText(crime_map_title);
					// On the first resume mMap is usually still null, so this only refreshes
					// latitude and longitude; drawing waits for the map-ready callback.
					setCurrentLocation(mMap);
					getCrimeCities();
				}
			}

		}

	}

	/**
	 * Requests the institute's crime reports and draws them. A non-empty array becomes markers,
	 * while an empty array or an empty body falls back to showing the device position.
	 */
	private void getCrimeCities() {
		// The reply draws on the map, so before the map is ready the reports are asked for once it is.
		if (mMap == null) {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					mMap = map;
					getCrimeCities();
				}
			});
			return;
		}
		// check internet connection before api call
		if (CommonUtils.isNetworkAvailable(BasicMapDemoActivity.this)) {
			progressBarSupport.setVisibility(View.VISIBLE);
			progressBarSupport.setProgress(10);
			// The institute id is read from preferences at call time and sent as a query
			// parameter, even though the request uses POST.
			String url = "https://portal.example/api/911_cellular.php?api_name=crime_map&inst_id="
					+ Preferences.getPreference(BasicMapDemoActivity.this, PrefEntity.INSTITUTE_ID);
			Log.i("crime map url", url);
			StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// The bar is hidden before parsing, so it stays hidden even if parsing fails
					// below.
					progressBarSupport.setVisibility(View.GONE);
					progressBarSupport.setProgress(0);
					try {

						if (Consts.IS_DEBUG)
							Log.d("Log", "Responce : " + response);
						if(response.length() > 0){
							// A parse or number error in any item jumps to the catch at the end.
							// Markers already added for earlier items stay on the map, and later
							// items are not drawn.
							crimeArray = new JSONArray(response);
							if(crimeArray.length() > 0){

								for (int i = 0; i < crimeArray.length(); i++) {
									JSONObject crimeObject = crimeArray.getJSONObject(i);

									String Lat = crimeObject.getString("lat");
									String Lng = crimeObject.getString("long");
									title = crimeObject.getString("title");
									description = crimeObject.getString("description");
									start_date = crimeObject.getString("start_date");
									marker = crimeObject.getString("marker");

									Log.e("title value", title);
									parseDateToddMMyyyy(start_date);
									myLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
									// The adapter is replaced on each pass, but every copy reads
									// the same fields, so only the last one set takes effect.
									mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

										@Override
										public View getInfoWindow(Marker infoMarker) {
											return null;
										}

										@Override
										public View getInfoContents(Marker marker) {
											View v = getLayoutInflater().inflate(R.layout.map_detail, null);
											tvdetail = (TextView) v.findViewById(R.id.map_detail);
											tvtitle = (TextView) v.findViewById(R.id.map_title);
											tvstart_date = (TextView) v.findViewById(R.id.tvstart_date);

											// The marker title holds the index of the crime in the response,
											// except on the "You" marker, whose window shows its own texts.
											if (!TextUtils.isDigitsOnly(marker.getTitle())) {
												tvtitle.setText(marker.getTitle());
												tvdetail.setText(marker.getSnippet());
												return v;
											}
											// For example, a title of "3" selects item 3 of
											// crimeArray.
											int postion = Integer.parseInt(marker.getTitle());

											// The camera moves to the myLatLng field as it stands
											// when the window opens, not to the tapped marker's
											// own position.
											mMap.animateCamera(CameraUpdateFactory.newLatLng(myLatLng));

											try {
												tvtitle.setText(crimeArray.getJSONObject(postion).getString("title"));
												tvdetail.setText(crimeArray.getJSONObject(postion).getString("description"));
												// The start date is shown as month-day-year; if
												// parsing fails, the previously converted date is
												// shown instead.
												tvstart_date.setText(parseDateToddMMyyyy(crimeArray.getJSONObject(postion).getString("start_date")));
											} catch (JSONException e) {
												e.printStackTrace();
											}

											return v;
										}

									});

									MarkerOptions markerOptions = new MarkerOptions();
									markerOptions.position(myLatLng);
									// The icon is chosen by the file name in the reply. The names
									// are distinct, so at most one branch matches, and an unknown
									// name keeps the default marker icon.
									if (marker.equals("blue-dot.png")) {
										markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
									}

									if (marker.equals("green-dot.png")) {
										markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
									}

									if (marker.equals("purple-dot.png")) {
										markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
									}

									if (marker.equals("red-dot.png")) {
										markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

									}

									if (marker.equals("yellow-dot.png")) {
										markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
									}

									// The info window adapter parses this title back into an index
									// into crimeArray, so the title must stay the plain loop
									// index.
									markerOptions.title(String.valueOf(i));

									mMap.addMarker(markerOptions);

								}
								
								// After the loop, myLatLng and marker hold the last item's values.
								// This "You" marker is placed on the device position read in
								// onResume, with that item's colour, and the camera zooms to the
								// last crime position.
								if (mMap != null) {
									MarkerOptions marker_one = new MarkerOptions().position(new LatLng(latitude, longitude)).title("You").snippet("Your current location");
									if (marker.equals("blue-dot.png")) {
										Log.e("blue", "blue");
										marker_one.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
									}

									if (marker.equals("green-dot.png")) {
										Log.e("green", "green");
										marker_one.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
									}

									if (marker.equals("purple-dot.png")) {
										Log.e("purple", "purple");
										marker_one.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
									}

									if (marker.equals("red-dot.png")) {
										marker_one.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
									}

									if (marker.equals("yellow-dot.png")) {
										marker_one.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
									}

									mMap.addMarker(marker_one);
									mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0F));
								}

							}else{
								//*************Adding Current Location Marker*******
								
								GPSTracker gpsTracker = new GPSTracker(BasicMapDemoActivity.this);
								// Empty array: the position is read fresh from GPS and stored in
								// the fields.
								latitude = gpsTracker.getLatitude();
								longitude = gpsTracker.getLongitude();

								// This local shadows the field, so the myLatLng that the
								// crime-index adapter reads is left unchanged.
								LatLng myLatLng = new LatLng(latitude, longitude);

								/* Showing current location details on popup*/

								mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

									@Override
									public View getInfoWindow(Marker infoMarker) {
										return null;
									}

									@Override
									public View getInfoContents(Marker infoMarker) {
										View v = getLayoutInflater().inflate(R.layout.map_detail, null);
										LatLng latLng = infoMarker.getPosition();
										tvdetail = (TextView) v.findViewById(R.id.map_detail);
										tvtitle = (TextView) v.findViewById(R.id.map_title);

										MarkerOptions markerOptions = new MarkerOptions();

										if (marker.equals("blue-dot.png")) {
											markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
										} else if (marker.equals("green-dot.png")) {
											markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
										} else if (marker.equals("purple-dot.png")) {
											markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
										} else if (marker.equals("red-dot.png")) {
											markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

										} else if (marker.equals("yellow-dot.png")) {
											markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
										}

										mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
										tvtitle.setText("You");
										tvdetail.setText("Your current location");
										return v;
									}
								});

								if (mMap != null) {
									// The colour comes from the marker field, which here still
									// holds the previous reply's value, or an empty string if no
									// reply has set it.
									MarkerOptions marker_two = new MarkerOptions().position(myLatLng).title("You").snippet("Your current location");

									if (marker.equals("blue-dot.png")) {
										marker_two.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
									} else if (marker.equals("green-dot.png")) {
										marker_two.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
									} else if (marker.equals("purple-dot.png")) {
										marker_two.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
									} else if (marker.equals("red-dot.png")) {
										marker_two.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
									} else if (marker.equals("yellow-dot.png")) {
										marker_two.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
									}

									mMap.addMarker(marker_two);
									mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0F));
								}

							}
						}else{
							//********Empty response: show the current location********
							
							GPSTracker gpsTracker = new GPSTracker(BasicMapDemoActivity.this);
							// Empty response body: the same GPS fallback, but only a default-icon
							// marker is added at the device position.
							latitude = gpsTracker.getLatitude();
							longitude = gpsTracker.getLongitude();

							LatLng myLatLng = new LatLng(latitude, longitude);
							if (mMap != null) {
								mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0F));
								MarkerOptions marker_three = new MarkerOptions().position(myLatLng);
								if (marker.equals("blue-dot.png")) {
									marker_three.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
								} else if (marker.equals("green-dot.png")) {
									marker_three.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
								} else if (marker.equals("purple-dot.png")) {
									marker_three.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
								} else if (marker.equals("red-dot.png")) {
									marker_three.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
								} else if (marker.equals("yellow-dot.png")) {
									marker_three.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
								}

								mMap.addMarker(new MarkerOptions().position(myLatLng));

							}
						
						}
					} catch (Exception e1) {
						// Any exception while handling the reply is printed and swallowed; no
						// toast is shown, unlike a network error.
						e1.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressBarSupport.setVisibility(View.GONE);
					progressBarSupport.setProgress(0);
					// Network and server errors end here; only a generic alert is shown and
					// nothing is retried.
					new ToastUtils(BasicMapDemoActivity.this).showToast(getString(R.string.something_wrong_alert));
				}
			});

			// The tag groups this request in the app-wide queue.
			AppController.getInstance().addToRequestQueue(strReq, "CRIME_MAP_LOCATION");
		} else {
			// When offline, no request is queued and the map keeps whatever it already shows.
			new ToastUtils(this).showToast(getResources().getString(R.string.check_internet_alert));
		}
	}

	/**
	 * Fetches one bus position and, once the map is ready, zooms to it and drops a bus icon there.
	 * It is called once per resume in bus-route mode and every five seconds by the onCreate poll.
	 */
	private void getBusNextStop(String busid) {
		// check internet connection before api call
		if (CommonUtils.isNetworkAvailable(BasicMapDemoActivity.this)) {
			progressBarSupport.setVisibility(View.VISIBLE);
			progressBarSupport.setProgress(10);
			// The stored server URL is joined directly to the query text, so the stored value must
			// already end with the query separator.
			String url = Preferences.getPreference(this, PrefEntity.INSTITUTE_SERVER_URL)
					+ "api_name=busCurrentLocation&bus_id=" + busid;
			StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					progressBarSupport.setVisibility(View.GONE);
					progressBarSupport.setProgress(0);
					Log.e("busCurrentLocation", "busCurrentLocation");
					if (Consts.IS_DEBUG)
						Log.d("Log", "Result : " + response);
					try {

						JSONObject mainJSONObject = new JSONObject(response);
						// A reply without "data" is ignored; one without lat or long throws into
						// the catch.
						if (mainJSONObject.has("data")) {
							String Lat = mainJSONObject.getJSONObject("data").getString("lat");
							String Lng = mainJSONObject.getJSONObject("data").getString("long");
							myLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));

							// If the map is not ready, only myLatLng is updated and nothing is
							// drawn.
							if (mMap != null) {

								mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0F));
								mMap.addMarker(new MarkerOptions().position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_tracker_small)));

							}

						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressBarSupport.setVisibility(View.GONE);
					progressBarSupport.setProgress(0);
					new ToastUtils(BasicMapDemoActivity.this).showToast(getString(R.string.something_wrong_alert));
				}
			});

			AppController.getInstance().addToRequestQueue(strReq, "FETCH_BUS_LOCATION");
		} else {
			new ToastUtils(this).showToast(getResources().getString(R.string.check_internet_alert));
		}
	}

	/**
	 * The fragment is looked up again on every call, but the map is requested only while mMap is
	 * still null, so later resumes do not register another callback.
	 */
	private void setUpMapIfNeeded() {
		mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		if (mMap == null && mapFragment != null) {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					setCurrentLocation(map);
				}
			});
		}
	}

	private void setUpMap(GoogleMap googleMap) {
		try {
			mMap = googleMap;
			setCurrentLocation(mMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts year-month-day text to month-day-year, using new formatters in the default locale
	 * on each call. Only a leading date is parsed, so trailing text is ignored. On a
	 * ParseException it returns whatever convertedstartdate held before, which is null if no call
	 * has succeeded yet.
	 */
	public String parseDateToddMMyyyy(String time) {

		String inputPattern = "yyyy-MM-dd";
		String outputPattern = "MM-dd-yyyy";
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		try {
			date = inputFormat.parse(time);
			convertedstartdate = outputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertedstartdate;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out transition applies only to exits that go through this method.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all callbacks stops the self-rescheduling poll; without it, the runnable would
		// keep requesting after the activity is destroyed.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * Assigns the given map to mMap (a null argument leaves it null) and always refreshes latitude
	 * and longitude from GPS. Only when a map is present does it add a blue pin at the device
	 * position and zoom to level 15, so each such call adds another pin.
	 */
	private void setCurrentLocation(GoogleMap googleMap) {
		mMap = googleMap;
		GPSTracker gpsTracker = new GPSTracker(this);
		latitude = gpsTracker.getLatitude();
		longitude = gpsTracker.getLongitude();

		LatLng myLatLng = new LatLng(latitude, longitude);
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15));

			mMap.addMarker(new MarkerOptions().position(myLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin)));
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0F));
		}
	}

}
