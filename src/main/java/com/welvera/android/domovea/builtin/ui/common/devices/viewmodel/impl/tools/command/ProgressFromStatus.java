/*
 * Derives a progress value from a status, and the Integer return type leaves room for null.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;

public interface ProgressFromStatus<StatusType extends AbstractPropertyObject>
{

	public Integer getProgressFromStatus(StatusType statusType);
	
}
