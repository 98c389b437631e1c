/*
 * Supplies label text derived from a given status, or, through getDefaultText, text that needs no
 * status at all.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;

public interface TextFromStatus<StatusType extends AbstractPropertyObject>
{

    public String getDefaultText();

	public String getText(StatusType statusType);
	
}
