/*
 * Contract for delivering one command, given an Android context, and returning its response.
 */
package com.welvera.android.domovea.builtin.services.command;

import android.content.Context;

import com.welvera.android.domovea.builtin.services.command.response.CommandResponse;

public interface CommandServicePolicy {

	public CommandResponse sendCommand(Context context, Command command);
}
