/*
 * Shows a splash screen and, after a fixed delay, replaces itself with the builtin
 * ConnectionActivity. onCreate passes the display size and orientation to
 * PlatformInfo.definePlatform and builds the delayed task. onManagerReady initialises the database
 * and broadcasts a start action. It then starts the delay at once, or, when the hardware check
 * fails, first shows a warning popup that appears only on the first launch. The delay is one
 * TimerTask on a Timer whose run posts to a Handler, so the screen switch happens on the main
 * thread; onDestroy cancels both.
 */
package com.welvera.android.domovea.builtin.ui.common.splashscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.configuration.ConfigurationService;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaDialogPopup;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashscreenActivity extends BindedDomoveaActivity {

    private static final String TAG = SplashscreenActivity.class.getSimpleName();
    /**
     * Delay between launchSplashTimer and the switch to the connection screen: 4000 ms, counted
     * from when the timer is scheduled, not from onCreate.
     */
    private static final int SPLASHSCREEN_TIMEOUT_MS = 4000;
    private static final String IS_FIRST_LAUNCH_PREF_KEY = "FIRST_LAUNCH_KEY";
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the main
     * thread.
     */
    private final Handler handler = new Handler();
    private final Timer timer = new Timer();
    /**
     * Built in onCreate; launchSplashTimer schedules this field, so it relies on onCreate having
     * run first.
     */
    private TimerTask goToMenuTask;
    private boolean isTablet;
    private boolean blockapp = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // True when the device manufacturer string differs from the expected value; onManagerReady
        // then goes through showBadHardwarePopup before starting the timer.
        blockapp = !Build.MANUFACTURER.equals("WELVERA");


        setContentView(R.layout.builtin_splashscreen_slashscreenactivity);

        int orientationId = getResources().getConfiguration().orientation;
        int rotationId = getWindowManager().getDefaultDisplay().getRotation();
        BuiltinSizeEnum builtinSizeEnum = null;
        boolean isSevenInches = getResources().getBoolean(R.bool.isSevenInches);
        boolean isTenInches = getResources().getBoolean(R.bool.isTenInches);
        boolean isSixteenInches = getResources().getBoolean(R.bool.isSixteenInches);

        // The flags are tested in the order seven, ten, sixteen, so the first true one wins; if
        // none is set the size stays null and null is passed to definePlatform. The sixteen-inch
        // flag selects FIFTEEN.
        if(isSevenInches) {
            builtinSizeEnum = BuiltinSizeEnum.SEVEN;
        }
        else if (isTenInches) {
            builtinSizeEnum = BuiltinSizeEnum.TEN;
        }
        else if(isSixteenInches) {
            builtinSizeEnum = BuiltinSizeEnum.FIFTEEN;
        }

        // Only displays that are not seven inches and are rotated by 90 or 270 degrees are locked
        // to sensor landscape; orientationId then holds that ActivityInfo constant when passed to
        // definePlatform, otherwise it keeps the Configuration orientation value.
        if(!isSevenInches && (rotationId == Surface.ROTATION_90 || rotationId == Surface.ROTATION_270)) {
            orientationId = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            setRequestedOrientation(orientationId);
        }


        // Delayed task that opens the connection screen
        goToMenuTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread, so starting the next
                // activity is posted to the main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Start the right version of connectionScreen
                        Intent intent = new Intent();
                        intent.setClass(SplashscreenActivity.this,
                                com.welvera.android.domovea.builtin.ui.builtin.connection.ConnectionActivity.class);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so Back on the
                        // connection screen does not return here.
                        finish();
                    }
                });
            }
        };
        PlatformInfo.definePlatform(this, true, builtinSizeEnum, orientationId);

    }

    @Override
    protected void forceOrientation() {
        // No forced orientation
    }

    /**
     * The preference lives in this activity's private preferences and defaults to true. It is
     * written before the popup is shown, so the warning appears at most once even if the app stops
     * while the popup is open; later launches go straight to launchSplashTimer.
     */
    private void showBadHardwarePopup(){
        // Show that application is not optimized for hardware but continue to execute if OK button is tapped
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        final boolean isFirstLaunch = sharedPref.getBoolean(IS_FIRST_LAUNCH_PREF_KEY, true);
        if(isFirstLaunch) {
            // If first launch then store this information to stop displaying popup for next launches
            SharedPreferences.Editor editor2 = sharedPref.edit();
            editor2.putBoolean(IS_FIRST_LAUNCH_PREF_KEY, false);
            editor2.apply();

            final AbstractDomoveaDialogPopup popup = new BadHardwarePopup();

            // The OK button only dismisses; the overridden dismiss in BadHardwarePopup then starts
            // the splash timer.
            popup.addButton(getString(R.string.builtin_popup_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remove the popup
                    popup.dismiss();
                }
            });

            popup.show(getSupportFragmentManager(), "popup");

        }
        else {
            launchSplashTimer();
        }
    }

    /**
     * The hardware popup; a named public static class, as the support library requires of a
     * fragment it adds. Closing it starts the splash timer.
     */
    public static class BadHardwarePopup extends AbstractDomoveaDialogPopup {

        @Override
        protected String getMessage() {
            return getString(R.string.builtin_splash_not_optimize_platform);
        }

        @Override
        protected String getTitle() {
            // No Title
            return null;
        }

        /**
         * Starts the timer after closing; if the timer was already scheduled, the repeated call is
         * absorbed by launchSplashTimer.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            ((SplashscreenActivity) getActivity()).launchSplashTimer();
        }

        /**
         * Cancelling by Back or an outside tap also starts the timer, so every way of closing the
         * popup leads on to the connection screen.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            ((SplashscreenActivity) getActivity()).launchSplashTimer();
        }
    }

    /**
     * The timer starts only here, after the database is initialised and the start broadcast is
     * sent, so the 4 s count begins once the manager is ready.
     */
    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        ConfigurationService configurationService = manager.getBusinessService(ConfigurationService.class);
        configurationService.initDatabase();

        //Start DoorphoneServer application
        Intent startDoorphoneServerIntent = new Intent("com.welvera.android.domovea.builtin.doorphoneserver.ACTION_START_DOMOVEA");
        sendBroadcast(startDoorphoneServerIntent);

        //Check hardware
        if(blockapp){
            showBadHardwarePopup();
        } else {
            launchSplashTimer();
        }
    }

    /**
     * A TimerTask can be scheduled only once, and a cancelled Timer accepts no new tasks; both
     * cases throw IllegalStateException, which is logged and ignored so repeated calls do nothing.
     */
    private void launchSplashTimer() {
        try {
            this.timer.schedule(goToMenuTask, SPLASHSCREEN_TIMEOUT_MS);
        } catch(IllegalStateException e){
            // timer is already scheduled
            Log.i(TAG, "Timer is not scheduled : "+e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and the Timer stops a pending switch to the connection screen after
        // the splash is gone and ends the Timer's thread.
        this.goToMenuTask.cancel();
        this.timer.cancel();
    }
}
