/*
 * Response to a change-code command: result holds SUCCESS, OLD_CODE_INVALID or NEW_CODE_INVALID,
 * and isExecuted comes from CommandResponse.
 */
package com.welvera.android.domovea.builtin.services.command.response;

public class ChangeCodeResult extends CommandResponse {
    public static final int SUCCESS = 0;
    public static final int OLD_CODE_INVALID = 1;
    public static final int NEW_CODE_INVALID = 2;

    public int result;

    public ChangeCodeResult(boolean isExecuted) {
        super(isExecuted);

    }
}
