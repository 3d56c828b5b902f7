/*
 * Checks the terms gate. The accept image refuses while the box is unticked. Once the label has
 * been tapped, it starts the dashboard, finishes the screen and sets the first_time_comes flag.
 */
package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.nordeto.preferences.Preferences;
import com.nordeto.ui.MainDashBoardActivity;
import com.nordeto.ui.TermsConditionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TermsTest extends AppTestCase {

	/** "I accept" without the tick is refused; tapping the label ticks it, and the dashboard opens. */
	@Test
	public void acceptingNeedsTheTickThenOpensTheDashboard() {
		// The four permissions the app asks for are granted before the screen is created.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TermsConditionActivity terms = Robolectric.buildActivity(TermsConditionActivity.class).setup().get();

		terms.findViewById(R.id.imgIAccept).performClick();
		assertEquals("Please Accept Terms & Conditions", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// The refused tap leaves the screen open, so the user can tick the box and try again.
		assertFalse(terms.isFinishing());

		terms.findViewById(R.id.lbltermCond).performClick();
		terms.findViewById(R.id.imgIAccept).performClick();
		assertEquals(MainDashBoardActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(terms.isFinishing());
		assertTrue(Preferences.getPreference_boolean(app, "first_time_comes"));
	}
}
