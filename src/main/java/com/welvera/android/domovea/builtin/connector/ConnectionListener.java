package com.welvera.android.domovea.builtin.connector;

import java.util.List;

/**
 * Receives the connection events that a connector raises.
 */
public interface ConnectionListener {

    void fireConnectionLose();

    /**
     * newVersion is the new configuration version, or null when it is not known.
     */
    void fireConfigurationChanged(String newVersion);

    /**
     * receivedTime is the server time in ISO 8601.
     */
    void fireServerTimeReceived(String receivedTime);

    void fireProfileChanged(List<Integer> modifiedProfileIds);

    void fireServerDisponibility(boolean online);

    void fireServerClosing();

    void fireKNXConnected();

    void fireKNXDisconnected();
}
