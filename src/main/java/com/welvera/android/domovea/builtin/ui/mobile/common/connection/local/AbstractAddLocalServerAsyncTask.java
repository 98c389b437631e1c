/*
 * Turns a host string, either an IP literal or a NetBIOS name, into a saved server on a background
 * thread. The address is resolved first, then the network service is asked for the NetBIOS name of
 * the machine at that address, and the server is created from both through the server service.
 * Subclasses supply the manager, the context and the action to run on success. Back on the UI
 * thread, a result runs that action, and an error picks an error dialog by the exception's type.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection.local;

import android.content.Context;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.ServerAlreadyExistException;
import com.welvera.android.domovea.builtin.services.network.NetBIOSNameResolver;
import com.welvera.android.domovea.builtin.services.network.NetworkService;
import com.welvera.android.domovea.builtin.services.network.NoLocalConnectedException;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.utils.network.NetworkHelper;

import java.net.InetAddress;
import java.util.Date;

public abstract class AbstractAddLocalServerAsyncTask extends ShowLoadingAsyncTask<String, Void, Server>
{
    /**
     * Port given to the NetBIOS resolver, only when the host is not an IP literal.
     */
    private final static Integer LISTENING_PORT = 13725;

    /**
     * Raised when the host cannot be resolved to an address or the address does not answer with a
     * NetBIOS name, so the error handler can show the server-not-found message.
     */
    public static class ServerNotFoundException extends Exception
    {
        private static final long serialVersionUID = -3373295514924655089L;
    }

    protected abstract Runnable getActionIfSucceed();

    protected abstract Manager getManager();

    protected abstract Context getContext();

    @Override
    protected Server doInBackgroundManaged(String... params) throws Throwable
    {
        Manager manager = getManager();
        InetAddress ip;
        // Only the first parameter is used; callers must pass at least one string, since an empty
        // call fails here with an index error.
        String host = params[0];

        // An IP literal is converted directly by InetAddress.getByName without any lookup; any
        // other text is treated as a NetBIOS name.
        if (NetworkHelper.validateIPAddress(host))
        {
            ip = InetAddress.getByName(host);
        } else
        {
            NetworkService networkService = manager.getBusinessService(NetworkService.class);

            NetBIOSNameResolver nameResolver = networkService.getNetBIOSNameResolver();

            ip = nameResolver.resolveNetBIOSName(host,
                    LISTENING_PORT);
        }
        // A null from the resolver means no machine answered under that name.
        if (ip == null)
        {
            throw new ServerNotFoundException();
        }

        NetworkService networkService = manager.getBusinessService(NetworkService.class);

        // Even an IP literal must reply with a NetBIOS name, otherwise it is reported as not found
        // like an unresolved name.
        String netBIOSName = networkService.getServerNetBIOSName(ip);

        if (netBIOSName == null)
        {
            throw new ServerNotFoundException();
        }

        ServerService serverService = manager.getBusinessService(ServerService.class);

        // The NetBIOS name fills both name arguments, and the creation time is the current clock
        // time.
        return serverService.createServer(ip.getHostAddress(), netBIOSName, netBIOSName, null, null,
                new Date(System.currentTimeMillis()), true);
    }

    @Override
    protected void doPostExecuteWithResult(Server result)
    {
        super.doPostExecuteWithResult(result);
        Runnable actionIfSucced = getActionIfSucceed();
        // The server is already created at this point, so a missing action only fails the UI step,
        // not the save.
        if (actionIfSucced != null)
        {
            actionIfSucced.run();
        } else
        {
            throw new IllegalStateException("Missing action if succeed, please check if activity call setActionIfSucceed() in fragment");
        }
    }

    @Override
    protected void doPostExecuteWithError(Throwable throwable)
    {
        super.doPostExecuteWithError(throwable);
        // Checked in order from most specific message to the generic dialog; any other exception
        // type falls through to the last branch.
        if (throwable instanceof NoLocalConnectedException)
        {
            showErrorDialog(getContext(), R.string.connection_failed_key);
        } else if (throwable instanceof ServerNotFoundException)
        {
            showErrorDialog(getContext(), R.string.server_not_found_key);
        } else if (throwable instanceof ServerAlreadyExistException)
        {
            showErrorDialog(getContext(), R.string.server_already_exist_key);
        } else
        {
            showErrorDialog(getContext());
        }
    }
}
