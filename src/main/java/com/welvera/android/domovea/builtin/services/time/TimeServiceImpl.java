/*
 * Receives Android broadcasts and forwards each one to every registered listener, whatever the
 * intent. Listeners are kept in registration order without duplicates.
 */
package com.welvera.android.domovea.builtin.services.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class TimeServiceImpl extends BroadcastReceiver implements TimeService {

    private List<TimeListener> timeListeners;

    public TimeServiceImpl() {
        timeListeners = new ArrayList<TimeListener>();
    }

    @Override
    public void registerTimeListener(TimeListener timeListener) {
        // Duplicates are detected with equals, so registering the same listener twice leaves one
        // entry and gives one callback per broadcast.
        if (!timeListeners.contains(timeListener)) {
            timeListeners.add(timeListener);
        }
    }

    @Override
    public void unregisterTimeListener(TimeListener timeListener) {
        timeListeners.remove(timeListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (TimeListener listener : timeListeners) {
            listener.onTimeChanged();
        }
    }
}
