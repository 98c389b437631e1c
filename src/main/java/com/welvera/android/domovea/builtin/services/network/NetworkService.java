package com.welvera.android.domovea.builtin.services.network;

import com.welvera.android.domovea.builtin.bo.Server;

import java.net.InetAddress;
import java.util.List;

/**
 * The local network: finding home servers (UPnP discovery, NetBIOS names) and the state of the
 * device's connections.
 */
public interface NetworkService {

    /**
     * Local UDP port on which NetBIOS name query answers are received. Lookups through this port
     * must not overlap, so callers lock on it.
     */
    Integer LISTENING_PORT = 13725;

    NetBIOSNameResolver getNetBIOSNameResolver();

    /**
     * A discoverer that receives search answers on ssdpPort and keeps eventSubPort for event
     * subscriptions.
     */
    ServerDiscoverer getServerDiscoverer(int ssdpPort, int eventSubPort);

    /**
     * The NetBIOS name of the machine at this address, or null when it does not answer.
     */
    String getServerNetBIOSName(InetAddress address);

    /**
     * True when the device is on a local network (Wi-Fi or Ethernet).
     */
    boolean hasLocalConnection();

    /**
     * True when the device can reach the internet through the mobile network.
     */
    boolean hasMobileConnection();

    /**
     * True when the local server answers on the network.
     */
    Boolean isLocalServerAvailable(Server server);

    /**
     * True when at least one of the local servers of the list answers on the network.
     */
    Boolean isLocalServerAvailable(List<Server> servers);
}
