package com.welvera.android.domovea.builtin.application;

import android.app.Application;

/**
 * The application: counts the activities that are started, so that the last one to stop can close the connection.
 */
public class DomoveaApplication extends Application {

    private int visibleActivityCount;

    public synchronized void incrementVisibleActivity() {
        visibleActivityCount++;
    }

    public synchronized void decrementVisibleActivity() {
        visibleActivityCount--;
    }

    public synchronized int getVisibleActivityCount() {
        return visibleActivityCount;
    }
}
