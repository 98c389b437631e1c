/*
 * Called at each opening step; throwing ConnectionAbordedException stops the opening.
 */
package com.welvera.android.domovea.builtin.services.connection;

public interface ConnectionStepCallback {
    void onStepChanged(ConnectionStepEnum connectionStepEnum) throws ConnectionAbordedException;
}
