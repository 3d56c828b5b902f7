package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.MainDashBoardActivity;

import org.robolectric.Robolectric;

/** Starts from the dashboard of the seed user and taps screens by the texts they show. */
public abstract class ServicesTestCase extends AppTestCase {

	/**
	 * The dashboard of the seed user registered at the institute (registration stored the institute,
	 * its server, the user and the landing page; the user granted the permissions the app asks for),
	 * once it has fetched the institute's settings.
	 */
	protected MainDashBoardActivity dashboard(String instId, String landingPage) throws Exception {
		// These are the permissions the app asks for; granting them before start keeps the
		// dashboard from stopping at a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, instId);
		// Every request the dashboard makes goes to this server address built on backend.url().
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/911_cellular.php?");
		Preferences.setPreference(app, PrefEntity.USER_ID, "1");
		// Picks the dashboard layout: "interface5" gives the grid, "student_shield" the tiles.
		Preferences.setPreference(app, "application_name", landingPage);
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class).setup().get();
		// custom_app_title is filled only from the institute's settings, so a non-empty value
		// means that fetch has completed.
		waitFor(() -> !Preferences.getPreference(app, "custom_app_title").isEmpty());
		return dashboard;
	}

	/** Taps the shown view with the text (a tile, a button or a list row), then lets 100 ms pass. */
	protected void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" on screen", view);
		// Climbs from the view showing the text to the nearest ancestor that handles clicks, or
		// stops at a list row.
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			// A list row is clicked through its AdapterView, since rows rely on the list's item
			// click listener.
			list.performItemClick(view, list.getPositionForView(view), 0);
		} else {
			view.performClick();
		}
		// Lets what the click posted run for 100 ms before the caller checks its effects.
		idleFor(100);
	}

	/** The tile dashboard of the small school (institute 70): its Services & Tips, then the tile there. */
	protected MainDashBoardActivity servicesTile(int tile) throws Exception {
		MainDashBoardActivity dashboard = dashboard("70", "student_shield");
		tap(dashboard, R.id.iv_define_service);
		tap(dashboard, tile);
		return dashboard;
	}

	/** Taps the view with the id (a tile of the tile layout), then lets 100 ms pass. */
	protected void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idleFor(100);
	}

	/** Waits until the text is shown (a list's rows come from the server). */
	protected void awaitShown(Activity activity, String text) throws Exception {
		waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
	}

	/** The view intent the app started last, which opens the address (in the browser, or the viewer for its type). */
	protected Intent viewStarted(String url) {
		// Only the most recently started intent is checked, so call this right after the tap that
		// opens the page.
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		return view;
	}
}
