/*
 * When the helper gets this data, it hides that button slot with GONE.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar;

import android.view.View;

public class EmptyData extends AbstractButtonData
{
    public EmptyData(View.OnClickListener clickListenerMock, String text)
    {
        super(clickListenerMock, text);
    }
}
