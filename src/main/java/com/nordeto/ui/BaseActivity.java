/*
 * Base activity that runs permission and action-bar setup in onCreate: it requests four runtime
 * permissions, inflates a custom action bar layout, installs it full width and loads an optional
 * header logo. Colors come from RGB components stored as preference strings. setAppColor applies
 * them to the bar, and the three getters return them as packed colors, falling back to the
 * app_title_background resource when parsing fails. The bar views are public fields so subclasses
 * can reach them after super.onCreate.
 */
package com.nordeto.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordeto.R;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.MarshMallowHelper;

public class BaseActivity extends AppCompatActivity {
	
	/**
	 * The four flags start false and are set only in onRequestPermissionsResult. A freshly created
	 * instance therefore still sees them all false in onCreate and requests again.
	 */
	private boolean isPermission_GrantedCamera;
	private boolean isPermission_GrantedContact;
	private boolean isPermission_GrantedPhone;
	private boolean isPermission_GrantedWriteExternalStorage;
	private MarshMallowHelper marshMallowHelper;
	/**
	 * Request code shared by the combined four-permission request and the check in
	 * onRequestPermissionsResult.
	 */
	private int READ_EXTERNAL_PERMISSION_CODE = 502;
	public ActionBar mActionBar;
	public TextView tvScreenTitle, tvScreenBack, tvScreenDone;
	public ImageView ivScreenTitle;
	public TextView tvgetNotification;
	public ImageView ivnotification;
	public LinearLayout mainActionbarLayout;
	public View viewActionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		marshMallowHelper = new MarshMallowHelper();
		mActionBar = getSupportActionBar();
		// LOLLIPOP is API 21, so this branch runs on API 22 and above.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			if(!isPermission_GrantedContact && !isPermission_GrantedCamera && !isPermission_GrantedPhone && !isPermission_GrantedWriteExternalStorage) {
				// The order camera, contacts, call phone, write storage fixes the grantResults
				// indexes 0 to 3 read in onRequestPermissionsResult.
				marshMallowHelper.isPermissionGranted(this,READ_EXTERNAL_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA,
													  Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
													 Manifest.permission.WRITE_EXTERNAL_STORAGE});
			}

		}

		// Inflated with a null root; its size comes from the LayoutParams passed to setCustomView
		// below.
		viewActionBar = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar, null, false);
		tvScreenTitle = (TextView) viewActionBar.findViewById(R.id.tv_screen_title);
		ivScreenTitle = (ImageView) viewActionBar.findViewById(R.id.iv_screen_title);
		tvScreenBack = (TextView) viewActionBar.findViewById(R.id.tv_screen_back);
		tvScreenDone = (TextView) viewActionBar.findViewById(R.id.tv_screen_done);
		tvgetNotification=(TextView)viewActionBar.findViewById(R.id.tvnotificationlist);
		ivnotification=(ImageView)viewActionBar.findViewById(R.id.iv_notofication);
		// The logo URL is stored under android_header_logo; it is loaded only when non-empty,
		// otherwise the image view keeps its layout default.
		String screentitlelogo = Preferences.getPreference(this, "android_header_logo");
		if(!TextUtils.isEmpty(screentitlelogo)) {
			Log.e("Log", "Image Loading");
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			// Only spaces are escaped, to %20; other characters pass unchanged. The image is
			// cached in memory and on disk.
			imageLoader.displayImage(screentitlelogo.replace(" ", "%20"), ivScreenTitle, options);
		}

		mainActionbarLayout=(LinearLayout)viewActionBar.findViewById(R.id.mainActionbarLayout);

		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
		// Width fills the bar, and height is the action bar height from CommonUtils.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, CommonUtils.getActionBarBarHeight(this));
		// HONEYCOMB is API 11, so nearly every device takes this branch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mActionBar.setCustomView(viewActionBar, layout);
			Toolbar parent = (Toolbar) viewActionBar.getParent();
			parent.setPadding(0, 0, 0, 0);//for tab otherwise give space in tab
			// Zero content insets remove the bar's default start inset, so the custom view lines
			// up with the screen edge.
			parent.setContentInsetsAbsolute(0, 0);
		} else {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
			actionBar.setCustomView(viewActionBar, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		}
		// Replaces all display options with custom-view-only, overriding the earlier title and
		// home settings.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Must run after the views above are assigned, since setAppColor writes to
		// mainActionbarLayout, viewActionBar and tvScreenBack.
		setAppColor();
	}




	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The if-else chain sets at most one flag: the first granted index from 0 to 3 wins. If
		// camera is denied and contacts granted, only the contact flag becomes true. The final
		// else clears all four.
		if (requestCode == READ_EXTERNAL_PERMISSION_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isPermission_GrantedCamera = true;
			}else if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				isPermission_GrantedContact = true;
			}else if (grantResults.length > 0 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
				isPermission_GrantedPhone = true;
			}else if (grantResults.length > 0 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
				isPermission_GrantedWriteExternalStorage = true;
			} else {
				isPermission_GrantedCamera = false;
				isPermission_GrantedContact = false;
				isPermission_GrantedPhone = false;
				isPermission_GrantedWriteExternalStorage =false;
			}
		}
	}


	/**
	 * Parses six preference strings with Integer.parseInt. Any missing or non-numeric value ends
	 * the method silently. If the header values parse but a text value fails, the bar is colored
	 * but the back text is not.
	 */
	public void setAppColor(){
		try {
            //color for the main actionbar layout
            int actionbarColorR = Integer.parseInt(Preferences.getPreference(BaseActivity.this, PrefEntity.COLOR_HEADER_R));
            int actionbarColorG = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_HEADER_G));
            int actionbarColorB = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_HEADER_B));
            // The same header color goes to the layout, the action bar drawable and the custom
            // view so no default color shows through.
            mainActionbarLayout.setBackgroundColor(Color.rgb(actionbarColorR, actionbarColorG, actionbarColorB));
            mActionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(actionbarColorR, actionbarColorG, actionbarColorB)));
            viewActionBar.setBackgroundColor(Color.rgb(actionbarColorR, actionbarColorG, actionbarColorB));
        	


            int int_tvScreenTitleColorR = Integer.parseInt(Preferences.getPreference(BaseActivity.this, PrefEntity.COLOR_TEXT_R));
        	int int_tvScreenTitleColorG = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_TEXT_G));
        	int int_tvScreenTitleColorB = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_TEXT_B));
        	
        	// Of the bar's text views, only tvScreenBack gets the stored text color.
        	tvScreenBack.setTextColor(Color.rgb(int_tvScreenTitleColorR, int_tvScreenTitleColorG, int_tvScreenTitleColorB));
        	 
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the stored text RGB as a packed color; "255", "255", "255" gives opaque white. Any
	 * failure returns the app_title_background resource color.
	 */
	public int getTextColor(){
		Log.e("Color Text R",""+ Preferences.getPreference(BaseActivity.this, PrefEntity.COLOR_TEXT_R));
		
		
		try {
			
			int int_tvScreenTitleColorR = Integer.parseInt(Preferences.getPreference(BaseActivity.this, PrefEntity.COLOR_TEXT_R));
			int int_tvScreenTitleColorG = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_TEXT_G));
			int int_tvScreenTitleColorB = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_TEXT_B));
			
			return Color.rgb(int_tvScreenTitleColorR, int_tvScreenTitleColorG, int_tvScreenTitleColorB);
        	 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getResources().getColor(R.color.app_title_background);
	}
	
	/**
	 * Reads the header keys, not the text keys, so it returns the same value as
	 * getBackgroundColor.
	 */
	public int getTextColorAsBackground(){


		try {

			int actionbarColorR = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_HEADER_R ));
			int actionbarColorG = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_HEADER_G));
			int actionbarColorB = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_HEADER_B));

			return Color.rgb(actionbarColorR, actionbarColorG, actionbarColorB);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same fallback as getTextColor when any header component is missing or not a number.
		return getResources().getColor(R.color.app_title_background);
	}

	
	/**
	 * Packs the stored header RGB; for example "0", "0", "255" gives opaque blue.
	 */
	public int getBackgroundColor(){
		
		
		try {
			
			int actionbarColorR = Integer.parseInt(Preferences.getPreference(BaseActivity.this, PrefEntity.COLOR_HEADER_R));
			int actionbarColorG = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_HEADER_G));
			int actionbarColorB = Integer.parseInt(Preferences.getPreference(BaseActivity.this,PrefEntity.COLOR_HEADER_B));
			
			return Color.rgb(actionbarColorR, actionbarColorG, actionbarColorB);
        	 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getResources().getColor(R.color.app_title_background);
	}
	


  


}
