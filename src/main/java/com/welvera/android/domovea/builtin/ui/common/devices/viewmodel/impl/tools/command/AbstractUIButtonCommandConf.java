/*
 * Shared base for button configurations: it holds the image resource and label text and turns
 * status feedback off, while subclasses supply bindCommand.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.bo.DataObject;

abstract class AbstractUIButtonCommandConf implements UIButtonCommandConf {

	protected final int imageResource;

	protected final String text;

	public AbstractUIButtonCommandConf(int imageResource, final String text) {
		super();
		this.imageResource = imageResource;

		this.text = text;
	}

	/**
	 * @see com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf#getText()
	 */
	@Override
	public String getText() {
		return this.text;
	}

	/**
	 * @see com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf#getImageResource()
	 */
	@Override
	public int getImageResource() {
		return this.imageResource;
	}

	/**
	 * Returning false keeps AbstractButtonCommandViewBuilder from calling bindStatusFeedback,
	 * which throws here, so a subclass that returns true must override both methods.
	 */
	@Override
	public boolean supportStatusFeedback() {
		return false;
	}

	@Override
	public void bindStatusFeedback(View layout, ImageView button,
			TextView textView, boolean layoutClickable, DataObject dataObject) {
		throw new UnsupportedOperationException();
	}

}
