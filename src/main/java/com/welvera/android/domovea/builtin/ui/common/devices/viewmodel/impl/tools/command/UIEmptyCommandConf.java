/*
 * Placeholder configuration that fills a slot with image id 0, no text and no listener. Its null
 * text makes the view builder hide the label, and bindCommand and bindStatusFeedback do nothing.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.bo.DataObject;

public class UIEmptyCommandConf implements UIButtonCommandConf
{

	@Override
	public int getImageResource()
	{
		return 0;
	}

	@Override
	public String getText()
	{
		return null;
	}

	@Override
	public void bindCommand(View button)
	{
		// do nothing.
	}

	@Override
	public boolean supportStatusFeedback()
	{
		return false;
	}

	@Override
	public void bindStatusFeedback(View layout, ImageView button, TextView textView, boolean layoutClickable, DataObject dataObject)
	{
		// do nothing.		
	}
}
