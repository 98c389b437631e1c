/*
 * Callback for a changed status object; StatusChangedBinder returns true only when it acted on the
 * status.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools;

import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;

public interface GenericStatusListener<E extends AbstractPropertyObject> {

	public boolean statusChanged(E status);
}
