/*
 * Picks the concrete connector from the runtime type of the host settings. Remote settings produce
 * a web connector that needs the Android context, and local settings produce a local connector.
 * Any other HostSettings type yields null. buildHostSettings turns a stored Server and User into
 * the matching settings object.
 */
package com.welvera.android.domovea.builtin.connector;

import android.content.Context;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.connector.local.LocalServerConnector;
import com.welvera.android.domovea.builtin.connector.ws.WebServerConnector;
import com.welvera.android.domovea.builtin.services.connection.ConnectionServiceImpl;

public class ServerConnectorFactory
{
    private static final String TAG = ConnectionServiceImpl.class.getSimpleName();
    private final Context ctx;

    // Constructors //

    public ServerConnectorFactory(Context ctx)
    {
        this.ctx = ctx;
    }

    // Methods //

    public final ServerConnector getServerConnector(HostSettings config, int connectTimeout, int readTimeout)
    {
        ServerConnector result = null;

        if (config instanceof RemoteHostSettings)
        {
            result = new WebServerConnector(this.ctx, connectTimeout, readTimeout);
        }
        else if (config instanceof LocalHostSettings)
        {
            result = new LocalServerConnector(connectTimeout, readTimeout);
        }

        return result;
    }

    public static HostSettings buildHostSettings(final Server server, User user)
    {
        HostSettings hostSettings = null;

        // A local server needs only its host name, so user is read only in the remote branch.
        if (server.localServer)
        {
            hostSettings = new LocalHostSettings(server.hostName);
        }
        else
        {
            hostSettings = new RemoteHostSettings(user.userName, user.userPassword);
        }

        return hostSettings;
    }
}
