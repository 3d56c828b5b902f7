/*
 * Follows first launch from the splash screen to organization selection. Each screen is built from
 * the intent the one before it started, so extras pass along as they would on a device, and each
 * screen is expected to finish once it has started the next.
 */
package com.nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordeto.ui.AnimationScreen;
import com.nordeto.ui.SelectOrganizationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SplashTest extends AppTestCase {

	/** Splash, a left swipe, the tutorial's control, then the organization selection. */
	@Test
	public void swipeLeadsThroughTutorialToOrganizationSelection() throws Exception {
		AnimationScreen splash = Robolectric.buildActivity(AnimationScreen.class).setup().get();
		assertEquals(Arrays.asList("Safety", "at your", "fingertips", "Swipe to start"), texts(splash));

		// The swipe goes to ll_main, the view whose gesture starts the tutorial.
		swipeLeft(splash.findViewById(R.id.ll_main));
		Intent tutorialIntent = nextStarted();
		assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Built from the started intent rather than a bare one, so any extras the splash set reach
		// the tutorial.
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
		tutorial.findViewById(R.id.btn_get_started).performClick();
		assertEquals(SelectOrganizationActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}
}
