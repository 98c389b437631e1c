/*
 * Base command response recording whether the command was executed.
 */
package com.welvera.android.domovea.builtin.services.command.response;

public class CommandResponse {
    public boolean isExecuted;

    public CommandResponse(boolean isExecuted) {
        this.isExecuted = isExecuted;
    }
}
