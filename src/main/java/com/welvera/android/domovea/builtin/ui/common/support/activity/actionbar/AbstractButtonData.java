package com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar;

import android.view.View;

/**
 * What an action bar button shows and does: its text (also its content description) and its click
 * listener.
 */
public abstract class AbstractButtonData
{
    private final View.OnClickListener clickListener;
    private final String text;

    public AbstractButtonData(View.OnClickListener clickListener, String text)
    {
        this.clickListener = clickListener;
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public View.OnClickListener getClickListener()
    {
        return clickListener;
    }
}
