package com.welvera.android.domovea.builtin.connector;

/**
 * A home server on the local network, reached by its host name or IP address. No credentials.
 */
public class LocalHostSettings extends HostSettings {

    public final String host;

    public LocalHostSettings(String host) {
        this.host = host;
    }
}
