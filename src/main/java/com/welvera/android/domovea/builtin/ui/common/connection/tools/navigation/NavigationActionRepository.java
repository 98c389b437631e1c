/*
 * Builds NavigationAction items that pair an optional drawable icon with a ServerAction callback
 * and a needState flag. The add and configure callbacks build an explicit Intent and start a
 * connection-setup activity through the stored Context. The connect callbacks wrap the chosen
 * server in new ConnectToServerParams and execute the caller's Retryable task. The delete callback
 * looks up ServerService from the Manager and removes the server. Each callback captures this
 * repository, so the Context given at construction stays reachable while any returned action is
 * kept.
 */
package com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation;

import android.content.Context;
import android.content.Intent;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.connection.ConnectToServerAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.local.AddLocalConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.remote.AddRemoteConnectionActivity;

public class NavigationActionRepository {

    /**
     * Context that the add and configure callbacks use to start activities.
     */
    private Context ctx;
    /**
     * Source of ServerService, which is looked up on each delete rather than once at construction.
     */
    private final Manager manager;

    public NavigationActionRepository(Context ctx, Manager manager) {

        this.ctx = ctx;
        this.manager = manager;
    }

    /**
     * Add-local item with the add icon and needState false; the server argument is ignored because
     * the callback only opens AddLocalConnectionActivity.
     */
    public NavigationAction getAddLocal() {

        return new NavigationAction(R.drawable.buttons_b_add, new ServerAction() {
            @Override
            public void run(Server server) {

                Intent intent = new Intent();
                intent.setClass(ctx, AddLocalConnectionActivity.class);
                ctx.startActivity(intent);
            }
        }, false);
    }

    /**
     * Connect-local item with no icon and needState true, the only builder here that hard-codes
     * true.
     */
    public NavigationAction getConnectToLocal(final ConnectToServerAsyncTask.Retryable connectToServerAsyncTask) {

        return new NavigationAction(null, new ServerAction() {
            @Override
            public void run(Server server) {

                // A fresh params object per run, holding only the server, so one run's server
                // never carries over into another.
                ConnectToServerAsyncTask.ConnectToServerParams param = new ConnectToServerAsyncTask.ConnectToServerParams();
                param.server = server;
                connectToServerAsyncTask.execute(param);
            }
        }, true);
    }

    /**
     * For Remote connection
     *
     * @param connectToServerAsyncTask
     * @param needState
     */
    public NavigationAction getConnectToRemote(final ConnectToServerAsyncTask.Retryable connectToServerAsyncTask, boolean needState) {

        return new NavigationAction(null, new ServerAction() {
            @Override
            public void run(Server server) {

                ConnectToServerAsyncTask.ConnectToServerParams param = new ConnectToServerAsyncTask.ConnectToServerParams();
                param.server = server;
                connectToServerAsyncTask.execute(param);
            }
        }, needState);
    }

    /**
     * Shorthand for the remote connect item with needState false; it then differs from
     * getConnectToLocal only in that flag.
     */
    public NavigationAction getConnectToRemote(final ConnectToServerAsyncTask.Retryable connectToServerAsyncTask) {

        return getConnectToRemote(connectToServerAsyncTask, false);
    }

    /**
     * For Remote connection
     */
    public NavigationAction getAddRemote() {

        // Same intent pattern as getAddLocal, but it opens AddRemoteConnectionActivity; the server
        // argument is ignored.
        return new NavigationAction(R.drawable.buttons_b_add, new ServerAction() {
            public void run(Server server) {

                Intent intent = new Intent();
                intent.setClass(ctx, AddRemoteConnectionActivity.class);
                ctx.startActivity(intent);
            }
        }, false);
    }

    /**
     * For Remote connection
     */
    public NavigationAction getConfRemote() {

        // Configure item with no icon that opens the same AddRemoteConnectionActivity as
        // getAddRemote, passing nothing about the chosen server in the intent.
        return new NavigationAction(null, new ServerAction() {
            public void run(Server server) {

                Intent intent = new Intent();
                intent.setClass(ctx, AddRemoteConnectionActivity.class);
                ctx.startActivity(intent);
            }
        }, false);
    }

    /**
     * Delete item whose callback removes whichever server it is run with, regardless of the local
     * in its name.
     */
    public NavigationAction getDeleteLocal() {

        return new NavigationAction(R.drawable.buttons_b_remove, new ServerAction() {
            public void run(Server server) {

                ServerService serverService = manager.getBusinessService(ServerService.class);
                serverService.removeServer(server);
            }
        }, false);
    }

}
