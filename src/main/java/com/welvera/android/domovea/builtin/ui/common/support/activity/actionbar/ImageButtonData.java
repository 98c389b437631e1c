package com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar;

import android.view.View;

/**
 * Image button data: the drawable shown, the click listener and the content description.
 */
public class ImageButtonData extends AbstractButtonData
{
    private final int drawableResId;

    public ImageButtonData(int drawableResId, View.OnClickListener clickListener, String text)
    {
        super(clickListener, text);
        this.drawableResId = drawableResId;
    }

    public int getDrawableResId()
    {
        return drawableResId;
    }
}
