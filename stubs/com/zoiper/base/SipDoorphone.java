// Stand-in for the doorphone at the other end of the SIP line, beside the SIP SDK stand-in (see the class comment).
package com.zoiper.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the doorphone at the other end of the SIP line (no part of the SDK itself): it
 * reaches the panels whose call manager is up (Context.initCallManager until destroyCallManager).
 * ring() places a call from a doorphone number to a panel's registered user, hangUp() ends a call
 * from the doorphone's side. Each panel's Context keeps its users and calls (getUsers, getCalls).
 */
public final class SipDoorphone {

    private static final List<Context> panels = new ArrayList<Context>();

    private SipDoorphone() {
    }

    static synchronized void attach(Context panel) {
        panels.add(panel);
    }

    static synchronized void detach(Context panel) {
        panels.remove(panel);
    }

    public static synchronized List<Context> getPanels() {
        return new ArrayList<Context>(panels);
    }

    /**
     * Calls the first panel that has a registered user from the given doorphone number.
     *
     * @return the call id on that panel, or -1 when no panel is registered
     */
    public static int ring(String peerNumber) {
        for (Context panel : getPanels()) {
            int callId = panel.incomingCall(peerNumber);
            if (callId > 0) {
                return callId;
            }
        }
        return -1;
    }

    /**
     * Ends the call in progress with this id.
     *
     * @return false when no panel has such a call in progress
     */
    public static boolean hangUp(int callId) {
        for (Context panel : getPanels()) {
            if (panel.remoteHangup(callId)) {
                return true;
            }
        }
        return false;
    }
}
