/*
 * Response to a check-code command that adds whether the checked code was valid.
 */
package com.welvera.android.domovea.builtin.services.command.response;

public class CheckCodeResult extends CommandResponse {
    public boolean isValid;

    public CheckCodeResult(boolean isExecuted) {
        super(isExecuted);
    }
}
