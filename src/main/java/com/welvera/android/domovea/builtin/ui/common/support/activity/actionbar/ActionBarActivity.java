package com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar;

import android.os.Bundle;
import android.util.AndroidRuntimeException;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.NotificationActivity;

public abstract class ActionBarActivity extends NotificationActivity
{
    private final ActionBarHelper mActionBarHelper;
    /**
     * This flag is set only in onCreate and is never reset. Once true, onPostCreate and
     * onTitleChanged skip the helper for the rest of the activity's life.
     */
    private boolean noTitle = false;

    /**
     * Create a compatible helper that makes the activity emulate the looks and feel of an action
     * bar.
     */
    protected ActionBarActivity()
    {
        // The helper is created in the constructor so it already exists when onCreate hands off to
        // it. The activity is not set up yet at this point.
        mActionBarHelper = ActionBarHelper.createInstance(this);
    }

    protected ActionBarHelper getActionBarHelper()
    {
        return mActionBarHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // Android throws AndroidRuntimeException if a window feature is requested after
            // content was added or clashes with another title feature. The exception is swallowed
            // so the activity still starts, just without an action bar.
            mActionBarHelper.onCreate(savedInstanceState);
        }
        catch (AndroidRuntimeException e) { // The custom title feature cannot be requested
            noTitle = true;                 // so the action bar is not set up
        }
    }

    /**
     * Sets up the action bar once the activity has been created, unless the custom title could
     * not be requested.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (!noTitle)
            mActionBarHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Base action bar-aware implementation for
     * {@link Activity#onTitleChanged(CharSequence, int)}. Note: If you override this method call
     * through to the superclass implementation.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // The title is passed to the helper before the superclass, so the custom title view is
        // updated too.
        if (!noTitle)
            mActionBarHelper.onTitleChanged(title, color);
        super.onTitleChanged(title, color);
    }

    /* ACTION BAR CONFIG */
    public int getActionBarLayoutId()
    {
        // The helper installs this layout as the custom title. Overrides must keep the
        // actionbar_compat id, or setupActionBar draws nothing.
        return R.layout.actionbar_compat;
    }

    public void setEnableActionBarRightButton(boolean isEnabled)
    {
        mActionBarHelper.setEnableActionBarRightButton(isEnabled);
    }

    public void setEnableActionBarLeftButton(boolean isEnabled)
    {
        mActionBarHelper.setEnableActionBarLeftButton(isEnabled);
    }

    /**
     * Refresh current right button in actionbar.
     */
    protected void refreshActionBarRightButton()
    {
        mActionBarHelper.refreshActionBarRightButton();
    }

    /**
     * Refresh current left button in actionbar.
     */
    protected void refreshActionBarLeftButton()
    {
        mActionBarHelper.refreshActionBarLeftButton();
    }

    /**
     * Create the title of the action bar.
     *
     * @return the title of the action bar
     */
    public abstract CharSequence getActionBarTitle();

    /**
     * Returns whether the current connection with the box is local or remote.
     *
     * @return {@code true} if the current connection is local, {@code false} otherwise.
     */
    public abstract boolean isCurrentConnectionLocal();

    /**
     * Create the left button data of the action bar.
     *
     * @return the left button data of the action bar, or null if no header left button
     */
    public abstract AbstractButtonData getActionBarLeftButton();

    /**
     * Create the right button data of the action bar.
     * 
     * @return the right button data of the action bar, or null if no header right button
     */
    public abstract AbstractButtonData getActionBarRightButton();
}
