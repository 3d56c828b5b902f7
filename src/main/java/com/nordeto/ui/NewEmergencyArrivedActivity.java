/*
 * Dialog-styled screen that asks whether to open a newly arrived emergency. Open records the
 * choice in the static Consts.IS_USER_WANTS_TO_OPEN flag and closes the screen, while Not now
 * closes it without touching the flag.
 */
package com.nordeto.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nordeto.Consts;
import com.nordeto.R;

public class NewEmergencyArrivedActivity extends Activity {
    private Button btnAlertDialogOpen, btnAlertDialogNotNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert_new_emergency);
        btnAlertDialogOpen = (Button) findViewById(R.id.btn_alert_dialog_open);
        btnAlertDialogNotNow = (Button) findViewById(R.id.btn_alert_dialog_not_now);
        btnAlertDialogOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is static, so it outlives this activity, and nothing here sets it back
                // to false.
                Consts.IS_USER_WANTS_TO_OPEN = true;
                finish();
            }
        });

        btnAlertDialogNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
