package com.nordeto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.nordeto.ui.SelectOrganizationActivity;

/**
 * Tutorial screen opened by the splash's left swipe. "Get Started" moves on to choosing the
 * organization and closes this screen, so Back does not return here.
 */
public class TutorialActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// The cast assumes btn_get_started is a Button in activity_tutorial. A missing id makes
		// the next line throw.
		Button btnGetStarted = (Button) findViewById(R.id.btn_get_started);
		btnGetStarted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TutorialActivity.this, SelectOrganizationActivity.class));
				finish();
			}
		});
	}
}
