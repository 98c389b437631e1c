package com.welvera.android.domovea.builtin.services.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.Server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Network service of the app. The addresses and ports of the discovery protocols are the
 * standard ones; the system properties network.ssdp.address, network.ssdp.port,
 * network.netbios.address and network.netbios.port point them elsewhere (a test network).
 */
public class NetworkServiceImpl implements NetworkService {

    private static final String TAG = NetworkServiceImpl.class.getSimpleName();

    private static final int NAME_QUERY_TIMEOUT_MS = 2000;

    private final Context context;

    public NetworkServiceImpl(Context context) {
        this.context = context;
    }

    private static InetAddress getAddress(String property, String defaultValue) {
        try {
            return InetAddress.getByName(System.getProperty(property, defaultValue));
        } catch (UnknownHostException e) {
            throw new IllegalStateException("Bad address in " + property, e);
        }
    }

    private static int getPort(String property, int defaultValue) {
        return Integer.parseInt(System.getProperty(property, Integer.toString(defaultValue)));
    }

    @Override
    public NetBIOSNameResolver getNetBIOSNameResolver() {
        return new NetBIOSNameResolver(getAddress("network.netbios.address", "255.255.255.255"),
                getPort("network.netbios.port", 137), NAME_QUERY_TIMEOUT_MS);
    }

    @Override
    public ServerDiscoverer getServerDiscoverer(int ssdpPort, int eventSubPort) {
        return new ServerDiscoverer(this, getAddress("network.ssdp.address", "239.255.255.250"),
                getPort("network.ssdp.port", 1900), ssdpPort, eventSubPort);
    }

    @Override
    public String getServerNetBIOSName(InetAddress address) {
        return getNetBIOSNameResolver().getNodeName(address);
    }

    private boolean isConnected(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    @Override
    public boolean hasLocalConnection() {
        return isConnected(ConnectivityManager.TYPE_WIFI) || isConnected(ConnectivityManager.TYPE_ETHERNET);
    }

    @Override
    public boolean hasMobileConnection() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public Boolean isLocalServerAvailable(Server server) {
        if (server == null || !server.localServer || server.hostName == null) {
            return Boolean.FALSE;
        }
        try {
            return getServerNetBIOSName(InetAddress.getByName(server.hostName)) != null;
        } catch (UnknownHostException e) {
            Log.w(TAG, "Unknown host " + server.hostName, e);
            return Boolean.FALSE;
        }
    }

    @Override
    public Boolean isLocalServerAvailable(List<Server> servers) {
        for (Server server : servers) {
            if (isLocalServerAvailable(server)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
