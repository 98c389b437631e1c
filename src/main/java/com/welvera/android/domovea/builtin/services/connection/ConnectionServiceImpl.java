/*
 * Opens, resumes and closes the app's single connection to a house server or the remote portal,
 * and relays connector events to one registered ConnectionStatusListener. Connection state lives
 * in the shared ServicesContext singleton: isConnected means currentConnector is non-null, and
 * currentUser and currentHouse are kept with it. Opening first runs connectToServer to build,
 * connect and register a connector. It then selects a house and initialises the per-house services
 * in a fixed order, reporting progress through ConnectionStepCallback. As a BroadcastReceiver it
 * treats loss of network as loss of connection, and as ConnectionListener it receives
 * configuration, profile, time, availability and KNX events from the connector.
 */
package com.welvera.android.domovea.builtin.services.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.connector.ConnectionListener;
import com.welvera.android.domovea.builtin.connector.HostSettings;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.ServerConnectorFactory;
import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.Result;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.ServerTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.automation.AutomationService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.network.NetBIOSNameResolver;
import com.welvera.android.domovea.builtin.services.network.NetworkService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.open.client.utils.ISOParseException;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConnectionServiceImpl extends BroadcastReceiver implements ConnectionService, ConnectionListener {

    private static final String TAG = ConnectionServiceImpl.class.getSimpleName();
    /**
     * Preferences file holding "serverId", the house of the last completed opening that
     * resumeConnection reopens, and "localConnection".
     */
    private static final String CONN_PREFS = "CONN_PREFS";
    /**
     * Singleton that holds the connector, user and house this class reads and writes.
     */
    private static final ServicesContext servicesContext = ServicesContext.getInstance();
    /**
     * Filled with the local server's hostName by getConfiguratorAddress.
     */
    private static final String CONFIGURATOR_URL_PATTERN = "http://%s:2899/conf/index.htm";

    private final Context context;
    private final ServerService serverService;
    private final StatusService statusService;
    private final NetworkService networkService;
    private final SettingsService settingsService;
    private final ServerConnectorFactory connectorFactory;
    private final NotificationService notificationService;
    private final TimeProgramService timeProgramService;
    private final ResourceService resourceService;
    private final HistoryService historyService;
    private final FavoriteService favoriteService;
    private final AutomationService automationService;
    private final ServerTimeService serverTimeService;
    private final DoorphoneSIPClientService doorphoneService;

    /**
     * Single listener slot set by isConnected(listener); each registration replaces the previous
     * listener, and every fire* callback notifies only this one.
     */
    private ConnectionStatusListener connectionLostlistener = null;

    /**
     * True only while closeConnection is inside connector.disconnect(), so configuration events
     * raised during teardown skip the status refresh.
     */
    private boolean isDisconnecting = false;

    public ConnectionServiceImpl(Context context, ServerService serverService, StatusService statusService, NetworkService networkService, NotificationService notificationService, TimeProgramService timeProgramService, ResourceService resourceService, HistoryService historyService, SettingsService settingsService,
                                 FavoriteService favoriteService, AutomationService automationService, ServerTimeService serverTimeService, DoorphoneSIPClientService doorphoneService) {
        this.context = context;
        this.serverService = serverService;
        this.statusService = statusService;
        this.networkService = networkService;
        this.settingsService = settingsService;
        // The connector factory is built here from the context, while the other collaborators are
        // injected.
        this.connectorFactory = new ServerConnectorFactory(context);
        this.notificationService = notificationService;
        this.timeProgramService = timeProgramService;
        this.resourceService = resourceService;
        this.historyService = historyService;
        this.favoriteService = favoriteService;
        this.automationService = automationService;
        this.serverTimeService=serverTimeService;
        this.doorphoneService = doorphoneService;
    }

    /**
     * Core opening sequence shared by the public, resume and autoconnect paths. It connects only
     * when no connector exists, so an open connection is reused and only house selection and
     * service initialisation run again. An abort at SEQUENCES returns normally and leaves the
     * connection open. An abort at START, PROFILS, FAVORITES or FINISH propagates as
     * ConnectionAbordedException. Loss of connection during house selection becomes a
     * ConnectionException.
     */
    private void openConnection(Server cfgServer, User user, ConnectionStepCallback callback) throws ConnectionException, ConnectionAbordedException {

        if (servicesContext.currentConnector == null) {
            if (callback != null) {
                callback.onStepChanged(ConnectionStepEnum.START);
            }
            // Passes the password already on user, which the public overload may have replaced
            // with the raw password.
            connectToServer(cfgServer, user.userPassword);
        }

        // Stored before house selection, so it is kept even if the steps below fail.
        saveConnectionState(cfgServer.localServer);

        // start services dedicated to house

        try {
            Result result;

            // A local server is selected directly, and only this branch initialises history.
            if (cfgServer.localServer) {
                result = serverService.selectHouse(cfgServer, callback);
                historyService.init();

            } else {
                // For a remote connection the house list is synchronised first; an empty list ends
                // the attempt with NoHouseAvailableException.
                List<Server> hmh = serverService.syncHouses();
                if (hmh.size() > 0) {
                    // A server with a GUID names a specific house; without one, a default house is
                    // chosen below.
                    if (cfgServer.serverGUID != null) {
                        result = serverService.selectHouse(cfgServer, callback);

                    } else {
                        // TODO Check if this server is always present into server'list
                        // Default house : the last house connected or the first from list
                        Server defaultServer = getLastConnectedServer(user);
                        if (defaultServer == null) {
                            defaultServer = hmh.get(0);
                        }

                        result = serverService.selectHouse(defaultServer, callback);
                        if (result.isError()) {
                            throw new ConnectionException();
                        }
                    }

                } else {
                    Log.e(TAG, "Get houses failed");
                    throw new NoHouseAvailableException();
                }

            }

            // Checks the result of the two branches that don't check it themselves.
            if (result.isError()) {
                throw new ConnectionException();
            }
        } catch (NotConnectedException e) {
            Log.e(TAG, "Connection lost during opening operations", e);
            throw new ConnectionException();
        }

        // get timeprogram, messages ...
        try {
            notificationService.init();
        } catch (NotConnectedException e) {
            // Fail silently
        }

        if (callback != null) {
            // Only this step treats an abort as a normal return, which skips the remaining
            // services, doorphone init and the serverId save.
            try {
                callback.onStepChanged(ConnectionStepEnum.SEQUENCES);
            } catch (ConnectionAbordedException e) {
                // Aborted by the caller: stop here without error
                return;
            }
        }
        try {
            timeProgramService.init();
        } catch (NotConnectedException e) {
            // Fail silently
        }

        if (callback != null) {
            callback.onStepChanged(ConnectionStepEnum.PROFILS);
        }

        try {
            settingsService.init();
        } catch (NotConnectedException e) {
            // Fail silently
        }

        if (callback != null) {
            callback.onStepChanged(ConnectionStepEnum.FAVORITES);
        }
        try {
            favoriteService.init();
        } catch (NotConnectedException e) {
            // Fail silently
        }

        // Not wrapped in a try, so anything it throws goes to the caller.
        doorphoneService.init();

        // Save server id
        SharedPreferences prefs = context.getSharedPreferences(ConnectionServiceImpl.CONN_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("serverId", ServicesContext.getInstance().currentHouse.id);
        // commit() writes synchronously, so the id is stored before FINISH is reported.
        editor.commit();

        Log.d(TAG, "Connection opened");
        if (callback != null) {
            callback.onStepChanged(ConnectionStepEnum.FINISH);
        }

    }

    /**
     * Resolve the netbios name to check if the IP is up to date and update it if necessary
     *
     * @param server
     */
    private void updateIpIfNecessary(Server server) {
        try {

            // Only local servers have a NetBIOS name to check; remote servers are left unchanged.
            if (server.localServer) {
                NetBIOSNameResolver nbnResolver = networkService.getNetBIOSNameResolver();
                // Locking on LISTENING_PORT serialises name resolution with any other code that
                // synchronises on the same object.
                synchronized (NetworkService.LISTENING_PORT) {
                    InetAddress ip = nbnResolver.resolveNetBIOSName(server.netbiosName, NetworkService.LISTENING_PORT);
                    if (ip != null) {
                        String newIp = ip.getHostAddress();
                        // Only a different address is written back and persisted, so an unchanged
                        // IP causes no database update.
                        if (!server.hostName.equals(newIp)) {
                            Log.i(TAG, "Server IP has changed from " + server.hostName + " to " + newIp);
                            server.hostName = newIp;

                            serverService.updateServer(server);
                        }

                    } else {
                        // On failure the stored hostName is kept and the connection is tried with
                        // it.
                        Log.w(TAG, "Can't resolve netbios name : " + server.netbiosName + " to check if IP has changed" + " => use last known IP : " + server.hostName);
                        // TODO warn user that connection can failed because of IP has changed
                    }
                }
            }

        } catch (Exception ex) {
            // Every error is logged and swallowed, so the IP check never stops a connection
            // attempt.
            Log.e(TAG, "Unhandled error during server IP change check", ex);
        }
    }

    /**
     * Opens with whatever password is already stored on the local or remote user; used by
     * resumeConnection and connectToLastLocal. With no user found, nothing is opened and nothing
     * is thrown.
     */
    private void openConnection(Server selectedserver, ConnectionStepCallback callback) throws ConnectionException, ConnectionAbordedException {
        User user;

        if (selectedserver.localServer) {
            user = serverService.getLocalUser();

        } else {
            user = serverService.getRemoteUser();
        }

        if (user != null) {
            openConnection(selectedserver, user, callback);
        }
    }

    /**
     * Public entry point. For a remote server a non-null rawPassword replaces the stored password
     * on the user object before opening, and for a local server rawPassword is ignored. With no
     * user found, the call returns without opening anything.
     */
    @Override
    public void openConnection(Server selectedserver, final String rawPassword, ConnectionStepCallback callback) throws ConnectionException, ConnectionAbordedException {
        User user;

        if (selectedserver.localServer) {
            user = serverService.getLocalUser();

        } else {
            user = serverService.getRemoteUser();
            if (user != null && rawPassword != null) {
                user.userPassword = rawPassword;
            }
        }

        if (user != null) {
            openConnection(selectedserver, user, callback);
        }
    }

    @Override
    public Server getLastConnectedServer(User user) {
        Server defaultServer = null;

        // An id of 0 means no last connected server, which gives null.
        if (user.fkLastConnectedServer != 0) {
            defaultServer = serverService.getById(user.fkLastConnectedServer);
        }

        return defaultServer;
    }

    /**
     * Tears down the connector if one exists, then always clears the current user, house and
     * per-house services, so it is safe to call when already disconnected. Unlike reset, it does
     * not clear the status service.
     */
    @Override
    public void closeConnection() {

        if (servicesContext.currentConnector != null) {
            // The flag brackets disconnect() so that fireConfigurationChanged ignores events
            // raised during it.
            isDisconnecting = true;
            servicesContext.currentConnector.disconnect();
            isDisconnecting = false;
            servicesContext.currentConnector = null;
            Log.d(TAG, "Connection closed");
        }

        servicesContext.currentUser = null;
        servicesContext.currentHouse = null;

        notificationService.clear();
        timeProgramService.clear();
        settingsService.clear();
        favoriteService.clear();
        doorphoneService.clear();
    }

    /**
     * Registering the listener is a side effect of this query; see connectionLostlistener.
     */
    @Override
    public boolean isConnected(ConnectionStatusListener connectionStatusListener) {
        this.connectionLostlistener = connectionStatusListener;
        return servicesContext.currentConnector != null;
    }

    @Override
    public boolean isConnected() {
        return servicesContext.currentConnector != null;
    }

    @Override
    public void unregisterConnectionLostListener(ConnectionStatusListener connectionStatusListener) {

    }

    /**
     * Runs closeConnection on a separate thread and notifies the listener at once, so
     * connectionLost can arrive before the connection state is cleared.
     */
    @Override
    public void fireConnectionLose() {

        // force disconnection and logout
        new Thread(new Runnable() {
            @Override
            public void run() {
                closeConnection();
            }
        }).start();

        if (connectionLostlistener != null) {
            connectionLostlistener.connectionLost();
        }
    }

    /**
     * With a current house on the built-in platform, a version is compared with the stored custom
     * configuration version. Example: stored "3" with newVersion "3" gives no notification, while
     * "4" notifies; a null or "0" version always notifies because the configuration is not
     * downloaded yet.
     */
    @Override
    public void fireConfigurationChanged(String newVersion) {
        // The status refresh is skipped while closeConnection is disconnecting.
        if (statusService != null && !isDisconnecting) {
            statusService.forceRefreshDeviceStatus();
        }

        if (connectionLostlistener != null) {
            // Outside the built-in platform, or with no house selected, every configuration change
            // is passed on.
            if (PlatformInfo.isBuiltIn(context) && servicesContext.currentHouse != null) {
                if (newVersion != null && !"0".equals(newVersion)) {
                    // check custon config version
                    String currentVersion = servicesContext.currentHouse.customConfigurationnVersion;
                    if (currentVersion == null || !currentVersion.equals(newVersion)) {
                        connectionLostlistener.configurationChanged();
                    }

                } else {
                    // not downloaded yet
                    connectionLostlistener.configurationChanged();
                }

            } else {
                connectionLostlistener.configurationChanged();
            }
        }
    }

    /**
     * On the built-in platform the device clock is set to server time when the gap exceeds five
     * minutes either way. Example: a 4-minute gap leaves the clock alone, and a 6-minute gap
     * resets it.
     */
    @Override
    public void fireServerTimeReceived(String receivedTime) {
        try {
            if (PlatformInfo.isBuiltIn(context)) {
                Calendar receivedCalendar = ISO8601Util.parseDateISO8601(receivedTime);
                Date currentDate = new Date();
                long difference = Math.abs(receivedCalendar.getTimeInMillis() - currentDate.getTime());
                // 300000 milliseconds = 5 minutes
                if (difference > (5 * 60000)) {
                    // Setting the system clock can be refused with SecurityException, which is
                    // only logged below.
                    SystemClock.setCurrentTimeMillis(receivedCalendar.getTimeInMillis());
                }
            }
        } catch (ISOParseException e) {
            Log.e(TAG, "Error parsing server date", e);

        } catch (SecurityException e) {

            Log.e(TAG, "Error updating server date", e);
        }
    }

    /**
     * On other platforms any profile change counts as a configuration change. On the built-in
     * platform profileChanged fires only when the list holds the current profile's id, e.g.
     * current id 7 with list [2, 7].
     */
    @Override
    public void fireProfileChanged(List<Integer> modifiedProfileIds) {

        if (connectionLostlistener != null) {
            if (!PlatformInfo.isBuiltIn(context)) {
                connectionLostlistener.configurationChanged();

            } else {
                if (settingsService.getCurrentProfile() != null && modifiedProfileIds.contains(settingsService.getCurrentProfile().id)) {
                    connectionLostlistener.profileChanged();
                }
            }

        }
    }

    /**
     * Acts only when availability actually changes: it updates the in-memory house and its
     * database row, then notifies.
     */
    @Override
    public void fireServerDisponibility(boolean online) {
        if (servicesContext.currentHouse != null && servicesContext.currentHouse.online != online) {

            servicesContext.currentHouse.online = online;

            // The database is opened and closed around this single update through DatabaseManager.
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            ServerTable.updateServerDisponibility(db, servicesContext.currentHouse, online);
            DatabaseManager.getInstance().closeDatabase();

            if (connectionLostlistener != null) {
                connectionLostlistener.disponibilityChanged();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Server getCurrentServer() {
        return servicesContext.currentHouse;
    }

    /**
     * Network-change broadcast: a LOCAL_ICE connector is dropped once local connectivity is gone,
     * and a WEB connector only when both local and mobile connectivity are gone.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean hasLocalConnection = networkService.hasLocalConnection();
        boolean hasRemoteConnection = networkService.hasMobileConnection();
        ServerConnector connector = servicesContext.currentConnector;

        if (servicesContext.currentConnector != null && ((connector.getServerType() == ServerType.LOCAL_ICE && !hasLocalConnection)
                || (connector.getServerType() == ServerType.WEB && !hasLocalConnection && !hasRemoteConnection))) {
            // TODO check if local connection is lost but mobile network
            // available, may be we sould force house +configuration reload to
            // get hmh ip

            Log.w(TAG, "No network available");
            fireConnectionLose();
        }

    }

    /**
     * Reopens the house saved by the last completed opening, but only when no connector exists; a
     * saved id of 0 or less skips reopening. A saved id with no matching server raises
     * ConnectionException. Statuses are refreshed and doorphone is initialised on every path that
     * doesn't throw, so after a fresh reopen doorphone init runs twice.
     */
    @Override
    public void resumeConnection() throws ConnectionException, ConnectionAbordedException {

        SharedPreferences prefs = context.getSharedPreferences(ConnectionServiceImpl.CONN_PREFS, Context.MODE_PRIVATE);
        int serverId = prefs.getInt("serverId", 0);
        if (serverId > 0 && servicesContext.currentConnector == null) {
            Server cfgServer = serverService.getById(serverId);
            if (cfgServer != null) {
                // A null callback means no step reporting and no way to abort.
                openConnection(cfgServer, null);
            } else {
                throw new ConnectionException();
            }
        }
        statusService.refreshAllStatuses();
        doorphoneService.init();
    }

    /**
     * Records whether the last opened connection was local, written with a synchronous commit().
     */
    private void saveConnectionState(boolean isLocalConnection) {
        SharedPreferences settings = context.getSharedPreferences(CONN_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("localConnection", isLocalConnection);
        editor.commit();
    }

    /**
     * Example: on a local network where some server has a lastConnectionDate but none is
     * reachable, the result is NOT_CONNECTED without a remote attempt. If no server was ever
     * connected and none is reachable, the remote attempt is made instead. Every branch assigns
     * result, so null is never returned.
     */
    @Override
    public AutoconnectResult autoconnect() {

        // Flow :
        // Ping local servers served by the local network
        // Otherwise try the last remote connection if credentials are saved

        AutoconnectResult result = null;

        // Do we access to local network ? So the last connected server
        if (networkService.hasLocalConnection()) {

            List<Server> servers = serverService.getServerList();
            // An empty server list on a local network gives NO_REMOTE_CONF.
            if (!servers.isEmpty()) {
                boolean connected = false;
                for (Server server : servers) {
                    if (server.lastConnectionDate != null) {
                        connected = true;
                        break;
                    }
                }

                if (connected) {
                    // A server was already connected once
                    if (networkService.isLocalServerAvailable(servers)) {
                        // local
                        result = connectToLastLocal();
                    } else {
                        // Server stopped or just default IP
                        result = AutoconnectResult.NOT_CONNECTED;
                    }
                } else {
                    // Local ?
                    if (networkService.isLocalServerAvailable(servers)) {
                        // local
                        result = connectToLastLocal();
                    } else {
                        // Local server cannot be reached, try the remote one
                        result = connectToLastRemote();
                    }
                }

            } else {
                // No server found, maybe a configuration error or just a local demo ?
                result = AutoconnectResult.NO_REMOTE_CONF;
            }

        } else {
            // Not accessed to local server
            // Can access Internet ?
            if (networkService.hasMobileConnection()) {
                result = connectToLastRemote();

            } else {
                // Not connected (no Wifi, GSM, ...)
                result = AutoconnectResult.NO_DATA;
            }
        }

        return result;
    }

    /**
     * Remote reconnection needs a remote user with savePassword set, and it opens the last remote
     * house using the stored password.
     */
    private AutoconnectResult connectToLastRemote() {
        AutoconnectResult result;
        User user = serverService.getRemoteUser();

        if (user != null && user.savePassword) {
            Server server = serverService.getLastConnectedHouse(false);
            try {
                openConnection(server, user, null);
                result = AutoconnectResult.CONNECTED;

            } catch (BadCredentialException e) {
                result = AutoconnectResult.NO_REMOTE_CONF;

            } catch (ConnectionException | ConnectionAbordedException e) {
                result = AutoconnectResult.NOT_CONNECTED;
            }

        } else {
            result = AutoconnectResult.NO_REMOTE_CONF;
        }
        return result;
    }

    /**
     * Opens the last local house through the overload without a password; any failure or abort
     * gives NOT_CONNECTED.
     */
    private AutoconnectResult connectToLastLocal() {
        AutoconnectResult result;
        Server server = serverService.getLastConnectedHouse(true);
        try {
            openConnection(server, null);
            result = AutoconnectResult.CONNECTED;

        } catch (ConnectionException|ConnectionAbordedException e) {
            result = AutoconnectResult.NOT_CONNECTED;
        }
        return result;
    }

    /**
     * Builds a HOUSE_STATUS identifier from the current house's GUID, or returns null when no
     * house is selected.
     */
    @Override
    public BaseIdentifier getCurrentServerIdentifier() {
        BaseIdentifier item = null;

        if (ServicesContext.getInstance().currentHouse == null) {
            item = null;
        } else {
            item = new BaseIdentifier();
            item.teItemType = ItemTypeEnum.HOUSE_STATUS;
            item.objectIdentifier = ServicesContext.getInstance().currentHouse.serverGUID;
        }

        return item;
    }

    @Override
    public ServerType getServerType() {
        // Null when not connected.
        return servicesContext.currentConnector != null ? servicesContext.currentConnector.getServerType() : null;
    }

    @Override
    public void fireServerClosing() {
        if (connectionLostlistener != null) {
            connectionLostlistener.serverClosing();
        }
    }

    @Override
    public void fireKNXConnected() {
        if (connectionLostlistener != null) {
            connectionLostlistener.knxStatusChanged(true);
        }
        
    }

    @Override
    public void fireKNXDisconnected() {
        if (connectionLostlistener != null) {
            connectionLostlistener.knxStatusChanged(false);
        }
    }

    /**
     * Clears the cached data of the per-house services, statuses included, but leaves the
     * connector, user, house and doorphone untouched.
     */
    @Override
    public void reset() {
        statusService.clear();
        timeProgramService.clear();
        settingsService.clear();
        favoriteService.clear();
        notificationService.clear();
    }

    /**
     * Portal login without selecting a house: it requires no existing connection, connects with
     * rawPassword to a new Server, then synchronises the house list. currentHouse stays unset,
     * which is what disconnectFromPortal checks. A missing remote user raises
     * BadCredentialException.
     */
    public void connectToPortal(final String rawPassword) throws Exception{
        if (servicesContext.currentConnector != null) {
            throw new IllegalStateException("A connection already exists");
        }

        User user = serverService.getRemoteUser();

        if (user != null) {
            connectToServer(new Server(), rawPassword);
            try {
                serverService.syncHouses();
            } catch (NotConnectedException e) {
                Log.e(TAG, "Connection lost during opening operations", e);
                throw new ConnectionException();
            }
        }else {
            throw new BadCredentialException();
        }
    }

    @Override
    public void disconnectFromPortal() {
        // Drops only a portal session, meaning a connector with no selected house; a session with
        // a house is left to closeConnection.
        if (servicesContext.currentConnector != null && servicesContext.currentHouse == null) {
            servicesContext.currentConnector.disconnect();
            servicesContext.currentConnector = null;
            servicesContext.currentUser = null;
        }
    }

    /**
     * Builds host settings, creates and connects a connector, and only on success publishes the
     * user and connector and attaches the listeners. Connect errors throw before the new connector
     * is published. When buildHostSettings returns null, no connector is created and nothing is
     * thrown.
     */
    private void connectToServer(Server cfgServer, String rawPassword) throws ConnectionException {
        Log.i(TAG, "Call to connectToServer");

        User user;

        if (cfgServer.localServer) {
            user = serverService.getLocalUser();

        } else {
            user = serverService.getRemoteUser();
            if (rawPassword != null) {
                user.userPassword = rawPassword;
            }
        }

        // Close an existing local connection, or any existing connection when connecting to a local server
        if (servicesContext.currentConnector != null && (servicesContext.currentConnector.getServerType() == ServerType.LOCAL_ICE || cfgServer.localServer)) {
            // Replaces any LOCAL_ICE connection, or any connection at all when the target is a
            // local server.
            Log.i(TAG, "Closing the existing connection");
            closeConnection();
        }

        // Check the IP of the server
        updateIpIfNecessary(cfgServer);

        // The IP may have just been refreshed, so the host settings use the current hostName.
        HostSettings accessInfo = ServerConnectorFactory.buildHostSettings(cfgServer, user);

        if (accessInfo != null) {

            // Timeouts in milliseconds come from app resources.
            int connectTimeout = context.getResources().getInteger(R.integer.serverConnectTimeoutMs);
            int readTimeout = context.getResources().getInteger(R.integer.serverReadTimeoutMs);
            ServerConnector connector = connectorFactory.getServerConnector(accessInfo, connectTimeout, readTimeout);

            Result result = connector.connect(accessInfo);

            if (result.isError()) {

                // Result code 4 is raised as BadCredentialException so callers can tell it apart;
                // 5 and every other code become a plain ConnectionException.
                switch (result.resultEnum) {
                    case 4:
                        Log.e(TAG, "Bad credential");
                        throw new BadCredentialException();

                    case 5:
                        Log.e(TAG, "Error during connection");
                        throw new ConnectionException();

                    default:
                        Log.e(TAG, "Unknown error during connection");
                        throw new ConnectionException();
                }
            }

            // Published only after a successful connect, so isConnected stays false for failed
            // attempts.
            servicesContext.currentUser = user;
            servicesContext.currentConnector = connector;

            // register notification listeners
            connector.setConnectionListener(this);
            // From here the connector sends connection events to this class and each kind of
            // notification to its matching service.
            connector.setNotificationListener(notificationService);
            connector.setTimeProgramListener(timeProgramService);
            connector.setArchiveListener(resourceService);
            connector.setStatusListener(statusService);
            connector.setHistoryListener(historyService);
            connector.setProfileListener(settingsService);
            connector.setFavoriteListener(favoriteService);
            connector.setServerTimeListener(serverTimeService);
        }
    }

    @Override
    public String getConfiguratorAddress() {
        // Only local servers expose a configurator; a remote server or no server gives null.
        String addressUrl = null;
        Server server = getCurrentServer();
        if(server != null && server.localServer ) {
            addressUrl = String.format(CONFIGURATOR_URL_PATTERN, server.hostName);
        }
        return addressUrl;
    }
}
