package com.welvera.android.domovea.builtin.ui.common.support.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;

import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.OnManagerReadyFragmentDispatcher;

import java.lang.ref.WeakReference;

/**
 * Class to inherit from to have a binding on the manager of the layer.
 */
public abstract class BindedDomoveaActivity extends DomoveaActivity {

    // manager shared between activities, so that an already ready manager can be reused at once
    private static WeakReference<Manager> sharedManagerWeakReference = null;
    /**
     * Every read and write of sharedManagerWeakReference holds this lock, so the fast-track check
     * in doBindManager and the update in onServiceConnected always see a consistent reference.
     */
    private static final Object sharedManagerLock = new Object();

    /**
     * Set only after bindService has been called, so unbindService is never called for a
     * connection that was never bound. Doing so would throw IllegalArgumentException.
     */
    private boolean needUnbind = false;

    /**
     * The layer manager object.
     */
    protected Manager manager;

    /**
     * Becomes true only after onManagerReady() has returned. Restart callbacks stay blocked until
     * then.
     */
    private boolean onManagerReadyDone = false;
    //keeps track of onManagerReady beeing really called
    private boolean onManagerReadyCalled = false;
    //keeps track of onRestartAndManagerReadyCalled beeing really called
    private boolean onRestartAndManagerReadyCalled = false;

    private PowerManager.WakeLock wakeLock;

    /**
     * When true, onManagerReady() is run from the first onResume instead of from
     * onServiceConnected. Each path runs it once, never both.
     */
    private boolean isFastTrack = false;

    private OnManagerReadyFragmentDispatcher onManagerReadyFragmentDispatcher = new OnManagerReadyFragmentDispatcher();

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            Manager.LocalBinder binder = (Manager.LocalBinder) service;
            // Even in fast track, manager is replaced by the instance delivered through the
            // binder.
            manager = binder.getService();
            synchronized (sharedManagerLock) {
                // synchronize for making sure that accesses to the weak
                // reference have a good semantics.
                if (sharedManagerWeakReference == null || sharedManagerWeakReference.get() == null ||
                        sharedManagerWeakReference.get() != manager) {
                    // The reference is replaced only if it is unset, cleared by the GC, or points
                    // to another instance.
                    sharedManagerWeakReference = new WeakReference<Manager>(manager);
                }
            }
            // In fast track onResume owns the onManagerReady() call. Running it here as well would
            // notify subclasses and fragments twice.
            if (!isFastTrack) {
                //not fast-track: onManagerReady() is performed once the service is connected
                if (beforeOnManagerReady()) {
                    performOnManagerReady();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect, manager is null. manageScreenLock and subclass code must not run
            // until it is set again.
            manager = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doBindManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The purpose of this "onRestartAndManagerReady" method is to provide some helpers here:
        // tasks here are done when manager is ready and activity's just restarted.
        // this is handy when e.g. if a part of our GUI is generated from an external config.
        // it's an opportunity to reload this config each time the user comes back from another activity.
        if (isRestartedAndManagerReady() && beforeOnRestartAndManagerReady()) {
            performOnRestartAndManagerReady();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check only applies on the first resume. Later resumes never re-run
        // onManagerReady().
        if (isFirstResume() && isFastTrack) {
            //this is the first resume we wont have onRestart called, hence we must call
            //now onManagerReady(): just check that the manager is not null (it should be fast track)
            if (manager != null) {
                if (beforeOnManagerReady()) {
                    performOnManagerReady();
                }
            } else {
                // should never happen
                throw new IllegalStateException("FastTrack and no manager available");
            }
        }
        // The wake lock is created in manageScreenLock. If that runs after this resume, the lock
        // is first acquired on the next resume. Each acquire here is matched by a release in
        // onPause.
        if (wakeLock != null) wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        // Unbind happens before super.onDestroy() so the connection is released while the activity
        // is still valid.
        doUnbindManager();
        super.onDestroy();
    }

    private void doBindManager() {
        synchronized (sharedManagerLock) {
            if (sharedManagerWeakReference != null) {
                Manager sharedManager = sharedManagerWeakReference.get();
                if (sharedManager != null && sharedManager.isReady()) {
                    //we are in the "fast-track" case here. The service is already started and ready
                    manager = sharedManager;
                    isFastTrack = true;
                }
            }
        }

        // Bind to LocalService
        Intent intent = new Intent(this, Manager.class);
        //we bind and ask the system to create the Manager in case it's not there
        bindService(intent, connection, BIND_AUTO_CREATE);
        needUnbind = true;
    }

    private void doUnbindManager() {
        // Unbind from the service
        if (needUnbind) {
            unbindService(connection);
            needUnbind = false;
        }
    }

    /**
     * Order matters. The done flag is set before fragments are dispatched, and the super-call
     * check throws only after fragments were notified. The screen lock is set up last.
     */
    protected final void performOnManagerReady() {
        onManagerReady();
        onManagerReadyDone = true;
        onManagerReadyFragmentDispatcher.setOnManagerReadyDone();
        onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
        checkOnManagerReadySubclassSuperCalled();

        afterOnManagerReady();

        manageScreenLock();
    }

    private void manageScreenLock() {
        // Assumes manager is non-null. Both paths that lead here have just checked or set it.
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        if (settingsService.preventScreenLock()) {
            //requires the WAKE_LOCK permission; the lock is acquired in onResume and released in onPause
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Domovea Lock");
        }
    }

    /**
     * Callback called before <code>onManagerReady()</code> is performed.
     *
     * @return false if subclass do not want <code>onManagerReady()</code> to be actually performed
     * (defaults to true)
     */
    protected boolean beforeOnManagerReady() {
        return true;
    }


    /**
     * Callback called when the layer manager is ready. If you need to implement this in your subclass's
     * and call the super (you often need to)
     */
    protected void onManagerReady() {
        // Overrides must call super. Otherwise checkOnManagerReadySubclassSuperCalled throws
        // IllegalStateException.
        onManagerReadyCalled = true;
    }

    /**
     * Callback called after <code>onManagerReady()</code> has been performed.
     */
    protected void afterOnManagerReady() {

    }

    protected final void performOnRestartAndManagerReady() {
        onRestartAndManagerReady();
        onManagerReadyFragmentDispatcher.notifyFragmentsForRestart();
        checkOnRestartAndManagerReadySubclassSuperCalled();
    }

    /**
     * Callback called on restart when {@link #isManagerReady()}
     * have returned true.
     *
     * @return false if subclass do not want <code>onRestartAndManagerReady()</code> to be actually performed
     * (defaults to true)
     */
    protected boolean beforeOnRestartAndManagerReady() {
        return true;
    }

    /**
     * Callback called on restart when {@link #isManagerReady()}
     * have returned true.
     */
    protected void onRestartAndManagerReady() {
        onRestartAndManagerReadyCalled = true;
    }

    /**
     * Neither flag is ever reset. A missing super call is only caught the first time the callback
     * runs.
     */
    private void checkOnManagerReadySubclassSuperCalled() {
        if (!onManagerReadyCalled) {
            throw new IllegalStateException(getClass().getSimpleName() + " did not call through to super.onManagerReady()");
        }
    }

    private void checkOnRestartAndManagerReadySubclassSuperCalled() {
        if (!onRestartAndManagerReadyCalled) {
            throw new IllegalStateException(getClass().getSimpleName() + " did not call through to super.onRestartAndManagerReady()");
        }
    }

    /**
     * @return Whether layer {@code Manager} is ready or not, if he's not, all
     * you can do with it is null-pointer exceptions.
     */
    protected boolean isManagerReady() {
        return onManagerReadyDone;
    }

    /**
     * States whether current {@code Activity} was restarted and {@code Manager} is ready.
     *
     * @return <code>true</code> if {@code Activity} has been stopped and manager is ready.
     */
    protected boolean isRestartedAndManagerReady() {
        // This is false on the first onStart. It is true on later starts once onManagerReady() has
        // completed.
        return isRestarted() && onManagerReadyDone;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        onManagerReadyFragmentDispatcher.onAttachFragment(fragment);
    }

    public void notifyRemainingFragmentsIfNeeded() {
        //to be called in case of loading Xml fragment in FrameLayout (for example)
        onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Release only when the lock is held. Releasing an unheld wake lock throws.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
