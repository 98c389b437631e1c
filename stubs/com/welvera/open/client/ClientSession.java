// Stand-in for the home server client library's ClientSession: a session to the stand-in server, its servants, pings and events.
package com.welvera.open.client;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseConfigurationVersions;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SessionDetails;
import com.welvera.open.client.enumerations.ErrorCode;
import com.welvera.open.client.enumerations.EventingMode;
import com.welvera.open.client.enumerations.SessionState;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.obj.ServantVersions;
import com.welvera.open.client.servants.AutomationServantProxy;
import com.welvera.open.client.servants.DataAccessServantProxy;
import com.welvera.open.client.servants.DeviceServantProxy;
import com.welvera.open.client.servants.HistoryServantProxy;
import com.welvera.open.client.servants.ProfileServantProxy;
import com.welvera.open.client.servants.ResourceTransferServantProxy;
import com.welvera.open.client.servants.ServerServantProxy;
import com.welvera.open.client.servants.TimeProgramServantProxy;
import com.welvera.open.client.standin.HouseServer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import org.w3c.dom.Element;

public class ClientSession {

    private final HouseServer server;
    private final String host;
    private final long pingPeriodMs;
    private final List<IClientSessionEventListener> listeners = new CopyOnWriteArrayList<IClientSessionEventListener>();
    private final ExecutorService events;
    private final ScheduledExecutorService pings;
    private volatile SessionState state = SessionState.Connecting;

    private final ServerServantProxy serverServant;
    private final DeviceServantProxy deviceServant;
    private final AutomationServantProxy automationServant;
    private final TimeProgramServantProxy timeProgramServant;
    private final ResourceTransferServantProxy resourceTransferServant;
    private final HistoryServantProxy historyServant;
    private final ProfileServantProxy profileServant;
    private final DataAccessServantProxy dataAccessServant;

    private final HouseServer.Listener serverListener = new HouseServer.Listener() {

        @Override
        public void onEvent(final HouseServer.Event event) {
            post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    };

    ClientSession(HouseServer server, String host, EventingMode eventingMode, long pingPeriodMs) {
        this.server = server;
        this.host = host;
        this.pingPeriodMs = pingPeriodMs;
        this.events = Executors.newSingleThreadExecutor(daemon("session-events-" + host));
        this.pings = Executors.newSingleThreadScheduledExecutor(daemon("session-ping-" + host));
        serverServant = new ServerServantProxy(this, server);
        deviceServant = new DeviceServantProxy(this, server);
        automationServant = new AutomationServantProxy(this, server);
        timeProgramServant = new TimeProgramServantProxy(this, server);
        resourceTransferServant = new ResourceTransferServantProxy(this, server);
        historyServant = new HistoryServantProxy(this, server);
        profileServant = new ProfileServantProxy(this, server);
        dataAccessServant = new DataAccessServantProxy(this, server);
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    void open() {
        server.addListener(serverListener);
        setState(SessionState.Connected);
        pings.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        }, Math.min(1000L, pingPeriodMs), pingPeriodMs, TimeUnit.MILLISECONDS);
    }

    void close() {
        if (state == SessionState.Closed) {
            return;
        }
        server.removeListener(serverListener);
        pings.shutdownNow();
        setState(SessionState.Closed);
        events.shutdown();
    }

    private void setState(final SessionState newState) {
        state = newState;
        post(new Runnable() {
            @Override
            public void run() {
                for (IClientSessionEventListener l : listeners) {
                    l.onSessionStateChanged(ClientSession.this, newState);
                }
            }
        });
    }

    private void ping() {
        if (state != SessionState.Connected) {
            return;
        }
        if (!server.isRunning()) {
            // The server went away: the session ends as a broken connection does.
            server.removeListener(serverListener);
            pings.shutdown();
            state = SessionState.Disconnected;
            post(new Runnable() {
                @Override
                public void run() {
                    for (IClientSessionEventListener l : listeners) {
                        l.onSessionClosed(ClientSession.this);
                    }
                }
            });
            return;
        }
        final SessionDetails details = new SessionDetails();
        details.ServerTime = server.getServerTime();
        post(new Runnable() {
            @Override
            public void run() {
                for (IClientSessionEventListener l : listeners) {
                    l.onPingCompleted(ClientSession.this, details);
                }
            }
        });
    }

    private void post(Runnable r) {
        if (!events.isShutdown()) {
            try {
                events.execute(r);
            } catch (java.util.concurrent.RejectedExecutionException e) {
                // the session was closed meanwhile
            }
        }
    }

    private void dispatch(HouseServer.Event event) {
        switch (event.kind) {
        case CONFIGURATION_CHANGED:
            for (IClientSessionEventListener l : listeners) {
                l.onHouseConfigurationChanged(this, server.getHouseConfiguration());
            }
            dataAccessServant.dispatch(event);
            break;
        case SERVER_CLOSING:
            for (IClientSessionEventListener l : listeners) {
                l.onServerClosing(this);
            }
            break;
        case DEVICE_PROPERTIES:
        case SECURITY_STATUS:
            deviceServant.dispatch(event);
            break;
        case AUTOMATION_PROPERTIES:
        case HOUSE_STATUS:
        case SCHEDULED_INSTANCES:
        case SCHEDULATION_DEFINITIONS:
        case NOTIFICATION_RAISED:
        case NOTIFICATION_DONE:
            automationServant.dispatch(event);
            break;
        case RESOURCES_ADDED:
        case RESOURCES_DELETED:
            resourceTransferServant.dispatch(event);
            break;
        case PROFILE_ITEMS:
            profileServant.dispatch(event);
            break;
        case HISTORY_ITEMS:
            historyServant.dispatch(event);
            break;
        default:
            timeProgramServant.dispatch(event);
            break;
        }
    }

    /** Throws as a closed session does once the session or the server is gone. */
    public void checkOpen() throws CommunicationException {
        if (state != SessionState.Connected || !server.isRunning()) {
            throw new CommunicationException(ErrorCode.ConnectionLost, "Session to " + host + " is closed");
        }
    }

    public void addEventListener(IClientSessionEventListener listener) throws CommunicationException {
        checkOpen();
        listeners.add(listener);
    }

    public ServerServantProxy getServerServant() {
        return serverServant;
    }

    public DeviceServantProxy getDeviceServant() {
        return deviceServant;
    }

    public AutomationServantProxy getAutomationServant() {
        return automationServant;
    }

    public TimeProgramServantProxy getTimeProgramServant() {
        return timeProgramServant;
    }

    public ResourceTransferServantProxy getResourceTransferServant() {
        return resourceTransferServant;
    }

    public HistoryServantProxy getHistoryServant() {
        return historyServant;
    }

    public ProfileServantProxy getProfileServant() {
        return profileServant;
    }

    public DataAccessServantProxy getDataAccessServant() {
        return dataAccessServant;
    }

    public ServantVersions getServantVersions() {
        ServantVersions versions = new ServantVersions();
        versions.ServantVersions.putAll(server.getServantVersions());
        return versions;
    }

    public Element getHouseConfiguration() throws CommunicationException, CommunicationActionException {
        checkOpen();
        return server.getHouseConfiguration();
    }

    public HouseConfigurationVersions getHouseConfigurationVersions() throws CommunicationException, CommunicationActionException {
        checkOpen();
        HouseConfigurationVersions versions = new HouseConfigurationVersions();
        versions.HouseConfigurationVersion = server.getConfigurationVersion();
        return versions;
    }

}
