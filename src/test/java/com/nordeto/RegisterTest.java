/*
 * Robolectric tests of the registration screen against the test backend. The form is filled
 * through its pick lists, date dialog, contact picker and camera, and the tests check what the
 * backend stored, the validation alerts, a failed registration, a change of institution and a
 * recreated screen. Before each test, setup grants permissions and sets the chosen institute, zone
 * and colours in preferences; open() then waits for the screen's first dialog to close.
 * DeviceContacts and DeviceCamera answer the app's Contacts and MediaStore queries from fixed rows
 * and files in the cache directory.
 */
package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordeto.fragment.ProfileFragment;
import com.nordeto.preferences.PrefEntity;
import com.nordeto.preferences.Preferences;
import com.nordeto.ui.RegisterActivity;
import com.nordeto.ui.SelectOrganizationActivity;
import com.nordeto.ui.TermsConditionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

public class RegisterTest extends AppTestCase {

	@Before
	public void instituteChosen() {
		// Granting these up front means the screen's camera, contacts, phone, storage and location
		// permission checks succeed with no prompt to answer.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		// The device id; the failed-registration test checks that no headshot is stored under this
		// id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, "69");
		Preferences.setPreference(app, PrefEntity.INSTITUTE_SERVER_URL, backend.url() + "/api/911_cellular.php?");
		// Two zones, comma-joined; the successful registration expects zone_id "1,3" to reach the
		// backend unchanged.
		Preferences.setPreference(app, PrefEntity.ZONE_ID, "1,3");
		// Key/value pairs: header rgb(13, 71, 161) and white text, the colours the
		// change-institution test expects the form to take again.
		String[] colours = {PrefEntity.COLOR_HEADER_R, "13", PrefEntity.COLOR_HEADER_G, "71", PrefEntity.COLOR_HEADER_B, "161",
				PrefEntity.COLOR_TEXT_R, "255", PrefEntity.COLOR_TEXT_G, "255", PrefEntity.COLOR_TEXT_B, "255"};
		// Steps by two, so colours[i] is always a key and colours[i + 1] its value.
		for (int i = 0; i < colours.length; i += 2)
			Preferences.setPreference(app, colours[i], colours[i + 1]);
	}

	@Test
	public void registrationSendsTheFormUploadsTheHeadshotAndOpensTheTerms() throws Exception {
		// Registered under the Contacts authority, so the app's lookup of a picked contact URI
		// reaches DeviceContacts.
		Robolectric.buildContentProvider(DeviceContacts.class).create("com.android.contacts");
		RegisterActivity activity = open();
		// The carrier is chosen by its label, "AT&T", but the backend receives "2".
		pick(activity.findViewById(R.id.edt_registration_mobile_carrier), "AT&T");
		fillRequired(activity, "4321");
		// Focusing the date field opens the date dialog; idleFor(10) lets the delayed dialog
		// appear before it is fetched.
		activity.findViewById(R.id.edt_registration_date_of_birth).requestFocus();
		idleFor(10);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in DatePickerDialog: (1999, 3, 12) is April 12, which the backend
		// stores as "4/12/1999".
		date.updateDate(1999, 3, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pick(activity.findViewById(R.id.edt_registration_height), "5.10");
		pick(activity.findViewById(R.id.edt_registration_gender), "Female");
		pick(activity.findViewById(R.id.edt_registration_eye_color), "Brown");
		// The backend receives "O+" as "O pos".
		pick(activity.findViewById(R.id.edt_blood_type), "O+");

		// Tapping the contact field starts an ACTION_PICK; the result names contact 7, whose
		// single phone row gives "Sam Morgan" and 5550177.
		activity.findViewById(R.id.edt_emergency_contact1).performClick();
		Intent contacts = nextStarted();
		assertEquals(Intent.ACTION_PICK, contacts.getAction());
		shadowOf(activity).receiveResult(contacts, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("Sam Morgan", ((TextView) activity.findViewById(R.id.edt_emergency_contact1)).getText().toString());
		takePhoto(activity);

		// Registration answers asynchronously, so the test waits until an activity has been
		// started before checking it.
		activity.findViewById(R.id.btn_registration_continue).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(TermsConditionActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The new user's id is read from preferences, where the screen keeps it after a successful
		// registration.
		String userId = Preferences.getPreference(app, PrefEntity.USER_ID);
		Map<String, Object> user = backend.user(userId);
		assertEquals("Jamie Lee", user.get("fullname"));
		assertEquals("4/12/1999", user.get("dob"));
		// The ten digits typed one by one arrive at the backend as "(555) 012-3456".
		assertEquals("(555) 012-3456", user.get("phone"));
		assertEquals("2", user.get("mob_carrier"));
		assertEquals("5.10|Female|Brown|O pos", user.get("height") + "|" + user.get("gender") + "|"
				+ user.get("eyecolor") + "|" + user.get("blood_type"));
		assertEquals("Sam Morgan 5550177", user.get("contactname1") + " " + user.get("contact1"));
		assertEquals("1,3", user.get("zone_id"));
		assertEquals("4321", Preferences.getPreference(app, "PIN_NOS"));
		// The headshot taken earlier is uploaded under the new user's id.
		assertTrue(backend.userPic(userId).length > 0);
	}

	@Test
	public void continueWithAMissingOrMismatchedFieldShowsTheMessageAndSendsNothing() throws Exception {
		RegisterActivity activity = open();
		// With the form empty, the first field checked is the first name.
		activity.findViewById(R.id.btn_registration_continue).performClick();
		assertEquals("Please enter your first name", alertMessage());

		fillRequired(activity, "4321");
		// Every field is valid except the confirm PIN, so the only alert is the PIN mismatch.
		type(activity, R.id.edt_registration_confirm_pin, "4322");
		activity.findViewById(R.id.btn_registration_continue).performClick();
		assertEquals("Please enter same PINs", alertMessage());
		assertNull(nextStarted());
	}

	/** An institute the backend no longer knows: InsertUser fails, and the headshot stays on the device. */
	@Test
	public void failedRegistrationWithAHeadshotStaysOnTheForm() throws Exception {
		// The backend does not know institute 99, so the insert fails.
		Preferences.setPreference(app, PrefEntity.INSTITUTE_ID, "99");
		RegisterActivity activity = open();
		fillRequired(activity, "4321");
		takePhoto(activity);

		activity.findViewById(R.id.btn_registration_continue).performClick();
		waitFor(() -> "Please try after sometimes".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(nextStarted());
		assertFalse(activity.isFinishing());
		// The headshot was not uploaded under the device id either.
		assertNull(backend.userPic("device-2"));
	}

	/** A contact with two numbers whose number list is dismissed: its name is not sent as the number. */
	@Test
	public void dismissingTheNumberListOfATwoNumberContactSendsNoNumber() throws Exception {
		// Contact 8 has two phone rows, so the screen asks which number to use.
		Robolectric.buildContentProvider(DeviceContacts.class).create("com.android.contacts");
		RegisterActivity activity = open();
		fillRequired(activity, "4321");
		activity.findViewById(R.id.edt_emergency_contact1).performClick();
		shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/8")));
		// Cancelling that list leaves no number chosen; contact1 must then be sent empty, not
		// filled with the contact's name.
		ShadowAlertDialog.getLatestAlertDialog().cancel();

		activity.findViewById(R.id.btn_registration_continue).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("", backend.user(Preferences.getPreference(app, PrefEntity.USER_ID)).get("contact1"));
	}

	/** Change Institution: choosing again returns to the form, which takes the institute's colours. */
	@Test
	public void changeInstitutionReturnsToTheFormInTheNewColours() throws Exception {
		// The form starts with green 125, so the expected rgb(13, 71, 161) can only come from
		// choosing the institute again.
		Preferences.setPreference(app, PrefEntity.COLOR_HEADER_G, "125");
		RegisterActivity activity = open();
		activity.findViewById(R.id.btn_registration_change_institution).performClick();
		Intent change = nextStarted();
		// The selection screen is built from the intent the form started, as the system would do.
		SelectOrganizationActivity organizations = Robolectric.buildActivity(SelectOrganizationActivity.class, change)
				.setup().get();
		ListView institutes = (ListView) organizations.findViewById(R.id.lv_organizations);
		waitFor(() -> institutes.getAdapter() != null);
		// Picking the first institute loads its notification groups; Continue is only pressed once
		// that list has an adapter.
		shadowOf(institutes).performItemClick(0);
		waitFor(() -> ((ListView) organizations.findViewById(R.id.lv_notification_groups)).getAdapter() != null);
		organizations.findViewById(R.id.btn_continue).performClick();
		waitFor(organizations::isFinishing);
		// The selection screen finishes with a result instead of starting another form.
		assertNull(nextStarted());

		// The result is delivered back to the waiting form, which then recolours its header text.
		shadowOf(activity).receiveResult(change, shadowOf(organizations).getResultCode(), null);
		assertEquals(Color.rgb(13, 71, 161),
				((TextView) activity.findViewById(R.id.basic_info_text)).getCurrentTextColor());
	}

	/** A recreated screen (the screen turned) shows the one form the system restored. */
	@Test
	public void recreatedScreenKeepsOneForm() throws Exception {
		// recreate() runs the destroy-and-restore cycle; if the screen added a new ProfileFragment
		// beside the restored one, the count below would be 2.
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		controller.recreate();
		int forms = 0;
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
			forms += fragment instanceof ProfileFragment ? 1 : 0;
		assertEquals(1, forms);
	}

	/** RegisterActivity once getMobCarrier has answered. */
	private RegisterActivity open() throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// getLatestDialog() must be non-null here: the screen shows a dialog as soon as it starts.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/** Name, mobile number (typed key by key), email and PIN. */
	private static void fillRequired(Activity activity, String pin) {
		type(activity, R.id.edt_registration_first_name, "Jamie");
		type(activity, R.id.edt_registration_last_name, "Lee");
		// Digits are appended one at a time, so the field's text handling runs once per key, as in
		// typing.
		for (char digit : "5550123456".toCharArray())
			((EditText) activity.findViewById(R.id.edt_registration_mobile_number)).append(String.valueOf(digit));
		type(activity, R.id.edt_registration_email, "jamie.lee@northfield.example");
		type(activity, R.id.edt_registration_create_pin, pin);
		type(activity, R.id.edt_registration_confirm_pin, pin);
	}

	/** Add Photo, and the camera answers with a photo; the headshot shows. */
	private void takePhoto(Activity activity) {
		// Registered under MediaStore's authority, so the app's image insert, query and file
		// opening reach DeviceCamera.
		Robolectric.buildContentProvider(DeviceCamera.class).create(MediaStore.AUTHORITY);
		ImageView headshot = (ImageView) activity.findViewById(R.id.iv_user_head_shot);
		Drawable placeholder = headshot.getDrawable();
		activity.findViewById(R.id.btn_add_photo).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result has no data intent, so the photo is reached through the MediaStore
		// row.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// A new drawable in place of the placeholder shows that the photo was loaded.
		assertNotSame(placeholder, headshot.getDrawable());
	}

	private static String alertMessage() {
		// Reads the latest dialog's message, then closes it with its positive button so the next
		// check starts with no alert open.
		Dialog alert = ShadowDialog.getLatestDialog();
		String message = ((TextView) alert.findViewById(R.id.tv_alert_dialog_message)).getText().toString();
		alert.findViewById(R.id.btn_alert_dialog_positive).performClick();
		return message;
	}

	/**
	 * Sets the whole text at once, unlike the digit-by-digit mobile number.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Focuses the field, whose list then opens, and picks the item. */
	private void pick(View field, String item) {
		// Focus opens the field's list after a delay; idleFor(10) lets it show before the latest
		// alert dialog is fetched.
		field.requestFocus();
		idleFor(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item is clicked by its position in the dialog's labels; a label not in the list
		// gives index -1.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
	}

	/** A device provider that stores nothing: each subclass answers what the app asks of it. */
	abstract static class DeviceProvider extends ContentProvider {
		/**
		 * Returning true reports the provider as started, so Robolectric can register it.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's Contacts provider: contact 7 with one number and an email, contact 8 with two numbers. */
	public static class DeviceContacts extends DeviceProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Phone queries, whose path ends in "phones", get number, type and name columns; any
			// other query gets a single data1 column, which holds the email.
			boolean phones = uri.getPath().endsWith("phones");
			MatrixCursor cursor = new MatrixCursor(phones ? new String[]{"data1", "data2", "display_name"}
					: new String[]{"data1"});
			// args[0] is the contact id: contact 7 answers one phone row of type 2, or its email.
			if ("7".equals(args[0]))
				cursor.addRow(phones ? new Object[]{"5550177", 2, "Sam Morgan"} : new Object[]{"sam@example.org"});
			// Contact 8 answers two phone rows, types 2 and 3, and no email; any other id gives an
			// empty cursor.
			if ("8".equals(args[0]) && phones) {
				cursor.addRow(new Object[]{"5550188", 2, "Robin Hale"});
				cursor.addRow(new Object[]{"5550199", 3, "Robin Hale"});
			}
			return cursor;
		}
	}

	/** MediaStore as the camera leaves it: each new image row is a JPEG file holding a photo. */
	public static class DeviceCamera extends DeviceProvider {
		/**
		 * Counts inserted images, so the first insert gets id 1 and file image1.jpg.
		 */
		private int mLastId;

		/**
		 * The file name comes from the URI's last segment, so the insert, query and openFile calls
		 * for one image share a single file.
		 */
		private File file(Uri uri) {
			return new File(getContext().getCacheDir(), "image" + uri.getLastPathSegment() + ".jpg");
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row's URI is the table URI with the next id appended.
			Uri image = Uri.withAppendedPath(uri, String.valueOf(++mLastId));
			try (FileOutputStream out = new FileOutputStream(file(image))) {
				// Writes a 400 by 300 bitmap as JPEG at quality 90, so the file decodes as a real
				// image.
				Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return image;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The DATA column holds the file's path, for code that reads the image by path rather
			// than by URI.
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[]{file(uri).getPath()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// parseMode turns the mode string, such as "r" or "rw", into the open flags.
				return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Reports one row changed, so any update of the image row succeeds.
			return 1;
		}
	}
}
