/*
 * Strategy used by AsyncStateDisplayer, which treats a null result as no answer.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state;

import com.welvera.android.domovea.builtin.bo.Server;

public interface CheckServerAvailabilityAction {
	public Boolean run(Server server);
}
