/*
 * Touch listener that launches one Runnable through AsyncThreadHelper when a finger goes down and
 * another when the finger lifts or the gesture is cancelled.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools;

import android.view.MotionEvent;
import android.view.View;

import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

public class BackgroundOnTouchListener implements View.OnTouchListener {
    protected final Runnable downRunnable;
    protected final Runnable upRunnable;

    public BackgroundOnTouchListener(Runnable downRunnable, Runnable upRunnable){
        this.downRunnable = downRunnable;
        this.upRunnable = upRunnable;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only down and up (or a cancelled gesture) launch work; moves are ignored.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                AsyncThreadHelper.launch(this.downRunnable);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel shares the up path, so the release work still runs when a gesture ends
            // without a lift.
            case MotionEvent.ACTION_CANCEL:
                AsyncThreadHelper.launch(this.upRunnable);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
