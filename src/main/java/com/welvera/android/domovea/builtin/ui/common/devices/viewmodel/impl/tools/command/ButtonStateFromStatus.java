/*
 * Maps a status to a button's label, image resource, enabled flag and click command;
 * UIClickableButtonWithStateCommandConf applies all four whenever it handles a status.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;

public interface ButtonStateFromStatus<StatusType extends AbstractPropertyObject>
{

	public String getTextFromStatus(StatusType statusType);

	public int getImageResourceFromStatus(StatusType statusType);

	public boolean isEnableFromStatus(StatusType statusType);
	
	/**
	 * A null return makes UIClickableButtonWithStateCommandConf clear the click listeners of both
	 * the layout and the button.
	 */
	public Runnable getCommandFromStatus(final StatusType statusType);

}
