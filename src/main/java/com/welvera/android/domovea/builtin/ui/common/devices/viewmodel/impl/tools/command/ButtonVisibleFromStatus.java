/*
 * Decides from a status whether a button slot is shown; UIClickableArchiveButtonConf uses it to
 * switch the slot's layout between VISIBLE and INVISIBLE.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;

public interface ButtonVisibleFromStatus<StatusType extends AbstractPropertyObject>
{

	public boolean isVisible(StatusType statusType);

}
