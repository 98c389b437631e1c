/*
 * Touch listener that runs the press runnable when a finger goes down, and the release runnable
 * when it lifts or the gesture is cancelled, both through AsyncThreadHelper. It also shrinks the
 * touched view by a fixed ratio during the press and restores full size afterwards.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools;

import android.view.MotionEvent;
import android.view.View;

import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnTouchListener;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

public class BackgroundDomoTouchListener extends BackgroundOnTouchListener {
    /**
     * Scale applied to both axes while pressed; 0.9 draws the view at 90% of its size.
     */
    private final float reductionRatio;

    public BackgroundDomoTouchListener(final Runnable downRunnable, final Runnable upRunnable, final float reductionRatio) {
        super(downRunnable, upRunnable);
        this.reductionRatio = reductionRatio;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                AsyncThreadHelper.launch(downRunnable);
                break;

            case MotionEvent.ACTION_UP:
            // Cancel is grouped with up so the release action still runs when the gesture is taken
            // away, for example by a scrolling parent.
            case MotionEvent.ACTION_CANCEL:
                AsyncThreadHelper.launch(upRunnable);
                break;
        }

        // Keep the view shrunk while it is pressed, restore it otherwise
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            v.setScaleX(reductionRatio);
            v.setScaleY(reductionRatio);
        } else {
            v.setScaleX(1);
            v.setScaleY(1);
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling, such as
        // click detection, still runs.
        return false;
    }
}
