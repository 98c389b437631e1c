/*
 * Repeats an action while a view is held down. On touch down the callback runs once right away. If
 * it asks to repeat, the runner is posted after the initial delay, and each run re-posts itself
 * after the repeat delay. This stops when the callback returns false or when an up or cancel event
 * removes the pending post.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class AutoFireOnTouchListener implements View.OnTouchListener {

    private final int repeatDelayMs;
    private final int initialDelayMs;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * listener.
     */
    private final Handler handler = new Handler();
    private final AutoFireRunnable runnable;

    private final Runnable autoFireRunner = new Runnable() {

        @Override
        public void run() {
            // Re-posts itself only while the callback keeps returning true, so one returned false
            // ends the chain without needing the touch to end.
            boolean needRepeating = runnable.runAndGetNeedRepeating();
            if (needRepeating) {
                handler.postDelayed(this, repeatDelayMs);
            }
        }
    };
    
    public interface AutoFireRunnable {
    	boolean runAndGetNeedRepeating();
    }

    public AutoFireOnTouchListener(AutoFireRunnable runnable, int repeatDelayMs, int initialDelayMs) {
    	if (runnable == null) {
    		throw new IllegalStateException("runnable can't be null");
    	}
        this.runnable = runnable;
        this.repeatDelayMs = repeatDelayMs;
        this.initialDelayMs = initialDelayMs;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first run happens at once, not after initialDelayMs; the delay only spaces
                // the first repeat from this run.
                boolean needRepeating = runnable.runAndGetNeedRepeating();
                if (needRepeating) {
                    handler.postDelayed(autoFireRunner, initialDelayMs);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(autoFireRunner);
                break;
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling and click
        // logic still run.
        return false;
    }
}
