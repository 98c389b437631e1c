package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.bo.DataObject;

public interface UIButtonCommandConf extends UICommandConf {

	/**
	 * Binds the command to the given view.
	 * 
	 * @param button
	 */
	void bindCommand(final View button);

	/**
	 * Return the image resource
	 * 
	 * @return
	 */
	public int getImageResource();

	/**
	 * A null text makes the builder hide the label.
	 */
	public String getText();

	/**
	 * When true, the builder calls bindStatusFeedback after bindCommand. Implementations returning
	 * false may throw from it.
	 */
	public boolean supportStatusFeedback();

	public void bindStatusFeedback(View layout, ImageView button,
			TextView textView, boolean layoutClickable, DataObject dataObject);

}
