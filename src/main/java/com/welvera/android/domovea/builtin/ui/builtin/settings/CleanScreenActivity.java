/*
 * Displays a 30-second countdown, updated about once a second, and finishes the activity when it
 * reaches zero. A new timer is created in every onStart and cancelled in onStop, so leaving the
 * screen stops the countdown and coming back restarts it from 30.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedAndConnectedDomoveaActivity;

public class CleanScreenActivity extends BindedAndConnectedDomoveaActivity {

    private TextView textField;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.builtin_settings_cleanscreen);
        textField = (TextView) this.findViewById(R.id.text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 29400 ms left shows "29".
                textField.setText(Long.toString(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        this.countDownTimer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.countDownTimer.cancel();
    }

}
