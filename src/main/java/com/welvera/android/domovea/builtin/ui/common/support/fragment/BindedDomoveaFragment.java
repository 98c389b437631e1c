/*
 * Binds a fragment to the Manager service and then runs onManagerReady. Afterwards, nested
 * fragments are notified through a dispatcher. doBindManager starts the bind. If the fragment is
 * not yet resumed and a manager from an earlier bind is still alive and ready, that manager is
 * used at once ("fast track"), and the first onResume runs onManagerReady instead of the
 * connection callback. A static weak reference keeps that last manager for all instances. The
 * fragment must be in a BindedDomoveaActivity, and a nested one under a BindedDomoveaFragment. A
 * view rebuilt from the back stack runs onManagerReady again on resume.
 */
package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites.FavoritesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites.ModifyFavoritesActivity;

import java.lang.ref.WeakReference;

public abstract class BindedDomoveaFragment extends DomoveaFragment
{
    private static final String TAG = BindedDomoveaFragment.class.getSimpleName();

    private static final String BINDEDDOMOVEA_ACTIVITY_BINDING = "BindedDomoveaFragment must be attached to BindedDomoveaActivity";
    
    private static final String BINDEDDOMOVEA_FRAGMENT_BINDING = "Nested BindedDomoveaFragment must be attached to BindedDomoveaFragment";

    /**
     * Weak, so sharing it does not keep the service object alive; it is read and written only
     * while holding sharedManagerLock.
     */
    private static WeakReference<Manager> sharedManagerWeakReference = null;
    private static final Object sharedManagerLock = new Object();

    protected Manager manager;
    private boolean onManagerReadyDone = false;
    private boolean needUnbind = false;
    private boolean isFastTrack = false;

    /**
     * True from onDestroyView until the next resume or onDestroy; it marks a view rebuilt from the
     * back stack.
     */
    boolean isReturnFromBackStack = false;

    private OnManagerReadyFragmentDispatcher onManagerReadyFragmentDispatcher = new OnManagerReadyFragmentDispatcher();

    private ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            manager = ((Manager.LocalBinder) service).getService();

            synchronized (sharedManagerLock)
            {
                // The reference is replaced when it is empty, cleared, or points to another
                // manager.
                if (sharedManagerWeakReference == null || sharedManagerWeakReference.get() == null || sharedManagerWeakReference.get() != manager)
                {
                    sharedManagerWeakReference = new WeakReference<Manager>(manager);
                }
            }

            // In fast track, onResume handles onManagerReady, so the callback skips it to avoid a
            // second run.
            if (isFastTrack == false)
            {
                performOnManagerReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            manager = null;
        }
    };

    protected Runnable goToFavoritesAction = new Runnable()
    {
        @Override
        public void run()
        {
            // Needs manager to be set when this runs. An empty favorites list opens the edit
            // screen, and any other list opens the list screen.
            FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
            try
            {
                if (favoriteService.isFavoriteListEmpty())
                {
                    intentHelper.goToActivity(ModifyFavoritesActivity.class);
                }
                else
                {
                    intentHelper.goToActivity(FavoritesActivity.class);
                }
            }
            catch (NotConnectedException e)
            {
                // On ignore cette exception à ce stade
                Log.w(TAG, "NotConnected exception ignored", e);
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // A nested fragment also registers with its parent's dispatcher, so it can be told when
        // the parent's manager is ready.
        if (activity instanceof BindedDomoveaActivity)
        {
            Fragment parent = getParentFragment();
            if(parent != null)
            {
                if(parent instanceof BindedDomoveaFragment)
                    ((BindedDomoveaFragment) parent).onAttachNestedFragment(this);
                else
                    throw new IllegalStateException(BINDEDDOMOVEA_FRAGMENT_BINDING);
            }
        }
        else
        {
            throw new IllegalStateException(BINDEDDOMOVEA_ACTIVITY_BINDING);
        }
    }

    public void onAttachNestedFragment(Fragment nestedFragment)
    {
        onManagerReadyFragmentDispatcher.onAttachFragment(nestedFragment);
    }

    public void notifyRemainingNestedFragmentsIfNeeded()
    {
        onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Asks the owner to notify the fragments it still has waiting: the activity for a
        // top-level fragment, the parent fragment for a nested one.
        Fragment parentFragment = getParentFragment();
        if(parentFragment == null)
            ((BindedDomoveaActivity) getActivity()).notifyRemainingFragmentsIfNeeded();
        else
            ((BindedDomoveaFragment)parentFragment).notifyRemainingNestedFragmentsIfNeeded();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // isFirstResume stays true until the first onPause, so fast-track readiness runs once for
        // each fragment instance.
        if (isFirstResume() && isFastTrack)
        {
            if (manager != null)
                performOnManagerReady();
            else
                throw new IllegalStateException("FastTrack and no manager available");
        }
        else if (isReturnFromBackStack)
        {
            // The view was rebuilt, so onManagerReady runs again to fill it; clearing the flag
            // makes the next plain resume do nothing.
            performOnManagerReady();

            isReturnFromBackStack = false;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        isReturnFromBackStack = true;
    }

    @Override
    public void onDestroy()
    {
        // Cleared here so a destroyed fragment is not treated as one coming back from the back
        // stack.
        isReturnFromBackStack = false;
        doUnbindManagerIfNeeded();

        super.onDestroy();
    }

    public final void doBindManager()
    {
        if (isAdded())
        {
            // Fast track is possible only before resume, while the isFirstResume check in onResume
            // is still to come and can start onManagerReady.
            if (!isResumed())
            {
                synchronized (sharedManagerLock)
                {
                    if (sharedManagerWeakReference != null)
                    {
                        Manager sharedManager = sharedManagerWeakReference.get();
                        if (sharedManager != null && sharedManager.isReady())
                        {
                            manager = sharedManager;
                            isFastTrack = true;
                        }
                    }
                }
            }

            // The bind also happens in fast track; needUnbind makes onDestroy unbind.
            Intent intent = new Intent(ctx, Manager.class);
            ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            needUnbind = true;
        }
    }

    private void doUnbindManagerIfNeeded()
    {
        if (needUnbind)
        {
            ctx.unbindService(connection);
            needUnbind = false;
        }
    }

    protected final void performOnManagerReady()
    {
        // If the fragment was detached while the bind was pending, this only logs a warning and
        // onManagerReadyDone stays false.
        if (isAdded())
        {
            beforeOnManagerReady();
            
            onManagerReady();
            // Set after onManagerReady returns, so isManagerReady and isConnected still return
            // false while it runs; waiting nested fragments are then released.
            onManagerReadyDone = true;

            onManagerReadyFragmentDispatcher.setOnManagerReadyDone();
            onManagerReadyFragmentDispatcher.notifyRemainingFragmentsIfNeeded();
        }
        else
            Log.w(TAG, "BindedDomoveaFragment detached during binding");
    }

    protected void beforeOnManagerReady(){}

    protected abstract void onManagerReady();

    protected boolean isRestartedAndManagerReady()
    {
        return isRestarted() && onManagerReadyDone;
    }

    protected boolean isManagerReady()
    {
        return onManagerReadyDone;
    }

    protected boolean isRestartedAndConnected()
    {
        boolean isConnected = false;
        // Needs both a past onStop and a finished onManagerReady; otherwise it returns false and
        // does not touch the manager.
        if (isRestartedAndManagerReady())
        {
            ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            isConnected = connectionService.isConnected();
        }
        return isConnected;
    }

    protected boolean isConnected()
    {
        boolean isConnected = false;
        // Returns false before readiness rather than asking the manager.
        if (onManagerReadyDone)
        {
            ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            isConnected = connectionService.isConnected();
        }
        return isConnected;
    }

    public final void doOnRestartAndManagerReady()
    {
        // Runs the two subclass hooks and then passes the restart on to nested fragments; if the
        // fragment is not added, nothing happens.
        if (isAdded())
        {
            beforeOnRestartAndManagerReady();
            
            onRestartAndManagerReady();

            // Traitement des fragments enfants
            onManagerReadyFragmentDispatcher.notifyFragmentsForRestart();
        }
    }
    
    protected void beforeOnRestartAndManagerReady(){}
    
    protected void onRestartAndManagerReady() {}
}
