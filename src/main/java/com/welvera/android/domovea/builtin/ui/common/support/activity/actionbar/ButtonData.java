/*
 * Data for a text button: the listener and text go to the base class, plus an arrow flag that can
 * be changed and is read at each draw.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar;

import android.view.View;

public class ButtonData extends AbstractButtonData
{
    /**
     * A left button with this flag gets the back-arrow background; a right button without it gets
     * 12 dp side padding.
     */
    private boolean useArrowBackground;

    public ButtonData(View.OnClickListener clickListener, String text, boolean useArrowBackground)
    {
        super(clickListener, text);
        this.useArrowBackground = useArrowBackground;
    }

    /**
     * @return the useArrowBackground
     */
    public boolean isUsingArrowBackground()
    {
        return useArrowBackground;
    }

    /**
     * @param useArrowBackground the useArrowBackground to set
     */
    public void setUseArrowBackground(boolean useArrowBackground)
    {
        this.useArrowBackground = useArrowBackground;
    }
}
