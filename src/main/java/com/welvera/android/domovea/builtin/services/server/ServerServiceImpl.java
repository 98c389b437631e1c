/*
 * Stores, reads and reorders house servers and their users in the local SQLite database, and syncs
 * remote houses through the connector held in ServicesContext. Each public method that reads or
 * writes the database borrows it from the DatabaseManager singleton and releases it in a finally
 * block. Writes spanning several rows run in a transaction that is marked successful only after
 * every step has run. syncHouses and selectHouse need a connector and user already set in
 * ServicesContext and throw NotConnectedException otherwise. syncHouses reconciles stored web
 * servers with the fetched house list, and selectHouse refreshes one house and reloads its
 * configuration when versions differ, passing the open database to ConfigurationService so that
 * work joins the same transaction.
 */
package com.welvera.android.domovea.builtin.services.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.Result;
import com.welvera.android.domovea.builtin.connector.common.ResultEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.HouseData;
import com.welvera.android.domovea.builtin.connector.data.HouseInfoData;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.ServerTable;
import com.welvera.android.domovea.builtin.persistence.dao.UserTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServerAlreadyExistException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.configuration.ConfigurationService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionAbordedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStepCallback;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStepEnum;
import com.welvera.android.domovea.builtin.services.settings.SearchFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ServerServiceImpl implements ServerService {

    /**
     * Log tag for errors written by this service.
     */
    private static final String TAG = ServerServiceImpl.class.getSimpleName();

    private final Context context;
    /**
     * Deletes or reloads a house's configuration; it is always handed the caller's open database
     * so its writes share the surrounding transaction.
     */
    private final ConfigurationService configService;

    public ServerServiceImpl(final Context pContext,
                             final ConfigurationService configService) {
        context = pContext;
        this.configService = configService;
    }

    @Override
    public List<Server> getServerList() {
        try {
            return ServerTable.getList(DatabaseManager.getInstance().openDatabase(), Boolean.TRUE);
        } finally {
            // Runs even when the query throws, so each openDatabase in this class is matched by
            // one closeDatabase.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    public Server getLocalServerByFrindlyName(String friendlyName) {
        try {
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // The lookup is scoped to the default local user, which getLocalUser creates on first
            // use.
            return ServerTable.getByFriendlyName(db, friendlyName, Boolean.TRUE, getLocalUser());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EphemerideInfoData getEphemeridInfoData() throws NotConnectedException {
        // A null connector here means no connection has been set up, reported as
        // NotConnectedException.
        ServerConnector serverConnector = ServicesContext.getInstance().currentConnector;
        if (null == serverConnector) {
            throw new NotConnectedException();
        } else {
            return serverConnector.getEphemeridInfoData();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Server createServer(String hostName, String netbiosName, String friendlyName, User user, String serverUUID, Date lastUpdate, boolean local) throws ServerAlreadyExistException {

        // Every path that does not throw assigns this, either to an updated row or to a newly
        // inserted one.
        Server result = null;
        SQLiteDatabase db = null;

        try {

            db = DatabaseManager.getInstance().openDatabase();
            // Lookup, optional default-user creation, ordering computation and insert or update
            // are committed together or not at all.
            db.beginTransaction();

            Server server = ServerTable.getByFriendlyName(db, friendlyName, local, user);

            // A friendly-name match only blocks local servers; remote ones (local false) always go
            // on and are matched by UUID instead. Example: local true with an existing "Home"
            // throws ServerAlreadyExistException, local false with the same name proceeds.
            if (null == server || !local) {

                // With a UUID, an existing row carrying that GUID for this user is updated in
                // place rather than duplicated.
                if (null != serverUUID) {
                    // We search all Servers with this UUID
                    Server serverToModify = ServerTable.getByGUID(db, serverUUID, user);

                    // If we found
                    if (null != serverToModify) {
                        serverToModify.hostName = hostName;
                        serverToModify.netbiosName = netbiosName;
                        serverToModify.friendlyName = friendlyName;
                        serverToModify.fkUser = user.id;
                        serverToModify.serverGUID = serverUUID;
                        // The update path stores the caller's lastUpdate, while both insert paths
                        // stamp the current time instead.
                        serverToModify.lastDataUpdate = lastUpdate;
                        serverToModify.localServer = local;

                        ServerTable.update(db, serverToModify);
                        result = serverToModify;
                    } else {
                        server = new Server();
                        result = server;

                        final Date currentDate = new Date(System.currentTimeMillis());

                        server.friendlyName = friendlyName;
                        server.hostName = hostName;
                        server.netbiosName = netbiosName;
                        server.localServer = local;
                        server.lastDataUpdate = currentDate;
                        server.serverGUID = serverUUID;
                        // New servers start with the ALL search filter; the update path leaves the
                        // stored filter as it was.
                        server.searchFilter = SearchFilter.ALL;

                        // Without a user the row is attached to the default local user, created
                        // inside this same transaction if it does not exist yet.
                        if (user != null) {
                            server.fkUser = user.id;
                        } else {
                            final User localUser = getDefaultLocalUser(db);

                            server.fkUser = localUser.id;
                        }

                        // Local servers are marked online when created; remote ones keep the
                        // default until sync or selectHouse sets it.
                        if (local) {
                            server.online = true;
                        }

                        // add to tail of the list
                        server.ordering = ServerTable.maxOrdering(db) + 1;

                        ServerTable.insert(db, server);
                    }

                } else {
                    // Without a UUID there is nothing to match on, so a new row is always inserted
                    // with a null GUID.
                    server = new Server();
                    result = server;

                    final Date currentDate = new Date(System.currentTimeMillis());

                    server.friendlyName = friendlyName;
                    server.hostName = hostName;
                    server.netbiosName = netbiosName;
                    server.localServer = local;
                    server.lastDataUpdate = currentDate;
                    server.serverGUID = serverUUID;
                    server.searchFilter = SearchFilter.ALL;

                    if (user != null) {
                        server.fkUser = user.id;
                    } else {
                        final User localUser = getDefaultLocalUser(db);

                        server.fkUser = localUser.id;
                    }

                    if (local) {
                        server.online = true;
                    }

                    // add to tail of the list
                    server.ordering = ServerTable.maxOrdering(db) + 1;

                    ServerTable.insert(db, server);
                }

            } else {
                // Thrown before setTransactionSuccessful, so the finally block ends the
                // transaction without committing.
                throw new ServerAlreadyExistException();
            }

            // Reached only when no step threw; endTransaction then commits instead of rolling
            // back.
            db.setTransactionSuccessful();

        } finally {
            // db stays null when openDatabase itself threw, in which case there is no transaction
            // to end.
            if (db != null) {
                db.endTransaction();
            }
            DatabaseManager.getInstance().closeDatabase();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateServer(Server server) {
        try {
            // Writes the given object as it is, as a single statement with no explicit
            // transaction.
            ServerTable.update(DatabaseManager.getInstance().openDatabase(), server);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeServer(Server server) {

        SQLiteDatabase db = null;
        try {

            db = DatabaseManager.getInstance().openDatabase();
            // Deleting the row and removing its house configuration share this transaction, so a
            // failure in either rolls back both.
            db.beginTransaction();

            ServerTable.delete(db, server.id);

            // delete configuration of the house
            configService.removeHouseConfiguration(server, db);

            db.setTransactionSuccessful();

        } finally {
            if (db != null) {
                db.endTransaction();
            }

            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveRemoteConfiguration(String login, String password, boolean savePassword) {
        try {

            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // search for this user
            final User remoteUser = UserTable.getByName(db, login);

            if (null != remoteUser) {
                // The password is kept only when the user asked to save it; otherwise the stored
                // value is cleared to null.
                if (savePassword) {
                    remoteUser.userPassword = password;
                } else {
                    remoteUser.userPassword = null;
                }

                remoteUser.savePassword = savePassword;
                remoteUser.valid = true;

                // The reset runs before this user's row is written, so nothing it changes on
                // stored users can overwrite the valid flag set just above.
                UserTable.resetValidRemoteUser(db);
                UserTable.update(db, remoteUser);

            } else {

                // No stored user has this login, so a new one is saved as the valid remote user,
                // after the same reset.
                final User user = new User();
                user.userName = login;
                user.valid = false;
                user.savePassword = savePassword;
                user.userPassword = password;
                user.valid = true;

                UserTable.resetValidRemoteUser(db);
                UserTable.save(db, user);
            }

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasRemoteConfiguration() {

        boolean result = false;

        User user;
        try {
            // The query result stays usable after the database handle is released.
            user = UserTable.getValidUser(DatabaseManager.getInstance().openDatabase());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // True exactly when a valid user row exists; a null result means no remote configuration.
        if (null != user) {
            result = true;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public User getRemoteUser() {
        try {
            // Can return null when no valid user is stored, as hasRemoteConfiguration checks.
            return UserTable.getValidUser(DatabaseManager.getInstance().openDatabase());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Finds the local user by its fixed name and creates it lazily; uses the caller's handle so
     * creation joins any open transaction.
     */
    private User getDefaultLocalUser(final SQLiteDatabase db) {
        User localDefaultUser = UserTable.getByName(db, "LocalDefaultUser");

        if (localDefaultUser == null) {
            localDefaultUser = createDefaultLocalUser(db);
        }

        return localDefaultUser;
    }

    @Override
    public User getLocalUser() {
        try {
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Opens its own handle, so the default user may be created here outside any
            // transaction.
            return getDefaultLocalUser(db);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Only the name is set; other fields keep the defaults of a new User.
     */
    private User createDefaultLocalUser(final SQLiteDatabase db) {
        final User localDefaultUser = new User();
        localDefaultUser.userName = "LocalDefaultUser";

        UserTable.save(db, localDefaultUser);

        return localDefaultUser;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Server> syncHouses() throws NotConnectedException {

        // Stays empty when the connector is not of WEB type, since only that branch fills it.
        final List<Server> houseList = new ArrayList<Server>();

        ServerConnector currentConnector = ServicesContext.getInstance().currentConnector;
        User currentUser = ServicesContext.getInstance().currentUser;

        // Both a connector and a user are required; either missing counts as not connected.
        if (null == currentConnector || null == currentUser) {
            throw new NotConnectedException();

        } else {
            // The house list is fetched before the type check, so the remote call happens for
            // every server type.
            List<HouseData> remoteHouseList = currentConnector.getHouses().datas;

            // if WEB
            if (ServerType.WEB == currentConnector.getServerType()) {

                // List all servers, compare to find if there are new servers
                try {
                    final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

                    // Only remote servers owned by the current user are candidates for deletion.
                    final List<Server> remoteServersList = ServerTable.getRemoteListByUser(db, currentUser);

                    // for each server
                    for (Server remoteServer : remoteServersList) {
                        // We try to match with a remote server received
                        boolean toDelete = true;

                        // A stored server survives only when hostName, friendlyName and GUID all
                        // match the house. Example: host "Villa", friendly "Villa", GUID "g1"
                        // against house "Villa"/"g1" is kept; friendly name "My Villa" makes it
                        // deleted.
                        for (HouseData pData : remoteHouseList) {
                            // matching criteria is server hostName.equals(house name)
                            if (remoteServer.hostName.equals(pData.houseName)
                                    // matching criteria is server friendly name.equals(house name)
                                    && remoteServer.friendlyName.equals(pData.houseName)
                                    && remoteServer.serverGUID.equals(pData.houseId)) {
                                // We found! No need to delete this server
                                toDelete = false;
                                // The first match is enough; remaining houses are not checked for
                                // this server.
                                break;
                            }
                        }

                        if (toDelete) {
                            // removeServer opens, commits and closes on its own while this
                            // method's handle is still open.
                            removeServer(remoteServer);
                        }
                    }

                    // Second pass: every house in the remote list gets a stored row, found or
                    // newly created, and is returned.
                    for (HouseData houseData : remoteHouseList) {
                        Server house = ServerTable.getByHouse(db, houseData.houseName, houseData.houseId, currentUser);

                        if (null == house) {
                            try {
                                // Host and friendly name both take the house name and local is
                                // false, so createServer skips its duplicate-name check and may
                                // update an existing row found by GUID.
                                house = createServer(houseData.houseName, null, houseData.houseName, currentUser, houseData.houseId, new Date(System.currentTimeMillis()), Boolean.FALSE);
                            } catch (ServerAlreadyExistException e) {
                                Log.e(TAG, "Server already exists", e);
                            }
                        }

                        // The online flag is copied onto the returned object only; it is not
                        // written back to the database here.
                        house.online = houseData.online;

                        houseList.add(house);
                    }
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }

        return houseList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Server> getRemoteHouses() {
        List<Server> result = Collections.emptyList();

        // Fetched through its own open/close pair before this method opens the database.
        User remoteUser = getRemoteUser();

        try {
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // Returns every stored server owned by the remote user, local or not.
            return ServerTable.getListByUser(db, remoteUser.id);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result selectHouse(Server server, ConnectionStepCallback callback) throws NotConnectedException, ConnectionAbordedException {
        // Stays an error unless every step in the transaction completes.
        Result result = new Result(ResultEnum.teResult_ERROR);

        ServerConnector currentConnector = ServicesContext.getInstance().currentConnector;
        User currentUser = ServicesContext.getInstance().currentUser;

        // A null server is reported the same way as a missing connection.
        if (null == server || null == currentConnector || null == currentUser) {
            throw new NotConnectedException();
        } else {

            // Remote info is fetched before any database work; a null answer yields an error
            // result without touching storage.
            HouseInfoData houseInfoData = currentConnector.getHouseInfo(server.serverGUID);

            // Versions are taken from the caller's object before the refresh, so the change check
            // compares against what the caller held.
            String oldVersion = server.houseConfigurationVersion;
            String oldMeasureVersion = server.measureVersion;

            if (null != houseInfoData) {

                SQLiteDatabase db = null;

                if (null != callback) {
                    // The callback is optional and only receives step changes.
                    callback.onStepChanged(ConnectionStepEnum.CHECK_UPDATES);
                }

                try {
                    db = DatabaseManager.getInstance().openDatabase();
                    // The server refresh, the user's last-server link and any configuration reload
                    // commit together.
                    db.beginTransaction();

                    final Date currentDate = new Date(System.currentTimeMillis());

                    // Reloaded by id so fields not sent by the remote keep their stored values
                    // rather than the caller's copy.
                    Server updatedServer = ServerTable.getById(db, server.id);
                    updatedServer.cameraUrl = houseInfoData.cameraUrl;
                    updatedServer.currencySymbol = houseInfoData.currencySymbol;
                    updatedServer.online = houseInfoData.isOnline;
                    updatedServer.remoteAccess = houseInfoData.remoteAccess;
                    updatedServer.latitude = houseInfoData.latitude;
                    updatedServer.longitude = houseInfoData.longitude;
                    updatedServer.houseConfigurationVersion = houseInfoData.versionConfiguration;
                    updatedServer.webServiceVersion = houseInfoData.versionWS;
                    updatedServer.serverVersion = houseInfoData.versionServer;
                    updatedServer.os = houseInfoData.osServer;
                    updatedServer.serverUrn = houseInfoData.serverUrn;

                    // Set only once, on the first successful selection; lastConnectionDate below
                    // moves on every call.
                    if (updatedServer.firstConnectionDate == null) {
                        updatedServer.firstConnectionDate = currentDate;
                    }

                    updatedServer.lastConnectionDate = currentDate;

                    // set TimeZone Value
                    updatedServer.utcOffset = houseInfoData.utcOffset;
                    updatedServer.timeZoneInformationYear1 = houseInfoData.timeZoneInformationYear1;
                    updatedServer.timeZoneInformationStartSummerYear1 = houseInfoData.timeZoneInformationStartSummerYear1;
                    updatedServer.timeZoneInformationEndSummerYear1 = houseInfoData.timeZoneInformationEndSummerYear1;
                    updatedServer.timeZoneInformationDeltaYear1 = houseInfoData.timeZoneInformationDeltaYear1;
                    updatedServer.timeZoneInformationYear2 = houseInfoData.timeZoneInformationYear2;
                    updatedServer.timeZoneInformationStartSummerYear2 = houseInfoData.timeZoneInformationStartSummerYear2;
                    updatedServer.timeZoneInformationEndSummerYear2 = houseInfoData.timeZoneInformationEndSummerYear2;
                    updatedServer.timeZoneInformationDeltaYear2 = houseInfoData.timeZoneInformationDeltaYear2;

                    // Measure version comes from the connector, not from the house info.
                    updatedServer.measureVersion = currentConnector.getMeasureVersions();

                    ServerTable.update(db, updatedServer);

                    // The refreshed house and the re-read user are published in ServicesContext
                    // for later calls.
                    ServicesContext.getInstance().currentHouse = updatedServer;

                    // Re-read from the database so the last-connected-server update is applied to
                    // the stored row.
                    User updatedUser = UserTable.get(db, currentUser.id);
                    updatedUser.fkLastConnectedServer = updatedServer.id;
                    UserTable.update(db, updatedUser);

                    // this properties is cached
                    ServicesContext.getInstance().currentUser = updatedUser;

                    // Reloads when the configuration version is new or was never known, otherwise
                    // when the measure version changed. Example: config "3" to "3" with measure
                    // "1" to "2" reloads; both unchanged skips the reload.
                    if (null == oldVersion || !oldVersion.equals(updatedServer.houseConfigurationVersion)) {
                        if (null != callback) {
                            callback.onStepChanged(ConnectionStepEnum.DEVICES);
                        }

                        // reload all configuration
                        configService.loadHouseConfiguration(updatedServer, db);
                    } else {
                        if (null == oldMeasureVersion || !oldMeasureVersion.equals(updatedServer.measureVersion)) {
                            if (null != callback) {
                                callback.onStepChanged(ConnectionStepEnum.DEVICES);
                            }

                            // reload all configuration
                            configService.loadHouseConfiguration(updatedServer, db);
                        }
                    }

                    result = new Result(ResultEnum.teResult_NOERROR);

                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    Log.e(TAG, "Error while loading configuration", e);

                    result = new Result(ResultEnum.teResult_ERROR);
                } finally {

                    if (db != null) {
                        db.endTransaction();
                    }
                    DatabaseManager.getInstance().closeDatabase();
                }
            } else {
                // No house info means the house was not refreshed.
                result = new Result(ResultEnum.teResult_ERROR);
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Result deleteRemotePassword(int userId) {
        Result result = new Result(ResultEnum.teResult_ERROR);

        try {

            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // Success is reported whenever this call returns; an exception from it propagates to
            // the caller.
            UserTable.cleanPassword(db, userId);

        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        result = new Result(ResultEnum.teResult_NOERROR);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Server getById(int serverId) {
        try {
            // Opens and closes its own handle for a single lookup by id.
            return ServerTable.getById(DatabaseManager.getInstance().openDatabase(), serverId);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Server getLastConnectedHouse(boolean localServer) {
        try {
            // The row to return is chosen by ServerTable.getMostRecent, filtered by the
            // localServer flag.
            return ServerTable.getMostRecent(DatabaseManager.getInstance().openDatabase(), localServer);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changePosition(Server serverToMove, int oldPosition, int newPosition) {
        SQLiteDatabase db = null;
        try {

            db = DatabaseManager.getInstance().openDatabase();
            // The shifts of other servers and the move itself commit together, so orderings are
            // never left half-shifted.
            db.beginTransaction();

            // change position of all others server
            ServerTable.fillOrderPosition(db, serverToMove.fkUser, oldPosition);
            ServerTable.freeOrderPosition(db, serverToMove.fkUser, newPosition);

            // Runs after the gap at the old position is closed and a slot at the new one is
            // opened, both limited to servers of the same owner.
            ServerTable.updatePosition(db, serverToMove.id, newPosition);

            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
