// Stand-in for the home server client library's CommunicationManager: opens sessions to the stand-in home server.
package com.welvera.open.client;

import com.welvera.open.client.enumerations.ErrorCode;
import com.welvera.open.client.enumerations.EventingMode;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.standin.HouseServer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CommunicationManager {

    private final List<ClientSession> sessions = new ArrayList<ClientSession>();

    /** The properties tune the transport of the real library; the stand-in has none to tune. */
    public CommunicationManager(Properties properties) {
    }

    /**
     * Opens a session to the home server at the given address. Only the address where the stand-in
     * server listens answers; any other fails as a missing server does.
     */
    public ClientSession createSession(String host, EventingMode eventingMode, boolean secured) throws CommunicationException {
        HouseServer server = HouseServer.getInstance();
        if (host == null || !server.answers(host)) {
            throw new CommunicationException(ErrorCode.ServerNotFound, "No home server at " + host);
        }
        ClientSession session = new ClientSession(server, host, eventingMode, pingPeriodMs());
        synchronized (sessions) {
            sessions.add(session);
        }
        session.open();
        return session;
    }

    public void close() throws CommunicationException {
        List<ClientSession> toClose;
        synchronized (sessions) {
            toClose = new ArrayList<ClientSession>(sessions);
            sessions.clear();
        }
        for (ClientSession session : toClose) {
            session.close();
        }
    }

    private long pingPeriodMs() {
        String value = System.getProperty("standin.ping.period.s", "10");
        try {
            long seconds = Long.parseLong(value.trim());
            return seconds > 0 ? seconds * 1000L : 10000L;
        } catch (NumberFormatException e) {
            return 10000L;
        }
    }
}
