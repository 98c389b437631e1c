package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

public abstract class DomoveaFragment extends Fragment
{
    /**
     * Context
     */
    protected Context ctx;

    /**
     * bundle saved in onCreate
     */
    protected Bundle savedInstanceState;

    /**
     * Instance helper pour la gestion des intents.
     */
    protected IntentHelper intentHelper;

    /**
     * Indicate if this is the first start since the fragment was created.
     */
    private boolean firstStart = true;

    /**
     * Indicate if this is the first resume since the fragment was created.
     */
    private boolean firstResume = true;

    /**
     * Indicate if this is the first resume since the last onStop (reset by onPause).
     */
    private boolean firstResumeSinceRestart = true;

    /**
     * Constructor
     */
    public DomoveaFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // ctx is set on attach and cleared on detach, so it is null outside that window.
        ctx = activity;
        // The IntentHelper captures the activity title at attach time.
        intentHelper = new IntentHelper(activity, activity.getTitle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This is null on the first creation.
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        ctx = null;
    }

    @Override
    public void onPause()
    {
        // The first pause ends both "first resume" states.
        firstResume = false;
        firstResumeSinceRestart = false;
        super.onPause();
    }

    @Override
    public void onStop()
    {
        firstStart = false;
        // After a stop, the next resume counts again as the first since restart.
        firstResumeSinceRestart = true;
        super.onStop();
    }

    protected boolean isRestarted()
    {
        // True from the first onStop onwards.
        return !firstStart;
    }

    protected boolean isFirstResume()
    {
        return firstResume;
    }

    protected boolean isFirstResumeSinceRestart()
    {
        return firstResumeSinceRestart;
    }
}
