package com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar;

import android.os.Bundle;

/**
 * Lifecycle hooks default to no-ops, so a subclass only overrides the steps it needs.
 */
public abstract class ActionBarHelper
{

    protected ActionBarActivity mActivity;

    public static ActionBarHelper createInstance(ActionBarActivity activity)
    {
        // This always returns ActionBarHelperBase. It is called from the activity constructor,
        // before onCreate, so no helper constructor may touch the window.
        return new ActionBarHelperBase(activity);
    }

    protected ActionBarHelper(ActionBarActivity activity)
    {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    /**
     * Called once the activity has been created, to set up the action bar.
     */
    public void onPostCreate(Bundle savedInstanceState)
    {
    }

    /**
     * Base action bar-aware implementation for
     * {@link Activity#onTitleChanged(CharSequence, int)}. Note: If you override this method call
     * through to the superclass implementation.
     */
    public void onTitleChanged(CharSequence title, int color)
    {
    }

    public abstract void setEnableActionBarRightButton(boolean isEnabled);

    public abstract void setEnableActionBarLeftButton(boolean isEnabled);

    public abstract void refreshActionBarRightButton();

    public abstract void refreshActionBarLeftButton();
}
