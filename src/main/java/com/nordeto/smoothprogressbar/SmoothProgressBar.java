package com.nordeto.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin horizontal progress bar that runs an indeterminate animation while shown, used for page and
 * map loading. Declared in layouts as com.nordeto.smoothprogressbar.SmoothProgressBar.
 */
public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		// The third argument is the default style attribute, so the horizontal style applies
		// unless the layout sets its own style.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// Set after the style is applied, so it overrides any indeterminate attribute in the
		// layout.
		setIndeterminate(true);
	}
}
