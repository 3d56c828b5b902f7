package com.nordeto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.PDFViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Emergency resources (what-to-do categories, items, files) and the web pages ChatFragment shows. */
public class EmergencyResourcesTest extends ServicesTestCase {

	/** External setting: the Services & Tips resources tile opens the stored page, titled with its label. */
	@Test
	public void externalResourcesOpenTheirWebPage() throws Exception {
		MainDashBoardActivity dashboard = servicesTile(R.id.iv_select_importantnumber);

		assertEquals("Resources", dashboard.tvScreenTitle.getText().toString());
		assertEquals(backend.url() + "/files/info.html", shadowOf(webView(dashboard)).getLastLoadedUrl());
	}

	/** "Active" categories: the list with icons, a category's items, and an item's link. */
	@Test
	public void activeCategoriesListTheirItems() throws Exception {
		MainDashBoardActivity dashboard = resources("Severe Weather");
		assertEquals(Arrays.asList("Fire", "Medical", "Severe Weather"), texts(dashboard.findViewById(R.id.myWhatToDoListView)));
		assertEquals(R.drawable.fire, icon(dashboard, "Fire"));
		assertEquals(R.drawable.medical, icon(dashboard, "Medical"));
		assertEquals(R.drawable.weather, icon(dashboard, "Severe Weather"));

		tap(dashboard, "Fire");
		awaitShown(dashboard, "Fire safety website");
		assertEquals(Arrays.asList("Evacuation guide", "Fire safety website"), texts(dashboard.findViewById(R.id.myWhatToDoListView)));
		assertEquals(R.drawable.fire, icon(dashboard, "Evacuation guide"));
		tap(dashboard, "Fire safety website");

		viewStarted(backend.url() + "/files/info.html");
	}

	/** A PDF item is downloaded, then shown page by page in PDFViewerActivity. */
	@Test
	public void pdfItemIsDownloadedAndShown() throws Exception {
		resource("Fire", "Evacuation guide");

		Intent[] viewer = new Intent[1];
		// The assignment inside the condition keeps the intent that was started.
		waitFor(() -> (viewer[0] = nextStarted()) != null);
		assertEquals(PDFViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
		assertEquals(backend.url() + "/files/guide.pdf", viewer[0].getStringExtra("URL"));
		// The saved file must match the served one byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/guide.pdf")),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "mydownload/xyz.pdf").toPath()));
		PDFViewerActivity pdf = Robolectric.buildActivity(PDFViewerActivity.class, viewer[0]).setup().get();
		// The served PDF has one page.
		assertEquals(1, ((ViewGroup) pdf.findViewById(R.id.ll_pdf_pages)).getChildCount());
	}

	/** Rotated while a category's items load, then while a PDF downloads: the gone screens take no answer. */
	@Test
	public void answersForARotatedAwayScreenAreDropped() throws Exception {
		MainDashBoardActivity dashboard = resources("Fire");
		// Port 0 picks a free port. The socket never accepts or answers, so the category request
		// hangs until the block closes it.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("nordeto.backend", "http://127.0.0.1:" + silent.getLocalPort());
			tap(dashboard, "Fire");
			// Recreated while that request is still pending.
			dashboard.recreate();
		}
		// Restored so the requests that follow reach the backend.
		System.setProperty("nordeto.backend", backend.url());
		// Real time for the failed request to come back to the gone screen.
		Thread.sleep(500);
		idleFor(100);

		MainDashBoardActivity other = resources("Fire");
		tap(other, "Fire");
		awaitShown(other, "Evacuation guide");
		ListView items = (ListView) other.findViewById(R.id.myWhatToDoListView);
		View row = find(items, "Evacuation guide");
		// The download runs only once the screen is gone.
		List<Runnable> download = new ArrayList<>();
		// Tasks are collected instead of run, so the download starts only after the screen is
		// recreated.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		items.performItemClick(row, items.getPositionForView(row), 0);
		other.recreate();
		for (Runnable task : download)
			task.run();
		idleFor(100);
		// No viewer may start for the screen that is gone.
		assertNull(nextStarted());
	}

	/** A file opens by its type; when no app can open it, it goes to the document view. */
	@Test
	public void fileOpensByTypeOrElseInTheDocumentView() throws Exception {
		MainDashBoardActivity dashboard = resource("Medical", "First aid checklist");
		assertEquals("text/*", viewStarted(backend.url() + "/files/first_aid.txt").getType());

		// With activity checks on, a start that no app can handle fails, and that sends the file
		// to the document view.
		shadowOf(app).checkActivities(true);
		tap(dashboard, "First aid checklist");
		assertEquals("First aid checklist", dashboard.tvScreenTitle.getText().toString());
		// The document view loads the file url inside the gview address.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + backend.url() + "/files/first_aid.txt",
				shadowOf(webView(dashboard)).getLastLoadedUrl());
	}

	/** Any other status lists the institute's own items. */
	@Test
	public void inactiveCategoriesListTheInstitutesItems() throws Exception {
		// Any status other than the external one lists the institute's items.
		backend.setAppSetting("70", "emergency_url_opt", "internal");
		MainDashBoardActivity dashboard = servicesTile(R.id.iv_select_importantnumber);
		awaitShown(dashboard, "Security website");
		assertEquals(Arrays.asList("Emergency procedures", "Security website"), texts(dashboard.findViewById(R.id.myWhatToDoListView)));
	}

	/** A category without items says so. */
	@Test
	public void emptyCategorySaysNoDataFound() throws Exception {
		MainDashBoardActivity dashboard = resources("Severe Weather");
		tap(dashboard, "Severe Weather");
		waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A chat notification opens its page in the web view, titled "Chat". */
	@Test
	public void chatPageOpensFromItsNotification() throws Exception {
		Intent notification = new Intent(app, MainDashBoardActivity.class)
				.putExtra("Identity", "chat").putExtra("URL", backend.url() + "/files/info.html");
		MainDashBoardActivity dashboard = Robolectric.buildActivity(MainDashBoardActivity.class, notification).setup().get();

		assertEquals("Chat", dashboard.tvScreenTitle.getText().toString());
		assertEquals(backend.url() + "/files/info.html", shadowOf(webView(dashboard)).getLastLoadedUrl());
	}

	/** Offline, a web page only says to check the connection. */
	@Test
	public void offlineWebPageLoadsNothing() throws Exception {
		MainDashBoardActivity dashboard = dashboard("70", "student_shield");
		tap(dashboard, R.id.iv_define_service);
		// A null active network is offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(dashboard, R.id.iv_select_importantnumber);

		assertEquals(app.getString(R.string.check_internet_alert), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(webView(dashboard)).getLastLoadedUrl());
		// The offline tap keeps the previous screen's title.
		assertEquals("Services & Tips", dashboard.tvScreenTitle.getText().toString());
	}

	/** Emergency Resources from the grid dashboard, once the category is listed. */
	private MainDashBoardActivity resources(String category) throws Exception {
		MainDashBoardActivity dashboard = dashboard("69", "interface5");
		tap(dashboard, "Emergency Resources");
		awaitShown(dashboard, category);
		return dashboard;
	}

	/** Taps the category's item, once the item is listed. */
	private MainDashBoardActivity resource(String category, String item) throws Exception {
		MainDashBoardActivity dashboard = resources(category);
		tap(dashboard, category);
		awaitShown(dashboard, item);
		tap(dashboard, item);
		return dashboard;
	}

	private static WebView webView(MainDashBoardActivity dashboard) {
		return (WebView) dashboard.findViewById(R.id.wvSupport);
	}

	/** The drawable shown beside the list row with the text. */
	private static int icon(MainDashBoardActivity dashboard, String text) {
		// The label's parent is the list row that also holds the icon.
		View row = (View) find(dashboard.getWindow().getDecorView(), text).getParent();
		// The resource id the icon's drawable was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.WhatToDoImageView)).getDrawable()).getCreatedFromResId();
	}
}
