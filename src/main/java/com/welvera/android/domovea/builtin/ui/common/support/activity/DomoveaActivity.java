/*
 * Base activity that, on creation, stores the saved state, the application and an intent helper,
 * rejects activity classes whose package does not match the platform, then forces the orientation.
 * The platform check accepts builtin classes only on builtin devices and tablet or smartphone
 * classes only on matching mobile devices; classes under "ui.common" are exempt. onStart and
 * onStop keep the application's count of visible activities, and the firstStart and firstResume
 * flags let subclasses tell a restart or a first resume apart. It also builds the intent leading
 * to the platform's home activity.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.application.DomoveaApplication;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu.MenuActivity;

/**
 * Base activity: checks that the activity matches the platform, forces the orientation
 * and gives access to the home activity.
 */

public abstract class DomoveaActivity extends FragmentActivity {

    /**
     * Static caches shared by all activities; null means not read from resources yet, so each
     * value is read once per process.
     */
    private static Boolean lazyIsTablet = null;
    private static Boolean lazyIsTabletDevicesActivated = null;

    protected DomoveaApplication application;

    protected IntentHelper intentHelper;
    private boolean firstStart = true;
    private boolean firstResume = true;

    protected Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        this.application = (DomoveaApplication) getApplicationContext();
        getWindow().setFormat(PixelFormat.RGBA_8888);

        intentHelper = new IntentHelper(this, getTitle());
        // Example: on a builtin device, a class in a "ui.mobile.tablet" package does not contain
        // "ui.builtin", so wrongway is set and an IllegalStateException is thrown.
        if (!this.getClass().getPackage().getName().contains("ui.common")) {
            boolean wrongway = false;
            //not in super common activity are various check to see if the intent is called at the right place
            if (PlatformInfo.isBuiltIn(this)) {
                if (!this.getClass().getPackage().getName().contains("ui.builtin")) {
                    wrongway = true;
                }
            } else {
                if (this.isTablet()) {
                    if (!this.getClass().getPackage().getName().contains("ui.mobile.tablet")) {
                        wrongway = true;
                    }
                } else {
                    if (!this.getClass().getPackage().getName().contains("ui.mobile.smartphone")) {
                        wrongway = true;
                    }
                }
            }
            if (wrongway)
                throw new IllegalStateException("Trying to launch smartphone activity on tablet or tablet activity on smartphone or mobile on builtin ...etc");
        }

        forceOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplied on each configuration change so the forced orientation is kept.
        forceOrientation();
        super.onConfigurationChanged(newConfig);
    }

    protected void forceOrientation() {
        // Any orientation other than portrait or landscape leaves the requested orientation
        // unchanged; the sensor variants still allow flipping within the chosen orientation.
        switch (PlatformInfo.getOrientation(getApplicationContext())) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    protected boolean isTablet() {
        if (lazyIsTablet == null) {
            lazyIsTablet = getResources().getBoolean(R.bool.isTablet);
        }
        return lazyIsTablet;
    }

    protected boolean isTabletDevicesActivated() {
        if (lazyIsTabletDevicesActivated == null)
            lazyIsTabletDevicesActivated = this.getResources().getBoolean(R.bool.tabletDevicesActivated);
        return lazyIsTabletDevicesActivated;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Balanced by the decrement in onStop, so the count reflects activities between onStart
        // and onStop.
        application.incrementVisibleActivity();
    }

    @Override
    protected void onPause() {
        // Cleared on the first pause, so isFirstResume is true only until the activity first
        // leaves the foreground.
        firstResume = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Cleared on the first stop, so isRestarted returns true in every onStart after that,
        // which is what BindedDomoveaActivity checks after calling super.onStart.
        firstStart = false;
        application.decrementVisibleActivity();
        super.onStop();
    }

    /**
     * Tells if this activity has been restarted (after onStop). Useful for {@link BindedDomoveaActivity}
     *
     * @return true if activity has been restarted.
     */
    protected boolean isRestarted() {
        return !firstStart;
    }

    protected boolean isFirstResume() {
        return firstResume;
    }

    protected void gotoHomeActivity() {
        gotoHomeActivity(false, false);
    }

    protected void gotoHomeActivity(boolean firstPage, boolean loadLanguage) {
        Intent intent = getGotoHomeIntent(this, isTablet());
        // With CLEAR_TOP, if the home activity is already in the task, the activities above it are
        // finished instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("first_page", firstPage);
        intent.putExtra("loadLanguage", loadLanguage);
        startActivity(intent);
    }

    /**
     * Static so it can be used without an activity instance; the builtin check is made first, so
     * the isTablet argument matters only on mobile devices.
     */
    public static Intent getGotoHomeIntent(Context ctx, boolean isTablet) {
        Intent intent = new Intent();
        boolean isBuiltin = PlatformInfo.isBuiltIn(ctx);
        if (isBuiltin) {
            intent.setClass(ctx, DashboardActivity.class);
        } else {
            if (isTablet) {
                intent.setClass(ctx, com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.DashboardActivity.class);
            } else {
                intent.setClass(ctx, MenuActivity.class);
            }
        }
        return intent;
    }
}
