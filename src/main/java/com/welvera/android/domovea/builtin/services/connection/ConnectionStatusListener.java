/*
 * Callbacks through which the connection service reports configuration, profile, connection,
 * availability, server-closing and KNX status events.
 */
package com.welvera.android.domovea.builtin.services.connection;

public interface ConnectionStatusListener {
    void configurationChanged();

    void profileChanged();

    void connectionLost();

    void disponibilityChanged();

    void serverClosing();

    void knxStatusChanged(boolean b);
}
