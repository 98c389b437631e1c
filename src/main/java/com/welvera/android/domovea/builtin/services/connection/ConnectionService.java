/*
 * Contract for managing the single connection to a house server or the remote portal. Callers open
 * a connection with an explicit password, resume the last one, or let autoconnect pick local or
 * remote access. They can then query the current server, connector type and configurator address,
 * and close, reset or leave the portal. Progress and aborts of an opening pass through
 * ConnectionStepCallback, and connection events reach the ConnectionStatusListener given to
 * isConnected.
 */
package com.welvera.android.domovea.builtin.services.connection;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public interface ConnectionService {

    void connectToPortal(final String rawPassword) throws Exception;

    void disconnectFromPortal();

    void openConnection(Server selectedserver, String rawPassword, ConnectionStepCallback callback) throws ConnectionException, ConnectionAbordedException;

    Server getLastConnectedServer(User user);

    void closeConnection();

    boolean isConnected(ConnectionStatusListener connectionStatusListener);

    void unregisterConnectionLostListener(ConnectionStatusListener connectionStatusListener);

    boolean isConnected();

    Server getCurrentServer();

    BaseIdentifier getCurrentServerIdentifier();

    void resumeConnection() throws ConnectionException, ConnectionAbordedException;

    AutoconnectResult autoconnect();

    ServerType getServerType();

    void reset();

    String getConfiguratorAddress();
}
