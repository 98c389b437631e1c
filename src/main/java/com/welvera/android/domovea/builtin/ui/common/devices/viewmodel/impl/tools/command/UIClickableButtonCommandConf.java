/*
 * Button configuration that runs a single Runnable on click, wrapped once in the constructor in a
 * BackgroundOnClickListener that every bind reuses.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;

public class UIClickableButtonCommandConf extends AbstractUIButtonCommandConf
{

	private static final String TAG = UIClickableButtonCommandConf.class
			.getSimpleName();

	public BackgroundOnClickListener command;

	public UIClickableButtonCommandConf(final int imageResource,
			final String text, final Runnable command)
	{
		super(imageResource, text);
		// A null Runnable leaves command null, and bindCommand then clears the view's listener and
		// logs a warning.
		if (command != null)
		{
			this.command = new BackgroundOnClickListener(command);
		}
	}

	@Override
	public void bindCommand(View button)
	{
		if (this.command != null)
		{
			button.setOnClickListener(this.command);
		}
		else
		{
			button.setOnClickListener(null);
			Log.w(TAG, "view without command : " + button.toString());
		}
	}

}
