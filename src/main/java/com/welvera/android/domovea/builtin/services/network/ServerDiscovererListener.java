package com.welvera.android.domovea.builtin.services.network;

/**
 * Told of the servers that appear and disappear while a discovery runs. Called on the
 * discoverer's threads.
 */
public interface ServerDiscovererListener {

    void serverDiscovered(ServerInfo serverInfo);

    void serverDisappeared(String udn);
}
